/*
 * Edits the tariff filter: an on/off toggle, three decimal fields (minimum fare cost, kilometres
 * included in the minimum fare, rate per kilometre) and a choice of combining with the sector
 * filter by AND or OR. Values are loaded from SessionStore on construction. The toggle's handler
 * makes the other inputs focusable only while the toggle is checked. Applying validates all three
 * numbers, saves them and queues a filter command for the client thread. It then either reloads
 * the main list or returns to the parent screen.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public class TariffFilterScreen implements CommandListener
{
    /**
     * Field initializers run in order, so form exists before contentForm is built from it.
     */
    StackScreen form = new StackScreen("Фильтр по тарифу");
    private ScrollPanel contentForm = new ScrollPanel(form, false);

    // Фильтр включен
    private CheckBox filterEnabled;
    // Поле для Стоимости минималки
    private InputField minCostField;
    // Поле для км в минималке
    private InputField minKmField;
    // Поле для Тарифа за 1км
    private InputField ratePerKmField;
    // радио-кнопка для выбора опции: сектор И тариф/сектор ИЛИ тариф
    private ChoiceGroup sectorChoice;

    public TariffFilterScreen(StackScreen parent)
    {
        form.setContent(contentForm);
        // Прописываем чек-бокс
        filterEnabled = StackScreen.createToggle("Фильтр включен", contentForm);
        filterEnabled.checked = SessionStore.isFilterEnabled();
        filterEnabled.setFocused(true);
        filterEnabled.setListener(this);

        // Стоимость минималки
        contentForm.addItem(new FormText("Стоимость минималки:"));
        minCostField = StackScreen.createInputField("Стоимость минималки", Double.toString(SessionStore.getMinFare()), contentForm);
        minCostField.setConstraints(TextField.DECIMAL);

        // Кол-во км в минималке
        contentForm.addItem(new FormText("Км в минималке:"));
        minKmField = StackScreen.createInputField("Км в минималке", Double.toString(SessionStore.getKmInMinFare()), contentForm);
        minKmField.setConstraints(TextField.DECIMAL);

        // Тариф за 1 км
        contentForm.addItem(new FormText("Тариф за 1км:"));
        ratePerKmField = StackScreen.createInputField("Тариф за 1км", Double.toString(SessionStore.getRatePerKm()), contentForm);
        ratePerKmField.setConstraints(TextField.DECIMAL);

        // Выбор комбинации с фильтром по сектору
        contentForm.addItem(new FormText("Комбинация с фильтром по сектору:"));
        sectorChoice = StackScreen.createItemGroup(new String[]{"Сектор И тариф", "Сектор ИЛИ тариф"}, null, contentForm);
        // The group has only two buttons, so any stored value other than 0 or 1 falls back to 0,
        // the AND option.
        int sectorChoiceIndex = SessionStore.getCombination();
        if(sectorChoiceIndex != 0 && sectorChoiceIndex != 1)
            sectorChoiceIndex = 0;
        sectorChoice.selectIndex(sectorChoiceIndex);

        form.inputBar.setRightText("Применить");
        form.inputBar.rightItem.setListener(this);
        // Calling the toggle handler once makes the inputs' focusability match the loaded checked
        // state before the form is shown.
        onCommand(filterEnabled);
        form.showOver(parent);
    }

    public void onCommand(Object action)
    {
        if(filterEnabled.equals(action))
        {
            // вкл/выкл элементы фильтрации
            if (!filterEnabled.checked)
            {
                // When the filter is off, the pending selection moves to index 0 before the other
                // inputs stop being focusable.
                contentForm.setPendingSelect(0);
            }
            minCostField.setFocusable(filterEnabled.checked);
            minKmField.setFocusable(filterEnabled.checked);
            ratePerKmField.setFocusable(filterEnabled.checked);
            ((ChoiceItem)sectorChoice.buttons.elementAt(0)).setFocusable(filterEnabled.checked);
            ((ChoiceItem)sectorChoice.buttons.elementAt(1)).setFocusable(filterEnabled.checked);
        }
        else if(form.inputBar.rightItem.equals(action))
        {
            // Проверка корректности введенных данных
            String error = null;
            // Each number is checked separately, and a later error replaces an earlier message, so
            // only the last one is shown. For example, a bad cost together with a negative rate
            // reports only the rate.
            double minCost = 0;
            try
            {
                // parseDouble accepts negative text such as "-5", hence the separate sign check.
                // Empty or malformed text throws and sets the input-error message.
                minCost = Double.parseDouble(minCostField.getText());
                if(minCost < 0)
                    error = "Cтоимость минималки не может быть отрицательной.";
            }
            catch (Throwable e)
            {
                error = "Неверно введена стоимость минималки.";
            }

            double minKm = 0;
            try
            {
                minKm = Double.parseDouble(minKmField.getText());
                if(minKm < 0)
                    error = "Количество километров в минималке не может быть отрицательным.";
            }
            catch (Throwable e)
            {
                error = "Неверно введено количество километров в минималке.";
            }

            double ratePerKm = 0;
            try
            {
                ratePerKm = Double.parseDouble(ratePerKmField.getText());
                if(ratePerKm < 0)
                    error = "Тариф за 1 км не может быть отрицательным.";
            }
            catch (Throwable e)
            {
                error = "Неверно введен тариф за 1 километр.";
            }

            // Nothing is saved or queued while any field is invalid.
            if(error != null)
            {
                new AlertScreen(form, "Ошибка", error, true);
                return;
            }

            // Settings are stored first; then the same values and the selected combination index
            // are queued as a command for the client thread.
            SessionStore.saveSettings(filterEnabled.checked, minCost, minKm, ratePerKm, sectorChoice.getSelectedIndex());

            TaxiClientThread.enqueueCommand(new FilterCommand(filterEnabled.checked, minCost, minKm, ratePerKm, sectorChoice.getSelectedIndex()));

            // When StackScreen.isInChain reports the main form for argument 0, the main list is
            // reloaded. Otherwise the parent screen is activated.
            if(StackScreen.isInChain(MainScreen.mainForm, 0))
                MainScreen.reloadList();
            else
                form.parentScreen.activate();
        }
    }
}
