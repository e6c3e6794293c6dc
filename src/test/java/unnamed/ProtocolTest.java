/*
 * Runs the real client from start to finish: each test logs in through the start menu against a
 * Peer listening on a loopback port, then exchanges framed packets with it. Tests check both the
 * requests the client sends, flattened into strings such as "T=9 N=1001", and what reaches the
 * screens and stores. Peer reproduces the wire format: a varint length prefix, and in crypto mode
 * a 0x10 frame holding an XML part and an encrypted record section. The tests after the rules
 * marker call the codecs directly, without a connection. All tests share one emulator per JVM, so
 * the @After hook takes the client offline after each test.
 */
package unnamed;

import nanoxml.XMLElement;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

/**
 * The wire protocol and the client thread: the MIDlet's own TaxiClientThread, started from the start
 * menu's "Вход", against a dispatch server end (Peer) on a loopback socket.
 */
public class ProtocolTest {
    /**
     * Configuration reply of type 3 that login sends after the login request.
     * configurationIsApplied checks that its sectors, extra functions, dispatcher contact, SOS
     * caption and currency arrive. Its single E entry, order 2001, is the on-air order that later
     * tests remove or take.
     */
    static final String CONFIG = "<D><T>3</T><I><P Interval=\"60\">90</P><O>60</O><M>10</M><NS>1</NS>"
            + "<S>Центр\nВокзал</S><DM>Перерыв\n101\n\nЗаправка\n102</DM><CD>Диспетчерская\n+70000000001</CD>"
            + "<FP AddStandardTimesMinutes=\"False\">ML;MD;SM;TT;EFCI;ET20;DT30;LT40</FP>"
            + "<E>2001\n0\nул. Ленина, 5\n250 руб.\n0\n0\n0\n0\n0</E><SosCaption>Тревога</SosCaption><I>c:руб.</I></I></D>";
    /**
     * Server end for the current test. It is null until start runs, so offline skips tests that
     * never opened a connection.
     */
    Peer peer;

    @After
    public void offline() throws Exception {
        // T=4 takes the client offline without a reconnect, so the next test starts clean.
        if (peer != null) {
            // Failures are ignored, because tests such as the refused login have already seen the
            // connection close.
            try {
                peer.send("<D><T>4</T></D>", null);
                // Reads until the client closes its end, so the client is offline before the next
                // test runs.
                while (peer.in.read() >= 0) {
                }
            } catch (Exception e) {
            }
            peer.close();
        }
    }

    @Test
    public void logsInPlain() throws Exception {
        // Plain login: the request arrives as XML only, with no record section.
        String login = login(false);
        // SR=1 is optional. SF is empty and the filter is Disabled because
        // requestsLeaveWithTheirTypeAndFields resets both at its end. IP= holds the loopback
        // address and the Peer's port, as saved in start.
        assertTrue(login, login.matches("T=2 L=101 P=secret( SR=1)? V=1\\.5\\.33 PM=\\S+ IP=127\\.0\\.0\\.1:" + peer.port()
                + " SF= TariffsCalculator@TimeAlgorythms=1 TariffsFilter@State=Disabled"));
        // A plain connection carries no records.
        assertEquals(0, peer.args.size());
        Emu.waitFor("the open status", () -> mainText("titleItem").startsWith("Открыт"));
        assertEquals("Главная", Emu.title());
    }

    @Test
    public void logsInCryptoWithRecordsBothWays() throws Exception {
        String login = login(true);
        assertTrue(login, login.startsWith("T=2 L=101 P=secret"));
        // Five records: tag 0 holds the client's new key, tags 16 and 17 hold addresses, tag 18
        // holds the call sign as an int and tag 19 holds the password.
        assertEquals(5, peer.args.size());
        // Peer.read has already made this tag-0 key its encoder, so everything the Peer sends from
        // now on is encrypted with it.
        assertTrue(peer.arg(0).bytes.length >= 90);
        // Tag 16 ends with the client's own end of the socket, which the Peer sees as the remote
        // port; tag 17 is the server address and port.
        assertTrue(peer.arg(16).text.endsWith("127.0.0.1:" + peer.socket.getPort()));
        assertEquals("127.0.0.1:" + peer.port(), peer.arg(17).text);
        assertArrayEquals(new int[] {101}, peer.arg(18).ints);
        assertEquals("secret", peer.arg(19).text);
        // A record sent to the client, then one more message from each side: both chains stay in step.
        peer.send("<D><T>5</T></D>", records(16, new Argument("x")));
        // The T=6 answer shows that the client decoded the frame carrying the record, so the
        // Peer's encoder and the client's decoder are in step.
        peer.read(6);
        // With minutes -1 there is no G. In crypto mode the order id goes in record 16 rather than
        // in N, so the XML flattens to just "T=23".
        TaxiClientThread.enqueueCommand(new TakeOrderCommand(2001, -1));
        assertEquals("T=23", peer.read(23));
        assertArrayEquals(new int[] {2001}, peer.arg(16).ints);
    }

