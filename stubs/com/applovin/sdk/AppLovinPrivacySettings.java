package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin SDK's privacy settings, with only the members the code calls; it takes the
 * consent and age flags and does nothing with them.
 */
public class AppLovinPrivacySettings {

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
    }
}
