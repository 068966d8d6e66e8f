package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

/**
 * Stand-in for the ad consent SDK's consent form. The user's choice in it is a setting
 * (non-personalised, not ad-free by default); ad-free counts only when the form offers it. It prints
 * the form shown and the choice.
 */
public class ConsentForm {

    private static ConsentStatus sChoice = ConsentStatus.NON_PERSONALIZED;
    private static boolean sPrefersAdFree;

    private final ConsentFormListener listener;
    private final boolean adFreeOption;

    private ConsentForm(Builder builder) {
        listener = builder.listener;
        adFreeOption = builder.adFreeOption;
    }

    public static void setUserChoice(ConsentStatus choice, boolean prefersAdFree) {
        sChoice = choice;
        sPrefersAdFree = prefersAdFree;
    }

    public void load() {
        listener.onConsentFormLoaded();
    }

    public void show() {
        listener.onConsentFormOpened();
        System.out.println("consent form: shown, the user picks " + sChoice + (adFreeOption && sPrefersAdFree ? ", ad-free" : ""));
        ConsentInformation.sConsentStatus = sChoice;
        listener.onConsentFormClosed(sChoice, adFreeOption && sPrefersAdFree);
    }

    public static class Builder {
        private ConsentFormListener listener;
        private boolean adFreeOption;

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here; the SDK adds the non-personalised choice to the form.
         */
        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withAdFreeOption() {
            adFreeOption = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
