package unnamed;

/**
 * Index-based item store. Reads come back as MenuEntry, and writes take any Object.
 */
public interface ItemSource {
   MenuEntry getItem(int index);

   void insert(Object item, int index);

   void setItem(Object item, int index);

   void removeAt(int index);

   int size();
}
