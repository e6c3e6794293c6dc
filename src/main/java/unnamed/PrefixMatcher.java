/*
 * A text input that, on each change, selects in the owner's list the first sector name starting
 * with the typed text, using owner.mapIndex to turn the name position into a list position.
 */
package unnamed;

class PrefixMatcher extends TextInput {
	
	private final SectorList owner;

	PrefixMatcher(SectorList owner) {
		this.owner = owner;
	}
	
    public void onTextChanged(String text) {
            if (text.equals("")) {
                    // reset
                    owner.list.selectItem(0, false);
                    return;
            }
            for (int i = 0; i < Sectors.names.size(); i++) {
                    String value = (String) Sectors.names.elementAt(i);
                    // Matching is case-sensitive, and only the first match is used.
                    if (value.startsWith(text)) {
                            // The selection is reset to item 0 before the match is selected.
                            owner.list.selectItem(0, false);
                            owner.list.selectItem(owner.mapIndex(i), true);
                            break;
                    }
            }
    }
    
}
