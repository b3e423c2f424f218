/*
 * Restarts the app from a dialog button. It kills the app's other running processes, schedules
 * DipsBrowser to launch half a second later through the alarm manager, and then kills its own
 * process.
 */
package com.zaltaza.dips;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Process;

final class RestartListener implements OnClickListener {
    final DipsBrowser browser;

    RestartListener(DipsBrowser browser) { this.browser = browser;}

    public final void onClick(DialogInterface dialog, int i) {
        // Kill the app's other processes, schedule a relaunch, then kill this process
        ActivityManager activityManager = (ActivityManager)browser.getSystemService(Context.ACTIVITY_SERVICE);
        // Only processes with this app's uid are killed, and the current pid is skipped so the
        // alarm can still be set before this process ends.
        for (RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
            if (info.uid == Process.myUid()) {
                if (info.pid != Process.myPid()) {
                    Process.killProcess(info.pid);
                }
            }
        }
        Intent intent = new Intent(browser, DipsBrowser.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(browser, 123456, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager alarmManager = (AlarmManager)browser.getSystemService(Context.ALARM_SERVICE);
        // The alarm is held by the system and outlives this process. RTC uses wall-clock time and
        // does not wake a sleeping device.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);
        Process.killProcess(Process.myPid());
    }
}
