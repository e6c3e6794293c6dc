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
		// Maps the stored MIDP Font size constant to a list index: 8 (small) gives 0, 0 (medium)
		// gives 1, 16 (large) gives 2. Any other value stays at 0.
		switch (SettingsStore.getFontSize()) {
		case 0:
			sizeIndex = 1;
			break;
			
		case 8:
			sizeIndex = 0;
			break;
			
		case 16:
			sizeIndex = 2;
			break;
		}
		
		sizeList.selectIndex(sizeIndex);
		
		boldBox = StackScreen.createToggle("Жирный", content);
		// Bold is bit 1 of the value read by getFontStyle.
		boldBox.checked = ((SettingsStore.getFontStyle() & 1) > 0);
		
		screen.showOver(prev);
	}

	public void onCommand(Object source) {
		if (screen.inputBar.rightItem.equals(source)) {
			// The default font size is kept only if no index in 0 to 2 is selected.
			int resultSize = Font.getDefaultFont().getSize(); // 0 for medium, 8 small, 16 large
			switch (sizeList.getSelectedIndex()) {
			case 0:
				resultSize = 8;
				break;
				
			case 1:
				resultSize = 0;
				break;
				
			case 2:
				resultSize = 16;
				break;
			}
			
			// The spacing value is replaced entirely by 1 or 0, so any other bits it held are
			// dropped.
			SettingsStore.saveUi(SettingsStore.getFolderLayout(), SettingsStore.getSortMode(), SettingsStore.getThemeName(), resultSize, boldBox.checked ? 1 : 0, SettingsStore.getCacheDuration(), SettingsStore.getDispatcherArrivalTime(), SettingsStore.getAirArrivalTime(), SettingsStore.getAirCursorMode());
			// The saved font takes effect only after the program restarts.
			new AlertScreen(screen.parentScreen, "Шрифт сохранён", "Новые настройки сохранены. Для их применения необходимо перезапустить программу.", true);
	    }
	}
	
}
