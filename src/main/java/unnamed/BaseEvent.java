package unnamed;

public class BaseEvent {
   /**
    * Record id in its store; -1 stands for none.
    */
   public int recordId = -1;
}
