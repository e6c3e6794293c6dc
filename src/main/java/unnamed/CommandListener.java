package unnamed;

/**
 * Receives the activation of a soft key, menu entry, list row or form item; source is the object
 * that was activated.
 */
public interface CommandListener {
   /**
    * FormItem passes itself as source, so one listener can serve several items.
    */
   void onCommand(Object source);
}
