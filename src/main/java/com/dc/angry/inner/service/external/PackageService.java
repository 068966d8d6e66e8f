/*
 * Holds the SDK package configuration and start-up state and answers queries about it.
 * onServiceStart records the language files bundled under the assets "lang" folder. onServiceLoad
 * reads the retail id, app key, secret and payload from the config JSON, and for retail id "50" it
 * replaces the id and key according to the manifest CHANNEL value. initializeSDK and
 * initializeSDKWithMigrate connect the default gateway and set the initialized flag only after the
 * whole chain succeeds. The engine language is resolved from the in-memory value, then the stored
 * device preference, then a suggestion based on the bundled languages.
 */
package com.dc.angry.inner.service.external;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.ano.Hide;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IGatewayService;
import com.dc.angry.api.service.external.IPackageService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IDeviceInnerService;
import com.dc.angry.api.service.internal.IDispatcherService;
import com.dc.angry.api.service.internal.IGatewayInnerService;
import com.dc.angry.api.service.internal.IPackageInnerService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.apt.ano.ServiceProviders;
import com.dc.angry.base.arch.AngryVoid;
import com.dc.angry.base.arch.func.Func0;
import com.dc.angry.base.global.ExternalApiMapper;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.ExHandleUtils;
import com.dc.angry.utils.common.Utils;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@ServiceProviders({
        @ServiceProvider(IPackageService.class),
        @ServiceProvider(IPackageInnerService.class),
})
public class PackageService implements IServiceLifecycle<JSONObject>, IPackageService, IPackageInnerService {

    // None of these collaborators are assigned in this class; all except dispatcherService are
    // used without null checks, so they must be set before initialization, language or exit-UI
    // calls.
    IGatewayService mGateWayService;
    IDeviceService mDeviceService;
    IGatewayInnerService mGateWayInnerService;
    IDispatcherService dispatcherService;
    IDeviceInnerService mDeviceInnerService;
    IErrorMsgHelper msgHelper;
    IMigrateDataHelper mCacheHelper;

    public PackageService() { }

    // These stay null until onServiceLoad runs, and flexionChannelDSLConfig may then overwrite the
    // retail id and app key.
    private String mRetailId;
    private String mAppKey;
    private String mAppSecret;
    private boolean isGDPREnable = false;
    private String mEngineLanguage;
    private boolean isInitialized = false;
    // Until onServiceLoad replaces it, this returns null, so getPayload called before load yields
    // null.
    private Func0<String> getPayloadFunc = () -> null;

    // Names of the bundled language files; if this stays empty, getSuggestLanguage always answers
    // "en".
    private List<String> mPackageLangList = new ArrayList<>();

