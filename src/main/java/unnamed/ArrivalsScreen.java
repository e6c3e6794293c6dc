package unnamed;

import java.util.Vector;

public class ArrivalsScreen implements CommandListener {

    private static MenuScreen arrivalList;
    /**
     * The instance exists only for its constructor, which builds arrivalList. The static show()
     * relies on this initializer having run.
     */
    private static ArrivalsScreen instance = new ArrivalsScreen();
    private static int currentOrderId;
    private static Vector arrivals = new Vector();
    
    private ArrivalsScreen() {
		arrivalList = new MenuScreen("Прибытие");
		arrivalList.itemList.listener = this;
    }

    /**
     * orderId is not interpreted here. It becomes the first field of the TakeOrderCommand enqueued
     * when an arrival is picked.
     */
    public static void show(StackScreen parent, int orderId) {
		currentOrderId = orderId;
		reloadList();
		arrivalList.showOver(parent);
    }

    private static void reloadList() {
		arrivalList.itemList.clear();
	
		// Each item's data is the arrivals element itself. onCommand casts it to Integer, so the
		// vector must hold only Integers.
		for (int i = 0; i < arrivals.size(); i++) {
		    arrivalList.itemList.addItem(new DataItem(arrivals.elementAt(i).toString() + " мин", arrivals.elementAt(i)), i);
		}
		if (!arrivals.isEmpty()) {
		    arrivalList.itemList.setSelectedIndex(0);
		}
    }

    public static Vector getArrivals() {
    	return arrivals;
    }

    public static void setArrivals(Vector arrivals) {
    	// Only the reference is replaced. The menu is rebuilt on the next show().
    	ArrivalsScreen.arrivals = arrivals;
    }

    public void onCommand(Object source) {
    	if (arrivalList.itemList.items.contains(source)) {
	    	int selected = ((Integer)((DataItem)source).data).intValue();
	    	TaxiClientThread.enqueueCommand(new TakeOrderCommand(currentOrderId, selected));
	    	MainScreen.reloadList();
		}
    }
}
