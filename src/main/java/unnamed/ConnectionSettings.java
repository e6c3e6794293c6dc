/*
 * Builds the connection settings screen with one port field and three server address fields,
 * checks them and stores them through SettingsStore. A second screen asks for a dispatch id and
 * starts an AddressFetcher thread. While it waits, run() is rescheduled every 250 ms to show the
 * elapsed seconds. The result comes back through the static onAddressesReceived, which works on
 * the last constructed instance: it cancels the timer, checks each "a.b.c.d:port" line, saves the
 * list and refreshes the fields. onCommand tells the save, fetch and fetch-confirm buttons apart
 * by comparing the source object.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.TextField;

public class ConnectionSettings extends DelayedTask implements CommandListener {

	private StackScreen screen;
	private InputField portField;
	private InputField[] ipFields;
	private Button fetchCommand;
	
	private StackScreen addressScreen;
	private InputField idField;
	
	private AlertScreen waitDialog;
	private long requestStart;
	
	/**
	 * Set by each constructor; onAddressesReceived reaches the open screen only through this
	 * field, so a screen must be built before any result arrives.
	 */
	private static ConnectionSettings instance = null;

	public ConnectionSettings(StackScreen parent) {
		
		instance = this;
		
		screen = new StackScreen("Соединения");
		ScrollPanel itemList = new ScrollPanel(screen, false);
		screen.setContent(itemList);

		itemList.addItem(new FormText("Порт:"));
		// Indexed 0 to 2 below, so the stored list is expected to hold at least three entries.
		String[] addrs = SettingsStore.getServers();
		int port = SettingsStore.getServerPort();
		portField = StackScreen.createInputField("Порт", Integer.toString(port), itemList);
		portField.constraints = TextField.NUMERIC;
		portField.setFocused(true);
		
		ipFields = new InputField[3];
		for (int i = 0; i < 3; i++) {
			itemList.addItem(new FormText("IP-адрес "+(i+1)+":"));
			ipFields[i] = StackScreen.createInputField("IP-адрес "+(i+1)+":", addrs[i], itemList);
		}

		itemList.addItem(new FormText("---"));
		fetchCommand = new Button("Получ. с сервера...");
		fetchCommand.setFocusable(true);
		fetchCommand.setListener(this);
		itemList.addItem(fetchCommand);
		
		screen.inputBar.setRightText("Сохран.");
		screen.inputBar.rightItem.setListener(this);
		
		screen.showOver(parent);
	}
	
	public void refreshFields() {
		String[] addrs = SettingsStore.getServers();
		int port = SettingsStore.getServerPort();
		portField.setText(Integer.toString(port));
		for (int i = 0; i < 3; i++)
			ipFields[i].setText(addrs[i]);
	}

	/**
	 * Three sources are handled: the save button, the fetch button, and the confirm button of the
	 * fetch screen.
	 */
	public void onCommand(Object data) {
		if (screen.inputBar.rightItem.equals(data)) {
			
			int port = 0;
			boolean portErr = false;
			try {
				// A parse failure or an out-of-range value shows an alert and returns with nothing
				// saved; for example "70500" is above 65535 and is rejected.
				port = Integer.parseInt(portField.getText());
				if (port <= 0 || port > 65535)
					portErr = true;
			} catch (Throwable t) {
				portErr = true;
			}
			if (portErr) {
				new AlertScreen(screen, 
						"Ошибка",
						"Ошибка в порте.\n" +
						"Порт должен быть числом от 1 до 65535.\n" +
						"Пример: 7050",
						true);
				return;
			}
			
			String[] addrs = new String[3];
			for (int i = 0; i < 3; i++) {
				addrs[i] = ipFields[i].getText();
				// Empty slots are allowed and skip validation.
				if (addrs[i].equals(""))
					continue;
				Vector parts = NetworkPacket.splitText(addrs[i], ".", false);
				boolean err = false;
				if (parts.size() != 4) {
					err = true;
				} else {
					try {
						for (int j = 0; j < 4; j++) {
							int v = Integer.parseInt((String)parts.elementAt(j));
							if (v < 0 || v > 255)
								err = true;
						}
					} catch (Throwable t) {
						err = true;
					}
				}
				if (err) {
					new AlertScreen(screen, 
							"Ошибка", 
							"Ошибка в IP-адресе "+(i+1)+"\n" +
							"Адрес должен быть в виде 4 чисел от 0 до 255, разделенных точками.\n" +
							"Пример: 1.2.3.4",
							true);
					return;
				}
			}
			
			// The current server index is kept only when it points at a non-empty slot; otherwise
			// -1 is stored.
			int currentIndex = SettingsStore.getServerIndex();
			if (currentIndex < 0 || currentIndex >= 3 || addrs[currentIndex].equals(""))
				currentIndex = -1;
			SettingsStore.saveConnection(addrs, port, currentIndex);
			
			screen.parentScreen.activate();
		} else if (fetchCommand.equals(data)) {
			addressScreen = new StackScreen("Адреса с сервера");
			ScrollPanel itemList = new ScrollPanel(addressScreen, false);
			addressScreen.setContent(itemList);
			itemList.addItem(new FormText("Идентификатор диспетчерской:"));
			idField = new InputField("");
			idField.setTitle("Идентификатор диспетчерской");
			idField.setFocusable(true);
			idField.setFocused(true);
			itemList.addItem(idField);
			itemList.addItem(new FormText(
					"Внимание!\n" +
					"Полученные с сервера адреса заменят существующий список адресов!"));
			addressScreen.inputBar.setRightText("Получить");
			addressScreen.inputBar.rightItem.setListener(this);
			addressScreen.showOver(screen);
		} else if (addressScreen != null && addressScreen.inputBar != null 
				&& addressScreen.inputBar.rightItem != null && addressScreen.inputBar.rightItem.equals(data)) {
			// The emptiness test trims, but the untrimmed text is checked next, so any space fails
			// the character test.
			String dispatchId = idField.getText();
			if (dispatchId == null || dispatchId.trim().equals("")) {
				new AlertScreen(addressScreen, "Ошибка", "Не указано название диспетчерской.", true);
				return;
			}
			// Only ASCII letters, digits, dash and underscore pass, so the id can go straight into
			// the request URL.
			final String allowedChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789-_";
			for (int i = 0; i < dispatchId.length(); i++) {
				if (allowedChars.indexOf(dispatchId.charAt(i)) < 0) {
					new AlertScreen(addressScreen, 
							"Ошибка", 
							"Недопустимые символы в названии диспетчерской.\n" +
							"Допускаются латиница, цифры, тире и подчёрк.",
							true);
					return;
				}
			}
			waitDialog = new AlertScreen(
					screen, 
					"Ожидание...", 
					"Идёт запрос за IP-адресами на сервер...\n" +
					"Прошло 0 сек.", 
					false);
			requestStart = System.currentTimeMillis();
			// Starts the progress timer; run() fires in 250 ms and keeps rescheduling until
			// cancel() is called.
			schedule(250);
			// The word "flush" in any letter case is sent as an empty id.
			if (dispatchId.toLowerCase().equals("flush"))
				dispatchId = "";
			startFetch(dispatchId);
		}
	}

	private void startFetch(String dispatchId) {
		new AddressFetcher(this, dispatchId).start();
	}

	/**
	 * Invoked with the fetch outcome. A transport error is shown over the settings screen; an
	 * empty or malformed list is shown over the address screen.
	 */
	public static void onAddressesReceived(boolean success, String[] addresses, String errorMessage) {
		instance.cancel();
		if (!success) {
			new AlertScreen(
					instance.screen, 
					"Ошибка", 
					"Ошибка получения IP-адресов с сервера.\n" + (errorMessage == null ? "" : errorMessage), 
					true);
			return;
		}
		if (addresses == null || addresses.length == 0) {
			new AlertScreen(
					instance.addressScreen, 
					"Ошибка", 
					"Проверьте название диспетчерской.", 
					true);
			return;
		}
		// A single bad line rejects the whole list and nothing is saved.
		boolean valid = true;
		int port = 0;
		// each line is expected as "a.b.c.d:port"
		for (int i = 0; i < addresses.length && valid; i++) {
			Vector spl = NetworkPacket.splitText(addresses[i], ":", true);
			if (spl.size() != 2) {
				valid = false;
				break;
			}
			// The array entry is overwritten with the host part, so the saved array holds hosts
			// without ports.
			addresses[i] = (String)spl.elementAt(0);
			Vector octets = NetworkPacket.splitText(addresses[i], ".", true);
			if (octets.size() != 4) {
				valid = false;
				break;
			}
			try {
				port = Integer.parseInt((String)spl.elementAt(1));
				if (port < 1 || port > 65535)
					valid = false;
				for (int j = 0; j < 4 && valid; j++) {
					int v = Integer.parseInt((String)octets.elementAt(j));
					if (v < 0 || v > 255)
						valid = false;
				}
			} catch (Throwable t) {
				valid = false;
				break;
			}
		}
		if (!valid) {
			new AlertScreen(instance.addressScreen, "Ошибка", 
					"Получены неверные параметры соединения. Обратитесь в диспетчерскую.", 
					true);
			return;
		}
		// Index -1 is the same value the manual save uses when no usable current slot exists.
		SettingsStore.saveConnection(addresses, port, -1);
		// Fields are reloaded from the store so they show exactly what was saved.
		instance.refreshFields();
		instance.screen.activate();
	}

	/**
	 * Timer body. It updates the wait text and schedules itself again.
	 */
	public void run() {
		waitDialog.bodyLabel.setText(
				"Идёт запрос IP-адресов на сервер...\n" +
				"Прошло "+(((System.currentTimeMillis() - requestStart) / 1000)) + " сек.");
		schedule(250);
	}
}
