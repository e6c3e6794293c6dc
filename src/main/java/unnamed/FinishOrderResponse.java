/*
 * Reads the server's reply to a finished order. apply copies the Id property of
 * I/FinishOrderResult into orderId and returns this object. orderId stays null when the node is
 * missing or the value is not an integer. Callers must check isValid before getOrderId, because
 * getOrderId unboxes orderId without a check.
 */
package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

public class FinishOrderResponse extends NetworkPacket {
    private Integer orderId;

    public FinishOrderResponse() {
        super(70);
        orderId = null;
    }

    public NetworkPacket apply(XMLElement parsedFields, Argument[] args, boolean keyed) {
        XMLElement infoNode = NetworkPacket.findChild(parsedFields, "I");
        if (infoNode != null) {
            XMLElement finishOrderResult = NetworkPacket.findChild(infoNode, "FinishOrderResult");
            if (finishOrderResult != null) {
                try {
                    orderId = Integer.valueOf(finishOrderResult.getProperty("Id"));
                } catch (Throwable e) {}
            }
        }
        return this;
    }

    public boolean isValid() {
        return orderId != null;
    }

    public XMLElement buildRequest(boolean keyed) {
        return null;
    }

    public Vector buildFields(boolean keyed) {
        return null;
    }

    public int getOrderId() {
        return orderId.intValue();
    }
}
