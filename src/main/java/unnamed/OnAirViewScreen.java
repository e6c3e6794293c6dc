/*
 * Lets the user set only the on-air cursor behaviour, preselected from the stored mode. On accept,
 * the selected index is saved as the last saveUi argument, every other setting is re-read from its
 * getter, and the parent screen is shown again.
 */
package unnamed;

public class OnAirViewScreen implements CommandListener {
	
    private StackScreen screen;
    private ChoiceGroup cursorChoice;

    public OnAirViewScreen(StackScreen parent) {
		screen = new StackScreen("Вид эфира");
		ScrollPanel content = new ScrollPanel(screen, false);
		
		content.addItem(new FormText("Выберите поведение курсора в списке эфира."));
		
		cursorChoice = StackScreen.createItemGroup(new String[] { "Всегда на месте", "Уползает вниз" }, null, content);
		// The cursor behaviour is the last value passed to saveUi and is read back through
		// getAirCursorMode. Any non-zero value selects "Уползает вниз"; zero selects "Всегда на месте".
		cursorChoice.selectIndex((SettingsStore.getAirCursorMode() != 0) ? 1 : 0);
		((FormItem)cursorChoice.buttons.elementAt(0)).setFocused(true);
		
		content.addItem(new FormText("Хинт: для фиксации на начале списка заказов эфира нажмите \"*\".\nТо же самое на сенсорном экране - нажмите на полсекунды на заголовок эфира."));
		
		screen.setContent(content);
		screen.inputBar.setRightText("Принять");
		screen.inputBar.rightItem.setListener(this);
		screen.showOver(parent);
	}

	public void onCommand(Object source) {
		if (screen.inputBar.rightItem.equals(source)) {
			// OnAirOrderList.onShow reads this value. Mode 1 selects the first order when the list
			// is shown, and 0 leaves nothing selected.
			SettingsStore.saveUi(SettingsStore.getFolderLayout(), SettingsStore.getSortMode(), SettingsStore.getThemeName(), SettingsStore.getFontSize(), SettingsStore.getFontStyle(), SettingsStore.getCacheDuration(), SettingsStore.getDispatcherArrivalTime(), SettingsStore.getAirArrivalTime(), cursorChoice.getSelectedIndex());
			screen.parentScreen.activate();
	    }
	}
}
