/*
 * Reads a text message reply (protocol id 11): apply takes the "T" child of "I" and its optional
 * CancelledOrderNo attribute, and isValid lets NetworkPacket.parse drop replies that lack this
 * text.
 */
package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

public class MessageResponse
extends NetworkPacket {

  private String text = null;
  private Integer cancelledOrderNo = null;
  
  protected MessageResponse() {
    super(11);
  }
  
  public NetworkPacket apply(XMLElement xmlBuffer, Argument[] args, boolean keyed) {
    XMLElement infoNode = findChild(xmlBuffer, "I");
    if (infoNode != null) {
      XMLElement textNode = findChild(infoNode, "T");
      if (textNode != null) {
        text = textNode.getContent();
        // A present but empty element still counts as a message, so isValid stays true.
        if (text == null) { text = ""; }
        try {
          String v = textNode.getStringAttribute("CancelledOrderNo", null);
          if (v != null) {
            // A non-numeric attribute is swallowed and leaves cancelledOrderNo null.
            cancelledOrderNo = Integer.valueOf(v);
          }
        } catch (Throwable t) {
        }
      }
    }
    return this;
  }
  
  public XMLElement buildRequest(boolean keyed) {
    return null;
  }
  
  public Vector buildFields(boolean keyed) {
    return null;
  }
  
  public String getMessage() {
    return text;
  }
  
  public Integer getCancelledOrderNo() {
    return cancelledOrderNo;
}
  
  public boolean isValid() {
    return text != null;
  }

}
