package unnamed;

public class BaseEvent {
   /**
    * -1 stands for no selected index.
    */
   public int selectedIndex = -1;
}
