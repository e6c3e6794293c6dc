/*
 * Keeps an ordered set of ChoiceItems and makes select and selectIndex rewrite checked on every
 * member, so after either call at most one item is checked. add gives each item its position as
 * index and links the item back to the group, so the item can later select itself.
 */
package unnamed;

import java.util.Vector;

public class ChoiceGroup
{
    public String name = null;
    public Vector buttons = new Vector();

    public void add(ChoiceItem item)
    {
        // The index is the position the item is about to take, so index and position agree as long
        // as items only enter through add.
        item.index = buttons.size();
        buttons.addElement(item);
        item.setGroup(this);
    }

    public void select(ChoiceItem item)
    {
        for (int i = 0; i < buttons.size(); i++)
        {
            ChoiceItem button = (ChoiceItem) buttons.elementAt(i);

            if (button.equals(item))
            {
                button.checked = true;
            } else
            {
                button.checked = false;
            }
        }
    }

    public void selectIndex(int index)
    {
        for (int i = 0; i < buttons.size(); i++)
        {
            ChoiceItem item = (ChoiceItem) buttons.elementAt(i);

            if (item.index == index)
            {
                item.checked = true;
            } else
            {
                item.checked = false;
            }
        }
    }

    public int getSelectedIndex()
    {
        // Returns the position of the first checked item, or -1 when none is checked or the group
        // is empty.
        for (int i = 0; i < buttons.size(); i++)
        {
            if (((ChoiceItem) buttons.elementAt(i)).checked)
            {
                return i;
            }
        }

        return -1;
    }

    public String getSelectedLabel()
    {
        for (int i = 0; i < buttons.size(); i++)
        {
            ChoiceItem item = (ChoiceItem) buttons.elementAt(i);

            if (item.checked)
            {
                return item.label;
            }
        }

        return null;
    }
}
