/*
 * Drives the start menu and the screens it opens with the driver's keys, and checks what each
 * screen stores in SettingsStore, SessionStore or the record stores, and which commands it queues
 * for the client thread. Most tests begin at startMenu, seed the stores with known values, then go
 * from screen to screen, waiting for each title before pressing more keys. queued holds the client
 * thread's message queue while one key is pressed, so a test sees exactly the commands that key
 * produced and removes them before anything else takes them. moveTo and focusedText reach form
 * rows by their text rather than by a fixed count of presses.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The start menu's entries, opened from the program's start with the driver's keys. */
public class StartScreensTest {
    /**
     * Three empty address slots: the "no address" case, and the starting state of the Соединения
     * form in the tests that open it.
     */
    static final String[] NO_ADDRESSES = {"", "", ""};

    /** A fresh start menu (ScreenCommand 0 shows it a moment later, over whatever was current). */
    static void startMenu() {
        Emu.start();
        AppContext.instance.display.setCurrent(AppContext.instance); // a text box left open by a failed test
        Emu.startMenu();
    }

    /**
     * Presses the key on the event thread with the client thread's queue held; returns the
     * commands that the key queued and takes them out.
     */
    static Vector queued(final int key) throws Exception {
        // A null instance reads the static messageQueue field of TaxiClientThread.
        final Vector queue = (Vector) Emu.field(TaxiClientThread.class, null, "messageQueue");
        final Vector added = new Vector();
        Emu.serially(() -> {
            synchronized (queue) {
                // The size before the key marks where the new commands start; each one is read at
                // that index and removed, so the next one shifts into the same slot. For example,
                // with 2 queued and 1 added, the loop reads element 2, removes it, and the size is
                // back to 2.
                int before = queue.size();
                AppContext.instance.keyPressed(key);
                AppContext.instance.keyReleased(key);
                while (queue.size() > before) {
                    added.addElement(((CommandItem) queue.elementAt(before)).getCommand());
                    queue.removeElementAt(before);
                }
            }
        });
        return added;
    }

    /** The row that has the focus in the current form. */
    static FormItem focused() throws Exception {
        // The focused row comes from the current screen's content panel, so the current screen
        // must be a ComposedScreen.
        return ((ScrollPanel) Emu.field(ComposedScreen.class, Emu.screen(), "content")).findSelectable();
    }

    static String focusedText() throws Exception {
        FormItem item = focused();
        // Buttons match on their caption and choices on their label; any other row gives null,
        // which moveTo never matches.
        return item instanceof Button ? ((Button) item).caption : item instanceof ChoiceItem ? ((ChoiceItem) item).label : null;
    }

    /** Moves the focus (scrolling where a driver would) to the button or choice with this text. */
    static void moveTo(String text) throws Exception {
        // Up to 30 presses down, then up to 30 up, so a row above the start is still reached on
        // the way back; the loop stops as soon as the text matches.
        for (int i = 0; i < 60 && !text.equals(focusedText()); i++) {
            Emu.key(i < 30 ? Emu.DOWN : Emu.UP);
        }
        // Fails with the last focused text when 60 presses never reached the row.
        assertEquals(text, focusedText());
    }

    static String body() {
        // Valid only while an AlertScreen is current; any other screen makes the cast fail.
        return ((AlertScreen) Emu.screen()).bodyLabel.text;
    }

    static void openConnections(String[] addresses) {
        startMenu();
        // Port 7050 is saved with the addresses, so every form opened here starts from a known
        // port that the refusal test checks later.
        SettingsStore.saveConnection(addresses, 7050, -1);
        Emu.open("Соединения...");
        Emu.waitTitle("Соединения");
    }

    /**
     * Path to the backlight form: Наст.оповещения, then Приход заказа, then the Настройка
     * подсветки row.
     */
    static void openLightSettings() throws Exception {
        startMenu();
        Emu.open("Наст.оповещения...");
        Emu.waitTitle("Наст.оповещения");
        Emu.open("Приход заказа");
        Emu.waitTitle("Настройка оповещения");
        moveTo("Настройка подсветки");
        Emu.key(Emu.FIRE);
        Emu.waitTitle("Настройка подсветки");
    }

