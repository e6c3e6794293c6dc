/*
 * Holds a single four-entry settings menu, built by the static initializer, whose entries open the
 * sort, sector-filter, tariff-filter and cursor-behaviour screens on top of it.
 */
package unnamed;

public class EfirSettingsMenu implements CommandListener {
   private static MenuScreen list;
   private static EfirSettingsMenu instance;

   public EfirSettingsMenu() {
      list = new MenuScreen("Настройка эфира");
      list.itemList.insertItem(new ListItem("Сортировка..."), 0);
      list.itemList.insertItem(new ListItem("Фильтрация по сектору..."), 1);
      list.itemList.insertItem(new ListItem("Фильтрация по тарифу..."), 2);
      list.itemList.insertItem(new ListItem("Поведение курсора..."), 3);
      list.itemList.listener = this;
   }

   public static void show(StackScreen parent) {
      list.itemList.selectItem(0, false);
      list.showOver(parent);
   }

   public static void setItemFlag(int index, boolean selectable) {
      ListItem entry = list.itemList.getItem(index);
      entry.selectable = selectable;
      list.itemList.setItem(entry, index);
   }

   /**
    * The entry is picked by the list's selected index rather than by the activated item. Each
    * opened screen gets this menu as its parent, so closing it returns here.
    */
   public void onCommand(Object source) {
      if(list.itemList.items.contains(source)) {
         switch(list.itemList.selectedIndex) {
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
            new OnAirViewScreen(list);
         }
      }

   }

   static {
      instance = new EfirSettingsMenu();
   }
}
