package com.dc.angry.base.proxy;

/**
 * Told when the user logs in or out.
 */
public interface IUserStateListener {

    /**
     * Called with the login's token; onLogout is told without one.
     */
    void onLogin(AccessToken token);

    void onLogout();

    /**
     * The login handed to the listener.
     */
    class AccessToken {
    }
}
