/*
 * Declares activation, extension and custom reporting calls taking string data.
 */
package com.dc.angry.dc;

public interface IDcMonitor {
    void active();

    void extension(String data);

    void custom(String trackName, String trackId, String customData);
}
