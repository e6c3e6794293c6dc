package unnamed;

public class VolumeSetting implements CommandListener {
    private static VolumeSetting instance = new VolumeSetting();
    private static Form volumeItem;
    private static VolumeSlider volumeSlider;

    private VolumeSetting() {
        volumeItem = new Form("Громкость");
        volumeItem.softKey.setLabel("Установить");
        volumeItem.softKey.command.setListener(this);
        ScrollPanel panel = new ScrollPanel(volumeItem, false);
        volumeItem.setContent(panel);
        volumeSlider = new VolumeSlider("Громкость");
        volumeSlider.setMaxValue(10);
        volumeSlider.setFocusable(true);
        volumeSlider.setEnabled(true);
        panel.addItem(volumeSlider);
    }

    public static void refresh(Form form) {
        volumeSlider.setValue(AlertPlayer.getVolume() / 10);
        volumeItem.showOver(form);
    }

    public void onCommand(Object o) {
        if (volumeItem.softKey.command.equals(o)) {
            AlertPlayer.setVolume(volumeSlider.getValue() * 10);
            MainScreen.reloadList();
        }
    }
}
