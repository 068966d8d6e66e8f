package com.dc.angry.utils.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * True while at least one activity of the app is started.
     */
    public static boolean isAppForeground() {
        return Utils.hasStartedActivity();
    }

    /**
     * Finishes the app's activities and ends the process.
     */
    public static void exitApp() {
        Activity activity = Utils.getTopActivity();
        if (activity != null) {
            // finishAffinity also closes the activities below the top one in this task before the
            // process exits.
            activity.finishAffinity();
        }
        System.exit(0);
    }

    /**
     * Starts the launcher activity in a new task; with killProcess the current process ends after.
     */
    public static void relaunchApp(boolean killProcess) {
        // Null when the package has no launcher activity; then nothing is started.
        Intent intent = Utils.getApp().getPackageManager().getLaunchIntentForPackage(Utils.getApp().getPackageName());
        if (intent != null) {
            // NEW_TASK is needed to start from the application context; CLEAR_TASK drops the old
            // activities so the launcher starts fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Utils.getApp().startActivity(intent);
        }
        if (killProcess) {
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }
}
