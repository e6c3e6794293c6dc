package unnamed;

/**
 * Type four task
 */
public class TypeFourTask extends ScheduledTask {
	/**
	 * Create task object
	 * 
	 * @param parent Parent scheduler
	 */
	public TypeFourTask(TaxiClientThread parent) {
		// Type 4 is the value getTaskType returns for this task.
		super(4, parent);
	}
}
