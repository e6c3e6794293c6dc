/*
 * Keeps the sector name list and the flag for showing sector counts in shared static fields;
 * setNames ignores a null list.
 */
package unnamed;

import java.util.Vector;

public class Sectors {
	public static Vector names=new Vector();
	public static boolean countsShown=false;
	
	public static void setNames(Vector newNames)
	{
		if (newNames==null) return;
		names=newNames;
	}
	
	public static void setCountsShown(boolean status)
	{
		countsShown=status;
	}
}
