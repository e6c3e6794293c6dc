package unnamed;

public class EfirSettingsMenu implements ActionHandler {
   private static ListScreen list;
   private static EfirSettingsMenu instance;

   /**
    * The switch in onCommand depends on these indexes; reordering the entries breaks the mapping.
    */
   public EfirSettingsMenu() {
      list = new ListScreen("Настройка эфира");
      ((ListScreen)list).menu.insertItem(new ListEntry("Сортировка..."), 0);
      ((ListScreen)list).menu.insertItem(new ListEntry("Фильтрация по сектору..."), 1);
      ((ListScreen)list).menu.insertItem(new ListEntry("Фильтрация по тарифу..."), 2);
      ((ListScreen)list).menu.insertItem(new ListEntry("Поведение курсора..."), 3);
      ((ListScreen)list).menu.listener = this;
   }

   public static void show(FormScreen parent) {
      ((ListScreen)list).menu.setSelected(0, false);
      list.showOver(parent);
   }

   /**
    * The setter is called again with the same entry so that the change reaches the list.
    */
   public static void setItemFlag(int index, boolean selectable) {
      ListEntry entry = ((ListScreen)list).menu.getItem(index);
      entry.selectable = selectable;
      ((ListScreen)list).menu.setItem(entry, index);
   }

   public void onCommand(Object source) {
      if(((ListScreen)list).menu.items.contains(source)) {
         // The item is chosen by selectedIndex, not by the source object.
         switch(((ListScreen)list).menu.selectedIndex) {
         case 0:
            SortSettingsMenu.show(list);
            break;
         case 1:
            new SectorFilterScreen(list);
            break;
         case 2:
            new TariffFilterScreen(list);
            break;
         case 3:
            new CursorSettingsScreen(list);
         }
      }

   }

   static {
      instance = new EfirSettingsMenu();
   }
}
