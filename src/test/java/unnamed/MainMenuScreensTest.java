package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The home screen ("Главная"), the main menu ("Меню") and the screens they and the server open,
 * driven with the driver's keys against the stand-in dispatch server, which runs in this JVM on a
 * free loopback port; what the client sends is read from the server's printed requests. The exit
 * test runs last (the names sort it there): it ends the client.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuScreensTest {
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    static final LinkedBlockingQueue<Integer> console = new LinkedBlockingQueue<Integer>();

    @BeforeClass
    public static void login() throws Exception {
        // Port 0 asks the system for a free port. The probe is closed so that the server can bind
        // that port.
        ServerSocket probe = new ServerSocket(0);
        final int port = probe.getLocalPort();
        probe.close();
        // System.in is replaced before the server starts, so the server reads its console from the
        // queue that serverSends fills.
        System.setIn(new InputStream() { // the server's console: packets typed by the tests
            public int read() {
                try {
                    // take blocks until a test types a byte. Only an interrupt makes the console
                    // report the end of input.
                    return console.take();
                } catch (InterruptedException e) {
                    return -1;
                }
            }

            // It blocks for the first byte, then copies only bytes already queued, so a read
            // returns as soon as one byte is there.
            public int read(byte[] b, int off, int len) {
                int n = 0;
                do {
                    b[off + n++] = (byte) read();
                } while (n < len && !console.isEmpty());
                return n;
            }
        });
        final PrintStream out = System.out;
        // Everything printed, by both server and client, is kept for printed() and received() and
        // still echoed to the real console. The stream has autoflush on and encodes in UTF-8, the
        // encoding printed() decodes with. Writes come from several threads, so they lock on
        // printed, as reading does.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                synchronized (printed) {
                    printed.write(b);
                }
                out.write(b);
            }
        }, true, "UTF-8"));
        Thread server = new Thread(() -> {
            try {
                // The callsign and password given to the server are the ones the client saves
                // below.
                stubserver.DispatchServer.main(new String[] {"" + port, "101", "secret"});
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        server.setDaemon(true);
        server.start();
        // The emulator is started first because the settings go into its record stores.
        Emu.startMenu();
        SettingsStore.saveLogin("101", "secret");
        // Only the loopback address is set, with the port the server was given.
        SettingsStore.saveConnection(new String[] {"127.0.0.1"}, port, 0);
        Emu.open("Вход");
        Emu.waitTitle("Главная");
        // A hot-air counter of 1 shows that the server's first data has arrived, and the tests
        // rely on that data.
        Emu.waitFor("the configuration", () -> "В эфире (1) ".equals(homeTexts().elementAt(1)));
    }

    // --- helpers ---------------------------------------------------------------------------




    /** Moves the focus of the current form to its row with this index. */
    static void focusRow(int index) {
        // The content panel is private to ComposedScreen. Up to 10 key presses are tried before
        // the assert.
        ScrollPanel panel = (ScrollPanel) Emu.field(ComposedScreen.class, Emu.screen(), "content");
        for (int i = 0; i < 10 && panel.selectedIndex != index; i++) {
            Emu.key(panel.selectedIndex < index ? Emu.DOWN : Emu.UP);
        }
        assertEquals(index, panel.selectedIndex);
    }

    static Vector<String> homeTexts() {
        Vector<String> texts = new Vector<String>();
        // The home list is a static of MainScreen. Its rows are cast to FormText, so a row of any
        // other type fails this read.
        Vector<?> items = ((ScrollPanel) Emu.field(MainScreen.class, null, "itemList")).items;
        for (int i = 0; i < items.size(); i++) {
            texts.addElement(((FormText) items.elementAt(i)).text);
        }
        return texts;
    }

    /** Back home, as each action's MainScreen.reloadList brings the driver. */
    static void home() {
        // reloadList runs on the event thread, as the program runs it, so home is rebuilt before
        // its title is awaited.
        Emu.serially(MainScreen::reloadList);
        Emu.waitTitle("Главная");
    }

    /** Opens the home entry whose text starts with this, moving the focus there with DOWN. */
    static void homeEntry(String prefix) {
        home();
        ScrollPanel panel = (ScrollPanel) Emu.field(MainScreen.class, null, "itemList");
        final FormText[] focused = new FormText[1];
        // Six steps cover the home rows; a prefix not met by then fails.
        for (int i = 0; i < 6; i++) {
            // findSelectable is read on the event thread, so it sees the focus after the last key
            // was handled.
            Emu.serially(() -> focused[0] = (FormText) panel.findSelectable());
            if (focused[0].text.startsWith(prefix)) {
                Emu.key(Emu.FIRE);
                return;
            }
            Emu.key(Emu.DOWN);
        }
        throw new AssertionError("no home entry " + prefix);
    }

    static void menu(String... path) {
        home();
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Меню");
        for (String entry : path) {
            Emu.open(entry);
        }
    }

    static String printed() {
        synchronized (printed) {
            try {
                return printed.toString("UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static int mark() {
        // A mark is the printed length so far. received counts only what comes after it, so
        // requests from earlier tests are not counted.
        return printed().length();
    }

    /** How many requests the server printed, after the mark, that read exactly like this. */
    static int received(int mark, String request) {
        int n = 0;
        for (String line : printed().substring(mark).split("\n")) {
            // The first word after "<< " is skipped, so "<< 1 T=23 N=7" matches the request "T=23
            // N=7".
            if (line.startsWith("<< ") && line.substring(line.indexOf(' ', 3) + 1).equals(request)) {
                n++;
            }
        }
        return n;
    }

    static void awaitReceived(final int mark, final String request) {
        Emu.waitFor("the server to receive " + request, () -> received(mark, request) > 0);
    }

    /** Types a packet on the server's console; line breaks inside fields are written as "|". */
    static void serverSends(String xml) throws InterruptedException {
        // "&#xa;" is the XML reference for a line feed, so breaks inside fields survive the
        // console's one line per packet. The trailing newline ends the packet.
        for (byte b : (xml.replace("|", "&#xa;") + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            // The mask keeps values in 0..255, so the sign of a byte cannot turn a multi-byte
            // Cyrillic character into negative values.
            console.put(b & 0xFF);
        }
    }

    static void offer(int number, int kind) throws InterruptedException {
        // Kind 0 opens "Заказ из эфира" and any other kind opens "Заказ: запрос". The number also
        // forms the address and the phone: 1101 gives "ул. Садовая, 1101" and "+70001101".
        serverSends("<D><T>27</T><I><N>" + number + "</N><T>ул. Садовая, " + number + "</T><P>+7000" + number
                + "</P><D>" + kind + "</D><W>2</W><Settings TimeTaximeter=\"Enabled\"/></I></D>");
        Emu.waitTitle(kind == 0 ? "Заказ из эфира" : "Заказ: запрос");
    }

    static OnAirOrderList board(boolean hot) {
        return (OnAirOrderList) Emu.field(MainScreen.class, null, hot ? "orderBoard" : "preliminaryBoard");
    }

    /**
     * Only the sort keys (group, priority, deadline) and two text lines are filled in.
     */
    static OnAirOrder entry(int id, int group, long priority, long deadline) {
        OnAirOrder e = new OnAirOrder();
        e.id = id;
        e.group = group;
        e.priority = priority;
        e.deadline = deadline;
        e.lines = new String[] {"Заказ " + id, ""};
        return e;
    }

    static String ids(OnAirOrderList board) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < board.list.items.size(); i++) {
            OnAirOrder e = (OnAirOrder) board.list.items.elementAt(i);
            // Null slots left by removals show as "-", for example "3 - 4".
            b.append(b.length() > 0 ? " " : "").append(e == null ? "-" : "" + e.id);
        }
        return b.toString();
    }

    // --- the home screen ---------------------------------------------------------------------

    @Test
    public void homeShowsTheServerCountersAndOpensTheMenu() {
        home();
        assertEquals("Меню", Emu.leftLabel());
        assertEquals("Смотреть", Emu.rightLabel());
        Vector<String> texts = homeTexts();
        assertEquals("В эфире (" + board(true).getOrderCount() + ") ", texts.elementAt(1));
        assertEquals("Предвар. (" + board(false).getOrderCount() + ") ", texts.elementAt(2));
        assertTrue(texts.elementAt(3).startsWith("Вып.зак. ("));
        assertTrue(texts.elementAt(4).startsWith("Сообщ. ("));
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Меню");
        assertEquals("Тревога", ((MenuScreen) Emu.screen()).itemList.getItem(7).texts[0]); // the server's signal name
    }

    @Test
    public void serverConfigurationEnablesTheMenuEntries() {
        Object[][] menus = {{MainMenu.class, "menu"}, {SectorMenu.class, "menu"}, {OrderMenu.class, "menu"}, {DispatcherMenu.class, "list"}};
        for (Object[] menu : menus) {
            ScrollList list = ((MenuScreen) Emu.field((Class<?>) menu[0], null, (String) menu[1])).itemList;
            for (int i = 0; i < list.getCount(); i++) {
                assertTrue(list.getItem(i).texts[0], list.getItem(i).selectable);
            }
        }
        assertTrue(((MenuScreen) Emu.field(OrderMenuScreen.class, null, "menu")).itemList.getItem(1).selectable); // conference call
        assertEquals(3, ((MenuScreen) Emu.field(ExtraFunctionsMenu.class, null, "extrasList")).itemList.getCount());
    }

    @Test
    public void hotAirOrderIsAccepted() {
        homeEntry("В эфире");
        Emu.waitTitle("Эфир гор. " + board(true).getOrderCount());
        // DOWN puts the focus on element 0, whose id the acceptance must carry.
        Emu.key(Emu.DOWN);
        int id = ((OnAirOrder) board(true).list.items.elementAt(0)).id;
        int mark = mark();
        Emu.key(Emu.FIRE);
        Emu.waitTitle("Прием заказа из эфира");
        assertEquals("Принять", Emu.centerLabel());
        Emu.key(Emu.FIRE);
        awaitReceived(mark, "T=23 N=" + id);
        Emu.waitTitle("Главная");
        // The pause lets a duplicate send arrive before counting, so a second request would be
        // caught.
        Emu.sleep(300);
        assertEquals(1, received(mark, "T=23 N=" + id)); // one press, one acceptance
    }

    @Test
    public void preliminaryOrderIsAcceptedWithAnArrivalTime() {
        homeEntry("Предвар.");
        Emu.waitTitle("Эфир пред. " + board(false).getOrderCount());
        Emu.key(Emu.DOWN, Emu.FIRE);
        Emu.waitTitle("Прием заказа из эфира");
        assertEquals("Время...", Emu.centerLabel());
        Emu.key(Emu.FIRE);
        Emu.waitTitle("Прибытие");
        int mark = mark();
        Emu.key(Emu.DOWN, Emu.FIRE); // the second of the server's times, 10 min
        awaitReceived(mark, "T=23 N=2002 G=10");
        Emu.waitTitle("Главная");
    }

    @Test
    public void airUpdatesMoveOrdersBetweenTheBoards() throws Exception {
        home();
        int hot = board(true).getOrderCount();
        int preliminary = board(false).getOrderCount();
        // Each "|" becomes a line break, so every order is one field per line and an empty line
        // separates orders. The fifth field is 0 for the hot board (3001) and 1 for the
        // preliminary board (3002).
        serverSends("<D><T>22</T><I><A>3001|0|ул. Мира, 1|100 руб.|0|0|0|0|0||3002|0|ул. Мира, 2|200 руб.|1|0|0|0|0</A></I></D>");
        Emu.waitFor("the new orders", () -> homeTexts().elementAt(2).equals("Предвар. (" + (preliminary + 1) + ") "));
        assertEquals("В эфире (" + (hot + 1) + ") ", homeTexts().elementAt(1));
        serverSends("<D><T>22</T><I><U>3002|0|ул. Мира, 2|250 руб.|0|0|0|0|0</U></I></D>"); // now a hot order
        Emu.waitFor("the move", () -> board(true).findIndex(3002) >= 0);
        assertEquals(-1, board(false).findIndex(3002));
        assertEquals("250 руб.", ((OnAirOrder) board(true).list.items.elementAt(board(true).findIndex(3002))).lines[1]);
        // D lists the ids to remove, again separated by an empty line.
        serverSends("<D><T>22</T><I><D>3001||3002</D></I></D>");
        Emu.waitFor("the removals", () -> board(true).findIndex(3002) < 0 && board(true).findIndex(3001) < 0);
        assertEquals("В эфире (" + hot + ") ", homeTexts().elementAt(1));
        assertEquals("Предвар. (" + preliminary + ") ", homeTexts().elementAt(2));
    }

    @Test
    public void completedOrderMenuCallsAndRequestsAConference() throws Exception {
        home();
        // FIRE accepts the offer first, so 1101 is the newest completed order.
        offer(1101, 1);
        Emu.key(Emu.FIRE);
        homeEntry("Вып.зак.");
        Emu.waitFor("the order list", () -> Emu.title().endsWith(")Заказы"));
        Emu.key(Emu.FIRE); // the newest order is on top
        Emu.waitTitle("Заказ");
        assertEquals("Меню", Emu.rightLabel());
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Меню заказа");
        int mark = mark();
        Emu.open("Позвонить");
        Emu.waitFor("the call", () -> printed().indexOf("tel:+70001101", mark) >= 0);
        Emu.waitTitle("Заказ");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Меню заказа");
        Emu.open("Конференц-связь");
        Emu.waitTitle("Конференц-связь");
        awaitReceived(mark, "T=31 N=1101");
        Emu.waitTitle("Заказ");
    }

    @Test
    public void newMessagePopsUpAndOkMarksItRead() throws Exception {
        home();
        serverSends("<D><T>11</T><I><T>Проверка связи</T></I></D>");
        Emu.waitTitle("Новое сообщение:");
        // The counter reads unread/total, for example "Сообщ. (1/3)". "Ок" brings unread back to
        // 0.
        assertTrue(homeTexts().elementAt(4).matches("Сообщ\\. \\([1-9]\\d*/\\d+\\)"));
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Главная");
        assertTrue(homeTexts().elementAt(4).startsWith("Сообщ. (0/"));
    }

    @Test
    public void messagesEntryOpensTheNewestMessage() throws Exception {
        home();
        serverSends("<D><T>11</T><I><T>Заберите пассажира</T></I></D>");
        Emu.waitTitle("Новое сообщение:");
        Emu.key(Emu.LEFT_SOFT);
        homeEntry("Сообщ.");
        Emu.waitFor("the message list", () -> Emu.title().endsWith(")Сообщения"));
        Emu.key(Emu.FIRE);
        Emu.waitTitle("Сообщение:");
        assertEquals("Заберите пассажира", ((FormText) ((ScrollPanel) Emu.field(ComposedScreen.class, Emu.screen(), "content")).items.elementAt(1)).text);
    }

    // --- orders the server offers (OrderAlert) -----------------------------------------------

    @Test
    public void offeredOrderAcceptIsSentAndStored() throws Exception {
        home();
        // It is counted before the offer, so acceptance must add exactly one record.
        int stored = OrdersStore.instance2.getRecordIds(null).size();
        offer(1201, 1);
        assertEquals("Принять", Emu.centerLabel());
        assertNull(Emu.leftLabel()); // the server's configuration makes offers mandatory
        int mark = mark();
        Emu.key(Emu.FIRE);
        awaitReceived(mark, "T=9 N=1201");
        assertEquals(stored + 1, OrdersStore.instance2.getRecordIds(null).size());
        Emu.waitFor("the counter", () -> homeTexts().elementAt(3).equals("Вып.зак. (" + (stored + 1) + ")"));
    }

    @Test
    public void offeredOrderTakesAChosenOrTheDefaultArrivalTime() throws Exception {
        home();
        offer(1301, 2);
        assertEquals("Время...", Emu.centerLabel());
        assertEquals("10", Emu.rightLabel()); // the default minutes
        int mark = mark();
        Emu.key(Emu.FIRE);
        Emu.waitTitle("Прибытие через:");
        // Two DOWN presses pick the third offered time, which is sent as G=15.
        Emu.key(Emu.DOWN, Emu.DOWN, Emu.FIRE);
        awaitReceived(mark, "T=9 N=1301 G=15");
        Emu.waitTitle("Главная");
        offer(1302, 2);
        // The right key sends its label's default of 10 minutes without opening the list.
        Emu.key(Emu.RIGHT_SOFT);
        awaitReceived(mark, "T=9 N=1302 G=10");
    }

    @Test
    public void offeredOrderIsRefusedOnlyWhileRefusable() throws Exception {
        home();
        new ScreenCommand(null, 9); // what the server's MandatoryOrderDecline=True does
        offer(1401, 1);
        assertEquals("Отказ", Emu.leftLabel());
        int mark = mark();
        Emu.key(Emu.LEFT_SOFT);
        awaitReceived(mark, "T=10 N=1401");
        Emu.waitTitle("Главная");
        // Command 10 makes offers non-refusable again, so the left key does nothing and FIRE still
        // accepts.
        new ScreenCommand(null, 10);
        offer(1402, 1);
        Emu.waitFor("the refusal hidden", () -> Emu.leftLabel() == null);
        Emu.key(Emu.LEFT_SOFT, Emu.FIRE);
        awaitReceived(mark, "T=9 N=1402");
        // This is checked after the acceptance arrived, and a refusal from the earlier left key
        // would have been printed first.
        assertEquals(0, received(mark, "T=10 N=1402"));
    }

    @Test
    public void offeredAirOrderIsOnlyShown() throws Exception {
        home();
        int mark = mark();
        offer(1501, 0);
        assertEquals("Ок", Emu.leftLabel());
        assertNull(Emu.centerLabel());
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Главная");
        // An air order has no accept request, so no T=9 for 1501 means the offer was only shown.
        assertEquals(0, received(mark, "T=9 N=1501"));
    }

    // --- the main menu -----------------------------------------------------------------------

    @Test
    public void sectorListStandsOnceInTheChosenSector() {
        int mark = mark();
        menu("Сектор...", "В сектор...");
        Emu.waitTitle("В сектор");
        assertEquals("Встать", Emu.centerLabel());
        awaitReceived(mark, "T=63"); // sector counts wanted while the list is open
        Emu.key(Emu.DOWN, Emu.FIRE);
        awaitReceived(mark, "T=12 T=Вокзал");
        Emu.waitTitle("Главная");
        // After the pause, the chosen sector and T=64 must each have been sent exactly once.
        Emu.sleep(500);
        assertEquals(1, received(mark, "T=12 T=Вокзал"));
        assertEquals(1, received(mark, "T=64"));
    }

    @Test
    public void sectorFilterRowsTakeTheirCountsAndOnePressSetsIt() throws Exception {
        menu("Эфир...", "Фильтрация по сектору...");
        Emu.waitTitle("Фильтр эфира по сектору");
        final SectorList filter = (SectorList) Emu.field(SectorList.class, null, "instance");
        // Rows show "-" until counts arrive. The first paint must come before the send, so the
        // update shows up as a redraw.
        Emu.waitFor("the first paint", () -> "-".equals(shownCount(filter.list, 4)));
        serverSends("<D><T>65</T><I><T>sf:3;7;5;1</T></I></D>"); // row 0 is the filter's off row
        // The counts "3;7;5;1" fill rows 1 to 4, so row 4 shows 1.
        Emu.waitFor("Северный's count in row 4", () -> "1".equals(shownCount(filter.list, 4)));
        int mark = mark();
        Emu.serially(() -> { // the off row pressed twice before the screen closes
            filter.onCommand(filter.list.getItem(0));
            filter.onCommand(filter.list.getItem(0));
        });
        Emu.waitTitle("Главная");
        Emu.sleep(500);
        // Two presses before the screen closes still give exactly one T=64.
        assertEquals(1, received(mark, "T=64"));
    }

    /** The count that the list last drew in this row. */
    static String shownCount(ScrollList list, int row) {
        RowBuffer[] cache = (RowBuffer[]) Emu.field(ScrollList.class, list, "rowCache");
        // The row cache begins at cachedFirstVisible, so the row index is offset by it. A null
        // cache means nothing has been drawn yet.
        ListItem shown = cache == null ? null : cache[row - list.cachedFirstVisible].cachedItem;
        return shown == null ? null : shown.texts[1];
    }

    @Test
    public void menuEntriesSendTheirCodes() {
        // Each row holds the menu entry, the sub-entry, and the request the server must print.
        // Every action ends back home.
        String[][] entries = {{"Сектор...", "Сняться с сектора", "T=13"}, {"Сектор...", "Инфо по секторам", "T=15"},
            {"Сектор...", "Полная инфо по секторам", "T=33"}, {"Сектор...", "Уступить место в очереди", "T=34"},
            {"Заказ...", "По адресу", "T=35"}, {"Заказ...", "Выводите пассажиров", "T=16"}, {"Заказ...", "Простаиваю", "T=36"},
            {"Заказ...", "С пассажиром", "T=18"}, {"Заказ...", "Продление маршрута", "T=20"}, {"Заказ...", "Закрыть заказ", "T=19"},
            {"Заказ...", "Сняться с заказа", "T=37"}, {"Заказ...", "Не могу найти", "T=38"}, {"Заказ...", "Инфо о посл. заказе", "T=26"},
            {"Связь...", "Вызов диспетчера", "T=25"}, {"Связь...", "Сообщение \"Домой\"", "T=39"}};
        for (String[] entry : entries) {
            // A fresh mark for each entry makes each request be found on its own.
            int mark = mark();
            menu(entry[0], entry[1]);
            awaitReceived(mark, entry[2]);
            Emu.waitTitle("Главная");
        }
    }

    @Test
    public void lateMinutesAreSent() {
        menu("Заказ...", "Опоздание...");
        Emu.waitTitle("Опоздание");
        int mark = mark();
        Emu.key(Emu.DOWN, Emu.FIRE); // the server's second time, 10 min
        awaitReceived(mark, "T=21 G=10");
        Emu.waitTitle("Главная");
    }

    @Test
    public void messageGoesToTheDispatcherOrADriver() {
        menu("Связь...", "Отпр. сообщение...");
        Emu.waitTitle("Отправка сообщения");
        // While "Диспетчеру" in row 0 is on, row 2 is the text field, and N=0 addresses the
        // dispatcher.
        focusRow(2);
        Emu.key(Emu.FIRE);
        Emu.type("Еду");
        int mark = mark();
        Emu.key(Emu.RIGHT_SOFT);
        awaitReceived(mark, "T=32 N=0 T=Еду");
        menu("Связь...", "Отпр. сообщение...");
        Emu.waitTitle("Отправка сообщения");
        focusRow(0);
        Emu.key(Emu.FIRE); // "Диспетчеру" off: the driver number field appears
        // With the driver number field added, row 2 is that field. The earlier text is kept, as
        // the second request shows.
        focusRow(2);
        Emu.key(Emu.FIRE);
        Emu.type("7");
        Emu.key(Emu.RIGHT_SOFT);
        awaitReceived(mark, "T=32 N=7 T=Еду");
        Emu.waitTitle("Главная");
    }

    @Test
    public void dispatcherContactIsCalled() {
        int mark = mark();
        menu("Связь...", "Старший смены");
        // A call appears in the printed output as a tel: URL, so the number is looked for there.
        Emu.waitFor("the call", () -> printed().indexOf("tel:+70000000002", mark) >= 0);
        Emu.waitTitle("Главная");
    }

    @Test
    public void extraFunctionSendsItsCode() {
        int mark = mark();
        menu("Доп. функции...", "Заправка");
        awaitReceived(mark, "T=28 N=102");
        Emu.waitTitle("Главная");
    }

    @Test
    public void airAndSettingsEntriesOpenTheirMenus() {
        menu("Эфир...");
        Emu.waitTitle("Настройка эфира");
        menu("Настройки...");
        Emu.waitTitle("Настройки");
        menu("Вход/Выход...");
        Emu.waitTitle("Вход/Выход");
    }

    @Test
    public void volumeAndVibrationForAllAlertsAreSetWithKeys() {
        menu("Настройки...", "Громкость...");
        Emu.waitTitle("Громкость");
        Emu.key(Emu.LEFT, Emu.LEFT, Emu.LEFT, Emu.LEFT, Emu.LEFT, Emu.LEFT, Emu.RIGHT_SOFT); // 100 % down to 40 %
        Emu.waitTitle("Главная");
        assertEquals(40, AlertPlayer.getVolume());
        menu("Настройки...", "Вибрация...");
        Emu.waitTitle("Вибрация");
        // FIRE flips the vibration box, which must end off, and RIGHT_SOFT saves and returns home.
        Emu.key(Emu.FIRE, Emu.RIGHT_SOFT);
        Emu.waitTitle("Главная");
        assertFalse(AlertPlayer.isVibrationEnabled());
    }

    @Test
    public void signalIsSentAfterItsConfirmation() {
        menu("Тревога");
        Emu.waitTitle("Подтверждение");
        int mark = mark();
        Emu.key(Emu.RIGHT_SOFT);
        awaitReceived(mark, "T=29");
        Emu.waitTitle("Главная");
    }

    // --- the rules of the air boards (OnAirOrderList) ------------------------------------------

    @Test
    public void airBoardsSortTheSameHoweverOrdersArrive() {
        // times is indexed by id, with index 0 unused, and serves as both priority and deadline.
        // The group is id % 2.
        final long[] times = {0, 50, 90, 0, 50, 0, 70};
        // Forward, reverse and mixed arrival orders must all give the same sequence.
        final int[][] arrivals = {{1, 2, 3, 4, 5, 6}, {6, 5, 4, 3, 2, 1}, {4, 1, 6, 3, 5, 2}};
        // hot: no deadline first, then the later deadline; preliminary: the smaller priority first;
        // by group (sort mode 1): group 0 first; ties by the higher id
        String[][] expected = {{"5 3 2 6 4 1", "2 6 4 5 3 1"}, {"5 3 4 1 6 2", "4 6 2 5 3 1"}};
        for (int hot = 0; hot < 2; hot++) {
            for (int mode = 0; mode < 2; mode++) {
                for (int[] arrival : arrivals) {
                    final OnAirOrderList[] boards = new OnAirOrderList[2];
                    final boolean isHot = hot == 0;
                    final int sortMode = mode;
                    Emu.serially(() -> {
                        boards[0] = new OnAirOrderList(isHot, 1);
                        boards[0].setSortMode(sortMode);
                        boards[1] = new OnAirOrderList(isHot, 1);
                        for (int id : arrival) {
                            boards[0].addOrder(entry(id, id % 2, times[id], times[id]));
                            boards[1].addOrder(entry(id, id % 2, times[id], times[id]));
                        }
                        boards[1].setSortMode(sortMode); // sorted again when the mode changes
                    });
                    assertEquals(expected[hot][mode], ids(boards[0]));
                    assertEquals(expected[hot][mode], ids(boards[1]));
                }
            }
        }
    }

    @Test
    public void removedSelectedOrderStaysAsASlotUntilTheBoardReopens() {
        final OnAirOrderList[] board = new OnAirOrderList[1];
        final boolean[] kept = new boolean[3];
        Emu.serially(() -> {
            board[0] = new OnAirOrderList(true, 1);
            for (int id = 1; id <= 3; id++) {
                board[0].addOrder(entry(id, 0, 0, id * 10));
            }
            board[0].list.selectItem(1, false); // order 2
            // removeOrder answers false for the selected order 2, which stays as a "Заказ удален"
            // slot. It answers true for the others and for an id not on the board.
            kept[0] = board[0].removeOrder(2);
            kept[1] = board[0].removeOrder(1);
            kept[2] = board[0].removeOrder(9); // not on the board
            // It is added while the slot remains. The slot counts neither in getOrderCount nor as
            // selectable.
            board[0].addOrder(entry(4, 0, 0, 25));
        });
        assertFalse(kept[0]);
        assertTrue(kept[1]);
        assertTrue(kept[2]);
        assertEquals("3 - 4", ids(board[0]));
        assertEquals(2, board[0].getOrderCount());
        ListItem slot = board[0].list.getItem(1);
        assertEquals("Заказ удален", slot.texts[0]);
        assertFalse(slot.selectable);
        // Showing the board again drops the slot. Its title is empty, and home() restores the home
        // screen for later tests.
        Emu.serially(() -> board[0].onShow(MainScreen.mainForm));
        Emu.waitTitle("");
        assertEquals("3 4", ids(board[0]));
        home();
    }

    @Test
    public void syncKeepsTheServerListAndReportsAddsAndChanges() {
        final OnAirOrderList[] board = new OnAirOrderList[1];
        final Vector<OnAirOrder> list = new Vector<OnAirOrder>();
        final boolean[] changed = new boolean[4];
        Emu.serially(() -> {
            board[0] = new OnAirOrderList(false, 1);
            list.addElement(entry(1, 0, 5, 0));
            list.addElement(entry(2, 0, 7, 0));
            // The first fill and a changed priority report true. An identical list reports false.
            changed[0] = board[0].syncOrders(list);
            changed[1] = board[0].syncOrders(list);
            list.setElementAt(entry(2, 0, 1, 0), 1); // earlier now
            changed[2] = board[0].syncOrders(list);
            list.removeElementAt(0);
            changed[3] = board[0].syncOrders(list);
        });
        assertTrue(changed[0]);
        assertFalse(changed[1]);
        assertTrue(changed[2]);
        assertFalse(changed[3]); // removals alone are not reported
        assertEquals("2", ids(board[0]));
        assertEquals(1, board[0].getOrderCount());
    }

    // --- last: the exit ends the client -------------------------------------------------------

    @Test
    public void zExitWithClosingSaysGoodbyeAndEndsTheClient() {
        int mark = mark();
        // This must run last: the client disconnects and the MIDlet is destroyed, so no later test
        // could use it.
        menu("Вход/Выход...", "Выход с закрытием");
        awaitReceived(mark, "T=30");
        Emu.waitFor("the disconnection", () -> printed().indexOf("-- client 1 disconnected", mark) >= 0);
        Emu.waitFor("the MIDlet's end", () -> printed().indexOf("notifyDestroyed", mark) >= 0);
    }
}
