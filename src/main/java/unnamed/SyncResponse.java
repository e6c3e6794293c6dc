package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

public class SyncResponse extends NetworkPacket {
    public final Vector items;
    public Integer counter;

    protected SyncResponse() {
        super(22);
        items = new Vector();
        counter = null;
    }

    /**
     * Entries under U get kind 2, A kind 0, D kind 1, and all go into one shared list in that
     * order. Records are separated by blank lines and fields by single newlines.
     */
    public NetworkPacket apply(XMLElement xDoc, Argument[] args, boolean keyed) {
        XMLElement customer = NetworkPacket.findChild(xDoc, "I");
        if (customer != null) {
            XMLElement u = NetworkPacket.findChild(customer, "U");
            if (u != null) {
                String uus = u.getContent();
                if (uus != null) {
                    Vector uvv = NetworkPacket.splitText(uus, "\n\n", true);
                    for (int i = 0; i < uvv.size(); i++) {
                        parseEntry(NetworkPacket.splitText((String)uvv.elementAt(i), "\n", true), 2, items);
                    }
                }
            }

            XMLElement a = NetworkPacket.findChild(customer, "A");
            if (a != null) {
                String aas = a.getContent();
                if (aas != null) {
                    Vector avv = NetworkPacket.splitText(aas, "\n\n", true);
                    for (int i = 0; i < avv.size(); i++) {
                        parseEntry(NetworkPacket.splitText((String)avv.elementAt(i), "\n", true), 0, items);
                    }
                }
            }

            XMLElement d = NetworkPacket.findChild(customer, "D");
            if (d != null) {
                String dds = d.getContent();
                if (dds != null) {
                    Vector ddv = NetworkPacket.splitText(dds, "\n\n", true);

                    for (int i = 0; i < ddv.size(); i++) {
                        Vector dddv = NetworkPacket.splitText((String) ddv.elementAt(i), "\n", true);
                        if (dddv.size() >= 1) {
                            try {
                                OnAirOrder entry = new OnAirOrder();
                                entry.kind = 1;
                                // A D record needs only its id; a non-numeric id drops the record.
                                entry.id = Integer.parseInt((String) dddv.elementAt(0));
                                items.addElement(entry);
                            } catch (Exception e) {}
                        }
                    }
                }
            }

            // Counter stays null when the element or attribute is missing or not an integer.
            XMLElement etherClearDone = NetworkPacket.findChild(customer, "EtherClearDone");
            if (etherClearDone != null) {
                String ctr = etherClearDone.getProperty("Counter");
                if (ctr != null) {
                    try {
                        counter = Integer.valueOf(ctr);
                    } catch (Throwable e) {}
                }
            }
        }
        return this;
    }

    /**
     * Needs at least four fields, but the parse reads nine; on a short or bad record the exception
     * stops filling, and the partly filled entry is still added. Example: a record with six fields
     * keeps id, sector, both labels, type and flag, with the rest at their defaults.
     */
    public static void parseEntry(Vector detailStr, int kind, Vector dst) {
        if (detailStr.size() >= 4) {
            OnAirOrder entry = new OnAirOrder();

            try {
                int idx = 0;

                entry.kind = kind;
                entry.id = Integer.parseInt((String) detailStr.elementAt(idx++));
                entry.group = Integer.parseInt((String) detailStr.elementAt(idx++));
                entry.lines[0] = (String) detailStr.elementAt(idx++);
                entry.lines[1] = (String) detailStr.elementAt(idx++);
                entry.type = Integer.parseInt((String) detailStr.elementAt(idx++));
                entry.timed = Integer.parseInt((String) detailStr.elementAt(idx++));
                entry.priority = Long.parseLong((String) detailStr.elementAt(idx++));
                idx++; // field 7 is not used
                entry.deadline = Long.parseLong((String) detailStr.elementAt(idx++));
            } catch (Exception e) {}
            dst.addElement(entry);
        }
    }

    public XMLElement buildRequest(boolean keyed) {
        return null;
    }

    public Vector buildFields(boolean keyed) {
        return null;
    }
}
