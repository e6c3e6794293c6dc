/*
 * Provides a single menu for one order with three items: call, conference call and hourly billing,
 * all disabled at first. show stores the order and record id and enables call for a non-blank
 * description and hourly billing for an eligible order. The conference item is enabled only
 * through OrderDetailsScreen.setMenuAllowed. Call dials the description; conference queues a
 * ValueCommand with the order number and 11 and shows a timed alert; hourly billing asks for
 * confirmation before MeterController.startSession.
 */
package unnamed;

import Midlet.MobileTaxiMIDletClass;

public class OrderMenuScreen implements CommandListener{

    /**
     * The constructor assigns menu while this initializer runs. menu has no initializer of its
     * own, so that value is not overwritten afterwards; adding one would reset it.
     */
    private static OrderMenuScreen instance=new OrderMenuScreen();
    private static MenuScreen menu;

    private static OrderRecord order;
    private static int recordId;

    
    private OrderMenuScreen(){
        menu=new MenuScreen("Меню заказа");
        menu.itemList.addItem(new ListItem("Позвонить"),0);
        menu.itemList.addItem(new ListItem("Конференц-связь"),1);
        menu.itemList.addItem(new ListItem("Почасовка"),2);
        setItemEnabled(0,false);
        setItemEnabled(1,false);
        setItemEnabled(2,false);
        menu.itemList.listener=this;
    }
    
    public static void show(StackScreen parent, OrderRecord order, int recordId){
    	OrderMenuScreen.order=order;
    	OrderMenuScreen.recordId=recordId;
        setItemEnabled(0,OrderMenuScreen.order.description!=null && !OrderMenuScreen.order.description.trim().equals(""));
        // Hourly billing is offered only for an order not completed, in state 1, while the meter
        // is enabled.
        setItemEnabled(2,!order.completed && order.state==1 && MeterController.isEnabled());
        menu.showOver(parent);
    }
    
    public static void setItemEnabled(int index, boolean enabled){
        // Indices are 0 call, 1 conference, 2 hourly billing. The item is changed and then written
        // back through setItem at the same position.
        ListItem item=menu.itemList.getItem(index);
        item.selectable=enabled;
        menu.itemList.setItem(item,index);
    }

    private static AlertScreen confirmDialog=null;

    public void onCommand(Object source){
        // List selections are handled first. The dialog check below runs in the same call because
        // this object also listens to the confirmation dialog's buttons.
        if (menu.itemList.items.contains(source))
        {
            switch (menu.itemList.selectedIndex)
            {
                case 0:
                    MobileTaxiMIDletClass.call(order.description);
                    menu.parentScreen.activate();
                    break;
                case 1:
                    TaxiClientThread.enqueueCommand(new ValueCommand(order.orderNumber,11));
                    new AlertScreen(menu.parentScreen,"Конференц-связь","Запрос конференц-связи...","Назад",1000);
                    break;
                case 2:
                    confirmDialog=new AlertScreen(menu.parentScreen,"Старт почасовки","Вы хотите запустить почасовку по этому заказу?","Отмена","Да",this);
                    break;
                default:
                    break;
            }
        }
        if (confirmDialog!=null)
        {
            // "Да" sets keepOpen on the dialog, drops the reference and starts the session over
            // the menu's parent; "Отмена" only drops the reference.
            if (confirmDialog.inputBar.rightItem.equals(source))
            {
                confirmDialog.keepOpen=true;
                confirmDialog=null;
                MeterController.startSession(menu.parentScreen,order,recordId);
            }
            else if (confirmDialog.inputBar.leftItem.equals(source))
            {
                confirmDialog=null;
            }
        }
    }
}
