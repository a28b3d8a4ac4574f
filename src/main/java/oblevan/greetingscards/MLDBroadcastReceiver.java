/*
 * Receives two kinds of broadcast. The app's own alarm action is forwarded with its extras to
 * AlarmService, and any other broadcast, such as boot completion, arms one alarm per holiday.
 * Alarms are armed only when the "use_notifications" preference is on, and afterwards
 * "notifications_set" is recorded in the private "saved_values" file.
 */
package oblevan.greetingscards;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class MLDBroadcastReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The alarms' broadcast carries the holiday; any other (BOOT_COMPLETED) schedules them.
        if ("oblevan.greetingscards".equals(intent.getAction()))
            context.startService(new Intent(context, AlarmService.class).putExtras(intent));
        else
            prepareNotifications(context);
    }

    private void prepareNotifications(Context context) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        Boolean switch_value;
        // A missing key means the first run, so notifications are switched on and the value is
        // stored.
        if (!settings.contains("use_notifications"))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("use_notifications", true);
            editor.apply();

            switch_value = true;
        }
        else
        {
            switch_value = settings.getBoolean("use_notifications", false);
        }

        SharedPreferences saved_values = context.getSharedPreferences("saved_values", Context.MODE_PRIVATE);

        // schedule notifications if they are enabled
        if (switch_value)
        {
            // Passing true arms the alarms, while false would cancel them through the same
            // PendingIntents.
            setNotifications(true, context);

            SharedPreferences.Editor editor = saved_values.edit();
            editor.putBoolean("notifications_set", true);
            editor.apply();
        }
    }

    /**
     * Each PendingIntent matches the one AlarmService builds, with the same action and the holiday
     * id as request code. Because of this, set replaces an existing alarm instead of adding a
     * second one, and cancel finds it.
     */
    private void setNotifications(Boolean set, Context context) {
        Holidays holidaysClass = new Holidays();
        Holidays.Holiday[] holidays = holidaysClass.getHolidays();
        for (Integer i =0; i < holidays.length; i++)
        {
            Holidays.Holiday holiday = holidays[i];
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
            Integer id = holiday.getId();
            Intent myIntent = new Intent("oblevan.greetingscards");
            myIntent.putExtra("notifytext", holiday.getDescription());
            myIntent.putExtra("notifytitle", holiday.toString());
            myIntent.putExtra("id", id);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), id, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (set)
            {
                // For example, holiday 101 is armed for 11:00 on 1 January. That is this year if
                // the time is still ahead, otherwise next year.
                alarmManager.set(AlarmManager.RTC_WAKEUP, holidaysClass.getDate(id), pendingIntent);
            }
            else
                alarmManager.cancel(pendingIntent);
        }
    }
}
