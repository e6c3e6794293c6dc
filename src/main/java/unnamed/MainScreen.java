/*
 * Drives the home screen. It shows a title line with status, elapsed seconds and a filter summary,
 * counters for on-air, preliminary and completed orders and messages, and an optional balance
 * line. All of these live in static fields, built once by the static initializer. Order batches
 * are routed into one or two OnAirOrderList boards depending on mode, and then the counters and
 * title are rebuilt. The DelayedTask in refreshTimer is created by HomeScreen.paint and cleared in
 * onHide, and it redraws the title every 250 ms while setStatus has the timer on.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class MainScreen implements CommandListener {
   private static Image orderIcon;
   private static Image mainIcon;
   private static Image preliminaryIcon;
   /**
    * Status text, assigned by the static initializer before the constructor reads it.
    */
   private static String title;
   private static FormText titleItem;
   public static StackScreen mainForm;
   private static ScrollPanel itemList;
   private static FormText onAirItem;
   private static FormText preliminaryItem;
   private static FormText completedItem;
   private static FormText balanceItem;
   private static FormText messagesItem;
   // 0: one board for all orders, 1: separate boards for hot and preliminary orders
   private static int mode;
   private static OnAirOrderList orderBoard;
   private static OnAirOrderList preliminaryBoard;
   /**
    * With filterTariff this builds the filter suffix of the title; filterActive decides whether
    * the counters turn red.
    */
   private static String filterText;
   private static boolean filterTariff;
   private static boolean filterActive;
   /**
    * hasBalance tells whether balanceItem exists; balanceWarned and balance hold the last warning
    * flag and amount shown.
    */
   private static boolean hasBalance;
   private static boolean balanceWarned;
   private static float balance;
   private static DelayedTask refreshTimer;
   /**
    * Time in ms when the status timer was turned on; elapsed seconds are measured from it.
    */
   private static long startTime;
   private static boolean timerRunning;
   public static MainScreen instance;

   private MainScreen() {
      mode = SettingsStore.getFolderLayout();
      // -1 from SettingsStore means no stored layout, which falls back to two boards.
      if(mode == -1) {
         mode = 1;
      }
      // A failed image load is ignored, leaving that icon null; in mode 0 preliminaryIcon is never
      // loaded.
      try {
         orderIcon = Image.createImage("/Order.png");
         if(mode == 0) {
            mainIcon = Image.createImage("/all.png");
         } else {
            mainIcon = Image.createImage("/hot.png");
            preliminaryIcon = Image.createImage("/predvaritelno.png");
         }
      } catch (Exception ignored) {
      }

      filterText = "";
      hasBalance = false;
      balanceWarned = false;
      balance = 0.0F;
      orderBoard = new OnAirOrderList(true, mode);
      preliminaryBoard = new OnAirOrderList(false, mode);
      mainForm = new HomeScreen(this, "Главная");
      mainForm.inputBar.setLeftText("Меню");
      mainForm.inputBar.leftItem.setListener(this);
      mainForm.inputBar.setRightText("Смотреть");
      mainForm.inputBar.rightItem.setListener(this);
      itemList = new ScrollPanel(mainForm, false);
      mainForm.setContent(itemList);
      // title already holds the static initializer's text at this point.
      titleItem = new FormText(title);
      itemList.addItem(titleItem);
      onAirItem = StackScreen.createLabel("В эфире (0)", itemList);
      onAirItem.icon = mainIcon;
      onAirItem.setFocused(true);
      onAirItem.setListener(this);
      // The preliminary counter exists only in mode 1; otherwise it stays null, which onCommand
      // and updateTitleLabel check for.
      if(mode == 1) {
         preliminaryItem = StackScreen.createLabel("В эфире (0)", itemList);
         preliminaryItem.icon = preliminaryIcon;
         preliminaryItem.setListener(this);
      }

      completedItem = StackScreen.createLabel("Вып.зак. (0)", itemList);
      completedItem.icon = orderIcon;
      completedItem.setListener(this);
      messagesItem = StackScreen.createLabel("Сообщ. (0/0)", itemList);
      // Frame 0 is used while nothing is unread; updateMessages switches to frame 1 when unread is
      // above zero.
      messagesItem.icon = IconRenderer.getStrip(MainController.iconsPathHash).frames[0];
      messagesItem.setListener(this);
   }

   /**
    * Clears focus from every item, refocuses the on-air counter, scrolls to the top, rebuilds
    * counters and title, and brings the home screen to the front; the menus call it to return
    * home.
    */
   public static void reloadList() {
      for(int i = 0; i < itemList.items.size(); ++i) {
         ((FormItem)itemList.items.elementAt(i)).setFocused(false);
      }

      onAirItem.setFocused(true);
      itemList.scrollOffset = 0;
      refreshCounters();
      updateTitleLabel();
      mainForm.activate();
   }

   public static void updateMessages(int total, int unread) {
      // Unread comes first: 5 total with 2 unread shows "Сообщ. (2/5)".
      messagesItem.setText("Сообщ. (" + unread + "/" + total + ")");
      messagesItem.icon = IconRenderer.getStrip(MainController.iconsPathHash).frames[unread == 0 ? 0 : 1];
      mainForm.invalidate();
   }

   public static void updateCompleted(int count) {
      completedItem.setText("Вып.зак. (" + count + ")");
      mainForm.invalidate();
   }

   public static void setSortMode(int sortMode) {
      orderBoard.setSortMode(sortMode);
      preliminaryBoard.setSortMode(sortMode);
   }

   public static void updateOrders(OrderBatch batch) {
      // status 0 carries a full list, status 1 single changes (action 0 add, 1 remove, 2 update)
      if(batch.status == 0) {
         // In mode 1 a full list is split by order type, 0 to the hot board and 1 to the
         // preliminary board; in mode 0 the whole list goes to one board.
         if(mode == 1) {
            distributeOrders(orderBoard, 0, batch);
            distributeOrders(preliminaryBoard, 1, batch);
         }

         if(mode == 0) {
            distributeOrders(orderBoard, -1, batch);
         }
      }

      if(batch.status == 1) {
         for(int i = 0; i < batch.items.size(); ++i) {
            OnAirOrder entry = (OnAirOrder)batch.items.elementAt(i);
            // Additions set modified so the board counts as changed until opened; in mode 1 an
            // entry whose type is neither 0 nor 1 is dropped.
            if(entry.kind == 0) {
               if(mode == 1) {
                  if(entry.type == 0) {
                     orderBoard.modified = true;
                     orderBoard.addOrder(entry);
                  }

                  if(entry.type == 1) {
                     preliminaryBoard.modified = true;
                     preliminaryBoard.addOrder(entry);
                  }
               }

               if(mode == 0) {
                  orderBoard.modified = true;
                  orderBoard.addOrder(entry);
               }
            }

            if(entry.kind == 1) {
               if(mode == 1) {
                  // Removal uses only the id, so it is tried on both boards.
                  orderBoard.removeOrder(entry.id);
                  preliminaryBoard.removeOrder(entry.id);
               }

               if(mode == 0) {
                  orderBoard.removeOrder(entry.id);
               }
            }

            // In mode 1 an update can move an order between boards: it is taken off the other
            // board, then added or updated on the board for its type. For example, a type 1 order
            // found on the hot board moves to the preliminary board.
            if(entry.kind == 2) {
               if(mode == 1) {
                  if(entry.type == 0) {
                     if(preliminaryBoard.containsOrder(entry)) {
                        preliminaryBoard.removeOrder(entry.id);
                     }

                     if(!orderBoard.containsOrder(entry)) {
                        orderBoard.addOrder(entry);
                     } else {
                        orderBoard.updateOrder(entry);
                     }

                     orderBoard.modified = true;
                  }

                  if(entry.type == 1) {
                     if(orderBoard.containsOrder(entry)) {
                        orderBoard.removeOrder(entry.id);
                     }

                     if(!preliminaryBoard.containsOrder(entry)) {
                        preliminaryBoard.addOrder(entry);
                     } else {
                        preliminaryBoard.updateOrder(entry);
                     }

                     preliminaryBoard.modified = true;
                  }
               }

               if(mode == 0) {
                  // In mode 0 the update is applied in place, with no add fallback and no modified
                  // flag.
                  orderBoard.updateOrder(entry);
               }
            }
         }
      }

      // Counters are rebuilt after every batch, even one whose status is neither 0 nor 1.
      refreshCounters();
      mainForm.invalidate();
   }

   public static void setStatus(String text, boolean showTimer) {
      title = text;
      timerRunning = showTimer;
      // Turning the timer on restarts the count from zero; turning it off keeps the old start
      // time.
      if(showTimer) {
         startTime = System.currentTimeMillis();
      }

      // An existing task is restarted after 250 ms; with the timer off it redraws once more and
      // does not reschedule.
      if(refreshTimer != null) {
         refreshTimer.cancel();
         refreshTimer.schedule(250L);
      }

      updateTitleLabel();
   }

   public static void setTitle(String text) {
      title = text;
      updateTitleLabel();
   }

   private static void updateTitleLabel() {
      String filterLine = "";
      // Null or empty text shows only "Тариф" when the tariff filter is on. Whitespace-only text
      // shows nothing. Otherwise the trimmed text is shown, prefixed with "Т " plus "или " when
      // SessionStore.getCombination() returns 1 and "и " for any other value.
      if(filterText == null || filterText.equals("")) {
         if(filterTariff) {
            filterLine = "\nФильтр: Тариф";
         }
      } else if(!filterText.trim().equals("")) {
         filterLine = "\nФильтр:" + (filterTariff?"Т " + (SessionStore.getCombination() == 1?"или ":"и "):"") + filterText.trim();
      }

      // Order counters are shown in red while an active filter is set
      if(filterActive && !filterLine.equals("")) {
         // A new Integer is made only when the color is not already set.
         if(onAirItem != null && (onAirItem.textColor == null || onAirItem.textColor.intValue() != 16711680)) {
            onAirItem.textColor = new Integer(16711680);
         }

         if(preliminaryItem != null && (preliminaryItem.textColor == null || preliminaryItem.textColor.intValue() != 16711680)) {
            preliminaryItem.textColor = new Integer(16711680);
         }
      } else {
         if(onAirItem != null) {
            onAirItem.textColor = null;
         }

         if(preliminaryItem != null) {
            preliminaryItem.textColor = null;
         }
      }

      String elapsed = "";
      if(timerRunning) {
         // Integer division drops the fraction: 2750 ms after startTime shows "(2 сек)".
         elapsed = "(" + (System.currentTimeMillis() - startTime) / 1000L + " сек)";
      }

      titleItem.setText(title + elapsed + filterLine);
      mainForm.invalidate();
   }

   public static void setFilter(String text, boolean tariff, boolean active) {
      filterText = text;
      filterTariff = tariff;
      filterActive = active;
      // Passing the current title just rebuilds the title line with the new filter values.
      setTitle(title);
   }

   public static void setFilterActive(boolean active) {
      filterActive = active;
      updateTitleLabel();
   }

   public static void updateBalance() {
      // Until onBalanceChanged has added balanceItem, only a repaint happens.
      if(hasBalance) {
         balanceItem.setText("Баланс: " + balance + MainController.getCurrency());
      }

      mainForm.invalidate();
   }

   public static void onBalanceChanged(BalanceInfo info) {
      // Invalid info only causes a repaint. Otherwise there are three cases: hiding removes the
      // line, the first showing appends it at the end of the list, and later showings adjust its
      // color and text.
      if(info.valid) {
         if(!info.shown && hasBalance) {
               hasBalance = false;
               balanceWarned = false;
               itemList.removeItem(balanceItem);
               balanceItem = null;
         } else if(info.shown && !hasBalance) {
               balanceItem = new FormText("Баланс: " + info.amount + MainController.getCurrency());
               itemList.insertItem(balanceItem, itemList.items.size());
               if(balanceWarned && !info.warning) {
                  balanceItem.textColor = null;
               }

               // A warning paints the new line in the same red used for filtered counters.
               if(!balanceWarned && info.warning) {
                  balanceItem.textColor = new Integer(16711680);
               }

               balance = info.amount;
               balanceWarned = info.warning;
               hasBalance = true;
         } else if(info.shown && hasBalance) {
               if(balanceWarned && !info.warning) {
                  balanceItem.textColor = null;
               }

               if(!balanceWarned && info.warning) {
                  balanceItem.textColor = new Integer(16711680);
               }

               // The text is rewritten only when the amount changed; the stored float is what
               // updateBalance prints.
               if(balance != info.amount) {
                  balanceItem.setText("Баланс: " + info.amount + MainController.getCurrency());
               }

               balance = info.amount;
               balanceWarned = info.warning;
         }
      }

      mainForm.invalidate();
   }

   private static void refreshCounters() {
      updateOnAir(orderBoard.getOrderCount());
      orderBoard.updateTitle();
      if(mode == 1) {
         updatePreliminary(preliminaryBoard.getOrderCount());
         preliminaryBoard.updateTitle();
      }

      updateTitleLabel();
   }

   private static void updateOnAir(int count) {
      onAirItem.setText("В эфире (" + count + ") ");
   }

   private static void updatePreliminary(int count) {
      preliminaryItem.setText("Предвар. (" + count + ") ");
   }

   /**
    * A negative type passes the batch's own vector; 0 or 1 builds a filtered copy holding only
    * that type.
    */
   private static void distributeOrders(OnAirOrderList board, int type, OrderBatch batch) {
      Vector orders;
      if(type < 0) {
         orders = batch.items;
      } else {
         orders = new Vector();

         for(int i = 0; i < batch.items.size(); ++i) {
            OnAirOrder entry = (OnAirOrder)batch.items.elementAt(i);
            if(entry.type == type) {
               orders.addElement(entry);
            }
         }
      }

      boolean changed = board.syncOrders(orders);
      // Once set, modified stays true until onCommand clears it when the board is opened.
      board.modified = board.modified || changed;
   }

   public static void setTariffFilter(boolean tariff) {
      filterTariff = tariff;
      updateTitleLabel();
   }

   public void onCommand(Object source) {
      if(onAirItem.equals(source)) {
         // Opening a board marks its changes as seen.
         orderBoard.onShow(mainForm);
         orderBoard.modified = false;
      } else if(preliminaryItem != null && preliminaryItem.equals(source)) {
         preliminaryBoard.onShow(mainForm);
         preliminaryBoard.modified = false;
      } else if(completedItem.equals(source)) {
         new OrderListScreen(mainForm);
      } else if(messagesItem.equals(source)) {
         new MessageList(mainForm);
      } else if(mainForm.inputBar.leftItem.equals(source)) {
         MainMenu.show(mainForm);
      } else if(mainForm.inputBar.rightItem.equals(source)) {
         // This reruns onCommand with the item returned by findSelectable, so the right soft key
         // acts like pressing that item.
         onCommand(itemList.findSelectable());
      }

   }

   /**
    * These accessors let HomeScreen and RefreshTask share the single refresh task and timer flag.
    */
   static DelayedTask getTimer() {
      return refreshTimer;
   }

   static DelayedTask setTimer(DelayedTask timer) {
      return refreshTimer = timer;
   }

   static void refreshTitle() {
      updateTitleLabel();
   }

   static boolean isTimerRunning() {
      return timerRunning;
   }

   static {
	   // These fields are set before the instance is made because the constructor reads title.
	   title = "Не открыт";
	   filterActive = false;
	   refreshTimer = null;
	   timerRunning = false;
	   instance = new MainScreen();
   }
}
