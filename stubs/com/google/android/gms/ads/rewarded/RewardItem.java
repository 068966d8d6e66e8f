package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the AdMob reward a rewarded ad grants; the code only receives it.
 */
public interface RewardItem {
}
