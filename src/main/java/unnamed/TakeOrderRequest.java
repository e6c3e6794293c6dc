package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

public class TakeOrderRequest extends NetworkPacket {
    private int orderId;
    /**
     * Null rather than a number marks a request with no arrival time, so the G child is left out.
     */
    private Integer minutes;

    public TakeOrderRequest(int aOrderId) {
        super(23);
        minutes = null;
        orderId = aOrderId;
    }

    public TakeOrderRequest(int aOrderId, int aMinutes) {
        this(aOrderId);
        minutes = new Integer(aMinutes);
    }

    /**
     * With keyed the order id travels as a binary field from buildFields rather than as XML child
     * N; G is in the XML either way.
     */
    public XMLElement buildRequest(boolean keyed) {
        XMLElement request = createRequest(23);
        XMLElement i = NetworkPacket.addChild(request, "I");
        if (!keyed)
            NetworkPacket.addChildWithValue(i, "N", (new StringBuffer()).append("").append(orderId).toString());
        if (minutes != null)
            NetworkPacket.addChildWithValue(i, "G", minutes.toString());
        return request;
    }

    public Vector buildFields(boolean keyed) {
        // Without keyed the order id is already XML child N, so no binary field is added.
        if (!keyed)
            return null;
        Vector result = new Vector();
        Argument header = new Argument(new int[] {
            orderId
        });
        // Format 16 is the binary encoding for the order id header.
        header.setExtra(16);
        result.addElement(header);
        return result;
    }
}
