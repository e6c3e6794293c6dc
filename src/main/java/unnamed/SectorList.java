package unnamed;

import java.util.Vector;

/**
 * Sector chooser backed by Sectors.names. It is a read-only source, so insert, set and remove do
 * nothing.
 */
public class SectorList implements CommandListener, ItemSource {

	private static SectorList instance = null;

	protected StackScreen screen;
	protected ScrollList list;
	
	Vector counts = null;

	public SectorList(StackScreen parent) {
		instance = this;
		
		screen = new StackScreen("В сектор");
		list = new ScrollList(this);
		
		screen.inputBar.leftItem.setListener(this);
		screen.inputBar.setCenterText("Встать");
		
		list.listener = this;
		PrefixMatcher matcher = new PrefixMatcher(this);
		matcher.setChild(list);
		screen.setContent(matcher);
		
		resetSelection();
		screen.showOver(parent);
		// Code 32 is sent on open and 33 on every close path, so each open is paired with one
		// close.
		TaxiClientThread.enqueueCode(32);
	}

	/**
	 * Maps a name index to a list row. It is identity here, and both the matcher and the count
	 * refresh go through it.
	 */
	protected int mapIndex(int index) {
		return index;
	}
	
	public ListItem getItem(int index) {
		ListItem item = new ListItem();
		if (Sectors.countsShown) {
			item.texts = new String[2];
			item.texts[1] = "-";
			// Until the first applyCounts, counts is null and "-" is shown.
			if (counts != null)
				item.texts[1] = (String) counts.elementAt(index);
		} else {
			item.texts = new String[1];
		}
		item.texts[0] = (String) Sectors.names.elementAt(index);
		return item;
	}

	public void insertItem(Object val, int index) {
	}

	public void setItem(Object val, int index) {
	}

	public void removeItem(int index) {
	}

	public int getCount() {
		return Sectors.names.size();
	}

	protected void openSelected() {
		String selected = (String) Sectors.names
				.elementAt(list.selectedIndex);
		TaxiClientThread.enqueueCommand(new SectorCommand(selected));
		MainScreen.reloadList();
	}

	public static void resetSelection() {
		if (instance == null)
			return;
		instance.counts = null;
		instance.list.selectItem(0, false);
		instance.list.clearCache();
	}

	public static void applyCounts(BalanceInfo balance) {
		if (instance == null)
			return;
		if (balance.sectorIndexes == null || balance.sectorCounts == null
				|| balance.sectorIndexes.length != balance.sectorCounts.length)
			return;
		
		if (instance.counts == null) {
			instance.counts = new Vector();
			// The Vector is sized to the sector count with null entries. Incoming indexes at or
			// beyond that size are skipped.
			instance.counts.setSize(Sectors.names.size());
		}

		for (int i = 0; i < balance.sectorIndexes.length; i++) {
			int index = balance.sectorIndexes[i];
			if (index >= instance.counts.size())
				continue;
			
			int value = balance.sectorCounts[i];
			// A zero count is stored as null rather than "0".
			instance.counts.setElementAt(value == 0 ? null : ""+value, index);
			instance.list.refreshItem(instance.mapIndex(index));
		}
	}

	public void onCommand(Object data) {
		if (screen.inputBar.leftItem.equals(data)) {
			TaxiClientThread.enqueueCode(33);
			screen.parentScreen.activate();
			// Clearing instance stops later applyCounts and resetSelection calls from touching a
			// closed screen.
			instance = null;
		} else if (screen.inputBar.centerItem.equals(data)
				|| (data instanceof ListItem)) {
			// A second press before the screen closes finds instance already cleared and is ignored.
			if (list.getCount() == 0 || instance != this)
				return;
			TaxiClientThread.enqueueCode(33);
			instance.openSelected();
			instance = null;
		}
	}

}
