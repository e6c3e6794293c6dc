/*
 * List for TextScreen that selects the first item once the list holds exactly one, so the OK key
 * has something to activate.
 */
package unnamed;

class TextScreenList extends ScrollList {
   private final TextScreen owner;

   TextScreenList(TextScreen owner) {
      this.owner = owner;
   }

   public void addItem(ListItem item, int index) {
      super.addItem(item, index);
      if(this.owner.itemList.items.size() == 1) {
         this.setSelectedIndex(0);
      }

   }
}
