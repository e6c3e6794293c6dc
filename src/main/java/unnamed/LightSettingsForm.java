/*
 * Backlight settings form built once by the static initializer: an auto-detect button, a choice of
 * implementation, a choice of duration, and test buttons that switch the backlight on after a
 * delay. open snapshots the current choices so Back can restore them, while Save and every test
 * button write them to SettingsStore. A test button records itself through OptionItem in
 * lastSelected before this listener runs, so onCommand reads the chosen delay from that shared
 * field.
 */
package unnamed;

import java.util.Vector;

public class LightSettingsForm implements CommandListener {
   /**
    * Panel holding every item of the form, in the order they are added.
    */
   private final ScrollPanel settingsList;
   private final Button autoDetectItem;
   /**
    * Test buttons whose Integer values are the delays in seconds.
    */
   private final Vector delayItems;
   private final ChoiceGroup lightTypeGroup;
   private final ChoiceGroup delayGroup;
   private static StackScreen form;
   /**
    * Set by OptionItem.onActivate just before onCommand is called for the same press.
    */
   private static OptionItem lastSelected;
   /**
    * Indexes captured by open and put back when Back is pressed.
    */
   private static int savedLightType;
   private static int savedDelay;
   private static BacklightController backlightController;
   public static LightSettingsForm instance;

   private LightSettingsForm() {
      form = new StackScreen("Настройка подсветки");
      form.inputBar.setLeftText("Назад");
      form.inputBar.leftItem.setListener(this);
      form.inputBar.setRightText("Сохр.");
      form.inputBar.rightItem.setListener(this);
      settingsList = new ScrollPanel(form, false);
      form.setContent(settingsList);
      autoDetectItem = new Button("Авто определение");
      autoDetectItem.setFocusable(true);
      autoDetectItem.setFocused(true);
      autoDetectItem.setListener(this);
      settingsList.addItem(autoDetectItem);
      settingsList.addItem(new FormText("Реализация:"));
      lightTypeGroup = StackScreen.createItemGroup(new String[]{"Стандартная", "Nokia", "Sony Ericsson"}, this, settingsList);
      lightTypeGroup.selectIndex(SettingsStore.getLightType());
      settingsList.addItem(new FormText("Длительность:"));
      delayGroup = StackScreen.createItemGroup(new String[]{"1/2сек", "30сек"}, null, settingsList);
      // Duration is kept in milliseconds; only 500 maps to the first choice, and any other stored
      // value selects the second.
      delayGroup.selectIndex(SettingsStore.getLightDuration() == 500 ? 0 : 1);
      settingsList.addItem(new FormText("(Проверка)Включить подсветку через:"));
      // Each value matches its label in seconds, e.g. the "1мин" button carries 60.
      delayItems = createRadioItems(new String[]{"2сек", "30сек", "1мин", "2мин", "10мин"}, new Object[]{new Integer(2), new Integer(30), new Integer(60), new Integer(120), new Integer(600)}, this);
   }

   public void open(StackScreen parent) {
      storeSelection();
      updateDelayItems();
      form.showOver(parent);
   }

   private void updateDelayItems() {
      // The duration choice is disabled for the Nokia implementation
      boolean enabled = lightTypeGroup.getSelectedIndex() != 1;

      // Only focusability changes, so the selected duration stays as it was and is still saved.
      for(int i = 0; i < delayGroup.buttons.size(); ++i) {
         ((ChoiceItem)delayGroup.buttons.elementAt(i)).setFocusable(enabled);
      }

   }

   private Vector createRadioItems(String[] labels, Object[] values, CommandListener handler) {
      Vector items = new Vector();

      for(int i = 0; i < labels.length; ++i) {
         OptionItem item = new OptionItem(labels[i], values[i]);
         item.setFocusable(true);
         item.setListener(handler);
         // Options are appended as they are made, so the test buttons come after the duration
         // group.
         settingsList.addItem(item);
         items.addElement(item);
      }

      return items;
   }

   private void saveSettings() {
      System.out.println("radioGroupLightType=" + lightTypeGroup.getSelectedLabel());
      SettingsStore.setLightType(lightTypeGroup.getSelectedIndex());
      // An index other than 0 or 1 leaves the stored duration untouched.
      switch(delayGroup.getSelectedIndex()) {
      case 0:
         SettingsStore.setLightDuration(500);
         break;
      case 1:
         SettingsStore.setLightDuration(30000);
      }

      // The in-memory values are set first, then persisted in one call.
      SettingsStore.saveLight();
   }

   private void storeSelection() {
      savedLightType = lightTypeGroup.getSelectedIndex();
      savedDelay = delayGroup.getSelectedIndex();
   }

   private void restoreSelection() {

	// Focus and scrolling are reset so the form reopens on the auto-detect button.
	for (int i=0; i<settingsList.items.size(); ++i) {
		((FormItem)settingsList.items.elementAt(i)).setFocused(false);
	}
	autoDetectItem.setFocused(true);
	settingsList.scrollOffset = 0;
      lightTypeGroup.selectIndex(savedLightType);
      delayGroup.selectIndex(savedDelay);
   }

   public void onCommand(Object source) {
      if(autoDetectItem.equals(source)) {
         // After the profile is applied, both groups are reloaded from SettingsStore and the
         // duration choices are re-enabled or disabled to match.
         PlatformInfo.applyProfile();
         lightTypeGroup.selectIndex(SettingsStore.getLightType());
         delayGroup.selectIndex(SettingsStore.getLightDuration() == 500 ? 0 : 1);
         updateDelayItems();
      } else if(lightTypeGroup.buttons.contains(source)) {
         updateDelayItems();
      } else if(delayItems.contains(source)) {
         // A test press saves the current choices first, then opens the backlight screen with the
         // delay of the button stored in lastSelected.
         saveSettings();
         new BacklightScreen(form, (Integer)lastSelected.value);
      } else if(form.inputBar.leftItem.equals(source)) {
         // Back discards edits by restoring the snapshot taken in open.
         restoreSelection();
         form.parentScreen.activate();
      } else if(form.inputBar.rightItem.equals(source)) {
         saveSettings();
         form.parentScreen.activate();
      }

   }

   static OptionItem setLastSelected(OptionItem item) {
      return lastSelected = item;
   }

   static {
      backlightController = BacklightController.getInstance();
      instance = new LightSettingsForm();
   }
}
