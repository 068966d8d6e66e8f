/*
 * Device contract covering identifiers, locale, OS and network details, memory, CPU frequency and
 * power readings, screen safe area and notch, storage, clipboard, permissions, a memory warning
 * hook, bar hiding, and exit or relaunch.
 */
package com.dc.angry.api.service.external;

import com.dc.angry.api.ano.Hide;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;

import java.util.List;

public interface IDeviceService {

    /**
     * Two float readings returned together by getCurrentMemory.
     */
    class DcMemory {
        public float totalMemory;
        public float uniqueMemory;
    }

    class SafeRectArea {
        /**
         * Arguments go left, right, top, bottom, not the left, top, right, bottom order some APIs
         * use.
         */
        public SafeRectArea(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        public int left;
        public int right;
        public int top;
        public int bottom;
    }

    /**
     * Hidden and deprecated; getDcDeviceId is the id getter here that is not deprecated.
     */
    @Hide
    @Deprecated
    String getEngineDeviceId();

    @Hide
    @Deprecated
    /**
     * 此方法已废弃
     */
    void setEngineDeviceId(String engineDeviceId);

    String getDcDeviceId();

    boolean isGDPRPermissionRequired();

    String getPackageResourcePath();

    String getDeviceCountryCode();

    String getDeviceLanguage();

    String getDeviceType();

    String getDeviceOs();

    String getOsVersion();

    String getNetworkType();

    String getNetworkCode();

    DcMemory getCurrentMemory();

    long getCPUMaxFrequency();

    long getCPUMinFrequency();

    float getPower();

    String getIpAddress();

    SafeRectArea getSafeRectArea();

    boolean isNotchScreen();

    boolean isStorageEnough(long minSize);

    @SuppressWarnings("all")
    void exit();

    void relaunchApplication();

    void copyClipboard(String msg);

    String pasteClipboard();

    /**
     * The result arrives as one Boolean for the whole list through onFinished.
     */
    void requestPermission(List<String> permissions, Action1<Boolean> onFinished);

    boolean isPermissionGranted(List<String> permissions);

    void setMemoryWarningMonitor(Action0 monitor);

    void hideBar();
}
