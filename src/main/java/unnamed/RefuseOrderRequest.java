package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Refusal of an offered order
 */
public class RefuseOrderRequest extends NetworkPacket {
	/**
	 * Offered order number
	 */
	private Integer orderId = null;

	/**
	 * Create request object
	 * 
	 * @param orderId Order number
	 */
	public RefuseOrderRequest(int orderId) {
		// The protocol ID given to the base class matches the one used in createRequest below.
		super(10);
		this.orderId = new Integer(orderId);
	}

	/**
	 * Build refusal request
	 * 
	 * @param keyed Use key for encryption
	 * @return Request XML
	 */
	public XMLElement buildRequest(boolean keyed) {
		// The constructor always sets orderId, so this null check cannot trigger for objects built
		// through it.
		if (orderId == null) {
			return null;
		}
		XMLElement packet = createRequest(10);
		XMLElement infoNode = addChild(packet, "I");
		// Written in decimal under N, so order 1234 goes out as "1234". Nothing is sent in the TLV
		// form.
		addChildWithValue(infoNode, "N", orderId.toString());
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
