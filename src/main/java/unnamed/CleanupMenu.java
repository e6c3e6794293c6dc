/*
 * Offers three memory-cleanup choices in a menu shown over the given parent. A selection deletes
 * the orders store, the messages store or both, then confirms with an alert that has a Back key.
 */
package unnamed;

public class CleanupMenu implements CommandListener {
   private MenuScreen menu = new MenuScreen("Очист.памяти");

   public CleanupMenu(StackScreen parent) {
      menu.itemList.addItem(new ListItem("Заказы+сообщения"), 0);
      menu.itemList.addItem(new ListItem("Заказы"), 1);
      menu.itemList.addItem(new ListItem("Сообщения"), 2);
      menu.itemList.listener = this;
      menu.showOver(parent);
   }

   public void onCommand(Object source) {
      // Only presses on list items count; other sources such as soft keys fall through. The choice
      // is read from selectedIndex, whose values 0 to 2 match the indices given to addItem.
      if(menu.itemList.items.contains(source)) {
         switch(menu.itemList.selectedIndex) {
         case 0:
            OrdersStore.instance2.deleteStore();
            MessageStore.instance.deleteStore();
            new AlertScreen(menu, "Выполнено!", "Заказы и сообщения были успешно удалены.", true);
            break;
         case 1:
            OrdersStore.instance2.deleteStore();
            new AlertScreen(menu, "Выполнено!", "Заказы были успешно удалены.", true);
            break;
         case 2:
            MessageStore.instance.deleteStore();
            new AlertScreen(menu, "Выполнено!", "Сообщения успешно были удалены.", true);
            break;
         default:
            break;
         }
      }

   }
}
