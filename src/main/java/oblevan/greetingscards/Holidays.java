/*
 * Defines the holidays the app notifies about and turns a holiday id into the time of its next
 * 11:00 alarm. Each enum constant supplies a title, a notification text and an id that encodes
 * month*100+day. getDate decodes that id back into a date.
 */
package oblevan.greetingscards;

import java.io.Serializable;
import java.util.Calendar;

public class Holidays implements Serializable{

    public static enum Holiday{
        _0101,
        _0308;

        @Override
        public String toString() {
            String val;
            switch(this) {
                case _0101:
                    val = "New year";
                    break;
                case _0308:
                    val = "Women's day";
                    break;
                default:
                    val = super.toString();
            }
            return val;
        }

        /**
         * The id doubles as notification id and alarm request code, and it must decode to a real
         * month and day for getDate.
         */
        public Integer getId() {
            Integer val;
            switch(this) {
                case _0101:
                    val = 101;
                    break;
                case _0308:
                    val = 308;
                    break;
                default:
                    val = 0;
            }
            return val;
        }

        public String getDescription() {
            String val;
            switch(this) {
                case _0101:
                    val = "Happy New Year!";
                    break;
                case _0308:
                    val = "Congratulations, it's the 8th of March!";
                    break;
                default:
                    val = "";
            }
            return val;
        }
    }

    /**
     * MLDBroadcastReceiver arms alarms only for entries listed here, so a new constant also needs
     * adding to this array.
     */
    private Holiday[] holidays = {Holiday._0101, Holiday._0308};

    public Holiday[] getHolidays() {
        return holidays;
    }

    public Long getDate(Integer id) {
        Calendar calendar = Calendar.getInstance();
        // The day is id mod 100 and the month is id/100 - 1, because Calendar months are
        // zero-based. For 308 that gives day 8 and month 2 (March).
        calendar.set(Calendar.DATE, id - (id / 100) * 100);
        calendar.set(Calendar.MONTH, id / 100 - 1);
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // If 11:00 on that date is already past this year, the next year is used. Without this
        // step the alarm would be set for a past time and fire at once.
        if (calendar.before(Calendar.getInstance()))
        {
            calendar.add(Calendar.YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }
}
