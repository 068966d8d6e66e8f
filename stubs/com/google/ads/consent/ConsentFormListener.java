package com.google.ads.consent;

/**
 * Stand-in for the ad consent SDK's consent form events.
 */
public abstract class ConsentFormListener {
    public abstract void onConsentFormLoaded();

    public abstract void onConsentFormOpened();

    public abstract void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

    public abstract void onConsentFormError(String errorDescription);
}
