package unnamed;

/**
 * Poll task
 */
public class PollTask extends ScheduledTask {
	/**
	 * Create task object
	 * 
	 * @param parent Parent scheduler
	 */
	public PollTask(TaxiClientThread parent) {
		// Type 4 is the value getTaskType returns for this task.
		super(4, parent);
	}
}
