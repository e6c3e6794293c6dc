package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * New order number request packet
 */
public class NumberRequest extends NetworkPacket {
	/**
	 * Order number
	 */
	private Integer number = null;

	/**
	 * Create request object
	 * 
	 * @param number Order number
	 */
	public NumberRequest(int number) {
		// The protocol ID given to the base class matches the one used in createRequest below.
		super(10);
		this.number = new Integer(number);
	}

	/**
	 * Build request with new order number
	 * 
	 * @param keyed Use key for encryption
	 * @return Request XML
	 */
	public XMLElement buildRequest(boolean keyed) {
		// The constructor always sets number, so this null check cannot trigger for objects built
		// through it.
		if (number == null) {
			return null;
		}
		XMLElement packet = createRequest(10);
		XMLElement infoNode = addChild(packet, "I");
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
