package unnamed;

/**
 * Command 7, the answer to an offered order: order number, action (1 accept, 2 refuse) and the
 * optional arrival minutes.
 */
public class OfferAnswerCommand extends Command {
    private int orderNumber;
    private int action;
    /**
     * Null unless the three-argument constructor was used, so check it before calling intValue.
     */
    private Integer minutes = null;

    /**
     * The action is stored as given; values other than 1 and 2 are not rejected.
     */
    public OfferAnswerCommand(int aorderNumber, int aaction) {
        super(7);
        orderNumber = aorderNumber;
        action = aaction;
    }

    public OfferAnswerCommand(int aorderNumber, int aaction, int aminutes) {
        this(aorderNumber, aaction);
        minutes = new Integer(aminutes);
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public int getAction() {
        return action;
    }

    public Integer getMinutes() {
        return minutes;
    }
}
