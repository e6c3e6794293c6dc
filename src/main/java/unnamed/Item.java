package unnamed;

/**
 * Element of the client thread's queue; the kind chooses its branch in TaxiClientThread.run.
 */
public abstract class Item {
    /**
     * Fixed at construction; PacketItem uses kind 1.
     */
    private int kind;

    public Item(int akind) {
        kind = akind;
    }

    public int getKind() {
        return kind;
    }
}
