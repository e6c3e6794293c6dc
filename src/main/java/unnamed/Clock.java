package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Time source synced with the server: now() is the device clock moved by the offset measured at
 * the last sync, and the formatters used by the title clock, the meter and the order details.
 */
public class Clock {
   /**
    * Server time minus device time, in milliseconds; 0 until the first sync.
    */
   private static long offset = 0L;

   public static Calendar now() {
      // The Calendar is built in the device's default time zone.
      return parse(System.currentTimeMillis() + offset);
   }

   /**
    * server is the time the server sent, local the synced time when it arrived and receivedAt the
    * device clock at that moment; the new offset is measured against the raw device clock.
    */
   public static void sync(Calendar server, Calendar local, long receivedAt) {
      // Server 10:00:05 against a device clock of 10:00:00 at arrival gives an offset of +5000 ms.
      offset = server.getTime().getTime() - receivedAt;
   }

   public static Calendar parse(long millis) {
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date(millis));
      return calendar;
   }

   /**
    * "HH:MM", or "HH:MM:SS" with seconds.
    */
   public static String format(Calendar calendar, boolean withSeconds) {
      return pad(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + pad(calendar.get(Calendar.MINUTE)) + (withSeconds?":" + pad(calendar.get(Calendar.SECOND)):"");
   }

   /**
    * "DD.MM.YYYY HH:MM".
    */
   public static String format(Calendar calendar) {
      // Calendar.MONTH counts from 0, so March (2) prints as 03.
      return pad(calendar.get(Calendar.DAY_OF_MONTH)) + "." + pad(calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.YEAR) + " " + format(calendar, false);
   }

   /**
    * month counts from 0, as Calendar.MONTH expects.
    */
   public static Calendar createCalendar(int year, int month, int day, int hour, int minute, int second, int millis) {
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.YEAR, year);
      calendar.set(Calendar.MONTH, month);
      calendar.set(Calendar.DAY_OF_MONTH, day);
      calendar.set(Calendar.HOUR_OF_DAY, hour);
      calendar.set(Calendar.MINUTE, minute);
      calendar.set(Calendar.SECOND, second);
      calendar.set(Calendar.MILLISECOND, millis);
      return calendar;
   }

   private static String pad(int value) {
      // Values under 10 get a leading zero; the rest print unchanged.
      return value < 10?"0" + value:String.valueOf(value);
   }
}
