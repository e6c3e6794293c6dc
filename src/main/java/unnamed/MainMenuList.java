package unnamed;

class MainMenuList extends MenuScreen
{
    private final MainMenu2 mainMenu;

    MainMenuList(MainMenu2 mainMenu, String title)
    {
        super(title);
        this.mainMenu = mainMenu;
    }

    /**
     * Labels change only when crossing index 0; moves between other items leave them as they are.
     */
    public void onSelectionChanged(int oldIndex, int newIndex)
    {
        if(oldIndex == 0 && newIndex!=0)
        {
            MainMenu2.getMenu(mainMenu).inputBar.setCenterText(null);
            MainMenu2.getMenu(mainMenu).inputBar.setRightText("Ок");
        }
        else if(oldIndex != 0 && newIndex==0)
        {
            MainMenu2.getMenu(mainMenu).inputBar.setCenterText("Откр.");
            MainMenu2.getMenu(mainMenu).inputBar.setRightText("Выбор");
        }
    }
}
