/*
 * List used inside MenuScreen that renumbers the digit icons whenever items are inserted or
 * removed, and lets number keys pick items directly.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

class MenuList extends ScrollList {
   private final MenuScreen screen;

   MenuList(MenuScreen screen) {
      this.screen = screen;
   }

   public void insertItem(Object item, int index) {
      super.insertItem(item, index);
      MenuScreen.refreshItems(this.screen);
      // The first item inserted into an empty list becomes selected, so a freshly filled menu has
      // a selection.
      if(this.screen.itemList.items.size() == 1) {
         this.setSelectedIndex(0);
      }

   }

   public void removeItem(int index) {
      super.removeItem(index);
      MenuScreen.refreshItems(this.screen);
   }

   public void keyPressed(int keyCode) {
      // keys '1'..'9' pick and activate the matching item
      if(keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9 && keyCode - Canvas.KEY_NUM1 < this.screen.itemList.items.size()) {
         this.selectItem(keyCode - Canvas.KEY_NUM1, false);
         this.activateSelected();
      }

      super.keyPressed(keyCode);
   }

   public void onSelectionChanged(int oldIndex, int newIndex) {
      this.screen.onSelectionChanged(oldIndex, newIndex);
   }
}
