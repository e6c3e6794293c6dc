package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Start order of time type request
 */
public class TimeOrderRequest extends NetworkPacket {
	/**
	 * Order identifier
	 */
	private int orderId;

	/**
	 * Create request object
	 * 
	 * @param orderId Order identifier
	 */
	public TimeOrderRequest(int orderId) {
		super(67);
		this.orderId = orderId;
	}

	/**
	 * Build start order request
	 * 
	 * @param keyed Use key for encryption [ignored]
	 * @return Request XML
	 */
	public XMLElement buildRequest(boolean keyed) {
		// The protocol ID used here matches the one given to the base class in the constructor.
		XMLElement packet = createRequest(67);
		XMLElement infoNode = addChild(packet, "I");
		XMLElement orderNode = addChild(infoNode, "StartOrder");
		// Only the Time order type is built by this request.
		orderNode.setAttribute("Type", "Time");
		orderNode.setIntAttribute("Id", orderId);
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
