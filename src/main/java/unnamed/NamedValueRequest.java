package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Named value query request
 */
public class NamedValueRequest extends NetworkPacket {
	/**
	 * Value number
	 */
	private int sortOrder = 0;

	/**
	 * Value label
	 */
	private String label = null;

	/**
	 * Create request object
	 * 
	 * @param sortOrder Value number
	 * @param label     Value label
	 */
	public NamedValueRequest(int sortOrder, String label) {
		// The protocol ID given to the base class matches the one used in createRequest below.
		super(32);
		this.sortOrder = sortOrder;
		this.label = label;
	}

	/**
	 * Build request for named value
	 * 
	 * @param keyed Use key for encryption
	 * @return Request XML
	 */
	public XMLElement buildRequest(boolean keyed) {
		XMLElement packet = createRequest(32);
		XMLElement infoNode = addChild(packet, "I");
		addChildWithValue(infoNode, "N", Integer.toString(sortOrder));
		// label is written as given; the constructor does not check it for null.
		addChildWithValue(infoNode, "T", label);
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
