/*
 * Checks the holiday reminder chain under Robolectric. A boot broadcast schedules one alarm per
 * holiday, and firing an alarm starts AlarmService. The service posts a notification whose content
 * intent opens NotificationActivity with the holiday's text. The tests also check that turning
 * notifications off in the default preferences stops scheduling, and that each holiday's trigger
 * time is its next 11:00 occurrence. Holidays are identified by numbers such as 101 and 308, which
 * also serve as notification IDs.
 */
package oblevan.greetingscards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class HolidayRemindersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is queued on the paused main looper, so idling runs the boot receiver
        // before any alarms are inspected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compared as a set, so the order in which alarms were registered does not matter.
     */
    private Set<Long> triggerTimes() {
        Set<Long> times = new HashSet<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            times.add(alarm.triggerAtTime);
        }
        return times;
    }

    @Test
    public void bootSchedulesHolidaysAndAlarmPostsNotificationOpeningDescription() throws Exception {
        boot();
        // Exactly the two holidays 101 and 308 are expected, each at the time Holidays.getDate
        // gives.
        assertEquals(new HashSet<>(Arrays.asList(new Holidays().getDate(101), new Holidays().getDate(308))), triggerTimes());
        assertTrue(app.getSharedPreferences("saved_values", 0).getBoolean("notifications_set", false));

        PendingIntent womensDay = shadowOf(alarms).getScheduledAlarms().stream()
                .filter(alarm -> alarm.triggerAtTime == new Holidays().getDate(308)).findFirst().get().operation;
        // The alarm is cancelled before sending, so the final check passes only if handling it
        // schedules that holiday again.
        alarms.cancel(womensDay);
        womensDay.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), start.getComponent().getClassName());
        // onHandleIntent is called directly, because Robolectric only records started services and
        // does not run them.
        Robolectric.buildIntentService(AlarmService.class, start).create().get().onHandleIntent(start);

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(308);
        assertEquals("Women's day", shadowOf(notification).getContentTitle());
        assertEquals("Congratulations, it's the 8th of March!", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
        assertEquals("Congratulations, it's the 8th of March!", ((TextView) screen.findViewById(R.id.tv_description)).getText());
        assertTrue(triggerTimes().contains(new Holidays().getDate(308)));
    }

    @Test
    public void bootWithNotificationsOffSchedulesNothing() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_notifications", false).commit();
        boot();
        assertTrue(triggerTimes().isEmpty());
        assertFalse(app.getSharedPreferences("saved_values", 0).contains("notifications_set"));
    }

    @Test
    public void holidayDateIsElevenOnItsNextDate() {
        // IDs encode month*100+day: 308 gives month index 308/100-1 = 2, which is March in
        // Calendar's zero-based months, and day 308%100 = 8.
        for (int id : new int[]{101, 308}) {
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(new Holidays().getDate(id));
            assertEquals(id / 100 - 1, date.get(Calendar.MONTH));
            assertEquals(id % 100, date.get(Calendar.DATE));
            assertEquals(11, date.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, date.get(Calendar.MINUTE));
            // The date must lie in the future while the same date a year earlier does not, so it
            // is the next occurrence and never one further out.
            assertTrue(date.getTimeInMillis() > System.currentTimeMillis());
            date.add(Calendar.YEAR, -1);
            assertTrue(date.getTimeInMillis() <= System.currentTimeMillis());
        }
    }
}
