package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Unparsed request packet
 */
public class RawRequest extends NetworkPacket {
	/**
	 * Create request object
	 * 
	 * @param id Protocol ID
	 */
	public RawRequest(int id) {
		// The protocol ID is taken from the caller, so this class can build any bodiless request.
		super(id);
	}

	/**
	 * Build raw request
	 * 
	 * @param keyed Use key for encryption
	 * @return Request XML
	 */
	public XMLElement buildRequest(boolean keyed) {
		return createRequest(getProtocolId());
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
