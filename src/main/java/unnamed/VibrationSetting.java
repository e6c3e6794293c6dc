/*
 * Settings screen with one toggle for alert vibration: show loads the current value from
 * AlertPlayer, and the right command saves it back and reloads the main list.
 */
package unnamed;

public class VibrationSetting implements CommandListener {
    /**
     * Created at class load, so the constructor fills screen and the toggle before show uses them.
     */
    private static VibrationSetting instance = new VibrationSetting();
    private static StackScreen screen;
    private static CheckBox vibrationToggle;

    private VibrationSetting() {
        screen = new StackScreen("Вибрация");
        screen.inputBar.setRightText("Установить");
        screen.inputBar.rightItem.setListener(this);
        ScrollPanel panel = new ScrollPanel(screen, false);
        screen.setContent(panel);
        vibrationToggle = StackScreen.createToggle("Вибрация", panel);
        vibrationToggle.setFocused(true);
    }

    public static void show(StackScreen parent) {
        vibrationToggle.checked = AlertPlayer.isVibrationEnabled();
        screen.showOver(parent);
    }

    public void onCommand(Object o) {
        if (screen.inputBar.rightItem.equals(o)) {
            AlertPlayer.setVibrationEnabled(vibrationToggle.checked);
            MainScreen.reloadList();
        }
    }
}
