package com.dc.angry.inner.log;

import com.dc.angry.api.interfaces.log.ILogWriter;
import com.dc.angry.utils.common.CachePathUtils;
import com.dc.angry.utils.common.DateUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends each record as one line to the day file of its type ("type_code-2020_01_31"), the file
 * the log machines read and rotate.
 */
public class NativeLogWriter implements ILogWriter {
    /**
     * Synchronized on this writer, so two threads sharing it never interleave their lines in one
     * file.
     */
    @Override
    public synchronized void write(String logType, String data) {
        // The date is formatted on every call, so a record written after midnight goes into the
        // next day's file.
        File logFile = new File(CachePathUtils.getLogDirPath(), logType + "-" + DateUtil.date("yyyy_MM_dd"));
        logFile.getParentFile().mkdirs();
        // Append mode keeps the day's earlier records. Write failures are only printed and never
        // reach the caller.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(data + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
