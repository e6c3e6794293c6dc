package unnamed;

/**
 * Row 0 is an added "off" entry; the other rows are shifted by one from the base list.
 */
public class SectorFilterScreen extends SectorList{

    public SectorFilterScreen(StackScreen parent){
        super(parent);
        screen.setTitle("Фильтр эфира по сектору");
        screen.softKeys.setLabel("Установить");
    }

    protected void openSelected(){
        String value;
        if (list.selectedIndex==0)
        {
            // An empty value turns the sector filter off.
            value="";
        }
        else
        {
            value=(String)ServerAddresses.addresses.elementAt(list.selectedIndex-1);
        }
        TaxiClientThread.enqueue(new SettingsItem(value));
        MainScreen.reloadList();
    }

    protected int mapIndex(int index){
        return index+1;
    }

    public ListItem itemAt(int index){
        if (index!=0)
        {
            return super.itemAt(index-1);
        }
        else
        {
            return new ListItem(" ВЫКЛЮЧИТЬ");
        }
    }

    public int size(){
        return super.size()+1;
    }
    
    
}
