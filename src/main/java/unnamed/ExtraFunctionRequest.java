/*
 * Outgoing request carrying a single integer code, written as decimal text. buildFields supplies
 * no fields, and the keyed flag affects neither method.
 */
package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Packet 28 sends the extra function's code as child N under I.
 */
public class ExtraFunctionRequest extends NetworkPacket {
    private int code;

    public ExtraFunctionRequest(int acode) {
        super(28);
        code = acode;
    }

    public XMLElement buildRequest(boolean keyed) {
        XMLElement request = createRequest(28);
        XMLElement i = NetworkPacket.addChild(request, "I");
        NetworkPacket.addChildWithValue(i, "N", Integer.toString(code));
        return request;
    }

    public Vector buildFields(boolean keyed) {
        return null;
    }
}
