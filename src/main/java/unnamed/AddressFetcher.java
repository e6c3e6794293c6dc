/*
 * Runs on its own thread to download a plain-text address list over HTTP for one dispatch id,
 * split it into trimmed lines and hand the result to TaxiClientThread's queue as an
 * AddressListItem. Any exception becomes a failure item carrying the exception message instead.
 * The stream and connection are closed in finally, and errors from closing are ignored.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

class AddressFetcher extends Thread {

    private final ConnectionSettings settings;
    private final String dispatchId;

    AddressFetcher(ConnectionSettings settings, String dispatchId) {
        this.settings = settings;
        this.dispatchId = dispatchId;
    }

    public void run() {
        try {
            StringBuffer content = new StringBuffer();
            HttpConnection conn = null;
            DataInputStream in = null;
            try {
                conn = (HttpConnection) Connector
                        .open("http://addresses.example/mdns.php?id="+dispatchId);
                in = conn.openDataInputStream();
                int c;
                // Each byte read becomes one char, so the text is taken byte for byte with no
                // charset decoding.
                while ((c = in.read()) != -1)
                    content.append((char) c);
                // Lines come from NetworkPacket.splitText using both line-break characters as the
                // split set.
                Vector lines = NetworkPacket.splitText(content.toString(),
                        "\n\r", true);
                String[] addresses = new String[lines.size()];
                for (int i = 0; i < addresses.length; i++)
                    addresses[i] = ((String) lines.elementAt(i)).trim();
                // The result is queued rather than shown here, because this code runs on the fetch
                // thread, not the UI.
                TaxiClientThread.enqueue(new AddressListItem(true, addresses, null));
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception err) {
            // The message may be null; ConnectionSettings.onAddressesReceived treats a null
            // message as empty text.
            TaxiClientThread.enqueue(new AddressListItem(false, null, err
                    .getMessage()));
        }
    }

}
