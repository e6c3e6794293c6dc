package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Protocol type 14 reply holding only the driver's status. It is invalid, and therefore dropped
 * by parse, when DriverStatus.fromNode yields null.
 */
public class StatusResponse
extends NetworkPacket {

  private DriverStatus status = null;
  
  public StatusResponse() {
    super(14);
  }
  
  /**
   * args and keyed are ignored. A node that fromNode rejects leaves status null, and the packet is
   * invalid.
   */
  public NetworkPacket apply(XMLElement xmlBuffer, Argument[] args, boolean keyed) {
    status = DriverStatus.fromNode(xmlBuffer);
    return this;
  }
  
  public XMLElement buildRequest(boolean keyed) {
    return null;
  }
  
  public Vector buildFields(boolean keyed) {
    return null;
  }
  
  public DriverStatus getStatus() {
    return status;
  }
  
  public boolean isValid() {
    return status != null;
  }

}
