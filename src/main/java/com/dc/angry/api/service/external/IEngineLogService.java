/*
 * Takes plain log messages and crash messages that carry a prefix.
 */
package com.dc.angry.api.service.external;

public interface IEngineLogService {
    void log(String msg);

    void logCrash(String prefix, String msg);
}
