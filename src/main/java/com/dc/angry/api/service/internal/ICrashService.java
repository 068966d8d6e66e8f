/*
 * Declares a crash-report sink that takes a user id, custom key-value pairs, log lines and error
 * messages.
 */
package com.dc.angry.api.service.internal;

public interface ICrashService {

    void setUserId(String userId);

    void logException(String errorMessage);

    void log(String message);

    void setCustomKey(String key, String message);

}