    @Test
    public void wrongLoginIsRefusedWithoutReconnect() throws Exception {
        start(false);
        // The login request is read and dropped; only the refusal is under test.
        peer.read(2);
        // T=4 carrying status 6 and a reason text is the refusal.
        peer.send("<D><T>4</T><I><NS>6</NS><T>Нет такого позывного</T></I></D>", null);
        Emu.waitFor("the refusal", () -> mainText("titleItem").startsWith("Неверный позывной или пароль"));
        // The client closes the connection and does not connect again within Peer's 7-second
        // window.
        peer.expectClosed();
        peer.expectNoConnection();
    }

    @Test
    public void closedStateEndsSessionWithoutReconnect() throws Exception {
        login(false);
        // Status 5 in a T=14 ends the session in the same way as a refusal.
        peer.send("<D><T>14</T><I><NS>5</NS></I></D>", null);
        Emu.waitFor("the closed status", () -> mainText("titleItem").startsWith("Закрыт на отдых"));
        peer.expectClosed();
        peer.expectNoConnection();
    }

    @Test
    public void configurationIsApplied() throws Exception {
        login(false);
        // Item 7 showing the SOS caption marks the configuration as applied before the other
        // fields are checked.
        Emu.waitFor("the configuration", () -> "Тревога".equals(menu(MainMenu.class, "menu").getItem(7).texts[0]));
        assertEquals(Arrays.asList("Центр", "Вокзал"), Sectors.names);
        assertTrue(Sectors.countsShown);
        assertTrue(menu(MainMenu.class, "menu").getItem(3).selectable);
        assertEquals("Заправка", menu(ExtraFunctionsMenu.class, "extrasList").getItem(1).texts[0]);
        ScrollList dispatcher = menu(DispatcherMenu.class, "list");
        assertEquals("Диспетчерская", dispatcher.getItem(3).texts[0]);
        assertTrue(dispatcher.getItem(0).selectable);
        assertFalse(dispatcher.getItem(2).selectable);
        assertTrue(menu(OrderMenu.class, "menu").getItem(0).selectable);
        assertFalse(menu(OrderMenu.class, "menu").getItem(1).selectable);
        assertEquals(Arrays.asList(20), ArrivalsScreen.getArrivals());
        assertEquals(Arrays.asList(30), OrderAlert.getMinutes());
        assertTrue(MeterController.isEnabled());
        // The single E entry in CONFIG gives one on-air order.
        assertEquals("В эфире (1) ", mainText("onAirItem"));
        assertEquals("руб.", MainController.getCurrency());
    }

    @Test
    public void resumeAfterPauseKeepsTheRunningClient() throws Exception {
        login(false);
        Object client = Emu.field(TaxiClientThread.class, null, "instance");
        AppContext host = AppContext.instance;
        org.microemu.MIDletAccess access = org.microemu.MIDletBridge.getMIDletAccess(Midlet.MobileTaxiMIDletClass.getInstance());
        // Pauses and restarts the MIDlet the way the platform would. The same client thread and
        // host must survive, so startApp does not build a second client.
        access.pauseApp();
        access.startApp();
        assertSame(client, Emu.field(TaxiClientThread.class, null, "instance"));
        assertSame(host, AppContext.instance);
        assertEquals("Главная", Emu.title());
    }

    @Test
    public void reconnectsAfterDrop() throws Exception {
        login(false);
        // Closing the server side drops the connection; the client must connect again by itself.
        peer.socket.close();
        peer.accept();
        peer.send("<D><T>1</T></D>", null);
        // After a new greeting the client logs in again with the stored credentials.
        assertTrue(peer.read(2).startsWith("T=2 L=101 P=secret"));
    }

