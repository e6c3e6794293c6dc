/*
 * Turns each view callback into a ScreenCommand with a numeric kind, so callers only queue
 * requests. The command schedules itself at zero delay, and its run method does the screen work.
 * Static fields hold state those commands read and write: the settings last applied, the previous
 * sector and queue place for status alerts, and the currency unit. Construction prunes stored
 * messages and orders past a two-week cutoff and hands the client thread's timer to AlertPlayer.
 * The static initializer loads the icon strip once per class load.
 */
package unnamed;

import java.util.Calendar;
import java.util.Vector;

public class MainController implements ViewCallbacks {
    /**
     * Baseline that applyState diffs against, so only changed flags toggle menu items; the
     * constructor resets it to a new FpSettings, so the first applied settings are compared with
     * those defaults.
     */
    public static FpSettings appliedState;
    /**
     * Sector and queue place from the previous status update, read and rewritten by ScreenCommand
     * kind 25; because lastSector starts at null, the first place-0 report in any nonblank sector
     * counts as new.
     */
    private static String lastSector = null;
    private static int lastQueuePlace = 0;
    private static String iconsPath = "/IconsUI.png";
    public static int iconsPathHash = iconsPath.hashCode();
    private static String currency = "грн";

    static {
        IconRenderer.loadStrip(iconsPath);
    }

    public MainController() {
        appliedState = new FpSettings();
        // Stored messages and orders older than two weeks are dropped
        long cutoff = Clock.now().getTime().getTime() - 14L * 24L * 60L * 60L * 1000L;
        MessageStore.instance.deleteOlderThan(cutoff);
        OrdersStore.instance2.deleteOlderThan(cutoff);
        AlertPlayer.initialize(TaxiClientThread.getTimer());
    }

    public void showStartMenu() {
        // Kind numbers here must match the cases in ScreenCommand.run; the constructor schedules
        // the command, so nothing is kept here.
        new ScreenCommand(this, 0);
    }

    public void showOnline() {
        new ScreenCommand(this, 1);
    }

    public void showOffline() {
        new ScreenCommand(this, 2);
    }

    public void showConnecting() {
        new ScreenCommand(this, 3);
    }

    public void showOrderOffer(OrderOfferResponse settings, Calendar calendar, int first, int second) {
        new ScreenCommand(this, 19, settings, calendar, first, second);
    }

    public void addMessage(TimedEvent event, int value, boolean important) {
        // An important message uses alert kind 7 and others kind 1; value goes through as arg2 to
        // the MessageForm.
        new ScreenCommand(this, 20, event, null, important ? 7 : 1, value);
    }

    public void addOrder(OrderRecord order) {
        new ScreenCommand(this, 22, order);
    }

    public void showMessage(String text) {
        new ScreenCommand(this, 21, text, null, 0, 0);
    }

    public void setExtraFunctions(Vector first, Vector second) {
        new ScreenCommand(this, 23, first, second, 0, 0);
    }

    public void applySettings(FpSettings settings) {
        new ScreenCommand(this, 8, settings);
    }

