package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob SDK's entry point (com.google.android.gms.ads.MobileAds), with only the member
 * the code calls: initialize keeps the application context the SDK was started with.
 */
public class MobileAds {
    public static Context applicationContext;

    public static void initialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
