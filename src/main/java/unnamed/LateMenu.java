/*
 * Builds the delay menu from a shared Vector of minute values each time it is shown. A picked
 * entry becomes a queued LateCommand, followed by a reload of the main list. Elements given to
 * setMinuteOptions must be Integer, since onCommand casts the payload to Integer.
 */
package unnamed;

import java.util.Vector;

/**
 * Singleton delay menu listing minute options. Picking one queues a LateCommand with that number
 * of minutes.
 */
public class LateMenu implements CommandListener {
   private static MenuScreen menu;
   /**
    * Created at class load; its constructor fills the static menu field.
    */
   private static LateMenu instance = new LateMenu();
   private static Vector minuteOptions = new Vector();

   private LateMenu() {
      menu = new MenuScreen("Опоздание");
      menu.itemList.listener = this;
   }

   public static void show(StackScreen parent) {
      rebuildMenu();
      menu.showOver(parent);
   }

   private static void rebuildMenu() {
      // Caching is off while the list is cleared and refilled, then turned back on once. A value 5
      // yields the label "5 мин" with Integer 5 as payload.
      menu.itemList.setCacheEnabled(false);
      menu.itemList.clear();

      for(int i = 0; i < minuteOptions.size(); ++i) {
         menu.itemList.addItem(new DataItem(minuteOptions.elementAt(i).toString() + " мин", minuteOptions.elementAt(i)), i);
      }

      if(minuteOptions.size() > 0) {
         menu.itemList.setSelectedIndex(0);
      }

      menu.itemList.setCacheEnabled(true);
   }

   public static void setMinuteOptions(Vector items) {
      // Keeps the passed Vector itself, so later changes to it show up at the next show call.
      minuteOptions = items;
   }

   public void onCommand(Object source) {
      if(menu.itemList.items.contains(source)) {
         TaxiClientThread.enqueueCommand(new LateCommand(((Integer)((DataItem)source).data).intValue()));
         MainScreen.reloadList();
      }

   }
}
