package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the AdMob SDK's entry point (com.google.android.gms.ads.MobileAds), with only the member
 * the code calls; there is nothing to start.
 */
public class MobileAds {

    public static void initialize(Context context) {
    }
}
