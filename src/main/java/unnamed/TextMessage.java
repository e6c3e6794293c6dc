package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Packet 12 sends the text as child T under I; a null text is passed on as is.
 */
public class TextMessage extends NetworkPacket {
    private String text;

    public TextMessage(String atext) {
        super(12);
        text = null;
        text = atext;
    }

    public XMLElement buildRequest(boolean nsFilter) {
        XMLElement request = createRequest(12);
        XMLElement i = NetworkPacket.addChild(request, "I");
        NetworkPacket.addChildWithValue(i, "T", text);
        return request;
    }

    public Vector buildFields(boolean nsFilter) {
        return null;
    }
}
