package com.raldelia.expensemanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The automatic backup. setAlarm schedules a daily alarm whose broadcast comes back to this
 * receiver; each time it fires, the database is backed up if anything changed since the last
 * backup that succeeded.
 */
public class BackupService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences.getBoolean(MainActivity.CHANGES_MADE, false)) {
            TransactionDatabaseHandler db = new TransactionDatabaseHandler(context);
            // The flag stays set after a failed backup, so the next alarm tries again.
            if (db.backupDatabase())
                sharedPreferences.edit().putBoolean(MainActivity.CHANGES_MADE, false).apply();
            db.close();
        }
    }

    public void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, getPendingIntent(context));
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent(context));
    }

    // The same request code and intent every time, so cancelAlarm matches the alarm setAlarm made.
    private PendingIntent getPendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, BackupService.class),
                PendingIntent.FLAG_IMMUTABLE);
    }
}
