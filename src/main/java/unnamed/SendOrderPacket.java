package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Order request sent as protocol type 2. It carries credentials and the tariff filter as XML and,
 * in TLV form, as tagged arguments.
 */
public class SendOrderPacket
extends NetworkPacket {

  private String login = null;
  private String password = null;
  private boolean isShortRegistration = false;
  private String paymentMethod = "";
  private String serverName = "";
  private String ipAddress = "";
  private String sourceFolder = null; // null если no
  private Integer currentOrderId = null;

  private boolean tariffFilterP;
  private double filterMinCostP;
  private double filterMinAmountP;
  private double filterDistanceCostP;
  private int filterCombinationP;

  private byte[] publicKey;

  public SendOrderPacket(String login, String password
  , boolean isShortRegistration, String paymentMethod
  , String serverName, String ipAddress, String sourceFolder
  , Integer currentOrderId
  , boolean tariffFilterP
  , double filterMinCostP, double filterMinAmountP
  , double filterDistanceCostP, int filterCombinationP
  , byte[] publicKey) {
    super(2);
    this.login = login;
    this.password = password;
    this.isShortRegistration = isShortRegistration;
    this.paymentMethod = paymentMethod;
    this.ipAddress = ipAddress;
    this.serverName = serverName;
    this.sourceFolder = sourceFolder;
    this.currentOrderId = currentOrderId;

    this.tariffFilterP = tariffFilterP;
    this.filterMinCostP = filterMinCostP;
    this.filterMinAmountP = filterMinAmountP;
    this.filterDistanceCostP = filterDistanceCostP;
    this.filterCombinationP = filterCombinationP;

    this.publicKey = publicKey;
  }

  public XMLElement buildRequest(boolean isForTLV) {
    XMLElement request = createRequest(2);
    XMLElement infoNode = addChild(request, "I");
    addChildWithValue(infoNode, "L", login);
    addChildWithValue(infoNode, "P", password);
    // The SR element is written only for short registration, so its absence means a normal
    // registration.
    if (isShortRegistration) {
      addChildWithValue(infoNode, "SR", "1");
    }
    addChildWithValue(infoNode, "V", PlatformInfo.getVersion());
    addChildWithValue(infoNode, "PM", paymentMethod);
    addChildWithValue(infoNode, "IP", ipAddress);
    // SF and CurrentOrder are left out entirely when null, so the receiver sees no element rather
    // than an empty one.
    if (sourceFolder != null) {
      addChildWithValue(infoNode, "SF", sourceFolder);
    }
    if (currentOrderId != null) {
      XMLElement currentOrder = addChild(infoNode, "CurrentOrder");
      currentOrder.setAttribute("Id", currentOrderId.intValue());
    }


    XMLElement tariffsCalculator = addChild(infoNode, "TariffsCalculator");
    tariffsCalculator.setAttribute("TimeAlgorythms", "1");
    XMLElement tariffsFilter = addChild(infoNode, "TariffsFilter");
    tariffsFilter.setAttribute("State", (tariffFilterP ? "Enabled" : "Disabled"));
    // Filter values are sent only when the filter is enabled. A disabled filter carries just
    // State="Disabled".
    if (tariffFilterP) {
      tariffsFilter.setAttribute("MinCost", Double.toString(filterMinCostP));
      tariffsFilter.setAttribute("MinAmount", Double.toString(filterMinAmountP));
      tariffsFilter.setAttribute("DistanceCost", Double.toString(filterDistanceCostP));
      // Combination 1 maps to "Or". Any other value, including 0 or a negative number, maps to
      // "And".
      tariffsFilter.setAttribute("Combination", (filterCombinationP == 1 ? "Or" : "And"));
    }

    return request;
  }

  public Vector buildFields(boolean isForTLV) {
    // Arguments exist only for the TLV form. The plain form returns null.
    if (!isForTLV) { return null; }
    Vector args = new Vector();

    Argument argXche = new Argument(this.publicKey);
    argXche.setExtra(0);
    args.addElement(argXche);

    Argument argName = new Argument(this.serverName);
    argName.setExtra(16);
    args.addElement(argName);

    Argument argIP = new Argument(this.ipAddress);
    argIP.setExtra(17);
    args.addElement(argIP);

    // A login that is null or not a decimal integer is sent under tag 18 as -1. For example,
    // "12ab" gives -1 and "0042" gives 42.
    int IDext = -1;
    try {
      IDext= Integer.parseInt(login);
    } catch (Throwable ae) {
      IDext = -1;
    }

    Argument argID = new Argument(new int[]{ IDext });
    argID.setExtra(18);
    args.addElement(argID);

    Argument argPas = new Argument(password);
    argPas.setExtra(19);
    args.addElement(argPas);

    return args;
  }

}
