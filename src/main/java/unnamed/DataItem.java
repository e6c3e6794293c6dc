/*
 * A list item that carries an arbitrary payload object next to its label, for handlers to read
 * back when it is chosen.
 */
package unnamed;

public class DataItem extends ListItem {
   public Object data = null;

   public DataItem(String label, Object data) {
      super(label);
      this.data = data;
   }

   public DataItem(String[] lines, Object data) {
      super(lines);
      this.data = data;
   }
}
