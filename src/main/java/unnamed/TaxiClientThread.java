package unnamed;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

public class TaxiClientThread extends Thread implements ConnectionListener, Runnable {
   private static TaxiClientThread instance;

   /**
    * The instance is set by the constructor, so this must not be called before one has been built.
    */
   public static Timer getTimer() {
      return instance.timer;
   }

   /**
    * The queue is static and shared. enqueue() can be called from any thread, and the worker in
    * run() is its consumer.
    */
   private static final Vector messageQueue = new Vector();
   private final SocketClient sender;
   private final ViewCallbacks screen;
   private Timer timer = new Timer();
   private Vector scheduledTasks = new Vector();
   private boolean stopped = false;
   private int pingIntervalSec = 90;
   private int retryDelaySec = 20;
   private int maxItems = 60;
   private int rowLimit = 10;
   private String jarUrl = "http://updates.example/app/client.jar";
   boolean active = false;
   private String serverAddress = null;
   private String authToken = null;
   private int addressIndex;
   private int serverIndex = 0;
   private int connectAttempts = 0;
   private int serverCount = 0;
   private int failCount = 0;
   private boolean outdated = false;
   private boolean filterActive = false;
   private boolean filterEnabled = false;
   private boolean serviceEnabled = false;
   private boolean newSession = true;
   private boolean tariffOk = true;
   private int requestSeq = 0;
   private boolean pendingReport = false;
   private boolean resendPending = false;
   private String driverId = "";
   private boolean tariffOn;
   private double latitude;
   private double longitude;
   private double speed;
   private int gpsSource;
   private boolean connected = false;

   public TaxiClientThread() {
      instance = this;
      this.sender = new SocketClient(this);
      this.screen = new MainController();
   }

