/*
 * Builds one static menu for contacting the dispatcher: three fixed entries followed by a
 * replaceable list of contacts. The static initializer creates the single instance before show,
 * setContacts or setItemFlag can be used. Picking a fixed entry sends a controller command or
 * opens the feedback screen. Picking a contact passes its stored value to
 * MobileTaxiMIDletClass.call and returns to the main list.
 */
package unnamed;

import Midlet.MobileTaxiMIDletClass;

import java.util.Vector;

public class DispatcherMenu implements CommandListener {
   private static MenuScreen list;
   private static DispatcherMenu instance;

   private DispatcherMenu() {
      list = new MenuScreen("Связь с дисп.");
      list.itemList.insertItem(new ListItem("Вызов диспетчера"), 0);
      list.itemList.insertItem(new ListItem("Сообщение \"Домой\""), 1);
      list.itemList.insertItem(new ListItem("Отпр. сообщение..."), 2);

      // Every fixed entry starts unselectable, and setItemFlag must enable it later.
      for(int i = 0; i < list.itemList.items.size(); ++i) {
         setItemFlag(false, i);
      }

      list.itemList.listener = this;
   }

   public static void show(StackScreen parent) {
      // The cursor goes back to the first entry each time the menu opens.
      list.itemList.selectItem(0, false);
      list.showOver(parent);
   }

   public static void setContacts(Vector labels, Vector numbers) {
      // Keep the three fixed entries, replace the contacts after them
      while(list.itemList.items.size() > 3) {
         list.itemList.removeItem(3);
      }

      for(int i = 0; i < labels.size(); ++i) {
         // labels and numbers are read by the same index, so numbers needs at least as many
         // elements as labels. Each number must also be a String, because onCommand casts it when
         // calling.
         DataItem contact = new DataItem((String)labels.elementAt(i), numbers.elementAt(i));
         list.itemList.insertItem(contact, list.itemList.items.size());
      }

   }

   public static void setItemFlag(boolean selectable, int index) {
      ListItem entry = list.itemList.getItem(index);
      entry.selectable = selectable;
      list.itemList.setItem(entry, index);
   }

   public void onCommand(Object source) {
      if(list.itemList.items.contains(source)) {
         switch(list.itemList.selectedIndex) {
         case 0:
            MainController.sendCommand(14);
            break;
         case 1:
            MainController.sendCommand(29);
            break;
         case 2:
            FeedbackScreen.show(list);
            break;
         default:
            // Indices above 2 are contacts. The cast to DataItem holds because only setContacts
            // appends items past index 2.
            if(list.itemList.selectedIndex > 2 && list.itemList.selectedIndex < list.itemList.getCount()) {
               MobileTaxiMIDletClass.call((String)((DataItem)source).data);
               MainScreen.reloadList();
            }
         }
      }

   }

   static {
      instance = new DispatcherMenu();
   }
}
