/*
 * Keeps order records in a record store named OrdersDB and reuses MessageStore for storage, adding
 * its own byte layout for OrderRecord fields. Records are written as a fixed sequence of fields
 * and read back leniently, so shorter records still load with defaults for the missing trailing
 * fields. While a session is running, the session's own order in state 1 is never treated as
 * matching. In that case deleteStore also removes records through deleteOlderThan instead of
 * dropping the whole store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class OrdersStore extends MessageStore
{
    public static final OrdersStore instance2 = new OrdersStore();

    public OrdersStore()
    {
        dbName = "OrdersDB";
    }

    /**
     * Returns null when the store can't be opened, or when reading or decoding the record fails
     * for any reason.
     */
    public synchronized OrderRecord getOrder(int recordId)
    {
        try
        {
            if(openStore() == null)
                return null;
            final byte[] serializedMsg = store.getRecord(recordId);
            return deserializeOrder(serializedMsg, recordId);
        }
        catch (Throwable e)
        {
            return null;
        }
    }

    // Сериализация объекта в массив байт
    protected byte[] serialize(BaseEvent event)
    {
        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            OrderRecord item = (OrderRecord)event;

            // The field order must match deserializeOrder: time, selected flag, order number,
            // text, description, completed flag, state.
            dataOutputStream.writeLong(item.timeMillis);
            dataOutputStream.writeBoolean(item.selected);
            dataOutputStream.writeInt(item.orderNumber);
            dataOutputStream.writeUTF(item.text);
            dataOutputStream.writeUTF(item.description);
            dataOutputStream.writeBoolean(item.completed);
            dataOutputStream.writeInt(item.state);
            dataOutputStream.flush();
            byte[] serializedItem = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            return serializedItem;
        }
        catch (Throwable e)
        {
            // rethrowUnchecked always throws. Writing throw here only tells the compiler that this
            // branch ends.
            throw rethrowUnchecked(e);
        }
    }

    // восстановление объекта из массива байт
    private OrderRecord deserializeOrder(byte[] serializedMsg, int recordId) throws IOException
    {
        OrderRecord rec = new OrderRecord();
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(serializedMsg));
        rec.recordId = recordId;
        rec.timeMillis = dataInputStream.readLong();
        rec.selected = dataInputStream.readBoolean();
        rec.orderNumber = dataInputStream.readInt();
        rec.text = dataInputStream.readUTF();
        // The nested reads let shorter records load. If input ends after text, description becomes
        // empty; if it ends after description, completed becomes false; if it ends after
        // completed, state becomes 0. Fields that are not reached keep OrderRecord's defaults.
        try
        {
            rec.description = dataInputStream.readUTF();
            try
            {
                rec.completed = dataInputStream.readBoolean();
                try
                {
                    rec.state = dataInputStream.readInt();
                }
                catch (Exception e)
                {
                    rec.state = 0;
                }
            }
            catch (Exception e)
            {
                rec.completed = false;
            }
        }
        catch (Exception e)
        {
            rec.description = "";
        }
        dataInputStream.close();
        return rec;
    }

    // Во время сессии заказ владельца в состоянии 1 не считается совпадающим
    public boolean matches(byte[] serializedMsg)
    {
        if(SessionStore.isRunning())
        {
            try
            {
                // The record id plays no part in this check, so 0 is passed. A decode failure
                // falls through to the inherited check.
                OrderRecord msgItem = deserializeOrder(serializedMsg, 0);
                if (msgItem.orderNumber == SessionStore.getOrderId() && msgItem.state == 1)
                {
                    return false;
                }
            }
            catch (Throwable e)
            {
            }
        }
        return super.matches(serializedMsg);
    }

    // Во время сессии удаляются записи через deleteOlderThan вместо удаления всего хранилища
    public synchronized void deleteStore()
    {
        // While a session is running, deleteOlderThan is called with the largest long as the
        // cutoff instead of removing the whole store.
        if(SessionStore.isRunning())
            deleteOlderThan(Long.MAX_VALUE);
        else
            super.deleteStore();
    }

    // Пробрасывает исключение без объявления его в сигнатуре
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The unchecked cast to T lets a checked exception leave without a throws clause. The
        // method never returns normally.
        throw (T) thrown;
    }
}
