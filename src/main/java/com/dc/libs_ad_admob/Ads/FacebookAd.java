/*
 * Implements IAd with every method empty, so consent, age-restriction and lifecycle calls have no
 * effect here.
 */
package com.dc.libs_ad_admob.Ads;

import com.dc.libs_ad_admob.IAd;

public class FacebookAd implements IAd {

    public FacebookAd() {
    }

    @Override
    public void setHasUserConsent(boolean consent) {
    }

    @Override
    public void setIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
