/*
 * Shows one message's time and text in a scrolling form and marks the message read when any of the
 * three input bar buttons is pressed. The first constructor opens the form over a parent screen.
 * The second gives it stack index 1, a 500 ms input lock and a timeout in seconds, and such a form
 * is closed by popping that stack level.
 */
package unnamed;

public class MessageForm implements CommandListener
{
  private StackScreen form;
  private TimedEvent message;
 
  public MessageForm(StackScreen parent, TimedEvent message) {
    init("Сообщение:", 0, message);
    
    form.showOver(parent);
  }
  
  public MessageForm(TimedEvent message, int timeout) {
    init("Новое сообщение:", 500, message);
    
    form.stackIndex = 1;
    
    // timeout is in seconds; for example 30 gives startTimeout(30000).
    form.startTimeout(timeout * 1000);
  }
  
  private void init(String title, int inputLockMs, TimedEvent message) {
    this.message = message;
  
    form = new StackScreen(title);
    
    form.inputLockMs = inputLockMs;

    form.inputBar.setLeftText("Назад");
    form.inputBar.leftItem.setListener(this);
    form.inputBar.setCenterText("");
    form.inputBar.centerItem.setListener(this);
    form.inputBar.setRightText("Ок");
    form.inputBar.rightItem.setListener(this);
    
    ScrollPanel scroll = new ScrollPanel(form, false);
    form.setContent(scroll);

    scroll.addItem(new FormText(Clock.format(Clock.parse(message.time))));
    scroll.addItem(new FormText(message.text));
  }
  
  public void onCommand(Object value) {
    if (!form.inputBar.leftItem.equals(value) &&
        !form.inputBar.centerItem.equals(value) &&
        !form.inputBar.rightItem.equals(value))
      return;
    
    MessageList.markRead(message);

    // Stack index 1 tells apart a form made by the second constructor, which has no parent to
    // return to through activate.
    if (form.stackIndex == 1)
      StackScreen.popScreen(1);
    else
      form.parentScreen.activate();
  }
}
