package unnamed;

/**
 * Timeout for the server's authorisation: when it fires, the connection is dropped
 */
public class AuthTimeoutTask extends ScheduledTask {
	/**
	 * Create task object
	 * 
	 * @param parent Parent scheduler
	 */
	public AuthTimeoutTask(TaxiClientThread parent) {
		// Type 3 is the value getTaskType returns for this task.
		super(3, parent);
	}
}
