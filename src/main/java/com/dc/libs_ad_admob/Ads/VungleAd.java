/*
 * Maps the consent flag to Vungle OPTED_IN or OPTED_OUT and reports it with a fixed consent
 * message version; the age-restriction and lifecycle calls do nothing.
 */
package com.dc.libs_ad_admob.Ads;

import com.dc.libs_ad_admob.IAd;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

public class VungleAd implements IAd {
    @Override
    public void setHasUserConsent(boolean consent) {
        VungleConsent.updateConsentStatus(consent ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT,"1.0.0");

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
