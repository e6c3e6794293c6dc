package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.Test;

/** FIRE on a screen whose centre soft key names the list's action runs that action once. */
public class UiCoreSectorTest {
    static final ByteArrayOutputStream serverOut = new ByteArrayOutputStream();

    static String serverLog() throws Exception {
        synchronized (serverOut) {
            return serverOut.toString("UTF-8");
        }
    }

    static int count(String text, String part) {
        return text.split(part, -1).length - 1;
    }

    @Test
    public void fireOnTheSectorListStandsInTheSectorOnce() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        final int port = probe.getLocalPort();
        probe.close();
        System.setIn(new InputStream() {
            public int read() {
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                }
                return -1;
            }
        });
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                synchronized (serverOut) {
                    serverOut.write(b);
                }
                out.write(b);
            }
        }, true, "UTF-8"));
        Thread server = new Thread() {
            public void run() {
                try {
                    stubserver.DispatchServer.main(new String[] {"" + port, "101", "secret"});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        server.setDaemon(true);
        server.start();
        UiCoreTest.startMenu();
        AlertStore.saveLogin("101", "secret");
        AlertStore.saveConnection(new String[] {"127.0.0.1"}, port, 0);
        Emu.key(Emu.FIRE);
        UiCoreTest.shown("Главная");
        Emu.waitFor("the sectors", () -> ServerAddresses.addresses.size() == 4);
        Emu.key(Emu.LEFT_SOFT);
        UiCoreTest.shown("Меню");
        Emu.open("Сектор...");
        UiCoreTest.shown("Сектор");
        Emu.open("В сектор...");
        UiCoreTest.shown("В сектор");
        assertEquals("Встать", Emu.centerLabel());
        int mark = serverLog().length();
        Emu.key(Emu.DOWN, Emu.FIRE);
        Emu.waitTitle("Главная");
        Emu.waitFor("the request", () -> {
            try {
                return serverLog().substring(mark).contains("T=12 T=Вокзал");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Emu.sleep(500);
        String sent = serverLog().substring(mark);
        assertEquals(sent, 1, count(sent, "T=12 "));
        assertEquals(sent, 1, count(sent, "T=64\n"));
    }
}
