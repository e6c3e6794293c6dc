/*
 * Single static screen, built by the static initializer, for choosing how on-air orders are
 * sorted. show preselects the stored mode. Accept saves the choice, applies it to both boards and
 * returns to the home screen.
 */
package unnamed;

public class SortSettingsMenu implements CommandListener {
   private static SortSettingsMenu instance;
   private static StackScreen form;
   private static ChoiceGroup sortModeList;

   private SortSettingsMenu() {
      form = new StackScreen("Сортировка эфира");
      ScrollPanel content = new ScrollPanel(form, false);
      content.addItem(new FormText("Выберите, как будут располагаться заказы в эфире"));
      sortModeList = StackScreen.createItemGroup(new String[]{"По времени", "Чужие внизу"}, null, content);
      ((FormItem)sortModeList.buttons.elementAt(0)).setFocused(true);
      form.setContent(content);
      form.inputBar.setRightText("Принять");
      form.inputBar.rightItem.setListener(this);
   }

   public static void show(StackScreen parent) {
      // Any stored mode other than 0 selects the second option.
      sortModeList.selectIndex(SettingsStore.getSortMode() == 0?0:1);
      form.showOver(parent);
   }

   public void onCommand(Object source) {
      if(form.inputBar.rightItem.equals(source)) {
         // saveUi takes all UI settings at once, so every setting except the sort mode is passed
         // back as currently stored.
         SettingsStore.saveUi(SettingsStore.getFolderLayout(), sortModeList.getSelectedIndex(), SettingsStore.getThemeName(), SettingsStore.getFontSize(), SettingsStore.getFontStyle(), SettingsStore.getCacheDuration(), SettingsStore.getDispatcherArrivalTime(), SettingsStore.getAirArrivalTime(), SettingsStore.getAirCursorMode());
         MainScreen.setSortMode(sortModeList.getSelectedIndex());
         MainScreen.reloadList();
      }

   }

   static {
      instance = new SortSettingsMenu();
   }
}
