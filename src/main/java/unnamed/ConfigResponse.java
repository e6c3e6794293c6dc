/*
 * Parses the configuration reply (protocol id 3) into fields that callers read through the
 * getters. NetworkPacket.parse creates the object and calls apply with the root element. apply
 * looks up the "I" child and reads each known sub-element in turn, clamping numbers and splitting
 * multi-line text with splitText. A malformed value is swallowed, so the field keeps its earlier
 * value. initialFolders, sosCaption and mandatoryDecline go back to their defaults on every call,
 * while status is read from the root even when "I" is absent.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

import nanoxml.XMLElement;

public class ConfigResponse
  extends NetworkPacket
{
  /**
   * Never negative, because apply turns negative text into 0; unparsable "P" text leaves the
   * previous value.
   */
  private int pollingPeriod = 0;
  /**
   * Always at least 15: it starts at 15, and apply clamps every value it computes to that minimum.
   */
  private int interval = 15;
  private int orderTimeout = 0;
  private int messageTimeout = 0;
  /**
   * Null until a reply with an "S" element is applied; after that it holds one entry per non-empty
   * line.
   */
  private Vector sectors = null;
  private Vector etherOrders = new Vector();
  /**
   * Filled together with dmCodes, so both stay the same length and entry i of dmCodes is the
   * Integer parsed for name i.
   */
  private Vector dmNames = new Vector();
  private Vector dmCodes = new Vector();
  /**
   * cdNames and cdValues stay null until a "CD" element arrives, then get fresh index-aligned
   * Vectors on each such reply.
   */
  private Vector cdNames = null;
  private Vector cdValues = null;
  private DriverStatus status = null;
  private boolean updateRecommended = false;
  private Calendar serverTime = null;
  private int etherSort = 0;
  private Calendar localTime;
  private String currency = null;
  /**
   * 1 by default and for "HotAndPrior", 0 for "AllInOne".
   */
  private int initialFolders = 1;
  private boolean mandatoryDecline = false;
  private String sosCaption = "Кедр";
  private long receivedAt = 0L;
  /**
   * A new instance replaces this on every "FP" element, so flags from an earlier reply never carry
   * into a later one.
   */
  private FpSettings fpSettings = null;

  public ConfigResponse() {
    super(3);
  }

  public NetworkPacket apply(XMLElement xmlBuffer, Argument[] args
    , boolean keyed) {

    // Both timestamps are taken before any parsing, so they are set even when the info element is
    // missing.
    localTime = Clock.now();
    receivedAt = System.currentTimeMillis();
    // Only these three lists are cleared on each apply. Sections, the CD lists, fpSettings and
    // currency keep earlier values when their elements are missing.
    etherOrders.removeAllElements();
    dmNames.removeAllElements();
    dmCodes.removeAllElements();

    XMLElement infoNode = findChild(xmlBuffer, "I");
    if (infoNode != null) {

      XMLElement pollNode = findChild(infoNode, "P");
      if (pollNode != null) {
        try {
          this.pollingPeriod = Integer.parseInt(pollNode.getContent().trim());
          if (this.pollingPeriod < 0) {
            this.pollingPeriod = 0;
          }
        } catch (Throwable t) {}
        // Without the attribute, parseInt receives null and throws NumberFormatException, which is
        // swallowed, so interval keeps its previous value.
        try {
          this.interval = Integer.parseInt(pollNode.getStringAttribute("Interval", null));
        } catch (Throwable t) {}
        // Example: Interval="0" with pollingPeriod 60 gives 60 - 20 = 40; with pollingPeriod 30 it
        // gives 10, which the next check raises to 15.
        if (this.interval <= 0) {
          this.interval = this.pollingPeriod - 20;
        }
        if (this.interval < 15) {
          this.interval = 15;
        }
      }

      XMLElement orderTimeoutNode = findChild(infoNode, "O");
      if (orderTimeoutNode != null) {
        try {
          this.orderTimeout = Integer.parseInt(orderTimeoutNode.getContent().trim());
          if (this.orderTimeout < 0) {
            this.orderTimeout = 0;
          }
        } catch (Throwable t) {}
      }

      XMLElement messageTimeoutNode = findChild(infoNode, "M");
      if (messageTimeoutNode != null) {
        try {
          this.messageTimeout = Integer.parseInt(messageTimeoutNode.getContent().trim());
          if (this.messageTimeout < 0) {
            this.messageTimeout = 0;
          }
        } catch (Throwable t) {}
      }

      XMLElement sectorsNode = findChild(infoNode, "S");
      if (sectorsNode != null) {
        String nodeText = sectorsNode.getContent();
        if (nodeText == null) {
          nodeText = "";
        }
        // Each call replaces the list, and an element without text yields an empty Vector rather
        // than null.
        this.sectors = splitText(nodeText, "\n", true);
      }

      XMLElement dmNode = findChild(infoNode, "DM");
      if (dmNode != null) {
        String nodeText = dmNode.getContent();
        if (nodeText != null) {
          // Blocks are separated by a blank line, and each block needs a name line followed by an
          // integer line; for example "Name\n2" adds "Name" and 2. A block with fewer lines is
          // skipped, and extra lines are ignored. A non-numeric second line throws before either
          // add, which keeps the two lists aligned.
          Vector dmParts = splitText(nodeText, "\n\n", true);
          for (int i = 0; i < dmParts.size(); i++) {
            try {
              Vector lines = splitText((String) dmParts.elementAt(i), "\n", true);
              if (lines.size() >= 2) {
                String name = (String) lines.elementAt(0);
                int priority = Integer.parseInt((String) lines.elementAt(1));
                this.dmNames.addElement(name);
                this.dmCodes.addElement(new Integer(priority));
              }
            } catch (Throwable t) {}
          }
        }
      }

      XMLElement fpNode = findChild(infoNode, "FP");
      if (fpNode != null) {
        fpSettings = new FpSettings();
        String nodeText = fpNode.getContent();
        if (nodeText != null) {
          // Unless the attribute holds something other than "true" (compared case-insensitively),
          // 5, 10 and 15 are seeded into all three time lists before any token is read.
          String flag = fpNode.getStringAttribute("AddStandardTimesMinutes", "True");
          if (flag.toLowerCase().equals("true")) {
            for (int i = 5; i <= 15; i += 5) {
              insertSorted(fpSettings.earlyTimes, new Integer(i));
              insertSorted(fpSettings.delayTimes, new Integer(i));
              insertSorted(fpSettings.lateTimes, new Integer(i));
            }
          }
          // Any token at all enables the feature. Tokens are matched in any order, and "UD"
          // anywhere disables it, because enabled is set to true only before the loop.
          Vector parts = splitText(nodeText, ";", true);
          if (parts.size() > 0) {
            fpSettings.enabled = true;
            for (int i = 0; i < parts.size(); i++) {
              String part = (String) parts.elementAt(i);
              // Prefixed tokens need at least one character after the prefix, and that rest must
              // be an integer or the token is ignored. With seeding on, "ET10" makes earlyTimes 5,
              // 10, 10, 15, since insertSorted keeps duplicates.
              if (part.length() > 2 && part.substring(0, 2).equals("ET")) {
                String numStr = part.substring(2);
                try {
                  insertSorted(fpSettings.earlyTimes, Integer.valueOf(numStr));
                } catch (Throwable t) {}
              }
              if (part.length() > 2 && part.substring(0, 2).equals("DT")) {
                String numStr = part.substring(2);
                try {
                  insertSorted(fpSettings.delayTimes, Integer.valueOf(numStr));
                } catch (Throwable t) {}
              }
              if (part.equals("ML")) {
                fpSettings.mlFlag = true;
              }
              if (part.length() > 2 && part.substring(0, 2).equals("LT")) {
                String numStr = part.substring(2);
                try {
                  insertSorted(fpSettings.lateTimes, Integer.valueOf(numStr));
                } catch (Throwable t) {}
              }
              if (part.equals("MO")) {
                fpSettings.moFlag = true;
              }
              if (part.equals("MW")) {
                fpSettings.mwFlag = true;
              }
              if (part.equals("MR")) {
                fpSettings.mrFlag = true;
              }
              if (part.equals("MA")) {
                fpSettings.maFlag = true;
              }
              if (part.equals("MH")) {
                fpSettings.mhFlag = true;
              }
              if (part.equals("MF")) {
                fpSettings.mfFlag = true;
              }
              if (part.equals("MS")) {
                fpSettings.msFlag = true;
              }
              if (part.equals("MC")) {
                fpSettings.mcFlag = true;
              }
              if (part.equals("MOI")) {
                fpSettings.moiFlag = true;
              }
              if (part.equals("MFO")) {
                fpSettings.mfoFlag = true;
              }
              if (part.equals("MD")) {
                fpSettings.mdFlag = true;
              }
              if (part.equals("MM")) {
                fpSettings.mmFlag = true;
              }
              if (part.equals("MSI")) {
                fpSettings.msiFlag = true;
              }
              if (part.equals("MFSI")) {
                fpSettings.mfsiFlag = true;
              }
              if (part.equals("MG")) {
                fpSettings.mgFlag = true;
              }
              if (part.equals("MV")) {
                fpSettings.mvFlag = true;
              }
              if (part.equals("UD")) {
                fpSettings.enabled = false;
              }
              if (part.equals("OC")) {
                fpSettings.ocFlag = true;
              }
              if (part.equals("SM")) {
                fpSettings.smFlag = true;
              }
              if (part.equals("TT")) {
                fpSettings.ttFlag = true;
              }
              if (part.equals("FT1")) {
                fpSettings.ft1Flag = true;
              }
              if (part.equals("EFCI")) {
                fpSettings.efciFlag = true;
              }
            }
          }
        }
      }

      XMLElement cdNode = findChild(infoNode, "CD");
      if (cdNode != null) {
        this.cdNames = new Vector();
        this.cdValues = new Vector();
        String nodeText = cdNode.getContent();
        if (nodeText != null) {
          // Uses the same blank-line block format as "DM", but the second line is kept as text, so
          // only blocks with fewer than two lines are dropped.
          Vector cdParts = splitText(nodeText, "\n\n", true);
          for (int i = 0; i < cdParts.size(); i++) {
            try {
              Vector lines = splitText((String) cdParts.elementAt(i), "\n", true);
              if (lines.size() >= 2) {
                String name = (String) lines.elementAt(0);
                String value = (String) lines.elementAt(1);
                this.cdNames.addElement(name);
                this.cdValues.addElement(value);
              }
            } catch (Throwable t) {}
          }
        }
      }

      XMLElement etherNode = findChild(infoNode, "E");
      if (etherNode != null) {
        String nodeText = etherNode.getContent();
        if (nodeText != null) {
          // Each block is split into lines and handed to SyncResponse.parseEntry together with
          // etherOrders. An exception in one block is swallowed, so later blocks are still read.
          Vector etherParts = splitText(nodeText, "\n\n", true);
          for (int i = 0; i < etherParts.size(); i++) {
            try {
              Vector lines = splitText((String) etherParts.elementAt(i), "\n", true);
              SyncResponse.parseEntry(lines,
                0, this.etherOrders);
            } catch (Exception e) {}
          }
        }
      }

      XMLElement updateFlagNode = findChild(infoNode, "UF");
      if (updateFlagNode != null) {
        // Only the exact text "1" sets the flag; any other content clears it.
        this.updateRecommended = "1".equals(updateFlagNode.getContent());
      }

      this.serverTime = TimeSync.parseCalendar(infoNode);

      XMLElement etherSortNode = findChild(infoNode, "ES");
      if (etherSortNode != null) {
        try {
          this.etherSort = Integer.parseInt(etherSortNode.getContent().trim());
          if (this.etherSort < 0) {
            this.etherSort = 0;
          }
        } catch (Throwable t) {}
      }

      // Reset before the lookup, so a reply without this element falls back to 1 instead of
      // keeping the last value; the two settings below follow the same pattern.
      this.initialFolders = 1;
      XMLElement initFolderNode = findChild(infoNode, "InitialEtherFolders");
      if (initFolderNode != null) {
        String val = initFolderNode.getContent().trim();
        if ("HotAndPrior".equals(val)) {
          this.initialFolders = 1;
        }
        if ("AllInOne".equals(val)) {
          this.initialFolders = 0;
        }
      }

      this.sosCaption = "Кедр";
      XMLElement sosNode = findChild(infoNode, "SosCaption");
      if (sosNode != null) {
        String caption = sosNode.getContent().trim();
        if (caption != null && !caption.equals("")) {
          this.sosCaption = caption;
        }
      }

      this.mandatoryDecline = false;
      XMLElement mandatoryNode = findChild(infoNode, "MandatoryOrderDecline");
      if (mandatoryNode != null) {
        String val = mandatoryNode.getContent().trim();
        // Matching is case-sensitive, so "true" leaves the default false.
        if ("False".equals(val)) {
          this.mandatoryDecline = false;
        }
        if ("True".equals(val)) {
          this.mandatoryDecline = true;
        }
      }

      // The currency comes from a second "I" element nested inside the info element. Its lines are
      // split at the first colon, lines without a colon are skipped, and the last line with key
      // "c" wins; for example "c:a:b" gives "a:b".
      XMLElement currencyNode = findChild(infoNode, "I");
      if (currencyNode != null) {
        String infoText = currencyNode.getContent();
        if (infoText != null) {
          Vector infoLines = splitText(infoText, "\n", true);
          for (int i = 0; i < infoLines.size(); i++) {
            String line = (String) infoLines.elementAt(i);
            String[] parts = splitOnce(line, ":");
            if (parts != null && parts[0].equals("c")) {
              this.currency = parts[1];
            }
          }
        }
      }
    }

    // Read from the root element on every call, even without an info element.
    this.status = DriverStatus.fromNode(xmlBuffer);
    return this;
  }

  /**
   * This packet type is only received, so no request or argument list is built for it.
   */
  public XMLElement buildRequest(boolean keyed) {
    return null;
  }

  public Vector buildFields(boolean keyed) {
    return null;
  }

  public int getPollingPeriod() {
    return this.pollingPeriod;
  }

  public int getInterval() {
    return this.interval;
  }

  public int getOrderTimeout() {
    return this.orderTimeout;
  }

  public int getMessageTimeout() {
    return this.messageTimeout;
  }

  public Vector getSectors() {
    return this.sectors;
  }

  /**
   * Returns the live Vector, which the next apply empties; copy it if the entries must outlive
   * another reply.
   */
  public Vector getEtherOrders() {
    return this.etherOrders;
  }

  public Vector getDmNames() {
    return this.dmNames;
  }

  public Vector getDmCodes() {
    return this.dmCodes;
  }

  public Vector getCdNames() {
    return this.cdNames;
  }

  public Vector getCdValues() {
    return this.cdValues;
  }

  public DriverStatus getStatus() {
    return this.status;
  }

  public boolean isUpdateRecommended() {
    return this.updateRecommended;
  }

  public FpSettings getFpSettings() {
    return this.fpSettings;
  }

  public Calendar getServerTime() {
    return this.serverTime;
  }

  public long getReceivedAt() {
    return this.receivedAt;
  }

  public Calendar getLocalTime() {
    return this.localTime;
  }

  public int getEtherSort() {
    return this.etherSort;
  }

  public int getInitialFolders() {
    return this.initialFolders;
  }

  public boolean isMandatoryDecline() {
    return this.mandatoryDecline;
  }

  public String getSosCaption() {
    return this.sosCaption;
  }

  public String getCurrency() {
    return this.currency;
  }
}
