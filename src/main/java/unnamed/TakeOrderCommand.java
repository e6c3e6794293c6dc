package unnamed;

/**
 * Command 21, take an order from the air: order id and arrival minutes (-1 when none).
 */
public class TakeOrderCommand extends Command {
    private int orderId;
    private int minutes;

    /**
     * aminutes of -1 means no arrival time was chosen. It is stored unchecked.
     */
    public TakeOrderCommand(int aorderId, int aminutes) {
        super(21);
        orderId = aorderId;
        minutes = aminutes;
    }

    public int getOrderId() {
        return orderId;
    }

    public int getMinutes() {
        return minutes;
    }
}
