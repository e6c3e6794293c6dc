/*
 * Keeps one list of on-air orders, hot or preliminary, sorted inside a ScrollList on its own
 * screen. New orders are placed by OrderSorter, a binary search over list.items that calls back
 * into compareOrders, so the comparators here define the order. A null element is an empty slot
 * left where a selected order was removed. It shows the "Заказ удален" label, is skipped by
 * findIndex and by the re-sort, and is dropped by removeEmptySlots or once the selection leaves
 * it. syncOrders brings the list in line with a given set of orders by removing, adding and
 * updating.
 */
package unnamed;

import java.util.Vector;

public class OnAirOrderList implements CommandListener {

    public boolean modified = false;
    /**
     * Counts orders added through addOrder minus those removed. Moves made during updateOrder
     * leave it unchanged.
     */
    private int orderCount = 0;
    public StackScreen screen;
    public ScrollList list;
    private boolean hot;
    private int sortMode = 0;
    private int mode = 1;
    private BinarySearch sorter;
    private String[] labels = { "Заказ удален", null };

    public OnAirOrderList(boolean hot, int mode) {
		this.mode = mode;
		this.hot = hot;
		screen = new StackScreen("");
		list = new OrderItemList(this, 2, this);
		screen.setContent(list);
		screen.inputBar.setRightText("Смотреть");
		screen.inputBar.rightItem.setListener(this);
		list.listener = this;
		list.overscrollPercent = 50.0;
		list.fixedBounds = true;
		list.layoutMode = 1;
		list.dragEnabled = true;
		sorter = new OrderSorter(this, list.items);
    }

    public void onShow(StackScreen stackScreen) {
		removeEmptySlots();
		// Cursor mode 1 selects the first order and allows full overscroll. Any other mode leaves
		// nothing selected, with half overscroll.
		if (SettingsStore.getAirCursorMode() == 1) {
			list.layoutMode = 2;
			list.overscrollPercent = 100.0;
			list.selectItem((list.getCount() > 0) ? 0 : -1, false);
		} else {
			list.layoutMode = 1;
			list.overscrollPercent = 50.0;
			list.selectItem(-1, false);
		}
		screen.showOver(stackScreen);
    }

    public void addOrder(OnAirOrder entry) {
    	insertOrder(entry, true);
    }

    private void insertOrder(OnAirOrder entry, boolean countOrder) {
		int place = sorter.findIndex(entry);
		list.insertItem(entry, place);
		if (list.items.size() == 1) {
		    list.selectItem(-1, false);
		}
		if (countOrder) {
		    orderCount++;
		}
    }

    public boolean updateOrder(OnAirOrder entry) {
		int pos = findIndex(entry.id);
		if (pos < 0) {
		    return false;
		}
		OnAirOrder oldEntry = (OnAirOrder)list.items.elementAt(pos);
		// Nothing changes when every compared field is equal. The id already matches, and kind is
		// not compared.
		if (oldEntry.timed == entry.timed && oldEntry.lines[0].equals(entry.lines[0]) && oldEntry.lines[1].equals(entry.lines[1]) && oldEntry.type == entry.type && oldEntry.group == entry.group && oldEntry.priority == entry.priority && oldEntry.deadline == entry.deadline) {
		    return false;
		}
		int newpos = sorter.findIndex(entry);
		boolean move = true;
		// sorter.findIndex runs while the old entry is still in the list, so a result of pos or
		// pos + 1 means the same spot. A result of pos + 2 past a null slot is also the same spot.
		// Example: an entry at 3 whose new place is 4 is just replaced in place.
		if (newpos == pos || newpos == pos + 1) {
		    move = false;
		}
		if (newpos == pos + 2 && list.items.elementAt(pos + 1) == null) {
		    move = false;
		}
		if (move) {
		    boolean isSelected = false;
		    if (list.selectedIndex == pos) {
		    	isSelected = true;
		    }
		    int selectedOffset = 0;
		    if (isSelected) {
		    	// The selected order's on-screen offset is saved so alignSelection can show it at
		    	// the same height after it is removed and reinserted.
		    	selectedOffset = list.getSelectedOffset();
		    }
		    list.removeItem(pos);
		    insertOrder(entry, false);
		    if (isSelected) {
		    	list.alignSelection(selectedOffset);
		    }
		} else {
		    list.setItem(entry, pos);
		}
		return true;
    }

