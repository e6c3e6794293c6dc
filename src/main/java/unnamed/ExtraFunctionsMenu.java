/*
 * Shows a replaceable list of extra functions in a single static menu. setItems swaps out all
 * entries, and choosing one queues an ExtraFunctionCommand with that entry's code on the client
 * thread, then returns to the main list.
 */
package unnamed;

import java.util.Vector;

public class ExtraFunctionsMenu implements CommandListener {
   private static MenuScreen extrasList;
   private static ExtraFunctionsMenu instance;

   private ExtraFunctionsMenu() {
      extrasList = new MenuScreen("Доп. функции");
      extrasList.itemList.listener = this;
   }

   public static void show(StackScreen parent) {
      // The first entry is only selected when one exists.
      if(!extrasList.itemList.items.isEmpty()) {
         extrasList.itemList.selectItem(0, false);
      }

      extrasList.showOver(parent);
   }

   public static void setItems(Vector labels, Vector codes) {
      extrasList.itemList.clear();

      for(int i = 0; i < labels.size(); ++i) {
         extrasList.itemList.insertItem(new DataItem((String)labels.elementAt(i), codes.elementAt(i)), i);
      }

   }

   public void onCommand(Object source) {
      if(extrasList.itemList.items.contains(source)) {
         // Codes are stored unchanged by setItems, so they must be Integer objects or this cast
         // fails.
         int code = ((Integer)((DataItem)source).data).intValue();
         TaxiClientThread.enqueueCommand(new ExtraFunctionCommand(code));
         MainScreen.reloadList();
      }

   }

   static {
      instance = new ExtraFunctionsMenu();
   }
}