    @Test
    public void loginWithoutAddressOffersConnections() {
        startMenu();
        SettingsStore.saveLogin("101", "pw");
        // The callsign is set but all three addresses are empty, so FIRE on the first entry leads
        // to the open-error screen rather than to the server choice.
        SettingsStore.saveConnection(NO_ADDRESSES, 7050, -1);
        Emu.key(Emu.FIRE);
        Emu.waitTitle("Ошибка открытия");
        assertEquals("Соединения...", Emu.rightLabel());
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Соединения");
    }

    @Test
    public void loginChoiceQueuesCodeOne() throws Exception {
        startMenu();
        SettingsStore.saveLogin("101", "pw");
        // Only the second slot holds an address, so the first choice on the Открыться screen has
        // nothing to connect to.
        SettingsStore.saveConnection(new String[] {"", "127.0.0.1", ""}, 7050, -1);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Открыться");
        assertEquals(0, queued(Emu.FIRE).size()); // "IP-адрес 1" is empty
        // DOWN selects the second address, and FIRE queues one command of type 1 and stores server
        // index 1.
        Emu.key(Emu.DOWN);
        Vector sent = queued(Emu.FIRE);
        assertEquals(1, sent.size());
        assertEquals(1, ((Command) sent.elementAt(0)).getType());
        assertEquals(1, SettingsStore.getServerIndex());
        Emu.waitTitle("Ожидание...");
    }

    @Test
    public void loginNeedsTheCallsignFirst() throws Exception {
        startMenu();
        SettingsStore.saveLogin("", "");
        SettingsStore.saveConnection(new String[] {"127.0.0.1"}, 7050, 0);
        // With an empty callsign FIRE queues nothing and shows a settings error, even though an
        // address is set.
        assertEquals(0, queued(Emu.FIRE).size());
        Emu.waitTitle("Ошибка настройки");
    }

    @Test
    public void callsignFormSavesLogin() {
        startMenu();
        Emu.open("Позывной...");
        Emu.waitTitle("Позывной");
        Emu.key(Emu.FIRE);
        Emu.type("205");
        // DOWN moves to the password field and FIRE opens it for typing.
        Emu.key(Emu.DOWN, Emu.FIRE);
        Emu.type("secret");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Стартовое меню");
        assertEquals("205", SettingsStore.getLoginUser());
        assertEquals("secret", SettingsStore.getLoginPassword());
    }

