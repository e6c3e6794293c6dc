package unnamed;

/**
 * Command 7, the answer to an offered order: order number, action (1 accept, 2 refuse) and the
 * optional arrival minutes.
 */
public class PairItem extends Command {
    private int first;
    private int second;
    private Integer extra = null;

    public PairItem(int afirst, int asecond) {
        super(7);
        first = afirst;
        second = asecond;
    }

    public PairItem(int afirst, int asecond, int aextra) {
        this(afirst, asecond);
        extra = new Integer(aextra);
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    public Integer getExtra() {
        return extra;
    }
}
