package unnamed;

/**
 * Started now and then on the first configuration with the server's host and port. Nothing in
 * the program says what it registers, so it does no work.
 */
public class RegistrationThread extends Thread {
    public RegistrationThread(String host, String port) {
        // The thread starts at once; host and port are not kept.
        start();
    }

    public void run() {
    }
}
