package unnamed;

/**
 * Timeout for the next packet from the server: when it fires, the connection is dropped
 */
public class PingTimeoutTask extends ScheduledTask {
	/**
	 * Create task object
	 * 
	 * @param parent Parent scheduler
	 */
	public PingTimeoutTask(TaxiClientThread parent) {
		// Type 1 is the value getTaskType returns for this task.
		super(1, parent);
	}
}
