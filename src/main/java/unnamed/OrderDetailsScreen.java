/*
 * Provides a single screen that shows one order: a state icon with the order time, then the order
 * text. show stores the order and record id in static fields, and refresh picks the icon from
 * completion, state and the running session. updateMenu decides whether the right soft key reads
 * "Меню"; pressing it then opens OrderMenuScreen for the same order and record. Other code updates
 * the open order through markCompleted and setMenuAllowed.
 */
package unnamed;

public class OrderDetailsScreen implements CommandListener{

    private static StackScreen form;
    private static ScrollPanel container;
    private static FormText stateIcon;
    private static FormText detailsLabel;
    
    /**
     * The code reaches these static fields both directly and through instance; both forms refer to
     * the same storage.
     */
    private static OrderRecord order; // current order
    private static int recordId; // record id
    private static boolean menuAllowed; // enables the menu and the conference call item
    /**
     * The only non-static field; it is read and written only through the singleton instance.
     */
    private boolean menuEnabled=false;
    
    private static OrderDetailsScreen instance=new OrderDetailsScreen();

    private OrderDetailsScreen(){
        form=new StackScreen("Заказ");
    	form.inputBar.setRightText("");
        form.inputBar.rightItem.setListener(this);

        container=new ScrollPanel(form,false);
        form.setContent(container);

        stateIcon=new FormText("");
        container.addItem(stateIcon);

        detailsLabel=new FormText("");
        container.addItem(detailsLabel);
        
        menuAllowed=false;
    }

    public static void show(StackScreen parent, OrderRecord order, int recordId){
        refresh(order);
        instance.recordId=recordId;
        container.scrollOffset=0;
        form.showOver(parent);
    }

    private static void refresh(OrderRecord order){
        instance.order=order;
        // Icon index: completed gives 2. State 1 gives 4 when this order owns a running session in
        // phase 0, otherwise 3. State 2 gives 6. Any other state leaves -1, so no icon is shown.
        // For example, state 1 while a session runs for another order gives 3.
        int stateIndex=-1;
        if (instance.order.completed)
        {
            stateIndex=2;
        }
        else
        if (instance.order.state==1)
        {
            if (SessionStore.isRunning() && SessionStore.getOrderId()==instance.order.orderNumber && SessionStore.getPhase()==0)
            {
                stateIndex=4;
            }
            else
            {
                stateIndex=3;
            }
        }
        else
        if (instance.order.state==2)
        {
            stateIndex=6;
        }
        // The icon is cleared first so an order without an icon does not keep the previous order's
        // icon.
        stateIcon.icon=null;
        if (stateIndex!=-1)
        {
            stateIcon.icon=IconRenderer.getStrip(MainController.iconsPathHash).frames[stateIndex];
        }
        stateIcon.setText(" "+Clock.format(Clock.parse(instance.order.timeMillis)));
        detailsLabel.setText(instance.order.text);
        updateMenu();
    }
    
    /**
     * Acts only when the last order passed to show has this number, and redraws the screen with
     * the completed icon.
     */
    public static void markCompleted(int orderIndex)
    {    	
    	if (order!=null && order.orderNumber==orderIndex)
    	{
	        order.completed=true;
	        refresh(order);
    	}
    }
    
    public static void setMenuAllowed(boolean enabled)
    {
    	instance.menuAllowed=enabled;
    	updateMenu();
    	// The same flag also enables or disables the conference item, index 1, of OrderMenuScreen.
    	OrderMenuScreen.setItemEnabled(1,enabled);
    }
    
    private static void updateMenu()
    {
    	// Since && binds tighter than ||, this is three alternatives: menuAllowed, a non-blank
    	// description, or state 1 that is not completed while the meter is enabled. The null check
    	// comes before trim, so a null description is safe to test. For example, a blank
    	// description in state 1, not completed, with the meter on still enables the menu.
    	instance.menuEnabled=
    		(instance.menuAllowed ||
    		 (instance.order.description!=null) && 
    		 !(instance.order.description.trim().equals("")) ||
    		 (instance.order.state==1) && !instance.order.completed && MeterController.isEnabled());
    	form.inputBar.setRightText(instance.menuEnabled ? "Меню" : ""); 
    }

    public void onCommand(Object source){
        // The key is ignored while the menu is disabled, since its blank label still receives
        // presses.
        if (form.inputBar.rightItem.equals(source) && instance.menuEnabled)
        {
            OrderMenuScreen.show(form,order,recordId);
        }
    }

}
