package unnamed;

/**
 * Type three task
 */
public class TypeThreeTask extends ScheduledTask {
	/**
	 * Create task object
	 * 
	 * @param parent Parent scheduler
	 */
	public TypeThreeTask(TaxiClientThread parent) {
		// Type 3 is the value getTaskType returns for this task.
		super(3, parent);
	}
}
