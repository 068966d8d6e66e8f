package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the Play Store expansion-file downloader's progress: bytes so far of the total.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
}
