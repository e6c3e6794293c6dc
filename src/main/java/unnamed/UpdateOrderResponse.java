package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Update order request response packet
 */
public class UpdateOrderResponse extends NetworkPacket {
	/**
	 * Order ID
	 */
	private Integer updateId = null;

	/**
	 * New conditions
	 */
	private Vector conditions = new Vector();

	/**
	 * Create response object
	 */
	public UpdateOrderResponse() {
		super(71);
	}

	/**
	 * Parse order update response
	 */
	public NetworkPacket apply(XMLElement responseXml, Argument[] args, boolean keyed) {
		/* Parse result code and ID */
		XMLElement infoNode = findChild(responseXml, "I");
		if (infoNode != null) {
			/* Parse updated order ID */
			XMLElement updateNode = findChild(infoNode, "UpdateOrder");
			if (updateNode != null) {
				try {
					// A missing or non-numeric Id leaves updateId null, which makes getUpdateId
					// throw on unboxing.
					updateId = Integer.valueOf(updateNode.getProperty("Id"));
				} catch (Throwable t) {
				}
			}

			/* Parse order conditions */
			XMLElement conditionsNode = findChild(infoNode, "Conditions");
			// Conditions are read even when no order ID was found.
			if (conditionsNode != null) {
				conditions = Condition.parseConditions(conditionsNode);
			}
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
	 * Check updated order ID is present
	 * 
	 * @return Is response valid
	 */
	public boolean isValid() {
		return updateId != null;
	}

	/**
	 * Get updated order ID
	 * 
	 * @return Updated order ID
	 */
	public int getUpdateId() {
		return updateId;
	}

	/**
	 * Get all order conditions
	 * 
	 * @return List of all conditions
	 */
	public Vector getConditions() {
		return conditions;
	}
}
