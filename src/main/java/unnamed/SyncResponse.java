/*
 * Parses a synchronisation reply into a list of OnAirOrder entries plus an optional counter. apply
 * reads three text children of I, each holding records separated by blank lines with one field per
 * line. U records become entries of kind 2, A records kind 0, and D records carry only an id with
 * kind 1. All entries go into the single items vector in that order: U, then A, then D. A numeric
 * EtherClearDone Counter property is stored in counter, which stays null otherwise.
 */
package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

public class SyncResponse extends NetworkPacket {
    /**
     * Created empty once and never cleared, so a second call to apply appends to the same vector.
     */
    public final Vector items;
    public Integer counter;

    protected SyncResponse() {
        super(22);
        items = new Vector();
        counter = null;
    }

    public NetworkPacket apply(XMLElement xDoc, Argument[] args, boolean keyed) {
        XMLElement infoNode = NetworkPacket.findChild(xDoc, "I");
        if (infoNode != null) {
            XMLElement u = NetworkPacket.findChild(infoNode, "U");
            if (u != null) {
                String text = u.getContent();
                if (text != null) {
                    Vector records = NetworkPacket.splitText(text, "\n\n", true);
                    for (int i = 0; i < records.size(); i++) {
                        parseEntry(NetworkPacket.splitText((String)records.elementAt(i), "\n", true), 2, items);
                    }
                }
            }

            XMLElement a = NetworkPacket.findChild(infoNode, "A");
            if (a != null) {
                String text = a.getContent();
                if (text != null) {
                    Vector records = NetworkPacket.splitText(text, "\n\n", true);
                    for (int i = 0; i < records.size(); i++) {
                        parseEntry(NetworkPacket.splitText((String)records.elementAt(i), "\n", true), 0, items);
                    }
                }
            }

            XMLElement d = NetworkPacket.findChild(infoNode, "D");
            if (d != null) {
                String text = d.getContent();
                if (text != null) {
                    Vector records = NetworkPacket.splitText(text, "\n\n", true);

                    for (int i = 0; i < records.size(); i++) {
                        Vector fields = NetworkPacket.splitText((String) records.elementAt(i), "\n", true);
                        // A D record whose first line is not an integer is skipped; any further
                        // lines in it are ignored.
                        if (fields.size() >= 1) {
                            try {
                                OnAirOrder entry = new OnAirOrder();
                                entry.kind = 1;
                                entry.id = Integer.parseInt((String) fields.elementAt(0));
                                items.addElement(entry);
                            } catch (Exception e) {}
                        }
                    }
                }
            }

            XMLElement etherClearDone = NetworkPacket.findChild(infoNode, "EtherClearDone");
            if (etherClearDone != null) {
                String counterText = etherClearDone.getProperty("Counter");
                if (counterText != null) {
                    try {
                        counter = Integer.valueOf(counterText);
                    } catch (Throwable e) {}
                }
            }
        }
        return this;
    }

    /**
     * Records with fewer than four lines are dropped. Fields are read as id, group, two text
     * lines, type, timed, priority, one skipped field and deadline. Parsing stops at the first bad
     * or missing field, yet the entry is still added with what was set so far. A four-line record
     * therefore adds an entry with id, group and both lines, leaving the rest unset.
     */
    public static void parseEntry(Vector fields, int kind, Vector dst) {
        if (fields.size() >= 4) {
            OnAirOrder entry = new OnAirOrder();

            try {
                int idx = 0;

                entry.kind = kind;
                entry.id = Integer.parseInt((String) fields.elementAt(idx++));
                entry.group = Integer.parseInt((String) fields.elementAt(idx++));
                entry.lines[0] = (String) fields.elementAt(idx++);
                entry.lines[1] = (String) fields.elementAt(idx++);
                entry.type = Integer.parseInt((String) fields.elementAt(idx++));
                entry.timed = Integer.parseInt((String) fields.elementAt(idx++));
                entry.priority = Long.parseLong((String) fields.elementAt(idx++));
                idx++; // field 7 is not used
                entry.deadline = Long.parseLong((String) fields.elementAt(idx++));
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
