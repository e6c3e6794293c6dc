/*
 * Runs an update menu with four items: install the package directly, install through the
 * descriptor address, show both update addresses, and show a help text. The single instance is
 * created when the class loads; it builds the menu and handles the menu's commands. init stores
 * the addresses and a flag saying whether the server supplied them. Choosing a download item saves
 * its address in selectedUrl. If the flag is false, a confirmation dialog is shown first;
 * otherwise the address opens at once through the platform.
 */
package unnamed;

public class UpdateController implements CommandListener
{
    /**
     * Creating the instance eagerly runs the constructor when the class loads, so menu exists
     * before show is first called.
     */
    private static UpdateController instance = new UpdateController();
    private static MenuScreen menu;

    private static String jarUrl = "";
    /**
     * Stays empty unless init receives an address ending in ".jar", compared case-insensitively.
     */
    private static String jadUrl = "";
    /**
     * Saved before confirmUpdate and read again when the dialog's confirm button fires, so it must
     * survive between the two commands.
     */
    private static String selectedUrl;
    private static boolean addressesFetched = false;

    private static AlertScreen dialog;

    private String infoText =
        "Для обновления программы есть два способа.\n" +
        "\n" +
        "Первый способ: зайдите в главном меню в \"Обновить\" --> \"Обновление\".\n" +
        "Если мобильный телефон поддерживает такое обновление программы, то программа завершится и " +
        "мобильный телефон перейдёт к фазе обновления программы: закачке новой версии, её установке и повторому запуску.\n" +
        "Бывают телефоны, которые могут обновляться только через jad-файл. " +
        "Если не удалось обновить с помощью \"Обновить\" --> \"Обновление\", то попробуйте \"Обновление(jad)\"\n" +
        "\n" +
        "Если же первый способ не поддерживается телефоном, то второй способ:" +
        "зайдите в главном меню в \"Обновить\" --> \"Адрес для обновления\", " +
        "перепишите адрес(а), зайдите на этот адрес со встроенного в мобилку браузера и обновите программу. " +
        "Если адресов несколько, и по первому попробованному адресу не удалось установить программу - попробуйте последовательно все адреса.";


    public static void show(StackScreen caller)
    {
        menu.showOver(caller);
    }

    private UpdateController()
    {
        menu = new MenuScreen("Обновление");
        menu.itemList.insertItem(new ListItem("Обновить"), 0);
        menu.itemList.insertItem(new ListItem("Обновить(jad)"), 1);
        menu.itemList.insertItem(new ListItem("Адрес(а) для обновления"), 2);
        menu.itemList.insertItem(new ListItem("Справка"), 3);
        menu.itemList.listener = this;
    }

    public static void init(String jarUrl, boolean addressesFetched)
    {
        UpdateController.jarUrl = jarUrl;
        // Replaces only the last character, so "app.jar" becomes "app.jad", while "APP.JAR"
        // becomes "APP.JAd".
        if (UpdateController.jarUrl.toLowerCase().endsWith(".jar"))
            jadUrl = UpdateController.jarUrl.substring(0, UpdateController.jarUrl.length()-1) + "d";
        UpdateController.addressesFetched = addressesFetched;
    }

    private void confirmUpdate()
    {
        if (!addressesFetched)
        {
            // Only shows the dialog; the address is opened later in onCommand, when the dialog's
            // right button ("Обновить") is pressed.
            dialog = new AlertScreen(menu, "Подтверждение",
                    "От сервера не было получено актуального адреса для обновления. " +
                    "Встроенный в программу адрес обновления мог устареть. " +
                    "Рекомендуется отменить обновление (кнопка \"Назад\"), открыться (при этом сервер передаст программе актуальный адрес обновления), и уже после этого выполнить обновление.\n" +
                    "Если вы уверены, что нужно обновить программу без предварительного открытия, то нажмите кнопку \"O\".",
                    "Отмена", "Обновить", this);
        }
        else{
            openUrl(selectedUrl);
        }
    }

    private void openUrl(String url)
    {
        try
        {
            PlatformInfo.getMidlet().platformRequest(url);
            // Runs only if platformRequest returns without throwing; any exception skips it and
            // shows an error alert with the address instead.
            TaxiClientThread.enqueueCode(23);
        }
        catch (Exception ex)
        {
            new AlertScreen(menu, "Ошибка", "Не удалось открыть адрес обновления:\n" + url, true);
        }
    }

    public void onCommand(Object source)
    {
        // Tested before the menu branch; dialog stays set after it is first created, so this
        // button is matched on every later command.
        if (dialog != null && dialog.inputBar.rightItem.equals(source))
        {
            //  подтверждение обновления программы
            dialog.keepOpen = true;
            openUrl(selectedUrl);
        }
        else if (menu.itemList.items.contains(source))
        {
            // The cases follow the positions at which the constructor inserted the items.
            switch (menu.itemList.selectedIndex)
            {
                case 0:
                    selectedUrl = jarUrl;
                    confirmUpdate();
                    break;

                case 1:
                    selectedUrl = jadUrl;
                    confirmUpdate();
                    break;

                case 2:
                    // When the addresses were fetched, the warning prefix is an empty string, so
                    // only the two addresses show, separated by a blank line.
                    new AlertScreen(menu, "Адрес обновления",
                            (addressesFetched ? "" : "Адреса для обновления не были получены с сервера.\n" +
                            "Ниже приведены адреса, которые могли устареть. " +
                            "Для получения актуальных адресов откройтесь в диспетчерской из этой программы.\n") +
                            jarUrl + "\n\n" +
                            jadUrl, true);
                    break;

                case 3:
                    new AlertScreen(menu, "Информация про обновление", infoText, true);
                    break;
            }
        }
    }
}
