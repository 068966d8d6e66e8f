/*
 * Single-method callback given a log path and an emergency path, allowed to throw any Exception.
 */
package com.dc.angry.inner.log.crash.box;

public interface ICrashCallback {

    void onCrash(String logPath, String emergencyPath) throws Exception;
}
