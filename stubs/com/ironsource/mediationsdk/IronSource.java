package com.ironsource.mediationsdk;

import android.app.Activity;

/**
 * Stand-in for the ironSource mediation SDK's IronSource class, with only the members the code calls:
 * it keeps the activity it was told is resumed (none once paused), and prints
 * each resume, pause and consent.
 */
public class IronSource {
    public static Activity resumedActivity;

    public static void onResume(Activity activity) {
        resumedActivity = activity;
        System.out.println("ironSource: resume");
    }

    public static void onPause(Activity activity) {
        resumedActivity = null;
        System.out.println("ironSource: pause");
    }

    public static void setConsent(boolean consent) {
        System.out.println("ironSource: consent " + consent);
    }
}
