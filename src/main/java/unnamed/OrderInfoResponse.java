package unnamed;

import java.util.Calendar;
import java.util.Vector;

import nanoxml.XMLElement;

public class OrderInfoResponse extends NetworkPacket {
    private boolean urgent;
    private Calendar time;
    private Calendar now;
    private long timestamp;
    private OrderStatus status;

    public OrderInfoResponse() {
        super(4);
        urgent = false;
        time = null;
        timestamp = 0L;
        status = null;
    }

    public NetworkPacket apply(XMLElement xDoc, Argument[] packageHeader, boolean nsFilter) {
        now = Clock.now();
        timestamp = System.currentTimeMillis();

        XMLElement target = NetworkPacket.findChild(xDoc, "I");
        if (target != null) {
            XMLElement uf = NetworkPacket.findChild(target, "UF");
            if (uf != null)
                urgent = "1".equals(uf.getContent());
            time = TimeSync.parseCalendar(target);
        }
        status = OrderStatus.fromNode(xDoc);
        return this;
    }

    public XMLElement buildRequest(boolean nsFilter) {
        return null;
    }

    public Vector buildFields(boolean nsFilter) {
        return null;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public Calendar getTime() {
        return time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Calendar getNow() {
        return now;
    }
}
