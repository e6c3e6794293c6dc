/*
 * Runs a per-order hourly meter. The flow is startSession, then a tariff request, then
 * handleStartResponse or showError, then a timer screen refreshed every 10 seconds where onCommand
 * handles pause, resume and finish. finishSession sends the receipt to the server, and
 * handleFinishAck appends it to the order record and discards the session. All timing, tariff and
 * pause state lives in SessionStore. This class keeps only static screen references and one shared
 * instance that serves as both the button listener and the delayed refresh task. setEnabled(false)
 * can also close a session while its screens are open, without contacting the server.
 */
package unnamed;

import java.util.Vector;

/**
 * Extends DelayedTask so that run() can refresh the displayed time and reschedule itself. It
 * implements CommandListener so that one object receives every button, menu and dialog event.
 */
public class MeterController extends DelayedTask implements CommandListener
{
	/**
	 * While non-null, a tariff request is pending. showError and handleStartResponse return at
	 * once when it is null, so late or repeated responses are ignored.
	 */
	private static AlertScreen		waitDialog;
	private static StackScreen	timerForm;
	private static FormText				timeItem;
	private static Button			pauseButton;
	private static Button			finishButton;
	private static MenuItem				routeItem;
	private static MenuItem				tariffItem;
	private static AlertScreen		confirmDialog;
	private static StackScreen	checkForm;
	private static FormText				checkItem;
	/**
	 * Both flags change only in setEnabled. Until the first call, the meter is off and settings
	 * are reported as still awaited.
	 */
	private static boolean				enabled	= false;
	private static boolean				awaitingSettings	= true;

	/**
	 * The single object registered as listener on every control and used as the scheduled refresh
	 * task.
	 */
	private static MeterController	instance;

	static
	{
		waitDialog = null;
		timerForm = null;
		timeItem = null;
		pauseButton = null;
		finishButton = null;
		routeItem = null;
		tariffItem = null;
		confirmDialog = null;
		checkForm = null;
		checkItem = null;

		instance = new MeterController();
	}

	public static void startSession(StackScreen parentForm, OrderRecord order, int recordId)
	{
		// Starting is refused unless the server's configuration enables the meter (TT), which
		// MainController passes to setEnabled as true; the flag is only set there.
		if (!isEnabled())
		{
			new AlertScreen(parentForm, "Ошибка", "На сервере отключена работа с почасовкой.", true);
			return;
		}

		// Any stored session whose phase is not 0 blocks a new start, even if it belongs to this
		// same order. A leftover session in phase 0 is dropped on the next line instead.
		if(SessionStore.isRunning() && SessionStore.getPhase() != 0)
		{
			new AlertScreen(parentForm, "Ошибка", "На другом заказе ещё работает почасовка.\nЗавершите её, после чего можно будет стартовать почасовку на этом заказе.", true);
			return;
		}
		SessionStore.discard();

		// A false result ends the attempt here, so no tariff request is sent.
		if (!SessionStore.start(order.orderNumber, recordId))
		{
			new AlertScreen(parentForm, "Ошибка", "Не удалось проинициализировать почасовку.\nВозможно, не хватает места в постоянной памяти.\nПопробуйте удалить сообщения и повторить старт почасовки.", true);
			return;
		}
		
		// Assigning the dialog here marks the request as pending for showError and
		// handleStartResponse.
		waitDialog = new AlertScreen(parentForm, "Ожидание...", "Получение тарифов с сервера...", false);
		TaxiClientThread.enqueueCommand(new ValueCommand(order.orderNumber, 34));
	}

	public static void showError(String errorText)
	{
		// Acts only while a start is pending. It drops the half-started session and shows the
		// error over the screen that lay beneath the wait dialog.
		if (waitDialog == null)
			return;
		SessionStore.discard();
		new AlertScreen(waitDialog.parentScreen, "Ошибка", errorText, true);
		waitDialog = null;
	}

