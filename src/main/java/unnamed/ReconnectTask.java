package unnamed;

/**
 * Reconnect task
 */
public class ReconnectTask extends ScheduledTask {
	/**
	 * Create task object
	 * 
	 * @param parent Parent scheduler
	 */
	public ReconnectTask(TaxiClientThread parent) {
		// Type 2 is the value getTaskType returns for this task.
		super(2, parent);
	}
}
