/*
 * Exercises the UI core directly: the start menu's title clock and soft keys, arrow and fire
 * navigation through the screen stack, soft-key menus, the message form's timeout and input lock,
 * key translation, DelayedTask scheduling, Clock sync and formatting, pointer taps on a popup
 * menu, and multi-tap text entry. Screen tests start from startMenu, which waits through shown for
 * the first paint before any key is sent. Tests that change global state, such as the Clock offset
 * or a running session, restore it in a finally block so later tests start clean.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The UI core: host canvas, soft keys and their menus, screen stack, tasks and the clock. */
public class UiCoreTest {
    static final long HOUR = 3600000L;
    /**
     * Raw left and right arrow codes; keysTranslateToActions maps them to Canvas.LEFT and
     * Canvas.RIGHT.
     */
    static final int LEFT = -3, RIGHT = -4;

    /** A fresh start menu, as ScreenCommand 0 shows it when the client stops. */
    static ScrollList startMenu() {
        Emu.startMenu();
        shown("Стартовое меню");
        return ((MenuScreen) Emu.screen()).itemList;
    }

    /** Waits for the screen and its first paint, before which it takes no keys. */
    static void shown(String title) {
        Emu.waitTitle(title);
        Emu.sleep(50);
        Emu.waitFor("the first paint", () -> Emu.screen().painted);
        Emu.sleep(20);
    }

    static String clockText() {
        // A null instance reads TitleBar's static currentText field, the clock text last drawn.
        return (String) Emu.field(TitleBar.class, null, "currentText");
    }

    static class Counter extends DelayedTask {
        /**
         * volatile, because the test thread waits on counts made wherever DelayedTask runs the
         * task.
         */
        volatile int runs;
        /**
         * -1 means one run per schedule; 0 or more makes each run schedule the next one after that
         * many milliseconds.
         */
        long again = -1;

        public void run() {
            runs++;
            if (again >= 0) {
                schedule(again);
            }
        }
    }

    @Test
    public void startMenuShowsTitleClockAndSoftKeys() {
        startMenu();
        assertEquals("Стартовое меню", TitleBar.instance.title);
        // Either the current time or the time 16 s earlier passes, which allows for a title
        // refresh that lags behind a minute change.
        Emu.waitFor("the clock", () -> clockText().equals(Clock.format(Clock.now(), false))
                || clockText().equals(Clock.format(Clock.parse(System.currentTimeMillis() - 16000), false)));
        assertEquals("Выход", Emu.leftLabel());
        assertEquals("Откр.", Emu.centerLabel());
        assertEquals("Выбор", Emu.rightLabel());
    }

    @Test
    public void titleClockFollowsClockSync() {
        startMenu();
        long t = System.currentTimeMillis();
        try {
            // Telling Clock the server's time at reception t was t+3h makes Clock.now run three
            // hours ahead; the refresh is scheduled at once rather than waiting for its next tick.
            Clock.sync(Clock.parse(t + 3 * HOUR), Clock.now(), t);
            TitleBar.refreshTask.schedule(0L);
            Emu.waitFor("the synced clock", () -> clockText().equals(
                    Clock.format(Clock.parse(System.currentTimeMillis() + 3 * HOUR), false)));
        } finally {
            // Syncs back to zero offset whether the wait passed or not, so later tests see real
            // time.
            Clock.sync(Clock.parse(t), Clock.now(), t);
            TitleBar.refreshTask.schedule(0L);
        }
    }

    @Test
    public void arrowsMoveTheSelectionAndFireOpensAnEntryThatBackLeaves() {
        ScrollList list = startMenu();
        Emu.key(Emu.DOWN);
        assertEquals(1, list.selectedIndex);
        // The centre label is shown only on the first entry, and the right label changes to "Ок"
        // elsewhere.
        assertNull(Emu.centerLabel());
        assertEquals("Ок", Emu.rightLabel());
        Emu.key(Emu.UP);
        assertEquals(0, list.selectedIndex);
        assertEquals("Откр.", Emu.centerLabel());
        Emu.key(Emu.DOWN, Emu.DOWN, Emu.FIRE);
        shown("Соединения");
        assertEquals("Назад", Emu.leftLabel());
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Стартовое меню");
        // Going back keeps the selection on the third entry, index 2, the one that was opened.
        assertEquals(2, list.selectedIndex);
    }

