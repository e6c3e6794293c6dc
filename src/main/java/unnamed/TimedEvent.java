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
	 * Message has been read
	 */
	public boolean read;

	/**
	 * Event message
	 */
	public String text;
}
