/*
 * Settings screen with a 0-10 slider for the alert volume, which AlertPlayer keeps as a percent;
 * show loads the value, and the right command saves it and reloads the main list.
 */
package unnamed;

public class VolumeSetting implements CommandListener {
    private static VolumeSetting instance = new VolumeSetting();
    private static StackScreen screen;
    private static VolumeSlider volumeSlider;

    private VolumeSetting() {
        screen = new StackScreen("Громкость");
        screen.inputBar.setRightText("Установить");
        screen.inputBar.rightItem.setListener(this);
        ScrollPanel panel = new ScrollPanel(screen, false);
        screen.setContent(panel);
        volumeSlider = new VolumeSlider("Громкость");
        volumeSlider.setMaxValue(10);
        volumeSlider.setFocusable(true);
        volumeSlider.setFocused(true);
        panel.addItem(volumeSlider);
    }

    public static void show(StackScreen parent) {
        // The percent is divided by 10 for the slider, so 70 shows 7 and 75 also shows 7;
        // onCommand multiplies the value back by 10.
        volumeSlider.setValue(AlertPlayer.getVolume() / 10);
        screen.showOver(parent);
    }

    public void onCommand(Object o) {
        if (screen.inputBar.rightItem.equals(o)) {
            AlertPlayer.setVolume(volumeSlider.getValue() * 10);
            MainScreen.reloadList();
        }
    }
}
