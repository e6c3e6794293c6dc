/*
 * Pairs an order number with the id of the store record that holds the order.
 */
package unnamed;

class OrderKey {
    int orderNumber;
    int recordId;
    
    public OrderKey(int orderNumber, int recordId){
        this.orderNumber=orderNumber;
        this.recordId=recordId;
    }
}
