package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Login request, protocol type 2. It carries credentials and the tariff filter as XML and,
 * in TLV form, as tagged arguments.
 */
public class LoginRequest
extends NetworkPacket {

  private String login = null;
  private String password = null;
  private boolean isShortRegistration = false;
  private String platform = "";
  /**
   * Sent only as tagged argument 16, never in the XML.
   */
  private String localAddress = "";
  private String serverAddress = "";
  private String sectorFilter = null; // null если no
  private Integer currentOrderId = null;

  private boolean tariffFilterOn;
  private double filterMinCost;
  private double filterMinAmount;
  private double filterDistanceCost;
  private int filterCombination;

  /**
   * Sent only in keyed mode, as the tag-0 argument.
   */
  private byte[] publicKey;

  public LoginRequest(String login, String password
  , boolean isShortRegistration, String platform
  , String localAddress, String serverAddress, String sectorFilter
  , Integer currentOrderId
  , boolean tariffFilterOn
  , double filterMinCost, double filterMinAmount
  , double filterDistanceCost, int filterCombination
  , byte[] publicKey) {
    super(2);
    this.login = login;
    this.password = password;
    this.isShortRegistration = isShortRegistration;
    this.platform = platform;
    this.serverAddress = serverAddress;
    this.localAddress = localAddress;
    this.sectorFilter = sectorFilter;
    this.currentOrderId = currentOrderId;

    this.tariffFilterOn = tariffFilterOn;
    this.filterMinCost = filterMinCost;
    this.filterMinAmount = filterMinAmount;
    this.filterDistanceCost = filterDistanceCost;
    this.filterCombination = filterCombination;

    this.publicKey = publicKey;
  }

  public XMLElement buildRequest(boolean keyed) {
    XMLElement request = createRequest(2);
    XMLElement infoNode = addChild(request, "I");
    addChildWithValue(infoNode, "L", login);
    addChildWithValue(infoNode, "P", password);
    if (isShortRegistration) {
      addChildWithValue(infoNode, "SR", "1");
    }
    // The version is not a constructor value; it is read from PlatformInfo on each build.
    addChildWithValue(infoNode, "V", PlatformInfo.getVersion());
    addChildWithValue(infoNode, "PM", platform);
    // IP carries the server address, not the device's local address.
    addChildWithValue(infoNode, "IP", serverAddress);
    if (sectorFilter != null) {
      addChildWithValue(infoNode, "SF", sectorFilter);
    }
    if (currentOrderId != null) {
      XMLElement currentOrder = addChild(infoNode, "CurrentOrder");
      currentOrder.setAttribute("Id", currentOrderId.intValue());
    }


    XMLElement tariffsCalculator = addChild(infoNode, "TariffsCalculator");
    // Name and value are fixed and are sent on every login, whether or not the filter is on.
    tariffsCalculator.setAttribute("TimeAlgorythms", "1");
    XMLElement tariffsFilter = addChild(infoNode, "TariffsFilter");
    tariffsFilter.setAttribute("State", (tariffFilterOn ? "Enabled" : "Disabled"));
    // A disabled filter sends only State. When it is on, Double.toString writes values such as
    // "1.5" or "10.0". A combination of 1 gives "Or", and any other value, such as 0 or 2, gives
    // "And".
    if (tariffFilterOn) {
      tariffsFilter.setAttribute("MinCost", Double.toString(filterMinCost));
      tariffsFilter.setAttribute("MinAmount", Double.toString(filterMinAmount));
      tariffsFilter.setAttribute("DistanceCost", Double.toString(filterDistanceCost));
      tariffsFilter.setAttribute("Combination", (filterCombination == 1 ? "Or" : "And"));
    }

    return request;
  }

  public Vector buildFields(boolean keyed) {
    // Without keying, only the XML carries the credentials.
    if (!keyed) { return null; }
    Vector args = new Vector();

    // Arguments go out in the order of tags 0, 16, 17, 18, 19.
    Argument argKey = new Argument(this.publicKey);
    argKey.setExtra(0);
    args.addElement(argKey);

    Argument argLocalAddress = new Argument(this.localAddress);
    argLocalAddress.setExtra(16);
    args.addElement(argLocalAddress);

    Argument argServerAddress = new Argument(this.serverAddress);
    argServerAddress.setExtra(17);
    args.addElement(argServerAddress);

    int loginNumber = -1;
    // A login that is not a plain integer, such as "abc" or null, goes out as -1 under tag 18. The
    // text form still appears in the XML L element.
    try {
      loginNumber= Integer.parseInt(login);
    } catch (Throwable ae) {
      loginNumber = -1;
    }

    Argument argID = new Argument(new int[]{ loginNumber });
    argID.setExtra(18);
    args.addElement(argID);

    Argument argPassword = new Argument(password);
    argPassword.setExtra(19);
    args.addElement(argPassword);

    return args;
  }

}
