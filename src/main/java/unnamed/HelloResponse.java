/*
 * Parses the server's type-1 hello reply. apply looks for a T child and, only when its MT
 * attribute is not blank, fills keyTypes from the comma-separated MT list and keyData from the
 * Base64 MTData attribute. Without T or a usable MT, both fields stay null.
 */
package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

public class HelloResponse extends NetworkPacket {
    public int[] keyTypes;
    public byte[] keyData;

    protected HelloResponse() {
        super(1);
        keyTypes = null;
        keyData = null;
    }

    public NetworkPacket apply(XMLElement xDoc, Argument[] args, boolean keyed) {
        XMLElement t = NetworkPacket.findChild(xDoc, "T");
        if (t != null) {
            String mtv = t.getProperty("MT");
            if ((mtv != null) && (!mtv.trim().equals(""))) {
                Vector mt = NetworkPacket.splitText(mtv, ",", true);
                keyTypes = new int[mt.size()];
                // An entry that fails to parse becomes 0 instead of aborting the list, so "1,x,3"
                // gives {1, 0, 3}.
                for (int i = 0; i < keyTypes.length; i++) {
                    try {
                        keyTypes[i] = Integer.parseInt((String)mt.elementAt(i));
                    } catch (Throwable e) {
                        keyTypes[i] = 0;
                    }
                }

                try {
                    // A missing or undecodable MTData leaves keyData null while keyTypes is still
                    // set.
                    keyData = ByteCodec.decodeBase64(t.getProperty("MTData"));
                } catch (Throwable e) {
                    keyData = null;
                }
            }
        }
        return this;
    }

    public XMLElement buildRequest(boolean keyed) {
        return null;
    }

    public Vector buildFields(boolean keyed) {
        return null;
    }
}
