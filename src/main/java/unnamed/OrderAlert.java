/*
 * Single alert screen for incoming order offers. onOrder picks the alert sound and timeout from
 * the order's duration code. showOrder sets the buttons for that code, and onCommand answers by
 * queueing an OfferAnswerCommand to TaxiClientThread. Code 1 is accepted outright; code 2 is
 * accepted with an arrival time, either the dispatcher default or a value picked from arrivalMenu.
 * The minutes list and the refusable flag are static, set from elsewhere, and shared by all
 * offers.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

public class OrderAlert implements CommandListener {

	private static StackScreen screen;
	private static ScrollPanel itemList;
	private static FormText detailLabel;	
	private static MenuScreen arrivalMenu;
	
	private static Vector minutes = new Vector();
	private static boolean refusable = false;
	private long eventTime;
	private OrderOfferResponse order;
	private int extraMinutes;

	private int defaultMinutes;
	
	/**
	 * Created eagerly, so the static screens exist as soon as the class loads.
	 */
	private static OrderAlert instance = new OrderAlert();

	private OrderAlert() {
		screen = new StackScreen("");
		screen.stackIndex = 2;
		itemList = new ScrollPanel(screen, false);
		screen.setContent(itemList);
		detailLabel = new FormText(""); 
		itemList.addItem(detailLabel);
		arrivalMenu = new MenuScreen("Прибытие через:");
		arrivalMenu.stackIndex = 2;
		// Menu picks come back to onCommand and are handled by its last branch.
		arrivalMenu.itemList.listener = this;
		screen.inputLockMs = 500;
	}
	
	/**
	 * Codes 0 and 3 play alert 1 and use recoveredSeconds; codes 1 and 2 play alert 0 and use
	 * phoneSeconds; any other code returns with no screen shown.
	 */
	public static void onOrder(OrderOfferResponse order, Calendar cal, int phoneSeconds, int recoveredSeconds) {
		int alertTime;
		switch (order.getDuration()) {
		case 0:
		case 3:
			AlertPlayer.playAlert(1);
			alertTime = recoveredSeconds;
			break;
		case 1:
		case 2:
			AlertPlayer.playAlert(0);
			alertTime = phoneSeconds;
			break;
		default:
			return;
		}
		// The calendar time in milliseconds becomes the record timestamp.
		instance.showOrder(order, alertTime, cal.getTime().getTime());
	}

	private void showOrder(OrderOfferResponse order, int seconds, long eventTime) {

		defaultMinutes = SettingsStore.getDispatcherArrivalTime();
		this.order = order;
		this.eventTime = eventTime;
		
		switch (order.getDuration()) {
		case 0:
			screen.setTitle("Заказ из эфира");
			screen.inputBar.setLeftText("Ок");
			screen.inputBar.leftItem.setListener(this);
			screen.inputBar.setRightText(null);
			screen.inputBar.setCenterText(null);
			break;
		case 1:
			screen.setTitle("Заказ: запрос");
			updateRefuseButton();
			screen.inputBar.setCenterText("Принять");
			screen.inputBar.centerItem.setListener(this);
			// The right button here has empty text but a listener; pressing it accepts just like
			// the center button.
			screen.inputBar.setRightText("");
			screen.inputBar.rightItem.setListener(this);
			break;
		case 2:
			screen.setTitle("Заказ: запрос");
			updateRefuseButton();
			screen.inputBar.setCenterText("Время...");
			screen.inputBar.centerItem.setListener(this);
			// The right button shows the default minutes and accepts with that value, for example
			// 10 gives an answer with 10 minutes.
			screen.inputBar.setRightText(Integer.toString(defaultMinutes));
			screen.inputBar.rightItem.setListener(this);
			break;
		// Among the codes that reach here, only 3 falls into this branch.
		default:
			screen.setTitle("Заказ");
			screen.inputBar.setLeftText("Ок");
			screen.inputBar.leftItem.setListener(this);
			screen.inputBar.setRightText(null);
			screen.inputBar.setCenterText(null);
			break;
		}

		detailLabel.setText(order.getTitle());
		// Scroll is reset so each new offer starts at the top.
		itemList.scrollOffset = 0;
		
		// Seconds become milliseconds; 30 gives a 30000 ms timeout.
		screen.startTimeout(seconds * 1000);
	}
	
	/**
	 * The menu is rebuilt from the current static list on each open. Every element must be an
	 * Integer, because onCommand casts the item data to Integer.
	 */
	private static void refreshMinutes() {
		arrivalMenu.itemList.clear();
		for (int i = 0; i < minutes.size(); i++)
			arrivalMenu.itemList.addItem(new DataItem(minutes.elementAt(i).toString() + " мин", minutes.elementAt(i)), i);
		if (minutes.size() > 0)
			arrivalMenu.itemList.selectItem(0, false);
	}
	
	private void recordOrder() {
		// A record is made only when getWaitSeconds() returns 2.
		if (order.getWaitSeconds() != 2)
			return;
		String text;
		if (order.getDuration() == 2) {
			String taxiInfo = order.getCarInfo();
			if (taxiInfo == null) taxiInfo = "";
			// Car info "X", 5 extra minutes and title "T" give "X +5мин. T".
			text = taxiInfo+" +"+extraMinutes+"мин. "+order.getTitle();
		} else {
			text = order.getTitle();
		}
		OrderRecord rec = new OrderRecord();
		rec.selected = true;
		rec.orderNumber = order.getNumber();
		rec.text = text;
		rec.timeMillis = eventTime;
		rec.description = order.getPhone();
		if (rec.description == null) rec.description = "";
		rec.completed = false;
		// State 1 when the time taximeter is enabled, else 0.
		rec.state = order.isTimeTaximeterEnabled() ? 1 : 0;
		OrdersStore.instance2.addRecord(rec);
		OrderListScreen.addOrder(rec);
	}
	
	private void confirmWithMinutes(int minutes) {
		TaxiClientThread.enqueueCommand(new OfferAnswerCommand(order.getNumber(), 1, minutes));
		// Must be set before recordOrder, which builds the record text from it.
		extraMinutes = minutes;
		recordOrder();
		MainScreen.reloadList();
		StackScreen.popScreen(2);
	}
	
	/**
	 * When not refusable, the left button is cleared.
	 */
	public static void updateRefuseButton() {
		if (refusable) {
			screen.inputBar.setLeftText("Отказ");
			screen.inputBar.leftItem.setListener(instance);
		} else {
			screen.inputBar.setLeftText(null);
		}
	}

	public static Vector getMinutes() {
		return minutes;
	}

	/**
	 * Replaces the shared list; the change shows the next time the menu is rebuilt.
	 */
	public static void setMinutes(Vector minutes) {
		OrderAlert.minutes = minutes;
	}

	public static void setRefusable(boolean refusable) {
		OrderAlert.refusable = refusable;
		updateRefuseButton();
	}
	
	private static void confirmOrder() {
		TaxiClientThread.enqueueCommand(new OfferAnswerCommand(instance.order.getNumber(), 1));
		instance.recordOrder();
		MainScreen.reloadList();
		StackScreen.popScreen(2);
	}

	public void onCommand(Object data) {
		if (screen.inputBar.leftItem != null && screen.inputBar.leftItem.equals(data)) {
			switch (order.getDuration()) {
			case 1:
			case 2:
				// Refusing sends answer 2 and records nothing; if refusal is off, the left button
				// does nothing for these codes.
				if (refusable) {
					TaxiClientThread.enqueueCommand(new OfferAnswerCommand(instance.order.getNumber(), 2));
					MainScreen.reloadList();
					StackScreen.popScreen(2);
				}
				break;
			default:
				StackScreen.popScreen(2);
			}
		} else if (screen.inputBar.rightItem != null && screen.inputBar.rightItem.equals(data)) {
			switch (order.getDuration()) {
			case 1:
				confirmOrder();
				break;
			case 2:
				confirmWithMinutes(defaultMinutes);
				break;
			}
		} else if (screen.inputBar.centerItem != null && screen.inputBar.centerItem.equals(data)) {
			switch (order.getDuration()) {
			case 1:
				confirmOrder();
				break;
			case 2:
				refreshMinutes();
				arrivalMenu.showOver(screen);
				break;
			}
		} else if (arrivalMenu.itemList.items.contains(data)) {
			DataItem tag = (DataItem)data;
			confirmWithMinutes(((Integer) tag.data).intValue());
		}
	}
}
