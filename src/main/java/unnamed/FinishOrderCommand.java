package unnamed;

/**
 * Command 35, finish hourly billing: order id, seconds, cost and receipt text.
 */
public class FinishOrderCommand extends Command {
    public int orderId;
    public int seconds;
    public double cost;
    public String receipt;

    /**
     * Values are stored as given, with no check or rounding.
     */
    public FinishOrderCommand(int aorderId, int aseconds, double acost, String areceipt) {
        super(35);
        orderId = aorderId;
        seconds = aseconds;
        cost = acost;
        receipt = areceipt;
    }
}
