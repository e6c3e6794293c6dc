/*
 * Runs one consumer loop for a taxi driver client. Socket callbacks, UI commands, timer firings
 * and address-list results all arrive as Items on one static queue, and run() handles them one at
 * a time in arrival order. Per-connection progress is tracked by run()'s local flags: loginSent is
 * set after the hello packet, configured after the config packet, and both are cleared on every
 * disconnect event. Those flags gate which packets and commands are acted on. Timeouts, polls and
 * reconnects are timer tasks recorded in scheduledTasks and cancelled by type. The loop ends only
 * once stopped is set and the queue is empty, and then it releases the timer, socket and stores
 * and exits the app.
 */
package unnamed;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

public class TaxiClientThread extends Thread implements ConnectionListener, Runnable {
   /**
    * Set by the constructor, so getTimer() needs a TaxiClientThread to have been built first;
    * before that, instance is null and the call throws NullPointerException.
    */
   private static TaxiClientThread instance;

   public static Timer getTimer() {
      return instance.timer;
   }

   /**
    * Shared by every producer thread and used as the monitor for wait/notify, so every read and
    * write of it happens inside synchronized(messageQueue).
    */
   private static final Vector messageQueue = new Vector();
   private final SocketClient sender;
   private final ViewCallbacks view;
   private Timer timer = new Timer();
   /**
    * Tasks currently scheduled on timer, kept so they can be cancelled by their task type and
    * their already queued firings purged.
    */
   private Vector scheduledTasks = new Vector();
   private boolean stopped = false;
   /**
    * Ping interval in seconds. The config packet replaces it and the order and message timeouts
    * below only with positive values, while it replaces pollIntervalSec with any value.
    */
   private int pingIntervalSec = 90;
   private int pollIntervalSec = 20;
   private int orderTimeoutSec = 60;
   private int messageTimeoutSec = 10;
   private String jarUrl = "http://updates.example/app/client.jar";
   /**
    * True while the client wants to stay online. A disconnect event only schedules a reconnect
    * when it is set.
    */
   boolean active = false;
   private String serverAddress = null;
   private String localAddress = null;
   /**
    * Zero-based slot reported with the connecting event, shown to the user as slot + 1.
    */
   private int serverSlot;
   /**
    * Index into the three-entry server list. It is saved to SettingsStore when a config or close
    * packet arrives, so the next start begins from a server that answered.
    */
   private int serverIndex = 0;
   /**
    * Count of connecting events since the last config or close packet, shown as the attempt
    * number.
    */
   private int connectAttempts = 0;
   /**
    * Number of non-empty server entries, counted in resetServers() and used for the reminder
    * threshold on disconnect.
    */
   private int serverCount = 0;
   /**
    * Disconnects that happened before any login was sent. It is reset by config and close packets.
    */
   private int failCount = 0;
   /**
    * Set by a close packet that demands an update. The next disconnect event shows the message
    * once and clears it.
    */
   private boolean outdated = false;
   private boolean sectorCountsAllowed = false;
   private boolean sectorListOpen = false;
   private boolean meterEnabled = false;
   private boolean filterAckEnabled = true;
   private boolean tariffFilterAllowed = true;
   /**
    * Incremented for each TariffsFilterRequest sent. A SyncResponse confirms the filter only when
    * its counter equals this value.
    */
   private int filterRequestSeq = 0;
   private boolean filterAckPending = false;
   /**
    * Set when a filter change arrives after login but before configuration. The config handler
    * then sends it and clears the flag.
    */
   private boolean filterRequestPending = false;
   private String sectorFilter = "";
   private boolean tariffFilterOn;
   private double filterMinFare;
   private double filterKmInMinFare;
   private double filterRatePerKm;
   private int filterCombination;
   /**
    * True from the connected event until the next disconnect event. While it is set, tryConnect()
    * reports success without opening a second connection.
    */
   private boolean connected = false;

   /**
    * Registers itself as the static instance and hands itself to SocketClient as the listener, so
    * the socket's callbacks at the end of the class feed the queue. The thread is not started
    * here.
    */
   public TaxiClientThread() {
      instance = this;
      this.sender = new SocketClient(this);
      this.view = new MainController();
   }

   /**
    * Callable from any thread. notify() wakes the single consumer blocked in run() when the queue
    * was empty.
    */
   public static void enqueue(Item item) {
      synchronized (messageQueue) {
         messageQueue.addElement(item);
         messageQueue.notify();
      }
   }

   public static void enqueueCommand(Command cmd) {
      enqueue(new CommandItem(cmd));
   }

   public static void enqueueCode(int code) {
      enqueue(new CommandItem(new PlainCommand(code)));
   }

