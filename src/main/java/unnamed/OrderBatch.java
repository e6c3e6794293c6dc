/*
 * Holds a batch of on-air orders plus a status code. Each of the four checks scans items in order
 * and stops at the first order whose kind is 0 or 2 and whose type is zero or nonzero.
 */
package unnamed;

import java.util.Vector;

public class OrderBatch {
    public Vector items;
    public int status;

    public boolean hasNewCashOrders() {
        // An empty items list returns false; each element is cast to OnAirOrder, so any other
        // object throws ClassCastException.
        for(int i = 0; i < this.items.size(); ++i) {
            if (((OnAirOrder)this.items.elementAt(i)).kind == 0 && ((OnAirOrder)this.items.elementAt(i)).type == 0) {
                return true;
            }
        }

        return false;
    }

    public boolean hasOpenCashOrders() {
        for(int i = 0; i < this.items.size(); ++i) {
            if (((OnAirOrder)this.items.elementAt(i)).kind == 2 && ((OnAirOrder)this.items.elementAt(i)).type == 0) {
                return true;
            }
        }

        return false;
    }

    public boolean hasNewCardOrders() {
        for(int i = 0; i < this.items.size(); ++i) {
            if (((OnAirOrder)this.items.elementAt(i)).kind == 0 && ((OnAirOrder)this.items.elementAt(i)).type != 0) {
                return true;
            }
        }

        return false;
    }

    public boolean hasOpenCardOrders() {
        for(int i = 0; i < this.items.size(); ++i) {
            if (((OnAirOrder)this.items.elementAt(i)).kind == 2 && ((OnAirOrder)this.items.elementAt(i)).type != 0) {
                return true;
            }
        }

        return false;
    }
}
