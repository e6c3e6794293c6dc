package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Balance and sector counts packet
 */
public class BalanceResponse extends NetworkPacket {
	/**
	 * Parsed balance
	 */
	BalanceInfo balance = null;

	/**
	 * Create response object
	 */
	protected BalanceResponse() {
		super(65);
	}

	/**
	 * Parse balance from response
	 */
	public NetworkPacket apply(XMLElement response, Argument[] args, boolean keyed) {
		XMLElement infoNode = NetworkPacket.findChild(response, "I");
		if (infoNode == null) {
			return this;
		}
		XMLElement textNode = NetworkPacket.findChild(infoNode, "T");
		if (textNode == null) {
			return this;
		}
		String scs = textNode.getContent();
		if (scs != null) {
			// The balance object exists whenever T has text, even if its own valid flag ends up
			// false.
			balance = BalanceInfo.parse(scs);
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
	 * Get parsed balance
	 * 
	 * @return Balance or null if not present
	 */
	public BalanceInfo getBalance() {
		return balance;
	}

	/**
	 * Has parsed balance
	 * 
	 * @return Balance is present
	 */
	public boolean isValid() {
		// This only says that a balance was parsed; the balance's own valid flag may still be
		// false.
		return balance != null;
	}
}
