/*
 * Root menu of eight fixed entries. The first seven open submenus over this menu, and the last
 * asks the user to confirm a signal whose label can change at runtime. Other code enables or
 * disables entries through setItemEnabled, setExtraFunctions and setSignalName, all working on the
 * one static menu built when the class loads. A confirmed signal sends command 3 through
 * MainController.
 */
package unnamed;

import java.util.Vector;

public class MainMenu implements CommandListener
{
  private static MenuScreen menu;
  private static MainMenu instance = new MainMenu();
  /**
   * Static initializers run in text order, so this assignment runs after the constructor called by
   * instance's initializer has already set the same value.
   */
  private static String signalName = "Байкал";
  private static AlertScreen confirmDialog;

  private MainMenu() {
    signalName = "Байкал";
    menu = new MenuScreen("Меню");
   
    menu.itemList.addItem(new ListItem("Сектор..."), 0);
    menu.itemList.addItem(new ListItem("Заказ..."), 1);
    menu.itemList.addItem(new ListItem("Связь..."), 2);
    menu.itemList.addItem(new ListItem("Доп. функции..."), 3);
    menu.itemList.addItem(new ListItem("Эфир..."), 4);
    menu.itemList.addItem(new ListItem("Настройки..."), 5);
    menu.itemList.addItem(new ListItem("Вход/Выход..."), 6);
    menu.itemList.addItem(new ListItem(signalName), 7);

    // The extra functions entry starts disabled until setExtraFunctions receives a non-empty list
    // of names.
    setItemEnabled(3, false);
    menu.itemList.listener = this;
  }

  public static void show(StackScreen parent) {
    menu.itemList.selectItem(0, false);
    menu.showOver(parent);
  }
  
  /**
   * selectable is changed on the fetched item and written back with setItem so the list picks up
   * the change. Indexes follow the order the entries were added, 0 to 7.
   */
  public static void setItemEnabled(int index, boolean value) {
    ListItem item = menu.itemList.getItem(index);
    item.selectable = value;
    menu.itemList.setItem(item, index);
  }

  public static void setExtraFunctions(Vector names, Vector codes) {
    setItemEnabled(3, (names.size() != 0));
    ExtraFunctionsMenu.setItems(names, codes);
  }
  
  /**
   * Replaces the label of entry 7 only; the new name is also used in the next confirmation
   * question.
   */
  public static void setSignalName(String value) {
    signalName = value;
    
    ListItem item = menu.itemList.getItem(7);
    item.texts = new String[] { signalName };
    menu.itemList.setItem(item, 7);
  }

  public void onCommand(Object item)
  {
    // signal confirmed in the dialog
    if (confirmDialog != null && confirmDialog.inputBar.rightItem.equals(item)) {
      confirmDialog.keepOpen = true;
      MainController.sendCommand(3);
      return;
    }
    
    if (!menu.itemList.items.contains(item))
      return;

    switch (menu.itemList.selectedIndex)
    {
    case 0:
      SectorMenu.show(menu);
      break;
      
    case 1:
      OrderMenu.show(menu);
      break;

    case 2:
      DispatcherMenu.show(menu);
      break;
      
    case 3:
      ExtraFunctionsMenu.show(menu);
      break;
    
    case 4:
      EfirSettingsMenu.show(menu);
      break;
      
    case 5:
      SettingsMenu.show(menu);
      break;
      
    case 6:
      LogoutMenu.show(menu);
      break;
      
    case 7:
      // A new dialog is built on each confirmation request and replaces the one held in
      // confirmDialog.
      confirmDialog = new AlertScreen(menu, "Подтверждение", "Вы подтверждаете сигнал " + signalName + "?", "Нет", "Да", this);
      break;
    }
  }
}
