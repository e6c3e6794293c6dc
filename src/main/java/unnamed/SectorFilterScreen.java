/*
 * Extends the sector list with an extra first row, " ВЫКЛЮЧИТЬ", which shifts every sector down by
 * one position. Confirming queues a FilterCommand with the chosen sector name, or an empty value
 * for the first row, then reloads the main list.
 */
package unnamed;

public class SectorFilterScreen extends SectorList{

    public SectorFilterScreen(StackScreen parent){
        super(parent);
        screen.setTitle("Фильтр эфира по сектору");
        screen.inputBar.setCenterText("Установить");
    }

    protected void openSelected(){
        String value;
        if (list.selectedIndex==0)
        {
            value="";
        }
        else
        {
            // Subtracting one undoes the extra row; list index 3, for example, sends Sectors.names
            // element 2.
            value=(String)Sectors.names.elementAt(list.selectedIndex-1);
        }
        TaxiClientThread.enqueueCommand(new FilterCommand(value));
        MainScreen.reloadList();
    }

    /**
     * Adds one to an index so it accounts for the extra first row.
     */
    protected int mapIndex(int index){
        return index+1;
    }

    public ListItem getItem(int index){
        if (index!=0)
        {
            return super.getItem(index-1);
        }
        else
        {
            return new ListItem(" ВЫКЛЮЧИТЬ");
        }
    }

    public int getCount(){
        return super.getCount()+1;
    }
    
    
}
