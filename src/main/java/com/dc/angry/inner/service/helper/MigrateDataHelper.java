/*
 * Moves data from an older storage layout into the current stores, once per install. migrateCache
 * chains three steps in order. Device ids and activation flags go from two SharedPreferences files
 * into DeviceUtil and the events preference store. A saved third-party login is read from an
 * encrypted longe9.json in the given directory and replayed through a user-center social login.
 * Old event-table rows are then handed to the monitor service. The isMigrated flag is written in a
 * final map after the last step, so an error from any step skips it and the migration is attempted
 * again on the next call.
 */
package com.dc.angry.inner.service.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.IMonitorService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.IEventDaoHelper;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.ex.IBusinessException;
import com.dc.angry.base.global.GlobalDefined;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@ServiceProvider(IMigrateDataHelper.class)
public class MigrateDataHelper implements IMigrateDataHelper {
    /**
     * Looked up inside the directory passed to migrateCache, both when reading and when deleting.
     */
    private static final String FILE_LONGE9 = "longe9.json";

    /**
     * Names of the two old SharedPreferences files read by migrateEventInfo.
     */
    private static final String SP_DEVICEID = "DCDeviceId";
    private static final String SP_ADMONITOR = "ADMonitor";

    private static final String KEY_DEVICEID = "deviceId";
    private static final String KEY_DEVICEID_TYPE = "deviceType";
    /**
     * Used as a key prefix, like IS_ACTIVITY_TIMESTAMP below: every ADMonitor entry whose key
     * starts with it is moved.
     */
    private static final String KEY_ISACTIVITY = "isactivity";
    /**
     * Flag in the default PreferManager store; once true, migrateCache does no work.
     */
    private static final String KEY_IS_MIGRATED = "isMigrated";

    /**
     * Keys lifted out of each old event's JSON into the top level of the wrapper sent to the
     * monitor service.
     */
    private static final String REPEAT_KEY = "isRepeat";
    private static final String ROLEID_KEY = "role_id";
    private static final String IS_ACTIVITY_TIMESTAMP = "timeStamp";

    IAndroidService mAndroidService;
    ILoginHelper mLoginHelper;
    IDeviceService mDeviceService;
    IErrorMsgHelper mErrorMsgHelper;
    IMonitorService mMonitorService;
    IEventDaoHelper mEventDaoHelper;

    @Override
    public ITask<Integer> migrateCache(String localFilePath) {
        // Already migrated: succeed with 1, the same value a full run yields.
        if (PreferManager.get(KEY_IS_MIGRATED, false)) {
            return Tasker.success(1);
        }

        return Tasker.just(localFilePath)
                .taskMap(this::migrateEventInfo)
                .taskMap(this::migrateLoginInfo)
                .taskMap(i -> migrateDatabase())
                .map(i -> {
                    PreferManager.set(KEY_IS_MIGRATED, true);
                    return i;
                })
                .toTask();
    }

    //1   设备号       DCDeviceId
    //2   是否激活      ADMonitor
    private ITask<String> migrateEventInfo(String localFilePath) {
        return Tasker.empty().<Object, String>hookMap((v, await) -> {
            SharedPreferences sharedPreferences = mAndroidService.getContext().getSharedPreferences(SP_DEVICEID, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                if (sharedPreferences.contains(KEY_DEVICEID)) {
                    // Cached only when a device id was saved, with an empty type if none was
                    // stored; both keys are then removed so a later run does not copy them again.
                    DeviceUtil.cacheDeviceId(sharedPreferences.getString(KEY_DEVICEID, ""),
                            sharedPreferences.getString(KEY_DEVICEID_TYPE, ""));

                    sharedPreferences.edit().remove(KEY_DEVICEID).apply();
                    sharedPreferences.edit().remove(KEY_DEVICEID_TYPE).apply();
                }
            }

            sharedPreferences = mAndroidService.getContext().getSharedPreferences(SP_ADMONITOR, Context.MODE_PRIVATE);
            if (null != sharedPreferences) {
                Map<String, ?> preferencesMap = sharedPreferences.getAll();
                for (Map.Entry<?, ?> entry : preferencesMap.entrySet()) {
                    // Matching values are copied as-is under the same key and removed from the old
                    // file; other keys stay where they are.
                    String key = (String) entry.getKey();
                    if (key != null && key.startsWith(KEY_ISACTIVITY)) {
                        PreferManager.useEvents().set(key, entry.getValue());
                        sharedPreferences.edit().remove(key).apply();
                    }
                    if (key != null && key.startsWith(IS_ACTIVITY_TIMESTAMP)) {
                        PreferManager.useEvents().set(key, entry.getValue());
                        sharedPreferences.edit().remove(key).apply();
                    }
                }
            }
            // Passes the directory on unchanged so migrateLoginInfo can locate longe9.json.
            await.onSuccess(localFilePath);
        }).toTask();
    }

