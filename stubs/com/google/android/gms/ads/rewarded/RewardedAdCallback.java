package com.google.android.gms.ads.rewarded;

/**
 * Stand-in for the AdMob rewarded ad's show listener.
 */
public abstract class RewardedAdCallback {
    public abstract void onRewardedAdOpened();

    public abstract void onRewardedAdClosed();

    public abstract void onUserEarnedReward(RewardItem reward);

    public abstract void onRewardedAdFailedToShow(int errorCode);
}
