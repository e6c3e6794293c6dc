/*
 * Screen showing a scroll list with an OK right key that activates the selected entry; firstLine
 * trims text to what precedes the first newline.
 */
package unnamed;

public class TextScreen extends StackScreen {
   public ScrollList itemList;

   public TextScreen(String title) {
      super(title);
      this.itemList = new TextScreenList(this);
      this.inputBar.setRightText("Ок");
      this.inputBar.rightItem.setListener(this);
      this.setContent(this.itemList);
   }

   public static String firstLine(String text) {
      if(text == null) {
         return null;
      } else {
         int newline;
         // 10 is '\n': "a\nb" gives "a", and text without a newline comes back whole.
         return (newline = text.indexOf(10)) < 0?text:text.substring(0, newline);
      }
   }

   public void onCommand(Object source) {
      if(this.inputBar.rightItem.equals(source)) {
         this.itemList.activateSelected();
      } else {
         super.onCommand(source);
      }

   }
}
