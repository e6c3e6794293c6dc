/*
 * Keeps one hourly-billing session and the tariff filter settings in static fields, and mirrors
 * each group into its own record store through DataOutputStream. A session moves from start (phase
 * 0) to startSession (phase 1, clock running), through any number of pause and resume calls, to
 * finish (phase 2); discard clears the session fields and deletes the stored record. restoreState
 * and loadSettings read fields in exactly the order that saveSession and saveSettings write them,
 * so any change to one side must be made on the other. Every public method is synchronized on the
 * class.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Persistent state: the hourly-meter session of one order ("HourlySession") and the tariff filter
 * settings ("TariffFilter"). Each store holds a single record that is rewritten on every change.
 * Mutators return false when the write fails; the change in memory stands.
 */
public class SessionStore {
	/**
	 * Names of the two record stores. Renaming one leaves data saved under the old name
	 * unreachable, so readRecord returns null for it.
	 */
	private static final String	SESSION_DB	= "HourlySession";
	private static final String	FILTER_DB	= "TariffFilter";

	/**
	 * True after start or after a restoreState that reads every field; false after discard or when
	 * no record is found.
	 */
	private static boolean	running		= false;
	// 0 started, awaiting tariffs; 1 timing; 2 finished, awaiting the server's ack
	private static int		phase		= 0;
	private static int		orderId		= 0;
	// OrdersDB record id of the session's order
	private static int		orderRecordId	= -1;
	/**
	 * Tariff values from the server's start reply, set by startSession and restored from the
	 * record. discard does not reset them, so they keep old values until the next startSession.
	 */
	private static String	tariffsName	= "";
	private static double	roundStep	= 0;
	private static int		roundType	= 0;
	private static int		algorithm	= 0;
	private static String	minTariffName	= "";
	private static double	minCost		= 0;
	private static double	minMinutes	= 0;
	private static String	tariffName	= "";
	private static double	costPerMin	= 0;
	private static Vector	conditions	= new Vector();
	/**
	 * Wall-clock milliseconds when timing began in startSession; elapsed stays 0 until finish sets
	 * it.
	 */
	private static long		startTime	= 0;
	private static long		elapsed		= 0;
	/**
	 * Pause bookkeeping: pauseStart only means something while paused is true, and pausedTime adds
	 * up the pauses that have been closed.
	 */
	private static boolean	paused		= false;
	private static long		pauseStart	= 0;
	private static long		pausedTime	= 0;

	/**
	 * Filter settings live apart from the session; discard does not touch them, and they are saved
	 * under FILTER_DB.
	 */
	private static boolean	filterEnabled	= false;
	private static double	minFare		= 0;
	private static double	kmInMinFare	= 0;
	private static double	ratePerKm	= 0;
	private static int		combination	= 0;

	/**
	 * Begins a session in phase 0 for the order; a failed write leaves no session.
	 */
	public static synchronized boolean start(int order, int record) {
		// Clears the fields and deletes the stored record first, so nothing from an earlier
		// session survives into the new one.
		discard();
		running = true;
		phase = 0;
		orderId = order;
		orderRecordId = record;
		if (saveSession())
			return true;
		// When the first write fails, the start is rolled back, so memory and storage both hold no
		// session.
		discard();
		return false;
	}

	/**
	 * Moves to phase 1 with the server's tariffs and starts the clock from now, clearing any pause
	 * state. The Double arguments are unboxed, so they must be non-null.
	 */
	public static synchronized boolean startSession(String tariffs, double step, int type, int alg, String minName, Double minCostValue, Double minMinutesValue, String name, Double costValue, Vector newConditions) {
		tariffsName = tariffs;
		roundStep = step;
		roundType = type;
		algorithm = alg;
		minTariffName = minName;
		minCost = minCostValue.doubleValue();
		minMinutes = minMinutesValue.doubleValue();
		tariffName = name;
		costPerMin = costValue.doubleValue();
		// A null list becomes an empty Vector, so saveSession can always write its size.
		conditions = (newConditions == null) ? new Vector() : newConditions;
		phase = 1;
		// The clock starts here and not in start(), so the time spent in phase 0 waiting for
		// tariffs is not part of elapsed.
		startTime = System.currentTimeMillis();
		elapsed = 0;
		paused = false;
		pauseStart = 0;
		pausedTime = 0;
		return saveSession();
	}

	public static synchronized boolean updateConditions(Vector newConditions) {
		conditions = (newConditions == null) ? new Vector() : newConditions;
		return saveSession();
	}

	/**
	 * Calling pause again while paused keeps the first pauseStart, so the pause is measured from
	 * when it really began. The record is rewritten in either case.
	 */
	public static synchronized boolean pause() {
		if (!paused) {
			paused = true;
			pauseStart = System.currentTimeMillis();
		}
		return saveSession();
	}

