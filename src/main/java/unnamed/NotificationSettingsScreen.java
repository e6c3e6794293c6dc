/*
 * Edits the vibration, backlight, sound type and volume of an alert profile. After construction,
 * loadSettings must be called: it keeps a reference to the caller's profile, copies it into
 * editedSettings and fills the controls from that copy. Saving and testing write the control
 * values straight into the caller's profile, and saving also stores it through SettingsStore.
 * loadSettingsPair adds a second profile that receives the same control values on save. Fields
 * without a control, such as times, tone and melody, are left as they were.
 */
package unnamed;

public class NotificationSettingsScreen implements CommandListener{

    private StackScreen form;
    private CheckBox vibrationCheck, backlightCheck;
    private Button backlightSettingsButton;
    private ChoiceGroup soundChoice;
    private VolumeSlider volumeGauge;
    private Button testButton;
    
    /**
     * This is the caller's object, not a copy; the test button also writes into it, so a test
     * changes the profile even if the user never saves.
     */
    private AlertSettings currentSettings;
    /**
     * Only used to fill the controls; nothing reads it back.
     */
    private AlertSettings editedSettings;
    /**
     * When null, saving touches only currentSettings.
     */
    private AlertSettings pairedSettings=null;
    
    
    public NotificationSettingsScreen(StackScreen parent){
    	// Создаем форму
        form = new StackScreen("Настройка оповещения");
        
        form.inputBar.setRightText("Сохранить");
        form.inputBar.rightItem.setListener(this);
        
        // --
        // ScrollPanel
        // --
        
        ScrollPanel scroll = new ScrollPanel(form, false);
        form.setContent(scroll);
        
        vibrationCheck=StackScreen.createToggle("Вибрация",scroll);
        vibrationCheck.setFocused(true);
        
        backlightCheck=StackScreen.createToggle("Подсветка",scroll);
        backlightCheck.setListener(this);
        
        backlightSettingsButton=new Button("Настройка подсветки");
        backlightSettingsButton.setListener(this);
        scroll.addItem(backlightSettingsButton);
        
        scroll.addItem(new FormText("Звук"));
        soundChoice=StackScreen.createItemGroup(new String[] {"Нет","Гудок","Мелодия"},null,scroll);
        
        volumeGauge=new VolumeSlider("Громкость");
        volumeGauge.setFocusable(true);
        volumeGauge.setMaxValue(10);
        scroll.addItem(volumeGauge);
        
        testButton=new Button("Пробовать");
        testButton.setFocusable(true);
        testButton.setListener(this);
        scroll.addItem(testButton);
        
        // Holds mode -1 until loadSettings copies a real profile into it.
        editedSettings=new AlertSettings(-1);
        
        form.showOver(parent);
    }
    
    public void loadSettings(AlertSettings settings)
    {
    	currentSettings=settings;
    	editedSettings.copyFrom(currentSettings);
    	
    	fillControls(editedSettings);
    }
    
    public void loadSettingsPair(AlertSettings settings1,AlertSettings settings2)
    {
    	// settings1 is loaded first, so the controls show only its values; settings2 is never
    	// displayed and is overwritten from the controls on save.
    	loadSettings(settings1);
    	pairedSettings=settings2;
    }
    
    private void fillControls(AlertSettings alert)
    {
    	vibrationCheck.checked=alert.vibrationOn;
    	backlightCheck.checked=alert.backlightOn;
    	// The backlight-settings button can take focus only while backlight is on; onCommand keeps
    	// this in step when the toggle changes.
    	backlightSettingsButton.setFocusable(backlightCheck.checked);
    	// The sound type is used directly as the choice index, which matches the option order
    	// none, beep, melody for values 0 to 2.
    	soundChoice.selectIndex(alert.soundType);
    	// The gauge maximum of 10 matches the 0 to 10 volume range that AlertSettings.fromBytes
    	// accepts.
    	volumeGauge.setValue(alert.volume);
    }
    
    private void readControls(AlertSettings alert)
    {
    	alert.vibrationOn=vibrationCheck.checked;
    	alert.backlightOn=backlightCheck.checked;
    	alert.soundType=soundChoice.getSelectedIndex();
    	alert.volume=volumeGauge.getValue();
    }
    
    private void saveSettings()
    {
    	readControls(currentSettings);
    	SettingsStore.saveNotification(currentSettings);
    	if (pairedSettings!=null)
    	{
    		// The paired profile receives only these four values and keeps its own mode and other
    		// fields.
    		readControls(pairedSettings);
        	SettingsStore.saveNotification(pairedSettings);
    	}
    }
    
    public void onCommand(Object o)
    {
    	if (backlightCheck.equals(o))
        {
        	backlightSettingsButton.setFocusable(backlightCheck.checked);
        }
        else
        if (backlightSettingsButton.equals(o))
        {
        	LightSettingsForm.instance.open(form);
        }
        else
        if (testButton.equals(o))
        {
        	// The unsaved control values are written into the bound profile before its mode is
        	// handed to the player.
        	readControls(currentSettings);
        	AlertPlayer.playAlert(currentSettings.mode);
        }
        else
        if (form.inputBar.rightItem.equals(o))
        {
	    	saveSettings();
	    	
            // Returns to the parent screen only after both profiles have been stored.
            form.parentScreen.activate();
        }
    }
    
}
