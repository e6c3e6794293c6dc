package unnamed;

/**
 * Command 17, running late by the given minutes.
 */
public class AmountItem extends Command {
    private int value;

    public AmountItem(int avalue) {
        super(17);
        value = avalue;
    }

    public int getValue() {
        return value;
    }
}
