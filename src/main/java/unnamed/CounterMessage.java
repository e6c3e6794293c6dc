package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Packet 21 sends the value as child G under I; it has no binary fields.
 */
public class CounterMessage extends NetworkPacket {
    private Integer value;

    public CounterMessage(int avalue) {
        super(21);
        value = new Integer(avalue);
    }

    public XMLElement buildRequest(boolean nsFilter) {
        XMLElement request = createRequest(21);
        XMLElement item = NetworkPacket.addChild(request, "I");
        NetworkPacket.addChildWithValue(item, "G", value.toString());
        return request;
    }

    public Vector buildFields(boolean nsFilter) {
        return null;
    }
}
