package unnamed;

import java.util.Vector;

/**
 * Packet 21 sends the value as child G under I; it has no binary fields.
 */
public class CounterMessage extends NetworkPacket {
    private Integer value;

    public CounterMessage(int avalue) {
        super(21);
        value = new Integer(avalue);
    }

    public XmlNode buildRequest(boolean nsFilter) {
        XmlNode request = createRequest(21);
        XmlNode item = NetworkPacket.addChild(request, "I");
        NetworkPacket.addChildWithValue(item, "G", value.toString());
        return request;
    }

    public Vector buildFields(boolean nsFilter) {
        return null;
    }
}
