package unnamed;

/**
 * Command carrying one number, the type given by the caller.
 */
public class ValueItem extends Command {
    private int value;

    public ValueItem(int avalue, int atype) {
        super(atype);
        value = avalue;
    }

    public int getValue() {
        return value;
    }
}
