package unnamed;

/**
 * Set once a configuration has been received.
 */
public class ConnectionStatus {
    public static boolean configReceived = false;
}
