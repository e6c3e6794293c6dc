/*
 * Lets the user pick one of three font sizes and toggle bold, with both preselected from the
 * stored settings, and saves them as MIDP Font constants. On accept, the size index is mapped back
 * to a Font.SIZE_* value and the toggle to bold or plain. All other settings are passed to saveUi
 * unchanged, and an alert says a restart is needed before they apply.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public class FontSettingsScreen implements CommandListener {
	
    private StackScreen screen;
    private ChoiceGroup sizeList;
    private CheckBox boldBox;

    public FontSettingsScreen(StackScreen prev) {
		screen = new StackScreen("Шрифт");
		ScrollPanel content = new ScrollPanel(screen, false);
		
		screen.setContent(content);
		screen.inputBar.setRightText("Принять");
		screen.inputBar.rightItem.setListener(this);
		
		content.addItem(new FormText("Размер шрифта:"));
		
		sizeList = StackScreen.createItemGroup(new String[] { "Маленький", "Средний", "Большой" }, null, content);
		((ChoiceItem)sizeList.buttons.elementAt(0)).setFocused(true);
		
		int sizeIndex = 0;
		// Maps the stored MIDP Font size constant to a list index: small gives 0, medium gives 1,
		// large gives 2. Any other value stays at 0.
		switch (SettingsStore.getFontSize()) {
		case Font.SIZE_MEDIUM:
			sizeIndex = 1;
			break;
			
		case Font.SIZE_SMALL:
			sizeIndex = 0;
			break;
			
		case Font.SIZE_LARGE:
			sizeIndex = 2;
			break;
		}
		
		sizeList.selectIndex(sizeIndex);
		
		boldBox = StackScreen.createToggle("Жирный", content);
		// Bold is on whenever the STYLE_BOLD bit is set in the stored style, whatever other bits
		// the style also holds.
		boldBox.checked = ((SettingsStore.getFontStyle() & Font.STYLE_BOLD) > 0);
		
		screen.showOver(prev);
	}

	public void onCommand(Object source) {
		if (screen.inputBar.rightItem.equals(source)) {
			// The default font's size is only a fallback. The switch covers indices 0 to 2, and
			// any other index keeps this value.
			int resultSize = Font.getDefaultFont().getSize();
			switch (sizeList.getSelectedIndex()) {
			case 0:
				resultSize = Font.SIZE_SMALL;
				break;
				
			case 1:
				resultSize = Font.SIZE_MEDIUM;
				break;
				
			case 2:
				resultSize = Font.SIZE_LARGE;
				break;
			}
			
			// The style value is replaced entirely by bold or plain, so any other bits it held are
			// dropped.
			SettingsStore.saveUi(SettingsStore.getFolderLayout(), SettingsStore.getSortMode(), SettingsStore.getThemeName(), resultSize, boldBox.checked ? Font.STYLE_BOLD : Font.STYLE_PLAIN, SettingsStore.getCacheDuration(), SettingsStore.getDispatcherArrivalTime(), SettingsStore.getAirArrivalTime(), SettingsStore.getAirCursorMode());
			new AlertScreen(screen.parentScreen, "Шрифт сохранён", "Новые настройки сохранены. Для их применения необходимо перезапустить программу.", true);
	    }
	}
	
}
