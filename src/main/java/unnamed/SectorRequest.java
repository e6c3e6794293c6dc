package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Packet 12 sends the sector name as child T under I; a null name is passed on as is.
 */
public class SectorRequest extends NetworkPacket {
    private String sector;

    public SectorRequest(String asector) {
        super(12);
        sector = asector;
    }

    public XMLElement buildRequest(boolean keyed) {
        XMLElement request = createRequest(12);
        XMLElement i = NetworkPacket.addChild(request, "I");
        // The name is written as given; this class does no trimming or checks.
        NetworkPacket.addChildWithValue(i, "T", sector);
        return request;
    }

    public Vector buildFields(boolean keyed) {
        return null;
    }
}
