/*
 * Handles a broadcast by asking the downloader library to restart AngryDownloaderService when a
 * download is still needed. The incoming intent is passed through unchanged.
 */
package com.dc.angry.obb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dc.angry.utils.log.Agl;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class AngryAlarmReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            Agl.i("DownloadObb", "AngryAlarmReceiver onReceive.");
            // If the package lookup fails, the error is only printed and nothing is retried or
            // reported.
            DownloaderService.startDownloadServiceIfRequired(context, intent,
                    AngryDownloaderService.class);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }
}
