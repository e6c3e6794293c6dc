package unnamed;

/**
 * Command carrying one number, the type given by the caller.
 */
public class ValueCommand extends Command {
    private int value;

    /**
     * The caller gives the type, so one class serves several command codes.
     */
    public ValueCommand(int avalue, int atype) {
        super(atype);
        value = avalue;
    }

    public int getValue() {
        return value;
    }
}
