package unnamed;

import java.util.Vector;

/**
 * Transport cost schedule object
 */
public class CostSchedule {
	/**
	 * Schedule is valid
	 */
	public boolean valid;

	/**
	 * Cost changes over time
	 */
	public boolean variable;

	/**
	 * Use daily mode, otherwise - night mode
	 */
	public boolean daily;

	/**
	 * Cost multiplier
	 */
	public float multiplier;

	/**
	 * Cost limits keys
	 */
	public int[] keys;

	/**
	 * Cost limits values
	 */
	public int[] values;

	/**
	 * Parse cost schedule definition
	 * 
	 * @param code Definition text
	 * @return Parsed schedule
	 */
	public static CostSchedule parse(String code) {
		// Each line is "key:value"; lines without a colon are skipped, and a later b, sf or sd
		// line overrides the fields set by an earlier one.
		CostSchedule result = new CostSchedule();
		Vector parts = NetworkPacket.splitText(code, "\n", true);
		for (int i = 0; i < parts.size(); i++) {
			String[] pair = NetworkPacket.splitOnce((String) parts.elementAt(i), ":");
			if (pair == null) {
				continue;
			}
			if (pair[0].equals("sf")) {
				// For sf the keys are just positions 0..n-1, so "10;20;30" gives keys {0,1,2} and
				// values {10,20,30}.
				Vector values = NetworkPacket.splitText(pair[1], ";", true);
				result.keys = new int[values.size()];
				result.values = new int[values.size()];
				for (int j = 0; j < values.size(); j++) {
					result.keys[j] = j;
					try {
						result.values[j] = Integer.parseInt((String) values.elementAt(j));
					} catch (Exception e) {
						// One bad entry drops both arrays together, so keys and values are either
						// both null or of equal length.
						result.keys = null;
						result.values = null;
						break;
					}
				}
			} else if (pair[0].equals("sd")) {
				Vector values = NetworkPacket.splitText(pair[1], ";", true);
				result.keys = new int[values.size()];
				result.values = new int[values.size()];
				for (int j = 0; j < values.size(); j++) {
					// For sd each entry is "key,value", so "0,5;60,8" gives keys {0,60} and values
					// {5,8}; an entry without a comma fails in the catch below.
					String[] pairValue = NetworkPacket.splitOnce((String) values.elementAt(j), ",");
					try {
						result.keys[j] = Integer.parseInt(pairValue[0]);
						result.values[j] = Integer.parseInt(pairValue[1]);
					} catch (Exception e) {
						result.keys = null;
						result.values = null;
						break;
					}
				}
			} else if (pair[0].trim().equals("b")) {
				// valid is reset here and set again only by a known mode letter, so an unknown
				// mode leaves the schedule invalid.
				result.valid = false;
				Vector chargeTypes = NetworkPacket.splitText(pair[1], ";", true);
				if (chargeTypes.size() < 1) {
					continue;
				}
				// Mode f is a flat cost and needs no multiplier, so it is valid with one field.
				if (((String) chargeTypes.elementAt(0)).trim().equals("f")) {
					result.variable = false;
					result.valid = true;
				} else {
					if (((String) chargeTypes.elementAt(0)).trim().equals("d")) {
						result.variable = true;
						result.daily = true;
						result.valid = true;
					}
					if (((String) chargeTypes.elementAt(0)).trim().equals("n")) {
						result.variable = true;
						result.daily = false;
						result.valid = true;
					}
					// Modes d and n are valid only with a parsable multiplier in the second field,
					// as in "d;1.5".
					if (result.valid) {
						if (chargeTypes.size() < 2) {
							result.valid = false;
						} else {
							try {
								result.multiplier = Float.parseFloat((String) chargeTypes.elementAt(1));
							} catch (Exception e) {
								result.valid = false;
							}
						}
					}
				}
			}
		}
		return result;
	}
}
