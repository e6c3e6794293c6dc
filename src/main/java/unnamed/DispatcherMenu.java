package unnamed;

import Midlet.MobileTaxiMIDletClass;

import java.util.Vector;

public class DispatcherMenu implements ActionHandler {
   private static ListScreen list;
   private static DispatcherMenu instance;

   private DispatcherMenu() {
      list = new ListScreen("Связь с дисп.");
      ((ListScreen)list).menu.insertItem(new ListEntry("Вызов диспетчера"), 0);
      ((ListScreen)list).menu.insertItem(new ListEntry("Сообщение \"Домой\""), 1);
      ((ListScreen)list).menu.insertItem(new ListEntry("Отпр. сообщение..."), 2);

      for(int i = 0; i < ((ListScreen)list).menu.items.size(); ++i) {
         // All entries start out unselectable until the flag is set for them.
         setItemFlag(false, i);
      }

      ((ListScreen)list).menu.listener = this;
   }

   public static void show(FormScreen parent) {
      ((ListScreen)list).menu.setSelected(0, false);
      list.showOver(parent);
   }

   /**
    * Indexes 0 to 2 are fixed commands; every contact starts at index 3.
    */
   public static void setContacts(Vector labels, Vector numbers) {
      // Keep the three fixed entries, replace the contacts after them
      while(((ListScreen)list).menu.items.size() > 3) {
         ((ListScreen)list).menu.removeAt(3);
      }

      for(int i = 0; i < labels.size(); ++i) {
         DataItem contact = new DataItem((String)labels.elementAt(i), numbers.elementAt(i));
         ((ListScreen)list).menu.insertItem(contact, ((ListScreen)list).menu.items.size());
      }

   }

   /**
    * Argument order is (flag, index), the reverse of EfirSettingsMenu.setItemFlag.
    */
   public static void setItemFlag(boolean selectable, int index) {
      ListEntry entry = ((ListScreen)list).menu.getItem(index);
      entry.selectable = selectable;
      ((ListScreen)list).menu.setItem(entry, index);
   }

   public void onCommand(Object source) {
      if(((ListScreen)list).menu.items.contains(source)) {
         switch(((ListScreen)list).menu.selectedIndex) {
         case 0:
            AppCore.applyLayout(14);
            break;
         case 1:
            AppCore.applyLayout(29);
            break;
         case 2:
            FeedbackScreen.show(list);
            break;
         default:
            // Any index past the fixed entries is a contact, and its data holds the number passed
            // to the call.
            if(((ListScreen)list).menu.selectedIndex > 2 && ((ListScreen)list).menu.selectedIndex < ((ListScreen)list).menu.getItemCount()) {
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
