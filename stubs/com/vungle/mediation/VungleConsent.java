package com.vungle.mediation;

import com.vungle.warren.Vungle;

/**
 * Stand-in for the Vungle mediation adapter's consent holder, with only the member the code calls; it
 * prints the consent status it is given.
 */
public class VungleConsent {

    public static void updateConsentStatus(Vungle.Consent consent, String consentMessageVersion) {
        System.out.println("Vungle: consent " + consent + ", message version " + consentMessageVersion);
    }
}
