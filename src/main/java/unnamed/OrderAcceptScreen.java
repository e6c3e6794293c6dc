/*
 * Shows one on-air order's two text lines and lets the user accept it, which enqueues a
 * TakeOrderCommand and reloads the main list. A single static screen is built in the static
 * initializer and reused, and show fills it with the order before displaying it. For a timed
 * order, the center key opens ArrivalsScreen to pick minutes and the right key accepts with the
 * stored default time. Otherwise the center key accepts with -1.
 */
package unnamed;

public class OrderAcceptScreen implements CommandListener {
	
    private static StackScreen screen;
    private static ScrollPanel list;
    private static FormText text;
    private static OnAirOrder order;
    private static boolean timed;
    private static int defaultMinutes;
    private static OrderAcceptScreen instance;
    
    private static void sendAccept() {
        // -1 is sent as the time for an order that is not timed.
        TaxiClientThread.enqueueCommand(new TakeOrderCommand(order.id, timed ? defaultMinutes : -1));
        MainScreen.reloadList();
    }

    private OrderAcceptScreen() {
	    screen = new StackScreen("Прием заказа из эфира");
	    screen.inputBar.setCenterText("");
	    screen.inputBar.centerItem.setListener(this);
	    screen.inputBar.setRightText("");
	    screen.inputBar.rightItem.setListener(this);
	    list = new ScrollPanel(screen, false);
	    screen.setContent(list);
	    text = new FormText("");
	    list.addItem(text);
    }

    public static void show(StackScreen parent, OnAirOrder entry) {
	    // The stored value from getAirArrivalTime is the default time. It is shown as the cancel label
	    // in timed mode.
	    defaultMinutes = SettingsStore.getAirArrivalTime();
	    order = entry;
	    timed = (order.timed != 0);
	    if (timed) {
		    screen.inputBar.setCenterText("Время...");
	    	screen.inputBar.setRightText(Integer.toString(defaultMinutes));
	    } else {
		    screen.inputBar.setCenterText("Принять");
	    	screen.inputBar.setRightText("");
	    }
	    text.setText(order.lines[0] + "\n" + order.lines[1]);
	    // Resets the scroll so the next order is not shown at the scroll position left by the
	    // previous one.
	    list.scrollOffset = 0;
	    screen.showOver(parent);
    }

    public void onCommand(Object source) {
    	if (screen.inputBar.rightItem.equals(source)) {
	        sendAccept();
    	} else if (screen.inputBar.centerItem.equals(source)) {
	        if (timed) {
	        	// order.id is passed on, so the picked minutes are enqueued as
	        	// TakeOrderCommand(order.id, minutes).
	        	ArrivalsScreen.show(screen, order.id);
	        } else {
	        	sendAccept();
	        }
	    }
    }
    
    static {
    	instance = new OrderAcceptScreen();
    }
    
}
