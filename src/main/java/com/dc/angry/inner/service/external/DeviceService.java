/*
 * Gives the rest of the SDK device facts and device-level actions: locale, network, memory, CPU,
 * battery, clipboard, permissions, exit handling, screen cutout safe areas and GDPR region checks.
 * Setup takes two steps. onServiceLoad reads the JSON config for exit interception, per-model safe
 * areas and cutout adaptation. onServiceStart then loads the GDPR region table from assets, runs
 * the deferred cutout setup and starts tracking the battery level. Most getters query Android on
 * demand, while battery level, client IP, engine device id and exit monitor sit in fields that
 * broadcasts or callers update.
 */
package com.dc.angry.inner.service.external;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.interfaces.IAndroidLifeCycle;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.arch.action.Action0;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.arch.func.Func1;
import com.dc.angry.utils.common.AppUtils;
import com.dc.angry.utils.common.BarUtils;
import com.dc.angry.utils.common.ClipboardUtils;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.common.NetworkUtils;
import com.dc.angry.utils.common.PermissionUtils;
import com.dc.angry.utils.common.SDCardUtils;
import com.dc.angry.utils.common.UIHandler;
import com.dc.angry.utils.common.Utils;
import com.dc.angry.utils.log.Agl;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

@ServiceProviders({
        @ServiceProvider(IDeviceService.class),
        @ServiceProvider(IDeviceInnerService.class)
})
class DeviceService implements IServiceLifecycle<JSONObject>, IDeviceService, IDeviceInnerService {
    // Supplies the activity, application and context; it is used without null checks everywhere
    // except isGDPRPermissionRequired.
    IAndroidService androidService;

    // Maps an upper-cased region code to its flag string from the GDPR asset; the value "1" marks
    // a GDPR region.
    private Map<String, String> GDPRRegionMap = new HashMap<>();
    // Optional callback that exit() consults; when it returns true, the callback has handled the
    // exit and the app is not closed.
    private Func0<Boolean> mExitMonitor;
    private boolean mCareAboutExit, isAdapted;
    // Last battery fraction, level divided by scale; it stays 1 until the first
    // ACTION_BATTERY_CHANGED broadcast arrives.
    private float powerScale = 1f;
    private Action0 onStartAction;
    // Looks up a configured safe area by device model and yields null when there is no entry.
    private Func1<SafeRectArea, String> specialScreenMappings;
    private String mEngineDeviceId;
    private String clientIp;

    DeviceService() {
        isAdapted = false;
    }

