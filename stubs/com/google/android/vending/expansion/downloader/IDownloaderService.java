package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the Play Store expansion-file downloader's service handle given to the client.
 */
public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void setDownloadFlags(int flags);
}
