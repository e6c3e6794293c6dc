/*
 * Persists settings in MIDP record stores and caches them in static fields: login, server
 * connection, notification alerts, UI preferences and light settings. Login, connection and UI
 * values are read lazily by the first getter, guarded by a loaded flag so a store is read at most
 * once. Their save methods update the fields and then rewrite the whole store by deleting and
 * recreating it. Alerts live one per record, and each alert keeps its record id so a later save
 * overwrites it. Storage exceptions are caught inside each method and not rethrown, leaving
 * defaults or the in-memory values in place.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SettingsStore {
	/**
	 * Default "0" stays until loadLogin finds a stored record or saveLogin replaces it.
	 */
	private static String loginUser;
	private static String loginPassword;
	private static boolean loginLoaded;
	private static boolean hasSavedLogin;
	/**
	 * Always three slots; getServers hands out this same array, so a caller that writes into it
	 * changes the cached hosts.
	 */
	private static String[] servers;
	private static int serverPort;
	private static boolean connectionLoaded;
	/**
	 * -1 means no server index; saveConnection clamps lower values up to -1.
	 */
	private static int serverIndex;
	/**
	 * Record id of the int-only index record in "ConnectionSettings", or null when no such record
	 * is known, which makes saveServerIndex append instead of overwrite.
	 */
	private static Integer serverIndexRecordId;
	private static int folderLayout;
	private static int sortMode;
	private static String themeName;
	private static int fontSize;
	private static int fontStyle;
	private static long cacheDuration;
	private static int dispatcherArrivalTime;
	private static int airArrivalTime;
	private static int airCursorMode;
	private static boolean uiLoaded;
	private static boolean uiSaved;
	private static int lightType;
	private static int lightDuration;

	public static int getLightType() {
		return lightType;
	}

	public static int getLightDuration() {
		return lightDuration;
	}

	public static void setLightDuration(int value) {
		lightDuration = value;
	}

	public static void setLightType(int value) {
		lightType = value;
	}

	private static final Object loginLock;
	private static final Object notifyLock;
	private static final Object uiLock;

	static {
		loginUser = "0";
		loginPassword = "";
		loginLoaded = false;
		hasSavedLogin = false;
		servers = new String[3];
		serverPort = 0;
		connectionLoaded = false;
		serverIndex = -1;
		serverIndexRecordId = null;
		folderLayout = -1;
		sortMode = -1;
		themeName = "DefaultTheme";
		// Default taken from the platform font when the class loads, used until a stored UI record
		// is read.
		fontSize = Font.getDefaultFont().getSize();
		fontStyle = 0;
		cacheDuration = 7200000L;
		dispatcherArrivalTime = -1;
		airArrivalTime = -1;
		airCursorMode = 0;
		uiLoaded = false;
		uiSaved = false;
		loginLock = new Object();
		notifyLock = new Object();
		uiLock = new Object();
	}

	private static void loadLogin() {
		RecordStore recordStore = null;
		DataInputStream dataIn = null;
		RecordEnumeration recordEnum = null;
		// Marked loaded before reading, so a missing store or a failed read is not retried by
		// later getters and the defaults stay.
		loginLoaded = true;
		try {
			recordStore = RecordStore.openRecordStore("LoginSettings", false);
			if (recordStore.getNumRecords() > 0) {
				recordEnum = recordStore.enumerateRecords(null, null, false);
				dataIn = new DataInputStream(new ByteArrayInputStream(recordEnum.nextRecord()));
				loginUser = dataIn.readUTF();
				loginPassword = dataIn.readUTF();
				// Set only after both strings were read; if the password read fails, loginUser may
				// already hold the stored user while hasSavedLogin stays false.
				hasSavedLogin = true;
			}
		} catch (Throwable err) {
		} finally {
			if (dataIn != null) {
				try {
					dataIn.close();
				} catch (Throwable closeErr) {
				}
			}
			if (recordEnum != null) {
				try {
					recordEnum.destroy();
				} catch (Throwable closeErr) {
				}
			}
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Throwable closeErr) {
				}
			}
		}
	}

	public static synchronized void saveLogin(String user, String password) {
		// Takes the class monitor and loginLock, as the login getters do.
		synchronized (loginLock) {
			loginUser = user;
			loginPassword = password;
			RecordStore recordStore = null;
			DataOutputStream dataOut = null;
			loginLoaded = true;
			// Cleared until addRecord succeeds, so after a failed write hasLogin reports false
			// while the fields still hold the new values.
			hasSavedLogin = false;
			try {
				// Create, close, delete, recreate leaves an empty store, so the new record is the
				// only one and is the one loadLogin reads as the first enumerated record.
				recordStore = RecordStore.openRecordStore("LoginSettings", true);
				recordStore.closeRecordStore();
				try {
					RecordStore.deleteRecordStore("LoginSettings");
				} catch (Throwable deleteErr) {
				}
				recordStore = RecordStore.openRecordStore("LoginSettings", true);
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				dataOut = new DataOutputStream(byteOut);
				dataOut.writeUTF(loginUser);
				dataOut.writeUTF(loginPassword);
				dataOut.flush();
				byte[] data = byteOut.toByteArray();
				recordStore.addRecord(data, 0, data.length);
				hasSavedLogin = true;
			} catch (Throwable err) {
			} finally {
				if (dataOut != null) {
					try {
						dataOut.close();
					} catch (Throwable closeErr) {
					}
				}
				if (recordStore != null) {
					try {
						recordStore.closeRecordStore();
					} catch (Throwable closeErr) {
					}
				}
			}
		}
	}

	public static synchronized String getLoginUser() {
		synchronized (loginLock) {
			if (!loginLoaded) {
				loadLogin();
			}
			return loginUser;
		}
	}

	public static synchronized String getLoginPassword() {
		synchronized (loginLock) {
			if (!loginLoaded) {
				loadLogin();
			}
			return loginPassword;
		}
	}

	/**
	 * True only after a stored record was read or a save completed.
	 */
	public static synchronized boolean hasLogin() {
		synchronized (loginLock) {
			if (!loginLoaded) {
				loadLogin();
			}
			return hasSavedLogin;
		}
	}

	/**
	 * Layout of "ConnectionSettings": a record with int key 0..2 plus "host:port" per server, one
	 * int-only record holding the server index, and key -2 with the port as text.
	 */
	private static synchronized void loadConnection() {
		RecordStore recordStore = null;
		DataInputStream dataIn = null;
		RecordEnumeration recordEnum = null;
		// State is reset before reading, so a missing store yields index -1, port 0 and no index
		// record id.
		connectionLoaded = true;
		serverIndexRecordId = null;
		serverIndex = -1;
		serverPort = 0;
		boolean hasPort = false;
		Vector serverList = new Vector();
		try {
			Vector sortKeys = new Vector();
			recordStore = RecordStore.openRecordStore("ConnectionSettings", false);
			recordEnum = recordStore.enumerateRecords(null, null, false);
			for (int i = 0; i < recordStore.getNumRecords(); ++i) {
				int recordId = recordEnum.nextRecordId();
				dataIn = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(recordId)));
				// Each record starts with an int: keys -1 and up are servers, -2 is the port,
				// other negatives are skipped.
				int sortKey = dataIn.readInt();
				String serverData = "";
				try {
					serverData = dataIn.readUTF();
				} catch (Throwable readErr) {
					// a record holding only an int stores the server index
					serverIndex = sortKey;
					serverIndexRecordId = new Integer(recordId);
					continue;
				}
				if (sortKey < -1) {
					// key -2 marks the port record
					if (sortKey != -2) {
						continue;
					}
					try {
						serverPort = Integer.parseInt(serverData);
						hasPort = true;
					} catch (Throwable parseErr) {
						// An unparsable port text gives 0 and leaves hasPort false, so a port may
						// still come from a "host:port" entry below.
						serverPort = 0;
					}
				} else {
					int insertPos;
					// Insertion sort by key: it steps past every key less than or equal to the new
					// one, so equal keys keep their read order. Keys read as 2, 0, 1 go [2], then
					// [0,2], then [0,1,2].
					for (insertPos = 0; insertPos < serverList.size() && ((Integer) sortKeys.elementAt(insertPos)).intValue() <= sortKey; ++insertPos) {
					}
					sortKeys.insertElementAt(new Integer(sortKey), insertPos);
					serverList.insertElementAt(serverData, insertPos);
					dataIn.close();
					dataIn = null;
				}
			}
		} catch (Throwable err) {
		} finally {
			if (dataIn != null) {
				try {
					dataIn.close();
				} catch (Throwable closeErr) {
				}
			}
			if (recordEnum != null) {
				try {
					recordEnum.destroy();
				} catch (Throwable closeErr) {
				}
			}
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Throwable closeErr) {
				}
			}
		}
		// Fills exactly three slots: sorted entries past the third are dropped and missing ones
		// stay "".
		for (int i = 0; i < 3; ++i) {
			servers[i] = "";
			if (i < serverList.size()) {
				// The text is split on ":"; the first part is the host, and the second gives the
				// port only while no earlier record set it, so the first parsable port wins.
				Vector parts = NetworkPacket.splitText(serverList.elementAt(i).toString(), ":", false);
				if (parts.size() > 0) {
					servers[i] = (String) parts.elementAt(0);
				}
				if (!hasPort && parts.size() > 1) {
					try {
						serverPort = Integer.parseInt((String) parts.elementAt(1));
						hasPort = true;
					} catch (Throwable parseErr) {
					}
				}
			}
		}
	}

	public static synchronized void saveConnection(String[] serverArray, int port, int index) {
		// A shorter array leaves the remaining slots as "". An empty array stores three empty
		// hosts and no server index record.
		for (int i = 0; i < 3; ++i) {
			// Each slot is stored as given, including a null element from the caller's array.
			servers[i] = i < serverArray.length ? serverArray[i] : "";
		}
		serverPort = port;
		serverIndex = index;
		// Only values below -1 are changed, so the index can be -1 or any value from 0 up.
		if (serverIndex < -1) {
			serverIndex = -1;
		}
		serverIndexRecordId = null;
		RecordStore recordStore = null;
		DataOutputStream dataOut = null;
		connectionLoaded = true;
		try {
			// Same delete-and-recreate pattern as saveLogin, so the store holds only the records
			// written below.
			recordStore = RecordStore.openRecordStore("ConnectionSettings", true);
			recordStore.closeRecordStore();
			try {
				RecordStore.deleteRecordStore("ConnectionSettings");
			} catch (Throwable deleteErr) {
			}
			recordStore = RecordStore.openRecordStore("ConnectionSettings", true);
			// Writes keys 0..2, each as "host:port" even for an empty host; with host "" and port
			// 5000 the text is ":5000".
			for (int i = 0; i < 3; ++i) {
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				dataOut = new DataOutputStream(byteOut);
				dataOut.writeInt(i);
				dataOut.writeUTF(new StringBuffer().append(servers[i]).append(":").append(serverPort).toString());
				dataOut.flush();
				byte[] data = byteOut.toByteArray();
				recordStore.addRecord(data, 0, data.length);
				dataOut.close();
				dataOut = null;
			}
			if (serverArray.length > 0) {
				// Read before addRecord so it equals the id addRecord assigns to the index record.
				serverIndexRecordId = new Integer(recordStore.getNextRecordID());
				ByteArrayOutputStream modeOut = new ByteArrayOutputStream();
				dataOut = new DataOutputStream(modeOut);
				dataOut.writeInt(serverIndex);
				dataOut.flush();
				byte[] data = modeOut.toByteArray();
				recordStore.addRecord(data, 0, data.length);
				dataOut.close();
				dataOut = null;
			}
			ByteArrayOutputStream portOut = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(portOut);
			// Key -2 is the record loadConnection reads for the port, taking priority over ports
			// parsed from the host entries.
			dataOut.writeInt(-2);
			dataOut.writeUTF(Integer.toString(serverPort));
			dataOut.flush();
			byte[] data = portOut.toByteArray();
			recordStore.addRecord(data, 0, data.length);
			dataOut.close();
			dataOut = null;
		} catch (Throwable err) {
			// On any failure the index record id is dropped, so saveServerIndex appends a new
			// record instead of updating one.
			serverIndexRecordId = null;
		} finally {
			if (dataOut != null) {
				try {
					dataOut.close();
				} catch (Throwable closeErr) {
				}
			}
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Throwable closeErr) {
				}
			}
		}
	}

	public static synchronized void saveServerIndex(int index) {
		// Loaded first, so the id of an index record already stored is known.
		if (!connectionLoaded) {
			loadConnection();
		}
		// Stored as given, with no clamping, unlike saveConnection.
		serverIndex = index;
		RecordStore recordStore = null;
		DataOutputStream dataOut = null;
		try {
			// Opened without deleting, so the server and port records stay and only the index
			// record is added or overwritten.
			recordStore = RecordStore.openRecordStore("ConnectionSettings", true);
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			dataOut = new DataOutputStream(byteOut);
			dataOut.writeInt(serverIndex);
			dataOut.flush();
			byte[] data = byteOut.toByteArray();
			// Without a known id a new index record is appended and its id remembered. Otherwise
			// that record is overwritten in place.
			if (serverIndexRecordId == null) {
				serverIndexRecordId = new Integer(recordStore.getNextRecordID());
				recordStore.addRecord(data, 0, data.length);
			} else {
				recordStore.setRecord(serverIndexRecordId, data, 0, data.length);
			}
			dataOut.close();
			dataOut = null;
		} catch (Throwable err) {
		} finally {
			if (dataOut != null) {
				try {
					dataOut.close();
				} catch (Throwable closeErr) {
				}
			}
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Throwable closeErr) {
				}
			}
		}
	}

	public static synchronized int getServerPort() {
		if (!connectionLoaded) {
			loadConnection();
		}
		return serverPort;
	}

	public static synchronized String[] getServers() {
		if (!connectionLoaded) {
			loadConnection();
		}
		// Returns the cached array itself, not a copy.
		return servers;
	}

	public static synchronized int getServerIndex() {
		if (!connectionLoaded) {
			loadConnection();
		}
		return serverIndex;
	}

	public static Vector loadNotifications() {
		synchronized (notifyLock) {
			RecordStore recordStore = null;
			RecordEnumeration recordEnum = null;
			Vector alertList = new Vector();
			try {
				// Opened without create, so a missing store returns an empty Vector.
				recordStore = RecordStore.openRecordStore("NotifySettings", false);
				if (recordStore.getNumRecords() > 0) {
					recordEnum = recordStore.enumerateRecords(null, null, false);
					while (recordEnum.hasNextElement()) {
						int recordId = recordEnum.nextRecordId();
						byte[] data = recordStore.getRecord(recordId);
						AlertSettings alert = new AlertSettings(-1);
						// The record id is kept in recordId so later saves overwrite that record.
						// One unreadable record stops the load, and only the alerts read before it
						// are returned.
						if (!alert.fromBytes(data)) {
							throw new Throwable();
						}
						alert.recordId = new Integer(recordId);
						alertList.addElement(alert);
					}
				}
			} catch (Throwable err) {
			} finally {
				if (recordEnum != null) {
					try {
						recordEnum.destroy();
					} catch (Throwable closeErr) {
					}
				}
				if (recordStore != null) {
					try {
						recordStore.closeRecordStore();
					} catch (Throwable closeErr) {
					}
				}
			}
			// A new Vector is built on every call, so callers own the list; the alerts inside are
			// new objects each time.
			return alertList;
		}
	}

	public static void clearNotifications() {
		synchronized (notifyLock) {
			RecordStore recordStore = null;
			try {
				// Opening with create makes sure the store exists so the delete finds it;
				// afterwards loadNotifications returns an empty list.
				recordStore = RecordStore.openRecordStore("NotifySettings", true);
				recordStore.closeRecordStore();
				RecordStore.deleteRecordStore("NotifySettings");
			} catch (Throwable err) {
			} finally {
				if (recordStore != null) {
					try {
						recordStore.closeRecordStore();
					} catch (Throwable closeErr) {
					}
				}
			}
		}
	}

	public static void saveNotification(AlertSettings alert) {
		synchronized (notifyLock) {
			RecordStore recordStore = null;
			try {
				// Created if missing, so saving into a cleared store works.
				recordStore = RecordStore.openRecordStore("NotifySettings", true);
				byte[] data = alert.toBytes();
				// A null recordId means the alert has no record yet. The next id is read before
				// addRecord so it matches the new record's id.
				if (alert.recordId == null) {
					int recordId = recordStore.getNextRecordID();
					recordStore.addRecord(data, 0, data.length);
					alert.recordId = new Integer(recordId);
				} else {
					recordStore.setRecord(alert.recordId, data, 0, data.length);
				}
			} catch (Throwable err) {
			} finally {
				if (recordStore != null) {
					try {
						recordStore.closeRecordStore();
					} catch (Throwable closeErr) {
					}
				}
			}
		}
	}

	public static void saveNewNotification(AlertSettings alert) {
		synchronized (notifyLock) {
			// Dropping the record id makes saveNotification append a new record instead of
			// overwriting the one the alert came from.
			alert.recordId = null;
			saveNotification(alert);
		}
	}

	private static void loadUi() {
		RecordStore recordStore = null;
		DataInputStream dataIn = null;
		RecordEnumeration recordEnum = null;
		uiLoaded = true;
		try {
			recordStore = RecordStore.openRecordStore("UISettings", false);
			if (recordStore.getNumRecords() > 0) {
				recordEnum = recordStore.enumerateRecords(null, null, false);
				dataIn = new DataInputStream(new ByteArrayInputStream(recordEnum.nextRecord()));
				// Only this first int is required; if any later field is missing the rest keep
				// their current values, and the record still counts as saved.
				folderLayout = dataIn.readInt();
				try {
					// Second int is read and discarded; saveUi writes 0 in this position.
					dataIn.readInt();
					sortMode = dataIn.readInt();
					themeName = dataIn.readUTF();
					fontSize = dataIn.readInt();
					fontStyle = dataIn.readInt();
					cacheDuration = dataIn.readLong();
					dispatcherArrivalTime = dataIn.readInt();
					airArrivalTime = dataIn.readInt();
					airCursorMode = dataIn.readInt();
				} catch (Throwable err) {
				}
				// Set only when a record existed, which stops the default write in the finally
				// block.
				uiSaved = true;
			}
		} catch (Throwable err) {
			System.out.print(err);
		} finally {
			if (dataIn != null) {
				try {
					dataIn.close();
				} catch (Throwable closeErr) {
				}
			}
			if (recordEnum != null) {
				try {
					recordEnum.destroy();
				} catch (Throwable closeErr) {
				}
			}
			if (recordStore != null) {
				try {
					recordStore.closeRecordStore();
				} catch (Throwable closeErr) {
				}
			}
			// nothing stored yet: write the defaults
			if (!uiSaved) {
				// Writes the current values when the store was missing or empty; saveUi takes the
				// class monitor and uiLock again, which the calling getter already holds, and Java
				// monitors are reentrant so this does not block.
				saveUi(folderLayout, sortMode, themeName, fontSize, fontStyle, cacheDuration, dispatcherArrivalTime, airArrivalTime, airCursorMode);
			}
		}
	}

	public static synchronized void saveUi(int layout, int sort, String theme, int fontSizeVal, int style, long cacheVal, int dispatcherTime, int airTime, int cursorMode) {
		// Field order written below must match the read order in loadUi: layout, a 0 int, sort,
		// theme, font size, style, cache duration as a long, then three ints.
		synchronized (uiLock) {
			folderLayout = layout;
			sortMode = sort;
			themeName = theme;
			fontSize = fontSizeVal;
			fontStyle = style;
			cacheDuration = cacheVal;
			dispatcherArrivalTime = dispatcherTime;
			airArrivalTime = airTime;
			airCursorMode = cursorMode;
			RecordStore recordStore = null;
			DataOutputStream dataOut = null;
			uiLoaded = true;
			// Stays false if the write fails, so the next first-time load would try to write
			// defaults again only if uiLoaded were reset.
			uiSaved = false;
			try {
				recordStore = RecordStore.openRecordStore("UISettings", true);
				recordStore.closeRecordStore();
				try {
					RecordStore.deleteRecordStore("UISettings");
				} catch (Throwable deleteErr) {
				}
				recordStore = RecordStore.openRecordStore("UISettings", true);
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				dataOut = new DataOutputStream(byteOut);
				dataOut.writeInt(folderLayout);
				dataOut.writeInt(0);
				dataOut.writeInt(sortMode);
				dataOut.writeUTF(themeName);
				dataOut.writeInt(fontSize);
				dataOut.writeInt(fontStyle);
				dataOut.writeLong(cacheDuration);
				dataOut.writeInt(dispatcherArrivalTime);
				dataOut.writeInt(airArrivalTime);
				dataOut.writeInt(airCursorMode);
				dataOut.flush();
				byte[] data = byteOut.toByteArray();
				recordStore.addRecord(data, 0, data.length);
				uiSaved = true;
			} catch (Throwable err) {
			} finally {
				if (dataOut != null) {
					try {
						dataOut.close();
					} catch (Throwable closeErr) {
					}
				}
				if (recordStore != null) {
					try {
						recordStore.closeRecordStore();
					} catch (Throwable closeErr) {
					}
				}
			}
		}
	}

	public static synchronized int getFolderLayout() {
		synchronized (uiLock) {
			// The first getter call loads the store and, when nothing is stored, writes the
			// defaults back.
			if (!uiLoaded) {
				loadUi();
			}
			return folderLayout;
		}
	}

	public static synchronized int getSortMode() {
		synchronized (uiLock) {
			if (!uiLoaded) {
				loadUi();
			}
			return sortMode;
		}
	}

	public static synchronized String getThemeName() {
		synchronized (uiLock) {
			if (!uiLoaded) {
				loadUi();
			}
			return themeName;
		}
	}

	public static synchronized int getFontSize() {
		synchronized (uiLock) {
			if (!uiLoaded) {
				loadUi();
			}
			return fontSize;
		}
	}

	public static synchronized int getFontStyle() {
		synchronized (uiLock) {
			if (!uiLoaded) {
				loadUi();
			}
			return fontStyle;
		}
	}

	public static synchronized long getCacheDuration() {
		synchronized (uiLock) {
			if (!uiLoaded) {
				loadUi();
			}
			return cacheDuration;
		}
	}

	public static synchronized int getDispatcherArrivalTime() {
		synchronized (uiLock) {
			if (!uiLoaded) {
				loadUi();
			}
			return dispatcherArrivalTime;
		}
	}

	public static synchronized int getAirArrivalTime() {
		synchronized (uiLock) {
			if (!uiLoaded) {
				loadUi();
			}
			return airArrivalTime;
		}
	}

	public static synchronized int getAirCursorMode() {
		synchronized (uiLock) {
			if (!uiLoaded) {
				loadUi();
			}
			return airCursorMode;
		}
	}

	/**
	 * Scans ids 1 up to the next id. The first two non-negative values become the light type then
	 * the duration, and missing, unparsable or negative records are skipped. Returns true only when both were found.
	 */
	public static synchronized boolean loadLight() {
		// Created if missing; on failure store is null, countRecords returns -1 and the loop does
		// not run, leaving both fields unchanged.
		RecordStore store = openStore("LightSettings");
		int fieldIndex = 0;
		boolean loaded = false;
		int record = 1;
		// The bound is the next record id, not a record count; after saveLight it is 3, so ids 1
		// and 2 are read.
		while (record < countRecords(store)) {
			// Each record is read twice, once for the test and once for the value; a stored
			// negative and an unreadable record both fail this test.
			if (readRecordValue(store, record) >= 0) {
				switch (fieldIndex) {
				case 0:
					lightType = readRecordValue(store, record);
					++fieldIndex;
					break;
				case 1:
					lightDuration = readRecordValue(store, record);
					++fieldIndex;
					loaded = true;
					break;
				}
			}
			++record;
		}
		closeStore(store);
		return loaded;
	}

	public static synchronized void saveLight() {
		// Deleting first makes the new store's record ids start again from 1, so loadLight finds the
		// type and the duration at ids 1 and 2.
		deleteStore("LightSettings");
		RecordStore store = openStore("LightSettings");
		// Type first, then duration, matching the order loadLight assigns them.
		appendValue(store, lightType);
		appendValue(store, lightDuration);
		closeStore(store);
	}

	private static void appendValue(RecordStore store, int value) {
		try {
			byte[] data = intToBytes(value);
			store.addRecord(data, 0, data.length);
		} catch (Throwable t) {
		}
	}

	private static void closeStore(RecordStore store) {
		try {
			store.closeRecordStore();
		} catch (Throwable t) {
		}
	}

	private static void deleteStore(String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreNotFoundException er) {
		} catch (RecordStoreException er) {
			er.printStackTrace();
		}
	}

	/**
	 * Returns -1 when the record is missing or the store is null, and bytesToInt also gives -1 for
	 * text that is not an int, so a stored -1 looks the same as a failure.
	 */
	private static int readRecordValue(RecordStore store, int id) {
		int result = -1;
		byte[] data = null;
		try {
			data = store.getRecord(id);
		} catch (Throwable readErr) {
			return result;
		}
		result = bytesToInt(data);
		System.out.println(new StringBuffer().append("result=").append(result).toString());
		return result;
	}

	/**
	 * Returns the id the next added record would get, or -1 on failure such as a null store.
	 */
	private static int countRecords(RecordStore store) {
		int count = -1;
		try {
			count = store.getNextRecordID();
		} catch (Throwable er) {
			er.printStackTrace();
		}
		return count;
	}

	private static RecordStore openStore(String name) {
		try {
			return RecordStore.openRecordStore(name, true);
		} catch (Throwable openErr) {
			return null;
		}
	}

	/**
	 * Stores the value as its decimal text in UTF-8, so 30 becomes the two bytes of "30"; null on
	 * failure, which makes appendValue's length read throw and be caught.
	 */
	private static byte[] intToBytes(int value) {
		try {
			return String.valueOf(value).getBytes("utf-8");
		} catch (Throwable encodeErr) {
			return null;
		}
	}

	/**
	 * Gives -1 when data is null or its text is not a decimal int.
	 */
	private static int bytesToInt(byte[] data) {
		int result = -1;
		try {
			result = Integer.parseInt(new String(data, "utf-8"));
		} catch (Throwable parseErr) {
		}
		return result;
	}
}
