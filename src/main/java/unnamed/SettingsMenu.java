/*
 * Settings submenu whose six entries each open another settings screen over this menu. Entries 0
 * to 4 go to shared static screens through their show methods, while entry 5 builds a new
 * FontSettingsScreen every time. Three entries start disabled and are enabled from elsewhere
 * through setItemEnabled.
 */
package unnamed;

public class SettingsMenu implements CommandListener
{
  private static MenuScreen menu;
  private static SettingsMenu instance = new SettingsMenu();

  private SettingsMenu() {
    menu = new MenuScreen("Настройки");

    menu.itemList.addItem(new ListItem("Громкость..."), 0);
    menu.itemList.addItem(new ListItem("Вибрация..."), 1);
    menu.itemList.addItem(new ListItem("Заказ-центр.кнопка..."), 2);
    menu.itemList.addItem(new ListItem("Обновить..."), 3);
    menu.itemList.addItem(new ListItem("Темы..."), 4);
    menu.itemList.addItem(new ListItem("Размер шрифта..."), 5);

    // Volume, centre button and update start disabled; setItemEnabled re-enables them.
    setItemEnabled(0, false);
    setItemEnabled(2, false);
    setItemEnabled(3, false);

    menu.itemList.listener = this;
  }

  public static void show(StackScreen parent) {
    menu.itemList.selectItem(0, false);
    menu.showOver(parent);
  }
  
  /**
   * The changed item is stored again with setItem so the list sees the new selectable flag.
   */
  public static void setItemEnabled(int index, boolean value) {
    ListItem item = menu.itemList.getItem(index);
    item.selectable = value;
    menu.itemList.setItem(item, index);
  }

  public void onCommand(Object item)
  {
    // Commands that are not menu items are ignored; the switch relies on selectedIndex following
    // the addItem order.
    if (!menu.itemList.items.contains(item))
      return;
    
    switch (menu.itemList.selectedIndex)
    {
    case 0:
      VolumeSetting.show(menu);
      break;
      
    case 1:
      VibrationSetting.show(menu);
      break;
      
    case 2:
      OrderCenterButtonMenu.show(menu);
      break;
      
    case 3:
      UpdateController.show(menu);
      break;

    case 4:
      ThemeMenu.show(menu);
      break;
      
    case 5:
      new FontSettingsScreen(menu);
      break;
    }
  }
}
