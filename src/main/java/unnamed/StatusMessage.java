package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

public class StatusMessage extends NetworkPacket {
    private int number;
    private Integer extra;

    public StatusMessage(int aNumber) {
        super(23);
        extra = null;
        number = aNumber;
    }

    public StatusMessage(int aNumber, int rating) {
        this(aNumber);
        extra = new Integer(rating);
    }

    /**
     * With nsFilter the number travels as a binary field from buildFields rather than as XML child
     * N; G is in the XML either way.
     */
    public XMLElement buildRequest(boolean nsFilter) {
        XMLElement request = createRequest(23);
        XMLElement i = NetworkPacket.addChild(request, "I");
        if (!nsFilter)
            NetworkPacket.addChildWithValue(i, "N", (new StringBuffer()).append("").append(number).toString());
        if (extra != null)
            NetworkPacket.addChildWithValue(i, "G", extra.toString());
        return request;
    }

    public Vector buildFields(boolean nsFilter) {
        if (!nsFilter)
            return null;
        Vector result = new Vector();
        Argument header = new Argument(new int[] {
            number
        });
        // Format 16 is the binary encoding for the number header.
        header.setExtra(16);
        result.addElement(header);
        return result;
    }
}