    @Override
    public void onServiceLoad(JSONObject param) {
        // A missing or null intercept_exit counts as false.
        final Boolean interceptExit = param.getBoolean("intercept_exit");
        mCareAboutExit = interceptExit != null && interceptExit;
        final JSONObject mappingsJson = param.getJSONObject("special_screen_mappings");
        if (mappingsJson != null) {
            final HashMap<String, IDeviceService.SafeRectArea> mapping = new HashMap<>();
            final Iterator<String> it = mappingsJson.keySet().iterator();
            while (it.hasNext()) {
                final String key = it.next();
                // Each key of special_screen_mappings is a device model, matched against
                // Build.MODEL in getSafeRectArea, and its value is bound to a SafeRectArea.
                final IDeviceService.SafeRectArea safeRectArea = mappingsJson.getObject(key, IDeviceService.SafeRectArea.class);
                mapping.put(key, safeRectArea);
            }
            specialScreenMappings = mapping::get;
        } else {
            // With no mappings every lookup yields null, so getSafeRectArea falls through to the
            // window's real cutout.
            specialScreenMappings = key -> null;
        }

        // Cutout setup is deferred to onServiceStart, which runs this action; onStartAction is
        // only set here, so onServiceLoad must run first.
        onStartAction = () -> {
            // A missing adapt_special_screen counts as false.
            final boolean needAdapt = param.getBooleanValue("adapt_special_screen");
            if (needAdapt) {
                // The hook runs at the activity's OnCreate. On Android P and later it lets the
                // window draw into short-edge cutouts and sets isAdapted, which getSafeRectArea
                // needs before it reports any insets.
                androidService.getLifeCycle().register(IAndroidLifeCycle.Type.OnCreate, lifeCycle -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        final WindowManager.LayoutParams lp = androidService.getActivity().getWindow().getAttributes();
                        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        androidService.getActivity().getWindow().setAttributes(lp);
                        isAdapted = true;
                    }
                });
            }
        };
    }

    @Override
    public void onServiceStart() {
        try {
            // The table is rebuilt on each start. Keys are upper-cased to match the upper-cased
            // lookups in isGDPRPermissionRequired. A read failure is only printed and leaves the
            // table empty.
            GDPRRegionMap.clear();
            Properties regionProps = new Properties();
            try (InputStream in = Utils.getApp().getAssets().open("region/gdpr.txt")) {
                regionProps.load(in);
            }
            for (String region : regionProps.stringPropertyNames()) {
                GDPRRegionMap.put(region.toUpperCase(), regionProps.getProperty(region));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        onStartAction.call();
        // filter电池信息变化
        androidService.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Level 45 on a scale of 100 gives 0.45; if the extras are missing, the defaults 0
                // and 100 give 0.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                if (scale == 0) {
                    powerScale = 0f;     // 避免除以0
                } else {
                    powerScale = (float) level / scale;
                }
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public String getDeviceCountryCode() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public SafeRectArea getSafeRectArea() {
        // Zero insets are returned until the OnCreate hook has adapted the window. After that, a
        // configured mapping for the current model wins over the cutout the window reports. The
        // cutout's safe insets are passed in left, right, top, bottom order.
        if (!isAdapted) {
            return new SafeRectArea(0, 0, 0, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final String model = getDeviceType();
            if (specialScreenMappings.call(model) != null) {
                return specialScreenMappings.call(model);
            }

            final DisplayCutout cutout = androidService.getActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (cutout != null) {
                return new SafeRectArea(
                        cutout.getSafeInsetLeft(),
                        cutout.getSafeInsetRight(),
                        cutout.getSafeInsetTop(),
                        cutout.getSafeInsetBottom());
            }
        }
        return new SafeRectArea(0, 0, 0, 0);
    }

    @Override
    public String getNetworkType() {
        return NetworkUtils.getNetworkType().name();
    }

    @Override
    public void copyClipboard(String data) {
        UIHandler.INSTANCE.runOnUiThread(() -> ClipboardUtils.copyText(data));
    }

    @Override
    public String pasteClipboard() {
        final CharSequence text = ClipboardUtils.getText();
        return text == null ? "" : text.toString();
    }

    @Override
    public String getDeviceLanguage() {
        final String lang = Locale.getDefault().getLanguage();
        final String country = Locale.getDefault().getCountry();
        // Joins language and country with a hyphen and lower-cases the result, so en and US give
        // en-us. With no country only the language is used, with underscores turned into hyphens.
        final String retStr = TextUtils.isEmpty(country) ? lang.replace("_", "-") : lang + "-" + country;
        return retStr.toLowerCase();
    }

    @Override
    public String getDcDeviceId() {
        return DeviceUtil.getDeviceId();
    }

    @Override
    public void setEngineDeviceId(String did) {
        mEngineDeviceId = did;
    }

    @Override
    public boolean isStorageEnough(long minSize) {
        // minSize is in megabytes and is converted to bytes, so 1 becomes 1048576.
        return SDCardUtils.isSDCardEnough(minSize * 1024 * 1024);
    }

    @Override
    public void exit() {
        // When a registered monitor returns true, the exit is left to it; otherwise, or with no
        // monitor, exit interception is switched off and the app exits.
        if (mExitMonitor == null || !mExitMonitor.call()) {
            mCareAboutExit = false;
            AppUtils.exitApp();
        }
    }

    @Override
    public boolean provideExitUI() {
        return mExitMonitor != null;
    }

    @Override
    public void hideBar() {
        try {
            BarUtils.setNavBarVisibility(androidService.getActivity(), false);
        } catch (Exception e) {
            Agl.e("HideBarLuaFunction : ", e);
        }
    }

    @Override
    public String getEngineDeviceId() {
        // Falls back to getDcDeviceId while no engine id has been set, or while the set one is
        // empty.
        if (!TextUtils.isEmpty(mEngineDeviceId)) {
            return mEngineDeviceId;
        }
        return getDcDeviceId();
    }

    @Override
    public DcMemory getCurrentMemory() {
        ActivityManager am = (ActivityManager) androidService.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        int[] pidArr = new int[]{android.os.Process.myPid()};
        // Debug.MemoryInfo reports kilobytes, so both totals are divided by 1024 to give
        // megabytes: a private dirty total of 51200 gives a uniqueMemory of 50.0.
        Debug.MemoryInfo info = am.getProcessMemoryInfo(pidArr)[0];
        int totalPrivateDirty = info.getTotalPrivateDirty();
        int totalPss = info.getTotalPss();
        DcMemory memory = new DcMemory();
        memory.uniqueMemory = (float) (totalPrivateDirty * 1.0 / 1024);
        memory.totalMemory = (float) (totalPss * 1.0 / 1024);
        return memory;
    }

    @Override
    public void setMemoryWarningMonitor(final Action0 action) {
        // Each call adds another callback, and only onLowMemory acts, running the given action
        // when it is non-null.
        androidService.getContext().registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {

            }

            @Override
            public void onLowMemory() {
                if (action != null) {
                    action.call();
                }
            }
        });
    }

    @Override
    public long getCPUMaxFrequency() {
        // Reads cpu0's maximum frequency from sysfs; an empty file gives 0, and any read or parse
        // failure is printed and also gives 0.
        long result = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            String line = reader.readLine();
            if (line != null) {
                result = Long.parseLong(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public long getCPUMinFrequency() {
        // 读取CPU最小频率
        long result = 0;
        // Works like getCPUMaxFrequency but reads cpuinfo_min_freq: an empty file or any failure
        // gives 0.
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
            String line = reader.readLine();
            if (line != null) {
                result = Long.parseLong(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getNetworkCode() {
        TelephonyManager telManager = (TelephonyManager) androidService.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        return telManager.getNetworkOperator();
    }

    @Override
    public String getDeviceType() {
        return Build.MODEL;
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public void registerExitMonitor(Func0<Boolean> exitMonitor) {
        mExitMonitor = exitMonitor;
    }

    @Override
    public void unregisterExitMonitor() {
        mExitMonitor = null;
    }

    @Override
    public boolean careAboutExit() {
        return mCareAboutExit;
    }

    @Override
    public String getIpAddress() {
        return clientIp;
    }

    @Override
    public float getPower() {
        return powerScale;
    }

    @Override
    public void updateClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    @Override
    public boolean isGDPRPermissionRequired() {
        // The network country is tried first, and the SIM country only when that is empty. If the
        // code maps to a non-empty flag, the flag decides, with "1" meaning GDPR; a code with no
        // entry leaves the result false for now.
        boolean isGDPR = false;
        String simCountryCode = "";
        if (androidService != null) {
            TelephonyManager tm = (TelephonyManager) androidService.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                simCountryCode = tm.getNetworkCountryIso();
                if (TextUtils.isEmpty(simCountryCode)) {
                    simCountryCode = tm.getSimCountryIso();
                }
            }
        }
        if (!TextUtils.isEmpty(simCountryCode)) {
            String isEEA = GDPRRegionMap.get(simCountryCode.toUpperCase());
            if (!TextUtils.isEmpty(isEEA)) {
                isGDPR = "1".equals(isEEA);
            }
        }
        // When no GDPR result has been found yet, the locale country decides, and a country absent
        // from the table also counts as GDPR. A network code us and a locale country US both
        // flagged 0 give false; an empty table, as after a failed asset read, makes every device
        // GDPR.
        if (!isGDPR) {
            final String country = Locale.getDefault().getCountry();
            String isEEA = GDPRRegionMap.get(country.toUpperCase());
            isGDPR = isEEA == null || "1".equals(isEEA);
        }
        return isGDPR;
    }

    @Override
    public boolean isPermissionGranted(List<String> perms) {
        return PermissionUtils.isGranted(perms);
    }

    @Override
    public String getPackageResourcePath() {
        return androidService.getApplication().getPackageResourcePath();
    }

    @Override
    public void requestPermission(List<String> perms, final Action1<Boolean> listener) {
        // The listener gets true from onGranted and false from onDenied.
        final PermissionUtils.SimpleCallback simpleCallback = new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                listener.call(true);
            }

            @Override
            public void onDenied() {
                listener.call(false);
            }
        };
        PermissionUtils.permission(perms.toArray(new String[]{})).callback(simpleCallback).request();
    }

    @Override
    public void relaunchApplication() {
        AppUtils.relaunchApp(true);
    }

    @Override
    public boolean isNotchScreen() {
        return false;
    }

    @Override
    public String getDeviceOs() {
        return "android";
    }

    @Override
    public void onServiceUnload() {

    }
}
