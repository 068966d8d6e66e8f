package com.vungle.mediation;

import com.vungle.warren.Vungle;

/**
 * Stand-in for the Vungle mediation adapter's consent holder, with only the member the code calls: it
 * keeps the consent status and consent message version it was last given.
 */
public class VungleConsent {
    public static Vungle.Consent consent;
    public static String consentMessageVersion;

    public static void updateConsentStatus(Vungle.Consent consent, String consentMessageVersion) {
        VungleConsent.consent = consent;
        VungleConsent.consentMessageVersion = consentMessageVersion;
    }
}
