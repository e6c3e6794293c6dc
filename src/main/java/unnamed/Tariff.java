package unnamed;

/**
 * Command of type 6 carrying the route ends, mode, distance and label as immutable fields.
 */
public class Tariff extends Command {
    public final int fromId;
    public final int toId;
    public final int mode;
    public final double distance;
    public final String label;

    public Tariff(int fromId, int toId, int mode, double distance, String label) {
        super(6);
        this.fromId = fromId;
        this.toId = toId;
        this.mode = mode;
        this.distance = distance;
        this.label = label;
    }
}
