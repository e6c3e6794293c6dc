package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** "Выход с закрытием" ends the client thread: in its own JVM, since no session follows it. */
public class ProtocolExitTest {
    @Test
    public void exitWithClosingSendsT30AndStaysOffline() throws Exception {
        ProtocolTest session = new ProtocolTest();
        session.login(false);
        TaxiClientThread.enqueueCode(4);
        // Code 4 makes the client send T=30; after it the client closes its socket and never
        // reconnects.
        assertEquals("T=30", session.peer.read(30));
        session.peer.expectClosed();
        session.peer.expectNoConnection();
    }
}
