/*
 * A list entry with an optional nested PopupMenu, which is created on the first addSubItem;
 * isEmpty reports whether it has no sub-items.
 */
package unnamed;

public class MenuItem extends ListItem
{
    public String name = null;
    public PopupMenu submenu = null;

    public MenuItem(String text)
    {
        super(text);
    }

    public void addSubItem(MenuItem item)
    {
        if (submenu == null)
        {
            submenu = new PopupMenu();
        }

        submenu.addItem(item);
    }

    public boolean isEmpty()
    {
        return (submenu == null || submenu.items.isEmpty());
    }
}
