package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Packet 21 sends the late minutes as child G under I; it has no binary fields.
 */
public class LateRequest extends NetworkPacket {
    private Integer minutes;

    public LateRequest(int aminutes) {
        super(21);
        // Written as a decimal string, so 15 minutes goes out as "15".
        minutes = new Integer(aminutes);
    }

    public XMLElement buildRequest(boolean keyed) {
        XMLElement request = createRequest(21);
        XMLElement item = NetworkPacket.addChild(request, "I");
        NetworkPacket.addChildWithValue(item, "G", minutes.toString());
        return request;
    }

    public Vector buildFields(boolean keyed) {
        return null;
    }
}
