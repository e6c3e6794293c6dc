package unnamed;

public class VolumeSetting implements CommandListener {
    private static VolumeSetting instance = new VolumeSetting();
    private static StackScreen volumeItem;
    private static VolumeSlider volumeSlider;

    private VolumeSetting() {
        volumeItem = new StackScreen("Громкость");
        volumeItem.inputBar.setRightText("Установить");
        volumeItem.inputBar.rightItem.setListener(this);
        ScrollPanel panel = new ScrollPanel(volumeItem, false);
        volumeItem.setContent(panel);
        volumeSlider = new VolumeSlider("Громкость");
        volumeSlider.setMaxValue(10);
        volumeSlider.setFocusable(true);
        volumeSlider.setFocused(true);
        panel.addItem(volumeSlider);
    }

    public static void refresh(StackScreen form) {
        volumeSlider.setValue(AlertPlayer.getVolume() / 10);
        volumeItem.showOver(form);
    }

    public void onCommand(Object o) {
        if (volumeItem.inputBar.rightItem.equals(o)) {
            AlertPlayer.setVolume(volumeSlider.getValue() * 10);
            MainScreen.reloadList();
        }
    }
}