	public static void handleStartResponse(StartOrderResponse response)
	{
		if (waitDialog == null)
			return;
		// A response for any order other than the stored one is ignored, and the wait dialog stays
		// open.
		if (response.getResultId().intValue() != SessionStore.getOrderId())
			return;
		if (response.getResultCode().intValue() != 0)
		{
			String errorText = response.getResultText();
			if (errorText == null)
				errorText = "Неизвестная ошибка при получении тарифов с сервера!";
			showError(errorText);
			return;
		}

		// The null checks come first, so the short-circuiting || keeps the negative checks from
		// unboxing a null Integer, which would throw.
		if (response.getAlgorithm() == null || response.getMinTariffCost() == null || response.getMinTariffValue() == null || response.getTariffCost() == null || response.getMinTariffCost() < 0 || response.getMinTariffValue() < 0 || response.getTariffCost() < 0)
		{
			showError("Ошибка в полученных с сервера тарифах!");
			return;
		}

		int algType = response.getAlgorithm();
		// only the hourly tariff algorithm (1) is supported
		if (algType != 1)
		{
			showError("Алгоритм тарификации почасовки, полученный с сервера, не поддерживается.\nОбновите программу.");
			return;
		}
		
		if (!SessionStore.startSession(response.getTariffsName(), response.getRoundStep(), response.getRoundType(), algType, response.getMinTariffName(), response.getMinTariffCost(), response.getMinTariffValue(), response.getTariffName(), response.getTariffCost(), response.getConditions()))
		{
			showError("Тарифы с сервера получены, но не уалось стартовать почасовку.\nВозможно, не хватает места в постоянной памяти.\nПопробуйте удалить сообщения и повторить старт почасовки.");
			return;
		}

		// The timer form opens over the screen two levels below the wait dialog, and clearing
		// waitDialog afterwards stops any further responses from acting.
		showTimerForm(waitDialog.parentScreen.parentScreen);
		waitDialog = null;
		instance.schedule(10000);
		TaxiClientThread.enqueueCommand(new ValueCommand(response.getResultId()
				.intValue(), 36));
	}

	public static void showTimerForm(StackScreen parentForm)
	{
		// Nothing is shown when no session runs or the session is still in phase 0.
		if (!SessionStore.isRunning()
				|| SessionStore.getPhase() == 0)
			return;

		// phase 1: timing in progress; otherwise waiting for the server to confirm the finish
		if (SessionStore.getPhase() == 1)
		{
			// The form and its controls are built once and reused until a finish or disable clears
			// the references. Later calls only bring it to the front.
			if (timerForm == null)
			{
				timerForm = new StackScreen("Почасовка");
				ScrollPanel formPanel = new ScrollPanel(timerForm, false);
				timerForm.setContent(formPanel);
				// The caption follows the stored pause state, so a session that is already paused
				// offers "resume".
				pauseButton = StackScreen.createButton(
						(SessionStore.isPaused()) ? "Возобновить"
								: "Приостановить", formPanel, instance);
				pauseButton.setFocused(true);
				timeItem = new FormText(describeStatus());
				formPanel.addItem(timeItem);
				finishButton = StackScreen.createButton("Финиш...", formPanel, instance);
				timerForm.inputBar.setRightText("Инфо...");
				routeItem = new MenuItem("Маршрут");
				routeItem.setListener(instance);
				timerForm.inputBar.rightItem.addSubItem(routeItem);
				tariffItem = new MenuItem("Тариф");
				tariffItem.setListener(instance);
				timerForm.inputBar.rightItem.addSubItem(tariffItem);
				instance.schedule(10000);
			}
			timerForm.showOver(parentForm);
		} else
		{
			// The receipt text is rebuilt on every call because the totals depend on the current
			// session values.
			String checkText = "Ожидание подтверждения завершения от сервера...\n\n" + buildCheckText();
			if (checkForm == null)
			{
				checkForm = new StackScreen("Чек");
				ScrollPanel formPanel = new ScrollPanel(checkForm, false);
				checkForm.setContent(formPanel);
				checkItem = new FormText(checkText);
				formPanel.addItem(checkItem);
			} else
				checkItem.setText(checkText);
			checkForm.showOver(parentForm);
		}
	}

