/*
 * Ticks a shared one-second countdown, writing each remaining time into the owner's time item and,
 * once it reaches zero, turning the light on instead of rescheduling.
 */
package unnamed;

class BacklightWatcher extends DelayedTask {
    private final BacklightCheckForm owner;

    BacklightWatcher(BacklightCheckForm owner) {
        this.owner = owner;
    }

    public void run() {
        BacklightScreen.decrementRemaining(1);
        // The decrement comes first, so a count of 1 ends on this tick.
        if (BacklightScreen.getRemainingSeconds() > 0) {
            BacklightScreen.getTimeItem(BacklightCheckForm.getOwner(this.owner)).setText(BacklightCheckForm.getOwner(this.owner).formatTime(BacklightScreen.getRemainingSeconds()));
            this.schedule(1000L);
        } else {
            BacklightController.getInstance().turnOnLight();
            BacklightScreen.getTimeItem(BacklightCheckForm.getOwner(this.owner)).setText("Подсветка включена");
        }

        BacklightScreen.getForm(BacklightCheckForm.getOwner(this.owner)).invalidate();
    }
}
