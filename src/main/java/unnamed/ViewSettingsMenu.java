package unnamed;

/**
 * Appearance menu with two entries: index 0 opens the efir settings and index 1 opens the font
 * settings.
 */
public class ViewSettingsMenu implements CommandListener {
    /**
     * Creating the single instance at class load builds the shared menu, so show can use
     * menu without a null check.
     */
    private static ViewSettingsMenu instance = new ViewSettingsMenu();
    /**
     * Static, so every show reuses one menu. Constructing another instance overwrites it and its
     * listener.
     */
    private static MenuScreen menu;

    public ViewSettingsMenu() {
        menu = new MenuScreen("Настройка вида");
        menu.itemList.addItem(new ListItem("Эфир..."), 0);
        menu.itemList.addItem(new ListItem("Шрифт..."), 1);
        menu.itemList.listener = this;
    }

    public static void show(StackScreen parent) {
        // The selection is reset to the first entry each time, so the menu never opens on the
        // entry chosen last.
        menu.itemList.selectItem(0, false);
        menu.showOver(parent);
    }

    public void onCommand(Object item) {
        // Ignores selections that do not belong to this menu's list. Routing depends on
        // selectedIndex, not on the item itself.
        if (menu.itemList.items.contains(item)) {
            switch(menu.itemList.selectedIndex) {
                case 0:
                    new FolderViewScreen(menu);
                    break;
                case 1:
                    new FontSettingsScreen(menu);
            }
        }

    }
}
