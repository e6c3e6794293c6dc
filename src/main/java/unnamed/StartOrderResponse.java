package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Order start request response packet
 */
public class StartOrderResponse extends NetworkPacket {
	/**
	 * Server order ID
	 */
	private Integer resultId = null;

	/**
	 * Result code
	 * 
	 * -1 - unknown, 0 - order started, 1 - not applicable order, 2 - unavailable,
	 * 3 - calculation algorithm not supported
	 */
	private Integer resultCode = null;

	/**
	 * Result text
	 */
	private String resultText = null;

	/**
	 * Tariffs card name
	 */
	private String tariffsName = "";

	/**
	 * Rounding step
	 */
	private double roundStep = 1;

	/**
	 * Rounding mode (0 - default, 1 - ceil, 2 - floor)
	 */
	private int roundType = 0;

	/**
	 * Tariff calculation algorithm
	 */
	private Integer algorithm = null;

	/**
	 * Minimal tariff name
	 */
	private String minTariffName = "";

	/**
	 * Minimal tariff cost
	 */
	private Double minTariffCost = null;

	/**
	 * Minimal tariff value
	 */
	private Double minTariffValue = null;

	/**
	 * Regular tariff name
	 */
	private String tariffName = "";

	/**
	 * Regular tariff cost
	 */
	private Double tariffCost = null;

	/**
	 * Order conditions
	 */
	private Vector conditions = new Vector();

	/**
	 * Create response object
	 */
	public StartOrderResponse() {
		super(68);
	}

	/**
	 * Parse order start response
	 */
	public NetworkPacket apply(XMLElement responseXml, Argument[] args, boolean keyed) {

		/* Parse result code and ID */
		XMLElement infoNode = findChild(responseXml, "I");
		if (infoNode != null) {
			XMLElement resultNode = findChild(infoNode, "StartOrderResult");
			if (resultNode != null) {
				try {
					// A missing or non-numeric Id leaves resultId null, which makes isValid false
					// even when Value is present.
					resultId = Integer.valueOf(resultNode.getProperty("Id"));
				} catch (Throwable t) {
				}
				String resultMode = resultNode.getProperty("Value");
				// Codes: Success 0, NotApplicableOrder 1, Unavailable 2,
				// NotSupportedTariffAlgorythm 3; any other Value string gives -1.
				int resultCodeInt = -1;
				if ("Success".equals(resultMode)) {
					resultCodeInt = 0;
				}
				if ("NotApplicableOrder".equals(resultMode)) {
					resultCodeInt = 1;
				}
				if ("Unavailable".equals(resultMode)) {
					resultCodeInt = 2;
				}
				if ("NotSupportedTariffAlgorythm".equals(resultMode)) {
					resultCodeInt = 3;
				}
				// resultCode stays null only when there is no Value attribute, so an unrecognised
				// value still counts as a known response with code -1.
				if (resultMode != null) {
					resultCode = new Integer(resultCodeInt);
				}
				resultText = resultNode.getProperty("Text");
			}

			/* Parse tariffs information */
			if (resultCode != null && resultCode.intValue() == 0) {
				XMLElement tariffsNode = findChild(infoNode, "Tariffs");
				if (tariffsNode != null) {
					tariffsName = tariffsNode.getProperty("Name", "");
					try {
						// A missing or bad Round keeps the default step of 1.
						roundStep = Double.parseDouble(tariffsNode.getProperty("Round"));
					} catch (Throwable t) {
					}
					String roundTypeText = tariffsNode.getProperty("RoundType");
					// Any RoundType other than Ceil or Floor keeps mode 0.
					if ("Ceil".equals(roundTypeText)) {
						roundType = 1;
					}
					if ("Floor".equals(roundTypeText)) {
						roundType = 2;
					}
					try {
						algorithm = Integer.valueOf(tariffsNode.getProperty("CalculationAlgorythm"));
					} catch (Throwable t) {
					}
					Vector children = tariffsNode.getChildren();
					for (int i = 0; i < children.size(); i++) {
						XMLElement tariffNode = (XMLElement) children.elementAt(i);
						// Only nodes of Time type are used; if several match, the last one wins.
						if ("MinTariff".equals(tariffNode.getName()) && "Time".equals(tariffNode.getProperty("Type"))) {
							minTariffName = tariffNode.getProperty("Name", "");
							try {
								minTariffCost = Double.valueOf(tariffNode.getProperty("Cost"));
							} catch (Throwable t) {
							}
							try {
								minTariffValue = Double.valueOf(tariffNode.getProperty("Value"));
							} catch (Throwable t) {
							}
						}
						if ("Tariff".equals(tariffNode.getName()) && "Time".equals(tariffNode.getProperty("Type"))) {
							tariffName = tariffNode.getProperty("Name", "");
							try {
								tariffCost = Double.valueOf(tariffNode.getProperty("Cost"));
							} catch (Throwable t) {
							}
						}
					}
				}

				/* Parse order conditions */
				XMLElement conditionsNode = findChild(infoNode, "Conditions");
				if (conditionsNode != null) {
					// Replaces the default empty list; parseConditions never returns null.
					conditions = Condition.parseConditions(conditionsNode);
				}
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
	 * Has valid order start response
	 * 
	 * @return Response is valid
	 */
	public boolean isValid() {
		return resultId != null && resultCode != null;
	}

	/**
	 * Get server order ID
	 * 
	 * @return Server order ID
	 */
	public Integer getResultId() {
		return resultId;
	}

	/**
	 * Get order start operation result code
	 * 
	 * @return Operation result code
	 */
	public Integer getResultCode() {
		return resultCode;
	}

	/**
	 * Get order start operation response text
	 * 
	 * @return Operation response text
	 */
	public String getResultText() {
		return resultText;
	}

	/**
	 * Get tariffs card name
	 * 
	 * @return Name of the selected tariffs card
	 */
	public String getTariffsName() {
		return tariffsName;
	}

	/**
	 * Get tariffs rounding step
	 * 
	 * @return Tariffs rounding step
	 */
	public double getRoundStep() {
		return roundStep;
	}

	/**
	 * Get tariffs rounding mode
	 * 
	 * @return Tariffs rounding mode
	 */
	public int getRoundType() {
		return roundType;
	}

	/**
	 * Get tariffs calculation algorithm
	 * 
	 * @return Tariffs calculation algorithm or null
	 */
	public Integer getAlgorithm() {
		return algorithm;
	}

	/**
	 * Get minimal tariff name
	 * 
	 * @return Minimal tariff name
	 */
	public String getMinTariffName() {
		return minTariffName;
	}

	/**
	 * Get minimal tariff cost
	 * 
	 * @return Minimal tariff cost
	 */
	public Double getMinTariffCost() {
		return minTariffCost;
	}

	/**
	 * Get minimal tariff value
	 * 
	 * @return Minimal tariff value
	 */
	public Double getMinTariffValue() {
		return minTariffValue;
	}

	/**
	 * Get regular tariff name
	 * 
	 * @return Regular tariff name
	 */
	public String getTariffName() {
		return tariffName;
	}

	/**
	 * Get regular tariff cost
	 * 
	 * @return Regular tariff cost
	 */
	public Double getTariffCost() {
		return tariffCost;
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
