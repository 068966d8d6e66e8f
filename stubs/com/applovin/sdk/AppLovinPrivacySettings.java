package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin SDK's privacy settings, with only the members the code calls; it prints the
 * consent and age flags it is given.
 */
public class AppLovinPrivacySettings {

    /**
     * Unlike the AppLovin SDK, which keeps this flag, the stub only prints it.
     */
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        System.out.println("AppLovin: user consent " + hasUserConsent);
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        System.out.println("AppLovin: age-restricted user " + isAgeRestrictedUser);
    }
}
