package unnamed;

public class VibrationSetting implements CommandListener {
    private static VibrationSetting instance = new VibrationSetting();
    private static StackScreen vibrationItem;
    private static CheckBox vibrationToggle;

    private VibrationSetting() {
        vibrationItem = new StackScreen("Вибрация");
        vibrationItem.inputBar.setRightText("Установить");
        vibrationItem.inputBar.rightItem.setListener(this);
        ScrollPanel panel = new ScrollPanel(vibrationItem, false);
        vibrationItem.setContent(panel);
        vibrationToggle = StackScreen.createToggle("Вибрация", panel);
        vibrationToggle.setFocused(true);
    }

    public static void refresh(StackScreen form) {
        vibrationToggle.checked = AlertPlayer.isVibrationEnabled();
        vibrationItem.showOver(form);
    }

    public void onCommand(Object o) {
        if (vibrationItem.inputBar.rightItem.equals(o)) {
            AlertPlayer.setVibrationEnabled(vibrationToggle.checked);
            MainScreen.reloadList();
        }
    }
}
