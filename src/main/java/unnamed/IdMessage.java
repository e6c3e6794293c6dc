package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Packet 28 sends the order id as child N under I.
 */
public class IdMessage extends NetworkPacket {
    private int orderId;

    public IdMessage(int id) {
        super(28);
        orderId = -1;
        orderId = id;
    }

    public XMLElement buildRequest(boolean nsFilter) {
        XMLElement request = createRequest(28);
        XMLElement i = NetworkPacket.addChild(request, "I");
        NetworkPacket.addChildWithValue(i, "N", Integer.toString(orderId));
        return request;
    }

    public Vector buildFields(boolean nsFilter) {
        return null;
    }
}
