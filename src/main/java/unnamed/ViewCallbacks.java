/*
 * Declares the screen operations the client side triggers: the start, online, offline and
 * connecting views; reminders; offered orders, messages and the order lists; data taken from
 * configuration such as sectors, contacts, extra functions, settings and currency; status, balance
 * and order cancellation; and the replies to the hourly meter's start, tariff change and finish.
 * The interface fixes only the method signatures, not the thread a call runs on or the order of
 * calls.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

/**
 * What the client thread tells the user interface; MainController implements it.
 */
public interface ViewCallbacks {
    void showStartMenu();

    void showOnline();

    void showOffline();

    void showConnecting();

    void enableCenterButtonMenu();

    void exitApp();

    void startReminder();

    void stopReminder();

    void showOrderOffer(OrderOfferResponse settings, Calendar calendar, int first, int second);

    void addMessage(TimedEvent event, int value, boolean important);

    void addOrder(OrderRecord order);

    void showMessage(String text);

    void showMeterError(String text);

    void showMainScreen(String text);

    void setSosCaption(String title);

    void showCurrency(String text);

    void setExtraFunctions(Vector first, Vector second);

    void setContacts(Vector first, Vector second);

    void setSectors(Vector entries);

    void applySettings(FpSettings settings);

    void setOrderRefusable(boolean visible);

    void setEtherSort(int mode);

    void showFilter(String filter, boolean first, boolean second);

    void showStatus(DriverStatus status, String text, int value, boolean flag);

    void updateOrders(OrderBatch batch, boolean resetFilter);

    void setBalance(BalanceInfo schedule);

    void cancelOrder(int value);

    void onAddressesReceived(boolean success, String[] choices, String text);

    void handleStartResponse(StartOrderResponse response);

    void handleFinishAck(FinishOrderResponse response);

    void handleTariffChange(UpdateOrderResponse response);
}
