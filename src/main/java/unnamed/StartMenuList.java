/*
 * Start menu list that swaps the soft-key labels on the input bar of the menu returned by
 * StartMenu.getMenu, depending on whether the first entry is selected.
 */
package unnamed;

class StartMenuList extends MenuScreen
{
    private final StartMenu startMenu;

    StartMenuList(StartMenu startMenu, String title)
    {
        super(title);
        this.startMenu = startMenu;
    }

    public void onSelectionChanged(int oldIndex, int newIndex)
    {
        // Only moves onto or off index 0 change the labels; a move between two other entries
        // leaves them alone.
        if(oldIndex == 0 && newIndex!=0)
        {
            StartMenu.getMenu(startMenu).inputBar.setCenterText(null);
            StartMenu.getMenu(startMenu).inputBar.setRightText("Ок");
        }
        else if(oldIndex != 0 && newIndex==0)
        {
            StartMenu.getMenu(startMenu).inputBar.setCenterText("Откр.");
            StartMenu.getMenu(startMenu).inputBar.setRightText("Выбор");
        }
    }
}