    private ITask<Integer> migrateLoginInfo(String localFilePath) {
        //v4用户中心无需迁移
        if (mLoginHelper.isV4UserCenter()) {
            return Tasker.success(1);
        }
        //3   用户登录	    longe9.json
        //5   登录类型      longe9.json
        return Tasker.empty().<Object, ISocialLoginService.UidAndToken>hookMap((v, await) -> {
            File longe9File = new File(localFilePath, FILE_LONGE9);
            if (longe9File.exists()) {
                // The buffer is sized from the file length; the contents are Base64 text that
                // decrypt turns back into JSON.
                byte[] buffer = new byte[(int) longe9File.length()];
                try (FileInputStream inputStream = new FileInputStream(longe9File)) {
                    inputStream.read(buffer);
                } catch (IOException e) {
                    // A read or decrypt failure fails the whole migration and leaves the file in
                    // place for the next attempt.
                    await.onError(new IMigrateDataHelper.MigrateDataException(GlobalDefined.code.PLUGIN_MIGRATE_DATA_IO_ERROR, "读取long9.json文件出现异常"));
                    return;
                }
                String srcStr = new String(buffer, Charset.defaultCharset());
                String decryptStr = null;
                try {
                    decryptStr = decrypt(srcStr);
                } catch (Exception e) {
                    await.onError(new IMigrateDataHelper.MigrateDataException(GlobalDefined.code.PLUGIN_MIGRATE_DATA_DECRYPT_ERROR, "解密long9.json文件出现异常"));
                    return;
                }

                Agl.d("MigrateDataHelper migrateLoginInfo decryptStr = %s", decryptStr);
                JSONObject decryptObj = JSONObject.parseObject(decryptStr);
                if (decryptObj != null) {
                    Set<String> keySet = decryptObj.keySet();
                    // Every key starting with event is copied as an int into the events store,
                    // before the login fields are checked.
                    for (String key : keySet) {
                        //将解密的登陆数据中剩余的事件信息迁移到sp中
                        if (key.startsWith("event")) {
                            PreferManager.useEvents().set(key, decryptObj.getIntValue(key));
                        }
                    }

                    String thirdUid = decryptObj.getString("thirdUid");
                    String loginPlatform = decryptObj.getString("loginPlatform");
                    // Both thirdUid and loginPlatform must be non-empty; the pair is replayed with
                    // a null token.
                    if (!TextUtils.isEmpty(thirdUid) && !TextUtils.isEmpty(loginPlatform)) {
                        await.onSuccess(new ISocialLoginService.UidAndToken(loginPlatform, thirdUid, null));
                    } else {
                        // EmptyLoginInfoError means nothing to migrate and is turned into success
                        // below, unlike the IO and decrypt errors.
                        await.onError(new EmptyLoginInfoError());
                    }
                } else {
                    await.onError(new EmptyLoginInfoError());
                }
            } else {
                await.onError(new EmptyLoginInfoError());
            }

        }).taskMap(uidAndToken -> socialLogin(uidAndToken))
                .doOnError(throwable -> await -> {
                    // A missing file, JSON that parses to null, or absent fields therefore end in
                    // success and reach the delete step. A failed social login propagates, skips
                    // the delete and keeps the file.
                    if (throwable instanceof EmptyLoginInfoError) {
                        await.onSuccess(null);
                    } else {
                        await.onError(throwable);
                    }
                })
                .map(userInfo -> {
                    // Reached only after a successful login or an empty result, so the file is
                    // removed just once its contents have been handled.
                    File longe9 = new File(localFilePath, FILE_LONGE9);
                    if (longe9.exists()) {
                        longe9.delete();
                    }
                    return 1;
                })
                .toTask();
    }

