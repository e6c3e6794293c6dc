package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Order status request packet
 */
public class StatusRequest extends NetworkPacket {
	/**
	 * Server order number
	 */
	private Integer number = null;

	/**
	 * Create request object
	 * 
	 * @param number Order number
	 */
	public StatusRequest(int number) {
		// The protocol ID given to the base class matches the one used in createRequest below.
		super(31);
		this.number = new Integer(number);
	}

	/**
	 * Build status query request
	 * 
	 * @param keyed Use key for encryption
	 * @return Request XML
	 */
	public XMLElement buildRequest(boolean keyed) {
		XMLElement packet = createRequest(31);
		XMLElement infoNode = addChild(packet, "I");
		// number is always set by the constructor, so toString is never called on null here.
		addChildWithValue(infoNode, "N", number.toString());
		return packet;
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

}
