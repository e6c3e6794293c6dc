package unnamed;

/**
 * Interface to listen to connection events
 */
public interface ConnectionListener {
	/**
	 * Called when connection attempt started
	 *
	 * @param host Connection address
	 * @param slot Server slot
	 */
	void onConnecting(String host, int slot);

	/**
	 * Called when connection attempt succeeded
	 * 
	 * @param connectionIp Local address and port
	 */
	void onConnected(String connectionIp);

	/**
	 * Called when connection attempt failed or connection was closed
	 */
	void onDisconnected();

	/**
	 * Called when packet is received
	 * 
	 * @param packet Received packet
	 */
	void onPacket(NetworkPacket packet);
}
