/*
 * Shows a menu of three server slots taken from SettingsStore. Empty slots are made unselectable,
 * and the active slot is marked with "*" and preselected. Choosing a selectable slot saves its
 * index, opens a waiting alert over the menu and queues code 1 on TaxiClientThread.
 */
package unnamed;

public class IpSelectionScreen implements CommandListener{

    private MenuScreen menu;
    private String[] addresses;
    
    public IpSelectionScreen(StackScreen parent){
        menu=new MenuScreen("Открыться");
        // Slots 0 to 2 of this array are labelled 1 to 3 in the menu.
        addresses=SettingsStore.getServers();
        int activeIndex=SettingsStore.getServerIndex();
        int selectedIndex=0;
        // Assumes getServers returns at least three entries.
        for (int i=0;i<3;i++)
        {
            ListItem item=new ListItem("IP-адрес "+(i+1));
            if (addresses[i]==null || addresses[i].equals(""))
            {
                item.selectable=false;
            }
            else
            if (i==activeIndex)
            {
                item=new ListItem(new String[]{"IP-адрес "+(i+1),"*"});
                selectedIndex=i;
            }
            menu.itemList.addItem(item,i);
        }
        menu.itemList.selectItem(selectedIndex,false);
        menu.itemList.listener=this;
        menu.showOver(parent);
    }

    public void onCommand(Object source){
        if (source instanceof ListItem)
        {
            if (((ListItem)source).selectable)
            {
                // The list index equals the server slot because items were added at positions 0 to
                // 2 in slot order.
                SettingsStore.saveServerIndex(menu.itemList.selectedIndex);
                new AlertScreen(menu,"Ожидание...","Загружаем информацию, соединяемся с диспетчерской и отправляем позывной...",false);
                TaxiClientThread.enqueueCode(1);
            }
        }
    }
    
}
