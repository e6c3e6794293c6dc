package unnamed;

import java.util.Calendar;
import java.util.Vector;

/**
 * What the client thread tells the user interface; MainController implements it.
 */
public interface ViewCallbacks {
    void onBack();

    void onHome();

    void onNext();

    void onRefresh();

    void onReset();

    void onClear();

    void onSave();

    void onCancel();

    void onDateChanged(OrderOfferResponse settings, Calendar calendar, int first, int second);

    void onItemToggled(TimedEvent event, int value, boolean important);

    void onSelectionMade(OrderRecord order);

    void showMessage(String text);

    void showHint(String text);

    void showError(String text);

    void showTitle(String title);

    void showStatus(String text);

    void refreshLists(Vector first, Vector second);

    void updateLists(Vector first, Vector second);

    void setEntries(Vector entries);

    void setDetail(FpSettings settings);

    void setVisible(boolean visible);

    void setIndex(int mode);

    void setOption(String filter, boolean first, boolean second);

    void addEntry(DriverStatus status, String text, int value, boolean flag);

    void setStatus(OrderBatch batch, boolean resetFilter);

    void setAction(BalanceInfo schedule);

    void setProgress(int value);

    void setChoices(boolean success, String[] choices, String text);

    void setFilter(StartOrderResponse response);

    void setMode(FinishOrderResponse response);

    void setTheme(UpdateOrderResponse response);
}
