package unnamed;

import java.util.Vector;

/**
 * The driver's balance and the sectors' order counts, as the server sends them
 */
public class BalanceInfo {
	/**
	 * Balance line is valid
	 */
	public boolean valid;

	/**
	 * Balance is shown
	 */
	public boolean shown;

	/**
	 * Balance is shown as a warning (in red)
	 */
	public boolean warning;

	/**
	 * Balance amount
	 */
	public float amount;

	/**
	 * Sector indexes
	 */
	public int[] sectorIndexes;

	/**
	 * Order counts of those sectors
	 */
	public int[] sectorCounts;

	/**
	 * Parse balance and sector counts
	 * 
	 * @param code Text of the packet
	 * @return Parsed balance
	 */
	public static BalanceInfo parse(String code) {
		// Each line is "key:value"; lines without a colon are skipped, and a later b, sf or sd
		// line overrides the fields set by an earlier one.
		BalanceInfo result = new BalanceInfo();
		Vector parts = NetworkPacket.splitText(code, "\n", true);
		for (int i = 0; i < parts.size(); i++) {
			String[] pair = NetworkPacket.splitOnce((String) parts.elementAt(i), ":");
			if (pair == null) {
				continue;
			}
			// The keys sf and sd are matched untrimmed while b is trimmed, so " sf" is ignored but
			// " b" is read.
			if (pair[0].equals("sf")) {
				// For sf the sector indexes are just positions 0..n-1, so "10;20;30" gives indexes
				// {0,1,2} and counts {10,20,30}.
				Vector values = NetworkPacket.splitText(pair[1], ";", true);
				// When splitText yields no entries, both arrays are left empty rather than null.
				result.sectorIndexes = new int[values.size()];
				result.sectorCounts = new int[values.size()];
				for (int j = 0; j < values.size(); j++) {
					result.sectorIndexes[j] = j;
					try {
						// Integer.parseInt does not accept spaces, so an entry like " 5" drops
						// both arrays.
						result.sectorCounts[j] = Integer.parseInt((String) values.elementAt(j));
					} catch (Exception e) {
						// One bad entry drops both arrays together, so indexes and counts are either
						// both null or of equal length.
						result.sectorIndexes = null;
						result.sectorCounts = null;
						break;
					}
				}
			} else if (pair[0].equals("sd")) {
				Vector values = NetworkPacket.splitText(pair[1], ";", true);
				result.sectorIndexes = new int[values.size()];
				result.sectorCounts = new int[values.size()];
				for (int j = 0; j < values.size(); j++) {
					// For sd each entry is "index,count", so "0,5;60,8" gives indexes {0,60} and counts
					// {5,8}; an entry without a comma fails in the catch below.
					String[] pairValue = NetworkPacket.splitOnce((String) values.elementAt(j), ",");
					try {
						result.sectorIndexes[j] = Integer.parseInt(pairValue[0]);
						result.sectorCounts[j] = Integer.parseInt(pairValue[1]);
					} catch (Exception e) {
						result.sectorIndexes = null;
						result.sectorCounts = null;
						break;
					}
				}
			} else if (pair[0].trim().equals("b")) {
				// valid is reset here and set again only by a known mode letter, so an unknown
				// mode leaves the balance invalid.
				result.valid = false;
				Vector modeFields = NetworkPacket.splitText(pair[1], ";", true);
				// An empty mode list leaves valid false from the reset above.
				if (modeFields.size() < 1) {
					continue;
				}
				// Mode f hides the balance and needs no amount, so it is valid with one field.
				if (((String) modeFields.elementAt(0)).trim().equals("f")) {
					result.shown = false;
					result.valid = true;
				} else {
					// An unknown mode keeps shown and warning from any earlier b line.
					if (((String) modeFields.elementAt(0)).trim().equals("d")) {
						result.shown = true;
						result.warning = true;
						result.valid = true;
					}
					if (((String) modeFields.elementAt(0)).trim().equals("n")) {
						result.shown = true;
						result.warning = false;
						result.valid = true;
					}
					// Modes d and n are valid only with a parsable amount in the second field,
					// as in "d;1.5".
					if (result.valid) {
						if (modeFields.size() < 2) {
							result.valid = false;
						} else {
							try {
								// A failed amount marks the balance invalid but leaves an earlier
								// amount in place.
								result.amount = Float.parseFloat((String) modeFields.elementAt(1));
							} catch (Exception e) {
								result.valid = false;
							}
						}
					}
				}
			}
		}
		// Fields that no line sets keep their defaults: false, 0 and null arrays.
		return result;
	}
}
