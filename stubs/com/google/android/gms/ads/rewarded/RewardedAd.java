package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the AdMob rewarded ad (com.google.android.gms.ads.rewarded.RewardedAd, the API before
 * version 20), with only the members the code calls. Its listeners are called on the main thread.
 * A load succeeds, unless a test's setLoadErrorCode makes it fail with that SDK error code.
 * A loaded ad shows once: it opens, plays for PLAY_MILLIS, grants its reward and closes; a test's
 * setClosedEarly makes the user close it halfway, before the reward. Showing it again fails with
 * code 1 (reused), showing it before it loaded with code 2 (not ready). It prints each step: the unit,
 * the load or its error, the show, the reward and the close.
 */
public class RewardedAd {
    private static final long PLAY_MILLIS = 300;
    private static int sLoadErrorCode = -1;
    private static boolean sClosedEarly;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loaded;
    private boolean shown;

    /** A code of 0 (internal), 1 (invalid request), 2 (network) or 3 (no fill) fails each load; -1 loads. */
    public static void setLoadErrorCode(int code) {
        sLoadErrorCode = code;
    }

    public static void setClosedEarly(boolean closedEarly) {
        sClosedEarly = closedEarly;
    }

    public RewardedAd(Context context, String adUnitId) {
        System.out.println("AdMob: rewarded ad of unit " + adUnitId);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest adRequest, RewardedAdLoadCallback callback) {
        int errorCode = sLoadErrorCode;
        // Fails or succeeds on the next main-thread turn with no network request, unlike the SDK's
        // load, which fetches an ad.
        handler.post(() -> {
            if (errorCode >= 0) {
                System.out.println("AdMob: rewarded ad failed to load, error " + errorCode);
                callback.onRewardedAdFailedToLoad(errorCode);
            } else {
                loaded = true;
                System.out.println("AdMob: rewarded ad loaded");
                callback.onRewardedAdLoaded();
            }
        });
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (shown || !loaded) {
            callback.onRewardedAdFailedToShow(shown ? 1 : 2);
            return;
        }
        shown = true;
        loaded = false;
        System.out.println("AdMob: rewarded ad shown");
        boolean closedEarly = sClosedEarly;
        handler.post(callback::onRewardedAdOpened);
        new Timer(true).schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(() -> {
                    if (!closedEarly) {
                        System.out.println("AdMob: rewarded ad played to its end, reward granted");
                        callback.onUserEarnedReward(new RewardItem() {
                        });
                    }
                    System.out.println("AdMob: rewarded ad closed");
                    callback.onRewardedAdClosed();
                });
            }
        }, closedEarly ? PLAY_MILLIS / 2 : PLAY_MILLIS);
    }
}