    @Override
    public void onServiceStart() {
        try {
            // If listing throws IOException, nothing is added and the list stays empty.
            String[] fileList = Utils.getApp().getAssets().list("lang");
            mPackageLangList.addAll(Arrays.asList(fileList));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceLoad(JSONObject jsonObject) {
        this.mRetailId = jsonObject.getString("@retail_id");
        this.mAppKey = jsonObject.getString("@app_key");
        this.mAppSecret = jsonObject.getString("@app_secret");
        // The payload is captured by the lambda; a missing key gives null from fastjson's
        // getString.
        String payload = jsonObject.getString("payload");
        this.getPayloadFunc = () -> payload;
        // Retail id 50 is remapped per store channel from the manifest meta-data
        if ("50".equals(this.mRetailId)) {
            this.flexionChannelDSLConfig();
        }
    }

    @Override
    public void onServiceUnload() { }

    private void flexionChannelDSLConfig() {
        try {
            // Only the three listed CHANNEL values change anything; any other value or a null one
            // keeps retail id "50" and the loaded key. For example, CHANNEL "amazon" gives retail
            // id "152". Any exception is logged and rethrown unchecked, so onServiceLoad fails as
            // well.
            ApplicationInfo info = Utils.getApp().getPackageManager().getApplicationInfo(Utils.getApp().getPackageName(), PackageManager.GET_META_DATA);
            String channelType = info.metaData.getString("CHANNEL");
            if (channelType != null) {
                switch(channelType) {
                    case "samsungapps": {
                        this.mRetailId = "151";
                        this.mAppKey = "APP_KEY_PLACEHOLDER_samsungapps";
                        break;
                    }
                    case "amazon": {
                        this.mRetailId = "152";
                        this.mAppKey = "APP_KEY_PLACEHOLDER_amazon";
                        break;
                    }
                    case "amazon3p": {
                        this.mRetailId = "153";
                        this.mAppKey = "APP_KEY_PLACEHOLDER_amazon3p";
                        break;
                    }
                }
            }

        } catch (Exception e) {
            Agl.logCode(ExHandleUtils.exMsg(e));
            throw new RuntimeException(e);
        }
    }

    private List<String> getProviders(Class<?> cls) {
        // Without a dispatcher or a default container, an empty list is returned instead of
        // failing.
        if (dispatcherService != null && dispatcherService.getDefaultServiceContainer() != null) {
            return dispatcherService.getDefaultServiceContainer().getExtras(cls);
        }
        return new ArrayList<>();
    }

    @Override
    public boolean isInitialized() {
        return this.isInitialized;
    }

    @Override
    public List<String> getServiceProviders(String serviceName) {
        // Names that ExternalApiMapper does not know give an empty list rather than null.
        Class<?> cls = ExternalApiMapper.get(serviceName);
        if (cls == null) return new ArrayList<>();
        return this.getProviders(cls);
    }

    @Override
    public Boolean isServiceExists(String serviceName, String provider) {
        // A null provider is rejected, but an empty provider string still goes on to the lookup.
        if (TextUtils.isEmpty(serviceName) || provider == null) return false;
        Class<?> cls = ExternalApiMapper.get(serviceName);
        if (cls == null) return false;
        return ServiceFinderProxy.findService(cls, provider) != null;
    }

    @Override
    public ITask<AngryVoid> initializeSDKWithMigrate(String currentVersion) {
        // The steps run in order: gateway connect, then cache migration for currentVersion, then
        // the flag is set. A failure at either step leaves isInitialized false and reaches
        // doOnError. It is wrapped as PACKAGE_INIT_FAILED, with code and info filled only for a
        // MigrateDataException and null otherwise.
        return Tasker.from(mGateWayInnerService.startConnectDefaultGateway())
                .taskMap(x -> mCacheHelper.migrateCache(currentVersion))
                .map( x -> { this.isInitialized = true; return AngryVoid.instance; })
                .doOnError(e -> {
                    Integer code = null;
                    String info = null;
                    if (e instanceof IMigrateDataHelper.MigrateDataException) {
                        IMigrateDataHelper.MigrateDataException ex = (IMigrateDataHelper.MigrateDataException) e;
                        code = ex.getCode();
                        info = ex.getInfo();
                    }
                    return Tasker.error(IPackageInnerService.PackageExFactory.PACKAGE_INIT_FAILED.create(e, code, info));
                })
                .toTask();
    }

    @Override
    public ITask<AngryVoid> initializeSDK() {
        // Unlike the migrate variant, this skips cache migration and passes gateway errors through
        // unwrapped.
        return Tasker.from(mGateWayInnerService.startConnectDefaultGateway())
                .map(x -> { this.isInitialized = true; return AngryVoid.instance; })
                .toTask();
    }

    @Override
    public void setEngineLanguage(String langTag) {
        // A null or empty tag is ignored and the previous language stays. Otherwise the tag is
        // persisted before the error messages for it are loaded.
        if (TextUtils.isEmpty(langTag)) return;

        PreferManager.useDevice().set("engineLanguage", langTag);
        mEngineLanguage = langTag;
        msgHelper.load(langTag);
    }

    @Override
    public void setGDPRPermission(Boolean isEnable) {
        isGDPREnable = isEnable;
    }

    @Override
    @Hide
    public Boolean isGDPREnabled() {
        return isGDPREnable;
    }

    @Override
    @Hide
    public String getEngineLanguage() {
        // A suggested language is never cached or stored, so it is recomputed on every call until
        // a language is set.
        if (!TextUtils.isEmpty(mEngineLanguage)) return mEngineLanguage;
        mEngineLanguage = PreferManager.useDevice().get("engineLanguage", "");
        if (TextUtils.isEmpty(mEngineLanguage)){
            return getSuggestLanguage();
        }
        return mEngineLanguage;
    }

    @Override
    public String getRetailId() {
        return mRetailId;
    }

    @Override
    public String getAppKey() {
        return this.mAppKey;
    }

    @Override
    public String getAppSecret() {
        return this.mAppSecret;
    }

    @Override
    public boolean provideExitUI() {
        return mDeviceInnerService.provideExitUI();
    }

    private String getSuggestLanguage() {
        if (mPackageLangList.size() == 0) {
            return "en";
        }
        // The order of preference is a bundled device language, then a bundled system language,
        // then "zh-tw" for any Chinese system locale, else "en". For example, a device language of
        // "fr" that is not bundled and a system language of "zh" that is not bundled give "zh-tw".
        // Only the system language is lowercased before matching.
        String sysLang = Locale.getDefault().getLanguage().toLowerCase();
        String deviceLang = mDeviceService.getDeviceLanguage();
        if (mPackageLangList.contains(deviceLang)) {
            return deviceLang;
        }
        if (mPackageLangList.contains(sysLang)) {
            return sysLang;
        }
        if (sysLang.startsWith("zh")) {
            return "zh-tw";
        }
        return "en";

    }

    @Override
    public String getPayload() {
        // Returns the payload captured when the service was loaded.
        return this.getPayloadFunc.call();
    }

    @Override
    public String getSdkVersion() {
        return "2.0-0803-fix3";
    }
}
