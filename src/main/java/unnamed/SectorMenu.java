/*
 * Sector submenu with five entries, built once at class load. Entry 0 opens a new SectorList over
 * this menu, and entries 1 to 4 each send one fixed command through MainController. setItemEnabled
 * lets other code switch any entry on or off.
 */
package unnamed;

public class SectorMenu implements CommandListener
{
  private static MenuScreen menu;
  private static SectorMenu instance = new SectorMenu();

  private SectorMenu() {
    menu = new MenuScreen("Сектор");

    menu.itemList.addItem(new ListItem("В сектор..."), 0);
    menu.itemList.addItem(new ListItem("Сняться с сектора"), 1);
    menu.itemList.addItem(new ListItem("Инфо по секторам"), 2);
    menu.itemList.addItem(new ListItem("Полная инфо по секторам"), 3);
    menu.itemList.addItem(new ListItem("Уступить место в очереди"), 4);
    
    // Only entering and leaving a sector start enabled; items 2 to 4 stay unavailable until
    // something calls setItemEnabled.
    setItemEnabled(2, false);
    setItemEnabled(3, false);
    setItemEnabled(4, false);
    
    menu.itemList.listener = this;
  }

  public static void show(StackScreen parent) {
    menu.itemList.selectItem(0, false);
    menu.showOver(parent);
  }
  
  /**
   * The flag is set on the fetched item and stored again with setItem, so the list shows the new
   * state.
   */
  public static void setItemEnabled(int index, boolean value) {
    ListItem item = menu.itemList.getItem(index);
    item.selectable = value;
    menu.itemList.setItem(item, index);
  }

  public void onCommand(Object item)
  {
    // Non-item commands are ignored. The selected index picks the action, so the cases must match
    // the addItem order.
    if (!menu.itemList.items.contains(item))
      return;
    
    switch (menu.itemList.selectedIndex)
    {
    case 0:
      new SectorList(menu);
      break;
      
    case 1:
      MainController.sendCommand(9);
      break;
      
    case 2:
      MainController.sendCommand(19);
      break;
      
    case 3:
      MainController.sendCommand(20);
      break;
      
    case 4:
      MainController.sendCommand(24);
      break;
    }
  }
}
