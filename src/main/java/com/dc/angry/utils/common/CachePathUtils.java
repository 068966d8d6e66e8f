package com.dc.angry.utils.common;

import java.io.File;

/**
 * Log folders under the app's files folder; each is made when its path is asked for.
 */
public final class CachePathUtils {

    private CachePathUtils() {
    }

    public static String getLogDirPath() {
        return dir("log");
    }

    public static String getCrashLogDirPath() {
        return dir("crash");
    }

    private static String dir(String name) {
        File dir = new File(Utils.getApp().getFilesDir(), "angry/" + name);
        // The result is ignored: mkdirs returns false when the folder already exists.
        dir.mkdirs();
        return dir.getPath();
    }
}
