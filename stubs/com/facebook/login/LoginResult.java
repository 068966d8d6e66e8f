package com.facebook.login;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook Login SDK's LoginResult (facebook-login): the access token of a login.
 */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
