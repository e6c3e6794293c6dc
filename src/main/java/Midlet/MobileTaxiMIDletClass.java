/*
 * Starts the taxi client on the device. The first startApp records this MIDlet as the static
 * instance, probes the platform, and restores saved session state and settings. It then builds the
 * default font and text widths from those settings, loads a theme, and starts the application
 * context and the client thread. The static call and closeApp helpers act through that instance,
 * so startApp must have run before either is used.
 */
package Midlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import unnamed.SettingsStore;
import unnamed.AppContext;
import unnamed.PlatformInfo;
import unnamed.SessionStore;
import unnamed.TaxiClientThread;
import unnamed.TextLayout;
import unnamed.Theme;

public class MobileTaxiMIDletClass extends MIDlet {
    private static MobileTaxiMIDletClass instance = null;

    public static MobileTaxiMIDletClass getInstance() {
        return instance;
    }

    public MobileTaxiMIDletClass() {
    }

    protected void startApp() {
        // A resume after pauseApp finds this MIDlet's client already started.
        if (instance == this) {
            return;
        }
        instance = this;

        PlatformInfo.init(this);

        SessionStore.restoreState();
        SessionStore.loadSettings();

        // The font is built from the saved style and size, so loadSettings has to run before this
        // line.
        Theme.defaultFont = Font.getFont(Font.FACE_PROPORTIONAL, SettingsStore.getFontStyle(), SettingsStore.getFontSize());
        TextLayout.initWidths();

        try {
            Theme.loadResource("/" + SettingsStore.getThemeName());
        } catch (Exception e) {
            // If the saved theme cannot be loaded, the bundled day theme is tried instead;
            // anything thrown by that second attempt is ignored.
            try {
                Theme.loadResource("/uklon_style_theme_day");
            } catch (Throwable e1) {}
        }
        AppContext appContext = new AppContext(instance);
        appContext.start();

        TaxiClientThread clientThread = new TaxiClientThread();
        clientThread.start();
    }

    public static void call(String number) {
        try {
            // A tel: URL asks the device to place a call; if the device cannot handle the request,
            // the exception is swallowed and nothing happens.
            instance.platformRequest("tel:" + number);
        } catch (ConnectionNotFoundException e) {}
    }

    public static void closeApp() {
        instance.notifyDestroyed();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
