/*
 * Opens Android system screens and URLs from the activity given by the injected IAndroidService,
 * and copies a file or URL stream into the app's files directory. The intent methods call
 * startActivity on the caller's thread. Only gotoAppSettingsView catches ActivityNotFoundException
 * and reports the outcome through its callback. copyFileTo does its work inside an IO task and
 * reports the copy's path on success or the exception text on failure.
 */
package com.dc.angry.inner.service.external;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dc.angry.api.service.external.IUtilityService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.utils.common.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Opens system screens from the game's activity, and copies files into the app's files folder.
 */
@ServiceProvider(IUtilityService.class)
public class UtilityService implements IUtilityService {
    /**
     * This field is set by the UtilityService provider's setter, and every method here
     * dereferences it, so calling one before injection throws NullPointerException.
     */
    IAndroidService mAndroidService;

    @Override
    public void getNotification() {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // Names this app's package in the extra so the settings screen opens on its own
        // notification settings.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, mAndroidService.getPackageName());
        mAndroidService.getActivity().startActivity(intent);
    }

    @Override
    public void installAPK(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK starts the installer activity as a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mAndroidService.getActivity().startActivity(intent);
    }

    /**
     * The url is a plain path or any URL Java opens (file:, jar:file:...!/ for files inside the
     * APK); the callback gets true and the copy's path, or false and the error.
     */
    @Override
    public void copyFileTo(String url, String filename, Action2<Boolean, String> callback) {
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public void exec() {
                File target = new File(mAndroidService.getContext().getFilesDir(), filename);
                // Creates any folders named in filename; for example, maps/a.dat makes a maps
                // folder under the files directory first.
                target.getParentFile().mkdirs();
                try (InputStream in = url.contains("://") ? new URL(url).openStream() : new FileInputStream(url);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    // read returns -1 at the end of the stream, which ends the loop; both streams
                    // are closed by try-with-resources before either callback runs.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } catch (Exception e) {
                    callback.call(false, e.toString());
                    return;
                }
                callback.call(true, target.getAbsolutePath());
            }
        });
    }

    @Override
    public void gotoAppSettingsView(Action1<Boolean> callback) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mAndroidService.getPackageName(), null));
        try {
            mAndroidService.getActivity().startActivity(intent);
            callback.call(true);
        } catch (ActivityNotFoundException e) {
            // Only a missing settings activity is reported as false; any other exception from
            // startActivity goes up to the caller.
            callback.call(false);
        }
    }

    @Override
    public void goToURL(String url) {
        mAndroidService.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