   /**
    * The locals below hold per-session state that only this loop sees. orderId, the meter figures
    * and the two pending flags carry a meter order or a finished-order report across reconnects so
    * it can be resent after the next configuration.
    */
   public void run() {
      boolean loginSent = false;
      boolean configured = false;
      boolean closedByServer = false;
      boolean everConfigured = false;
      boolean statusClosed = false;
      boolean hasPendingOrder = false;
      boolean hasPendingReport = false;
      int orderId = 0;
      int meterSeconds = 0;
      double meterCost = 0.0D;
      String meterReceipt = "";
      // Filter settings are loaded before the first connection because the LoginRequest carries
      // them.
      this.tariffFilterOn = SessionStore.isFilterEnabled();
      this.filterMinFare = SessionStore.getMinFare();
      this.filterKmInMinFare = SessionStore.getKmInMinFare();
      this.filterRatePerKm = SessionStore.getRatePerKm();
      this.filterCombination = SessionStore.getCombination();
      this.view.showStartMenu();

      while(true) {
         Item item;
         synchronized(messageQueue) {
            // Stopping is checked only when the queue is empty, so items queued before a stop
            // command are still taken. Most handlers then ignore them because they test stopped.
            if (messageQueue.size() == 0) {
               if (this.stopped) {
                  break;
               }

               // An interrupt or a spurious wakeup just falls through. The empty check that
               // follows sends the loop round again.
               try {
                  messageQueue.wait();
               } catch (InterruptedException e) {
               }
            }

            if (messageQueue.size() == 0) {
               continue;
            }

            // A queued disconnect drops every earlier item except connect attempts and the driver's
            // start and stop commands
            int disconnectPos;
            // Finds the first queued disconnect event, which is kind 2 with event 1. If there is
            // none, disconnectPos ends equal to the size and no pruning happens.
            for(disconnectPos = 0; disconnectPos < messageQueue.size(); ++disconnectPos) {
               Item queued = (Item)messageQueue.elementAt(disconnectPos);
               if (queued.getKind() == 2 && ((ConnectionEvent)queued).event == 1) {
                  break;
               }
            }

            if (disconnectPos != messageQueue.size()) {
               // This walks backwards so that removing an element does not shift positions not yet
               // visited. Only connect attempts (kind 2, number 0) and start and stop commands
               // (kind 3, types 4 to 6) before the disconnect survive. The disconnect itself stays
               // queued and runs after them, so stale packets and other commands from the dead
               // connection are never processed.
               for(int pos = disconnectPos - 1; pos >= 0; --pos) {
                  Item queued = (Item)messageQueue.elementAt(pos);
                  int type = queued.getKind() == 3 ? ((CommandItem)queued).getCommand().getType() : 0;
                  if ((queued.getKind() != 2 || ((ConnectionEvent)queued).event != 0) && (type < 4 || type > 6)) {
                     messageQueue.removeElementAt(pos);
                  }
               }
            }

            // The head is removed while the lock is still held, so producers can keep enqueuing
            // while the item is handled outside the lock.
            item = (Item)messageQueue.elementAt(0);
            messageQueue.removeElementAt(0);
         }

         // Kinds are 1 for a packet, 2 for a connection event, 3 for a UI command, 4 for a timer
         // firing and 5 for an address-list result. Each inner continue restarts the outer queue
         // loop, so no case falls through to the next kind.
         switch(item.getKind()) {
         case 1: {
            // Any received packet counts as proof that the link is alive. Type 1 and type 3 tasks
            // are restarted only if one was already scheduled, so no ping timeout exists before
            // the config packet schedules the first one.
            if (this.cancelTasksOfKind(1)) {
               PingTimeoutTask pingTask = new PingTimeoutTask(this);
               this.scheduledTasks.addElement(pingTask);
               this.timer.schedule(pingTask, this.pingIntervalSec * 1000);
            }

            if (this.cancelTasksOfKind(3)) {
               AuthTimeoutTask authTask = new AuthTimeoutTask(this);
               this.scheduledTasks.addElement(authTask);
               this.timer.schedule(authTask, 20000L);
            }

            NetworkPacket packet = ((PacketItem)item).getPacket();
            switch(packet.getProtocolId()) {
            case 1:
               if (!this.stopped) {
                  try {
                     // With key type 1 and at least 90 bytes of server key data, a fresh local key
                     // is installed for receiving and the server's data for sending. The local key
                     // then travels in the LoginRequest. Without that pair, key stays null and the
                     // login is sent with a null key.
                     HelloResponse hello = (HelloResponse)packet;
                     byte[] key = null;
                     if (hello.keyTypes != null) {
                        for(int i = 0; i < hello.keyTypes.length; ++i) {
                           if (hello.keyTypes[i] == 1) {
                              if (hello.keyData != null && hello.keyData.length >= 90) {
                                 Random random = new SecureRandom();
                                 key = CipherChain.generateKey(random);
                                 this.sender.setReceiveCipher(key, random);
                                 this.sender.setSendCipher(hello.keyData, new SecureRandom());
                              }
                              break;
                           }
                        }
                     }

                     loginSent = true;
                     this.view.showStatus(null, "Авторизация клиента", 0, true);
                     // The first-login flag is !everConfigured, so it is true only until the first
                     // configuration of this thread's lifetime. The order id is included only
                     // while an order is pending, and a null local address is sent as an empty string.
                     this.sender.send(new LoginRequest(SettingsStore.getLoginUser(), SettingsStore.getLoginPassword(), !everConfigured, PlatformInfo.getPlatform(), this.localAddress == null ? "" : this.localAddress, this.serverAddress, this.sectorFilter, hasPendingOrder ? new Integer(orderId) : null, this.tariffFilterOn, this.filterMinFare, this.filterKmInMinFare, this.filterRatePerKm, this.filterCombination, key));
                  } catch (Throwable e) {
                     // Any failure while reading the hello or sending the login drops the
                     // connection. The disconnect event that follows resets the flags and may
                     // reconnect.
                     this.sender.disconnect();
                  }
               }
               continue;
            case 3:
               // A config packet is honoured only after this connection has sent its login, so a
               // stray config before the hello is ignored.
               if (!this.stopped && loginSent) {
                  StackScreen.attackEnabled = true;
                  ConfigResponse config = (ConfigResponse)packet;
                  // Configuration means the login succeeded. This step ends the auth timeout,
                  // clears both failure counters and remembers the working server.
                  this.cancelTasksOfKind(3);
                  this.failCount = 0;
                  this.connectAttempts = 0;
                  SettingsStore.saveServerIndex(this.serverIndex);
                  if (config.getPollingPeriod() > 0) {
                     this.pingIntervalSec = config.getPollingPeriod();
                  }

                  // Taken without the positivity check the other intervals get, and used as the
                  // poll task's delay below.
                  this.pollIntervalSec = config.getInterval();
                  if (config.getOrderTimeout() > 0) {
                     this.orderTimeoutSec = config.getOrderTimeout();
                  }

                  if (config.getMessageTimeout() > 0) {
                     this.messageTimeoutSec = config.getMessageTimeout();
                  }

                  if (config.getCurrency() != null) {
                     this.view.showCurrency(config.getCurrency());
                  }

                  if (config.getSectors() != null) {
                     this.view.setSectors(config.getSectors());
                  }

                  if (config.getStatus() != null) {
                     // statusClosed stays set until the next disconnect. A closed status marks the
                     // client inactive, cancels type 2 tasks, which reconnect when they fire, and
                     // disconnects, so no reconnect follows.
                     statusClosed = statusClosed || config.getStatus().isClosed();
                     this.view.showStatus(config.getStatus(), config.getStatus().getStateText(), statusClosed ? 2 : 1, false);
                     if (statusClosed) {
                        this.active = false;
                        this.cancelTasksOfKind(2);
                        this.sender.disconnect();
                     }
                  } else {
                     this.view.showStatus(null, "Загрузка эфира...", 1, false);
                  }

                  this.view.setEtherSort(config.getEtherSort());
                  // A folder layout of -1 means the user never chose one. Any non-zero server
                  // value is stored as 1, so for example 5 becomes 1. The restart notice appears
                  // only when 0 is stored.
                  if (SettingsStore.getFolderLayout() == -1) {
                     int initialFolders = config.getInitialFolders();
                     if (initialFolders != 0) {
                        initialFolders = 1;
                     }

                     SettingsStore.saveUi(initialFolders, SettingsStore.getSortMode(), SettingsStore.getThemeName(), SettingsStore.getFontSize(), SettingsStore.getFontStyle(), SettingsStore.getCacheDuration(), SettingsStore.getDispatcherArrivalTime(), SettingsStore.getAirArrivalTime(), SettingsStore.getAirCursorMode());
                     if (initialFolders != 1) {
                        this.view.showMessage("С сервера приняты новые настройки.\nДля их применения перезапустите программу.");
                     }
                  }

                  this.view.setSosCaption(config.getSosCaption());
                  OrderBatch batch = new OrderBatch();
                  batch.status = 0;
                  batch.items = config.getEtherOrders();
                  this.view.updateOrders(batch, false);
                  this.view.setExtraFunctions(config.getDmNames(), config.getDmCodes());
                  // Filter acknowledgements stay off unless the server's settings turn them on
                  // through ft1Flag.
                  this.filterAckEnabled = false;
                  FpSettings settings = config.getFpSettings();
                  if (settings != null) {
                     this.view.applySettings(settings);
                     this.sectorCountsAllowed = settings.smFlag;
                     this.meterEnabled = settings.ttFlag;
                     // With the meter disabled, a pending order or report is dropped, so no
                     // FinishOrderRequest is resent below.
                     if (!this.meterEnabled) {
                        hasPendingReport = false;
                        hasPendingOrder = false;
                     }

                     this.tariffFilterAllowed = settings.efciFlag;
                     this.filterAckEnabled = settings.ft1Flag;
                  }

                  boolean tariffFilterDenied = false;
                  this.filterAckPending = false;
                  // Marked pending only when a deferred filter request is about to be sent below
                  // and the server acknowledges filters.
                  if (this.filterAckEnabled && this.filterRequestPending) {
                     this.filterAckPending = true;
                  }

                  // The server forbids the tariff filter, so it is switched off and persisted. The
                  // notice is shown at the end of this handler.
                  if (!this.tariffFilterAllowed && this.tariffFilterOn) {
                     this.tariffFilterOn = false;
                     tariffFilterDenied = true;
                     SessionStore.saveSettings(false, SessionStore.getMinFare(), SessionStore.getKmInMinFare(), SessionStore.getRatePerKm(), SessionStore.getCombination());
                  }

                  this.view.showFilter(this.sectorFilter, this.tariffFilterOn, this.filterAckPending);
                  // Sends the filter change that arrived between login and configuration, with a
                  // new sequence number.
                  if (this.filterRequestPending) {
                     this.sender.send(new TariffsFilterRequest(++this.filterRequestSeq, this.sectorFilter, this.tariffFilterOn, this.filterMinFare, this.filterKmInMinFare, this.filterRatePerKm, this.filterCombination));
                     this.filterRequestPending = false;
                  }

                  boolean arrivalsChanged = false;
                  int offerArrival = SettingsStore.getDispatcherArrivalTime();
                  int airArrival = SettingsStore.getAirArrivalTime();
                  // A stored arrival time of 0 or less counts as unset. It is replaced by a value
                  // chosen from the server's lists, or by 10 without settings, and persisted
                  // below.
                  if (offerArrival <= 0) {
                     offerArrival = 10;
                     if (settings != null) {
                        offerArrival = this.pickDefaultArrival(settings.delayTimes);
                     }

                     arrivalsChanged = true;
                  }

                  if (airArrival <= 0) {
                     airArrival = 10;
                     if (settings != null) {
                        airArrival = this.pickDefaultArrival(settings.earlyTimes);
                     }

                     arrivalsChanged = true;
                  }

                  if (arrivalsChanged) {
                     SettingsStore.saveUi(SettingsStore.getFolderLayout(), SettingsStore.getSortMode(), SettingsStore.getThemeName(), SettingsStore.getFontSize(), SettingsStore.getFontStyle(), SettingsStore.getCacheDuration(), offerArrival, airArrival, SettingsStore.getAirCursorMode());
                  }

                  this.view.setOrderRefusable(config.isMandatoryDecline());
                  this.view.enableCenterButtonMenu();
                  if (config.getCdNames() != null) {
                     this.view.setContacts(config.getCdNames(), config.getCdValues());
                  }

                  if (config.getServerTime() != null) {
                     Clock.sync(config.getServerTime(), config.getLocalTime(), config.getReceivedAt());
                     TitleBar.refreshTask.schedule(0L);
                  }

                  this.view.stopReminder();
                  // Configuration starts the ping timeout and the poll timer. Code 6 is then sent
                  // at once, the same code the poll task and poll replies send.
                  PingTimeoutTask pingTask = new PingTimeoutTask(this);
                  this.scheduledTasks.addElement(pingTask);
                  this.timer.schedule(pingTask, this.pingIntervalSec * 1000);
                  PollTask pollTask = new PollTask(this);
                  this.scheduledTasks.addElement(pollTask);
                  this.timer.schedule(pollTask, this.pollIntervalSec * 1000);
                  this.sendCode(6);
                  this.view.showOnline();
                  if (config.isUpdateRecommended()) {
                     this.view.showMessage("Рекомендуется обновить программу. Для этого зайдите в главном меню в \"Обновить\" --> \"Обновление\".\nПрограмма завершится и мобильный телефон перейдёт к фазе обновления программы: закачке новой версии, её установке и повторному запуску.");
                  }

                  // Re-requests sector counts after a reconnect when the sector list was left open
                  // and the server allows counts.
                  if (this.sectorListOpen && this.sectorCountsAllowed) {
                     this.sendCode(63);
                  }

                  // Only on the first configuration of this thread. The server address must split
                  // on ':' into at least two parts. nextInt(3000) < 100 holds for 100 of 3000
                  // values, a chance of 1 in 30.
                  if (!everConfigured) {
                     Vector parts = NetworkPacket.splitText(this.serverAddress, ":", true);
                     if (parts.size() >= 2 && new Random(System.currentTimeMillis()).nextInt(3000) < 100) {
                        new RegistrationThread((String)parts.elementAt(0), (String)parts.elementAt(1));
                     }
                  }

                  // A finished-order report still unacknowledged from an earlier connection is
                  // resent now.
                  if (hasPendingReport && this.meterEnabled) {
                     this.sender.send(new FinishOrderRequest(orderId, meterSeconds, meterCost, meterReceipt));
                  }

                  if (tariffFilterDenied) {
                     this.view.showMessage("Фильтр эфира по тарифу запрещён в диспетчерской.");
                  }

                  // configured is reset on every disconnect, while everConfigured stays true for the
                  // rest of the thread's life.
                  configured = true;
                  everConfigured = true;
               }
               continue;
            // A close packet resets the counters as a config does. closedByServer stops the
            // disconnect it triggers from moving to the next server.
            case 4:
               if (!this.stopped) {
                  CloseResponse response = (CloseResponse)packet;
                  this.cancelTasksOfKind(3);
                  this.failCount = 0;
                  this.connectAttempts = 0;
                  SettingsStore.saveServerIndex(this.serverIndex);
                  if (response.getStatus() != null) {
                     statusClosed = statusClosed || response.getStatus().isClosed();
                     this.view.showStatus(response.getStatus(), response.getStatus().getStateText(), statusClosed ? 2 : 1, false);
                  }

                  if (response.getServerTime() != null) {
                     Clock.sync(response.getServerTime(), response.getLocalTime(), response.getReceivedAt());
                     TitleBar.refreshTask.schedule(0L);
                  }

                  this.active = false;
                  this.view.stopReminder();
                  if (response.isUpdateRequired()) {
                     this.outdated = true;
                  }

                  this.sender.disconnect();
                  closedByServer = true;
               }
               continue;
            case 5:
               // Answers a poll reply with code 6 and restarts the poll timer with two extra
               // seconds. For example, 20 gives 22000 ms.
               if (configured && !this.stopped) {
                  this.sendCode(6);
                  this.cancelTasksOfKind(4);
                  PollTask pollTask = new PollTask(this);
                  this.scheduledTasks.addElement(pollTask);
                  this.timer.schedule(pollTask, (this.pollIntervalSec + 2) * 1000);
               }
               continue;
            case 11:
               if (configured && !this.stopped) {
                  MessageResponse messageResponse = (MessageResponse)packet;
                  TimedEvent event = new TimedEvent();
                  event.read = false;
                  event.text = messageResponse.getMessage();
                  // The timestamp comes from Clock.now(), the clock adjusted by the server time
                  // syncs in this class.
                  event.time = Clock.now().getTime().getTime();
                  // If storage fails, the message is still shown with a warning prefix that it
                  // will be lost after viewing.
                  if (!MessageStore.instance.addRecord(event)) {
                     event.text = "Не удалось сохранить сообщение в RMS.\n После просмотра сообщение будет утеряно.\n" + event.text;
                  }

                  Integer cancelledOrderNo = messageResponse.getCancelledOrderNo();
                  if (cancelledOrderNo != null) {
                     this.view.cancelOrder(cancelledOrderNo);
                  }

                  // The flag tells the view whether this message cancelled an order. Code 0 is
                  // sent afterwards, as the order offer handler also does.
                  this.view.addMessage(event, this.messageTimeoutSec, cancelledOrderNo != null);
                  this.sendCode(0);
               }
               continue;
            case 14:
               if (!this.stopped) {
                  StatusResponse response = (StatusResponse)packet;
                  if (response.getStatus() != null) {
                     statusClosed = statusClosed || response.getStatus().isClosed();
                     this.view.showStatus(response.getStatus(), response.getStatus().getStateText(), statusClosed ? 2 : 1, false);
                     if (statusClosed) {
                        this.active = false;
                        this.view.stopReminder();
                        this.sender.disconnect();
                     }
                  }
               }
               continue;
            case 22:
               if (!this.stopped) {
                  SyncResponse sync = (SyncResponse)packet;
                  OrderBatch batch = new OrderBatch();
                  batch.status = 1;
                  batch.items = sync.items;
                  boolean confirmed = false;
                  // Only a response whose counter matches the latest request number clears
                  // filterAckPending. Replies to older requests are shown but left unconfirmed.
                  if (sync.counter != null && sync.counter.intValue() == this.filterRequestSeq) {
                     confirmed = true;
                     this.filterAckPending = false;
                  }

                  this.view.updateOrders(batch, confirmed);
               }
               continue;
            case 27:
               if (configured && !this.stopped) {
                  OrderOfferResponse response = (OrderOfferResponse)packet;
                  Calendar cal = Clock.now();
                  // Only offers with a wait of 1 are stored in OrdersStore and added to the view.
                  // State 1 marks an order with the time taximeter enabled.
                  if (response.getWaitSeconds() == 1) {
                     OrderRecord record = new OrderRecord();
                     record.selected = false;
                     record.orderNumber = response.getNumber();
                     record.text = response.getTitle();
                     record.description = response.getPhone();
                     if (record.description == null) {
                        record.description = "";
                     }

                     record.timeMillis = cal.getTime().getTime();
                     record.completed = false;
                     record.state = response.isTimeTaximeterEnabled() ? 1 : 0;
                     OrdersStore.instance2.addRecord(record);
                     this.view.addOrder(record);
                  }

                  this.view.showOrderOffer(response, cal, this.orderTimeoutSec, this.messageTimeoutSec);
                  this.sendCode(0);
               }
               continue;
            case 62:
               if (configured && !this.stopped) {
                  TimeSync timeSync = (TimeSync)packet;
                  if (timeSync.getServerTime() != null) {
                     Clock.sync(timeSync.getServerTime(), timeSync.getLocalTime(), timeSync.getReceivedAt());
                     TitleBar.refreshTask.schedule(0L);
                  }
               }
               continue;
            case 65:
               if (configured && !this.stopped) {
                  BalanceResponse balanceResponse = (BalanceResponse)packet;
                  if (balanceResponse.getBalance() != null) {
                     this.view.setBalance(balanceResponse.getBalance());
                  }
               }
               continue;
            case 68:
               if (configured && !this.stopped && this.meterEnabled) {
                  StartOrderResponse startResponse = (StartOrderResponse)packet;
                  this.view.handleStartResponse(startResponse);
               }
               continue;
            case 70:
               if (configured && !this.stopped && this.meterEnabled) {
                  FinishOrderResponse finishResponse = (FinishOrderResponse)packet;
                  // Only the acknowledgement for the order currently reported clears the pending
                  // report. An acknowledgement for another id is ignored.
                  if (hasPendingReport && finishResponse.getOrderId() == orderId) {
                     hasPendingReport = false;
                     this.view.handleFinishAck(finishResponse);
                  }
               }
               continue;
            case 71:
               if (configured && !this.stopped && this.meterEnabled) {
                  UpdateOrderResponse updateResponse = (UpdateOrderResponse)packet;
                  this.view.handleTariffChange(updateResponse);
               }
               continue;
            case 72:
               if (configured && !this.stopped) {
                  // Code 73 is sent before the new key for sending is installed. A missing key, or a
                  // failure while installing it, drops the connection.
                  if (packet.newKey != null) {
                     this.sendCode(73);

                     try {
                        this.sender.setSendCipher(packet.newKey, new SecureRandom());
                        continue;
                     } catch (Throwable e) {
                        this.sender.disconnect();
                        continue;
                     }
                  }

                  this.sender.disconnect();
               }
               continue;
            default:
               continue;
            }
         }
         case 2: {
            ConnectionEvent connection = (ConnectionEvent)item;
            // Event 0 is sent by onConnecting, 1 by onDisconnected and 2 by onConnected.
            switch(connection.event) {
            case 0:
               if (!this.stopped) {
                  this.serverAddress = connection.host;
                  this.serverSlot = connection.slot;
                  this.view.showConnecting();
                  if (this.serverAddress == null) {
                     this.serverAddress = "[ - ]";
                  }

                  ++this.connectAttempts;
                  this.view.showStatus(null, "IP-адрес " + (this.serverSlot + 1) + "\nПопытка " + this.connectAttempts + " ", 0, true);
               }
               continue;
            case 1:
               // Ping (type 1), poll (type 4) and auth (type 3) tasks belong to the dead
               // connection. Type 2 reconnect tasks are left alone.
               this.localAddress = null;
               this.cancelTasksOfKind(1);
               this.cancelTasksOfKind(4);
               this.cancelTasksOfKind(3);
               if (!this.active) {
                  this.view.showOffline();
               }

               if (!this.stopped) {
                  this.view.showMeterError("Не удалось запустить почасовку.\nНет связи.\nПопробуйте ещё раз после восстановления связи.");
                  if (this.outdated) {
                     this.outdated = false;
                     this.view.showMessage("Необходимо обновить программу, поскольку эта версия устарела и не будет работать.\nДля обновления зайдите в главном меню в \"Обновить\" --> \"Обновление\".\nПрограмма завершится и мобильный телефон перейдёт к фазе обновления программы: закачке новой версии, её установке и повтором\u0443 запуску.\n");
                  }

                  if (this.active) {
                     // The server is switched only when this connection failed before
                     // configuration and was not closed by the server. A server that once
                     // configured the client is retried.
                     if (!configured && !closedByServer) {
                        this.nextServer();
                     }

                     this.view.showConnecting();
                     if (!loginSent) {
                        ++this.failCount;
                        // With several servers, startReminder() fires once failures exceed the server
                        // count, meaning every server failed at least once plus one more time.
                        // With a single server it fires from the second failure. Example:
                        // serverCount 3 fires at failCount 4, and serverCount 1 fires at failCount
                        // 2. This runs only for failures before authentication.
                        if (this.failCount > this.serverCount && this.serverCount > 1 || this.failCount >= 2 && this.serverCount == 1) {
                           this.view.startReminder();
                        }
                     }

                     // Reconnects after 5 seconds. When the task fires it runs through the type 2
                     // branch of the timer handler.
                     ReconnectTask reconnectTask = new ReconnectTask(this);
                     this.scheduledTasks.addElement(reconnectTask);
                     this.timer.schedule(reconnectTask, 5000L);
                     if (!this.connected) {
                        this.view.showStatus(null, "IP-адрес " + (this.serverSlot + 1) + "\nПопытка " + this.connectAttempts + " (Нет связи)", 0, false);
                     }
                  } else {
                     this.view.stopReminder();
                  }
               }

               // The per-connection flags are reset even after a stop, so nothing from the old
               // session gates later items.
               this.filterRequestPending = false;
               loginSent = false;
               configured = false;
               closedByServer = false;
               statusClosed = false;
               this.connected = false;
               continue;
            case 2:
               if (!this.stopped) {
                  // The server must authorise within 20 seconds; otherwise the type 3 firing
                  // disconnects.
                  this.connected = true;
                  this.localAddress = connection.localAddress;
                  AuthTimeoutTask authTask = new AuthTimeoutTask(this);
                  this.scheduledTasks.addElement(authTask);
                  this.timer.schedule(authTask, 20000L);
                  this.view.showStatus(null, "Авторизация сервера", 0, true);
                  continue;
               }

               // A connection that completes after a stop is closed at once.
               this.sender.disconnect();
               continue;
            default:
               continue;
            }
         }
         case 3: {
            Command command = ((CommandItem)item).getCommand();
            switch(command.getType()) {
            case 1:
               if (!this.stopped) {
                  this.active = true;
                  this.view.showMainScreen(this.jarUrl);
               }
               continue;
            case 2:
               if (!this.stopped) {
                  // Cancels any pending reconnect before connecting now. tryConnect() also reports
                  // success when already connected.
                  this.cancelTasksOfKind(2);
                  if (this.tryConnect()) {
                     this.active = true;
                     if (!configured) {
                        this.view.showConnecting();
                     }
                  }
               }
               continue;
            case 3:
               if (!this.stopped && configured) {
                  this.sendCode(29);
               }
               continue;
            case 4:
               // Code 30 is sent only if a login was sent. Setting stopped makes the loop exit
               // once the queue is empty. Commands 5 and 23 stop the same way, with code 0 or no
               // code.
               if (loginSent) {
                  this.sendCode(30);
               }

               this.sender.disconnect();
               this.active = false;
               this.view.stopReminder();
               this.cancelTasksOfKind(2);
               this.stopped = true;
               continue;
            case 5:
               if (loginSent) {
                  this.sendCode(0);
               }

               this.sender.disconnect();
               this.active = false;
               this.view.stopReminder();
               this.cancelTasksOfKind(2);
               this.stopped = true;
               continue;
            case 6:
               if (!this.stopped && this.active) {
                  StartCommand start = (StartCommand)command;
                  // When sessionState is 2, a finished order with its figures is pending a
                  // report. Any other non-zero value means an order is pending. A value of 0
                  // leaves both flags as they were.
                  if (start.sessionState != 0) {
                     orderId = start.orderId;
                     hasPendingOrder = true;
                     hasPendingReport = false;
                     if (start.sessionState == 2) {
                        meterCost = start.cost;
                        meterReceipt = start.receipt;
                        meterSeconds = start.seconds;
                        hasPendingOrder = false;
                        hasPendingReport = true;
                     }
                  }

                  // The server list is rebuilt from the saved index before connecting. If no entry
                  // is usable, tryConnect() fails and the client goes offline.
                  this.resetServers();
                  if (!this.tryConnect()) {
                     this.active = false;
                     this.view.showOffline();
                  }
               }
               continue;
            case 7:
               if (!this.stopped && configured) {
                  OfferAnswerCommand answer = (OfferAnswerCommand)command;
                  // Action 1 accepts the order, with minutes when given, and action 2 refuses it.
                  // Other actions send nothing.
                  if (answer.getAction() == 1) {
                     AcceptOrderRequest acceptRequest;
                     if (answer.getMinutes() == null) {
                        acceptRequest = new AcceptOrderRequest(answer.getOrderNumber());
                     } else {
                        acceptRequest = new AcceptOrderRequest(answer.getOrderNumber(), answer.getMinutes().intValue());
                     }

                     this.sender.send(acceptRequest);
                  }

                  if (answer.getAction() == 2) {
                     this.sender.send(new RefuseOrderRequest(answer.getOrderNumber()));
                  }
               }
               continue;
            case 8:
               if (!this.stopped && configured) {
                  SectorCommand sectorCommand = (SectorCommand)command;
                  this.sender.send(new SectorRequest(sectorCommand.getSector()));
               }
               continue;
            case 9:
               if (!this.stopped && configured) {
                  this.sendCode(13);
               }
               continue;
            case 10:
               if (!this.stopped && configured) {
                  this.sendCode(16);
               }
               continue;
            case 11:
               if (!this.stopped && configured) {
                  ValueCommand valueItem = (ValueCommand)command;
                  this.sender.send(new StatusRequest(valueItem.getValue()));
               }
               continue;
            case 12:
               if (!this.stopped && configured) {
                  this.sendCode(18);
               }
               continue;
            case 13:
               if (!this.stopped && configured) {
                  this.sendCode(19);
               }
               continue;
            case 14:
               if (!this.stopped && configured) {
                  this.sendCode(25);
               }
               continue;
            case 15:
               if (!this.stopped && configured) {
                  this.sendCode(26);
               }
               continue;
            case 16:
               if (!this.stopped && configured) {
                  this.sendCode(20);
               }
               continue;
            case 17:
               if (!this.stopped && configured) {
                  LateCommand late = (LateCommand)command;
                  this.sender.send(new LateRequest(late.getMinutes()));
               }
               continue;
            case 18:
               if (!this.stopped && configured) {
                  MessageCommand message = (MessageCommand)command;
                  this.sender.send(new MessageRequest(message.getRecipient(), message.getText()));
               }
               continue;
            case 19:
               if (!this.stopped && configured) {
                  this.sendCode(15);
               }
               continue;
            case 20:
               if (!this.stopped && configured) {
                  this.sendCode(33);
               }
               continue;
            case 21:
               if (!this.stopped && configured) {
                  TakeOrderCommand takeOrder = (TakeOrderCommand)command;
                  TakeOrderRequest takeOrderRequest;
                  // A positive minutes value is sent with the take request. Zero or less uses the
                  // constructor without minutes.
                  if (takeOrder.getMinutes() > 0) {
                     takeOrderRequest = new TakeOrderRequest(takeOrder.getOrderId(), takeOrder.getMinutes());
                  } else {
                     takeOrderRequest = new TakeOrderRequest(takeOrder.getOrderId());
                  }

                  this.sender.send(takeOrderRequest);
               }
               continue;
            case 22:
               if (!this.stopped && configured) {
                  ExtraFunctionCommand extraFunction = (ExtraFunctionCommand)command;
                  this.sender.send(new ExtraFunctionRequest(extraFunction.getCode()));
               }
               continue;
            case 23:
               this.sender.disconnect();
               this.active = false;
               this.view.stopReminder();
               this.cancelTasksOfKind(2);
               this.stopped = true;
               continue;
            case 24:
               if (!this.stopped && configured) {
                  this.sendCode(34);
               }
               continue;
            case 25:
               if (!this.stopped && configured) {
                  this.sendCode(35);
               }
               continue;
            case 26:
               if (!this.stopped && configured) {
                  this.sendCode(36);
               }
               continue;
            case 27:
               if (!this.stopped && configured) {
                  this.sendCode(37);
               }
               continue;
            case 28:
               if (!this.stopped && configured) {
                  this.sendCode(38);
               }
               continue;
            case 29:
               if (!this.stopped && configured) {
                  this.sendCode(39);
               }
               continue;
            case 30:
               if (!this.stopped) {
                  FilterCommand filter = (FilterCommand)command;
                  // Mode 0 changes only the sector filter and mode 1 only the tariff filter.
                  // Tariff values are copied only when the filter is being turned on, so turning
                  // it off keeps the previous figures.
                  if (filter.mode == 0) {
                     this.sectorFilter = filter.sectorFilter;
                  }

                  if (filter.mode == 1) {
                     this.tariffFilterOn = filter.tariffFilterOn;
                     if (this.tariffFilterOn) {
                        this.filterMinFare = filter.minFare;
                        this.filterKmInMinFare = filter.kmInMinFare;
                        this.filterRatePerKm = filter.ratePerKm;
                        this.filterCombination = filter.combination;
                     }
                  }

                  if (!this.tariffFilterAllowed && this.tariffFilterOn) {
                     this.tariffFilterOn = false;
                     SessionStore.saveSettings(false, SessionStore.getMinFare(), SessionStore.getKmInMinFare(), SessionStore.getRatePerKm(), SessionStore.getCombination());
                     this.view.showMessage("Фильтр эфира по тарифу запрещён в диспетчерской.");
                  }

                  // If configured, the filter is sent now. After login it is deferred to the
                  // config handler. Before login neither happens, because the next LoginRequest
                  // reads these fields.
                  if (configured) {
                     if (this.filterAckEnabled) {
                        this.filterAckPending = true;
                     }

                     this.sender.send(new TariffsFilterRequest(++this.filterRequestSeq, this.sectorFilter, this.tariffFilterOn, this.filterMinFare, this.filterKmInMinFare, this.filterRatePerKm, this.filterCombination));
                  } else if (loginSent) {
                     this.filterRequestPending = true;
                  }

                  this.view.showFilter(this.sectorFilter, this.tariffFilterOn, this.filterAckPending);
               }
               continue;
            case 31:
               if (!this.stopped && configured) {
                  this.sendCode(61);
               }
               continue;
            case 32:
               // The open state is kept even while offline, so the config handler can request
               // counts after connecting.
               this.sectorListOpen = true;
               if (!this.stopped && configured && this.sectorCountsAllowed) {
                  this.sendCode(63);
               }
               continue;
            case 33:
               this.sectorListOpen = false;
               if (!this.stopped && configured && this.sectorCountsAllowed) {
                  this.sendCode(64);
               }
               continue;
            case 34:
               if (!this.stopped) {
                  ValueCommand valueItem = (ValueCommand)command;
                  // A meter start without configuration or with the meter disabled shows an error
                  // and sends nothing.
                  if (!configured) {
                     this.view.showMeterError("Не удалось запустить почасовку.\nНет связи.\nПопробуйте ещё раз после восстановления связи.");
                     continue;
                  }

                  if (!this.meterEnabled) {
                     this.view.showMeterError("На сервере отключена работа с почасовкой.");
                     continue;
                  }

                  this.sender.send(new TimeOrderRequest(valueItem.getValue()));
               }
               continue;
            case 35:
               // Allowed before the first configuration, when meterEnabled is not yet known.
               if (!this.stopped && (this.meterEnabled || !everConfigured)) {
                  FinishOrderCommand finish = (FinishOrderCommand)command;
                  orderId = finish.orderId;
                  meterSeconds = finish.seconds;
                  meterCost = finish.cost;
                  meterReceipt = finish.receipt;
                  this.sender.send(new FinishOrderRequest(orderId, meterSeconds, meterCost, meterReceipt));
                  hasPendingOrder = false;
                  hasPendingReport = true;
               }
               continue;
            case 36:
               // Command 36 marks the given order as pending a meter session. Command 37 clears
               // both pending flags.
               if (!this.stopped && this.meterEnabled) {
                  ValueCommand valueItem = (ValueCommand)command;
                  hasPendingReport = false;
                  hasPendingOrder = true;
                  orderId = valueItem.getValue();
               }
               continue;
            case 37:
               if (!this.stopped && this.meterEnabled) {
                  hasPendingReport = false;
                  hasPendingOrder = false;
               }
               continue;
            default:
               continue;
            }
         }
         case 4: {
            ScheduledTask task = ((TaskItem)item).getTask();
            // Type 1 and type 3 firings drop the connection. A type 4 firing resends code 6. A
            // type 2 firing reconnects, and if no server index is usable it goes offline and stops
            // the reminder.
            if (task.getTaskType() == 1) {
               this.cancelTasksFor(task);
               if (!this.stopped) {
                  this.sender.disconnect();
               }
            }

            if (task.getTaskType() == 4) {
               // The fired poll task is removed but not rescheduled here. The next poll task comes
               // from the type 5 packet reply.
               this.cancelTasksOfKind(4);
               this.sendCode(6);
            }

            if (task.getTaskType() == 2) {
               this.cancelTasksFor(task);
               if (!this.stopped) {
                  if (this.tryConnect()) {
                     this.view.showConnecting();
                  } else {
                     this.active = false;
                     this.view.showOffline();
                     this.view.showStatus(null, "Не открыт", 1, false);
                     this.view.stopReminder();
                  }
               }
            }

            if (task.getTaskType() == 3) {
               this.cancelTasksFor(task);
               if (!this.stopped) {
                  this.sender.disconnect();
               }
            }
            continue;
         }
         case 5: {
            AddressListItem addressList = (AddressListItem)item;
            // Kind 5 only forwards the result to the view and does not depend on connection state.
            this.view.onAddressesReceived(addressList.success, addressList.addresses, addressList.error);
            continue;
         }
         default:
            continue;
         }
      }

      // Reached only when stopped and the queue is empty. Timer, socket and both stores are
      // released before the app exits.
      this.timer.cancel();
      this.sender.close();
      MessageStore.instance.close();
      OrdersStore.instance2.close();
      this.view.exitApp();
   }

