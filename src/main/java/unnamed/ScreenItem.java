package unnamed;

/**
 * Item of type 1 wrapping a received packet.
 */
public class ScreenItem extends Item {
    private NetworkPacket screen;

    public ScreenItem(NetworkPacket ascreen) {
        super(1);
        screen = ascreen;
    }

    public NetworkPacket getScreen() {
        return screen;
    }
}
