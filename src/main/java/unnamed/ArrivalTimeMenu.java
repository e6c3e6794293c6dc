/*
 * Lets the user pick an arrival time in minutes for one of two settings, chosen by the fromAir
 * flag passed to show. show fills one shared menu, either from ArrivalsScreen.getArrivals or from
 * OrderAlert.getMinutes, and preselects the stored value. onCommand writes the picked value into
 * the matching slot of SettingsStore.saveUi, copies every other UI setting back unchanged, then
 * returns to the parent screen.
 */
package unnamed;

import java.util.Vector;

public class ArrivalTimeMenu implements CommandListener
{
  private static ArrivalTimeMenu instance = new ArrivalTimeMenu();

  private static MenuScreen menu;
  /**
   * Set by show and read by onCommand, so a pick is saved to whichever setting the menu was last
   * opened for.
   */
  private static boolean fromAir;

  private ArrivalTimeMenu() {
    menu = new MenuScreen("");
    
    menu.inputBar.setRightText("Сохранить");

    menu.itemList.listener = this;
  }

  public static void show(StackScreen parent, boolean fromAir) {
    ArrivalTimeMenu.fromAir = fromAir;
    
    if (!menu.itemList.items.isEmpty())
      menu.itemList.selectItem(0, false);
    
    menu.setTitle(fromAir ? "Из эфира" : "От диспетчерской");

    fillMinutes((fromAir) ? ArrivalsScreen.getArrivals() : OrderAlert.getMinutes(),
        (fromAir) ? SettingsStore.getAirArrivalTime() : SettingsStore.getDispatcherArrivalTime());
    
    menu.showOver(parent);
  }
  
  private static void fillMinutes(Vector minutes, int current) {
    menu.itemList.clear();
    
    int index = -1;
    // Each entry shows the number with a minutes suffix and keeps the Integer itself as data.
    // index ends at the last entry equal to current, or stays -1 when none matches, and that value
    // goes to selectItem. Example: minutes [5, 10, 15] with current 10 selects index 1.
    for (int i = 0; i < minutes.size(); i++) {
      Integer item = (Integer)minutes.elementAt(i);
        
      menu.itemList.addItem(new DataItem(item + " мин", item), i);
      if (item.intValue() == current)
        index = i;
    }
    
    menu.itemList.selectItem(index, false);
  }
  
  public void onCommand(Object item) {
    if (!(item instanceof DataItem))
      return;

    // Only one of the two times comes from the chosen item; the other is re-read from the store so
    // it is saved unchanged. Example: opened from air, picking the 10-minute entry saves airTime
    // 10 and keeps the dispatcher time.
    int dispatcherTime = (fromAir) ? SettingsStore.getDispatcherArrivalTime() : ((Integer)((DataItem)item).data).intValue();
    int airTime = (fromAir) ? ((Integer)((DataItem)item).data).intValue() : SettingsStore.getAirArrivalTime();
    
    SettingsStore.saveUi(SettingsStore.getFolderLayout(), SettingsStore.getSortMode(),
        SettingsStore.getThemeName(), SettingsStore.getFontSize(), SettingsStore.getFontStyle(), SettingsStore.getCacheDuration(), 
        dispatcherTime, airTime, SettingsStore.getAirCursorMode());
    
    menu.parentScreen.activate();
  }
}
