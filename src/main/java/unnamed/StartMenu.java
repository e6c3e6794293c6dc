package unnamed;

import Midlet.MobileTaxiMIDletClass;

/**
 * Start menu; it owns the menu screen and handles its soft keys, item selection and the exit
 * and connection dialogs.
 */
public class StartMenu implements CommandListener
{
    /**
     * This is private, so StartMenuList reaches it through getMenu to relabel the soft keys.
     */
    private MenuScreen menu;
    /**
     * Both dialogs stay null until first shown, and onCommand tests for null before comparing
     * their keys. Each new dialog replaces the reference to the previous one.
     */
    AlertScreen exitDialog = null;
    AlertScreen connectDialog = null;

    public StartMenu()
    {
        // StartMenuList swaps the soft-key labels when the selection moves onto or off item 0, so
        // these starting labels must match item 0.
        menu = new StartMenuList(this, "Стартовое меню");
        menu.inputBar.setLeftText("Выход");
        menu.inputBar.leftItem.setListener(this);
        menu.inputBar.setCenterText("Откр.");
        menu.inputBar.setRightText("Выбор");
        menu.inputBar.rightItem.setListener(this);

        // Добавляем опции в меню
        int index = 0;
        // The insertion order fixes the indexes used by the switch in onCommand, so reordering
        // items here means renumbering the cases.
        menu.itemList.insertItem(new ListItem("Вход"), index++);
        menu.itemList.insertItem(new ListItem("Позывной..."), index++);
        menu.itemList.insertItem(new ListItem("Соединения..."), index++);
        menu.itemList.insertItem(new ListItem("Очист.память"), index++);
        menu.itemList.insertItem(new ListItem("Фильтр по тарифу"), index++);
        menu.itemList.insertItem(new ListItem("Вид..."), index++);
        menu.itemList.insertItem(new ListItem("Наст.оповещения..."), index++);
        menu.itemList.insertItem(new ListItem("Информация"), index++);
        menu.itemList.insertItem(new ListItem("Контакты"), index++);
        // List selections arrive in onCommand with the chosen ListItem as the action, and the
        // items.contains branch takes them.
        menu.itemList.listener = this;
        menu.activate();
    }

    /**
     * Branch order matters: the soft keys come first, then the exit dialog, the list items and the
     * connection dialog last, so an action that matches an earlier branch never reaches a later
     * one. The left key only opens the exit dialog; its "Да" key closes the app. For every item
     * but 0, the right key re-enters with the selected ListItem, so it acts like selecting that
     * item.
     */
    public void onCommand(Object action)
    {
        // Обработка команд с программных клавиш
        if(menu.inputBar.leftItem.equals(action))
            exitDialog = new AlertScreen(menu, "Подтверждение", "Вы действительно хотите выйти?", "Отмена", "Да", this);
        else if(menu.inputBar.rightItem.equals(action))
        {
            // Item 0 is the only one the right key does not route through the item switch; it
            // opens the address choice screen after a connection check.
            if(menu.itemList.selectedIndex == 0)
            {
                // IpSelectionScreen opens only when a login and an address are set; otherwise
                // checkConnection has already shown its error dialog.
                if(checkConnection())
                    new IpSelectionScreen(menu);
            }
            else
                onCommand(menu.itemList.selectedItem);
        }
        // Диалог закрытия приложения
        else if(exitDialog != null && exitDialog.inputBar.rightItem.equals(action))
        {
            // Marks the confirmation dialog to close before the application shuts down.
            exitDialog.keepOpen = true;
            MobileTaxiMIDletClass.closeApp();
        }
        // Обработка выбора опций меню
        else if(menu.itemList.items.contains(action))
        {
            // Cases follow the insertion order in the constructor, from 0 to 8.
            switch(menu.itemList.selectedIndex)
            {
                case 0:
                {
                    // Case 0 is reached only when item 0 arrives as a direct item action, since
                    // the right key on item 0 takes the earlier branch.
                    if(checkConnection())
                        sendCallsign();
                }
                break;
                case 1:
                {
                    new LoginForm(menu);
                }
                break;
                case 2:
                {
                    new ConnectionSettings(menu);
                }
                break;
                case 3:
                {
                    new CleanupMenu(menu);
                }
                break;
                case 4:
                {
                    new TariffFilterScreen(menu);
                }
                break;
                case 5:
                {
                    // The appearance menu is one shared static instance, so it is shown rather
                    // than constructed.
                    ViewSettingsMenu.show(menu);
                }
                break;
                case 6:
                {
                    new NotificationSettingsMenu(menu);
                }
                break;
                case 7:
                {
                    new InfoScreen(menu);
                }
                break;
                case 8:
                {
                    new ContactsForm(menu);
                }
                break;
            }
        }
        // Диалог "Настройки соединения"
        else if(connectDialog != null && connectDialog.inputBar != null && connectDialog.inputBar.rightItem != null && connectDialog.inputBar.rightItem.equals(action))
        {
            // The dialog's right key, labelled "Соединения...", opens the same settings screen as
            // item 2.
            connectDialog.keepOpen = true;
            new ConnectionSettings(menu);
        }

    }

    // Возвращает true, если настройки и соединение заданы; иначе показывает сообщение и возвращает false
    private boolean checkConnection()
    {
        // Проверка есть ли соединение
        boolean isConfigured = true;
        // The server string is compared with equals, so a null from getServer would throw here.
        if (SettingsStore.hasLogin() == false || SettingsStore.getLoginUser().equals(""))
            isConfigured = false;
        else
        {
            // At least one non-null, non-empty address is enough; the rest are not checked.
            boolean gotServer = false;
            // A null array would throw at length. Null or empty entries inside it are passed over.
            String[] addresses = SettingsStore.getServers();
            for (int i = 0; i < addresses.length; i++)
                if (addresses[i] != null && !addresses[i].equals(""))
                {
                    gotServer = true;
                    break;
                }
            if (gotServer==false)
            {
                // The dialog is kept in a field so its right key can later open the connection
                // settings in onCommand.
                connectDialog = new AlertScreen(menu, "Ошибка открытия", "Не определено соединение для связи с сервером.\nДля настройки соединений нажмите \"Соединения...\".", "Назад", "Соединения...", this);
                return false;
            }
        }
        // This is reached as false only when the configuration or server check failed, so the
        // address check has not run.
        if (!isConfigured)
        {
            new AlertScreen(menu, "Ошибка настройки", "Не указаны позывной и пароль.\nПожалуйста, введите и сохраните их.", true);
            return false;
        }
        // True means a login user is stored and at least one address is set. No connection is
        // opened here.
        return true;
    }

    // Позывной и пароль уже введены, можно отправлять позывной
    private void sendCallsign()
    {
        // The waiting alert is shown before the request is queued, so it is already on screen
        // while the worker thread processes code 1.
        new AlertScreen(menu, "Ожидание...", "Загружаем информацию, соединяемся с диспетчерской и отправляем позывной...", false);
        // This only queues the code. The login result and the next screen come later from the
        // client thread.
        TaxiClientThread.enqueueCode(1);
    }

    /**
     * Static accessor that lets StartMenuList reach the private menu field.
     */
    static MenuScreen getMenu(StartMenu mainMenu)
    {
        return mainMenu.menu;
    }
}