   /**
    * Wraps a bare numeric code in a RawRequest and sends it on the current connection.
    */
   private void sendCode(int code) {
      this.sender.send(new RawRequest(code));
   }

   /**
    * A task may already have fired and queued its TaskItem. Such queued firings are purged
    * so a cancelled timeout cannot act later. The inner index is decremented after each removal so
    * the next element is not skipped.
    */
   private void cancelTask(int index) {
      // An index past the end is ignored. The callers below pass only valid indexes.
      if (this.scheduledTasks.size() <= index) {
         return;
      }

      ScheduledTask task = (ScheduledTask)this.scheduledTasks.elementAt(index);
      this.scheduledTasks.removeElementAt(index);
      task.cancel();
      synchronized (messageQueue) {
         // Drop already queued firings of the cancelled task
         for(int i = 0; i < messageQueue.size(); ++i) {
            Item item = (Item)messageQueue.elementAt(i);
            if (item.getKind() == 4 && ((TaskItem)item).getTask().equals(task)) {
               messageQueue.removeElementAt(i);
               --i;
            }
         }
      }
   }

   /**
    * Removes every entry equal to the given task. The index is stepped back after each removal
    * because cancelTask() shifts the later entries down.
    */
   private void cancelTasksFor(ScheduledTask task) {
      for(int i = 0; i < this.scheduledTasks.size(); ++i) {
         if (this.scheduledTasks.elementAt(i).equals(task)) {
            this.cancelTask(i);
            --i;
         }
      }
   }

