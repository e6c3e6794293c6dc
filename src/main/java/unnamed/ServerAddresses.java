package unnamed;

import java.util.Vector;

/**
 * Shared address list; setAddresses ignores null so the list is never null.
 */
public class ServerAddresses {
	public static Vector addresses=new Vector();
	public static boolean ready=false;
	
	public static void setAddresses(Vector addrs)
	{
		if (addrs==null) return;
		addresses=addrs;
	}
	
	public static void setReady(boolean status)
	{
		ready=status;
	}
}
