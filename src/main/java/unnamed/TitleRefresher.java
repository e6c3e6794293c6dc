/*
 * Writes the current time from Clock as the title bar's right text, then repeats every 15 seconds.
 */
package unnamed;

final class TitleRefresher extends DelayedTask {
    public void run() {
      TitleBar.setCurrentText(Clock.format(Clock.now(), false));
      this.schedule(15000L);
   }
}
