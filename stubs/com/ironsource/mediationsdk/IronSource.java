package com.ironsource.mediationsdk;

import android.app.Activity;

/**
 * Stand-in for the ironSource mediation SDK's IronSource class, with only the members the code calls:
 * it keeps the activity it was told is resumed (none once paused) and takes the consent.
 */
public class IronSource {
    public static Activity resumedActivity;

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }

    public static void onPause(Activity activity) {
        resumedActivity = null;
    }

    public static void setConsent(boolean consent) {
    }
}
