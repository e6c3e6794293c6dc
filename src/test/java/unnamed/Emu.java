package unnamed;

import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the MIDlet once per test JVM in MicroEmulator's headless host (its in-memory
 * record stores) and drives it through the host canvas' key handlers, as a driver's keys would.
 */
public class Emu {
    /**
     * These are raw canvas key codes. The arrows and soft keys are negative.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    private static boolean started;

    public static synchronized void start() {
        if (!started) {
            // The flag is set before the thread starts, so a second call never launches another
            // emulator, even while the first is still booting. Because the method is synchronized,
            // the check and the set act as one step.
            started = true;
            Thread host = new Thread() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "Midlet.MobileTaxiMIDletClass"});
                }
            };
            // It is a daemon thread, so the emulator does not keep the test JVM alive after the
            // tests end.
            host.setDaemon(true);
            host.start();
        }
        // Every call waits here, so tests may call start again just to be sure the first screen
        // exists.
        waitFor("the first screen", () -> AppContext.instance != null && AppContext.instance.currentScreen != null
                && TitleBar.instance != null);
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // It polls every 50 ms for at most 10 seconds, then fails with the current title in the
        // message.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen: " + title());
            }
            sleep(50);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Each press and each release runs on the emulator's event thread, in turn with its paints, as a device delivers them. */
    public static void key(int... codes) {
        for (final int code : codes) {
            // Screens that are not StackScreens are taken to accept keys at once.
            waitFor("the screen to take keys", () -> !(screen() instanceof StackScreen) || takesKeys((StackScreen) screen()));
            serially(() -> AppContext.instance.keyPressed(code));
            serially(() -> AppContext.instance.keyReleased(code));
            // The pause lets the screen react and repaint before the next key.
            sleep(150);
        }
    }

    /** A screen drops keys until its first paint and during its input lock. */
    static boolean takesKeys(StackScreen screen) {
        try {
            // isInputAllowed is not public, so it is reached by reflection. If it is renamed,
            // every key press throws RuntimeException.
            java.lang.reflect.Method allowed = StackScreen.class.getDeclaredMethod("isInputAllowed");
            allowed.setAccessible(true);
            return (Boolean) allowed.invoke(screen);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A field that the program keeps to itself: owner's declared field of target (null for a static one). */
    public static Object field(Class<?> owner, Object target, String name) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static ComposedScreen screen() {
        return AppContext.instance.currentScreen;
    }

    public static String title() {
        return TitleBar.instance == null ? null : TitleBar.instance.title;
    }

    public static void waitTitle(final String title) {
        waitFor("the screen \"" + title + "\"", () -> title.equals(title()));
    }

    /** Back to the start menu, as ScreenCommand 0 shows it when the client stops. */
    public static void startMenu() {
        start();
        final ComposedScreen old = screen();
        new ScreenCommand(null, 0);
        waitFor("the start menu", () -> screen() != old && "Стартовое меню".equals(title()));
    }

    /** Moves the selection of the current list screen to the entry with this text and presses FIRE. */
    public static void open(String entry) {
        ScrollList list = ((MenuScreen) screen()).itemList;
        // It stops after count + 1 DOWN presses, enough to pass every entry once. A missing entry
        // throws AssertionError naming the screen.
        for (int i = 0; i <= list.getCount() && !entry.equals(selectedText(list)); i++) {
            key(DOWN);
        }
        if (!entry.equals(selectedText(list))) {
            throw new AssertionError("no entry " + entry + " on " + title());
        }
        key(FIRE);
    }

    static String selectedText(ScrollList list) {
        return list.selectedIndex < 0 ? null : list.getItem(list.selectedIndex).texts[0];
    }

    public static String leftLabel() {
        return label(screen().inputBar.leftItem);
    }

    public static String centerLabel() {
        return label(screen().inputBar.centerItem);
    }

    public static String rightLabel() {
        return label(screen().inputBar.rightItem);
    }

    private static String label(ListItem item) {
        return item == null ? null : item.texts[0];
    }

    /** Types text into the text box that a field's FIRE opened and presses its "Ок". */
    public static void type(String text) {
        waitFor("the text box", () -> AppContext.instance.display.getCurrent() instanceof javax.microedition.lcdui.TextBox);
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) AppContext.instance.display.getCurrent();
        box.setString(text);
        // The text box's own "Ок" command comes from AppContext's private field, so the canvas
        // handles it as if the key had been pressed.
        final javax.microedition.lcdui.Command command = (javax.microedition.lcdui.Command) field(AppContext.class, AppContext.instance, "okCommand");
        serially(() -> AppContext.instance.commandAction(command, box));
        waitFor("the canvas", () -> AppContext.instance.isShown());
        sleep(150);
    }

    static void serially(Runnable action) {
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // callSerially runs the action on the event thread between paints, as device input is run.
        // The latch makes the caller wait for it.
        AppContext.instance.display.callSerially(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        try {
            // await's result is not checked, so if the action has not run within 10 seconds the
            // caller continues anyway.
            done.await(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