    @Test
    public void dispatcherMessageIsStoredAndShown() throws Exception {
        login(false);
        peer.send("<D><T>11</T><I><T>Заберите пассажира</T></I></D>", null);
        // The client acknowledges the pushed message with a T=0 request.
        assertEquals("T=0", peer.read(0));
        Emu.waitTitle("Новое сообщение:");
        Emu.key(Emu.RIGHT_SOFT);
        // Joins the text of every stored message, each followed by ';', so the new one is found
        // among messages left by earlier tests.
        Vector ids = MessageStore.instance.getRecordIds(null);
        String texts = "";
        for (int i = 0; i < ids.size(); i++) {
            texts += MessageStore.instance.readMessage(((Integer) ids.elementAt(i)).intValue()).text + ";";
        }
        assertTrue(texts, texts.contains("Заберите пассажира;"));
    }

    @Test
    public void offeredOrderIsShownAndAccepted() throws Exception {
        login(false);
        // Type 27 offers order 1001.
        peer.send("<D><T>27</T><I><N>1001</N><T>ул. Садовая, 7</T><P>+70000000010</P><D>1</D><W>2</W></I></D>", null);
        assertEquals("T=0", peer.read(0));
        Emu.waitTitle("Заказ: запрос");
        // FIRE accepts the offer, sending the same request as OfferAnswerCommand(1001, 1): N only,
        // no G.
        Emu.key(Emu.FIRE);
        assertEquals("T=9 N=1001", peer.read(9));
    }

    @Test
    public void airListChangesReachTheBoards() throws Exception {
        login(false);
        // A adds order 2003, which goes to the preliminary board, and D removes 2001, leaving the
        // on-air board from CONFIG empty.
        peer.send("<D><T>22</T><I><A>2003\n1\nул. Вокзальная\n300 руб.\n1\n0\n0\n0\n0</A><D>2001</D></I></D>", null);
        Emu.waitFor("the air list", () -> mainText("preliminaryItem").equals("Предвар. (1) "));
        assertEquals("В эфире (0) ", mainText("onAirItem"));
    }

    @Test
    public void statusAndClockReachTheMainScreen() throws Exception {
        login(false);
        // The status text is shown once the T=62 clock update that follows has been processed.
        peer.send("<D><T>14</T><I><NS Sector=\"Вокзал\" QueuePlace=\"2\">2</NS><T>Вокзал, место 2</T></I></D>", null);
        peer.send("<D><T>62</T><I><C>2030:1:2:3:4:5</C></I></D>", null);
        // Waits until Clock reports the year sent in C, which proves T=62 was handled.
        Emu.waitFor("the clock", () -> Clock.now().get(Calendar.YEAR) == 2030);
        assertTrue(mainText("titleItem").startsWith("Вокзал, место 2"));
    }

    @Test
    public void balanceAndSectorCountsArrive() throws Exception {
        login(false);
        // Creating the sector list sends a T=63 request.
        SectorList sectors = new SectorList(MainScreen.mainForm);
        assertEquals("T=63", peer.read(63));
        // The T=65 reply carries the balance and a count for the first sector, which the list
        // shows in its second column.
        peer.send("<D><T>65</T><I><T>b:n;1500\nsf:3;0</T></I></D>", null);
        Emu.waitFor("the balance", () -> mainText("balanceItem").equals("Баланс: 1500.0руб."));
        assertEquals("3", sectors.getItem(0).texts[1]);
        // The left soft key on the list sends T=64.
        Emu.key(Emu.LEFT_SOFT);
        assertEquals("T=64", peer.read(64));
    }

    @Test
    public void keyRotationReplacesTheSendChain() throws Exception {
        login(true);
        byte[] key = CipherChain.generateKey(new SecureRandom());
        // A T=72 with a tag-0 byte record hands the client a new key; the client must answer T=73.
        peer.send("<D><T>72</T></D>", records(0, new Argument(key)));
        assertEquals("T=73", peer.read(73));
        // From now on the client encrypts its records with the new key, so the Peer's decoder is
        // rebuilt from it.
        peer.decoder = CipherChain.fromBytes(key, false, new Random());
        TaxiClientThread.enqueueCommand(new TakeOrderCommand(2002, -1));
        // Decoding record 16 succeeds only if the client really switched keys.
        peer.read(23);
        assertArrayEquals(new int[] {2002}, peer.arg(16).ints);
    }