   /**
    * Returns whether any task of that type was scheduled. The packet handler uses that to restart
    * a timeout only if one was running.
    */
   private boolean cancelTasksOfKind(int kind) {
      boolean cancelled = false;

      for(int i = 0; i < this.scheduledTasks.size(); ++i) {
         if (((ScheduledTask)this.scheduledTasks.elementAt(i)).getTaskType() == kind) {
            this.cancelTask(i);
            cancelled = true;
            --i;
         }
      }

      return cancelled;
   }

   /**
    * Examples: [5, 10, 15] stops at 15 and returns 10. [15, 20] stops at once and returns 15. The
    * scan stops at the first value above 10, so [5, 20, 8] returns 5.
    */
   private int pickDefaultArrival(Vector times) {
      if (times.size() == 0) {
         return 10;
      } else {
         // Largest leading value not above 10, or the first one
         int i;
         for(i = 1; i < times.size() && (Integer)times.elementAt(i) <= 10; ++i) {
         }

         return (Integer)times.elementAt(i - 1);
      }
   }

   /**
    * The address is the server entry plus ":" and the stored port. The result reports only that a
    * connect was started; success arrives later as a connected event.
    */
   private boolean tryConnect() {
      if (this.connected) {
         return true;
      } else {
         String[] servers = SettingsStore.getServers();
         if (this.serverIndex >= 0 && this.serverIndex < servers.length) {
            this.view.showConnecting();
            this.sender.connect(servers[this.serverIndex] + ":" + SettingsStore.getServerPort(), this.serverIndex);
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * The saved index is clamped to 0..2 and decremented, so that nextServer() lands on it if its
    * entry is non-empty. For example, with saved index 1 and entries "a", "", "c", the index
    * becomes 0, then 1 is empty, so 2 is chosen. Non-empty entries are then counted.
    */
   private void resetServers() {
      this.serverIndex = SettingsStore.getServerIndex();
      if (this.serverIndex < 0 || this.serverIndex >= 3) {
         this.serverIndex = 0;
      }

      --this.serverIndex;
      this.nextServer();
      String[] servers = SettingsStore.getServers();
      this.serverCount = 0;

      for(int i = 0; i < 3; ++i) {
         if (!servers[i].equals("")) {
            ++this.serverCount;
         }
      }
   }

   /**
    * Advances cyclically at most three steps to the next non-empty entry. If all three are empty,
    * three steps bring the index back to where it started.
    */
   private void nextServer() {
      String[] servers = SettingsStore.getServers();

      for(int i = 0; i < 3; ++i) {
         ++this.serverIndex;
         if (this.serverIndex >= 3) {
            this.serverIndex = 0;
         }

         if (!servers[this.serverIndex].equals("")) {
            break;
         }
      }
   }

   /**
    * These listener callbacks run on the socket's thread and only enqueue, so all handling stays
    * on this thread.
    */
   public void onConnecting(String host, int slot) {
      enqueue(new ConnectionEvent(host, slot));
   }

   public void onConnected(String localAddress) {
      enqueue(new ConnectionEvent(2, localAddress));
   }

   public void onDisconnected() {
      enqueue(new ConnectionEvent(1, null));
   }

   public void onPacket(NetworkPacket packet) {
      // A null packet is replaced by a RawRequest of -1, so it still passes through the packet
      // path and its timer refresh without a null dereference.
      enqueue(new PacketItem(packet == null ? new RawRequest(-1) : packet));
   }
}