	public static void handleTariffChange(UpdateOrderResponse response)
	{
		// Condition changes apply only while timing is in phase 1 and only for the running order's
		// id.
		if (!SessionStore.isRunning()
				|| SessionStore.getPhase() != 1)
			return;
		if (SessionStore.getOrderId() != response.getUpdateId())
			return;
		if (!SessionStore.updateConditions(
				response.getConditions()))
		{
			new AlertScreen(StackScreen.getScreen(0), "Внимание!",
					"С сервра пришли изменения по условиям тарифа почасовки, но их не удалось сохранить  в постоянную память. Возможно, в ней не хватает места.\n"
					+ "Рекомендуется после завершения почасовки почистить сообщения.",
					true);

		}
		// The redraw is requested even when saving the conditions failed.
		if (timerForm != null)
			timerForm.invalidate();
	}

	public static void handleFinishAck(FinishOrderResponse response)
	{
		if (!SessionStore.isRunning() || SessionStore.getPhase() == 0)
			return;
		if (SessionStore.getOrderId() != response.getOrderId())
			return;
		// Without an open session form there is nothing to close, so the acknowledgement is
		// dropped.
		if (timerForm == null && checkForm == null)
			return;
		// The parent is taken before the references are cleared, because currentForm reads
		// timerForm and checkForm.
		StackScreen parentForm = currentForm();

		timerForm = null;
		timeItem = null;
		pauseButton = null;
		finishButton = null;
		routeItem = null;
		tariffItem = null;
		confirmDialog = null;
		checkForm = null;
		checkItem = null;

		// The receipt and the order record id are read before SessionStore.discard(), since both
		// come from the session being discarded.
		String checkText = buildCheckText();
		AlertScreen checkAlert = new AlertScreen(parentForm, "Чек", 
				checkText, true);

		OrderRecord order = OrdersStore.instance2.getOrder(SessionStore.getOrderRecordId());
		SessionStore.discard();

		if (order != null)
		{
			String oldOrderText = order.text;
			// The order receives the receipt and state 2. If that save fails, only the text is
			// reverted and saved again, and the error alert is stacked on the receipt alert.
			order.text += "\nЧек:\n" + checkText;
			order.state = 2;
			if (!OrdersStore.instance2.updateRecord(order))
			{
				order.text = oldOrderText;
				OrdersStore.instance2.updateRecord(order);
				new AlertScreen(
						checkAlert,
						"Ошибка",
						"Не удалось обновить состояние заказа на телефоне (возможно, не хватает места в памяти).\nНо на сервер информация отправлена успешно.",
						true);
			}

		}
		TaxiClientThread.enqueueCommand(new PlainCommand(37));
	}

	public static void stopForOrder(int orderId)
	{
		// Only a session still timing in phase 1, for the given order id, is finished. The finish
		// request is then sent through finishSession.
		if (!SessionStore.isRunning() || SessionStore.getPhase() != 1)
			return;
		if (SessionStore.getOrderId() != orderId)
			return;
		finishSession();
	}

	public static void setEnabled(boolean serverEnabled)
	{
		awaitingSettings = false;
		// Enabling, or having no session forms open, only records the flag and leaves the
		// session untouched.
		if (serverEnabled || (timerForm == null && checkForm == null))
		{
			enabled = serverEnabled;
			return;
		}

		StackScreen parentForm = currentForm();

		// In any other phase, timing has already been finished and only the screens and record
		// need closing.
		if (SessionStore.getPhase() == 1)
			SessionStore.finish();

		timerForm = null;
		timeItem = null;
		pauseButton = null;
		finishButton = null;
		routeItem = null;
		tariffItem = null;
		confirmDialog = null;
		checkForm = null;
		checkItem = null;

		String checkText = buildCheckText();
		AlertScreen checkAlert = new AlertScreen(parentForm, "Чек", "Сервер прекратил работу по почасовке. Работа с заказом завершена.\n\n" + checkText, true);

		OrderRecord order = OrdersStore.instance2.getOrder(SessionStore.getOrderRecordId());
		SessionStore.discard();

		if (order != null)
		{
			String oldOrderText = order.text;
			order.text += "\nЧек:\n" + checkText;
			order.state = 2;
			if (!OrdersStore.instance2.updateRecord(order))
			{
				order.text = oldOrderText;
				OrdersStore.instance2.updateRecord(order);
				new AlertScreen(
						checkAlert,
						"Ошибка",
						"Не удалось обновить состояние заказа на телефоне (возможно, не хватает места в памяти).",
						true);
			}
		}
		enabled = serverEnabled;
	}

