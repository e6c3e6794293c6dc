package unnamed;

public class SortSettingsMenu implements ActionHandler {
   private static SortSettingsMenu instance;
   private static FormScreen form;
   private static RadioGroup sortModeList;

   /**
    * This form has no left key, so "Принять" is the only way to leave it.
    */
   private SortSettingsMenu() {
      form = new FormScreen("Сортировка эфира");
      ItemList content = new ItemList(form, false);
      content.addItem(new LabelItem("Выберите, как будут располагаться заказы в эфире"));
      sortModeList = FormScreen.createItemGroup(new String[]{"По времени", "Чужие внизу"}, null, content);
      ((UiItem)sortModeList.options.elementAt(0)).setFocused(true);
      form.setBody(content);
      form.softKeys.setRightLabel("Принять");
      form.softKeys.rightKey.setListener(this);
   }

   public static void show(FormScreen parent) {
      // Stored sort mode 0 maps to "По времени"; any other value maps to "Чужие внизу".
      sortModeList.setSelectedIndex(Settings.getSortMode() == 0?0:1);
      form.showOver(parent);
   }

   public void onCommand(Object source) {
      if(form.softKeys.rightKey.equals(source)) {
         // Saves every air setting again and changes only the sort mode.
         Settings.saveAirSettings(Settings.getBoardMode(), sortModeList.getSelectedIndex(), Settings.getSectorFilter(), Settings.getTariffFilter(), Settings.getFilterMode(), Settings.getCursorMode(), Settings.getCursorStep(), Settings.getCursorTimeout(), Settings.getCursorReturn());
         MainScreen.updateCounters(sortModeList.getSelectedIndex());
         MainScreen.reloadList();
      }

   }

   static {
      instance = new SortSettingsMenu();
   }
}
