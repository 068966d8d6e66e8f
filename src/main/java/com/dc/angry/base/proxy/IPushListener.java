package com.dc.angry.base.proxy;

/**
 * Handle Angry push service
 *
 * */
public interface IPushListener {

    /**
     * Called when the push connection is established.
     */
    void onConnect();

    void onDisconnect();

    /**
     * Receives each pushed message payload as a raw string.
     */
    void onRespond(String data);
}
