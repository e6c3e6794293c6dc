/*
 * Turns on the screen backlight in one of three ways, picked by the stored light type. getInstance
 * reloads duration and mode from SettingsStore on every call, so turnOnLight uses the latest
 * settings. Mode 0 flashes for duration ms through Display. Mode 1 switches the lights through
 * DeviceControl. Mode 2 first tries to wake the screen by re-showing it, then flashes as mode 0
 * does.
 */
package unnamed;

import Midlet.MobileTaxiMIDletClass;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class BacklightController {
    private static BacklightController instance = null;
    private int duration;
    private int mode;

    public static BacklightController getInstance() {
        if (instance == null)
            instance = new BacklightController();
        instance.duration = SettingsStore.getLightDuration();
        instance.mode = SettingsStore.getLightType();

        return instance;
    }

    private BacklightController() {
        // When no light settings are stored, PlatformInfo.applyProfile runs instead; getInstance
        // reads duration and mode only after this constructor returns.
        if (!SettingsStore.loadLight())
            PlatformInfo.applyProfile();
    }

    public void turnOnLight() {
        System.out.println("onLight(), duration=" + duration);
        switch (mode) {
        case 0:
            flashDefault();
            break;

        case 1:
            setLightsNokia();
            break;

        case 2:
            flashSonyEricsson();
            break;

        // Any mode other than 0, 1 or 2 leaves the backlight untouched.
        default:
            break;
        }
    }

    private void flashDefault() {
        System.out.println("configuration default");
        Display display = Display.getDisplay(PlatformInfo.getMidlet());
        display.flashBacklight(duration);
    }

    private void setLightsNokia() {
        System.out.println("DeviceControl.setLights(0, 100);");
        setLightsDeviceControl();
    }

    private void flashSonyEricsson() {
        System.out.println("configuration SonyEricson");
        Display display = Display.getDisplay(MobileTaxiMIDletClass.getInstance());
        // The boolean result only decides whether the screen is re-shown; flashDefault runs
        // afterwards in both cases.
        boolean flashRes = display.flashBacklight(0);
        if (!flashRes) {
            // re-showing the current screen wakes the backlight
            Displayable current = display.getCurrent();
            display.setCurrent(null);
            try {
                Thread.sleep(50);
            } catch (Exception e) {
            }
            display.setCurrent(current);
        }
        flashDefault();
    }

    private void setLightsDeviceControl() {
        try {
            Class.forName("com.nokia.mid.ui.DeviceControl");
            DeviceControl.setLights(0, 100);
        } catch (Exception e) {
            // Without DeviceControl the call falls back to a 500 ms flash. duration keeps that
            // value until the next getInstance reloads it.
            duration = 500;
            flashDefault();
        }
    }
}
