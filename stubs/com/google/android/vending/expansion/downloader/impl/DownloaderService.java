package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;

/**
 * Stand-in for the Play Store expansion-file downloader service and its licence check. A download
 * is required while the main expansion file of the installed version is missing; the licence
 * check then always refuses, so nothing is fetched and the client gets STATE_FAILED_UNLICENSED. It prints
 * a line for the download asked for and for the refusal.
 */
public abstract class DownloaderService extends Service {

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            IDownloaderClient client, Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        // The notification intent is dropped and no service is started, where the library starts
        // the download service.
        int result = startDownloadServiceIfRequired(context, (Intent) null, serviceClass);
        if (result != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
            System.out.println("expansion downloader: the licence check refuses the download");
            client.onDownloadStateChanged(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
        return result;
    }

    public static int startDownloadServiceIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        String mainFile = Helpers.generateSaveFileName(context, Helpers.getExpansionAPKFileName(context, true, versionCode));
        if (new File(mainFile).exists()) {
            return DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED;
        }
        System.out.println("expansion downloader: download of " + mainFile + " asked for");
        return DownloaderClientMarshaller.LVL_CHECK_REQUIRED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
