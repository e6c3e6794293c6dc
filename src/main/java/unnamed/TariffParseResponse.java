package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Tariff parse response packet
 */
public class TariffParseResponse extends NetworkPacket {
	/**
	 * Parsed schedule
	 */
	CostSchedule schedule = null;

	/**
	 * Create response object
	 */
	protected TariffParseResponse() {
		super(65);
	}

	/**
	 * Parse tariff information from response
	 */
	public NetworkPacket apply(XMLElement response, Argument[] sValues, boolean keyed) {
		XMLElement infoNode = NetworkPacket.findChild(response, "I");
		if (infoNode == null) {
			return this;
		}
		XMLElement tariff = NetworkPacket.findChild(infoNode, "T");
		if (tariff == null) {
			return this;
		}
		String scs = tariff.getContent();
		if (scs != null) {
			// The schedule object exists whenever T has text, even if its own valid flag ends up
			// false.
			schedule = CostSchedule.parse(scs);
		}
		return this;
	}

	/**
	 * Build request (not implemented)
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
	 * Get parsed cost schedule
	 * 
	 * @return Cost schedule or null if not present
	 */
	public CostSchedule getSchedule() {
		return schedule;
	}

	/**
	 * Has parsed cost schedule
	 * 
	 * @return Schedule is present
	 */
	public boolean isValid() {
		return schedule != null;
	}
}
