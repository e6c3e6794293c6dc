/*
 * Persists messages in an RMS record store that is opened lazily and reused until close. Writes go
 * through serialize and reads through readMessage. Listing and age-based deletion go through
 * getRecordIds, which sorts newest first via compare and filters via matches when this object is
 * the filter. All public store operations are synchronized and swallow exceptions, reporting
 * failure where they return a value by -1, null or false.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

/**
 * Record store of TimedEvent messages. Each record is a long time, a boolean read flag and a UTF
 * text, in that order. The class is also its own comparator, newest first, and its own filter, for
 * records at or before cutoffTime.
 */
public class MessageStore implements RecordComparator, RecordFilter {
   protected String dbName;
   protected RecordStore store = null;
   public static final MessageStore instance = new MessageStore();
   protected long cutoffTime;

   public MessageStore() {
      this.dbName = "MessagesDB";
   }

   protected RecordStore openStore() {
      // A failed open leaves store null, so the next call tries again; callers check for null.
      if(this.store != null) {
         return this.store;
      } else {
         try {
            this.store = RecordStore.openRecordStore(this.dbName, true);
         } catch(Throwable e) {
         }

         return this.store;
      }
   }

   public synchronized int getSize() {
      try {
         // A null store throws here, and the catch turns that into -1.
         return this.openStore().getSize();
      } catch(Throwable e) {
         return -1;
      }
   }

   public synchronized int getFreeSpace() {
      try {
         return this.openStore().getSizeAvailable();        
      } catch(Throwable e) {
      }

      return -1;
   }

   public synchronized Vector getRecordIds(RecordFilter filter) {
      Vector ids = new Vector();
      if(this.openStore() == null) {
         return ids;
      } else {
         RecordEnumeration enumeration = null;

         try {
            // Records come back in compare order, newest first; keepUpdated is false since the ids
            // are copied out at once.
            enumeration = this.store.enumerateRecords(filter, instance, false);

            int count = enumeration.numRecords();
            ids.setSize(count);
            for(int i = 0; i < count; ++i) {
               ids.setElementAt(new Integer(enumeration.nextRecordId()), i);
            }
         } catch(Throwable e) {
         } finally {
           if(enumeration != null) {
              try {
                 // The enumeration is released in finally, whether or not the copy loop completed.
                 enumeration.destroy();
              } catch(Throwable e) {
              }
           }
         }

         return ids;
      }
   }

   public synchronized TimedEvent readMessage(int recordId) {
      try {
         if(this.openStore() == null) return null;
         else {
            TimedEvent event = new TimedEvent();
            // Fields are read in the order serialize writes them: long time, boolean read flag,
            // UTF text.
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(this.store.getRecord(recordId)));
            event.recordId = recordId;
            event.time = input.readLong();
            event.read = input.readBoolean();
            event.text = input.readUTF();
            input.close();
            return event;
         }
      } catch(Throwable e) {
      }

      return null;
   }

   public synchronized boolean addRecord(BaseEvent event) {
      try {
         if(this.openStore() == null) {
            return false;
         } else {
            byte[] data = this.serialize(event);
            // Taken before the add, this ID is the one addRecord assigns. It is stored in the
            // event only after the add succeeded.
            int recordId = this.store.getNextRecordID();
            this.store.addRecord(data, 0, data.length);
            event.recordId = recordId;
            return true;
         }
      } catch(Throwable e) {
      }

      return false;
   }

   public synchronized boolean updateRecord(BaseEvent event) {
      try {
         if(this.openStore() == null) {
            return false;
         } else {
            byte[] data = this.serialize(event);
            // Overwrites the record the event came from, so recordId must have been set by an
            // earlier addRecord or readMessage.
            this.store.setRecord(event.recordId, data, 0, data.length);
            return true;
         }
      } catch(Throwable e) {
      }

      return false;
   }

   protected byte[] serialize(BaseEvent event) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(buffer);
      // Only TimedEvent is supported; another BaseEvent type throws ClassCastException, which the
      // callers turn into false. writeUTF also throws when the encoded text exceeds 65535 bytes.
      TimedEvent timedEvent = (TimedEvent)event;
      output.writeLong(timedEvent.time);
      output.writeBoolean(timedEvent.read);
      output.writeUTF(timedEvent.text);
      output.flush();
      byte[] data = buffer.toByteArray();
      output.close();
      return data;
   }

   public synchronized void deleteOlderThan(long time) {
      try
      {
          Vector ids;
          // cutoffTime must be set before getRecordIds, because passing this as the filter makes
          // matches compare each record against it. Records whose time equals the cutoff are
          // deleted too.
          this.cutoffTime = time;
          ids = this.getRecordIds(this);          
          if(this.openStore() == null) return;

          int count = ids.size();
          // Deletion stops at the first failure, leaving the remaining records in place.
          for(int i = 0; i < count; ++i) {
              this.store.deleteRecord((Integer)ids.elementAt(i));
          }
      }
      catch (Throwable e) {}
   }

   // newest records first
   public int compare(byte[] first, byte[] second) {
      try {
         long firstTime = this.readTimestamp(first);
         long secondTime = this.readTimestamp(second);
         // Returning 1 when the first record is older puts newer records earlier: times 100 and
         // 200 compare as 1, so 200 comes first.
         if(firstTime < secondTime) return 1;
         else if(firstTime <= secondTime) return 0;
         else return -1;
      } catch(Throwable e) {
      }

      // Unreadable records compare as equal.
      return 0;
   }

   public boolean matches(byte[] record) {
      try {
         return this.readTimestamp(record) <= this.cutoffTime;
      } catch(Throwable e) {
      }

      // Unreadable records never match, so deleteOlderThan keeps them.
      return false;
   }

   private long readTimestamp(byte[] record) throws IOException {
      return (new DataInputStream(new ByteArrayInputStream(record))).readLong();
   }

   public synchronized void close() {
      if(this.store == null) return;
      else {
         try {
            this.store.closeRecordStore();
         } catch(Throwable e) {
         }

         // Clearing the field makes the next openStore reopen the store.
         this.store = null;
      }
   }

   public synchronized void deleteStore() {
      // The store is closed first because RMS refuses to delete a store that is still open. A
      // later call reopens it with create set, giving an empty store.
      close();
      try {
         RecordStore.deleteRecordStore(this.dbName);
      } catch (Throwable e) {}
   }
}
