package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * Settings, the meter session, orders and messages kept in RMS. "After a restart" is read through
 * Restart: the program's classes loaded afresh over the same record stores, as the MIDlet's next
 * start finds them.
 */
public class StorageTest {
    @Test
    public void callsignAndPasswordSurviveRestart() throws Exception {
        Emu.startMenu();
        Emu.open("Позывной...");
        Emu.waitTitle("Позывной");
        type("4711");
        Emu.key(Emu.DOWN);
        type("secret");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Стартовое меню");
        Restart next = new Restart();
        assertEquals("4711", next.call("SettingsStore", "getLoginUser"));
        assertEquals("secret", next.call("SettingsStore", "getLoginPassword"));
        assertEquals(Boolean.TRUE, next.call("SettingsStore", "hasLogin"));
    }

    @Test
    public void connectionAddressesPortAndChosenAddressSurviveRestart() throws Exception {
        serve();
        Emu.startMenu();
        SettingsStore.saveLogin("101", "secret");
        Emu.open("Соединения...");
        Emu.waitTitle("Соединения");
        type(String.valueOf(port));
        downTo("IP-адрес 1:");
        type("");
        downTo("IP-адрес 2:");
        type("127.0.0.1");
        downTo("IP-адрес 3:");
        type("192.168.0.3");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Стартовое меню");
        Emu.key(Emu.UP, Emu.UP);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Открыться");
        Emu.open("IP-адрес 2");
        Emu.waitTitle("Главная");
        Restart next = new Restart();
        assertArrayEquals(new String[] {"", "127.0.0.1", "192.168.0.3"}, (String[]) next.call("SettingsStore", "getServers"));
        assertEquals(port, next.call("SettingsStore", "getServerPort"));
        // The index is zero-based, so "IP-адрес 2" is index 1.
        assertEquals(1, next.call("SettingsStore", "getServerIndex"));
    }

    @Test
    public void notificationAndBacklightSettingsSurviveRestart() throws Exception {
        Emu.startMenu();
        Emu.open("Наст.оповещения...");
        Emu.waitTitle("Наст.оповещения");
        Emu.open("Приход сообщения");
        Emu.waitTitle("Настройка оповещения");
        downTo("Вибрация");
        Emu.key(Emu.FIRE);
        downTo("Нет");
        Emu.key(Emu.FIRE);
        Emu.key(Emu.UP, Emu.UP);
        downTo("Настройка подсветки");
        Emu.key(Emu.FIRE);
        Emu.waitTitle("Настройка подсветки");
        downTo("Sony Ericsson");
        Emu.key(Emu.FIRE);
        downTo("1/2сек");
        Emu.key(Emu.FIRE);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Настройка оповещения");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Наст.оповещения");