    @Test
    public void exitAsksForConfirmationAndCancelStays() {
        startMenu();
        Emu.key(Emu.LEFT_SOFT);
        shown("Подтверждение");
        assertEquals("Отмена", Emu.leftLabel());
        assertEquals("Да", Emu.rightLabel());
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Стартовое меню");
        // Cancel keeps this MIDlet current; the confirmed exit is tested separately.
        assertEquals(Midlet.MobileTaxiMIDletClass.getInstance(), org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    /** The release of a press that showed another screen goes to the pressed screen and clears its state. */
    @Test
    public void aCentreKeyPressThatOpensAScreenLeavesTheSoftKeysWorking() {
        startMenu();
        // FIRE on the first entry with no callsign stored opens the settings error, and the later
        // LEFT_SOFT must still reach the exit question.
        Emu.key(Emu.FIRE);
        shown("Ошибка настройки");
        Emu.key(Emu.LEFT_SOFT);
        shown("Стартовое меню");
        Emu.key(Emu.LEFT_SOFT);
        shown("Подтверждение");
    }

    /** The meter's "Инфо..." soft key holds a menu; restoring a running session shows it as ScreenCommand does. */
    @Test
    public void softKeyMenuOpensAndCloses() {
        startMenu();
        try {
            // The session is started and its form shown on the event thread, as screen code runs.
            AppContext.instance.display.callSerially(new Runnable() {
                public void run() {
                    SessionStore.start(7, 7);
                    SessionStore.startSession("T", 1.0, 0, 1, "Мин", new Double(10), new Double(5), "Тариф", new Double(2), null);
                    MeterController.showTimerForm(StackScreen.getScreen(0));
                }
            });
            shown("Почасовка");
            final InputBar bar = Emu.screen().inputBar;
            assertEquals("Инфо...", Emu.rightLabel());
            Emu.key(Emu.RIGHT_SOFT);
            Emu.waitFor("the menu", () -> bar.openPanels != null && bar.openPanels.contains(bar.rightItem.submenu));
            Emu.key(Emu.RIGHT_SOFT);
            // A second RIGHT_SOFT closes the open menu at once, with no wait needed.
            assertFalse(bar.rightOpen);
            assertNull(bar.openPanels);
            Emu.key(Emu.RIGHT_SOFT);
            Emu.waitFor("the menu", () -> bar.openPanels != null);
            // A left arrow also closes the menu.
            Emu.key(LEFT);
            assertFalse(bar.rightOpen);
            Emu.key(Emu.RIGHT_SOFT);
            Emu.waitFor("the menu", () -> bar.openPanels != null);
            // The second menu entry opens the Тариф screen; backing out returns to the meter with
            // the menu closed.
            Emu.key(Emu.DOWN, Emu.FIRE);
            shown("Тариф");
            Emu.key(Emu.LEFT_SOFT);
            shown("Почасовка");
            assertFalse(bar.rightOpen);
        } finally {
            // Discards the session even on failure, so no session reaches the next test.
            SessionStore.discard();
        }
    }

    /** A new message as ScreenCommand 20 shows it (a read one, so closing it touches no message list). */
    static void showMessage(final int timeoutSeconds) {
        final TimedEvent event = new TimedEvent();
        event.read = true;
        event.text = "Текст";
        event.time = System.currentTimeMillis();
        AppContext.instance.display.callSerially(new Runnable() {
            public void run() {
                new MessageForm(event, timeoutSeconds);
            }
        });
        shown("Новое сообщение:");
    }

    @Test
    public void messageFormClosesItselfAtItsTimeout() {
        startMenu();
        long shown = System.currentTimeMillis();
        showMessage(1);
        Emu.waitTitle("Стартовое меню");
        // A 1-second timeout must not close the form sooner than 1000 ms after it opened.
        assertTrue(System.currentTimeMillis() - shown >= 1000);
    }

    @Test
    public void newMessageIgnoresKeysDuringItsInputLock() {
        startMenu();
        showMessage(30);
        // Emu.key waits for the lock to pass; a driver's key during it is sent as is.
        Emu.serially(() -> AppContext.instance.keyPressed(Emu.LEFT_SOFT));
        Emu.serially(() -> AppContext.instance.keyReleased(Emu.LEFT_SOFT));
        // After 100 ms the message is still current: the keys sent during the lock did nothing.
        Emu.sleep(100);
        assertEquals("Новое сообщение:", Emu.title());
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Стартовое меню");
    }

    @Test
    public void keysTranslateToActionsAndUnknownKeysToNothing() {
        Emu.start();
        int[] codes = {Emu.UP, Emu.DOWN, LEFT, RIGHT, Emu.FIRE, Emu.LEFT_SOFT, Emu.RIGHT_SOFT, -8, -11, '2', '*'};
        // The soft keys and codes -8 and -11 map to 1000001 to 1000004; the digit '2' and '*' map
        // to 0, no action.
        int[] actions = {Canvas.UP, Canvas.DOWN, Canvas.LEFT, Canvas.RIGHT, Canvas.FIRE, 1000001, 1000002, 1000003, 1000004, 0, 0};
        for (int i = 0; i < codes.length; i++) {
            assertEquals("key " + codes[i], actions[i], AppContext.translateKey(codes[i]));
        }
    }

    @Test
    public void scheduleReplacesAPendingRunAndCancelDropsIt() {
        final Counter task = new Counter();
        // The second schedule replaces the first, so only the 50 ms run happens; the 400 ms sleep
        // runs past the 300 ms one that was replaced.
        task.schedule(300);
        task.schedule(50);
        Emu.waitFor("the run", () -> task.runs == 1);
        Emu.sleep(400);
        assertEquals(1, task.runs);
        task.schedule(100);
        task.cancel();
        // Cancelling twice is allowed, and a task can still be scheduled again after a cancel.
        task.cancel();
        Emu.sleep(300);
        assertEquals(1, task.runs);
        task.schedule(0);
        Emu.waitFor("a run after cancel", () -> task.runs == 2);
    }

    @Test
    public void aTaskReschedulesItselfUntilCancelledAndAFailingOneStopsNoOther() {
        final Counter task = new Counter();
        // Each run schedules the next one 20 ms later until cancel, after which the count stays
        // the same for 200 ms.
        task.again = 20;
        task.schedule(0);
        Emu.waitFor("three runs", () -> task.runs >= 3);
        task.cancel();
        int runs = task.runs;
        Emu.sleep(200);
        assertEquals(runs, task.runs);
        // A task that throws must not stop the other task from running.
        new DelayedTask() {
            public void run() {
                throw new RuntimeException("fails");
            }
        }.schedule(0);
        final Counter other = new Counter();
        other.schedule(50);
        Emu.waitFor("the other task", () -> other.runs == 1);
    }

    @Test
    public void clockSyncKeepsTheServerOffsetFromReception() {
        long t = System.currentTimeMillis();
        Calendar server = Clock.createCalendar(2026, 0, 5, 7, 3, 9, 0);
        try {
            // Reception is put 5 s before t, so Clock.now is the server time plus the time since
            // reception, which is 5 s plus the test's elapsed time. The shift then comes out near
            // 5000 ms, within 200 ms.
            Clock.sync(server, Clock.now(), t - 5000);
            long shift = Clock.now().getTime().getTime() - server.getTime().getTime() - (System.currentTimeMillis() - t);
            assertTrue("shift " + shift, Math.abs(shift - 5000) < 200);
        } finally {
            Clock.sync(Clock.parse(t), Clock.now(), t);
        }
        assertEquals("07:03", Clock.format(server, false));
        assertEquals("07:03:09", Clock.format(server, true));
        // A month argument of 0 prints as 01, so months are zero-based, as in Calendar.
        assertEquals("05.01.2026 07:03", Clock.format(Clock.parse(server.getTime().getTime())));
    }

    @Test
    public void aTapOnAMenusScrollBarActivatesNoItem() {
        Emu.start();
        final int[] runs = {0};
        PopupMenu menu = new PopupMenu();
        for (int i = 0; i < 20; i++) {
            MenuItem item = new MenuItem("Пункт " + i);
            item.setListener(source -> runs[0]++);
            menu.addItem(item);
        }
        menu.inputBar = new InputBar(AppContext.instance);
        menu.layout(100);
        menu.paint(Image.createImage(240, 320).getGraphics(), 0, 0);
        // A point 2 px into the third item's row (index 2); x at menu.x + width is the menu's
        // right edge, where the scroll bar is, and a tap there runs no listener.
        int row = menu.y + menu.itemHeight * 2 + 2;
        menu.pointerPressed(menu.x + menu.width, row);
        menu.pointerReleased(menu.x + menu.width, row, false);
        assertEquals(0, runs[0]);
        // The same row tapped 5 px from the left edge runs that item's listener once.
        menu.pointerPressed(menu.x + 5, row);
        menu.pointerReleased(menu.x + 5, row, false);
        assertEquals(1, runs[0]);
    }

    @Test
    public void aDigitHeldOnItsPendingLetterReachesTheTextHook() {
        Emu.start();
        final String[] seen = new String[1];
        TextInput input = new TextInput() {
            public void onTextChanged(String text) {
                seen[0] = text;
            }
        };
        input.setChild(new ScrollList());
        // The commit task is set by hand so the pending letter has a timer behind it.
        input.commitTimer = new CommitTask(input);
        // The first press of '2' shows its first letter, "А"; holding the key replaces that
        // pending letter with the digit, and both changes reach onTextChanged.
        input.keyPressed('2');
        assertEquals("А", seen[0]);
        input.keyRepeated('2');
        assertEquals("2", seen[0]);
    }
}
