/*
 * Groups device helpers: notifications, APK install, file copy with a Boolean-and-String result
 * callback, opening app settings with a Boolean callback, and opening a URL.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;

public interface IUtilityService {
    void getNotification();

    void installAPK(String path);

    void copyFileTo(String url, String filename, Action2<Boolean, String> callback);

    void gotoAppSettingsView(Action1<Boolean> callback);

    void goToURL(String url);
}
