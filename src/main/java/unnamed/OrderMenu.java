/*
 * Submenu of ten order actions that all start unselectable; other code turns entries on through
 * setItemEnabled. Entry 0 opens LateMenu over this menu, and each other entry sends its own fixed
 * command number through MainController.sendCommand.
 */
package unnamed;

public class OrderMenu implements CommandListener
{
  private static MenuScreen menu;
  /**
   * Creating the instance at class load builds the static menu, so setItemEnabled and show work
   * without any other setup.
   */
  private static OrderMenu instance = new OrderMenu();

  private OrderMenu() {
    menu = new MenuScreen("Заказ");

    menu.itemList.addItem(new ListItem("Опоздание..."), 0);
    menu.itemList.addItem(new ListItem("По адресу"), 1);
    menu.itemList.addItem(new ListItem("Выводите пассажиров"), 2);
    menu.itemList.addItem(new ListItem("Простаиваю"), 3);
    menu.itemList.addItem(new ListItem("С пассажиром"), 4);
    menu.itemList.addItem(new ListItem("Продление маршрута"), 5);
    menu.itemList.addItem(new ListItem("Закрыть заказ"), 6);
    menu.itemList.addItem(new ListItem("Сняться с заказа"), 7);
    menu.itemList.addItem(new ListItem("Не могу найти"), 8);
    menu.itemList.addItem(new ListItem("Инфо о посл. заказе"), 9);
    menu.itemList.listener = this;
    
    // all order actions start disabled
    for (int i = 0; i < menu.itemList.items.size(); i++)
      setItemEnabled(i, false);
  }
  
  public static void show(StackScreen parent) {
    menu.itemList.selectItem(0, false);
    menu.showOver(parent);
  }
  
  /**
   * Writes the changed item back with setItem so the list takes the new state. The index follows
   * the order the entries were added, 0 to 9.
   */
  public static void setItemEnabled(int index, boolean value) {
    ListItem item = menu.itemList.getItem(index);
    item.selectable = value;
    menu.itemList.setItem(item, index);
  }
  
  public void onCommand(Object item)
  {
    // Commands other than this menu's own items are ignored. The action is chosen by
    // selectedIndex, so the cases below must match the addItem order above.
    if (!menu.itemList.items.contains(item))
      return;
    
    // Command numbers do not follow entry order; for example entry 1 sends 25 and entry 2 sends
    // 10.
    switch (menu.itemList.selectedIndex)
    {
    case 0:
      LateMenu.show(menu);
      break;

    case 1:
      MainController.sendCommand(25);
      break;
    
    case 2:
      MainController.sendCommand(10);
      break;
      
    case 3:
      MainController.sendCommand(26);
      break;

    case 4:
      MainController.sendCommand(12);
      break;

    case 5:
      MainController.sendCommand(16);
      break;
      
    case 6:
      MainController.sendCommand(13);
      break;
      
    case 7:
      MainController.sendCommand(27);
      break;
      
    case 8:
      MainController.sendCommand(28);
      break;
      
    case 9:
      MainController.sendCommand(15);
      break;
    }
  }
}
