package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the Play Store expansion-file downloader's start results.
 */
public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
}
