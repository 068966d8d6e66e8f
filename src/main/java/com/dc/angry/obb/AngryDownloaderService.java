package com.dc.angry.obb;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion-file downloader service, declared in the manifest; ObbService sets the
 * licence public key from the plugin_extra_obb config.
 */
public class AngryDownloaderService extends DownloaderService
{
    /**
     * Static, so ObbService can set it without an instance of the service.
     */
    public static String publicKey;
}
