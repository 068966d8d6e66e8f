package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the AdMob rewarded ad's load listener.
 */
public abstract class RewardedAdLoadCallback {
    public abstract void onRewardedAdLoaded();

    public abstract void onRewardedAdFailedToLoad(int errorCode);
}
