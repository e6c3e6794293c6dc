package unnamed;

import java.util.Vector;

/**
 * Single settings screen built once in the static initializer; its state lives in static fields
 * shared by every use of the instance.
 */
public class LightSettingsForm implements ActionHandler {
   private final ItemList settingsList;
   private final ToggleItem autoDetectItem;
   private final Vector delayItems;
   private final RadioGroup lightTypeGroup;
   private final RadioGroup delayGroup;
   private static FormScreen form;
   private static OptionItem lastSelected;
   private static int savedLightType;
   private static int savedDelay;
   private static DataStore prefs;
   public static LightSettingsForm instance;

   /**
    * Control order matters: the option items are appended after the labels and groups, so the list
    * shows them in this order.
    */
   private LightSettingsForm() {
      form = new FormScreen("Настройка подсветки");
      form.softKeys.setLeftLabel("Назад");
      form.softKeys.leftKey.setListener(this);
      form.softKeys.setRightLabel("Сохр.");
      form.softKeys.rightKey.setListener(this);
      settingsList = new ItemList(form, false);
      form.setBody(settingsList);
      autoDetectItem = new ToggleItem("Авто определение");
      autoDetectItem.setEnabled(true);
      autoDetectItem.setFocused(true);
      autoDetectItem.setListener(this);
      settingsList.addItem(autoDetectItem);
      settingsList.addItem(new LabelItem("Реализация:"));
      lightTypeGroup = FormScreen.createItemGroup(new String[]{"Стандартная", "Nokia", "Sony Ericsson"}, this, settingsList);
      // Duration index mapping: 500 ms selects option 0, any other stored value selects option 1
      // (30 s).
      lightTypeGroup.setSelectedIndex(Settings.getLightType());
      settingsList.addItem(new LabelItem("Длительность:"));
      delayGroup = FormScreen.createItemGroup(new String[]{"1/2сек", "30сек"}, null, settingsList);
      delayGroup.setSelectedIndex(Settings.getLightDuration() == 500 ? 0 : 1);
      settingsList.addItem(new LabelItem("(Проверка)Включить подсветку через:"));
      // Each test option carries its delay in seconds as an Integer, read back when the option is
      // activated.
      delayItems = createRadioItems(new String[]{"2сек", "30сек", "1мин", "2мин", "10мин"}, new Object[]{new Integer(2), new Integer(30), new Integer(60), new Integer(120), new Integer(600)}, this);
   }

   /**
    * Snapshots the current selections first so that "Назад" can roll back whatever the user
    * changes.
    */
   public void open(FormScreen parent) {
      storeSelection();
      updateDelayItems();
      form.showOver(parent);
   }

   private void updateDelayItems() {
      // The duration choice is disabled for the Nokia implementation
      boolean enabled = lightTypeGroup.getSelectedIndex() != 1;

      for(int i = 0; i < delayGroup.options.size(); ++i) {
         ((ChoiceItem)delayGroup.options.elementAt(i)).setEnabled(enabled);
      }

   }

   /**
    * Appends each option to the list as it is created, so the returned Vector and the list share
    * the same item objects.
    */
   private Vector createRadioItems(String[] labels, Object[] values, ActionHandler handler) {
      Vector items = new Vector();

      for(int i = 0; i < labels.length; ++i) {
         OptionItem item = new OptionItem(labels[i], values[i]);
         item.setEnabled(true);
         item.setListener(handler);
         settingsList.addItem(item);
         items.addElement(item);
      }

      return items;
   }

   /**
    * Only indexes 0 and 1 set a duration; any other index leaves the stored duration unchanged.
    */
   private void saveSettings() {
      System.out.println("radioGroupLightType=" + lightTypeGroup.getSelection());
      Settings.setLightType(lightTypeGroup.getSelectedIndex());
      switch(delayGroup.getSelectedIndex()) {
      case 0:
         Settings.setLightDuration(500);
         break;
      case 1:
         Settings.setLightDuration(30000);
      }

      Settings.saveLightSettings();
   }

   private void storeSelection() {
      savedLightType = lightTypeGroup.getSelectedIndex();
      savedDelay = delayGroup.getSelectedIndex();
   }

   /**
    * Clears focus on every item so that only the auto-detect item stays focused and the list
    * scrolls back to the top.
    */
   private void restoreSelection() {

	for (int i=0; i<settingsList.items.size(); ++i) {
		((UiItem)settingsList.items.elementAt(i)).setFocused(false);
	}
	autoDetectItem.setFocused(true);
	settingsList.scrollOffset = 0;
      lightTypeGroup.setSelectedIndex(savedLightType);
      delayGroup.setSelectedIndex(savedDelay);
   }

   public void onCommand(Object source) {
      if(autoDetectItem.equals(source)) {
         PlatformInfo.applyProfile();
         lightTypeGroup.setSelectedIndex(Settings.getLightType());
         delayGroup.setSelectedIndex(Settings.getLightDuration() == 500 ? 0 : 1);
         updateDelayItems();
      } else if(lightTypeGroup.options.contains(source)) {
         updateDelayItems();
      } else if(delayItems.contains(source)) {
         // Settings are saved before the test so that it runs with the current selection;
         // lastSelected was set by the option's onActivate.
         saveSettings();
         new BacklightTest(form, (Integer)lastSelected.value);
      } else if(form.softKeys.leftKey.equals(source)) {
         restoreSelection();
         form.parent2.activate();
      } else if(form.softKeys.rightKey.equals(source)) {
         saveSettings();
         form.parent2.activate();
      }

   }

   /**
    * Assigns and returns the item in one step; called from OptionItem before its own activation is
    * handled.
    */
   static OptionItem setLastSelected(OptionItem item) {
      return lastSelected = item;
   }

   static {
      prefs = DataStore.getInstance();
      instance = new LightSettingsForm();
   }
}