    @Test
    public void hourlyBillingRunsWithTheServer() throws Exception {
        login(false);
        OrderRecord order = new OrderRecord();
        order.orderNumber = 1001;
        order.text = "ул. Садовая, 7";
        order.description = "";
        OrdersStore.instance2.addRecord(order);
        // Starting the hourly meter sends T=67 with the order id and type Time.
        MeterController.startSession(MainScreen.mainForm, order, order.recordId);
        assertEquals("T=67 StartOrder@Id=1001 StartOrder@Type=Time", peer.read(67));
        // The start reply: success, then tariffs of 500 for the first 60 minutes and 8 per minute
        // after that, rounded up to a step of 1.
        peer.send("<D><T>68</T><I><StartOrderResult Id=\"1001\" Value=\"Success\"/><Tariffs Name=\"Почасовой\" Round=\"1\""
                + " RoundType=\"Ceil\" CalculationAlgorythm=\"1\"><MinTariff Type=\"Time\" Name=\"Первый час\" Cost=\"500\" Value=\"60\"/>"
                + "<Tariff Type=\"Time\" Name=\"Далее\" Cost=\"8\"/></Tariffs></I></D>", null);
        Emu.waitTitle("Почасовка");
        // Phase 1 means the tariffs were accepted and the clock is running.
        assertEquals(1, SessionStore.getPhase());
        // T=71 adds an Absolute condition of 50 to the running session.
        peer.send("<D><T>71</T><I><UpdateOrder Id=\"1001\"/><Conditions><Condition Type=\"Absolute\" Name=\"Багаж\" Value=\"50\"/>"
                + "</Conditions></I></D>", null);
        Emu.waitFor("the condition", () -> MeterController.buildCheckText().indexOf("Багаж") >= 0);
        // The dispatcher cancels the order: its hourly billing finishes and reports.
        peer.send("<D><T>11</T><I><T CancelledOrderNo=\"1001\">Заказ снят</T></I></D>", null);
        String finish = peer.read(69);
        // The test runs well inside the 60 minutes, so Cost 550.0 matches the MinTariff cost of
        // 500 plus the 50 from the condition.
        assertTrue(finish, finish.startsWith("T=69 FinishOrder@Cost=550.0 FinishOrder@Id=1001 FinishOrder@ReceiptText="));
        // The T=70 acknowledgement ends the session and brings up the receipt screen.
        peer.send("<D><T>70</T><I><FinishOrderResult Id=\"1001\"/></I></D>", null);
        Emu.waitFor("the finish", () -> !SessionStore.isRunning());
        assertEquals("Чек", Emu.title());
    }

    @Test
    public void requestsLeaveWithTheirTypeAndFields() throws Exception {
        login(false);
        // Codes that the menus queue, and the request type each one sends.
        int[][] codes = {{9, 13}, {19, 15}, {20, 33}, {24, 34}, {10, 16}, {12, 18}, {13, 19}, {16, 20}, {25, 35}, {26, 36},
            {27, 37}, {28, 38}, {15, 26}, {14, 25}, {29, 39}, {3, 29}, {31, 61}, {32, 63}, {33, 64}};
        // Each pair is the code queued and the request type it must produce. read skips packets of
        // other types, such as keepalive answers.
        for (int i = 0; i < codes.length; i++) {
            TaxiClientThread.enqueueCode(codes[i][0]);
            assertEquals("T=" + codes[i][1], peer.read(codes[i][1]));
        }
        // Expected flattened requests. FilterCommand ids count up, 1 and 2 here and 3 and 4 at the
        // end. The second filter repeats SF=1;2 from the first and sends combination 1 as Or.
        Object[][] commands = {
            {new OfferAnswerCommand(1001, 1), "T=9 N=1001"},
            {new OfferAnswerCommand(1001, 1, 20), "T=9 N=1001 G=20"},
            {new OfferAnswerCommand(1001, 2), "T=10 N=1001"},
            {new SectorCommand("Вокзал"), "T=12 T=Вокзал"},
            {new LateCommand(10), "T=21 G=10"},
            {new TakeOrderCommand(2001, 15), "T=23 N=2001 G=15"},
            {new ExtraFunctionCommand(101), "T=28 N=101"},
            {new ValueCommand(3, 11), "T=31 N=3"},
            {new MessageCommand(0, "Еду"), "T=32 N=0 T=Еду"},
            {new FilterCommand("1;2"), "T=60 FilterId=1 SF=1;2 TariffsFilter@State=Disabled"},
            {new FilterCommand(true, 100, 5, 20, 1), "T=60 FilterId=2 SF=1;2 TariffsFilter@Combination=Or"
                    + " TariffsFilter@DistanceCost=20.0 TariffsFilter@MinAmount=5.0 TariffsFilter@MinCost=100.0 TariffsFilter@State=Enabled"},
        };
        for (int i = 0; i < commands.length; i++) {
            TaxiClientThread.enqueueCommand((Command) commands[i][0]);
            String expected = (String) commands[i][1];
            // Takes the type from the expected text; for "T=9 N=1001", substring(2, 3) gives "9".
            assertEquals(expected, peer.read(Integer.parseInt(expected.substring(2, expected.indexOf(' ')))));
        }
        // Back to no filter for the logins that follow.
        TaxiClientThread.enqueueCommand(new FilterCommand(""));
        TaxiClientThread.enqueueCommand(new FilterCommand(false, 0, 0, 0, 0));
        // The first reset (FilterId=3) is read and not checked; the second must send an empty SF
        // and Disabled.
        peer.read(60);
        assertEquals("T=60 FilterId=4 SF= TariffsFilter@State=Disabled", peer.read(60));
    }

