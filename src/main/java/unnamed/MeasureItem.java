package unnamed;

/**
 * Command 35, finish hourly billing: order id, seconds, cost and receipt text.
 */
public class MeasureItem extends Command {
    public int countA;
    public int countB;
    public double scale;
    public String label;

    public MeasureItem(int acountA, int acountB, double ascale, String alabel) {
        super(35);
        countA = acountA;
        countB = acountB;
        scale = ascale;
        label = alabel;
    }
}
