package com.dc.angry.utils.common;

import android.os.StatFs;

import java.io.File;

public final class SDCardUtils {

    private SDCardUtils() {
    }

    /**
     * True when the app's folder on external storage is mounted and has at least that many bytes
     * free.
     */
    public static boolean isSDCardEnough(long bytes) {
        // Utils.init must have run first, since getApp is null before it.
        File dir = Utils.getApp().getExternalFilesDir(null);
        // getExternalFilesDir gives null when external storage is unavailable; that counts as not
        // enough space.
        return dir != null && new StatFs(dir.getPath()).getAvailableBytes() >= bytes;
    }
}
