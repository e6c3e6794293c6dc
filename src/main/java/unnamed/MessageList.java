/*
 * Keeps the stored message record ids, newest first, with a count of unread ones, and shows them
 * in a list screen. init loads both from MessageStore and must run before anything else here,
 * since messages starts null. addMessage and markRead keep the count and title current and refresh
 * the open list if one exists. instance points to the open screen and is cleared when that screen
 * is left with the left button.
 */
package unnamed;

import java.util.Vector;

public class MessageList implements CommandListener, ItemSource
{
  /**
   * Record ids as Integer objects; the open ScrollList uses this same Vector as its items, so both
   * always see the same order.
   */
  private static Vector messages;
  private static int unreadCount;
  private static MessageList instance = null;

  private StackScreen form;
  private ScrollList list;
  
  public static void init() {
    messages = MessageStore.instance.getRecordIds(null);
    
    unreadCount = 0;
    for (int i = 0; i < messages.size(); i++) {
      TimedEvent item = MessageStore.instance.readMessage(((Integer)messages.elementAt(i)).intValue());
      // A message whose read flag is false counts as unread; markRead sets the flag. An
      // unreadable record is not counted.
      if (item != null && !item.read)
        unreadCount++;
    }
    
    updateTitle();
  }
  
  public MessageList(StackScreen parent) {
    instance = this;
    
    form = new StackScreen("");
    
    form.inputBar.leftItem.setListener(this);
    form.inputBar.setRightText("Смотреть");
    form.inputBar.rightItem.setListener(this);
    
    list = new ScrollList(this);
    list.items = messages;
    list.listener = this;
    form.setContent(list);
    
    list.selectItem(0, false);
    
    updateTitle();
    
    form.showOver(parent);
  }
  
  public static void addMessage(TimedEvent item) {
    // New messages go to index 0 so the newest is first; the open list is told about an insert at
    // that same index.
    messages.insertElementAt(new Integer(item.recordId), 0);

    if (instance != null)
      instance.list.addItem(null, 0);

    if (!item.read)
      unreadCount++;
    
    updateTitle();
  }
  
  public static void markRead(TimedEvent item) {
    if (item.read)
      return;
      
    item.read = true;
    MessageStore.instance.updateRecord(item);

    // Paired with the early return above, so each message lowers the count only once.
    unreadCount--;
    
    if (instance != null) {
      // Finds the row holding this record id and refreshes it so its icon switches to read.
      for (int i = 0; i < messages.size(); i++)
        if (((Integer)messages.elementAt(i)).intValue() == item.recordId) {
          instance.list.setItem(null, i);
          break;
        }
    }
     
    updateTitle();
  }
  
  private static void updateTitle() {
    if (instance != null)
      instance.form.setTitle("(" + unreadCount + "/" + messages.size() + ")Сообщения");
    
    MainScreen.updateMessages(messages.size(), unreadCount);
  }

  public ListItem getItem(int index)
  {
    // Each row is rebuilt from the store on demand. Its text is the message's first line, icon 1
    // marks unread and 0 read; an unreadable record gets an error label with its id.
    Integer id = (Integer)messages.elementAt(index);
    
    TimedEvent message = MessageStore.instance.readMessage(id.intValue());
    if (message == null)
      return new DataItem("Ошибка RMS", id);
    
    ListItem res = new DataItem(TextScreen.firstLine(message.text), id);
    res.iconId = MainController.iconsPathHash;
    res.iconIndex = (message.read) ? 0 : 1;
    
    return res;
  }

  public void removeItem(int index) { }

  public int getCount() {
    return messages.size();
  }

  public void onCommand(Object value) {
    if (form.inputBar.leftItem.equals(value)) {
      instance = null;
      form.parentScreen.activate();
      
    } else if (form.inputBar.rightItem.equals(value) ||
               (value instanceof DataItem)) {
      DataItem item = (DataItem)list.selectedItem;
      if (item == null)
        return;
      
      TimedEvent message = MessageStore.instance.readMessage(((Integer)item.data).intValue());
      if (message == null)
        return;
      
      new MessageForm(form, message);
    }
  }

  public void insertItem(Object item, int index) { }

  public void setItem(Object item, int index) { }
}
