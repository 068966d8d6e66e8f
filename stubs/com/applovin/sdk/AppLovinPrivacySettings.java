package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin SDK's privacy settings, with only the members the code calls: it keeps the
 * consent and age flags it was last given.
 */
public class AppLovinPrivacySettings {
    public static Boolean hasUserConsent;
    public static Boolean isAgeRestrictedUser;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        AppLovinPrivacySettings.hasUserConsent = hasUserConsent;
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        AppLovinPrivacySettings.isAgeRestrictedUser = isAgeRestrictedUser;
    }
}