	private static String describeStatus()
	{
		if (!SessionStore.isRunning()
				|| SessionStore.getPhase() != 1)
			return "Ошибка - заказ не активен.";
		// The displayed duration is wall-clock time since the start, including pauses, while the
		// cost comes from elapsedSeconds, which excludes them.
		long time = System.currentTimeMillis();
		return (SessionStore.isPaused() ? "Приостановлено\n"
				: "")
				+ formatDuration((time - SessionStore.getStartTime()) / 1000, true) + " (в пути)\n"
				+ formatDecimal(totalCost(), 2) + " " + MainController.getCurrency();
	}

	public static String buildCheckText()
	{
		// Unlike describeStatus, this also works after finishing, because only phase 0 or no
		// session is treated as inactive.
		if (!SessionStore.isRunning() || SessionStore.getPhase() == 0)
			return "Ошибка - заказ не активен.";
		
		long time = System.currentTimeMillis();

		// The finish time is start plus stored elapsed, shown as " - " while still timing. The
		// cost line is totalCost rounded with the session's rounding type and step.
		String text =
				"Мин. тариф:\n" + SessionStore.getMinCost() + " " + MainController.getCurrency() + " за " + SessionStore.getMinMinutes() + " мин.\n" +
						"Тариф:\n" + SessionStore.getCostPerMinute() + " " + MainController.getCurrency() + " / минута\n" +
						"Старт / Финиш:\n" + Clock.format(Clock.parse(SessionStore.getStartTime()), true) + " / " + (SessionStore.getPhase() == 1 ? " - " : Clock.format(Clock.parse(SessionStore.getStartTime() + SessionStore.getElapsed()), true)) + "\n" +
						"Оплаченное время:\n" + formatDuration(elapsedSeconds(), true) + "\n" + 
						"Стоимость:\n" + formatDecimal(roundToStep(totalCost(), SessionStore.getRoundType(), SessionStore.getRoundStep()), 2) + " " + MainController.getCurrency() + "\n";
		String comment = "";
		Vector items = SessionStore.getConditions();
		// Conditions of a type other than 0 or 1 are left out of the receipt here and left out of
		// the total in totalCost.
		for(int j=0; j<items.size(); j++)
		{
			Condition cond = (Condition)items.elementAt(j);
			// 0: fixed amount, 1: percentage
			switch(cond.type)
			{
				case 0:
					comment += cond.name+": "+(cond.value > 0 ? "+" : "")+cond.value+" "+MainController.getCurrency()+"\n";
					break;
				case 1:
					comment += cond.name+": "+(cond.value > 0 ? "+" : "")+cond.value+"%\n";
					break;
			}
		}
		// A pause still in progress is counted up to now on top of the completed pauses.
		long pausedTime = SessionStore.getPausedTime();
		if(SessionStore.isPaused())
			pausedTime += time - SessionStore.getPauseStart();
		if (pausedTime > 0)
			comment += "Пауза: "+formatDuration(pausedTime/1000, true);
		// The extra section appears only when there is at least one condition line or some pause
		// time.
		if(!comment.equals(""))
			text += "Дополнительно:\n" + comment;
		return text;
	}

	private static double baseCost()
	{
		long time = elapsedSeconds();
		// Within the first getMinMinutes() minutes only the flat minimum charge applies. After
		// that, getCostPerMinute() per minute is added for the time beyond. For example, 30
		// minutes, minimum cost 300, 10 per minute and 45 minutes elapsed give 300 + 900*10/60 =
		// 450.
		if (time <= SessionStore.getMinMinutes()
				* 60.0)
			return SessionStore.getMinCost();
		return SessionStore.getMinCost()
				+ ((time - SessionStore.getMinMinutes() * 60.0)
						* SessionStore.getCostPerMinute() / 60.0);
	}

