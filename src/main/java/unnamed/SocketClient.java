package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Socket client handler
 */
public class SocketClient implements Runnable {
	/**
	 * Current socket
	 */
	private SocketConnection socket = null;

	/**
	 * Input stream
	 */
	private volatile InputStream input = null;

	/**
	 * Output stream
	 */
	private OutputStream output = null;

	/**
	 * Connection listener
	 */
	private ConnectionListener listener = null;

	/**
	 * Next connection address
	 */
	private volatile String host = null;
	
	/**
	 * Next connection's server slot
	 */
	private volatile int slot = 0;
	
	/**
	 * State synchronization object
	 */
	private final Object stateLock = new Object();
	
	/**
	 * Send synchronization object
	 */
	private final Object writeLock = new Object();
	
	/**
	 * Client is connected
	 */
	private volatile boolean connected = false;
	
	/**
	 * Connection is requested
	 */
	private volatile boolean connectRequested = false;
	
	/**
	 * Client is alive
	 */
	private volatile boolean alive = true;

	/**
	 * Last received order parameter value
	 */
	private Long lastLimit = null;
	
	/**
	 * Encrypted mode enabled
	 */
	public boolean encrypted;
	
	/**
	 * Session cipher that decodes received messages
	 */
	public CipherChain receiveCipher = null;
	
	/**
	 * Session cipher that encodes sent messages
	 */
	public CipherChain sendCipher = null;
	
	/**
	 * Session key synchronization object
	 */
	public final Object keyLock = new Object();

	/**
	 * Create socket client
	 * 
	 * @param listener Parent connection listener
	 */
	public SocketClient(ConnectionListener listener) {
		// The receiving thread starts at once and waits on stateLock until connect is called.
		this.listener = listener;
		new Thread(this, "Receiving Thread").start();
	}

	/**
	 * Request connection to specified server
	 * 
	 * @param host     Server address with its port, as host:port
	 * @param slot     Server slot, handed on to onConnecting
	 */
	public void connect(String host, int slot) {
		/* Check client is alive and set connection host */
		synchronized (stateLock) {
			if (!alive) {
				return;
			}
		}
		// The lock is released between the alive check and this block, so a close that runs in
		// between can still be followed by a connect request.
		synchronized (stateLock) {
			connectRequested = true;
			this.host = host;
			this.slot = slot;
			// This wakes the receiving thread from its wait in run.
			stateLock.notify();
		}
	}

	/**
	 * Disconnect from current session
	 */
	public void disconnect() {
		/* Reset connection requested flag */
		synchronized (stateLock) {
			connectRequested = false;
		}

		/* Close open streams */
		synchronized (writeLock) {
			closeStreams();
		}
	}

	/**
	 * Send request packet
	 * 
	 * @param packet Packet to send
	 */
	public void send(NetworkPacket packet) {
		/* Pass last received value to the packet limits */
		packet.getLimits().setCeiling(lastLimit);
		lastLimit = null;

		/* Encode request */
		boolean keyedRequest;
		CipherChain cipher;
		// The flag and key are read together under keyLock so a key change in progress cannot mix
		// them.
		synchronized (keyLock) {
			keyedRequest = encrypted;
			cipher = sendCipher;
		}
		try {
			byte[] outBytes = NetworkPacket.encodePacket(packet.buildRequest(keyedRequest),
					packet.buildFields(keyedRequest), keyedRequest, cipher);
			writeFrame(outBytes);
		} catch (OutOfMemoryError e) {
			throw e;
		} catch (Throwable t) {
		}
	}

