/*
 * Carries one deferred screen action: a kind number plus up to two objects and two ints, filled by
 * init, which then schedules the task at zero delay. When it fires, run switches on kind and calls
 * the matching screen, menu, meter or alert code, casting payload and extra to the type each kind
 * expects. MainController picks the kind for each of its callbacks, and unlisted kinds do nothing.
 */
package unnamed;

import Midlet.MobileTaxiMIDletClass;

import java.util.Calendar;
import java.util.Vector;

class ScreenCommand extends DelayedTask {
    private int kind;
    /**
     * Untyped slots that each case casts, so a mismatch between kind and payload type throws
     * ClassCastException only when run fires.
     */
    private Object payload;
    private Object extra;
    private int arg1;
    private int arg2;
    /**
     * Needed by kind 8, which reaches the private applyState, and by kind 13, which queues a
     * follow-up command.
     */
    private final MainController owner;

    public ScreenCommand(MainController owner, int kind, Object payload, Object extra, int arg1, int arg2) {
        this.owner = owner;
        this.init(kind, payload, extra, arg1, arg2);
    }

    public ScreenCommand(MainController owner, int kind, Object payload) {
        this.owner = owner;
        this.init(kind, payload, null, 0, 0);
    }

    public ScreenCommand(MainController owner, int kind) {
        this.owner = owner;
        this.init(kind, null, null, 0, 0);
    }

