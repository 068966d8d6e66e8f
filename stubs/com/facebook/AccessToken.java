package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken (facebook-core), with only the members the code calls: a
 * signed-in user's id and token, and the one signed in now (none after a log out).
 */
public class AccessToken {
    private static AccessToken currentAccessToken;
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Here the token stays only in memory, while the SDK also caches it for later launches.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
