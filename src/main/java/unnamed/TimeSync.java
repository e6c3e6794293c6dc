package unnamed;

import java.util.Calendar;
import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Server time packet
 */
public class TimeSync extends NetworkPacket {

	/**
	 * Current server time
	 */
	private Calendar serverTime = null;

	/**
	 * Current local time
	 */
	private Calendar localTime;

	/**
	 * Local epoch timestamp
	 */
	private long receivedAt = 0;

	/**
	 * Create packet object
	 */
	protected TimeSync() {
		super(62);
	}

	/**
	 * Handle time sync packet
	 */
	public NetworkPacket apply(XMLElement response, Argument[] args, boolean keyed) {
		/* Save local time and system clock */
		localTime = Clock.now();
		receivedAt = System.currentTimeMillis();

		/* Parse server time, when present */
		XMLElement infoNode = findChild(response, "I");
		if (infoNode != null) {
			serverTime = parseCalendar(infoNode);
		}
		return this;
	}

	/**
	 * Parse server time calendar from response
	 * 
	 * @param infoNode Response info XML
	 * @return Parsed time calendar or null if none present
	 */
	public static Calendar parseCalendar(XMLElement infoNode) {
		XMLElement timeNode = findChild(infoNode, "C");
		if (timeNode == null) {
			return null;
		}
		try {
			// Expected form is "year:month:day:hour:minute:second" with a 1-based month, for
			// example "2020:3:15:8:5:0" becomes March 15, 08:05:00.
			Vector components = splitText(timeNode.getContent().trim(), ":", false);
			return Clock.createCalendar(Integer.parseInt((String) components.elementAt(0)),
					Integer.parseInt((String) components.elementAt(1)) - 1,
					Integer.parseInt((String) components.elementAt(2)),
					Integer.parseInt((String) components.elementAt(3)),
					Integer.parseInt((String) components.elementAt(4)),
					Integer.parseInt((String) components.elementAt(5)), 0);
		} catch (Exception e) {
			// Fewer than six fields or any non-number gives null instead of a partial time.
			return null;
		}
	}

	/**
	 * Build time sync request (not implemented)
	 * 
	 * @param keyed Use key for encryption
	 * @return Null
	 */
	public XMLElement buildRequest(boolean keyed) {
		return null;
	}

	/**
	 * Build binary request for extended protocol (not implemented)
	 * 
	 * @param keyed Use key for encryption
	 * @return Null
	 */
	public Vector buildFields(boolean keyed) {
		return null;
	}

	/**
	 * Get current server time
	 * 
	 * @return Current server time
	 */
	public Calendar getServerTime() {
		return serverTime;
	}

	/**
	 * Get system clock time when server time was received
	 * 
	 * @return System clock time
	 */
	public long getReceivedAt() {
		return receivedAt;
	}

	/**
	 * Get current local time
	 * 
	 * @return Current local time
	 */
	public Calendar getLocalTime() {
		return localTime;
	}
}
