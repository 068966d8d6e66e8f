/*
 * Gathers the settings for native crash and ANR capture into one object. The private constructor
 * reads device and app facts once and fills every tunable field with a default, so only the nested
 * Builder can create instances. The Builder changes the fields directly. Its build() hands back
 * the instance it holds and starts a new one. After build(), callers only have getters, so the
 * values stay fixed, except through the shared whitelist array.
 */
package com.dc.angry.inner.log.crash;

import android.os.Build;

import com.dc.angry.inner.log.crash.box.ICrashCallback;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.common.CachePathUtils;
import com.dc.angry.utils.common.ProcessUtils;

public class NativeInitParam {

    /**
     * Constant shared by every instance. It is not affected by any builder call.
     */
    public static final String crashVersion = "crash-1.0.0";
    /**
     * 唯一标识错误任务
     */
    public static final String appId = "dc_angry_sdk";
    /**
     * These device and app fields are final and are captured once in the constructor. Each builder
     * therefore records the environment at the moment it creates its instance.
     */
    public final int os_v_code;
    public final String os_v_name;
    public final String manufacture;
    public final String brand;
    public final String model;
    public final String fingerprint;
    public final String appVersion;
    public final String nativeLibDir;
    public final String logDir;
    public final String logCacheDir;
    public final String nativeCrashLogDir;
    /**
     * These fields are private but not final. The nested Builder assigns them directly, and no
     * setter exists for outside code.
     */
    private int logFileMaintainDelayMs;
    private int placeholderCountMax;
    private int placeholderSizeKb;
    private long logCacheSize;
    private String abi;
    private boolean enableNativeCrashHandler;
    private boolean nativeRethrow;
    private int nativeLogCountMax;
    private int nativeLogcatSystemLines;
    private int nativeLogcatEventsLines;
    private int nativeLogcatMainLines;
    private boolean nativeDumpElfHash;
    private boolean nativeDumpMap;
    private boolean nativeDumpFds;
    private boolean nativeDumpNetworkInfo;
    private boolean nativeDumpAllThreads;
    private int nativeDumpAllThreadsCountMax;
    private String[] nativeDumpAllThreadsWhiteList;
    private ICrashCallback nativeCrashCallback;
    private boolean enableAnrHandler;
    private boolean anrRethrow;
    private boolean anrCheckProcessState;
    private int anrLogCountMax;
    private int anrLogcatSystemLines;
    private int anrLogcatEventsLines;
    private int anrLogcatMainLines;
    private boolean anrDumpFds;
    private boolean anrDumpNetworkInfo;
    private ICrashCallback anrCallback;


    /**
     * The constructor is private, so instances come only from Builder. Builder calls it once when
     * it is created and again after every build().
     */
    private NativeInitParam() {
        this.os_v_code = Build.VERSION.SDK_INT;
        this.os_v_name = Build.VERSION.RELEASE;
        this.manufacture = Build.MANUFACTURER;
        this.brand = Build.BRAND;
        this.model = Build.MODEL;
        this.fingerprint = Build.FINGERPRINT;
        this.appVersion = AppUtils.getAppVersionName();
        this.nativeLibDir = AppUtils.getApplicationInfo().nativeLibraryDir;
        this.logDir = CachePathUtils.getLogDirPath();
        this.logCacheDir = CachePathUtils.getLogCacheDirPath();
        this.nativeCrashLogDir = CachePathUtils.getCrashLogDirPath();

        this.logFileMaintainDelayMs = 5000;
        this.placeholderCountMax = 3;
        this.placeholderSizeKb = 128;
        // The product 256 * 1024 = 262144 is computed in int arithmetic and then widened to long.
        // A larger literal product could overflow before the widening.
        this.logCacheSize = 256 * 1024;

        // This is the default ABI string, which setAbiList replaces entirely.
        this.abi = Helper.getAbiList();

        this.enableNativeCrashHandler = true;
        this.nativeRethrow = true;
        this.nativeLogCountMax = 10;
        this.nativeLogcatSystemLines = 50;
        this.nativeLogcatEventsLines = 50;
        this.nativeLogcatMainLines = 200;
        this.nativeDumpElfHash = true;
        this.nativeDumpMap = true;
        this.nativeDumpFds = true;
        this.nativeDumpNetworkInfo = false;
        this.nativeDumpAllThreads = false;
        this.nativeDumpAllThreadsCountMax = 3;
        // There are five regular-expression patterns. A new array is created for each instance, so
        // separate builds never share it.
        this.nativeDumpAllThreadsWhiteList = new String[]{
                "^xcrash\\.sample$",
                "^Signal Catcher$",
                "^Jit thread pool$",
                ".*(R|r)ender.*",
                ".*Chrome.*"
        };
        // Both callbacks default to null. Code that reads getNativeCrashCallback or getAnrCallback
        // must handle the case where no callback was set.
        this.nativeCrashCallback = null;

        // These ANR defaults mirror the native ones, with one difference: network info is dumped
        // by default here, while nativeDumpNetworkInfo starts false.
        this.enableAnrHandler = true;
        this.anrRethrow = true;
        this.anrCheckProcessState = true;
        this.anrLogCountMax = 10;
        this.anrLogcatSystemLines = 50;
        this.anrLogcatEventsLines = 50;
        this.anrLogcatMainLines = 200;
        this.anrDumpFds = true;
        this.anrDumpNetworkInfo = true;
        this.anrCallback = null;
    }

