/*
 * Tests that drive the emulated app, started once in start(), and check its resources and their
 * use: the startup theme fallback, the day and night themes and how the screens redraw in them,
 * the icons on the home screen and message list, the MIDI melody the try button plays, and whether
 * every named resource loads. Screen checks go through shot(), which paints the host canvas into
 * an offscreen image on the display thread and returns its RGB pixels. count() and shows() then
 * search those pixels for a colour or for an icon's exact pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourcesTest {
    /**
     * Theme name from the settings store, read right after the emulator starts.
     */
    static String storedTheme;
    /**
     * InputBar.fillColor as it stood after startup: the sentinel set before start if no theme
     * loaded, otherwise the loaded theme's value.
     */
    static int startFill;

    @BeforeClass
    public static void start() {
        InputBar.fillColor = 0x123456; // overwritten only if a theme loads at startup
        Emu.start();
        storedTheme = SettingsStore.getThemeName();
        startFill = InputBar.fillColor;
    }

    @Test
    public void startupFallsBackToTheDayTheme() throws Exception {
        // No resource exists under the stored name, so the day theme's int 162 is the only source
        // for the fill colour seen at startup.
        assertNull(Theme.class.getResourceAsStream("/" + storedTheme));
        assertEquals(themeInts("/uklon_style_theme_day")[162], startFill); // InputBar.fillColor
    }

    @Test
    public void themesSwitchDayAndNightAndTheScreensRedraw() throws Exception {
        Emu.serially(MainScreen::reloadList); // the home screen, as the login shows it
        Emu.waitTitle("Главная");
        // Kept so that after each switch the old background can be required to be gone from the
        // screen.
        int dayBg = ScrollList.backgroundColor;
        shot();
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Меню");
        shot(); // the menu's rows and soft keys are now cached in the day colours

        // The night theme is checked on the home screen and again on the menu, because the menu
        // was shot and cached in day colours first.
        chooseTheme("Ночная");
        assertEquals("dark_theme", SettingsStore.getThemeName());
        int nightBg = ScrollList.backgroundColor;
        assertNotEquals(dayBg, nightBg);
        assertDrawnIn(nightBg, dayBg);
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Меню");
        assertDrawnIn(nightBg, dayBg);

        // Switching back must clear every night pixel the same way, on both screens.
        chooseTheme("Дневная");
        assertEquals("uklon_style_theme_day", SettingsStore.getThemeName());
        assertDrawnIn(dayBg, nightBg);
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Меню");
        assertDrawnIn(dayBg, nightBg);
    }

    /** Меню -> Настройки -> Темы, the entry, "Установить"; the theme menu returns to the home screen. */
    static void chooseTheme(String entry) {
        Emu.open("Настройки...");
        Emu.waitTitle("Настройки");
        Emu.open("Темы...");
        Emu.waitTitle("Темы");
        Emu.key(entry.equals("Ночная") ? Emu.DOWN : Emu.UP);
        assertEquals(entry, Emu.selectedText(((MenuScreen) Emu.screen()).itemList));
        assertEquals("Установить", Emu.rightLabel());
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Главная");
    }

    /**
     * Fails if the band between the title bar and the soft-key bar has no pixel of the new
     * background, or has any pixel of the old one.
     */
    static void assertDrawnIn(int background, int oldBackground) throws Exception {
        int[] px = shot();
        int w = AppContext.instance.getWidth();
        // between the title and the soft keys (the title's smoothed black text may hit any grey)
        int[] content = java.util.Arrays.copyOfRange(px, TitleBar.instance.height * w, InputBar.y * w);
        assertTrue(count(content, background) > 0);
        assertEquals("pixels left in the old theme's background", 0, count(content, oldBackground));
        // the soft-key labels are a cached strip laid over the bar: it must match the bar beside it
        int row = (InputBar.y + 2 + Theme.padding + 1) * w;
        // Compares a pixel near the left edge with one at mid-width on a row just inside the
        // soft-key bar; with w = 240, InputBar.y = 300 and padding 2, row is 305 * 240 = 73200, so
        // px[73201] is checked against px[73320].
        assertEquals(px[row + 1], px[row + w / 2]);
    }

    @Test
    public void homeScreenAndMessageListShowTheirIcons() throws Exception {
        MessageList.init();
        Emu.serially(MainScreen::reloadList);
        Emu.waitTitle("Главная");
        // Frames 0 and 1 of this strip are the message icons; frame 0 must show with no message,
        // frame 1 once an unread one arrives.
        ImageStrip strip = IconRenderer.getStrip(MainController.iconsPathHash);
        int[] px = shot();
        // board mode 1 (no stored choice): hot and preliminary boards, completed orders, messages
        for (String icon : new String[] {"/hot.png", "/predvaritelno.png", "/Order.png"}) {
            assertTrue(icon, shows(px, Image.createImage(icon)));
        }
        assertTrue(shows(px, strip.frames[0]));

        // The message is stamped with the current clock time and stored before the list is told of
        // it.
        TimedEvent message = new TimedEvent();
        message.text = "Проверка";
        message.time = Clock.now().getTime().getTime();
        assertTrue(MessageStore.instance.addRecord(message));
        MessageList.addMessage(message); // unread, as the client thread hands it on
        assertTrue(shows(shot(), strip.frames[1]));

        // Three DOWN presses move to the messages row and the right soft key opens it; the title
        // only needs to end with the list's name.
        Emu.key(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.RIGHT_SOFT);
        Emu.waitFor("the message list", () -> Emu.title().endsWith("Сообщения"));
        assertTrue(shows(shot(), strip.frames[1]));
    }

    @Test
    public void tryButtonPlaysTheEventsMelody() throws Exception {
        Emu.startMenu();
        Emu.open("Наст.оповещения...");
        Emu.waitTitle("Наст.оповещения");
        Emu.open("Приход сообщения");
        Emu.waitTitle("Настройка оповещения");
        // The panel is a field of ComposedScreen read through Emu.field, so the test can scan the
        // screen's items.
        ScrollPanel panel = (ScrollPanel) Emu.field(ComposedScreen.class, Emu.screen(), "content");
        Button tryButton = null;
        // Finds the try button by its caption; if several match, the last one is kept.
        for (Object item : panel.items) {
            if (item instanceof Button && "Пробовать".equals(((Button) item).caption)) {
                tryButton = (Button) item;
            }
        }
        // DOWN is pressed at most once per item, so the loop ends even if focus never reaches the
        // button.
        for (int i = 0; i < panel.items.size() && !tryButton.isFocused(); i++) {
            Emu.key(Emu.DOWN);
        }
        assertTrue(tryButton.isFocused());
        // No player exists before the press; FIRE must create one for alert 1 that is already
        // playing MIDI.
        assertNull(Emu.field(AlertPlayer.class, null, "player"));
        Emu.key(Emu.FIRE);
        Player player = (Player) Emu.field(AlertPlayer.class, null, "player");
        assertNotNull(player);
        assertEquals(1, Emu.field(AlertPlayer.class, null, "currentAlertId"));
        assertEquals("audio/midi", player.getContentType());
        assertEquals(Player.STARTED, player.getState());
    }

    @Test
    public void everyResourceTheCodeNamesLoads() throws Exception {
        themeInts("/uklon_style_theme_day");
        themeInts("/dark_theme");
        for (String path : new String[] {"/res/check00_img.png", "/res/check01_img.png", "/res/radio00_img.png",
                "/res/radio01_img.png", "/res/radio00_img_D.png", "/res/radio01_img_D.png", "/res/popup_img.png",
                "/Order.png", "/all.png", "/hot.png", "/predvaritelno.png", "/Logo.png"}) {
            assertNotNull(path, Image.createImage(path));
        }
        assertTrue(IconRenderer.loadStrip("/IconsUI.png").frames.length >= 7); // 0-1 messages, 2-6 orders
        assertTrue(IconRenderer.loadStrip("/Digits.png").frames.length >= 9); // keys 1..9
        // Alert modes 0 to 8 must each carry MIDI data that javax.sound.midi can parse into a
        // sequence.
        for (int mode = 0; mode <= 8; mode++) {
            AlertSettings alert = AlertPlayer.findAlert(mode);
            assertEquals(alert.melodyName, "audio/midi", alert.contentType);
            assertNotNull(alert.melodyName, javax.sound.midi.MidiSystem.getSequence(new ByteArrayInputStream(alert.data)));
        }
    }

    /** A theme is exactly 166 big-endian ints. */
    static int[] themeInts(String path) throws Exception {
        // Reads 166 ints, then requires end of stream, so the resource must be exactly 664 bytes.
        InputStream in = ResourcesTest.class.getResourceAsStream(path);
        DataInputStream data = new DataInputStream(in);
        int[] ints = new int[166];
        for (int i = 0; i < ints.length; i++) {
            ints[i] = data.readInt();
        }
        assertEquals(path, -1, data.read());
        return ints;
    }

    /** The current screen as the host canvas paints it, RGB per pixel. */
    static int[] shot() throws Exception {
        final AppContext host = AppContext.instance;
        final Image image = Image.createImage(host.getWidth(), host.getHeight());
        final CountDownLatch painted = new CountDownLatch(1);
        // Painting runs on the display's serial thread, and the latch makes the test wait up to 10
        // seconds for it.
        host.display.callSerially(() -> {
            host.paint(image.getGraphics());
            painted.countDown();
        });
        assertTrue(painted.await(10, TimeUnit.SECONDS));
        return rgb(image);
    }

    static int[] rgb(Image image) {
        int[] px = new int[image.getWidth() * image.getHeight()];
        image.getRGB(px, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        for (int i = 0; i < px.length; i++) {
            // The alpha byte is cleared so pixels compare directly with 0xRRGGBB theme colours.
            px[i] &= 0xffffff;
        }
        return px;
    }

    /**
     * Counts the pixels that exactly equal the colour, which is how leftovers of an old background
     * are detected.
     */
    static int count(int[] px, int color) {
        int n = 0;
        for (int p : px) {
            n += p == color ? 1 : 0;
        }
        return n;
    }

    /** Whether the screen holds the icon's pixels somewhere. */
    static boolean shows(int[] screen, Image icon) {
        // The screen height comes from the pixel count divided by the host width, so the array
        // must hold whole rows of that width.
        int w = AppContext.instance.getWidth(), h = screen.length / w;
        int iw = icon.getWidth(), ih = icon.getHeight();
        int[] ip = rgb(icon);
        // Tries every position where the icon fits fully on screen and needs every pixel to match
        // exactly.
        for (int y = 0; y + ih <= h; y++) {
            search: for (int x = 0; x + iw <= w; x++) {
                for (int j = 0; j < ih; j++) {
                    for (int i = 0; i < iw; i++) {
                        // One mismatch abandons this x and moves to the next position.
                        if (screen[(y + j) * w + x + i] != ip[j * iw + i]) {
                            continue search;
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }
}
