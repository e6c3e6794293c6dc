package unnamed;

/**
 * Type two task
 */
public class TypeTwoTask extends ScheduledTask {
	/**
	 * Create task object
	 * 
	 * @param parent Parent scheduler
	 */
	public TypeTwoTask(TaxiClientThread parent) {
		// Type 2 is the value getTaskType returns for this task.
		super(2, parent);
	}
}