        Restart next = new Restart();
        // A daemon Timer here keeps the JVM free to exit.
        next.call("AlertPlayer", "initialize", new java.util.Timer(true));
        for (int mode : new int[] {1, 7}) {
            Object alert = next.call("AlertPlayer", "findAlert", mode);
            assertEquals(false, field(alert, "vibrationOn"));
            assertEquals(0, field(alert, "soundType"));
        }
        // Only the alerts for modes 1 and 7 were edited, so mode 0 must still have its own values.
        Object orderAlert = next.call("AlertPlayer", "findAlert", 0);
        assertEquals(true, field(orderAlert, "vibrationOn"));
        assertEquals(2, field(orderAlert, "soundType"));
        assertEquals(true, next.call("SettingsStore", "loadLight"));
        assertEquals(2, next.call("SettingsStore", "getLightType"));
        assertEquals(500, next.call("SettingsStore", "getLightDuration"));
    }

    @Test
    public void viewSettingsSurviveRestart() throws Exception {
        Emu.startMenu();
        Emu.open("Вид...");
        Emu.waitTitle("Настройка вида");
        Emu.open("Шрифт...");
        Emu.waitTitle("Шрифт");
        downTo("Большой");
        Emu.key(Emu.FIRE);
        downTo("Жирный");
        Emu.key(Emu.FIRE);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Шрифт сохранён");
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Настройка вида");
        Emu.key(Emu.UP);
        Emu.open("Эфир...");
        Emu.waitTitle("Вид эфира");
        downTo("Горячие / предварительные");
        Emu.key(Emu.FIRE);
        downTo("Уползает вниз");
        Emu.key(Emu.FIRE);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Настройка вида");

        login();
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Меню");
        Emu.open("Настройки...");
        Emu.waitTitle("Настройки");
        Emu.open("Темы...");
        Emu.waitTitle("Темы");
        Emu.open("Ночная");
        Emu.waitTitle("Главная");
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Меню");
        Emu.open("Эфир...");
        Emu.waitTitle("Настройка эфира");
        Emu.open("Сортировка...");
        Emu.waitTitle("Сортировка эфира");
        // the stand-in server's configuration (ES 3) starts the driver on "Чужие внизу"
        downTo("По времени");
        Emu.key(Emu.FIRE);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Главная");

        Restart next = new Restart();
        assertEquals(16, next.call("SettingsStore", "getFontSize"));
        assertEquals(1, next.call("SettingsStore", "getFontStyle"));
        assertEquals(1, next.call("SettingsStore", "getFolderLayout"));
        assertEquals(1, next.call("SettingsStore", "getAirCursorMode"));
        assertEquals("dark_theme", next.call("SettingsStore", "getThemeName"));
        assertEquals(0, next.call("SettingsStore", "getSortMode"));
    }

    @Test
    public void arrivalTimeDefaultsSurviveRestart() throws Exception {
        login();
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Меню");
        Emu.open("Настройки...");
        Emu.waitTitle("Настройки");
        Emu.open("Заказ-центр.кнопка...");
        Emu.waitTitle("Заказ-центр.кнопка");
        Emu.open("От диспетчерской...");
        Emu.waitTitle("От диспетчерской");
        Emu.open("30 мин");
        Emu.waitTitle("Заказ-центр.кнопка");
        Emu.open("Из эфира...");
        Emu.waitTitle("Из эфира");
        Emu.open("20 мин");
        Emu.waitTitle("Заказ-центр.кнопка");
        Restart next = new Restart();
        assertEquals(30, next.call("SettingsStore", "getDispatcherArrivalTime"));
        assertEquals(20, next.call("SettingsStore", "getAirArrivalTime"));
    }

    @Test
    public void tariffFilterSurvivesRestart() throws Exception {
        Emu.startMenu();
        Emu.open("Фильтр по тарифу");
        Emu.waitTitle("Фильтр по тарифу");
        Emu.key(Emu.FIRE);
        downTo("Стоимость минималки");
        type("150");
        downTo("Км в минималке");
        type("5");
        downTo("Тариф за 1км");
        type("12.5");
        downTo("Сектор ИЛИ тариф");
        Emu.key(Emu.FIRE);
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Стартовое меню");
        Restart next = new Restart();
        next.call("SessionStore", "loadSettings");
        assertEquals(true, next.call("SessionStore", "isFilterEnabled"));
        assertEquals(150.0, next.call("SessionStore", "getMinFare"));
        assertEquals(5.0, next.call("SessionStore", "getKmInMinFare"));
        assertEquals(12.5, next.call("SessionStore", "getRatePerKm"));
        assertEquals(1, next.call("SessionStore", "getCombination"));
    }

    @Test
    public void infoShowsTheStoresFigures() throws Exception {
        Emu.startMenu();
        // One message is stored so that the message count checked below is above zero.
        storeMessage("Информация о хранилищах", 0);
        Emu.open("Информация");
        Emu.waitTitle("Информация");
        String texts = "";
        for (Object row : rows()) {
            texts += row instanceof FormText ? ((FormText) row).text + "\n" : "";
        }
        assertTrue(MessageStore.instance.getSize() > 0);
        // The backslash after the number keeps a count of 1 from matching a longer one such as 12.
        assertTrue(texts, texts.contains("Rms-заказы: " + OrdersStore.instance2.getSize() + "\\"));
        assertTrue(texts, texts.contains("Rms-сообщения: " + MessageStore.instance.getSize() + "\\"));
    }

    @Test
    public void ordersAndMessagesFromTheServerAreStoredAndListed() throws Exception {
        login();
        server.println("<D><T>27</T><I><N>1002</N><T>ул. Лесная, 3&#xa;к подъезду</T><P>+70000000011</P><D>3</D><W>1</W>"
                + "<Settings TimeTaximeter=\"Enabled\"/></I></D>");
        Emu.waitTitle("Заказ");
        Emu.key(Emu.LEFT_SOFT);
        server.println("<D><T>11</T><I><T>Сообщение для хранилища</T></I></D>");
        Emu.waitTitle("Новое сообщение:");
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Главная");
        downTo("Вып.зак.");
        Emu.key(Emu.FIRE);
        Emu.waitFor("the orders", () -> Emu.title().endsWith("Заказы"));
        assertEquals("ул. Лесная, 3", list().getItem(0).texts[0]);
        Emu.key(Emu.LEFT_SOFT);
        downTo("Сообщ.");
        Emu.key(Emu.FIRE);
        Emu.waitFor("the messages", () -> Emu.title().endsWith("Сообщения"));
        assertTrue(list().getItem(0).texts[0].startsWith("Сообщение для хранилища"));

        Restart next = new Restart();
        Object orders = next.field("OrdersStore", "instance2");
        // The (Object) cast passes one null argument. Without it the null becomes the varargs
        // array itself, and args.length throws.
        Object order = invoke(orders, "getOrder", ((Vector) invoke(orders, "getRecordIds", (Object) null)).elementAt(0));
        assertEquals(1002, field(order, "orderNumber"));
        // The server's &#xa; arrives as a newline. The list above shows only the text before it.
        assertEquals("ул. Лесная, 3\nк подъезду", field(order, "text"));
        assertEquals("+70000000011", field(order, "description"));
        assertEquals(1, field(order, "state"));
        Object messages = next.field("MessageStore", "instance");
        Object message = invoke(messages, "readMessage", ((Vector) invoke(messages, "getRecordIds", (Object) null)).elementAt(0));
        assertEquals("Сообщение для хранилища", field(message, "text"));
    }

    @Test
    public void anUnreadableMessageRecordDoesNotStopTheListsStart() throws Exception {
        Emu.start();
        // A one-byte record cannot be read as a message. The finally block removes it and rebuilds
        // the list, so later tests see a readable store.
        int broken = MessageStore.instance.openStore().addRecord(new byte[] {1}, 0, 1);
        try {
            MessageList.init(); // as the session's start runs it
            assertEquals(MessageStore.instance.getRecordIds(null).size(), ((Vector) Emu.field(MessageList.class, null, "messages")).size());
        } finally {
            MessageStore.instance.openStore().deleteRecord(broken);
            MessageList.init();
        }
    }

    @Test
    public void meterSessionStartedPausedAndFinishedIsRestoredAtStartUp() throws Exception {
        login();
        server.println("<D><T>27</T><I><N>1001</N><T>ул. Садовая, 7</T><P>+70000000010</P><D>3</D><W>1</W>"
                + "<Settings TimeTaximeter=\"Enabled\"/></I></D>");
        Emu.waitTitle("Заказ");
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Главная");
        downTo("Вып.зак.");
        Emu.key(Emu.FIRE);
        Emu.waitFor("the orders", () -> Emu.title().endsWith("Заказы"));
        Emu.key(Emu.FIRE);
        Emu.waitTitle("Заказ");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Меню заказа");
        Emu.open("Почасовка");
        Emu.waitTitle("Старт почасовки");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Ожидание...");
        server.println("@meter-start.xml");
        Emu.waitTitle("Почасовка");
        Emu.key(Emu.FIRE);
        Emu.waitFor("the pause", () -> SessionStore.isPaused());

        Restart next = new Restart();
        next.call("SessionStore", "restoreState");
        assertEquals(true, next.call("SessionStore", "isRunning"));
        assertEquals(1, next.call("SessionStore", "getPhase"));
        assertEquals(true, next.call("SessionStore", "isPaused"));
        assertEquals(1001, next.call("SessionStore", "getOrderId"));
        // Both class sets read the same record, so the start time and record id must be identical.
        assertEquals(SessionStore.getOrderRecordId(), next.call("SessionStore", "getOrderRecordId"));
        assertEquals(SessionStore.getStartTime(), next.call("SessionStore", "getStartTime"));
        assertEquals(500.0, next.call("SessionStore", "getMinCost"));
        assertEquals(60.0, next.call("SessionStore", "getMinMinutes"));
        assertEquals(8.0, next.call("SessionStore", "getCostPerMinute"));
        assertEquals(1, ((Vector) next.call("SessionStore", "getConditions")).size());
        // the next start: startApp's restoreState, then "Вход" reopens the meter
        SessionStore.restoreState();
        Emu.startMenu();
        Emu.open("Вход");
        Emu.waitTitle("Почасовка");
        // Because the session was saved paused, reopening it focuses "Возобновить".
        assertEquals("Возобновить", focusedCaption());

        downTo("Финиш...");
        Emu.key(Emu.FIRE);
        Emu.waitTitle("Подтверждение");
        Emu.key(Emu.RIGHT_SOFT);
        Emu.waitTitle("Чек");
        next = new Restart();
        next.call("SessionStore", "restoreState");
        assertEquals(2, next.call("SessionStore", "getPhase"));
        assertEquals(false, next.call("SessionStore", "isPaused"));
        // Elapsed time is fixed at finish, so the stored value equals the live one.
        assertEquals(SessionStore.getElapsed(), next.call("SessionStore", "getElapsed"));
        SessionStore.restoreState();
        Emu.startMenu();
        Emu.open("Вход");
        Emu.waitTitle("Чек");
        assertTrue(((FormText) rows().elementAt(0)).text.startsWith("Ожидание подтверждения завершения от сервера"));
    }

    @Test
    public void aSessionStillWaitingForItsTariffsIsDroppedAtLogin() throws Exception {
        login();
        // The session is started but never reaches startSession, so it stays in phase 0 with no
        // tariffs.
        assertTrue(SessionStore.start(3002, storeOrder(3002, 1, System.currentTimeMillis())));
        SessionStore.restoreState();
        login();
        assertFalse(SessionStore.isRunning());
        assertEquals(false, new Restart().call("SessionStore", "isRunning"));
    }

    @Test
    public void sessionStoreTimesPausesAndFinish() throws Exception {
        Emu.start();
        assertTrue(SessionStore.start(11, 4));
        assertTrue(SessionStore.isRunning());
        assertEquals(0, SessionStore.getPhase());
        assertTrue(SessionStore.startSession("T", 5, 1, 1, "M", 300.0, 30.0, "P", 10.0, null));
        assertEquals(1, SessionStore.getPhase());
        assertEquals(0, SessionStore.getConditions().size());
        assertTrue(SessionStore.pause());
        Emu.sleep(60);
        assertTrue(SessionStore.resume());
        long paused = SessionStore.getPausedTime();
        assertTrue(paused >= 60);
        assertTrue(SessionStore.pause());
        Emu.sleep(40);
        assertTrue(SessionStore.finish());
        // A pause still open at finish is closed, and its length is added to the paused time.
        assertFalse("finish closes an open pause", SessionStore.isPaused());
        assertTrue(SessionStore.getPausedTime() >= paused + 40);
        assertTrue(SessionStore.getElapsed() >= SessionStore.getPausedTime());
        assertEquals(2, SessionStore.getPhase());

        Restart next = new Restart();
        next.call("SessionStore", "restoreState");
        assertEquals(SessionStore.getElapsed(), next.call("SessionStore", "getElapsed"));
        assertEquals(SessionStore.getPausedTime(), next.call("SessionStore", "getPausedTime"));
        assertEquals(2, next.call("SessionStore", "getPhase"));

        SessionStore.discard();
        assertFalse(SessionStore.isRunning());
        next = new Restart();
        next.call("SessionStore", "restoreState");
        assertEquals("a discarded session is gone from RMS", false, next.call("SessionStore", "isRunning"));

        // an unreadable record drops the session at start-up
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("HourlySession", true);
        // As storeSession writes it, a record starts with the phase as an int. These four bytes
        // hold phase 1 and nothing more, so the read fails on the next field.
        store.addRecord(new byte[] {0, 0, 0, 1}, 0, 4);
        store.closeRecordStore();
        SessionStore.restoreState();
        assertFalse(SessionStore.isRunning());
        next = new Restart();
        next.call("SessionStore", "restoreState");
        assertEquals(false, next.call("SessionStore", "isRunning"));
    }

    @Test
    public void meterFareFollowsTheTariff() throws Exception {
        Emu.start();
        long now = System.currentTimeMillis();
        // finished: 55 min with a 10 min pause; 300 for the first 30 min, then 10 a minute; +10, then +10 %
        storeSession(2, now - 55 * MIN, 55 * MIN, false, 0, 10 * MIN, 30, conditions(0, 10, 1, 10));
        // 55 min minus the 10 min pause leaves 45 min. The first 30 are covered by the minimum of
        // 300, and the other 15 at 10 a minute add 150. Condition 0 adds 10, giving 460, and
        // condition 1 adds 10 %, giving 506. The check text shows this rounded up to a multiple of
        // 5, which is 510.00.
        assertEquals((300 + 15 * 10 + 10) * 1.1, MeterController.totalCost(), 1e-9);
        assertTrue(MeterController.buildCheckText(), MeterController.buildCheckText().contains("Стоимость:\n510.00 "));
        // timing and paused: the clock stands at the pause
        storeSession(1, now - 40 * MIN, 0, true, now - 10 * MIN, 0, 20, new Vector());
        // The session started 40 min ago and has been paused for the last 10, so it counts 30 min.
        // That is 10 min past the 20 min minimum, so 300 + 100.
        assertEquals(300 + 10 * 10, MeterController.totalCost(), 1e-6);
        // within the minimum tariff, and never below it
        storeSession(2, now - 20 * MIN, 20 * MIN, false, 0, 0, 30, new Vector());
        assertEquals(300, MeterController.totalCost(), 1e-9);
        storeSession(2, now - 50 * MIN, 50 * MIN, false, 0, 0, 30, conditions(0, -1000));
        // 300 + 20 × 10 = 500, minus 1000, is held at the minimum of 300.
        assertEquals(300, MeterController.totalCost(), 1e-9);
    }

    @Test
    public void cleanupClearsWhatItNames() throws Exception {
        Emu.startMenu();
        storeMessage("Очистка", System.currentTimeMillis());
        storeOrder(4001, 0, System.currentTimeMillis());
        Emu.open("Очист.память");
        Emu.waitTitle("Очист.памяти");
        Emu.open("Сообщения");
        Emu.waitTitle("Выполнено!");
        assertEquals(0, MessageStore.instance.getRecordIds(null).size());
        // Clearing "Сообщения" must leave the orders alone.
        assertTrue(OrdersStore.instance2.getRecordIds(null).size() > 0);
        Emu.key(Emu.LEFT_SOFT);
        Emu.waitTitle("Очист.памяти");
        // A new message is stored so the combined cleanup has messages to remove.
        storeMessage("Очистка", System.currentTimeMillis());
        Emu.open("Заказы+сообщения");
        Emu.waitTitle("Выполнено!");
        assertEquals(0, MessageStore.instance.getRecordIds(null).size());
        assertEquals(0, OrdersStore.instance2.getRecordIds(null).size());
    }

    @Test
    public void clearingOrdersKeepsTheRunningMetersOrder() throws Exception {
        Emu.start();
        long now = System.currentTimeMillis();
        int meterOrder = storeOrder(5001, 1, now);
        storeOrder(5002, 1, now);
        // A second order with the meter's number but a different record id is kept only if the
        // record id matches, and this one must go.
        storeOrder(5001, 2, now);
        assertTrue(SessionStore.start(5001, meterOrder));
        OrdersStore.instance2.deleteStore();
        Vector ids = OrdersStore.instance2.getRecordIds(null);
        assertEquals(1, ids.size());
        assertEquals(meterOrder, ((Integer) ids.elementAt(0)).intValue());
        SessionStore.discard();
        // Once the session is discarded, nothing holds an order and the store empties.
        OrdersStore.instance2.deleteStore();
        assertEquals(0, OrdersStore.instance2.getRecordIds(null).size());
    }

    @After
    public void dropTheMeterSession() {
        SessionStore.discard();
    }

    /**
     * One minute in milliseconds.
     */
    static final long MIN = 60000;

    /**
     * Arguments come in pairs of type and value, and an odd count throws at i + 1. Names are
     * numbered by the pair's even index.
     */
    static Vector conditions(double... typesAndValues) {
        Vector conditions = new Vector();
        for (int i = 0; i < typesAndValues.length; i += 2) {
            conditions.addElement(new Condition((int) typesAndValues[i], "Условие " + i, typesAndValues[i + 1]));
        }
        return conditions;
    }

    /** Leaves a session in RMS as an earlier run left it (minimum 300, 10 a minute, ceil to 5) and restores it. */
    static void storeSession(int phase, long start, long elapsed, boolean paused, long pauseStart, long pausedTime,
            double minMinutes, Vector conditions) throws Exception {
        // The fields are written in the order restoreState reads them back, and a change on either
        // side must be made on both.
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        out.writeInt(phase);
        out.writeInt(1);
        out.writeInt(1);
        out.writeUTF("Почасовой");
        out.writeDouble(5);
        out.writeInt(1);
        out.writeInt(1);
        out.writeUTF("Мин.");
        out.writeDouble(300);
        out.writeDouble(minMinutes);
        out.writeUTF("Поминутно");
        out.writeDouble(10);
        out.writeInt(conditions.size());
        for (int i = 0; i < conditions.size(); i++) {
            Condition condition = (Condition) conditions.elementAt(i);
            out.writeInt(condition.type);
            out.writeUTF(condition.name);
            out.writeDouble(condition.value);
        }
        out.writeLong(start);
        out.writeLong(elapsed);
        out.writeBoolean(paused);
        out.writeLong(pauseStart);
        out.writeLong(pausedTime);
        // The session is discarded first so that the record added below is the only one in
        // "HourlySession".
        SessionStore.discard();
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("HourlySession", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        // Static state then holds this record, as it would after the program's next start.
        SessionStore.restoreState();
    }

    /** Stores an order as TaxiClientThread does when the server gives one; returns its record id. */
    static int storeOrder(int number, int state, long time) {
        OrderRecord order = new OrderRecord();
        order.orderNumber = number;
        order.text = "Заказ " + number;
        order.description = "";
        order.timeMillis = time;
        order.state = state;
        assertTrue(OrdersStore.instance2.addRecord(order));
        // This is the record id as it stands after addRecord, and getOrder and SessionStore.start
        // take it.
        return order.recordId;
    }

    static int port;
    static java.io.PrintStream server;

    /** Starts the stand-in dispatch server (callsign 101, password secret); its console is server. */
    static synchronized void serve() throws Exception {
        // A single server is started per JVM and shared by every test. Its console reads
        // System.in, which here is fed from the server stream.
        if (server == null) {
            // A free port is taken from the system and released so the dispatch server can bind
            // it.
            java.net.ServerSocket free = new java.net.ServerSocket(0);
            port = free.getLocalPort();
            free.close();
            java.io.PipedOutputStream console = new java.io.PipedOutputStream();
            System.setIn(new java.io.PipedInputStream(console));
            // Autoflush makes each println reach the server at once.
            server = new java.io.PrintStream(console, true, "UTF-8");
            Thread thread = new Thread(() -> {
                try {
                    stubserver.DispatchServer.main(new String[] {String.valueOf(port), "101", "secret"});
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            // As a daemon, the thread does not keep the JVM alive after the tests.
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** Logs in at the stand-in server from the start menu's "Вход" and waits for the main screen. */
    static void login() throws Exception {
        serve();
        Emu.startMenu();
        SettingsStore.saveLogin("101", "secret");
        // Only one address is set, at index 0, on the port the server was given.
        SettingsStore.saveConnection(new String[] {"127.0.0.1"}, port, 0);
        Emu.open("Вход");
        Emu.waitTitle("Главная");
    }

    /** The current screen's list. */
    static ScrollList list() throws Exception {
        return (ScrollList) content();
    }

    /** The current form's rows. */
    static Vector rows() throws Exception {
        return ((ScrollPanel) content()).items;
    }

    static Object content() throws Exception {
        return Emu.field(ComposedScreen.class, Emu.screen(), "content");
    }

    /**
     * This looks up the object's own class rather than a compile-time type, so it also works on
     * instances made by a Restart loader. Only public fields are found.
     */
    static Object field(Object object, String name) throws Exception {
        return object.getClass().getField(name).get(object);
    }

    static Object invoke(Object object, String method, Object... args) throws Exception {
        return invoke(object.getClass(), object, method, args);
    }

    /**
     * This takes the first public method with the right name and argument count. Overloads of
     * equal arity are told apart by nothing, and getMethods has no fixed order. Boxed arguments
     * are unboxed by Method.invoke, and static methods are called with a null object.
     */
    static Object invoke(Class<?> type, Object object, String method, Object... args) throws Exception {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                return m.invoke(object, args);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + method);
    }

    /** Stores a message as TaxiClientThread does when one arrives. */
    static TimedEvent storeMessage(String text, long time) {
        TimedEvent event = new TimedEvent();
        event.text = text;
        event.time = time;
        assertTrue(MessageStore.instance.addRecord(event));
        return event;
    }





    /** Opens the focused input field's text box and types the text. */
    static void type(String text) throws Exception {
        Emu.key(Emu.FIRE);
        Emu.type(text);
    }

    /** Presses DOWN until the row with this caption has the focus. */
    static void downTo(String caption) throws Exception {
        // Matching is by prefix, and at most 30 presses are made. A missing caption reads as
        // "null", and the assertion shows where the focus stopped.
        for (int i = 0; i < 30 && !String.valueOf(focusedCaption()).startsWith(caption); i++) {
            Emu.key(Emu.DOWN);
        }
        assertTrue(focusedCaption(), String.valueOf(focusedCaption()).startsWith(caption));
    }

    static String focusedCaption() throws Exception {
        Vector rows = rows();
        for (int i = 0; i < rows.size(); i++) {
            FormItem row = (FormItem) rows.elementAt(i);
            // The caption is taken from the first focused row by its type. It is null for other
            // row types or when nothing is focused.
            if (row.isFocusable() && row.isFocused()) {
                return row instanceof InputField ? ((InputField) row).title : row instanceof CheckBox ? ((CheckBox) row).caption
                        : row instanceof ChoiceItem ? ((ChoiceItem) row).label : row instanceof Button ? ((Button) row).caption
                        : row instanceof FormText ? ((FormText) row).text : null;
            }
        }
        return null;
    }

    /** The program's classes loaded afresh, so their static state is read again from RMS. */
    static class Restart extends URLClassLoader {
        Restart() {
            // The search path is wherever SettingsStore was loaded from, and the parent is the
            // test's own loader.
            super(new URL[] {SettingsStore.class.getProtectionDomain().getCodeSource().getLocation()},
                    StorageTest.class.getClassLoader());
        }

        /**
         * Names under "unnamed." are defined again by this loader from the program's location, so
         * every such class starts with fresh static state. All other names go to the parent, so
         * JUnit and the javax.microedition.rms classes stay shared and the record stores are the
         * very ones the running program wrote. The findLoadedClass check keeps a second request
         * from defining the class twice.
         */
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            if (!name.startsWith("unnamed.")) {
                return super.loadClass(name, resolve);
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> c = findLoadedClass(name);
                return c != null ? c : findClass(name);
            }
        }

        Object field(String className, String name) throws Exception {
            return loadClass("unnamed." + className).getField(name).get(null);
        }

        /**
         * Classes in the result are this loader's copies. Strings and boxed primitives come from
         * the shared boot classes, so assertEquals works on them; instances of program classes
         * cannot be cast to the test's types and are read with field and invoke.
         */
        Object call(String className, String method, Object... args) throws Exception {
            return invoke(loadClass("unnamed." + className), null, method, args);
        }
    }
}

