/*
 * Passes activity resume and pause to IronSource with the activity given at construction, and
 * forwards the GDPR consent flag; the age-restriction flag is accepted and ignored.
 */
package com.dc.libs_ad_admob.Ads;

import android.app.Activity;

import com.dc.libs_ad_admob.IAd;
import com.ironsource.mediationsdk.IronSource;

public class IronSourceAd implements IAd {

    private Activity activity;

    public IronSourceAd(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResume() {
        IronSource.onResume(activity);
    }

    @Override
    public void onPause() {
        IronSource.onPause(activity);
    }

    @Override
    public void setHasUserConsent(boolean consent) {
        IronSource.setConsent(consent);

    }

    @Override
    public void setIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
    }
}