    private ITask<ILoginService.UserInfo> socialLogin(ISocialLoginService.UidAndToken uidAndToken) {
        // Request built from the current device fields and the migrated uid and platform;
        // SocialToken is null for migrated entries.
        return Tasker.just(() -> {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ActionId", 10010);
            jsonObject.put("DeviceId", mDeviceService.getEngineDeviceId());
            jsonObject.put("DcDeviceId", mDeviceService.getDcDeviceId());
            jsonObject.put("DeviceType", mDeviceService.getDeviceType());
            jsonObject.put("DeviceOs", mDeviceService.getDeviceOs());
            jsonObject.put("UidType", uidAndToken.getLoginType(false));
            jsonObject.put("ThirdUid", uidAndToken.uid);
            jsonObject.put("SocialToken", uidAndToken.token);
            jsonObject.put("Attach", uidAndToken.attach);
            return jsonObject;
        })
                .taskMap(jsonObject -> mLoginHelper.loginUCenter(jsonObject, "", uidAndToken.getLoginType(false), false))
                .toTask();
    }

    private ITask<Integer> migrateDatabase() {
        //查询所有旧事件数据，交给监控服务后清空表
        return Tasker.empty().<Object, Integer>hookMap((v, await) -> {
            // Each row's isRepeat and role_id move to the wrapper's top level and the rest goes
            // under data. For example, {"isRepeat":true,"a":1} becomes
            // {"isRepeat":true,"data":{"a":1}}.
            List<IEventDaoHelper.EventInfo> eventInfoList = mEventDaoHelper.getAllData();
            // A null list is treated like an empty one: nothing is sent, but the step still
            // succeeds and clears the table.
            if (null != eventInfoList) {
                for (IEventDaoHelper.EventInfo eventInfo : eventInfoList) {
                    JSONObject jsonObject = new JSONObject();
                    // When the stored string parses to null, the event is still sent, with data
                    // set to null and neither key lifted.
                    JSONObject jsonObj = JSON.parseObject(eventInfo.jsonStr);
                    if (jsonObj != null && jsonObj.containsKey(REPEAT_KEY)) {
                        jsonObject.put(REPEAT_KEY, jsonObj.getBooleanValue(REPEAT_KEY));
                        jsonObj.remove(REPEAT_KEY);
                    }
                    if (jsonObj != null && jsonObj.containsKey(ROLEID_KEY)) {
                        jsonObject.put(ROLEID_KEY, jsonObj.getString(ROLEID_KEY));
                        jsonObj.remove(ROLEID_KEY);
                    }
                    jsonObject.put("data", jsonObj);
                    mMonitorService.doMonitor(eventInfo.eventName, eventInfo.eventId, jsonObject);
                }
            }
            await.onSuccess(1);
        })
                .map(i -> {
                    // Cleared only after every row has been handed to the monitor service.
                    mEventDaoHelper.deleteTable();
                    return i;
                })
                .toTask();
    }

    /**
     * Carries no data; migrateLoginInfo's error handler checks only its type.
     */
    private static class EmptyLoginInfoError extends Throwable implements IBusinessException {

    }

    /**
     * Decodes Base64 text and decrypts it with AES/CBC/PKCS5Padding using the built-in key and IV.
     * Empty or null input returns an empty string without touching the cipher. Bad padding or a
     * wrong key makes doFinal throw, which migrateLoginInfo reports as the decrypt error.
     */
    private String decrypt(String data) throws Exception {
        String result = "";

        if (!TextUtils.isEmpty(data)) {
            byte[] sourceBytes;
            byte[] decryptBytes;

            sourceBytes = Base64.decode(data, Base64.DEFAULT);

            // 创建SecretKey
            IvParameterSpec iv = new IvParameterSpec("kXwL7X2+fgM=wuMd".getBytes());

            SecretKeySpec skeySpec = new SecretKeySpec("Aw+DcMgh=EwffZqW".getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            decryptBytes = cipher.doFinal(sourceBytes);

            result = new String(decryptBytes, Charset.defaultCharset());
        }
        return result;
    }
}
