package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

public class CancelMessage extends NetworkPacket {
    private Integer number;
    private Integer extra;

    /**
     * Number is always set here, so the null check in buildRequest never triggers for these
     * constructors.
     */
    public CancelMessage(int aNumber) {
        super(9);
        number = null;
        extra = null;
        number = new Integer(aNumber);
    }

    public CancelMessage(int aNumber, int rating) {
        this(aNumber);
        extra = new Integer(rating);
    }

    public XMLElement buildRequest(boolean nsFilter) {
        if (number == null)
            return null;
        XMLElement request = createRequest(9);
        XMLElement i = NetworkPacket.addChild(request, "I");
        NetworkPacket.addChildWithValue(i, "N", number.toString());
        // G is sent only when the two-argument constructor supplied a rating.
        if (extra != null)
            NetworkPacket.addChildWithValue(i, "G", extra.toString());
        return request;
    }

    public Vector buildFields(boolean nsFilter) {
        return null;
    }
}
