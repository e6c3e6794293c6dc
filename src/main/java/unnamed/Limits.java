package unnamed;

import nanoxml.XMLElement;

/**
 * Limit values carried in order XML
 */
public class Limits {
	/**
	 * Value of the Q node
	 */
	private Long quota = null;

	/**
	 * Value of the K node
	 */
	private Long ceiling = null;

	/**
	 * Read limits from order XML
	 * 
	 * @param orderNode Order XML
	 */
	public void readLimits(XMLElement orderNode) {
		// A negative or unparsable Q clears the quota rather than keeping an old value; an absent
		// Q node leaves it unchanged.
		XMLElement valueNode = NetworkPacket.findChild(orderNode, "Q");
		if (valueNode != null) {
			try {
				long number = Long.parseLong(valueNode.getContent().trim());
				if (number < 0) {
					quota = null;
				} else {
					quota = new Long(number);
				}
			} catch (Throwable t) {
				quota = null;
			}
		}
		valueNode = NetworkPacket.findChild(orderNode, "K");
		if (valueNode != null) {
			try {
				long number = Long.parseLong(valueNode.getContent().trim());
				if (number < 0) {
					ceiling = null;
				} else {
					ceiling = new Long(number);
				}
			} catch (Throwable t) {
				ceiling = null;
			}
		}
	}

	/**
	 * Save limits to order XML, removing nodes of unset values
	 * 
	 * @param orderNode Order XML
	 */
	public XMLElement writeLimits(XMLElement orderNode) {
		// The node is created first so that a single remove covers both the new and the existing
		// case; an unset value therefore leaves no Q or K node.
		XMLElement valueNode = NetworkPacket.findChild(orderNode, "Q");
		if (valueNode == null) {
			valueNode = NetworkPacket.addChild(orderNode, "Q");
		}
		if (quota != null) {
			valueNode.setContent(quota.toString());
		} else {
			orderNode.removeChild(valueNode);
		}
		valueNode = NetworkPacket.findChild(orderNode, "K");
		if (valueNode == null) {
			valueNode = NetworkPacket.addChild(orderNode, "K");
		}
		if (ceiling != null) {
			valueNode.setContent(ceiling.toString());
		} else {
			orderNode.removeChild(valueNode);
		}
		return orderNode;
	}

	/**
	 * Set K value
	 * 
	 * @param limit K value or null
	 */
	public void setCeiling(Long limit) {
		ceiling = limit;
	}

	/**
	 * Get Q value
	 * 
	 * @return Q value or null
	 */
	public Long getQuota() {
		return quota;
	}
}