   public static void enqueue(Item item) {
      synchronized (messageQueue) {
         // notify() wakes the worker waiting in run().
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

   public void run() {
      boolean authenticated = false;
      boolean hasScreen = false;
      boolean disconnected = false;
      boolean hasTs = false;
      boolean disconnectPending = false;
      boolean hasPendingOrder = false;
      boolean hasPendingReport = false;
      int orderId = 0;
      int orderCount = 0;
      double distance = 0.0D;
      String desc = "";
      this.tariffOn = SessionStore.isEnabled();
      this.latitude = SessionStore.getAxisX();
      this.longitude = SessionStore.getAxisY();
      this.speed = SessionStore.getAxisZ();
      this.gpsSource = SessionStore.getIndex();
      this.screen.onBack();

      while(true) {
         Item item;
         synchronized(messageQueue) {
            // The worker only leaves the loop when stopped and the queue is empty, so items queued
            // before a stop are still handled before shutdown.
            if (messageQueue.size() == 0) {
               if (this.stopped) {
                  break;
               }

               try {
                  messageQueue.wait();
               } catch (InterruptedException e) {
               }
            }

            // The size is checked again because wait() can return on notify, interrupt or
            // spuriously, with nothing added to the queue.
            if (messageQueue.size() == 0) {
               continue;
            }

            // A queued disconnect drops every earlier item except connect attempts and the driver's
            // start and stop commands
            int disconnectPos;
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

            // The head is taken while the lock is still held; the item is handled outside the lock
            // so producers are not blocked.
            item = (Item)messageQueue.elementAt(0);
            messageQueue.removeElementAt(0);
         }

         switch(item.getKind()) {
         case 1: {
            // Every incoming packet restarts the pending timeout timers, but only those already
            // scheduled. cancelTasksOfKind() returns true only if it cancelled something, so no
            // timer is created here that was not already running.
            if (this.cancelTasksOfKind(1)) {
               PingTimeoutTask pingTask = new PingTimeoutTask(this);
               this.scheduledTasks.addElement(pingTask);
               this.timer.schedule(pingTask, (long)(this.pingIntervalSec * 1000));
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
                     HelloResponse hello = (HelloResponse)packet;
                     byte[] key = null;
                     if (hello.keyTypes != null) {
                        for(int i = 0; i < hello.keyTypes.length; ++i) {
                           if (hello.keyTypes[i] == 1) {
                              // Keys are set up only for the first type-1 entry, and only when the
                              // server data is at least 90 bytes long. Otherwise key stays null
                              // and the login is sent without one.
                              if (hello.keyData != null && hello.keyData.length >= 90) {
                                 Random random = new SecureRandom();
                                 key = CipherChain.generateKey(random);
                                 this.sender.setSendKey(key, random);
                                 this.sender.setReceiveKey(hello.keyData, new SecureRandom());
                              }
                              break;
                           }
                        }
                     }

                     authenticated = true;
                     this.screen.addEntry(null, "Авторизация клиента", 0, true);
                     // The first-login flag is !hasTs, so it is true only until the first
                     // configuration of this thread's lifetime. The order id is included only
                     // while an order is pending, and a null token is sent as an empty string.
                     this.sender.send(new LoginRequest(AlertStore.getLoginUser(), AlertStore.getLoginPassword(), !hasTs, PlatformInfo.getPlatform(), this.authToken == null ? "" : this.authToken, this.serverAddress, this.driverId, hasPendingOrder ? new Integer(orderId) : null, this.tariffOn, this.latitude, this.longitude, this.speed, this.gpsSource, key));
                  } catch (Throwable e) {
                     this.sender.disconnect();
                  }
               }
               continue;
            case 3:
               // The configuration is honoured only after this connection has sent its login.
               // Receiving it marks the session fully up: the auth timeout is cancelled, the
               // failure counters are reset and the working server index is persisted.
               if (!this.stopped && authenticated) {
                  StackScreen.attackEnabled = true;
                  ConfigResponse config = (ConfigResponse)packet;
                  this.cancelTasksOfKind(3);
                  this.failCount = 0;
                  this.connectAttempts = 0;
                  AlertStore.saveConnectionMode(this.serverIndex);
                  // Non-positive server values for the polling period, offset and max attempts
                  // keep the current values. The interval, however, is taken as sent.
                  if (config.getPollingPeriod() > 0) {
                     this.pingIntervalSec = config.getPollingPeriod();
                  }

                  this.retryDelaySec = config.getInterval();
                  if (config.getOrderTimeout() > 0) {
                     this.maxItems = config.getOrderTimeout();
                  }

                  if (config.getMessageTimeout() > 0) {
                     this.rowLimit = config.getMessageTimeout();
                  }

                  if (config.getCurrency() != null) {
                     this.screen.showStatus(config.getCurrency());
                  }

                  if (config.getSectors() != null) {
                     this.screen.setEntries(config.getSectors());
                  }

                  if (config.getStatus() != null) {
                     // Once a hidden order info has been seen, the flag stays set until the next
                     // disconnect resets it.
                     disconnectPending = disconnectPending || config.getStatus().isClosed();
                     this.screen.addEntry(config.getStatus(), config.getStatus().getStateText(), disconnectPending ? 2 : 1, false);
                     if (disconnectPending) {
                        this.active = false;
                        this.cancelTasksOfKind(2);
                        this.sender.disconnect();
                     }
                  } else {
                     this.screen.addEntry(null, "Загрузка эфира...", 1, false);
                  }

                  this.screen.setIndex(config.getEtherSort());
                  if (AlertStore.getUiStyle() == -1) {
                     int initialFolders = config.getInitialFolders();
                     // Any non-zero value is normalised to 1 before it is stored as the first
                     // settings field. The restart notice is shown only when 0 was stored.
                     if (initialFolders != 0) {
                        initialFolders = 1;
                     }

                     AlertStore.saveUi(initialFolders, AlertStore.getUiScale(), AlertStore.getThemeName(), AlertStore.getFontSize(), AlertStore.getUiSpacing(), AlertStore.getCacheDuration(), AlertStore.getUiColorA(), AlertStore.getUiColorB(), AlertStore.getUiColorC());
                     if (initialFolders != 1) {
                        this.screen.showMessage("С сервера приняты новые настройки.\nДля их применения перезапустите программу.");
                     }
                  }

                  this.screen.showTitle(config.getSosCaption());
                  OrderBatch batch = new OrderBatch();
                  batch.status = 0;
                  batch.items = config.getEtherOrders();
                  this.screen.setStatus(batch, false);
                  this.screen.refreshLists(config.getDmNames(), config.getDmCodes());
                  this.newSession = false;
                  FpSettings settings = config.getFpSettings();
                  if (settings != null) {
                     this.screen.setDetail(settings);
                     this.filterActive = settings.smFlag;
                     this.serviceEnabled = settings.ttFlag;
                     if (!this.serviceEnabled) {
                        hasPendingReport = false;
                        hasPendingOrder = false;
                     }

                     this.tariffOk = settings.efciFlag;
                     this.newSession = settings.ft1Flag;
                  }

                  boolean tariffFilterDenied = false;
                  this.pendingReport = false;
                  // A filter request made between login and configuration is flagged for reporting
                  // only if the server says a new session is in effect.
                  if (this.newSession && this.resendPending) {
                     this.pendingReport = true;
                  }

                  // If the server forbids the tariff filter, the local flag is switched off and
                  // persisted. A message about it is shown at the end of this handler.
                  if (!this.tariffOk && this.tariffOn) {
                     this.tariffOn = false;
                     tariffFilterDenied = true;
                     SessionStore.saveSettings(false, SessionStore.getAxisX(), SessionStore.getAxisY(), SessionStore.getAxisZ(), SessionStore.getIndex());
                  }

                  this.screen.setOption(this.driverId, this.tariffOn, this.pendingReport);
                  // The filter request deferred by command 30 before configuration is sent now,
                  // with a fresh sequence number.
                  if (this.resendPending) {
                     this.sender.send(new TariffsFilterRequest(++this.requestSeq, this.driverId, this.tariffOn, this.latitude, this.longitude, this.speed, this.gpsSource));
                     this.resendPending = false;
                  }

                  boolean limitsChanged = false;
                  int rowLimitValue = AlertStore.getUiColorA();
                  int itemLimitValue = AlertStore.getUiColorB();
                  // Missing or non-positive stored limits default to 10, or to a value chosen from
                  // the server lists when settings were sent. They are persisted only if at least
                  // one of them changed.
                  if (rowLimitValue <= 0) {
                     rowLimitValue = 10;
                     if (settings != null) {
                        rowLimitValue = this.pickRetryDelay(settings.delayTimes);
                     }

                     limitsChanged = true;
                  }

                  if (itemLimitValue <= 0) {
                     itemLimitValue = 10;
                     if (settings != null) {
                        itemLimitValue = this.pickRetryDelay(settings.earlyTimes);
                     }

                     limitsChanged = true;
                  }

                  if (limitsChanged) {
                     AlertStore.saveUi(AlertStore.getUiStyle(), AlertStore.getUiScale(), AlertStore.getThemeName(), AlertStore.getFontSize(), AlertStore.getUiSpacing(), AlertStore.getCacheDuration(), rowLimitValue, itemLimitValue, AlertStore.getUiColorC());
                  }

                  this.screen.setVisible(config.isMandatoryDecline());
                  this.screen.onReset();
                  if (config.getCdNames() != null) {
                     this.screen.updateLists(config.getCdNames(), config.getCdValues());
                  }

                  if (config.getServerTime() != null) {
                     Clock.sync(config.getServerTime(), config.getLocalTime(), config.getReceivedAt());
                     // A delay of 0 makes the title bar redraw at once with the corrected clock.
                     TitleBar.refreshTask.schedule(0L);
                  }

                  this.screen.onCancel();
                  // The periodic timers are scheduled only here, after configuration, using the
                  // server-supplied periods in seconds.
                  PingTimeoutTask pingTask = new PingTimeoutTask(this);
                  this.scheduledTasks.addElement(pingTask);
                  this.timer.schedule(pingTask, (long)(this.pingIntervalSec * 1000));
                  PollTask pollTask = new PollTask(this);
                  this.scheduledTasks.addElement(pollTask);
                  this.timer.schedule(pollTask, (long)(this.retryDelaySec * 1000));
                  this.sendCode(6);
                  this.screen.onHome();
                  if (config.isUpdateRecommended()) {
                     this.screen.showMessage("Рекомендуется обновить программу. Для этого зайдите в главном меню в \"Обновить\" --> \"Обновление\".\nПрограмма завершится и мобильный телефон перейдёт к фазе обновления программы: закачке новой версии, её установке и повторному запуску.");
                  }

                  if (this.filterEnabled && this.filterActive) {
                     this.sendCode(63);
                  }

                  if (!hasTs) {
                     Vector parts = NetworkPacket.splitText(this.serverAddress, ":", true);
                     // A random value below 100 out of 3000 gives roughly a 1-in-30 chance, and
                     // this happens only on the first configuration. The address must split into
                     // at least two parts on ":".
                     if (parts.size() >= 2 && new Random(System.currentTimeMillis()).nextInt(3000) < 100) {
                        new RegistrationThread((String)parts.elementAt(0), (String)parts.elementAt(1));
                     }
                  }

                  if (hasPendingReport && this.serviceEnabled) {
                     this.sender.send(new FinishOrderRequest(orderId, orderCount, distance, desc));
                  }

                  if (tariffFilterDenied) {
                     this.screen.showMessage("Фильтр эфира по тарифу запрещён в диспетчерской.");
                  }

                  // hasScreen is reset on every disconnect, while hasTs stays true for the rest of
                  // the thread's life.
                  hasScreen = true;
                  hasTs = true;
               }
               continue;
            case 4:
               if (!this.stopped) {
                  CloseResponse response = (CloseResponse)packet;
                  this.cancelTasksOfKind(3);
                  this.failCount = 0;
                  this.connectAttempts = 0;
                  AlertStore.saveConnectionMode(this.serverIndex);
                  if (response.getStatus() != null) {
                     disconnectPending = disconnectPending || response.getStatus().isClosed();
                     this.screen.addEntry(response.getStatus(), response.getStatus().getStateText(), disconnectPending ? 2 : 1, false);
                  }

                  if (response.getServerTime() != null) {
                     Clock.sync(response.getServerTime(), response.getLocalTime(), response.getReceivedAt());
                     TitleBar.refreshTask.schedule(0L);
                  }

                  // This handler marks the client inactive before disconnecting. The disconnected
                  // flag then stops the following disconnect from advancing to the next server.
                  this.active = false;
                  this.screen.onCancel();
                  if (response.isUpdateRequired()) {
                     this.outdated = true;
                  }

                  this.sender.disconnect();
                  disconnected = true;
               }
               continue;
            case 5:
               if (hasScreen && !this.stopped) {
                  this.sendCode(6);
                  this.cancelTasksOfKind(4);
                  PollTask pollTask = new PollTask(this);
                  this.scheduledTasks.addElement(pollTask);
                  // The next poll waits two seconds more than the configured interval.
                  this.timer.schedule(pollTask, (long)((this.retryDelaySec + 2) * 1000));
               }
               continue;
            case 11:
               if (hasScreen && !this.stopped) {
                  MessageResponse messageResponse = (MessageResponse)packet;
                  TimedEvent event = new TimedEvent();
                  event.active = false;
                  event.text = messageResponse.getMessage();
                  event.time = Clock.now().getTime().getTime();
                  if (!MessageStore.instance.addRecord(event)) {
                     event.text = "Не удалось сохранить сообщение в RMS.\n После просмотра сообщение будет утеряно.\n" + event.text;
                  }

                  Integer cancelledOrderNo = messageResponse.getCancelledOrderNo();
                  if (cancelledOrderNo != null) {
                     this.screen.setProgress(cancelledOrderNo);
                  }

                  this.screen.onItemToggled(event, this.rowLimit, cancelledOrderNo != null);
                  this.sendCode(0);
               }
               continue;
            case 14:
               if (!this.stopped) {
                  StatusResponse response = (StatusResponse)packet;
                  if (response.getStatus() != null) {
                     disconnectPending = disconnectPending || response.getStatus().isClosed();
                     this.screen.addEntry(response.getStatus(), response.getStatus().getStateText(), disconnectPending ? 2 : 1, false);
                     if (disconnectPending) {
                        this.active = false;
                        this.screen.onCancel();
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
                  // pendingReport. Replies to older requests are shown but left unconfirmed.
                  if (sync.counter != null && sync.counter.intValue() == this.requestSeq) {
                     confirmed = true;
                     this.pendingReport = false;
                  }

                  this.screen.setStatus(batch, confirmed);
               }
               continue;
            case 27:
               if (hasScreen && !this.stopped) {
                  OrderOfferResponse response = (OrderOfferResponse)packet;
                  Calendar cal = Clock.now();
                  if (response.getWaitSeconds() == 1) {
                     OrderRecord record = new OrderRecord();
                     record.selected = false;
                     record.index = response.getNumber();
                     record.text = response.getTitle();
                     record.description = response.getPhone();
                     if (record.description == null) {
                        record.description = "";
                     }

                     record.timeMillis = cal.getTime().getTime();
                     record.urgent = false;
                     record.state = response.isTimeTaximeterEnabled() ? 1 : 0;
                     ((MessageStore)OrdersStore.instance2).addRecord(record);
                     this.screen.onSelectionMade(record);
                  }

                  this.screen.onDateChanged(response, cal, this.maxItems, this.rowLimit);
                  this.sendCode(0);
               }
               continue;
            case 62:
               if (hasScreen && !this.stopped) {
                  TimeSync timeSync = (TimeSync)packet;
                  if (timeSync.getServerTime() != null) {
                     Clock.sync(timeSync.getServerTime(), timeSync.getLocalTime(), timeSync.getReceivedAt());
                     TitleBar.refreshTask.schedule(0L);
                  }
               }
               continue;
            case 65:
               if (hasScreen && !this.stopped) {
                  BalanceResponse balanceResponse = (BalanceResponse)packet;
                  if (balanceResponse.getBalance() != null) {
                     this.screen.setAction(balanceResponse.getBalance());
                  }
               }
               continue;
            case 68:
               if (hasScreen && !this.stopped && this.serviceEnabled) {
                  StartOrderResponse startResponse = (StartOrderResponse)packet;
                  this.screen.setFilter(startResponse);
               }
               continue;
            case 70:
               if (hasScreen && !this.stopped && this.serviceEnabled) {
                  FinishOrderResponse finishResponse = (FinishOrderResponse)packet;
                  // A finish response counts only for the order whose report is still pending.
                  if (hasPendingReport && finishResponse.getOrderId() == orderId) {
                     hasPendingReport = false;
                     this.screen.setMode(finishResponse);
                  }
               }
               continue;
            case 71:
               if (hasScreen && !this.stopped && this.serviceEnabled) {
                  UpdateOrderResponse updateResponse = (UpdateOrderResponse)packet;
                  this.screen.setTheme(updateResponse);
               }
               continue;
            case 72:
               if (hasScreen && !this.stopped) {
                  // Code 73 is sent before the new receive key is installed. A missing key, or a
                  // failure while installing it, drops the connection.
                  if (packet.newKey != null) {
                     this.sendCode(73);

                     try {
                        this.sender.setReceiveKey(packet.newKey, new SecureRandom());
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
            switch(connection.event) {
            case 0:
               if (!this.stopped) {
                  this.serverAddress = connection.host;
                  this.addressIndex = connection.slot;
                  this.screen.onRefresh();
                  // A null address is shown as a placeholder so the status text never prints null.
                  if (this.serverAddress == null) {
                     this.serverAddress = "[ - ]";
                  }

                  ++this.connectAttempts;
                  this.screen.addEntry(null, "IP-адрес " + (this.addressIndex + 1) + "\nПопытка " + this.connectAttempts + " ", 0, true);
               }
               continue;
            case 1:
               // A disconnect clears all connection-scoped timers and state. The reset at the end
               // runs even after a stop, so the next connection starts clean.
               this.authToken = null;
               this.cancelTasksOfKind(1);
               this.cancelTasksOfKind(4);
               this.cancelTasksOfKind(3);
               if (!this.active) {
                  this.screen.onNext();
               }

               if (!this.stopped) {
                  this.screen.showHint("Не удалось запустить почасовку.\nНет связи.\nПопробуйте ещё раз после восстановления связи.");
                  if (this.outdated) {
                     this.outdated = false;
                     this.screen.showMessage("Необходимо обновить программу, поскольку эта версия устарела и не будет работать.\nДля обновления зайдите в главном меню в \"Обновить\" --> \"Обновление\".\nПрограмма завершится и мобильный телефон перейдёт к фазе обновления программы: закачке новой версии, её установке и повтором\u0443 запуску.\n");
                  }

                  if (this.active) {
                     // The client moves to the next server only when no session was established
                     // and the server did not deliberately end the connection.
                     if (!hasScreen && !disconnected) {
                        this.nextServer();
                     }

                     this.screen.onRefresh();
                     if (!authenticated) {
                        ++this.failCount;
                        // With several servers, onSave() fires once failures exceed the server
                        // count, meaning every server failed at least once plus one more time.
                        // With a single server it fires from the second failure. Example:
                        // serverCount 3 fires at failCount 4, and serverCount 1 fires at failCount
                        // 2. This runs only for failures before authentication.
                        if (this.failCount > this.serverCount && this.serverCount > 1 || this.failCount >= 2 && this.serverCount == 1) {
                           this.screen.onSave();
                        }
                     }

                     // Reconnection is retried after 5 s, but only while the client should be
                     // online.
                     ReconnectTask reconnectTask = new ReconnectTask(this);
                     this.scheduledTasks.addElement(reconnectTask);
                     this.timer.schedule(reconnectTask, 5000L);
                     if (!this.connected) {
                        this.screen.addEntry(null, "IP-адрес " + (this.addressIndex + 1) + "\nПопытка " + this.connectAttempts + " (Нет связи)", 0, false);
                     }
                  } else {
                     this.screen.onCancel();
                  }
               }

               this.resendPending = false;
               authenticated = false;
               hasScreen = false;
               disconnected = false;
               disconnectPending = false;
               this.connected = false;
               continue;
            case 2:
               if (!this.stopped) {
                  // The server must complete authorisation within 20 s, or the auth task drops the
                  // connection.
                  this.connected = true;
                  this.authToken = connection.localAddress;
                  AuthTimeoutTask authTask = new AuthTimeoutTask(this);
                  this.scheduledTasks.addElement(authTask);
                  this.timer.schedule(authTask, 20000L);
                  this.screen.addEntry(null, "Авторизация сервера", 0, true);
                  continue;
               }

               // A connection that completes after a stop is closed straight away.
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
                  this.screen.showError(this.jarUrl);
               }
               continue;
            case 2:
               if (!this.stopped) {
                  this.cancelTasksOfKind(2);
                  // tryConnect() reports success without reconnecting when a connection already
                  // exists.
                  if (this.tryConnect()) {
                     this.active = true;
                     if (!hasScreen) {
                        this.screen.onRefresh();
                     }
                  }
               }
               continue;
            case 3:
               if (!this.stopped && hasScreen) {
                  this.sendCode(29);
               }
               continue;
            case 4:
               // A farewell code is sent only if a login went out. The stop flag then lets the
               // loop finish once the queue drains.
               if (authenticated) {
                  this.sendCode(30);
               }

               this.sender.disconnect();
               this.active = false;
               this.screen.onCancel();
               this.cancelTasksOfKind(2);
               this.stopped = true;
               continue;
            case 5:
               if (authenticated) {
                  this.sendCode(0);
               }

               this.sender.disconnect();
               this.active = false;
               this.screen.onCancel();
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
                        distance = start.cost;
                        desc = start.receipt;
                        orderCount = start.seconds;
                        hasPendingOrder = false;
                        hasPendingReport = true;
                     }
                  }

                  // Each start restarts from the saved server, and the server count is recomputed.
                  this.resetServers();
                  if (!this.tryConnect()) {
                     this.active = false;
                     this.screen.onNext();
                  }
               }
               continue;
            case 7:
               if (!this.stopped && hasScreen) {
                  OfferAnswerCommand answer = (OfferAnswerCommand)command;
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
               if (!this.stopped && hasScreen) {
                  SectorCommand sectorCommand = (SectorCommand)command;
                  this.sender.send(new SectorRequest(sectorCommand.getSector()));
               }
               continue;
            case 9:
               if (!this.stopped && hasScreen) {
                  this.sendCode(13);
               }
               continue;
            case 10:
               if (!this.stopped && hasScreen) {
                  this.sendCode(16);
               }
               continue;
            case 11:
               if (!this.stopped && hasScreen) {
                  ValueCommand valueItem = (ValueCommand)command;
                  this.sender.send(new StatusRequest(valueItem.getValue()));
               }
               continue;
            case 12:
               if (!this.stopped && hasScreen) {
                  this.sendCode(18);
               }
               continue;
            case 13:
               if (!this.stopped && hasScreen) {
                  this.sendCode(19);
               }
               continue;
            case 14:
               if (!this.stopped && hasScreen) {
                  this.sendCode(25);
               }
               continue;
            case 15:
               if (!this.stopped && hasScreen) {
                  this.sendCode(26);
               }
               continue;
            case 16:
               if (!this.stopped && hasScreen) {
                  this.sendCode(20);
               }
               continue;
            case 17:
               if (!this.stopped && hasScreen) {
                  LateCommand late = (LateCommand)command;
                  this.sender.send(new LateRequest(late.getMinutes()));
               }
               continue;
            case 18:
               if (!this.stopped && hasScreen) {
                  MessageCommand message = (MessageCommand)command;
                  this.sender.send(new MessageRequest(message.getRecipient(), message.getText()));
               }
               continue;
            case 19:
               if (!this.stopped && hasScreen) {
                  this.sendCode(15);
               }
               continue;
            case 20:
               if (!this.stopped && hasScreen) {
                  this.sendCode(33);
               }
               continue;
            case 21:
               if (!this.stopped && hasScreen) {
                  TakeOrderCommand takeOrder = (TakeOrderCommand)command;
                  TakeOrderRequest takeOrderRequest;
                  if (takeOrder.getMinutes() > 0) {
                     takeOrderRequest = new TakeOrderRequest(takeOrder.getOrderId(), takeOrder.getMinutes());
                  } else {
                     takeOrderRequest = new TakeOrderRequest(takeOrder.getOrderId());
                  }

                  this.sender.send(takeOrderRequest);
               }
               continue;
            case 22:
               if (!this.stopped && hasScreen) {
                  ExtraFunctionCommand extraFunction = (ExtraFunctionCommand)command;
                  this.sender.send(new ExtraFunctionRequest(extraFunction.getCode()));
               }
               continue;
            case 23:
               this.sender.disconnect();
               this.active = false;
               this.screen.onCancel();
               this.cancelTasksOfKind(2);
               this.stopped = true;
               continue;
            case 24:
               if (!this.stopped && hasScreen) {
                  this.sendCode(34);
               }
               continue;
            case 25:
               if (!this.stopped && hasScreen) {
                  this.sendCode(35);
               }
               continue;
            case 26:
               if (!this.stopped && hasScreen) {
                  this.sendCode(36);
               }
               continue;
            case 27:
               if (!this.stopped && hasScreen) {
                  this.sendCode(37);
               }
               continue;
            case 28:
               if (!this.stopped && hasScreen) {
                  this.sendCode(38);
               }
               continue;
            case 29:
               if (!this.stopped && hasScreen) {
                  this.sendCode(39);
               }
               continue;
            case 30:
               if (!this.stopped) {
                  FilterCommand filter = (FilterCommand)command;
                  if (filter.mode == 0) {
                     this.driverId = filter.sectorFilter;
                  }

                  if (filter.mode == 1) {
                     this.tariffOn = filter.tariffFilterOn;
                     if (this.tariffOn) {
                        this.latitude = filter.minFare;
                        this.longitude = filter.kmInMinFare;
                        this.speed = filter.ratePerKm;
                        this.gpsSource = filter.combination;
                     }
                  }

                  if (!this.tariffOk && this.tariffOn) {
                     this.tariffOn = false;
                     SessionStore.saveSettings(false, SessionStore.getAxisX(), SessionStore.getAxisY(), SessionStore.getAxisZ(), SessionStore.getIndex());
                     this.screen.showMessage("Фильтр эфира по тарифу запрещён в диспетчерской.");
                  }

                  // With a live session the filter request is sent now. If the client is
                  // authenticated but not yet configured, it is sent after configuration.
                  // Otherwise it is only stored and travels with the next login.
                  if (hasScreen) {
                     if (this.newSession) {
                        this.pendingReport = true;
                     }

                     this.sender.send(new TariffsFilterRequest(++this.requestSeq, this.driverId, this.tariffOn, this.latitude, this.longitude, this.speed, this.gpsSource));
                  } else if (authenticated) {
                     this.resendPending = true;
                  }

                  this.screen.setOption(this.driverId, this.tariffOn, this.pendingReport);
               }
               continue;
            case 31:
               if (!this.stopped && hasScreen) {
                  this.sendCode(61);
               }
               continue;
            case 32:
               this.filterEnabled = true;
               if (!this.stopped && hasScreen && this.filterActive) {
                  this.sendCode(63);
               }
               continue;
            case 33:
               this.filterEnabled = false;
               if (!this.stopped && hasScreen && this.filterActive) {
                  this.sendCode(64);
               }
               continue;
            case 34:
               if (!this.stopped) {
                  ValueCommand valueItem = (ValueCommand)command;
                  if (!hasScreen) {
                     this.screen.showHint("Не удалось запустить почасовку.\nНет связи.\nПопробуйте ещё раз после восстановления связи.");
                     continue;
                  }

                  if (!this.serviceEnabled) {
                     this.screen.showHint("На сервере отключена работа с почасовкой.");
                     continue;
                  }

                  this.sender.send(new TimeOrderRequest(valueItem.getValue()));
               }
               continue;
            case 35:
               // Allowed before the first configuration, when serviceEnabled is not yet known.
               if (!this.stopped && (this.serviceEnabled || !hasTs)) {
                  FinishOrderCommand finish = (FinishOrderCommand)command;
                  orderId = finish.orderId;
                  orderCount = finish.seconds;
                  distance = finish.cost;
                  desc = finish.receipt;
                  this.sender.send(new FinishOrderRequest(orderId, orderCount, distance, desc));
                  hasPendingOrder = false;
                  hasPendingReport = true;
               }
               continue;
            case 36:
               if (!this.stopped && this.serviceEnabled) {
                  ValueCommand valueItem = (ValueCommand)command;
                  hasPendingReport = false;
                  hasPendingOrder = true;
                  orderId = valueItem.getValue();
               }
               continue;
            case 37:
               if (!this.stopped && this.serviceEnabled) {
                  hasPendingReport = false;
                  hasPendingOrder = false;
               }
               continue;
            default:
               continue;
            }
         }
         case 4: {
            // Timer firings arrive here through the queue, so timeout handling runs on this
            // thread. Types 1 and 3 are timeouts that drop the connection, type 2 reconnects and
            // type 4 polls.
            ScheduledTask task = ((TaskItem)item).getTask();
            if (task.getTaskType() == 1) {
               this.cancelTasksFor(task);
               if (!this.stopped) {
                  this.sender.disconnect();
               }
            }

            if (task.getTaskType() == 4) {
               this.cancelTasksOfKind(4);
               this.sendCode(6);
            }

            if (task.getTaskType() == 2) {
               this.cancelTasksFor(task);
               if (!this.stopped) {
                  if (this.tryConnect()) {
                     this.screen.onRefresh();
                  } else {
                     this.active = false;
                     this.screen.onNext();
                     this.screen.addEntry(null, "Не открыт", 1, false);
                     this.screen.onCancel();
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
            this.screen.setChoices(addressList.success, addressList.addresses, addressList.error);
            continue;
         }
         default:
            continue;
         }
      }

      // The timer is cancelled first so no task fires into stores that are closed after it.
      this.timer.cancel();
      this.sender.close();
      MessageStore.instance.close();
      ((MessageStore)OrdersStore.instance2).close();
      this.screen.onClear();
   }

   private void sendCode(int code) {
      this.sender.send(new RawRequest(code));
   }

   /**
    * A task may already have fired and queued its TaskItem. Such queued firings are purged
    * so a cancelled timeout cannot act later. The inner index is decremented after each removal so
    * the next element is not skipped.
    */
   private void cancelTask(int index) {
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

   private void cancelTasksFor(ScheduledTask task) {
      // cancelTask() removes the element at i, so i is stepped back to re-examine the element that
      // slid into its place.
      for(int i = 0; i < this.scheduledTasks.size(); ++i) {
         if (this.scheduledTasks.elementAt(i).equals(task)) {
            this.cancelTask(i);
            --i;
         }
      }
   }

   private boolean cancelTasksOfKind(int kind) {
      boolean cancelled = false;

      // Same removal-compensation as above. The return value tells callers whether any task of
      // this kind was pending.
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
    * Scans the leading values while they are 10 or less and returns the last one seen. If the
    * second value already exceeds 10, it returns the first. Examples: [5, 8, 15] gives 8, [5, 8,
    * 9] gives 9, [20, 30] gives 20, and an empty vector gives 10. The elements must be Integer
    * values.
    */
   private int pickRetryDelay(Vector delays) {
      if (delays.size() == 0) {
         return 10;
      } else {
         // Largest leading value not above 10, or the first one
         int i;
         for(i = 1; i < delays.size() && (Integer)delays.elementAt(i) <= 10; ++i) {
         }

         return (Integer)delays.elementAt(i - 1);
      }
   }

   private boolean tryConnect() {
      if (this.connected) {
         return true;
      } else {
         String[] servers = AlertStore.getServers();
         // An index outside the configured list means no server is available, and the caller
         // treats this as a failed start.
         if (this.serverIndex >= 0 && this.serverIndex < servers.length) {
            this.screen.onRefresh();
            this.sender.connect(servers[this.serverIndex] + ":" + AlertStore.getServerPort(), this.serverIndex);
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * The index is moved back one step before nextServer() so that a saved index pointing at a
    * non-empty entry is itself chosen. Example: saved 1 becomes 0, and nextServer() returns 1.
    * Saved values outside 0..2 fall back to 0, which becomes -1 and then the first non-empty
    * entry.
    */
   private void resetServers() {
      this.serverIndex = AlertStore.getConnectionMode();
      if (this.serverIndex < 0 || this.serverIndex >= 3) {
         this.serverIndex = 0;
      }

      --this.serverIndex;
      this.nextServer();
      String[] servers = AlertStore.getServers();
      this.serverCount = 0;

      // This assumes getServers() returns at least three entries. serverCount counts only the
      // non-empty ones and feeds the failure threshold when a connection drops.
      for(int i = 0; i < 3; ++i) {
         if (!servers[i].equals("")) {
            ++this.serverCount;
         }
      }
   }

   /**
    * Advances round-robin at most three times and stops on the first non-empty entry. If all three
    * entries are empty, it ends after a full cycle with the index back where it started, or at 2
    * when it started from -1.
    */
   private void nextServer() {
      String[] servers = AlertStore.getServers();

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

   public void onConnecting(String host, int port) {
      enqueue(new ConnectionEvent(host, port));
   }

   public void onConnected(String token) {
      enqueue(new ConnectionEvent(2, token));
   }

   public void onDisconnected() {
      enqueue(new ConnectionEvent(1, (String)null));
   }

   public void onPacket(NetworkPacket packet) {
      // A null packet is replaced by a RawRequest(-1) so the packet handler never receives null.
      enqueue(new PacketItem(packet == null ? new RawRequest(-1) : packet));
   }
}
