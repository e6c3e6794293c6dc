/*
 * Carries a recipient number and message text as a command of type 18; both values are set once in
 * the constructor and then only read.
 */
package unnamed;

/**
 * Command 18, a text message to a recipient (0 = dispatcher).
 */
public class MessageCommand extends Command {
    private int recipient;
    private String text;

    public MessageCommand(int arecipient, String atext) {
        super(18);
        recipient = arecipient;
        text = atext;
    }

    public int getRecipient() {
        return recipient;
    }

    public String getText() {
        return text;
    }
}
