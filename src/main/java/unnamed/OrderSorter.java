/*
 * Gives BinarySearch the owner OnAirOrderList's comparison, with the two arguments passed in
 * swapped order.
 */
package unnamed;

import java.util.Vector;

class OrderSorter extends BinarySearch {
	
	private final OnAirOrderList owner;
	
	OrderSorter(OnAirOrderList owner, Vector vector) {
		super(vector);
		this.owner = owner;
	}

	public byte compare(Object obj1, Object obj2) {
	    // A null obj1 is an empty slot. obj2 is then compared with the order just above the
	    // current selection, and a tie or a selection at index 0 gives -1.
	    if (obj1 == null) {
	      	if (owner.list.selectedIndex == 0) {
	        	return -1;
	        }
	        byte compareResult = OnAirOrderList.sortCompare(owner, (OnAirOrder)obj2, (OnAirOrder)owner.list.items.elementAt(owner.list.selectedIndex - 1));
	        if (compareResult == 0) {
	        	return -1;
	        }
	        return compareResult;
	    }
	    else {
	    	return OnAirOrderList.sortCompare(owner, (OnAirOrder)obj2, (OnAirOrder)obj1);
	    }
	}

}