	/**
	 * Sends varint length-prefixed byte array
	 *
	 * @param data Bytes to be sent or null
	 */
	private void writeFrame(byte[] data) {
		if (data == null) {
			return;
		}
		synchronized (writeLock) {
			// Writes made while not connected are dropped.
			if (!connected) {
				return;
			}
			try {
				byte[] framed = new byte[ByteCodec.varintSize(data.length) + data.length];
				// writeVarint returns the offset after the prefix, so the payload follows it
				// directly; 300 bytes gives a 2-byte prefix and a 302-byte frame.
				System.arraycopy(data, 0, framed, ByteCodec.writeVarint(data.length, framed, 0), data.length);
				output.write(framed);
				output.flush();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Close open streams
	 */
	private void closeStreams() {
		/* Close streams if open */
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
			}
		}
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
			}
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Close this socket client
	 */
	public void close() {
		/* Reset alive flag */
		synchronized (stateLock) {
			alive = false;
		}

		/* Disconnect when open */
		disconnect();

		/* Notify thread */
		synchronized (stateLock) {
			stateLock.notify();
		}
	}

	/**
	 * Implement message handler thread
	 */
	public void run() {
		while (true) {
			/* Check connection state and alive state */
			synchronized (stateLock) {
				if (!alive) {
					break;
				} else if (!connectRequested) {
					// Waits until connect or close calls notify; after waking, both flags are
					// checked again.
					try {
						stateLock.wait();
					} catch (InterruptedException ioe) {
					}
					if (!alive) {
						break;
					}
					if (!connectRequested) {
						continue;
					}
				}
			}

			/* Connect to the server */
			String connectionIp = null;
			try {
				/* Save connection string */
				String host;
				int slot;
				synchronized (stateLock) {
					host = this.host;
					slot = this.slot;
				}

				/* Notify listener about connection */
				listener.onConnecting(host, slot);

				/* Connect to server and open streams */
				socket = (SocketConnection) Connector.open("socket://" + host, Connector.READ_WRITE, true);
				connectionIp = socket.getLocalAddress() + ":" + socket.getLocalPort();
				input = socket.openInputStream();
				// output and connected are set together under writeLock, so writeFrame never sees
				// connected with no stream.
				synchronized (writeLock) {
					output = socket.openOutputStream();
					connected = true;
				}
			} catch (Exception e) {
				/* Notify listener about disconnection */
				listener.onDisconnected();

				/* Close connection in case it was opened */
				synchronized (writeLock) {
					closeStreams();
					input = null;
					output = null;
					socket = null;
				}

				/* Reset connection requested flag */
				synchronized (stateLock) {
					connectRequested = false;
				}
				continue;
			}

			/* Notify listener about successful connection */
			listener.onConnected(connectionIp);

			/* Reset session keys */
			synchronized (keyLock) {
				receiveCipher = null;
				sendCipher = null;
				encrypted = false;
			}

			/* Read response stream */
			while (true) {
				try {
					/* Check connection state */
					boolean connStillRequested;
					synchronized (stateLock) {
						connStillRequested = connectRequested;
					}
					if (!connStillRequested) {
						/* Close connection */
						synchronized (writeLock) {
							connected = false;
							break;
						}
					}

					/* Read next packet message size */
					int plSize = 0;
					int shift = 1;
					while (true) {
						synchronized (stateLock) {
							connStillRequested = connectRequested;
						}
						if (!connStillRequested) {
							synchronized (writeLock) {
								connected = false;
							}
							break;
						}
						int byteValue = input.read();
						if (byteValue == -1) {
							throw new IOException("EOF received");
						}
						int digit = byteValue & 0x7F;
						// Overflow check before adding: digit times shift must fit into what is
						// left of Integer.MAX_VALUE.
						if (digit > (Integer.MAX_VALUE - plSize) / shift) {
							throw new IOException("Invalid packet size");
						}
						plSize += digit * shift;
						if ((byteValue & 0x80) == 0) {
							break;
						}
						// A 5-byte prefix may not continue, which bounds shift at 2^28.
						if (shift == (1 << 28)) {
							throw new IOException("Invalid packet size");
						}
						shift *= 128;
					}
					if (!connStillRequested) {
						break;
					}

					/* Read packet data */
					byte[] plData = new byte[Math.min(plSize, 4096)];
					int plRead = 0;
					while (plRead < plSize) {
						/* Check connection state */
						synchronized (stateLock) {
							connStillRequested = connectRequested;
						}
						if (!connStillRequested) {
							synchronized (writeLock) {
								connected = false;
							}
							break;
						}
						if (plRead == plData.length) {
							// Growth is capped at plSize: with plSize 10000 the buffer goes 4096,
							// 8192, then 10000.
							byte[] grown = new byte[(int) Math.min((long) plData.length * 2, plSize)];
							System.arraycopy(plData, 0, grown, 0, plRead);
							plData = grown;
						}
						int byteCount = input.read(plData, plRead, plData.length - plRead);
						if (byteCount == -1) {
							throw new IOException("EOF received");
						}
						plRead += byteCount;
					}
					if (!connStillRequested) {
						break;
					}

					/* Get key */
					boolean keyed;
					CipherChain cipher;
					synchronized (keyLock) {
						keyed = encrypted;
						cipher = receiveCipher;
					}

					/* Process received message */
					NetworkPacket receivedPacket = NetworkPacket.parse(plData, cipher, keyed);
					if (receivedPacket != null) {
						// Only a non-null quota replaces lastLimit; lastLimit is cleared only when
						// send uses it.
						if (receivedPacket.getLimits().getQuota() != null) {
							lastLimit = receivedPacket.getLimits().getQuota();
						}
					}
					// The listener also receives null when a packet could not be parsed.
					listener.onPacket(receivedPacket);
				} catch (OutOfMemoryError e) {
					throw e;
				} catch (Throwable t) {
					/* Notify main thread that connection is closed */
					synchronized (stateLock) {
						connectRequested = false;
					}

					/* Close connection */
					synchronized (writeLock) {
						connected = false;
						break;
					}
				}
				if (!connected) {
					break;
				}
			}

			/* Close streams */
			synchronized (writeLock) {
				closeStreams();
				input = null;
				output = null;
				socket = null;
			}

			/* Notify listener about disconnection */
			listener.onDisconnected();

			/* Check if alive */
			synchronized (stateLock) {
				if (!alive) {
					break;
				}
			}
		}
	}

	/**
	 * Set session key to decode received messages
	 * 
	 * @param keyData Key data
	 * 
	 * @param sr Random number generator
	 */
	public void setReceiveCipher(byte[] keyData, Random sr) {
		synchronized (keyLock) {
			// The receive direction uses a flag of false and the send direction true; both setters
			// turn encryption on.
			receiveCipher = CipherChain.fromBytes(keyData, false, sr);
			encrypted = true;
		}
	}

	/**
	 * Set session key to encode sent messages
	 * 
	 * @param keyData Key data
	 * 
	 * @param sr Random number generator
	 */
	public void setSendCipher(byte[] keyData, Random sr) {
		synchronized (keyLock) {
			sendCipher = CipherChain.fromBytes(keyData, true, sr);
			encrypted = true;
		}
	}
}
