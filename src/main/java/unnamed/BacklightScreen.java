/*
 * Builds a countdown screen with a hint line and the remaining time, shown over the caller's
 * screen; its left soft key returns to that parent. The remaining seconds live in a static field
 * shared by every instance. The timer reference belongs to each instance, and BacklightCheckForm's
 * paint and hide handlers set and clear it through the static accessors.
 */
package unnamed;

public class BacklightScreen implements CommandListener
{

    private final String highlightHint = "Подсветка включится через:";
    private final String highlightOn = "Подсветка включена";
    private final String checkTitle = "Проверка подсветки";
    private final String cancelLabel = "Отмена";
    private final String secondsUnit = "секунд";
    private final String minutesUnit = "мин.";
    /**
     * This field is static, so constructing another screen resets the count that
     * decrementRemaining and getRemainingSeconds work on.
     */
    private static int remainingSeconds;
    private StackScreen form;
    private FormText hintItem;
    private FormText timeItem;
    private DelayedTask timer = null;

    BacklightScreen(StackScreen parentForm, int initialSeconds)
    {
        remainingSeconds = initialSeconds;
        timeItem = new FormText(formatTime(initialSeconds));
        form = new BacklightCheckForm(this, checkTitle);

        form.inputBar.setLeftText(cancelLabel);
        form.inputBar.leftItem.setListener(this);
        ScrollPanel list = new ScrollPanel(form, false);
        form.setContent(list);

        hintItem = new FormText(highlightHint);
        list.addItem(hintItem);
        timeItem = new FormText(formatTime(initialSeconds));
        list.addItem(timeItem);

        form.showOver(parentForm);
    }

    public String formatTime(int seconds)
    {
        // Splits the value into whole minutes and leftover seconds: 125 gives 2 and 5, returned as
        // "2 мин. 5 секунд", while 59 gives only "59 секунд".
        int minutes = seconds / 60;
        seconds -= minutes * 60;
        if(minutes == 0)
            return String.valueOf(seconds) + " " + secondsUnit;
        return String.valueOf(minutes) + " " + minutesUnit + " " + String.valueOf(seconds) + " " + secondsUnit;
    }

    public void onCommand(Object action)
    {
        if(form.inputBar.leftItem.equals(action))
            form.parentScreen.activate();
    }

    static DelayedTask getTimer(BacklightScreen screen)
    {
        return screen.timer;
    }

    static DelayedTask setTimer(BacklightScreen screen, DelayedTask timer)
    {
        return screen.timer = timer;
    }

    static int decrementRemaining(int amount)
    {
        // Returns the new value with no lower bound, so the count can drop below zero.
        return remainingSeconds = remainingSeconds - amount;
    }

    static int getRemainingSeconds()
    {
        return remainingSeconds;
    }

    static FormText getTimeItem(BacklightScreen screen)
    {
        return screen.timeItem;
    }

    static StackScreen getForm(BacklightScreen screen)
    {
        return screen.form;
    }
}
