package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

public class AcceptOrderRequest extends NetworkPacket {
    private Integer orderId;
    private Integer minutes;

    /**
     * The order id is always set here, so the null check in buildRequest never triggers for these
     * constructors.
     */
    public AcceptOrderRequest(int aOrderId) {
        super(9);
        minutes = null;
        orderId = new Integer(aOrderId);
    }

    public AcceptOrderRequest(int aOrderId, int aMinutes) {
        this(aOrderId);
        minutes = new Integer(aMinutes);
    }

    public XMLElement buildRequest(boolean keyed) {
        if (orderId == null)
            return null;
        // Uses the same type 9 that the constructor passes to the superclass.
        XMLElement request = createRequest(9);
        XMLElement i = NetworkPacket.addChild(request, "I");
        NetworkPacket.addChildWithValue(i, "N", orderId.toString());
        // G is sent only when the two-argument constructor supplied arrival minutes.
        if (minutes != null)
            NetworkPacket.addChildWithValue(i, "G", minutes.toString());
        return request;
    }

    public Vector buildFields(boolean keyed) {
        return null;
    }
}