    public boolean removeOrder(int id) {
		int index = findIndex(id);
		if (index == -1) {
		    return true;
		}
		// Returns false when the selected order is turned into an empty slot, because the index
		// still holds an element. syncOrders relies on this to step past that slot.
		boolean keep = true;
		orderCount--;
		if (index == list.selectedIndex) {
		    list.setItem(null, index);
		    keep = false;
		} else {
		    list.removeItem(index);
		}
		if (list.items.size() == 1 && list.items.firstElement() == null) {
		    list.removeItem(0);
		}
		return keep;
    }

    public boolean syncOrders(Vector orders) {
		boolean isUpdated = false;
		int i = 0;
		// i only advances when the element at i stays in place. After a removal that returns true,
		// the next element has shifted into i.
		while (i < list.items.size()) {
		    OnAirOrder histEntry = (OnAirOrder)list.items.elementAt(i);
		    if (histEntry != null) {
				boolean isLocal = true;
				for (int j = 0; j < orders.size(); j++) {
				    if (histEntry.id == ((OnAirOrder)orders.elementAt(j)).id) {
						isLocal = false;
						break;
				    }
				}
				if (isLocal) {
					if (!removeOrder(histEntry.id)) {
				    	i++;
					}
				} else {
					i++;
				}
		    } else {
		    	i++;
		    }
		}
		// Second pass: orders not yet listed are added and counted, and listed ones are updated.
		// Either one marks the list as changed.
		for (int i2 = 0; i2 < orders.size(); i2++) {
		    boolean needInsert = findIndex(((OnAirOrder)orders.elementAt(i2)).id) == -1;
		    if (needInsert) {
				addOrder((OnAirOrder)orders.elementAt(i2));
				isUpdated = true;
		    } else if (updateOrder((OnAirOrder)orders.elementAt(i2))) {
		    	isUpdated = true;
		    }
		}
		return isUpdated;
    }

    public int findIndex(int id) {
		int size = list.items.size();
		for (int i = 0; i < size; i++) {
		    OnAirOrder histEntry = (OnAirOrder)list.items.elementAt(i);
		    if (histEntry != null && histEntry.id == id) {
		    	return i;
		    }
		}
		return -1;
    }

    public boolean containsOrder(OnAirOrder entry) {
    	return findIndex(entry.id) != -1;
    }

    public int getOrderCount() {
    	return orderCount;
    }

    /**
     * Re-sorts in place with a swap sort: for each position i, any later order that compareOrders
     * ranks ahead of it is swapped in, and null slots are left where they are. The selected order
     * is then found again by its id and realigned to its old offset. A selected empty slot records
     * id -1.
     */
    public void setSortMode(int mode) {
		if (sortMode == mode) {
			return;
		}
		sortMode = mode;
		int listSize = list.items.size();
		if (listSize < 2) {
			return;
		}
		int selectedIndex = list.selectedIndex;
		int id = 0;
		if (selectedIndex != -1) {
			if (list.items.elementAt(selectedIndex) == null) {
				id = -1;
			} else {
				id = ((OnAirOrder)list.items.elementAt(selectedIndex)).id;
			}
		}
		int selectedOffset = list.getSelectedOffset();
		for (int i = 0; i < listSize - 1; i++) {
		    OnAirOrder entry1 = (OnAirOrder)list.items.elementAt(i);
		    if (entry1 != null) {
				for (int j = i + 1; j < listSize; j++) {
				    OnAirOrder entry2 = (OnAirOrder)list.items.elementAt(j);
				    // Example in a hot list: deadlines 30 at i and 50 at j make compareByDeadline
				    // return -1, so 50 moves ahead of 30.
				    if (entry2 != null && compareOrders(entry1, entry2) == -1) {
						list.removeItem(j);
						list.removeItem(i);
						list.insertItem(entry2, i);
						list.insertItem(entry1, j);
						// entry1 now holds the element at i, so later j values are compared
						// against it.
						entry1 = entry2;
					}
				}
			}
		}
		if (selectedIndex != -1) {
		    list.selectItem(findIndex(id), false);
		    list.alignSelection(selectedOffset);
		}
    }

