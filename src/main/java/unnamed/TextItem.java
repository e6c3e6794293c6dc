package unnamed;

/**
 * Command 8, stand in the named sector.
 */
public class TextItem extends Command {
    private String text;

    public TextItem(String atext) {
        super(8);
        text = atext;
    }

    public String getText() {
        return text;
    }
}
