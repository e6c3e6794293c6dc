package unnamed;

import java.util.TimerTask;

/**
 * Base scheduler task
 */
public abstract class ScheduledTask extends TimerTask {
	/**
	 * Task type
	 */
	private int taskType;

	/**
	 * Parent scheduler
	 */
	private TaxiClientThread scheduler;

	/**
	 * Run synchronization object
	 */
	private final Object runLock = new Object();

	/**
	 * Task done event
	 */
	private boolean done = false;

	/**
	 * Create task object
	 * 
	 * @param type    Task type identifier
	 * @param tracker Parent scheduler
	 */
	protected ScheduledTask(int type, TaxiClientThread tracker) {
		taskType = type;
		scheduler = tracker;
	}

	/**
	 * Get task type
	 * 
	 * @return Task type
	 */
	public int getTaskType() {
		return taskType;
	}

	/**
	 * Execute this task
	 */
	public void run() {
		// done is set under runLock so that cancel can wait until a posted run has finished.
		synchronized (runLock) {
			TaxiClientThread.enqueue(new TaskItem(this));
			done = true;
			runLock.notify();
		}
	}

	/**
	 * Cancel this task, waiting for a running execution to finish
	 * 
	 * @return Always true
	 */
	public boolean cancel() {
		synchronized (runLock) {
			// When TimerTask.cancel returns false, the task has run or is running, so this waits
			// until done is set; a task that was never scheduled would keep this waiting. A task
			// cancelled before it ran is done too, so a second cancel returns at once.
			if (!super.cancel()) {
				while (!done) {
					try {
						runLock.wait();
					} catch (InterruptedException ie) {
					}
				}
			}
			done = true;
		}
		return true;
	}
}
