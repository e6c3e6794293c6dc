package unnamed;

public class VibrationSetting implements CommandListener {
    private static VibrationSetting instance = new VibrationSetting();
    private static Form vibrationItem;
    private static CheckBox vibrationToggle;

    private VibrationSetting() {
        vibrationItem = new Form("Вибрация");
        vibrationItem.softKey.setLabel("Установить");
        vibrationItem.softKey.command.setListener(this);
        ScrollPanel panel = new ScrollPanel(vibrationItem, false);
        vibrationItem.setContent(panel);
        vibrationToggle = Form.createToggle("Вибрация", panel);
        vibrationToggle.setSelected(true);
    }

    public static void refresh(Form form) {
        vibrationToggle.checked = AlertPlayer.isVibrationEnabled();
        vibrationItem.showOver(form);
    }

    public void onCommand(Object o) {
        if (vibrationItem.softKey.command.equals(o)) {
            AlertPlayer.setVibrationEnabled(vibrationToggle.checked);
            MainScreen.reloadList();
        }
    }
}