	/**
	 * Returns paid whole seconds. In phase 1 it measures from the start to now, or to the pause
	 * start while paused, minus completed pauses. For example, 600000 ms since start with 120000
	 * ms paused gives 480. In other phases, the stored elapsed time minus pauses is used.
	 */
	private static long elapsedSeconds()
	{
		long time;
		if (SessionStore.getPhase() == 1)
		{
			time = System.currentTimeMillis();
			if (SessionStore.isPaused())
				time = SessionStore.getPauseStart();
			time -= SessionStore.getStartTime() + SessionStore.getPausedTime();
		} else
		{
			time = SessionStore.getElapsed();
			time -= SessionStore.getPausedTime();
		}
		time = time / 1000;
		return time;
	}
	
	/**
	 * Conditions apply in list order, and each percentage acts on the running total, including
	 * earlier fixed amounts. For example, a base of 450, then +50, then +10% gives 550. The result
	 * is never below the minimum cost.
	 */
	public static double totalCost()
	{
		double total = baseCost();
		Vector items = SessionStore.getConditions();
		for(int j=0; j<items.size(); j++)
		{
			Condition cond = (Condition)items.elementAt(j);
			switch(cond.type)
			{
				case 0:
					total += cond.value;
					break;
				case 1:
					total += total*cond.value/100.0;
					break;
			}
		}
		return total < SessionStore.getMinCost() ? SessionStore.getMinCost() : total;
	}
	
	/**
	 * Finds the screen to show results over: the parent of an open session form if either is in
	 * the chain, otherwise screen 0. A wait dialog in the chain overrides this with its own
	 * grandparent.
	 */
	private static StackScreen currentForm()
	{
		StackScreen parentForm;
		if (StackScreen.isInChain(timerForm, 0)
				|| StackScreen.isInChain(checkForm, 0))
			parentForm = (timerForm == null) ? checkForm.parentScreen : timerForm.parentScreen;
		else
			parentForm = StackScreen.getScreen(0);
		if (StackScreen.isInChain(waitDialog, 0))
			parentForm = waitDialog.parentScreen.parentScreen;
		return parentForm;
	}

	/**
	 * Splits seconds into hours, minutes and seconds, so 3725 becomes "01:02:05". Hours above 99
	 * simply get more digits.
	 */
	private static String formatDuration(long durationSeconds, boolean showSeconds)
	{
		int hours = (int) (durationSeconds / 3600);
		durationSeconds -= hours * 3600;
		int minutes = (int) (durationSeconds / 60);
		int seconds = (int) (durationSeconds - minutes * 60);
		String text = padNumber(hours, 2) + ":" + padNumber(minutes, 2)
				+ (showSeconds ? ":" + padNumber(seconds, 2) : "");
		return text;
	}

	/**
	 * Left-pads with zeros up to width. Text already that long or longer, such as "-5" at width 2,
	 * is returned unchanged.
	 */
	private static String padNumber(int value, int width)
	{
		String text = Integer.toString(value);
		while (text.length() < width)
			text = "0" + text;
		return text;
	}

	/**
	 * Truncates toward zero rather than rounding, so 12.349 at precision 2 becomes 12.34. It then
	 * pads or cuts the text to exactly that many decimals, turning "12.5" into "12.50". A comma is
	 * accepted as the separator if one appears.
	 */
	private static String formatDecimal(double value, int precision)
	{
		long scale = 1;
		for (int i = 0; i < precision; i++)
			scale *= 10;
		long rounded = (long)(value*scale);
		value = rounded/(double)scale;
		String text = Double.toString(value);

		int ind = text.indexOf('.');
		if(ind < 0)
			ind = text.indexOf(',');
		if(ind < 0)
		{
			ind = text.length();
			text = text + '.';
		}
		if(text.length()-1-ind > precision)
			text = text.substring(0, ind+precision+1);
		while(ind+precision+1 > text.length())
			text = text + '0';

		return text;
	}
	
