/*
 * Handles the holiday alarm that MLDBroadcastReceiver forwards with its extras. It posts an
 * insistent notification that opens NotificationActivity with the message and briefly wakes the
 * screen. It then re-arms the same broadcast for the holiday's next occurrence. The holiday id is
 * used as the notification id, as both PendingIntent request codes and as the date key for
 * Holidays.getDate. Because of this, each holiday keeps a single notification and a single alarm.
 */
package oblevan.greetingscards;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import androidx.core.app.NotificationCompat;

public class AlarmService extends IntentService {

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        String notifyText = intent.getStringExtra("notifytext");
        String notifyTitle = intent.getStringExtra("notifytitle");
        // The id has the form month*100+day, for example 308, and it defaults to 0 when the extra
        // is absent.
        Integer id = intent.getIntExtra("id", 0);
        sendNotification(notifyText, notifyTitle, id);
    }

    private void sendNotification(String msg, String title, Integer id) {

        NotificationManager alarmNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Using the id as the request code gives each holiday its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces an older one's description extra.
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, new Intent(this, NotificationActivity.class).putExtra("description", msg),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder alarmNotificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(1000)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setContentTitle(title)
                .setContentText(msg);

        alarmNotificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        Notification mNotification = alarmNotificationBuilder.build();

        // Repeat the alert until the notification is handled.
        mNotification.flags |= Notification.FLAG_INSISTENT;

        alarmNotificationManager.notify(id, mNotification);

        // wake the device up
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ON_AFTER_RELEASE |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP, "greetingscardswakelock");
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it lit
        // for a while after the immediate release.
        wakeLock.acquire();
        wakeLock.release();

        // schedule next notification
        Holidays holidaysClass = new Holidays();
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        // The action must match the one MLDBroadcastReceiver checks, so the alarm comes back
        // through the receiver to this service.
        Intent myIntent = new Intent("oblevan.greetingscards");
        myIntent.putExtra("notifytext", msg);
        myIntent.putExtra("notifytitle", title);
        myIntent.putExtra("id", id);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The alarm fires at 11:00, so by now that moment has passed and getDate moves a year
        // ahead. For example, a firing on 8 March yields 11:00 on 8 March of the next year.
        alarmManager.set(AlarmManager.RTC_WAKEUP, holidaysClass.getDate(id), pendingIntent);
    }
}
