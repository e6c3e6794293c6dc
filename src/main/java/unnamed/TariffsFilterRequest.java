package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Set tariffs filter request
 */
public class TariffsFilterRequest extends NetworkPacket {
	/**
	 * Filter ID
	 */
	private int filterId;

	/**
	 * Sector filter (SF)
	 */
	private String sectorFilter;

	/**
	 * Filter is enabled
	 */
	private boolean enabled;

	/**
	 * Minimal cost value
	 */
	private double minCost;

	/**
	 * Minimal amount value
	 */
	private double minAmount;

	/**
	 * Distance cost value
	 */
	private double distanceCost;

	/**
	 * Combination mode (1 - Or, otherwise - And)
	 */
	private int combination;

	/**
	 * Create request object
	 * 
	 * @param filterId     Filter ID
	 * @param sectorFilter Sector filter (SF)
	 * @param enabled      Filter is enabled
	 * @param minCost      Minimal cost value
	 * @param minAmount    Minimal amount value
	 * @param distanceCost Distance cost value
	 * @param combination  Combination mode (1 - Or, otherwise - And)
	 */
	public TariffsFilterRequest(int filterId, String sectorFilter, boolean enabled, double minCost, double minAmount,
			double distanceCost, int combination) {
		super(60);
		this.filterId = filterId;
		this.sectorFilter = sectorFilter;
		this.enabled = enabled;
		this.minCost = minCost;
		this.minAmount = minAmount;
		this.distanceCost = distanceCost;
		this.combination = combination;
	}

	/**
	 * Build tariffs filter request
	 * 
	 * @param keyed Use key for encryption [ignored]
	 * @return Request XML
	 */
	public XMLElement buildRequest(boolean keyed) {
		// The protocol ID used here matches the one given to the base class in the constructor.
		XMLElement packet = createRequest(60);
		XMLElement infoNode = addChild(packet, "I");
		addChildWithValue(infoNode, "FilterId", Integer.toString(filterId));
		addChildWithValue(infoNode, "SF", sectorFilter);
		XMLElement filterNode = addChild(infoNode, "TariffsFilter");
		filterNode.setAttribute("State", enabled ? "Enabled" : "Disabled");
		// The limits are sent only for an enabled filter; a disabled filter carries just the State
		// attribute.
		if (enabled) {
			filterNode.setAttribute("MinCost", Double.toString(minCost));
			filterNode.setAttribute("MinAmount", Double.toString(minAmount));
			filterNode.setAttribute("DistanceCost", Double.toString(distanceCost));
			// Any combination value other than 1 is sent as And, so 0, 2 and -1 all mean And.
			filterNode.setAttribute("Combination", combination == 1 ? "Or" : "And");
		}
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
