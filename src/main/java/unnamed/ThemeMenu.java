/*
 * Lets the user pick a colour theme, saves its resource name with the other UI settings and loads
 * it at once. show preselects the stored theme, and a pick then reloads the main screen list.
 */
package unnamed;

public class ThemeMenu implements CommandListener {
  public static ThemeMenu instance = new ThemeMenu();
  
  private static MenuScreen menu;

  private ThemeMenu() {
    menu = new MenuScreen("Темы");
    menu.inputBar.setRightText("Установить");

    menu.itemList.addItem(new DataItem("Дневная", "uklon_style_theme_day"), 0);
    menu.itemList.addItem(new DataItem("Ночная", "dark_theme"), 1);
    menu.itemList.listener = this;
  }
  
  public static void show(StackScreen parent) {
    menu.itemList.selectItem(0, false);
    
    // Index 0 stays selected when the stored name matches neither entry.
    for (int i = 0; i < menu.itemList.items.size(); i++) {
      if (SettingsStore.getThemeName().equals(((DataItem)menu.itemList.items.elementAt(i)).data)) {
        menu.itemList.selectItem(i, false);
        break;
      }
    }
    
    menu.showOver(parent);
  }
  
  public void onCommand(Object value) {
    if (!menu.itemList.items.contains(value))
      return;
    
    // The item's data is the resource name. saveUi takes all nine UI settings, so the other eight
    // are read back and saved unchanged.
    String theme = (String)((DataItem)value).data;
    
    SettingsStore.saveUi(SettingsStore.getFolderLayout(), SettingsStore.getSortMode(),
        theme, SettingsStore.getFontSize(),
        SettingsStore.getFontStyle(), SettingsStore.getCacheDuration(),
        SettingsStore.getDispatcherArrivalTime(), SettingsStore.getAirArrivalTime(), SettingsStore.getAirCursorMode());
    
    try {
      // Any failure while loading the resource is swallowed; the theme name stays saved and the
      // list is still reloaded.
      Theme.loadResource("/" + theme);
    } catch (Throwable e) {
    }
    
    MainScreen.reloadList();
  }
}
