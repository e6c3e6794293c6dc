/*
 * Provides a single screen, created once when the class is first used, for sending a text message
 * to the dispatcher or to a driver number. A toggle chooses the recipient: unchecking it inserts a
 * caption and a numeric field right after the toggle, and checking it removes them again. The
 * right soft key queues a MessageCommand on TaxiClientThread with the chosen number and the text,
 * then reloads the main list. show reuses the same static form and never clears the fields, so
 * entered text is kept between openings.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public class FeedbackScreen implements CommandListener{

    /**
     * These are static but assigned in the private constructor, which runs once through the eager
     * instance field below.
     */
    private static StackScreen form;
    private static ScrollPanel container;
    
    private CheckBox dispatcherCheck;
    private FormText driverLabel;
    private InputField driverNumberField;
    private InputField messageField;
    
    
    /**
     * Building the instance at class load makes sure form exists before any call to show.
     */
    private static FeedbackScreen instance=new FeedbackScreen();

    
    private FeedbackScreen(){
        form=new StackScreen("Отправка сообщения");
        form.inputBar.setRightText("Отправить");
        form.inputBar.rightItem.setListener(this);

        container=new ScrollPanel(form,false);
        form.setContent(container);

        // -- to dispatcher --
        dispatcherCheck=StackScreen.createToggle("Диспетчеру",container);
        dispatcherCheck.checked=true;
        dispatcherCheck.setFocused(true);
        dispatcherCheck.setListener(this);

        // -- driver number --
        driverLabel=new FormText("Позывному:");
        driverNumberField=new InputField("1");
        driverNumberField.title="Позывному:";
        driverNumberField.setFocusable(true);
        driverNumberField.setConstraints(TextField.NUMERIC);
        driverNumberField.setMaxSize(10);

        // -- message text input --
        container.addItem(new FormText("Текст сообщения:"));
        messageField=StackScreen.createInputField("Сообщение:","",container);
        messageField.setMaxSize(1008);
    }
    
    public static void show(StackScreen parent){
        form.showOver(parent);
    }

    /**
     * Returns 0 when the toggle is checked. Unparsable text also yields 0 and is reset to "0" in
     * the field; an empty field, for example, sends 0.
     */
    private int getDriverNumber(){
        if (dispatcherCheck.checked)
        {
            return 0;
        }
        else
        {
            try
            {
                return Integer.parseInt(driverNumberField.getText());
            }
            catch (Exception e)
            {
                driverNumberField.setText("0");
                return 0;
            }
        }
    }

    public void onCommand(Object source){
        if (dispatcherCheck.equals(source))
        {
            // The scroll position is reset first because items are about to be inserted or removed
            // above the message field.
            container.scrollOffset=0;
            // Item counts guard the change: the pair is inserted at positions 1 and 2 only when
            // exactly three items are shown, and removed only when five are. Repeated events
            // therefore never add the pair twice.
            if (!dispatcherCheck.checked && container.items.size()==3)
            {
                container.insertItem(driverLabel,1);
                container.insertItem(driverNumberField,2);
            }
            if (dispatcherCheck.checked && container.items.size()==5)
            {
                container.removeItem(driverLabel);
                container.removeItem(driverNumberField);
            }
        }
        else
        if (form.inputBar.rightItem.equals(source))
        {
            // The message goes into the client thread's queue and is sent from there, not from
            // this handler.
            TaxiClientThread.enqueueCommand(new MessageCommand(getDriverNumber(),messageField.getText()));
            MainScreen.reloadList();
        }
    }

}
