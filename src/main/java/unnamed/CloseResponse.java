package unnamed;

import java.util.Calendar;
import java.util.Vector;

import nanoxml.XMLElement;

public class CloseResponse extends NetworkPacket {
    private boolean updateRequired;
    private Calendar serverTime;
    private Calendar localTime;
    private long receivedAt;
    private DriverStatus status;

    public CloseResponse() {
        super(4);
        updateRequired = false;
        serverTime = null;
        receivedAt = 0L;
        status = null;
    }

    public NetworkPacket apply(XMLElement xDoc, Argument[] args, boolean keyed) {
        // Both stamps are taken before any parsing so they mark arrival as closely as possible.
        // Together with serverTime they match the server, local and receivedAt arguments of
        // Clock.sync.
        localTime = Clock.now();
        receivedAt = System.currentTimeMillis();

        XMLElement infoNode = NetworkPacket.findChild(xDoc, "I");
        if (infoNode != null) {
            XMLElement uf = NetworkPacket.findChild(infoNode, "UF");
            // Only content exactly "1" sets the flag; a missing UF or any other text leaves it
            // false.
            if (uf != null)
                updateRequired = "1".equals(uf.getContent());
            serverTime = TimeSync.parseCalendar(infoNode);
        }
        status = DriverStatus.fromNode(xDoc);
        return this;
    }

    public XMLElement buildRequest(boolean keyed) {
        return null;
    }

    public Vector buildFields(boolean keyed) {
        return null;
    }

    public DriverStatus getStatus() {
        return status;
    }

    public boolean isUpdateRequired() {
        return updateRequired;
    }

    public Calendar getServerTime() {
        return serverTime;
    }

    public long getReceivedAt() {
        return receivedAt;
    }

    public Calendar getLocalTime() {
        return localTime;
    }
}
