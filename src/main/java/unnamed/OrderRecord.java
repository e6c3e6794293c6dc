/*
 * Plain data holder for one order record, with public fields and no behaviour.
 */
package unnamed;

public class OrderRecord extends BaseEvent {
   public int orderNumber;
   public int state;
   public long timeMillis;
   public String description;
   public String text;
   public boolean selected;
   public boolean completed;
}