    @Test
    public void holdingZeroSendsTheSosSignal() throws Exception {
        login(false);
        // A screen drops keys until its first paint, so the test waits until the main screen
        // accepts them.
        Emu.waitFor("the main screen", () -> Emu.takesKeys((StackScreen) Emu.screen()));
        Emu.serially(() -> AppContext.instance.keyPressed(Canvas.KEY_NUM0));
        // 18 repeats 200 ms apart keep 0 held for about 3.6 seconds before release.
        for (int i = 0; i < 18; i++) {
            Emu.serially(() -> AppContext.instance.keyRepeated(Canvas.KEY_NUM0));
            Emu.sleep(200);
        }
        Emu.serially(() -> AppContext.instance.keyReleased(Canvas.KEY_NUM0));
        // The long press of 0 sends T=29, the same type that code 3 sends in the table above.
        assertEquals("T=29", peer.read(29));
    }

    @Test
    public void keepaliveIsAnsweredEchoingQAsKOnce() throws Exception {
        login(false);
        // Q=7 is echoed back as K=7 in the T=6 answer.
        peer.send("<D><T>5</T><Q>7</Q></D>", null);
        assertEquals("T=6 K=7", peer.read(6));
        // A request queued afterwards still goes out.
        TaxiClientThread.enqueueCode(9);
        assertEquals("T=13", peer.read(13));
    }

    // The rules under the jobs.

    @Test
    public void viewCallbacksRunInTheOrderTheyWereMade() {
        Emu.start();
        final StringBuffer order = new StringBuffer();
        for (int i = 0; i < 10; i++) {
            final int n = i;
            // Ten tasks are scheduled with no delay; they must run one by one in creation order.
            new DelayedTask() {
                public void run() {
                    order.append(n);
                }
            }.schedule(0);
        }
        Emu.waitFor("the callbacks", () -> order.length() == 10);
        assertEquals("0123456789", order.toString());
    }

