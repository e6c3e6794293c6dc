/*
 * Lists six kinds of alert and opens a NotificationSettingsScreen for the chosen one, loading its
 * settings through AlertPlayer.findAlert. Unlike the other menus, each construction builds and
 * shows a fresh menu.
 */
package unnamed;

public class NotificationSettingsMenu implements CommandListener
{
  private MenuScreen menu = new MenuScreen("Наст.оповещения");

  public NotificationSettingsMenu(StackScreen parent) {
    menu.itemList.addItem(new ListItem("Приход заказа"), 0);
    menu.itemList.addItem(new ListItem("Приход сообщения"), 1);
    menu.itemList.addItem(new ListItem("Приход статуса"), 2);
    menu.itemList.addItem(new ListItem("Приход закрытия"), 3);
    menu.itemList.addItem(new ListItem("Отсутствие связи"), 4);
    menu.itemList.addItem(new ListItem("Заказы в эфире"), 5);
    
    menu.itemList.listener = this;
    
    menu.showOver(parent);
  }
  
  private void showItem(int type) {
    new NotificationSettingsScreen(menu).loadSettings(AlertPlayer.findAlert(type));
  }

  private void showItemPair(int type1, int type2) {
    new NotificationSettingsScreen(menu).loadSettingsPair(AlertPlayer.findAlert(type1), AlertPlayer.findAlert(type2));
  }
  
  public void onCommand(Object value) {
    if (!menu.itemList.items.contains(value))
      return;
    
    // Entries 0, 3 and 4 edit the alert type equal to their index. Entries 1, 2 and 5 edit two
    // types together through loadSettingsPair: 1 with 7, 2 with 8, and 5 with 6.
    switch (menu.itemList.selectedIndex) {
    case 0:
      showItem(0);
      break;
          
    case 1:
      showItemPair(1, 7);
      break;
          
    case 2:
      showItemPair(2, 8);
      break;
          
    case 3:
      showItem(3);
      break;
          
    case 4:
      showItem(4);
      break;
          
    case 5:
      showItemPair(5, 6);
      break;
    }
  }
}
