/*
 * Checks the daily backup alarm that MainActivity schedules. Firing it while the changes flag is
 * unset makes no backup. Firing it with the flag set makes exactly one backup and clears the flag.
 * A later firing with no new changes adds none.
 */
package com.raldelia.expensemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.time.Duration;

public class BackupServiceTest extends AppTest {

    /**
     * Counts the files in the app's Backups folder; a folder that does not exist makes listFiles
     * return null, which counts as zero.
     */
    private static int backups() {
        File[] files = appFolder("Backups").listFiles();
        return files == null ? 0 : files.length;
    }

    @Test
    public void alarmBacksUpOnlyAfterChanges() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        assertEquals(0, backups());

        prefs().edit().putBoolean(MainActivity.CHANGES_MADE, true).apply();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        assertEquals(1, backups());
        assertFalse(prefs().getBoolean(MainActivity.CHANGES_MADE, true));

        // Lets two seconds of clock pass before the third firing; with the flag now false, the
        // count must stay at one.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        assertEquals(1, backups());
    }
}
