/*
 * Shows three fixed log-in/log-out entries and, on a pick, queues the code tied to that entry on
 * TaxiClientThread.
 */
package unnamed;

public class LogoutMenu implements CommandListener
{
  private static MenuScreen menu;
  private static LogoutMenu instance = new LogoutMenu();

  private LogoutMenu() {
    menu = new MenuScreen("Вход/Выход");

    menu.itemList.addItem(new ListItem("Открыться"), 0);
    menu.itemList.addItem(new ListItem("Выход с закрытием"), 1);
    menu.itemList.addItem(new ListItem("Выход без закрытия"), 2);
    menu.itemList.listener = this;
  }
  
  public static void show(StackScreen parent) {
    menu.itemList.selectItem(0, false);
    menu.showOver(parent);
  }
  
  public void onCommand(Object item)
  {
    // A command object that is not one of the three entries is ignored; the switch then uses the
    // selected index, not the object itself.
    if (!menu.itemList.items.contains(item))
      return;
    
    switch (menu.itemList.selectedIndex)
    {
    case 0:
      TaxiClientThread.enqueueCode(0x02);
      // Only the first entry also reloads the main screen list after queueing its code.
      MainScreen.reloadList();
      break;
      
    case 1:
      TaxiClientThread.enqueueCode(0x04);
      break;
      
    case 2:
      TaxiClientThread.enqueueCode(0x05);
      break;
    }
  }
}
