package com.vungle.mediation;

import com.vungle.warren.Vungle;

/**
 * Stand-in for the Vungle mediation adapter's consent holder, with only the member the code calls; it
 * takes the consent status and does nothing with it.
 */
public class VungleConsent {

    public static void updateConsentStatus(Vungle.Consent consent, String consentMessageVersion) {
    }
}
