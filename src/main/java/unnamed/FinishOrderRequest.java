/*
 * Outgoing packet 69 reporting a finished order. The constructor captures the order id, time, cost
 * and receipt, and buildRequest writes them as attributes of I/FinishOrder, always with Type set
 * to Time. No fields are built, and keyed is ignored.
 */
package unnamed;

import java.util.Vector;

import nanoxml.XMLElement;

public class FinishOrderRequest extends NetworkPacket {
    private int orderId;
    private int time;
    private double cost;
    private String receipt;

    public FinishOrderRequest(int orderId, int time, double cost, String receipt) {
        super(69);
        this.orderId = orderId;
        this.time = time;
        this.cost = cost;
        this.receipt = receipt;
    }

    public XMLElement buildRequest(boolean keyed) {
        XMLElement packet = createRequest(69);
        XMLElement infoNode = NetworkPacket.addChild(packet, "I");
        XMLElement finishOrder = NetworkPacket.addChild(infoNode, "FinishOrder");
        finishOrder.setIntAttribute("Id", orderId);
        finishOrder.setAttribute("Type", "Time");
        finishOrder.setIntAttribute("Time", time);
        // Double.toString formats the cost, so 12.5 becomes "12.5" and 100 becomes "100.0".
        finishOrder.setAttribute("Cost", Double.toString(cost));
        finishOrder.setAttribute("ReceiptText", receipt);
        return packet;
    }

    public Vector buildFields(boolean keyed) {
        return null;
    }
}
