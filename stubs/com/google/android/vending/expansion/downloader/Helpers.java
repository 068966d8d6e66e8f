package com.google.android.vending.expansion.downloader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the Play Store expansion-file downloader's helpers: expansion file names
 * (main|patch.<versionCode>.<package>.obb), their place in the app's obb folder, and whether the
 * app may write there.
 */
public class Helpers {

    public static String getExpansionAPKFileName(Context context, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + context.getPackageName() + ".obb";
    }

    public static String generateSaveFileName(Context context, String fileName) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + context.getPackageName() + File.separator + fileName;
    }

    public static boolean canWriteOBBFile(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