    /**
     * Called through applyStateTo, which ScreenCommand kind 8 uses. The arrival, delay and late
     * minute lists, the efir item 2 flag and the meter flag are pushed every time; every other
     * flag is pushed only when it differs from appliedState.
     */
    private void applyState(FpSettings state) {
        ArrivalsScreen.setArrivals(state.earlyTimes);
        OrderAlert.setMinutes(state.delayTimes);
        if (state.mlFlag != appliedState.mlFlag) {
            OrderMenu.setItemEnabled(0, state.mlFlag);
        }

        LateMenu.setMinuteOptions(state.lateTimes);
        if (state.mwFlag != appliedState.mwFlag) {
            OrderMenu.setItemEnabled(2, state.mwFlag);
        }

        if (state.maFlag != appliedState.maFlag) {
            OrderMenu.setItemEnabled(4, state.maFlag);
        }

        if (state.mhFlag != appliedState.mhFlag) {
            OrderMenu.setItemEnabled(5, state.mhFlag);
        }

        if (state.moFlag != appliedState.moFlag) {
            OrderMenu.setItemEnabled(1, state.moFlag);
        }

        if (state.mfoFlag != appliedState.mfoFlag) {
            // DispatcherMenu takes the flag first and the item index second, unlike the other
            // menus here.
            DispatcherMenu.setItemFlag(state.mfoFlag, 1);
        }

        if (state.mcFlag != appliedState.mcFlag) {
            OrderMenu.setItemEnabled(8, state.mcFlag);
        }

        if (state.mrFlag != appliedState.mrFlag) {
            OrderMenu.setItemEnabled(3, state.mrFlag);
        }

        if (state.mfFlag != appliedState.mfFlag) {
            OrderMenu.setItemEnabled(6, state.mfFlag);
        }

        if (state.moiFlag != appliedState.moiFlag) {
            OrderMenu.setItemEnabled(9, state.moiFlag);
        }

        if (state.msFlag != appliedState.msFlag) {
            OrderMenu.setItemEnabled(7, state.msFlag);
        }

        if (state.mdFlag != appliedState.mdFlag) {
            DispatcherMenu.setItemFlag(state.mdFlag, 0);
        }

        if (state.mmFlag != appliedState.mmFlag) {
            DispatcherMenu.setItemFlag(state.mmFlag, 2);
        }

        if (state.msiFlag != appliedState.msiFlag) {
            SectorMenu.setItemEnabled(2, state.msiFlag);
        }

        if (state.mfsiFlag != appliedState.mfsiFlag) {
            SectorMenu.setItemEnabled(3, state.mfsiFlag);
        }

        if (state.mgFlag != appliedState.mgFlag) {
            SectorMenu.setItemEnabled(4, state.mgFlag);
        }

        if (state.mvFlag != appliedState.mvFlag) {
            SettingsMenu.setItemEnabled(0, state.mvFlag);
        }

        if (state.enabled != appliedState.enabled) {
            SettingsMenu.setItemEnabled(3, state.enabled);
        }

        if (state.ocFlag != appliedState.ocFlag) {
            OrderDetailsScreen.setMenuAllowed(state.ocFlag);
        }

        if (state.smFlag != appliedState.smFlag) {
            Sectors.setCountsShown(state.smFlag);
            SectorList.resetSelection();
            SectorList.resetSelection();
        }

        EfirSettingsMenu.setItemFlag(2, state.efciFlag);
        MeterController.setEnabled(state.ttFlag);
        // Assigned last because every comparison above must read the previous state.
        appliedState = state;
    }

    public void setOrderRefusable(boolean visible) {
        // Kind 9 marks the order alert refusable and kind 10 does not; both share one case in run.
        new ScreenCommand(this, visible ? 9 : 10);
    }

    public void setEtherSort(int mode) {
        // A stored value of -1 means no choice has been saved yet. Modes 1 and 2 force choice 0 or
        // 1 with the item disabled. Mode 3 and any other mode enable the item and use the stored
        // choice; when none is stored they default to 1 or 0 respectively and save that default.
        // For example, mode 3 with -1 stored yields choice 1, saves it, and queues kind 24 with
        // arg1 1 and arg2 1.
        int storedChoice = SettingsStore.getSortMode();
        int enabled;
        int choice;
        boolean mustStore;
        switch(mode) {
            case 1:
                choice = 0;
                enabled = 0;
                mustStore = false;
                break;
            case 2:
                choice = 1;
                enabled = 0;
                mustStore = false;
                break;
            case 3:
                enabled = 1;
                if (storedChoice == -1) {
                    choice = 1;
                    mustStore = true;
                } else {
                    choice = storedChoice;
                    mustStore = false;
                }
                break;
            default:
                enabled = 1;
                if (storedChoice == -1) {
                    choice = 0;
                    mustStore = true;
                } else {
                    choice = storedChoice;
                    mustStore = false;
                }
        }

        if (mustStore) {
            // Rewrites the UI record with only the choice changed; every other field is read
            // back from SettingsStore unchanged.
            SettingsStore.saveUi(SettingsStore.getFolderLayout(), choice, SettingsStore.getThemeName(), SettingsStore.getFontSize(), SettingsStore.getFontStyle(), SettingsStore.getCacheDuration(), SettingsStore.getDispatcherArrivalTime(), SettingsStore.getAirArrivalTime(), SettingsStore.getAirCursorMode());
        }

        // Kind 24 sets efir menu item 0 from the enabled flag and passes the choice to
        // MainScreen.setSortMode.
        new ScreenCommand(this, 24, null, null, enabled != 0 ? 1 : 0, choice);
    }

