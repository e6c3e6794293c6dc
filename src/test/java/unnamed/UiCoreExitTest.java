package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** "Да" on the exit question ends the MIDlet: in its own JVM, since nothing runs after it. */
public class UiCoreExitTest {
    @Test
    public void exitConfirmedClosesTheMidlet() throws Exception {
        UiCoreTest.startMenu();
        Emu.key(Emu.LEFT_SOFT);
        UiCoreTest.shown("Подтверждение");
        // Only the press: the ended MIDlet's display runs no more events, the release included.
        Emu.serially(() -> AppContext.instance.keyPressed(Emu.RIGHT_SOFT));
        // getDeclaredField throws NoSuchFieldException if the emulator's MIDlet has no such field,
        // which fails the test.
        final java.lang.reflect.Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        Emu.waitFor("the MIDlet's end", () -> {
            try {
                return destroyed.getBoolean(Midlet.MobileTaxiMIDletClass.getInstance());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        // Ending must also drop this MIDlet as the emulator's current one.
        assertTrue(org.microemu.MIDletBridge.getCurrentMIDlet() != Midlet.MobileTaxiMIDletClass.getInstance());
    }
}