	public static synchronized boolean resume() {
		if (paused) {
			// Adds the length of the pause that is ending. For example, a pause from 10000 to
			// 25000 ms adds 15000 to pausedTime.
			pausedTime += System.currentTimeMillis() - pauseStart;
			paused = false;
		}
		return saveSession();
	}

	/**
	 * Closes an open pause, fixes the elapsed time and moves to phase 2.
	 */
	public static synchronized boolean finish() {
		// One timestamp closes the open pause and fixes elapsed, so the two values agree.
		long now = System.currentTimeMillis();
		if (paused) {
			pausedTime += now - pauseStart;
			paused = false;
		}
		// elapsed includes paused time, and pausedTime is kept separately. For example, a start at
		// 0 and a finish at 600000 with 120000 paused gives elapsed 600000, of which 480000 was
		// unpaused.
		elapsed = now - startTime;
		phase = 2;
		return saveSession();
	}

	/**
	 * Resets the session fields and deletes the stored record; restoreState then finds nothing and
	 * leaves running false.
	 */
	public static synchronized void discard() {
		running = false;
		phase = 0;
		orderId = 0;
		orderRecordId = -1;
		conditions = new Vector();
		startTime = 0;
		elapsed = 0;
		paused = false;
		pauseStart = 0;
		pausedTime = 0;
		try {
			// With no session stored, the delete throws. That is caught, so discard works whether
			// or not a record exists.
			RecordStore.deleteRecordStore(SESSION_DB);
		} catch (Throwable t) {
		}
	}

	/**
	 * Reloads a session saved before the MIDlet was closed. An unreadable record drops it.
	 */
	public static synchronized void restoreState() {
		// Without a store or a record there is no session to restore; the other fields keep their
		// current values.
		byte[] data = readRecord(SESSION_DB);
		if (data == null) {
			running = false;
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// The fields must be read in saveSession's exact order and types, or every later field
			// is read from the wrong bytes.
			phase = in.readInt();
			orderId = in.readInt();
			orderRecordId = in.readInt();
			tariffsName = in.readUTF();
			roundStep = in.readDouble();
			roundType = in.readInt();
			algorithm = in.readInt();
			minTariffName = in.readUTF();
			minCost = in.readDouble();
			minMinutes = in.readDouble();
			tariffName = in.readUTF();
			costPerMin = in.readDouble();
			// A stored count of conditions follows, then three values for each one: type, name and
			// value.
			int count = in.readInt();
			conditions = new Vector();
			for (int i = 0; i < count; i++)
				conditions.addElement(new Condition(in.readInt(), in.readUTF(), in.readDouble()));
			startTime = in.readLong();
			elapsed = in.readLong();
			paused = in.readBoolean();
			pauseStart = in.readLong();
			pausedTime = in.readLong();
			in.close();
			// running is set only after the last field is read, so a truncated record ends in the
			// catch below.
			running = true;
		} catch (Throwable t) {
			// Any read failure drops the session entirely, deleting the unreadable record as well.
			discard();
		}
	}

