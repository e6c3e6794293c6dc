/*
 * Lists stored orders through a static Vector of OrderKey entries shared by every screen instance.
 * Each row is built on demand by getItem, which reloads the order from OrdersStore.instance2 and
 * picks an icon. init appends every record that loads, addOrder puts new orders at the top, and
 * markOrderDone flags matching orders as completed and saves them. Only the open screen is held in
 * instance and it is cleared on back, so the static updates touch a list only while one is shown.
 * Selecting a row opens either the meter timer or the order details.
 */
package unnamed;

import java.util.Vector;

public class OrderListScreen implements CommandListener, ItemSource{

    /**
     * The list below is given this same Vector as its items, so both always hold the same OrderKey
     * entries.
     */
    private static Vector orders = new Vector();
    private static OrderListScreen instance=null;
    
    private StackScreen form;
    private ScrollList list;

    
    public static void init(){
        Vector ids = OrdersStore.instance2.getRecordIds(null);
        int id;
        OrderRecord order;
        for (int i=0;i<ids.size();i++)
        {
            id=((Integer)ids.elementAt(i)).intValue();
            order=OrdersStore.instance2.getOrder(id);
            // Records that fail to load are skipped and get no row.
            if (order!=null) orders.addElement(new OrderKey(order.orderNumber,id));
        }
        updateTitle();
    }

    public OrderListScreen(StackScreen parent){
        // Registering the screen lets the static addOrder and markOrderDone update its list.
        instance=this;
        form=new StackScreen("");
        form.inputBar.leftItem.setListener(this);
        form.inputBar.setRightText("Смотреть");
        form.inputBar.rightItem.setListener(this);

        list=new ScrollList(this);
        list.items=orders;
        list.listener=this;
        form.setContent(list);

        list.selectItem(0,false);
        updateTitle();
        
        form.showOver(parent);
    }
    
    public static void addOrder(OrderRecord order){
        // Index 0 puts the new order at the top of the list.
        orders.insertElementAt(new OrderKey(order.orderNumber,order.recordId),0);
        if (instance!=null) instance.list.addItem(null,0);
        updateTitle();
    }
    
    /**
     * Scans every entry without stopping at the first match, so every key with this order number
     * is marked. Each one is saved, the details screen is refreshed if it shows the order, and the
     * row is redrawn.
     */
    public static void markOrderDone(int orderIndex){
        OrderKey key;
        OrderRecord order;
        for (int i=0;i<orders.size();i++)
        {
            key=(OrderKey)orders.elementAt(i);
            if (key.orderNumber==orderIndex)
            {
                order=OrdersStore.instance2.getOrder(key.recordId);
                if (order!=null)
                {
                    order.completed=true;
                    OrdersStore.instance2.updateRecord(order);
                    OrderDetailsScreen.markCompleted(orderIndex); // if this order is open
                    if (instance!=null) instance.list.setItem(null,i);
                }
            }
        }
    }
    
    private static void updateTitle(){
        // With seven entries, for example, the title becomes "(7)Заказы"; MainScreen receives the
        // count even when no screen is open.
        if (instance!=null) instance.form.setTitle("("+orders.size()+")Заказы");
        MainScreen.updateCompleted(orders.size());
    }

    /**
     * The order is reloaded from the store on each call. A missing record still yields a row,
     * labelled "Ошибка RMS" and carrying its key, so the row count stays equal to the vector size.
     */
    public ListItem getItem(int index){
        OrderKey key=(OrderKey)orders.elementAt(index);
        OrderRecord order=OrdersStore.instance2.getOrder(key.recordId);
        if (order==null) return new DataItem("Ошибка RMS",key);
        ListItem item=new DataItem(TextScreen.firstLine(order.text),key);
        // Icon priority: completed gives 2, then state 2 gives 6. State 1 gives 3 unless this
        // order owns the running session; in that case phase 0 or 2 gives 4, phase 1 gives 5, and
        // any other phase gives 3. Other states get no icon.
        if (order.completed)
        {
            item.iconId=MainController.iconsPathHash;
            item.iconIndex=2;
        }
        else
        if (order.state==2)
        {
            item.iconId=MainController.iconsPathHash;
            item.iconIndex=6;
        }
        else
        {
            if (order.state==1)
            {
                if (SessionStore.isRunning() && SessionStore.getOrderId()==order.orderNumber)
                {
                    item.iconId=MainController.iconsPathHash;
                	switch (SessionStore.getPhase())
                	{
                		case 0:
                			item.iconIndex=4;
                		break;
                		case 1:
                			item.iconIndex=5;
                		break;
                		case 2:
                			item.iconIndex=4;
                		break;
                		default:
                			item.iconIndex=3;
                		break;
                	}
                }
                else
                {
                    item.iconId=MainController.iconsPathHash;
                    item.iconIndex=3;
                }
            }
        }
        return item;
    }

    public int getCount(){
        return orders.size();
    }

    /**
     * Rows come only from the vector and the store, so list-side edits are ignored.
     */
    public void insertItem(Object source, int position) {
        // ignore
    }

    public void setItem(Object source, int position) {
        // ignore
    }

    public void removeItem(int position) {
        // ignore
    }

    public void onCommand(Object source) {
        if (form.inputBar.leftItem.equals(source))
        {
            // Cleared before leaving so later static updates no longer touch this closed list.
            instance=null;
            form.parentScreen.activate();
        }
        else
        if (form.inputBar.rightItem.equals(source) || source instanceof DataItem)
        {
            // The cast holds because getItem only ever creates DataItem rows.
            DataItem selectedItem=(DataItem)list.selectedItem;
            if (selectedItem==null) return;
            int recordId=((OrderKey)selectedItem.data).recordId;
            OrderRecord selectedOrder=OrdersStore.instance2.getOrder(recordId);
            // If the record has disappeared since the row was drawn, the selection does nothing.
            if (selectedOrder==null) return;
            // Opens the meter timer only when the meter is enabled or awaits the server's settings,
            // and this order owns a running session past phase 0; otherwise shows the details.
            if (!(MeterController.isEnabled() || MeterController.isAwaitingSettings()) || !SessionStore.isRunning() || SessionStore.getPhase()==0 || SessionStore.getOrderId()!=selectedOrder.orderNumber)
            {
	            OrderDetailsScreen.show(form,selectedOrder,recordId);
            }
            else
            {
                MeterController.showTimerForm(form);
            }
        }
    }

}
