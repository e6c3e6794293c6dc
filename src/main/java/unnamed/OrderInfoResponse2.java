package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

/**
 * Protocol type 14 reply holding only an order status. It is invalid, and therefore dropped by
 * parse, when OrderStatus.fromNode yields null.
 */
public class OrderInfoResponse2
extends NetworkPacket {

  private OrderStatus orderInfo = null;
  
  public OrderInfoResponse2() {
    super(14);
  }
  
  public NetworkPacket apply(XMLElement xmlBuffer, Argument[] args, boolean lastPacketBitReceivedP) {
    orderInfo = OrderStatus.fromNode(xmlBuffer);
    return this;
  }
  
  public XMLElement buildRequest(boolean isForTLV) {
    return null;
  }
  
  public Vector buildFields(boolean isForTLV) {
    return null;
  }
  
  public OrderStatus getOrderInfo() {
    return orderInfo;
  }
  
  public boolean isValid() {
    return orderInfo != null;
  }

}
