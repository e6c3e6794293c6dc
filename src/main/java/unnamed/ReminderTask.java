/*
 * Timer task that plays alert mode 4 on each run.
 */
package unnamed;

import java.util.TimerTask;

class ReminderTask extends TimerTask {
    ReminderTask() {
    }

    public void run() {
        AlertPlayer.playAlert(4);
    }
}