    @Test
    public void varintUsesSevenBitGroupsLowestFirst() {
        byte[] bs = new byte[5];
        // 300 splits into 7-bit groups as 0x2C, which gets the continuation bit to become 0xAC,
        // then 300>>7 = 2: two bytes.
        assertEquals(2, ByteCodec.writeVarint(300, bs, 0));
        assertEquals((byte) 0xAC, bs[0]);
        assertEquals(2, bs[1]);
        int[] value = new int[2];
        // value[0] receives the number and value[1] the count of bytes read.
        assertTrue(ByteCodec.readVarint(bs, 0, value));
        assertArrayEquals(new int[] {300, 2}, value);
        // A lone byte with the continuation bit set is incomplete.
        assertFalse(ByteCodec.readVarint(new byte[] {(byte) 0x80}, 0, value));
        // -1 uses all 32 bits, so it needs five 7-bit groups.
        assertEquals(5, ByteCodec.writeVarint(-1, bs, 0));
        assertTrue(ByteCodec.readVarint(bs, 0, value));
        assertArrayEquals(new int[] {-1, 5}, value);
        // The fifth byte holds the top four bits and ends the number, or there is none.
        assertFalse(ByteCodec.readVarint(new byte[] {(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x10}, 0, value));
        assertFalse(ByteCodec.readVarint(new byte[] {(byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x80, (byte) 0x8F}, 0, value));
    }

    @Test
    public void argumentRecordsRoundTripAndSkipUnknownTypes() {
        Argument text = new Argument("Центр");
        // A text record under tag 16, followed by an int record under tag 18.
        text.setExtra(16);
        Vector args = records(18, new Argument(new int[] {-1}));
        args.insertElementAt(text, 0);
        byte[] encoded = Argument.encodeAll(args);
        // Record 1: length, 00, tag 16, type 40, UTF-8 text.
        assertArrayEquals(new byte[] {13, 0, 16, 0x40}, Arrays.copyOf(encoded, 4));
        // Puts a 2-byte record of an unknown type in front; decodeAll must skip it by its length
        // and still return the two real records.
        byte[] withUnknown = new byte[encoded.length + 3];
        withUnknown[0] = 2;
        withUnknown[1] = 0x07;
        System.arraycopy(encoded, 0, withUnknown, 3, encoded.length);
        Vector back = Argument.decodeAll(withUnknown);
        assertEquals(2, back.size());
        assertEquals("Центр", ((Argument) back.elementAt(0)).text);
        assertEquals(16, ((Argument) back.elementAt(0)).extra);
        assertArrayEquals(new int[] {-1}, ((Argument) back.elementAt(1)).ints);
        try {
            // Cutting one byte makes the last record run past the end, which must throw.
            Argument.decodeAll(Arrays.copyOf(encoded, encoded.length - 1));
            fail("a record running past the end is an error");
        } catch (Exception e) {
        }
    }

    @Test
    public void cipherChainRoundTripsAndKeepsStreamStateAcrossMessages() {
        Random random = new Random(1);
        // 20 keys, each tested with messages of 1, 34 and 67 bytes.
        for (int k = 0; k < 20; k++) {
            byte[] key = CipherChain.generateKey(random);
            assertTrue(key.length >= 90);
            CipherChain encoder = CipherChain.fromBytes(key, true, random);
            CipherChain decoder = CipherChain.fromBytes(key, false, random);
            for (int n = 1; n < 100; n += 33) {
                byte[] message = new byte[n];
                random.nextBytes(message);
                // The message is cloned so the original stays available for comparison whatever
                // process does with its argument.
                byte[] sent = encoder.process(message.clone());
                assertArrayEquals(message, decoder.process(sent));
            }
        }
        byte[] key = CipherChain.generateKey(random);
        CipherChain encoder = CipherChain.fromBytes(key, true, random);
        // Encrypting the same 40 zero bytes twice gives different output, because the chain
        // carries state from one message to the next.
        byte[] once = encoder.process(new byte[40]);
        assertFalse(Arrays.equals(once, encoder.process(new byte[40])));
    }

    @Test
    public void cryptoFrameCarriesANewKeyOnlyAsALongByteRecordUnderTagZero() throws Exception {
        byte[] key = CipherChain.generateKey(new Random(2));
        // Only a byte record under tag 0 becomes newKey; the same bytes under tag 16 do not.
        assertArrayEquals(key, parseCrypto(records(0, new Argument(key))).newKey);
        assertNull(parseCrypto(records(16, new Argument(key))).newKey);
        // 89 bytes is one short of the 90-byte minimum, and an int record under tag 0 is also
        // refused.
        assertParseFails(records(0, new Argument(Arrays.copyOf(key, 89))));
        assertParseFails(records(0, new Argument(new int[] {1})));
        try {
            // Frame marker 0x10 and a 3-byte XML part, with no record section after it.
            NetworkPacket.parse(new byte[] {0x10, 3, '<', 'D', '>'}, null, true);
            fail("a crypto frame needs its argument section");
        } catch (Exception e) {
        }
        // Plain: an unknown type or a packet without T is dropped.
        assertNull(NetworkPacket.parse("<D><T>99</T></D>".getBytes("UTF-8"), null, false));
        assertNull(NetworkPacket.parse("<D><Q>1</Q></D>".getBytes("UTF-8"), null, false));
    }

    /**
     * Encodes a T=72 frame carrying the records with a fixed-seed key, then parses it with the
     * matching decoder.
     */
    static NetworkPacket parseCrypto(Vector args) throws IOException {
        byte[] key = CipherChain.generateKey(new Random(3));
        XMLElement doc = new XMLElement(new Hashtable(), false, false);
        doc.parseString("<D><T>72</T></D>");
        byte[] frame = NetworkPacket.encodePacket(doc, args, true, CipherChain.fromBytes(key, true, new Random()));
        return NetworkPacket.parse(frame, CipherChain.fromBytes(key, false, new Random()), true);
    }

    /**
     * IOException is rethrown so that I/O problems fail the test; any other exception counts as
     * the expected refusal. The AssertionError from fail is an Error, so neither clause catches
     * it.
     */
    static void assertParseFails(Vector args) throws IOException {
        try {
            parseCrypto(args);
            fail("parsed a bad key record");
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
        }
    }

    /**
     * One-record Vector with the given tag set on the record.
     */
    static Vector records(int tag, Argument a) {
        a.setExtra(tag);
        Vector v = new Vector();
        v.addElement(a);
        return v;
    }

    /** The start menu's "Вход" against a new peer, up to the login. */
    void start(boolean crypto) throws Exception {
        // Dialogs left above the root slot would hide the start menu.
        Emu.start();
        // Clears dialog slots 2 and 1, then shows the start menu afresh.
        StackScreen.popScreen(2);
        StackScreen.popScreen(1);
        Emu.startMenu();
        peer = new Peer();
        // Credentials and the Peer's loopback address are saved before "Вход", so the client
        // connects to this Peer.
        SettingsStore.saveLogin("101", "secret");
        SettingsStore.saveConnection(new String[] {"127.0.0.1"}, peer.port(), 0);
        // At start-up the client thread's own start menu may replace the first one.
        for (int i = 0; i < 3 && "Стартовое меню".equals(Emu.title()); i++) {
            Emu.open("Вход");
        }
        // Accepts the client's connection and sends the greeting, with a key in crypto mode.
        peer.accept();
        peer.greet(crypto);
    }

    /** A session up to the T=6 after the configuration; returns the login request. */
    String login(boolean crypto) throws Exception {
        start(crypto);
        String login = peer.read(2);
        // read(6) replaces args, so the login's records are kept and put back for the test to
        // inspect.
        Vector loginArgs = peer.args;
        peer.send(CONFIG, null);
        peer.read(6);
        peer.args = loginArgs;
        return login;
    }

    /**
     * Both helpers read private static fields of the program. mainText gives "" while the item is
     * not yet created.
     */
    static ScrollList menu(Class owner, String field) {
        return ((MenuScreen) Emu.field(owner, null, field)).itemList;
    }

    static String mainText(String field) {
        FormText item = (FormText) Emu.field(MainScreen.class, null, field);
        return item == null ? "" : item.text;
    }

    /** The dispatch server's end of a connection: framing, crypto sections and flattened requests. */
    static class Peer {
        /**
         * Port 0 picks a free port, backlog 5, bound to loopback only.
         */
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Socket socket;
        InputStream in;
        OutputStream out;
        /** Decodes what the client sends (the greeting's key); encodes what is sent (the login's key). */
        CipherChain decoder;
        CipherChain encoder;
        Vector args = new Vector();

        Peer() throws IOException {
            // A 15-second accept timeout makes a client that never connects fail the test instead
            // of hanging it.
            server.setSoTimeout(15000);
        }

        int port() {
            return server.getLocalPort();
        }

        void accept() throws IOException {
            socket = server.accept();
            socket.setSoTimeout(15000);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            // A new connection starts without crypto until the greeting and login set the chains
            // again.
            decoder = encoder = null;
        }

        /** Reads what the client still sends until it closes the connection. */
        void expectClosed() throws IOException {
            // Returns only when the client has closed its end.
            while (in.read() >= 0) {
            }
        }

        void expectNoConnection() throws IOException {
            // Any connection accepted within 7 seconds fails the test.
            server.setSoTimeout(7000);
            try {
                server.accept().close();
                fail("the client reconnected");
            } catch (SocketTimeoutException e) {
            }
        }

        void greet(boolean crypto) throws IOException {
            // Plain greeting: a bare T=1.
            if (!crypto) {
                send("<D><T>1</T></D>", null);
                return;
            }
            // The key travels in MTData as Base64 without padding, and MT=1 marks crypto mode.
            byte[] key = CipherChain.generateKey(new SecureRandom());
            decoder = CipherChain.fromBytes(key, false, new SecureRandom());
            send("<D><T MT=\"1\" MTData=\"" + Base64.getEncoder().withoutPadding().encodeToString(key) + "\">1</T></D>", null);
        }

        /**
         * First record carrying this tag; fails with an AssertionError when there is none.
         */
        Argument arg(int tag) {
            for (int i = 0; i < args.size(); i++) {
                Argument a = (Argument) args.elementAt(i);
                if (a.hasExtra && a.extra == tag) {
                    return a;
                }
            }
            throw new AssertionError("no record " + tag);
        }

        static int readVarint(InputStream in) throws IOException {
            int value = 0;
            for (int shift = 0;; shift += 7) {
                int b = in.read();
                if (b < 0) {
                    throw new IOException("closed");
                }
                // Low groups come first: AC 02 gives 0x2C | 2<<7 = 300.
                value |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return value;
                }
            }
        }

        /**
         * Loops because read may return fewer bytes than asked for.
         */
        static byte[] readBytes(InputStream in, int n) throws IOException {
            byte[] b = new byte[n];
            for (int got = 0; got < n;) {
                int r = in.read(b, got, n - got);
                if (r < 0) {
                    throw new IOException("closed");
                }
                got += r;
            }
            return b;
        }

        /** The next request of this type (others are skipped), as "T=9 N=1001 G=20"; its records in args. */
        String read(int type) throws Exception {
            while (true) {
                byte[] payload = readBytes(in, readVarint(in));
                args = new Vector();
                // Crypto frame: marker 0x10, a length-prefixed XML part, then a length-prefixed
                // encrypted record section.
                if (decoder != null) {
                    InputStream frame = new ByteArrayInputStream(payload);
                    assertEquals(0x10, frame.read());
                    payload = readBytes(frame, readVarint(frame));
                    byte[] argBytes = readBytes(frame, readVarint(frame));
                    // An empty record section is not passed to the decoder and leaves args empty.
                    if (argBytes.length > 0) {
                        args = Argument.decodeAll(decoder.process(argBytes));
                    }
                }
                nanoxml.XMLElement doc = new nanoxml.XMLElement(new Hashtable(), false, false);
                doc.parseString(new String(payload, "UTF-8"));
                StringBuffer line = new StringBuffer();
                flatten(doc, line);
                for (int i = 0; i < args.size(); i++) {
                    Argument a = (Argument) args.elementAt(i);
                    // A byte record under tag 0 in any client message installs the key for what
                    // the Peer sends next, as the crypto login does.
                    if (a.hasExtra && a.extra == 0 && a.type == 1) {
                        encoder = CipherChain.fromBytes(a.bytes, true, new SecureRandom());
                    }
                }
                // The trailing space test keeps type 2 from matching " T=23 ...", and the equals
                // case covers a request with no other fields.
                if (line.toString().startsWith(" T=" + type + " ") || line.toString().equals(" T=" + type)) {
                    // Drops the leading space.
                    return line.substring(1);
                }
            }
        }

        /** Children as " name=text", attributes as " name@attr=value" in name order; I's children in place. */
        static void flatten(nanoxml.XMLElement e, StringBuffer sb) {
            Vector children = e.getChildren();
            for (int i = 0; i < children.size(); i++) {
                nanoxml.XMLElement c = (nanoxml.XMLElement) children.elementAt(i);
                Vector names = new Vector();
                for (Enumeration en = c.enumerateAttributeNames(); en.hasMoreElements();) {
                    names.addElement(en.nextElement());
                }
                // Attributes are sorted so strings are stable, for example FinishOrder@Cost before
                // FinishOrder@Id.
                Object[] sorted = names.toArray();
                Arrays.sort(sorted);
                for (int k = 0; k < sorted.length; k++) {
                    sb.append(' ').append(c.getName()).append('@').append(sorted[k]).append('=').append(c.getStringAttribute((String) sorted[k]));
                }
                String content = c.getContent() == null ? "" : c.getContent();
                // I's children are written inline, so <I><N>1001</N></I> becomes " N=1001".
                if (c.getName().equals("I")) {
                    flatten(c, sb);
                } else if (c.getChildren().size() == 0 && (content.length() > 0 || sorted.length == 0)) {
                    sb.append(' ').append(c.getName()).append('=').append(content);
                }
            }
        }

        /** In crypto mode the payload is built as the client builds its own. */
        void send(String xml, Vector records) throws IOException {
            byte[] payload = xml.getBytes("UTF-8");
            // With an encoder the XML is parsed again and framed by the client's own encodePacket
            // together with the records; without one the records are ignored and raw UTF-8 is
            // sent.
            if (encoder != null) {
                XMLElement doc = new XMLElement(new Hashtable(), false, false);
                doc.parseString(xml);
                payload = NetworkPacket.encodePacket(doc, records, true, encoder);
            }
            // Five bytes hold the varint of any int length.
            byte[] length = new byte[5];
            out.write(length, 0, ByteCodec.writeVarint(payload.length, length, 0));
            out.write(payload);
            out.flush();
        }

        void close() throws IOException {
            if (socket != null) {
                socket.close();
            }
            // Closing the listener also ends any later accept by the client.
            server.close();
        }
    }
}
