package unnamed;

import java.util.Vector;

public class ExtraFunctionsMenu implements ActionHandler {
   private static ListScreen extrasList;
   private static ExtraFunctionsMenu instance;

   private ExtraFunctionsMenu() {
      extrasList = new ListScreen("Доп. функции");
      ((ListScreen)extrasList).menu.listener = this;
   }

   /**
    * Resets the selection to the first entry on each open; the guard keeps an empty list from
    * being selected.
    */
   public static void show(FormScreen parent) {
      if(!((ListScreen)extrasList).menu.items.isEmpty()) {
         ((ListScreen)extrasList).menu.setSelected(0, false);
      }

      extrasList.showOver(parent);
   }

   /**
    * labels and codes are parallel; codes must hold at least as many elements as labels.
    */
   public static void setItems(Vector labels, Vector codes) {
      ((ListScreen)extrasList).menu.clear();

      for(int i = 0; i < labels.size(); ++i) {
         ((ListScreen)extrasList).menu.insertItem(new DataItem((String)labels.elementAt(i), codes.elementAt(i)), i);
      }

   }

   /**
    * Any entry sends its Integer code to the client thread and then returns to the home screen.
    */
   public void onCommand(Object source) {
      if(((ListScreen)extrasList).menu.items.contains(source)) {
         int code = ((Integer)((DataItem)source).data).intValue();
         TaxiClientThread.enqueue(new CountItem(code));
         MainScreen.reloadList();
      }

   }

   static {
      instance = new ExtraFunctionsMenu();
   }
}
