package unnamed;

/**
 * Holder for one air order. Every number starts at 0, and both display lines start null until they
 * are filled.
 */
public class OnAirOrder {
	public int id = 0;
	
	public long priority = 0;
	
	// Non-zero when accepting the order asks for an arrival time
	public int timed = 0;
	
	/**
	 * Two display lines. updateOrder calls equals on both, so neither may be null.
	 */
	public String[] lines = new String[2];
	
	public int type = 0;
	
	public int group = 0;
	
	/**
	 * 0 means no deadline. In hot lists such an entry sorts as later than any set deadline.
	 */
	public long deadline = 0;
	
	public int kind = 0;
}
