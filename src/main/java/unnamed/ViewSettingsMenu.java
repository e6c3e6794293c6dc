package unnamed;

/**
 * Appearance menu with two entries: index 0 opens the efir settings and index 1 opens the font
 * settings.
 */
public class ViewSettingsMenu implements CommandListener {
    /**
     * Creating the single instance at class load builds the shared menu, so show can use
     * settingsMenu without a null check.
     */
    private static ViewSettingsMenu instance = new ViewSettingsMenu();
    private static MenuScreen settingsMenu;

    public ViewSettingsMenu() {
        settingsMenu = new MenuScreen("Настройка вида");
        settingsMenu.itemList.addItem(new ListItem("Эфир..."), 0);
        settingsMenu.itemList.addItem(new ListItem("Шрифт..."), 1);
        settingsMenu.itemList.listener = this;
    }

    public static void show(StackScreen screen) {
        settingsMenu.itemList.selectItem(0, false);
        settingsMenu.showOver(screen);
    }

    public void onCommand(Object item) {
        // Ignores selections that do not belong to this menu's list. Routing depends on
        // selectedIndex, not on the item itself.
        if (settingsMenu.itemList.items.contains(item)) {
            switch(settingsMenu.itemList.selectedIndex) {
                case 0:
                    new FolderViewScreen(settingsMenu);
                    break;
                case 1:
                    new FontSettingsScreen(settingsMenu);
            }
        }

    }
}
