/*
 * Draws OnAirOrderList's items, building a DataItem for each element on demand. The item's text
 * comes from the order's two lines or, for a null empty slot, from the owner's label pair, and an
 * empty slot's item cannot be selected.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

class OrderItemList extends ScrollList {
	
	private final OnAirOrderList owner;
	private final OnAirOrderList topBarListener;
	
	OrderItemList(OnAirOrderList owner, int layoutMode, OnAirOrderList topBarListener) {
		super(layoutMode);
		this.owner = owner;
		this.topBarListener = topBarListener;
	}
	
	public void paint(Graphics g, int w, int h) {
		super.paint(g, w, h);
		// The title bar listener is set on the first paint that finds none, so taps on the title
		// reach OnAirOrderList.onCommand.
		if (owner.screen.topBar.listener == null) {
	          owner.screen.topBar.setListener(topBarListener);
	    }
	}
	
	public void onSelectionChanged(int oldIndex, int newIndex) {
		if (oldIndex < 0 || oldIndex >= items.size()) {
			return;
	    }
	    // Drop an empty slot once the selection has moved off it
	    if (items.elementAt(oldIndex) == null && (selectedIndex < 0 || selectedIndex >= items.size() || items.elementAt(selectedIndex) != null)) {
	          removeItem(oldIndex);
	    }
	}
	
	public void keyPressed(int key) {
		// '*' clears the selection, as the hint text on the view settings screens describes.
		if (key == Canvas.KEY_STAR) {
			selectItem(-1, false);
	    }
	    super.keyPressed(key);
	}
	
	public ListItem getItem(int index) {
	    OnAirOrder entry = (OnAirOrder)items.elementAt(index);
	    String[] lines;
	    if (entry == null) {
	    	lines = OnAirOrderList.getLabels(owner);
	    } else {
	    	// The lines go into a new array, so the item does not share the order's own array.
	    	lines = new String[2];
	    	lines[0] = entry.lines[0];
	    	lines[1] = entry.lines[1];
	    }
	    ListItem item = new DataItem(lines, entry);
	    item.selectable = (entry != null);
	    return item;
	}

}
