package unnamed;

/**
 * Command 22, an extra function by its code.
 */
public class CountItem extends Command {
    private int count;

    public CountItem(int acount) {
        super(22);
        count = acount;
    }

    public int getCount() {
        return count;
    }
}
