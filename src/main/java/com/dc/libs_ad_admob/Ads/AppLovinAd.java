/*
 * Forwards the GDPR consent flag and the age-restriction flag to AppLovin's privacy settings,
 * using the activity given at construction; resume and pause are empty.
 */
package com.dc.libs_ad_admob.Ads;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.dc.libs_ad_admob.IAd;

public class AppLovinAd implements IAd {

    private Activity activity;

    public AppLovinAd(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setHasUserConsent(boolean consent) {
        AppLovinPrivacySettings.setHasUserConsent(consent, activity);
    }

    @Override
    public void setIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
        AppLovinPrivacySettings.setIsAgeRestrictedUser(isAgeRestrictedUser, activity);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