    public void enableCenterButtonMenu() {
        new ScreenCommand(this, 4);
    }

    public void showFilter(String filter, boolean first, boolean second) {
        new ScreenCommand(this, 11, filter, null, first ? 1 : 0, second ? 1 : 0);
    }

    public void setSectors(Vector entries) {
        new ScreenCommand(this, 12, entries);
    }

    public void showStatus(DriverStatus status, String text, int value, boolean flag) {
        // In kind 25 a value of 0 plays no alert. Any other value plays alert 8 for a newly
        // reached first place, otherwise alert 2 for 1 and alert 3 for the rest; status may be
        // null.
        new ScreenCommand(this, 25, status, text, value, flag ? 1 : 0);
    }

    public void showMainScreen(String text) {
        new ScreenCommand(this, 13, text);
    }

    public void exitApp() {
        new ScreenCommand(this, 5);
    }

    public void startReminder() {
        new ScreenCommand(this, 6);
    }

    public void stopReminder() {
        new ScreenCommand(this, 7);
    }

    public void updateOrders(OrderBatch batch, boolean resetFilter) {
        // resetFilter travels as arg1; run clears the filter flag even when the batch itself is
        // skipped.
        new ScreenCommand(this, 14, batch, null, resetFilter ? 1 : 0, 0);
    }

    public void setUpdateUrl(String text, boolean flag) {
        new ScreenCommand(this, 26, text, null, flag ? 1 : 0, 0);
    }

    public void setContacts(Vector first, Vector second) {
        new ScreenCommand(this, 27, first, second, 0, 0);
    }

    public void setSosCaption(String title) {
        new ScreenCommand(this, 15, title);
    }

    public void setBalance(BalanceInfo schedule) {
        new ScreenCommand(this, 16, schedule);
    }

    public void showCurrency(String text) {
        new ScreenCommand(this, 17, text);
    }

    public void cancelOrder(int value) {
        // Boxed into an Integer because the payload slot holds only objects.
        new ScreenCommand(this, 18, new Integer(value));
    }

    public void onAddressesReceived(boolean success, String[] choices, String text) {
        // choices go in as payload and text as extra; success becomes arg1.
        new ScreenCommand(this, 28, choices, text, success ? 1 : 0, 0);
    }

    public void showMeterError(String text) {
        new ScreenCommand(this, 29, text, null, 0, 0);
    }

    public void handleStartResponse(StartOrderResponse response) {
        new ScreenCommand(this, 30, response, null, 0, 0);
    }

    public void handleFinishAck(FinishOrderResponse response) {
        new ScreenCommand(this, 31, response, null, 0, 0);
    }

    public void handleTariffChange(UpdateOrderResponse response) {
        new ScreenCommand(this, 32, response, null, 0, 0);
    }

    /**
     * Runs directly on the caller's thread rather than through a ScreenCommand: the code is queued
     * on the client thread and the main list reloads at once.
     */
    public static void sendCommand(int code) {
        TaxiClientThread.enqueueCode(code);
        MainScreen.reloadList();
    }

    public static String getCurrency() {
        return currency;
    }

    static void applyStateTo(MainController controller, FpSettings state) {
        // Lets ScreenCommand, a separate class, reach the private applyState.
        controller.applyState(state);
    }

    static String getCurrencyUnit() {
        // Returns the same field as getCurrency; ScreenCommand kind 17 compares against it.
        return currency;
    }

    static String setCurrency(String value) {
        currency = value;
        return value;
    }

    static String getLastSector() {
        return lastSector;
    }

    static int getLastQueuePlace() {
        return lastQueuePlace;
    }

    static String setLastSector(String value) {
        lastSector = value;
        return value;
    }

    static int setLastQueuePlace(int value) {
        lastQueuePlace = value;
        return value;
    }
}