	/**
	 * Rounds value to a multiple of ratio. Level 1 rounds up and level 2 rounds down. Any other
	 * level rounds to the nearest multiple, and an exact half goes to the even multiple: with step
	 * 10, 125 gives 120 and 135 gives 140.
	 */
	private static double roundToStep(double value, int level, double ratio)
	{
		long l = (long)(value / ratio);
		double mod = ratio*l;
		double residue = value - ratio*l;
		switch(level)
		{
			case 1: // to bigger
				return mod + (residue > 0 ? ratio : 0);
			case 2: // to smaller
				return mod;
			default: // by rules
				if(residue > ratio / 2)
					return mod + ratio;
				if(residue == ratio / 2 && l%2 == 1)
					return mod + ratio;
				return mod;
		}
	}

	private static void finishSession()
	{
		// finishSession re-shows the session through showTimerForm, which picks the receipt form
		// once the phase is no longer 1. The finish command is sent even when saving failed.
		boolean res = SessionStore.finish();
		showTimerForm(currentForm());
		if(!res)
			new AlertScreen(StackScreen.getScreen(0), "Внимание!", "Не удалось сохранить почасовку в постоянную память. Возможно, в ней не хватает места.\n"
				+ "Рекомендуется после завершения почасовки почистить сообщения.", true);
		TaxiClientThread.enqueueCommand(new FinishOrderCommand(SessionStore.getOrderId(), (int) (SessionStore.getElapsed()/1000), roundToStep(totalCost(), SessionStore.getRoundType(), SessionStore.getRoundStep()), buildCheckText()));
		// Clearing the timer references makes run() stop rescheduling and makes onCommand ignore
		// timer controls. checkForm is kept so that handleFinishAck can close it.
		timerForm = null;
		timeItem = null;
		pauseButton = null;
		finishButton = null;
		routeItem = null;
		tariffItem = null;
		confirmDialog = null;
	}
	
	public void onCommand(Object event)
	{
		// Timer controls are matched only while the timer form exists. Dialog events are checked
		// afterwards either way.
		if (timerForm != null)
		{
			if (pauseButton.equals(event))
			{
				if ( SessionStore.isPaused() )
				{
					boolean res = SessionStore.resume();
					if(!res)
						new AlertScreen(timerForm, "Внимание!", "Не удалось сохранить почасовку в постоянную память. Возможно, в ней не хватает места.\n"
								+ "Рекомендуется после завершения почасовки почистить сообщения.", true);
					// The caption follows the requested toggle even when the store reported a save
					// failure.
					pauseButton.caption = "Приостановить";
				} else
				{
					boolean res = SessionStore.pause();
					if(!res)
						new AlertScreen(timerForm, "Внимание!", "Не удалось сохранить почасовку в постоянную память. Возможно, в ней не хватает места.\n"
								+ "Рекомендуется после завершения почасовки почистить сообщения.", true);
					pauseButton.caption = "Возобновить";
				}
				timeItem.setText(describeStatus());
				timerForm.invalidate();

			} else if (tariffItem.equals(event))
			{
				new AlertScreen(timerForm, "Тариф", buildCheckText(), true);
			} else if (routeItem.equals(event))
			{
				OrderRecord order = OrdersStore.instance2.getOrder(SessionStore.getOrderRecordId());
				new AlertScreen(timerForm, "Заказ", (order == null) ? "Нет информации по заказу" : order.text, true);
			} else if (finishButton.equals(event))
				confirmDialog = new AlertScreen(timerForm, "Подтверждение",
						"Завершить заказ?", "Нет", "Да", this);
		}
		if (confirmDialog != null)
			if (confirmDialog.inputBar.leftItem.equals(event))
				confirmDialog = null;
			else if (confirmDialog.inputBar.rightItem.equals(event))
			{
				// finishSession clears confirmDialog, so the dialog is handled only once.
				confirmDialog.keepOpen = true;
				finishSession();
			}
	}

	public void run()
	{
		// Once the timer form is cleared, the refresh chain ends, because no new schedule is made.
		if (timerForm == null)
			return;
		timeItem.setText(describeStatus());
		schedule(10000);
	}

	public static boolean isEnabled()
	{
		return enabled;
	}
	
	public static boolean isAwaitingSettings()
	{
		return awaitingSettings;
	}
}
