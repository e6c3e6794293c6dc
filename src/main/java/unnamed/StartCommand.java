package unnamed;

/**
 * Command 6, the driver's start, carrying the meter session: its state (0 none, 1 running, 2
 * finished), order id, and for a finished session its seconds, cost and receipt text.
 */
public class StartCommand extends Command {
    public final int sessionState;
    public final int orderId;
    public final int seconds;
    public final double cost;
    public final String receipt;

    /**
     * Nothing is checked here: callers pass a state of 0, 1 or 2, and seconds, cost and receipt
     * only matter when the state is 2.
     */
    public StartCommand(int sessionState, int orderId, int seconds, double cost, String receipt) {
        super(6);
        this.sessionState = sessionState;
        this.orderId = orderId;
        this.seconds = seconds;
        this.cost = cost;
        this.receipt = receipt;
    }
}
