/*
 * Lets the user pick which of the two arrival times to edit and opens ArrivalTimeMenu for it.
 */
package unnamed;

public class OrderCenterButtonMenu implements CommandListener
{ 
  private static OrderCenterButtonMenu instance = new OrderCenterButtonMenu();

  /**
   * Declared after instance with no initializer, so the menu built by the constructor during class
   * loading is kept.
   */
  private static MenuScreen menu;

  public static void show(StackScreen parent) {
    menu.itemList.selectItem(0, false);
    menu.showOver(parent);
  }
  
  private OrderCenterButtonMenu() {
    menu = new MenuScreen("Заказ-центр.кнопка");

    menu.itemList.addItem(new ListItem("От диспетчерской..."), 0);
    menu.itemList.addItem(new ListItem("Из эфира..."), 1);
    menu.itemList.listener = this;
  }
  
  public void onCommand(Object item) {
    if (!menu.itemList.items.contains(item))
      return;

    // Index 0 opens the dispatcher time and any other index opens the air time.
    ArrivalTimeMenu.show(menu, menu.itemList.selectedIndex != 0);
  }
}
