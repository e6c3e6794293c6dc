package unnamed;

/**
 * Item of type 2, a connection event: event 0 connecting (host, and slot = server slot),
 * 1 disconnected, 2 connected (localAddress).
 */
public class ConnectionEvent extends Item {
    public int event;
    public String host;
    public int slot;
    public String localAddress;

    public ConnectionEvent(String ahost, int aslot) {
        super(2);
        event = 0;
        host = ahost;
        slot = aslot;
    }

    /**
     * This constructor leaves host null and slot 0; the other leaves localAddress null.
     */
    public ConnectionEvent(int aevent, String alocalAddress) {
        super(2);
        event = aevent;
        localAddress = alocalAddress;
    }
}
