/*
 * A row model holding one or more display strings, an icon id and frame index, a selectable flag,
 * and an optional listener that onActivate notifies with the item itself when the row is
 * activated.
 */
package unnamed;

public class ListItem {

    /** Values to be displayed */
    public String[]	texts;

    public CommandListener	listener;

    public boolean	selectable		= true;

    public int		iconId;

    public int		iconIndex;

    public ListItem(String[] displayValues) {

        texts = displayValues;
        iconId = 0;
    }

    public ListItem(String text) {

        texts = new String[1];
        texts[0] = text;
        iconId = 0;
    }

    public ListItem() {

        iconId = 0;
        iconIndex = -1;
        texts = new String[0];
    }

    public void onActivate() {

        if (listener != null)
            listener.onCommand(this);
    }

    public void setListener(CommandListener l) {

        listener = l;
    }
}