    public int getLogFileMaintainDelayMs() {
        return logFileMaintainDelayMs;
    }

    public int getPlaceholderCountMax() {
        return placeholderCountMax;
    }

    public int getPlaceholderSizeKb() {
        return placeholderSizeKb;
    }

    public long getLogCacheSize() {
        return logCacheSize;
    }

    public String getAbi() {
        return abi;
    }

    public boolean isEnableNativeCrashHandler() {
        return enableNativeCrashHandler;
    }

    public boolean isNativeRethrow() {
        return nativeRethrow;
    }

    public int getNativeLogCountMax() {
        return nativeLogCountMax;
    }

    public int getNativeLogcatSystemLines() {
        return nativeLogcatSystemLines;
    }

    public int getNativeLogcatEventsLines() {
        return nativeLogcatEventsLines;
    }

    public int getNativeLogcatMainLines() {
        return nativeLogcatMainLines;
    }

    public boolean isNativeDumpElfHash() {
        return nativeDumpElfHash;
    }

    public boolean isNativeDumpMap() {
        return nativeDumpMap;
    }

    public boolean isNativeDumpFds() {
        return nativeDumpFds;
    }

    public boolean isNativeDumpNetworkInfo() {
        return nativeDumpNetworkInfo;
    }

    public boolean isNativeDumpAllThreads() {
        return nativeDumpAllThreads;
    }

    public int getNativeDumpAllThreadsCountMax() {
        return nativeDumpAllThreadsCountMax;
    }

    /**
     * This returns the internal array itself. Writing into it changes this instance's whitelist
     * after build().
     */
    public String[] getNativeDumpAllThreadsWhiteList() {
        return nativeDumpAllThreadsWhiteList;
    }

    public ICrashCallback getNativeCrashCallback() {
        return nativeCrashCallback;
    }

    public boolean isEnableAnrHandler() {
        return enableAnrHandler;
    }

    public boolean isAnrRethrow() {
        return anrRethrow;
    }

    public boolean isAnrCheckProcessState() {
        return anrCheckProcessState;
    }

    public int getAnrLogCountMax() {
        return anrLogCountMax;
    }

    public int getAnrLogcatSystemLines() {
        return anrLogcatSystemLines;
    }

    public int getAnrLogcatEventsLines() {
        return anrLogcatEventsLines;
    }

    public int getAnrLogcatMainLines() {
        return anrLogcatMainLines;
    }

    public boolean isAnrDumpFds() {
        return anrDumpFds;
    }

    public boolean isAnrDumpNetworkInfo() {
        return anrDumpNetworkInfo;
    }

    public ICrashCallback getAnrCallback() {
        return anrCallback;
    }

    public static class Builder {
        /**
         * This holds the instance being configured. It is replaced after each build(), so one
         * builder can produce several independent objects.
         */
        private NativeInitParam param;

        public Builder() {
            this.param = new NativeInitParam();
        }

        /**
         * 指定 ABI 列表
         */
        public Builder setAbiList(String abi) {
            // The whole ABI value is stored as one string, with no parsing or validation.
            param.abi = abi;
            return this;
        }

        /**
         * 错误发生后回调函数
         */
        public Builder setCrashCallback(ICrashCallback crashCallback) {
            // This sets only the native crash callback. The ANR callback has its own setter, so
            // setting one leaves the other null.
            param.nativeCrashCallback = crashCallback;
            return this;
        }

        public Builder setAnrCallback(ICrashCallback anrCallback) {
            param.anrCallback = anrCallback;
            return this;
        }

        /**
         * 对 memory map 信息的采集总开关
         */
        public Builder enableMemoryMap(boolean enabled) {
            // This affects only nativeDumpMap. No ANR map field exists to change.
            param.nativeDumpMap = enabled;
            return this;
        }

        public NativeInitParam build() {
            // This keeps a reference to the configured instance before the builder swaps in a
            // fresh one.
            NativeInitParam retParam = param;
            //除了主进程外，其余进程关闭 ANR
            if (!AppUtils.getAppPackageName().equals(ProcessUtils.getCurrentProcessName())) {
                // This runs only when the current process name differs from the app package name.
                // For example, a process named "pkg:remote" against package "pkg" gets ANR
                // handling off, whatever defaults were set.
                retParam.enableAnrHandler = false;
            }
            // Swapping in a new default instance keeps later builder calls from changing the
            // object just returned. It also means settings from before this build() do not carry
            // over to the next one.
            param = new NativeInitParam();
            return retParam;
        }
    }
}
