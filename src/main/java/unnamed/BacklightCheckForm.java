package unnamed;

import javax.microedition.lcdui.Graphics;

// Форма проверки подсветки, запускающая таймер при первой отрисовке
class BacklightCheckForm extends StackScreen
{
    private final BacklightScreen owner;
    BacklightCheckForm(BacklightScreen owner, String title)
    {
        super(title);
        this.owner = owner;
    }

    /**
     * The timer is created only once, on the first paint; later paints find it already set.
     */
    public void paint(Graphics g, int offsetX, int offsetY)
    {
        super.paint(g, offsetX, offsetY);
        // при первой отрисовке запускаем таймер с интервалом 1000 мс
        if(BacklightScreen.getTimer(owner) == null)
        {
            BacklightScreen.setTimer(owner, new BacklightWatcher(this));
            BacklightScreen.getTimer(owner).schedule(1000L);
        }
    }

    /**
     * Cancels the timer and clears it when the form is hidden, so a later first paint
     * can start a new one.
     */
    public void onHide()
    {
        super.onHide();
        // Останавливаем таймер
        if(BacklightScreen.getTimer(owner) != null)
        {
            BacklightScreen.getTimer(owner).cancel();
            BacklightScreen.setTimer(owner, null);
        }
    }

    /**
     * Static accessor for the owning screen, used from outside this class.
     */
    static BacklightScreen getOwner(BacklightCheckForm form)
    {
        return form.owner;
    }
}
