package unnamed;

/**
 * Index-based item store. Reads come back as ListItem, and writes take any Object.
 */
public interface ItemSource {
   ListItem getItem(int index);

   void insertItem(Object item, int index);

   void setItem(Object item, int index);

   void removeItem(int index);

   int getCount();
}
