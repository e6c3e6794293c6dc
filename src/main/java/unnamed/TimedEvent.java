package unnamed;

/**
 * Event with time, flag and text
 */
public class TimedEvent extends BaseEvent {
	/**
	 * Event time
	 */
	public long time;

	/**
	 * Event is active
	 */
	public boolean active;

	/**
	 * Event message
	 */
	public String text;
}
