package com.google.android.vending.expansion.downloader;

/**
 * Stand-in for the Play Store expansion-file downloader's client: download states and progress.
 */
public interface IDownloaderClient {
    int STATE_COMPLETED = 5;
    int STATE_FAILED_UNLICENSED = 15;

    void onServiceStubReturn(IDownloaderService stub);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
