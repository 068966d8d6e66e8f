/*
 * Writes one record's data under the log type it is given.
 */
package com.dc.angry.api.interfaces.log;

public interface ILogWriter {
    void write(String logType, String data);
}
