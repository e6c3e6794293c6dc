package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

public class TrackResponse extends NetworkPacket {
    public int[] types;
    public byte[] data;

    protected TrackResponse() {
        super(1);
        types = null;
        data = null;
    }

    /**
     * Without a non-blank MT attribute both arrays stay null. Non-numeric entries become 0.
     * Example: "3,x,5" gives 3, 0 and 5.
     */
    public NetworkPacket apply(XMLElement xDoc, Argument[] packageHeader, boolean nsFilter) {
        XMLElement t = NetworkPacket.findChild(xDoc, "T");
        if (t != null) {
            String mtv = t.getProperty("MT");
            if ((mtv != null) && (!mtv.trim().equals(""))) {
                Vector mt = NetworkPacket.splitText(mtv, ",", true);
                types = new int[mt.size()];
                for (int i = 0; i < types.length; i++) {
                    try {
                        types[i] = Integer.parseInt((String)mt.elementAt(i));
                    } catch (Throwable e) {
                        types[i] = 0;
                    }
                }

                String propName = "MT";
                try {
                    // A missing or undecodable MTData leaves data null while types is still set.
                    data = ByteCodec.decodeBase64(t.getProperty(propName + "Data"));
                } catch (Throwable e) {
                    data = null;
                }
            }
        }
        return this;
    }

    public XMLElement buildRequest(boolean nsFilter) {
        return null;
    }

    public Vector buildFields(boolean nsFilter) {
        return null;
    }
}
