package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Text message to a recipient (0 = dispatcher)
 */
public class MessageRequest extends NetworkPacket {
	/**
	 * Recipient number
	 */
	private int recipient = 0;

	/**
	 * Message text
	 */
	private String text = null;

	/**
	 * Create request object
	 * 
	 * @param recipient Recipient number
	 * @param text      Message text
	 */
	public MessageRequest(int recipient, String text) {
		// The protocol ID given to the base class matches the one used in createRequest below.
		super(32);
		this.recipient = recipient;
		this.text = text;
	}

	/**
	 * Build message request
	 * 
	 * @param keyed Use key for encryption
	 * @return Request XML
	 */
	public XMLElement buildRequest(boolean keyed) {
		// Only the XML form exists. buildFields returns null, so this packet carries no TLV
		// arguments.
		XMLElement packet = createRequest(32);
		XMLElement infoNode = addChild(packet, "I");
		// The recipient is written in decimal, so the dispatcher goes out as "0".
		addChildWithValue(infoNode, "N", Integer.toString(recipient));
		// text is written as given; the constructor does not check it for null.
		addChildWithValue(infoNode, "T", text);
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
