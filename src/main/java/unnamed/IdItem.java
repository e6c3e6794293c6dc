package unnamed;

/**
 * Command 21, take an order from the air: order id and arrival minutes (-1 when none).
 */
public class IdItem extends Command {
    private int id;
    private int secondaryId;

    public IdItem(int aid, int asecondaryId) {
        super(21);
        id = aid;
        secondaryId = asecondaryId;
    }

    public int getId() {
        return id;
    }

    public int getSecondaryId() {
        return secondaryId;
    }
}
