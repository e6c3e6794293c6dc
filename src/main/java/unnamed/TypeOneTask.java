package unnamed;

/**
 * Type one task
 */
public class TypeOneTask extends ScheduledTask {
	/**
	 * Create task object
	 * 
	 * @param parent Parent scheduler
	 */
	public TypeOneTask(TaxiClientThread parent) {
		// Type 1 is the value getTaskType returns for this task.
		super(1, parent);
	}
}
