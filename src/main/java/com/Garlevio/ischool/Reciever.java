/*
 * Schedules the daily alarms that send Recieve its "hw" and "uc" broadcasts, doing nothing while
 * the "fun" flag in the "fighter" preferences is true, and true is also its default. Each kind is
 * scheduled only when its notification preference is on, at the "HH:mm" time stored for it, using
 * its own request code, 10 or 15. With FLAG_UPDATE_CURRENT the same PendingIntent is reused, so
 * scheduling again replaces that kind's earlier alarm instead of adding a second one.
 */
package com.Garlevio.ischool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class Reciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "fun" value counts as true, so nothing is scheduled until it has been stored
        // as false.
        SharedPreferences preferences = context.getSharedPreferences("fighter", 0);
        boolean fun = preferences.getBoolean("fun", true);

        if (!fun) {
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hw_notifications", false)) {
                Intent i = new Intent(context, Recieve.class);
                i.putExtra("item", "hw");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 10, i, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The time is read as "hour:minute" with a default of "16:00"; a value without a
                // colon, or with a non-numeric part, throws when it is split or parsed.
                String time = PreferenceManager.getDefaultSharedPreferences(context).getString("hw_time", "16:00");
                String[] parts = time.split(":");
                int min = Integer.parseInt(parts[1]);
                int hour = Integer.parseInt(parts[0]);
                Calendar updateTime = Calendar.getInstance();
                updateTime.set(Calendar.HOUR_OF_DAY, hour);
                updateTime.set(Calendar.MINUTE, min);
                updateTime.set(Calendar.SECOND, 0);
                updateTime.set(Calendar.MILLISECOND, 0);
                // If today's time has already passed, the first alarm moves to tomorrow; at 17:30
                // with "16:00", it fires first at 16:00 the next day.
                if (System.currentTimeMillis() > updateTime.getTimeInMillis()) {
                    updateTime.add(Calendar.DATE, 1);
                }
                // RTC does not wake a sleeping device, so the alarm is delivered the next time the
                // device wakes. It then repeats every day from that first time.
                am.setRepeating(AlarmManager.RTC, updateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            }
            if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("t_notifications", false)) {
                Intent i = new Intent(context, Recieve.class);
                i.putExtra("item", "uc");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 15, i, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                String time = PreferenceManager.getDefaultSharedPreferences(context).getString("t_time", "16:00");
                String[] parts = time.split(":");
                int min = Integer.parseInt(parts[1]);
                int hour = Integer.parseInt(parts[0]);
                Calendar updateTime = Calendar.getInstance();
                updateTime.set(Calendar.HOUR_OF_DAY, hour);
                updateTime.set(Calendar.MINUTE, min);
                updateTime.set(Calendar.SECOND, 0);
                updateTime.set(Calendar.MILLISECOND, 0);
                if (System.currentTimeMillis() > updateTime.getTimeInMillis()) {
                    updateTime.add(Calendar.DATE, 1);
                }
                am.setRepeating(AlarmManager.RTC, updateTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        }
    }
}
