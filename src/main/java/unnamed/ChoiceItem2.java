package unnamed;

/**
 * Item of type 5, the result of an address fetch: success flag, addresses, error text.
 */
public class ChoiceItem2 extends Item {
    public boolean multiple;
    public String[] choices;
    public String prompt;

    public ChoiceItem2(boolean amultiple, String[] achoices, String aprompt) {
        super(5);
        multiple = amultiple;
        choices = achoices;
        prompt = aprompt;
    }
}
