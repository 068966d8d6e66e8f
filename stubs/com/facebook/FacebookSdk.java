package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (facebook-core), with only the members the code calls: it
 * keeps the application id it was last given.
 */
public final class FacebookSdk {
    public static String applicationId;

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }
}