	/**
	 * Serialises every session field into one record. The layout must stay in step with
	 * restoreState.
	 */
	private static boolean saveSession() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(phase);
			out.writeInt(orderId);
			out.writeInt(orderRecordId);
			// writeUTF throws on null, so a null name is written as an empty string.
			out.writeUTF(textOf(tariffsName));
			out.writeDouble(roundStep);
			out.writeInt(roundType);
			out.writeInt(algorithm);
			out.writeUTF(textOf(minTariffName));
			out.writeDouble(minCost);
			out.writeDouble(minMinutes);
			out.writeUTF(textOf(tariffName));
			out.writeDouble(costPerMin);
			// The size goes first so that restoreState knows how many conditions follow.
			out.writeInt(conditions.size());
			for (int i = 0; i < conditions.size(); i++) {
				// Every element must be a Condition. Any other object throws ClassCastException,
				// which the catch turns into false.
				Condition cond = (Condition) conditions.elementAt(i);
				out.writeInt(cond.type);
				out.writeUTF(textOf(cond.name));
				out.writeDouble(cond.value);
			}
			out.writeLong(startTime);
			out.writeLong(elapsed);
			out.writeBoolean(paused);
			out.writeLong(pauseStart);
			out.writeLong(pausedTime);
			out.close();
			return writeRecord(SESSION_DB, bytes.toByteArray());
		} catch (Throwable t) {
			// Any failure returns false and leaves the in-memory state as it is.
			return false;
		}
	}

	public static synchronized boolean isRunning() {
		return running;
	}

	public static synchronized int getPhase() {
		return phase;
	}

	public static synchronized int getOrderId() {
		return orderId;
	}

	public static synchronized int getOrderRecordId() {
		return orderRecordId;
	}

	public static synchronized boolean isPaused() {
		return paused;
	}

	public static synchronized long getStartTime() {
		return startTime;
	}

	/**
	 * Milliseconds from start to finish, pauses included; set by finish().
	 */
	public static synchronized long getElapsed() {
		return elapsed;
	}

	public static synchronized long getPausedTime() {
		return pausedTime;
	}

	public static synchronized long getPauseStart() {
		return pauseStart;
	}

	// Minimum tariff cost
	public static synchronized double getMinCost() {
		return minCost;
	}

	// Minutes covered by the minimum tariff
	public static synchronized double getMinMinutes() {
		return minMinutes;
	}

	// Cost per minute
	public static synchronized double getCostPerMinute() {
		return costPerMin;
	}

	// Round type: 1 up, 2 down, else to nearest
	public static synchronized int getRoundType() {
		return roundType;
	}

	// Round step
	public static synchronized double getRoundStep() {
		return roundStep;
	}

	/**
	 * Returns the stored Vector itself, so changes a caller makes to it are also seen here.
	 */
	public static synchronized Vector getConditions() {
		return conditions;
	}

	/**
	 * Loads the tariff filter; defaults stay when nothing is stored.
	 */
	public static synchronized void loadSettings() {
		// A missing store or record leaves the current filter values, the defaults on first use.
		byte[] data = readRecord(FILTER_DB);
		if (data == null)
			return;
		// If reading stops partway, the fields read before the failure keep their new values.
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			filterEnabled = in.readBoolean();
			minFare = in.readDouble();
			kmInMinFare = in.readDouble();
			ratePerKm = in.readDouble();
			combination = in.readInt();
			in.close();
		} catch (Throwable t) {
		}
	}

	/**
	 * The settings change in memory first. A failed write is ignored and reported to no one,
	 * unlike the session mutators.
	 */
	public static synchronized void saveSettings(boolean enabledValue, double minFareValue, double kmValue, double rateValue, int combinationValue) {
		filterEnabled = enabledValue;
		minFare = minFareValue;
		kmInMinFare = kmValue;
		ratePerKm = rateValue;
		combination = combinationValue;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeBoolean(filterEnabled);
			out.writeDouble(minFare);
			out.writeDouble(kmInMinFare);
			out.writeDouble(ratePerKm);
			out.writeInt(combination);
			out.close();
			// The result of writeRecord is not checked.
			writeRecord(FILTER_DB, bytes.toByteArray());
		} catch (Throwable t) {
		}
	}

	public static synchronized boolean isFilterEnabled() {
		return filterEnabled;
	}

	// Minimum fare
	public static synchronized double getMinFare() {
		return minFare;
	}

	// Kilometres in the minimum fare
	public static synchronized double getKmInMinFare() {
		return kmInMinFare;
	}

	// Rate per kilometre
	public static synchronized double getRatePerKm() {
		return ratePerKm;
	}

	// 0: sector and tariff, 1: sector or tariff
	public static synchronized int getCombination() {
		return combination;
	}

	/**
	 * Maps null to an empty string for writeUTF.
	 */
	private static String textOf(String text) {
		return (text == null) ? "" : text;
	}

	/**
	 * Replaces the store's single record, or adds it to an empty store.
	 */
	private static boolean writeRecord(String name, byte[] data) {
		RecordStore store = null;
		try {
			// true creates the store when it does not exist, so the first save of each kind adds a
			// record.
			store = RecordStore.openRecordStore(name, true);
			// Only the first record found is replaced. This code writes only this path, so a store
			// holds one record.
			RecordEnumeration records = store.enumerateRecords(null, null, false);
			if (records.hasNextElement())
				store.setRecord(records.nextRecordId(), data, 0, data.length);
			else
				store.addRecord(data, 0, data.length);
			// Releases the enumeration before the store is closed in finally.
			records.destroy();
			return true;
		} catch (Throwable t) {
			return false;
		} finally {
			// The store is closed even when the write failed; errors from closing are swallowed so
			// they cannot replace the result.
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Returns the store's single record, or null when there is none.
	 */
	private static byte[] readRecord(String name) {
		RecordStore store = null;
		try {
			// false means a missing store throws instead of being created. The catch turns that
			// into null, so reading never makes a store.
			store = RecordStore.openRecordStore(name, false);
			RecordEnumeration records = store.enumerateRecords(null, null, false);
			// An empty store also gives null, the same as a missing one.
			byte[] data = records.hasNextElement() ? records.nextRecord() : null;
			records.destroy();
			return data;
		} catch (Throwable t) {
			return null;
		} finally {
			try {
				if (store != null)
					store.closeRecordStore();
			} catch (Throwable t) {
			}
		}
	}
}
