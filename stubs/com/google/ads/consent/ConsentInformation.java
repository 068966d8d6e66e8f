package com.google.ads.consent;

import android.content.Context;

/**
 * Stand-in for the ad consent SDK's consent information. Whether the device is in the EEA is a
 * setting (in by default); outside it the update fails with the SDK's "not in EEA" text, inside it
 * answers the status the user last chose in a consent form.
 */
public class ConsentInformation {

    private static boolean sInEea = true;
    static ConsentStatus sConsentStatus = ConsentStatus.UNKNOWN;

    public static void setInEea(boolean inEea) {
        sInEea = inEea;
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        if (sInEea) {
            // Answers at once, not after the SDK's network request.
            listener.onConsentInfoUpdated(sConsentStatus);
        } else {
            listener.onFailedToUpdateConsentInfo("Could not update consent: request is not in EEA or unknown");
        }
    }
}
