package unnamed;

/**
 * Item of type 1 wrapping a received packet.
 */
public class PacketItem extends Item {
    private NetworkPacket packet;

    public PacketItem(NetworkPacket apacket) {
        super(1);
        packet = apacket;
    }

    /**
     * The constructor keeps a null packet as it is, so this may return null.
     */
    public NetworkPacket getPacket() {
        return packet;
    }
}