    @Test
    public void connectionsSavePortAndAddresses() {
        openConnections(NO_ADDRESSES);
        Emu.key(Emu.FIRE);
        Emu.type("7060");
        // The first FIRE opened the port field; two DOWNs reach the second address slot, which the
        // asserts below read as index 1.
        Emu.key(Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.type("127.0.0.1");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Стартовое меню");
        assertEquals(7060, SettingsStore.getServerPort());
        assertEquals("", SettingsStore.getServers()[0]);
        assertEquals("127.0.0.1", SettingsStore.getServers()[1]);
    }

    @Test
    public void connectionsRefuseABadPortOrAddress() {
        openConnections(NO_ADDRESSES);
        Emu.key(Emu.FIRE);
        // 70000 is above 65535, the largest TCP port, so saving is refused.
        Emu.type("70000");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Ошибка");
        assertTrue(body().startsWith("Ошибка в порте."));
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Соединения");
        Emu.key(Emu.FIRE);
        Emu.type("7060");
        Emu.key(Emu.DOWN, Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.type("127.0.0.256");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Ошибка");
        assertTrue(body().startsWith("Ошибка в IP-адресе 3"));
        // Nothing was saved: the port is still the 7050 from openConnections, even though 7060 was
        // typed before the bad address.
        assertEquals(7050, SettingsStore.getServerPort());
        assertEquals("", SettingsStore.getServers()[2]);
    }

    @Test
    public void addressFetchStartsFromItsScreen() throws Exception {
        openConnections(NO_ADDRESSES);
        moveTo("Получ. с сервера...");
        Emu.key(Emu.FIRE);
        Emu.waitTitle("Адреса с сервера");
        Emu.key(Emu.FIRE);
        Emu.type("park-1");
        Emu.key(Emu.RIGHT_SOFT);
        // AddressFetcher runs, or its reply (here: no such host) came back through the client thread
        Emu.waitFor("the address fetch", () -> Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof AddressFetcher)
                || "Ошибка".equals(Emu.title()) && body().startsWith("Ошибка получения IP-адресов"));
    }

    @Test
    public void addressFetchRefusesABadDispatcherName() throws Exception {
        openConnections(NO_ADDRESSES);
        moveTo("Получ. с сервера...");
        Emu.key(Emu.FIRE);
        Emu.waitTitle("Адреса с сервера");
        // Saving with the name left empty gives the "no name" message; a name with a space and
        // Cyrillic letters is then refused for its characters.
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Ошибка");
        assertEquals("Не указано название диспетчерской.", body());
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Адреса с сервера");
        Emu.key(Emu.FIRE);
        Emu.type("парк 1");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Ошибка");
        assertTrue(body().startsWith("Недопустимые символы"));
    }

    @Test
    public void fetchedAddressesReplaceTheList() throws Exception {
        openConnections(NO_ADDRESSES);
        moveTo("Получ. с сервера...");
        Emu.key(Emu.FIRE);
        Emu.waitTitle("Адреса с сервера");
        // AddressFetcher's reply, as it queues it
        TaxiClientThread.enqueue(new AddressListItem(true, new String[] {"127.0.0.1:7070", "127.0.0.1"}, null));
        // In this list the second entry has no ":port" part; the whole list is refused and the
        // first slot stays empty.
        Emu.waitTitle("Ошибка");
        assertTrue(body().startsWith("Получены неверные параметры соединения."));
        assertEquals("", SettingsStore.getServers()[0]);
        Emu.key(Emu.LEFT_SOFT);
        TaxiClientThread.enqueue(new AddressListItem(true, new String[] {"127.0.0.1:7070", "127.0.0.2:7070"}, null));
        Emu.waitTitle("Соединения");
        assertEquals(7070, SettingsStore.getServerPort());
        assertEquals("127.0.0.2", SettingsStore.getServers()[1]);
        assertEquals("", SettingsStore.getServers()[2]);
    }

    @Test
    public void cleanupDeletesTheOrderStore() {
        startMenu();
        // One order and one message are stored first, so the test can show that cleaning "Заказы"
        // empties only the order store.
        OrderRecord order = new OrderRecord();
        order.text = "order";
        order.description = "";
        assertTrue(OrdersStore.instance2.addRecord(order));
        TimedEvent message = new TimedEvent();
        message.text = "message";
        assertTrue(MessageStore.instance.addRecord(message));
        Emu.open("Очист.память");
        Emu.waitTitle("Очист.памяти");
        Emu.open("Заказы");
        Emu.waitTitle("Выполнено!");
        assertEquals(0, OrdersStore.instance2.getRecordIds(null).size());
        assertTrue(MessageStore.instance.getRecordIds(null).size() > 0);
    }

    @Test
    public void tariffFilterSavesAndQueuesSettings() throws Exception {
        startMenu();
        // All filter values start at zero with the filter off.
        SessionStore.saveSettings(false, 0, 0, 0, 0);
        Emu.open("Фильтр по тарифу");
        Emu.waitTitle("Фильтр по тарифу");
        // FIRE toggles the first row (the filter switch), then DOWN and FIRE open the next field,
        // where the minimum fare is typed.
        Emu.key(Emu.FIRE, Emu.DOWN, Emu.FIRE);
        Emu.type("150");
        // The save both stores the values and queues exactly one command of type 30 that carries
        // them.
        Vector sent = queued(Emu.RIGHT_SOFT);
        assertTrue(SessionStore.isFilterEnabled());
        assertEquals(150.0, SessionStore.getMinFare(), 0);
        assertEquals(1, sent.size());
        FilterCommand item = (FilterCommand) sent.elementAt(0);
        assertEquals(30, item.getType());
        assertTrue(item.tariffFilterOn);
        assertEquals(150.0, item.minFare, 0);
    }

    @Test
    public void tariffFilterRefusesANegativeValue() throws Exception {
        startMenu();
        // The km value starts at 5, so the unchanged 5 after the refusal shows that nothing was
        // stored.
        SessionStore.saveSettings(true, 100, 5, 10, 0);
        Emu.open("Фильтр по тарифу");
        Emu.waitTitle("Фильтр по тарифу");
        // Two DOWNs reach the km field; typing -5 there is refused before any command is queued.
        Emu.key(Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.type("-5");
        assertEquals(0, queued(Emu.RIGHT_SOFT).size());
        Emu.waitTitle("Ошибка");
        assertEquals("Количество километров в минималке не может быть отрицательным.", body());
        assertEquals(5.0, SessionStore.getKmInMinFare(), 0);
    }

    @Test
    public void onAirViewSavesFolderLayout() {
        startMenu();
        // All view settings start at zero, so a read-back of 1 or 16 can only come from the form.
        SettingsStore.saveUi(0, 0, "", 0, 0, 0, 0, 0, 0);
        Emu.open("Вид...");
        Emu.waitTitle("Настройка вида");
        Emu.open("Эфир...");
        Emu.waitTitle("Вид эфира");
        // DOWN and FIRE pick the second layout choice, which is stored as 1.
        Emu.key(Emu.DOWN, Emu.FIRE);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Настройка вида");
        assertEquals(1, SettingsStore.getFolderLayout());
    }

    @Test
    public void fontSettingsSaveSize() {
        startMenu();
        SettingsStore.saveUi(0, 0, "", 0, 0, 0, 0, 0, 0);
        Emu.open("Вид...");
        Emu.waitTitle("Настройка вида");
        Emu.open("Шрифт...");
        Emu.waitTitle("Шрифт");
        // The third size choice is stored as 16.
        Emu.key(Emu.DOWN, Emu.DOWN, Emu.FIRE);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Шрифт сохранён");
        assertEquals(16, SettingsStore.getFontSize());
    }

    @Test
    public void notificationSettingsSaveTheEvent() {
        startMenu();
        Emu.open("Наст.оповещения...");
        Emu.waitTitle("Наст.оповещения");
        Emu.open("Приход заказа");
        Emu.waitTitle("Настройка оповещения");
        // The current vibration flag of alert mode 0 is read first, so the test can expect its
        // opposite after one FIRE on the first row.
        boolean vibration = AlertPlayer.findAlert(0).vibrationOn;
        Emu.key(Emu.FIRE);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Наст.оповещения");
        assertEquals(!vibration, AlertPlayer.findAlert(0).vibrationOn);
        boolean stored = false;
        Vector saved = SettingsStore.loadNotifications();
        // Passes when any stored alert with mode 0 holds the flipped flag.
        for (int i = 0; i < saved.size(); i++) {
            AlertSettings alert = (AlertSettings) saved.elementAt(i);
            stored |= alert.mode == 0 && alert.vibrationOn == !vibration;
        }
        assertTrue(stored);
    }

    @Test
    public void lightSettingsSaveTheImplementation() throws Exception {
        openLightSettings();
        moveTo("Nokia");
        Emu.key(Emu.FIRE);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Настройка оповещения");
        // The in-memory type is reset to 0 before loading, so the 1 read back must come from what
        // was stored.
        SettingsStore.setLightType(0);
        SettingsStore.loadLight();
        assertEquals(1, SettingsStore.getLightType());
    }

    @Test
    public void backlightTestCountsDownAndLights() throws Exception {
        openLightSettings();
        moveTo("2сек");
        Emu.key(Emu.FIRE);
        Emu.waitTitle("Проверка подсветки");
        // The countdown text belongs to the form's owner, so the wait reads that FormText
        // directly.
        final FormText time = BacklightScreen.getTimeItem(BacklightCheckForm.getOwner((BacklightCheckForm) Emu.screen()));
        Emu.waitFor("the light", () -> "Подсветка включена".equals(time.text));
    }

    @Test
    public void leavingTheBacklightTestStopsTheCountdown() throws Exception {
        openLightSettings();
        moveTo("1мин");
        Emu.key(Emu.FIRE);
        Emu.waitTitle("Проверка подсветки");
        // Waiting for a value under 60 makes sure the countdown has started before the form is
        // left.
        Emu.waitFor("the countdown", () -> BacklightScreen.getRemainingSeconds() < 60);
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Настройка подсветки");
        int left = BacklightScreen.getRemainingSeconds();
        // 1.5 s with no change to the remaining seconds shows the countdown stopped when the form
        // closed.
        Emu.sleep(1500);
        assertEquals(left, BacklightScreen.getRemainingSeconds());
    }

    @Test
    public void infoOpens() {
        startMenu();
        Emu.open("Информация");
        Emu.waitTitle("Информация");
    }

    @Test
    public void contactsOpen() {
        startMenu();
        Emu.open("Контакты");
        Emu.waitTitle("Контакты");
    }
}