    public void updateTitle() {
		String s = "Эфир ";
		if (hot) {
		    if (mode == 1) {
		    	s = "Эфир гор. ";
		    }
		} else {
		    s = "Эфир пред. ";
		}
		screen.setTitle(s + getOrderCount());
    }

    private byte compareOrders(OnAirOrder first, OnAirOrder second) {

    	// Sort mode 1 compares by group first. Ties, and every other mode, fall through to
    	// deadline for a hot list or priority otherwise, and then to id.
    	switch (sortMode) {
    	case 1:
    		byte compareResult = compareByGroup(first, second);
    		if (compareResult != 0) {
    			return compareResult;
    		}
    		break;
    	}

		byte compareResult;
		if (hot) {
		    compareResult = compareByDeadline(first, second);
		} else {
		    compareResult = compareByPriority(first, second);
		}
		if (compareResult != 0) {
		    return compareResult;
		}
		
		compareResult = compareById(first, second);
		if (compareResult != 0) {
		    return compareResult;
		}
		return 0;

    }

    private byte compareById(OnAirOrder first, OnAirOrder second) {
		if (first.id > second.id) {
		    return 1;
		}
		if (first.id < second.id) {
		    return -1;
		}
		return 0;
    }

    private byte compareByPriority(OnAirOrder first, OnAirOrder second) {
		if (first.priority < second.priority) {
		    return 1;
		}
		if (first.priority > second.priority) {
		    return -1;
		}
		return 0;
    }

    private byte compareByDeadline(OnAirOrder first, OnAirOrder second) {
		// A zero deadline ranks above any non-zero one, and two zeros are equal. Example: (0, 40)
		// gives 1 and (40, 0) gives -1.
		if (first.deadline > second.deadline && second.deadline != 0L || (first.deadline == 0L && second.deadline != 0L)) {
		    return 1;
		}
		if (first.deadline < second.deadline || (first.deadline != 0L && second.deadline == 0L)) {
		    return -1;
		}
		return 0;
    }

    private byte compareByGroup(OnAirOrder first, OnAirOrder second) {
		// Only groups 0 and 1 are told apart, with 1 giving -1 against 0. Any other pair is a tie.
		if (first.group == 0 && second.group == 1) {
		    return 1;
		}
		if (first.group == 1 && second.group == 0) {
		    return -1;
		}
		return 0;
    }

    private void removeEmptySlots() {
		// Walks from the end so that removals do not shift the indices still to be visited.
		for (int i = list.items.size() - 1; i >= 0; i--) {
		    if (list.items.elementAt(i) == null) {
		    	list.removeItem(i);
		    }
		}
    }

    public void onCommand(Object source) {
		if (screen.inputBar.rightItem.equals(source)) {
	          // The list's listener is this object, so the selected item goes through the DataItem
	          // branch below.
	          list.listener.onCommand(list.selectedItem);
		} else if (source instanceof DataItem) {
	        DataItem item = (DataItem)source;
	        // Empty slots are built unselectable by OrderItemList.getItem, so they open nothing.
	        if (!item.selectable) {
	            return;
	        }
	        OrderAcceptScreen.show(screen, (OnAirOrder)item.data);
		} else if (screen.topBar.equals(source)) {
	          list.selectItem(-1, false);
		}
    }
    
    static String[] getLabels(OnAirOrderList list) {
    	return list.labels;
    }
    
    static byte sortCompare(OnAirOrderList list, OnAirOrder first, OnAirOrder second) {
    	return list.compareOrders(first, second);
    }

}
