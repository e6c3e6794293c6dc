package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.ServerSocket;
import java.security.SecureRandom;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import unnamed.CancelResponse;
import unnamed.CipherChain;
import unnamed.ConfigResponse;
import unnamed.ConnectionListener;
import unnamed.NetworkPacket;
import unnamed.SendOrderPacket;
import unnamed.SocketClient;
import unnamed.TrackResponse;

/** The stand-in server in crypto mode, driven once through the client's own SocketClient. */
public class DispatchServerTest {
    final LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    @Test
    public void logsInAndPassesPacketsBothWays() throws Exception {
        ServerSocket probe = new ServerSocket(0);
        final int port = probe.getLocalPort();
        probe.close();
        PipedOutputStream console = new PipedOutputStream();
        System.setIn(new PipedInputStream(console));
        Thread server = new Thread() {
            public void run() {
                try {
                    DispatchServer.main(new String[] {"" + port, "101", "secret", "--crypto"});
                } catch (Exception e) {
                }
            }
        };
        server.setDaemon(true);
        server.start();

        SocketClient client = new SocketClient(new ConnectionListener() {
            public void onConnecting(String host, int slot) {
            }

            public void onConnected(String ip) {
                events.add("connected");
            }

            public void onDisconnected() {
                events.add("disconnected");
            }

            public void onPacket(NetworkPacket packet) {
                events.add(packet == null ? "null" : packet);
            }
        });
        for (int i = 0; i < 50 && !"connected".equals(next(client, port)); i++) {
            Thread.sleep(100);
        }
        // The greeting, then the login under the keys as TaxiClientThread sets them up.
        TrackResponse greeting = (TrackResponse) events.poll(5, TimeUnit.SECONDS);
        assertEquals(1, greeting.types[0]);
        assertTrue(greeting.data.length >= 90);
        SecureRandom random = new SecureRandom();
        byte[] key = CipherChain.generateKey(random);
        client.setSendKey(key, random);
        client.setReceiveKey(greeting.data, random);
        client.send(new SendOrderPacket("101", "secret", true, "test", "", "127.0.0.1:" + port, "", null,
                false, 0, 0, 0, 0, key));
        ConfigResponse config = (ConfigResponse) events.poll(5, TimeUnit.SECONDS);
        assertEquals("Аэропорт", config.getSections().elementAt(2));

        console.write("@message.xml\n".getBytes("UTF-8"));
        console.flush();
        CancelResponse message = (CancelResponse) events.poll(5, TimeUnit.SECONDS);
        assertEquals("Заберите пассажира у главного входа.", message.getMessage());
        client.close();
    }

    Object next(SocketClient client, int port) throws InterruptedException {
        client.connect("127.0.0.1:" + port, 0);
        return events.poll(5, TimeUnit.SECONDS);
    }
}
