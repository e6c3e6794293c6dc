/*
 * Builds a settings screen with two choice groups, one for the folder layout and one for the
 * on-air list cursor, each preselected from SettingsStore. When the right soft key is pressed,
 * onCommand writes both selected indices back through saveUi, passes every other setting through
 * unchanged from its getter, and returns to the parent screen.
 */
package unnamed;

public class FolderViewScreen implements CommandListener {
    
	private ChoiceGroup layoutChoice;
    private ChoiceGroup cursorChoice;
    private StackScreen screen;
    
    public FolderViewScreen(StackScreen stackScreen) {
		screen = new StackScreen("Вид эфира");
		ScrollPanel content = new ScrollPanel(screen, false);
		
		content.addItem(new FormText("Выберите, как эфир будет показываться в папках."));
		
		layoutChoice = StackScreen.createItemGroup(new String[] { "Все вместе", "Горячие / предварительные" }, null, content);
		// The folder layout is the first saveUi value (getFolderLayout). Any non-zero value selects the
		// split view.
		layoutChoice.selectIndex((SettingsStore.getFolderLayout() != 0) ? 1 : 0);
		((FormItem)layoutChoice.buttons.elementAt(0)).setFocused(true);
		
		content.addItem(new FormText("Выберите поведение курсора в списке эфира."));
		
		cursorChoice = StackScreen.createItemGroup(new String[] { "Всегда на месте", "Уползает вниз" }, null, content);
		cursorChoice.selectIndex((SettingsStore.getAirCursorMode() != 0) ? 1 : 0);
		
		content.addItem(new FormText("Хинт: для фиксации на начале списка заказов эфира нажмите \"*\".\nТо же самое на сенсорном экране - нажмите на полсекунды на заголовок эфира."));
		
		screen.setContent(content);
		screen.inputBar.setRightText("Принять");
		screen.inputBar.rightItem.setListener(this);
		screen.showOver(stackScreen);
	}

	public void onCommand(Object source) {
		if (screen.inputBar.rightItem.equals(source)) {
			// saveUi takes all nine UI settings in one call, so each setting left unchanged must
			// be re-read from its getter. The selected indices, 0 or 1, are stored as they are.
			SettingsStore.saveUi(layoutChoice.getSelectedIndex(), SettingsStore.getSortMode(), SettingsStore.getThemeName(), SettingsStore.getFontSize(), SettingsStore.getFontStyle(), SettingsStore.getCacheDuration(), SettingsStore.getDispatcherArrivalTime(), SettingsStore.getAirArrivalTime(), cursorChoice.getSelectedIndex());
			screen.parentScreen.activate();
	    }
	}
}
