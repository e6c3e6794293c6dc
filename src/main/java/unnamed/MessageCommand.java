package unnamed;

/**
 * Command 18, a text message to a recipient (0 = dispatcher).
 */
public class MessageCommand extends Command {
    private int code;
    private String label;

    public MessageCommand(int acode, String alabel) {
        super(18);
        code = acode;
        label = alabel;
    }

    public int getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }
}
