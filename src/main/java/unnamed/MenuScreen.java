/*
 * Screen holding a numbered menu list with an OK right key that activates the selected item, while
 * the left key keeps StackScreen's back behaviour.
 */
package unnamed;

public class MenuScreen extends StackScreen {
   private static String digitsImagePath = "/Digits.png";
   /**
    * Icons are looked up by this hash of the image path, matching the strip loaded in the static
    * block.
    */
   private static int digitsImageId = digitsImagePath.hashCode();
   public ScrollList itemList;

   static {
      IconRenderer.loadStrip(digitsImagePath);
   }

   public MenuScreen(String title) {
      super(title);
      this.itemList = new MenuList(this);
      this.inputBar.setRightText("Ок");
      this.inputBar.rightItem.setListener(this);
      this.setContent(this.itemList);
   }

   // the first nine items get a digit icon matching their key
   private void refreshNumbering() {
      for(int i = 0; i < this.itemList.items.size(); ++i) {
         ListItem item = this.itemList.getItem(i);
         if(i < 9) {
            item.iconId = digitsImageId;
            item.iconIndex = i;
         } else {
            // Items from the tenth on have no digit key, so their icon is cleared.
            item.iconId = 0;
            item.iconIndex = -1;
         }

         // Writes the changed item back so the list sees the new icon.
         this.itemList.setItem(item, i);
      }

   }

   public void onCommand(Object source) {
      if(this.inputBar.rightItem.equals(source)) {
         this.itemList.activateSelected();
      } else {
         super.onCommand(source);
      }

   }

   /**
    * Empty hook called by MenuList on each selection change; subclasses can override it.
    */
   public void onSelectionChanged(int oldIndex, int newIndex) {
   }

   /**
    * Lets MenuList, which cannot call the private method, trigger renumbering.
    */
   static void refreshItems(MenuScreen screen) {
      screen.refreshNumbering();
   }
}