    private void init(int kind, Object payload, Object extra, int arg1, int arg2) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
        this.arg1 = arg1;
        this.arg2 = arg2;
        // Scheduling comes after every field is set, so run never sees a half-filled command.
        this.schedule(0L);
    }

    public void run() {
        switch(this.kind) {
            case 0:
                new StartMenu();
                return;
            case 1:
                // Kinds 1, 2 and 3 come from showOnline, showOffline and showConnecting, and each
                // gives the title bar a different colour value.
                TitleBar.setBarColor(65280);
                return;
            case 2:
                TitleBar.setBarColor(16711680);
                return;
            case 3:
                TitleBar.setBarColor(16776960);
                return;
            case 4:
                SettingsMenu.setItemEnabled(2, true);
                return;
            case 5:
                MobileTaxiMIDletClass.closeApp();
                return;
            case 6:
                AlertPlayer.startReminder();
                return;
            case 7:
                AlertPlayer.stopReminder();
                return;
            case 8:
                MainController.applyStateTo(this.owner, (FpSettings)this.payload);
                return;
            case 9:
            case 10:
                OrderAlert.setRefusable(this.kind == 9);
                return;
            case 11:
                MainScreen.setFilter((String)this.payload, this.arg1 == 1, this.arg2 == 1);
                return;
            case 12:
                // Replaces the sector names before resetting the sector list selection.
                Sectors.setNames((Vector)this.payload);
                SectorList.resetSelection();
                SectorList.resetSelection();
                return;
            // Kind 13 reinitialises the screens, then reports the meter session to the server.
            // With no running session, or after a discarded phase-0 session, it sends a
            // StartCommand of all zeros and empty text.
            case 13:
                MainScreen.setTariffFilter(SessionStore.isFilterEnabled());
                MainScreen.reloadList();
                MessageList.init();
                OrderListScreen.init();
                // This queues a separate kind 26 command rather than running UpdateController.init
                // now, so that call happens after this case finishes.
                this.owner.setUpdateUrl((String)this.payload, true);
                // Example: a running phase-2 session with 125,400 ms elapsed reports state 2, its
                // order id, 125 seconds after integer division, the meter total and the check
                // text. Phase 1 reports state 1 and the order id with zeros elsewhere.
                int sessionState = 0;
                int ownerId = 0;
                int elapsedSeconds = 0;
                double cost = 0.0D;
                String checkText = "";
                if (SessionStore.isRunning()) {
                    if (SessionStore.getPhase() != 0) {
                        MeterController.showTimerForm(StackScreen.getScreen(0));
                        ownerId = SessionStore.getOrderId();
                        sessionState = 1;
                        if (SessionStore.getPhase() == 2) {
                            sessionState = 2;
                            elapsedSeconds = (int)(SessionStore.getElapsed() / 1000L);
                            cost = MeterController.totalCost();
                            checkText = MeterController.buildCheckText();
                        }
                    } else {
                        SessionStore.discard();
                    }
                }

                TaxiClientThread.enqueueCommand(new StartCommand(sessionState, ownerId, elapsedSeconds, cost, checkText));
                return;
            case 14:
                OrderBatch batch = (OrderBatch)this.payload;
                // An empty batch with a nonzero status skips the alerts and the list update, but
                // the filter reset below still applies. A batch holding both type-0 and
                // nonzero-type orders of kind 0 or 2 plays alerts 5 and 6.
                if (batch.items.size() > 0 || batch.status == 0) {
                    if (batch.hasNewCashOrders() || batch.hasOpenCashOrders()) {
                        AlertPlayer.playAlert(5);
                    }

                    if (batch.hasNewCardOrders() || batch.hasOpenCardOrders()) {
                        AlertPlayer.playAlert(6);
                    }

                    MainScreen.updateOrders(batch);
                }

                if (this.arg1 == 1) {
                    MainScreen.setFilterActive(false);
                }

                return;
            case 15:
                MainMenu.setSignalName((String)this.payload);
                return;
            case 16:
                BalanceInfo balance = (BalanceInfo)this.payload;
                // The same balance goes to the main screen and to the sector list counts.
                MainScreen.onBalanceChanged(balance);
                SectorList.applyCounts(balance);
                SectorList.applyCounts(balance);
                return;
            case 17:
                String currencyName = (String)this.payload;
                // An unchanged currency name returns early, skipping the balance refresh.
                if (currencyName.equals(MainController.getCurrencyUnit())) {
                    return;
                }

                MainController.setCurrency(currencyName);
                MainScreen.updateBalance();
                return;
            case 18:
                // The Integer is unboxed; cancelOrder always wraps a value, so it is never null
                // from there.
                int orderId = (Integer)this.payload;
                // Stops the meter for that order id before marking it done in the order list.
                MeterController.stopForOrder(orderId);
                OrderListScreen.markOrderDone(orderId);
                return;
            case 19:
                OrderAlert.onOrder((OrderOfferResponse)this.payload, (Calendar)this.extra, this.arg1, this.arg2);
                return;
            case 20:
                // arg1 is the alert kind from addMessage, 7 or 1; the message is stored in the
                // list before its form opens with arg2.
                AlertPlayer.playAlert(this.arg1);
                TimedEvent event = (TimedEvent)this.payload;
                MessageList.addMessage(event);
                new MessageForm(event, this.arg2);
                return;
            case 21:
                AlertPlayer.playAlert(1);
                // Kind 21 always plays alert 1 before showing the text over the first stacked
                // screen.
                new AlertScreen(StackScreen.getScreen(0), "Сообщение", (String)this.payload, true);
                return;
            case 22:
                OrderListScreen.addOrder((OrderRecord)this.payload);
                return;
            case 23:
                MainMenu.setExtraFunctions((Vector)this.payload, (Vector)this.extra);
                return;
            case 24:
                EfirSettingsMenu.setItemFlag(0, this.arg1 == 1);
                MainScreen.setSortMode(this.arg2);
                return;
            case 25:
                // An arg1 of 1 starts at alert 2 and any other value at 3.
                int alertKind = this.arg1 == 1 ? 2 : 3;
                if (this.payload != null) {
                    DriverStatus status = (DriverStatus)this.payload;
                    // First place in the queue of a sector not announced before gets its own alert
                    if (status.state == 2 && status.sector != null && !status.sector.trim().equals("") && status.queuePlace != null && status.queuePlace.intValue() == 0 && (!status.sector.equals(MainController.getLastSector()) || MainController.getLastQueuePlace() != 0)) {
                        alertKind = 8;
                    }

                    // The previous values are updated even when arg1 is 0 and no alert plays, and
                    // a null queuePlace keeps the old place. Example in state 2: sector A at place
                    // 3, then A at place 0, gives alert 8; a further A at place 0 does not.
                    MainController.setLastSector(status.sector);
                    if (status.queuePlace != null) {
                        MainController.setLastQueuePlace(status.queuePlace.intValue());
                    }
                }

                if (this.arg1 != 0) {
                    AlertPlayer.playAlert(alertKind);
                }

                // The status text arrives in the extra slot, and an arg2 of 1 becomes the boolean.
                MainScreen.setStatus((String)this.extra, this.arg2 == 1);
                return;
            case 26:
                UpdateController.init((String)this.payload, this.arg1 == 1);
                return;
            case 27:
                DispatcherMenu.setContacts((Vector)this.payload, (Vector)this.extra);
                return;
            case 28:
                ConnectionSettings.onAddressesReceived(this.arg1 == 1, (String[])this.payload, (String)this.extra);
                return;
            case 29:
                MeterController.showError((String)this.payload);
                return;
            case 30:
                MeterController.handleStartResponse((StartOrderResponse)this.payload);
                return;
            case 31:
                MeterController.handleFinishAck((FinishOrderResponse)this.payload);
                return;
            case 32:
                MeterController.handleTariffChange((UpdateOrderResponse)this.payload);
                return;
            default:
        }
    }
}
