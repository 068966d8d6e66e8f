/*
 * Applies GDPR consent to Unity Ads by writing a gdpr.consent metadata entry for the stored
 * activity and committing it; the other IAd methods are empty.
 */
package com.dc.libs_ad_admob.Ads;

import android.app.Activity;

import com.dc.libs_ad_admob.IAd;
import com.unity3d.ads.metadata.MetaData;

public class UnityAd implements IAd {

    private Activity activity;


    public UnityAd(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setHasUserConsent(boolean consent) {
        MetaData unityTargeting = new MetaData(activity);
        unityTargeting.set("gdpr.consent", consent);
        unityTargeting.commit();
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void setIsAgeRestrictedUser(boolean isAgeRestrictedUser) {

    }
}
