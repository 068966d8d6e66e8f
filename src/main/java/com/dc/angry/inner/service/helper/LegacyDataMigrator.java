/*
 * Moves data kept by an earlier layout into the current stores, once per install, as a chain of
 * asynchronous tasks. migrateCache runs three stages in order. First it copies the device id and
 * activity flags out of two SharedPreferences files. Next it reads an AES-encrypted login file
 * from the given folder and logs in with the third-party uid inside it. Last it replays stored
 * event rows to the monitor and drops their table. The folder path is carried through the first
 * two stages as the task value, and the migrated flag is set only once the final stage has
 * produced its value.
 */
package com.dc.angry.inner.service.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.external.IDcMonitor;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.ILoginService;
import com.dc.angry.api.service.external.ISocialLoginService;
import com.dc.angry.api.service.helper.IErrorMsgHelper;
import com.dc.angry.api.service.helper.IEventDaoHelper;
import com.dc.angry.api.service.helper.ILoginHelper;
import com.dc.angry.api.service.helper.IMigrateDataHelper;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.ex.IBusinessException;
import com.dc.angry.base.global.GlobalDefined;
import com.dc.angry.base.task.IAwait;
import com.dc.angry.base.task.ITask;
import com.dc.angry.base.task.Tasker;
import com.dc.angry.utils.common.DeviceUtil;
import com.dc.angry.utils.log.Agl;
import com.dc.angry.utils.sp.PreferManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@ServiceProvider(IMigrateDataHelper.class)
public class LegacyDataMigrator implements IMigrateDataHelper {

    /**
     * Receives each replayed legacy event in migrateEventRecords.
     */
    IDcMonitor monitor;
    IErrorMsgHelper errorMsgHelper;
    /**
     * Source of the legacy event rows; its table is deleted after they are replayed.
     */
    IEventDaoHelper eventDao;
    /**
     * Supplies the device identifiers placed in the legacy login request.
     */
    IDeviceService mDeviceService;

    /**
     * Looked up inside the folder passed to migrateCache, and deleted after the login stage
     * succeeds or is skipped.
     */
    private static final String LEGACY_LOGIN_FILE = "longe9.json";
    /**
     * PreferManager flag; once true, migrateCache returns success 1 without touching any store.
     */
    private static final String KEY_IS_MIGRATED = "isMigrated";

    /**
     * SharedPreferences file whose deviceId and deviceType entries are handed to DeviceUtil and
     * then removed.
     */
    private static final String DEVICE_PREFS = "DCDeviceId";
    private static final String KEY_DEVICE_TYPE = "deviceType";
    private static final String KEY_DEVICE_ID = "deviceId";

    /**
     * SharedPreferences file scanned for keys starting with either activity prefix below.
     */
    private static final String MONITOR_PREFS = "ADMonitor";
    /**
     * Fields lifted out of each legacy event's JSON into the wrapper sent to the monitor.
     */
    private static final String KEY_IS_REPEAT = "isRepeat";
    private static final String KEY_ROLE_ID = "role_id";

    /**
     * Key prefixes; an ADMonitor entry whose name starts with either one is copied to the events
     * store and removed.
     */
    private static final String KEY_IS_ACTIVITY = "isactivity";
    private static final String IS_ACTIVITY_TIMESTAMP = "timeStamp";


    /**
     * Decides whether the login stage runs at all, and performs the user-center login.
     */
    ILoginHelper mLoginHelper;
    IAndroidService mAndroidService;


    @Override
    public ITask<Integer> migrateCache(String assetsFolder) {
        // The early return keeps migration one-shot; the value 1 matches what the full chain
        // yields.
        if (PreferManager.get(KEY_IS_MIGRATED,false)){
            return Tasker.success(1);
        }
        // Each taskMap waits for the previous stage. The Integer from the login stage is dropped
        // by migrateEventsAfter, and the one from the event stage becomes the result.
        return Tasker.just(assetsFolder)
                .taskMap(this::migratePrefs)
                .taskMap(this::migrateLegacyLogin)
                .taskMap(this::migrateEventsAfter)
                .map(LegacyDataMigrator::markMigrated)
                .toTask();
    }

    /**
     * Adapter that lets the input-free event stage fit into the taskMap chain.
     */
    private ITask<Integer> migrateEventsAfter(Integer integer) {
        return migrateEvents();
    }

    /**
     * Reached only after every earlier stage has produced a value; it sets the one-shot flag and
     * passes the value through.
     */
    private static Integer markMigrated(Integer integer) {
        PreferManager.set(KEY_IS_MIGRATED,true);
        return integer;
    }

    /**
     * Wraps the synchronous copy in a task so the chain can continue with the same folder path.
     */
    private ITask<String> migratePrefs(String assetsFolder) {
        return Tasker.empty()
                .<Object, String>hookMap((nil, await) -> copyPrefsToStore(assetsFolder,nil,await))
                .toTask();
    }

    /**
     * Each key is removed only after its value has been copied, so nothing is dropped before it
     * reaches the new store.
     */
    private void copyPrefsToStore(String assetsFolder,Object nil, IAwait<String> await) {
        SharedPreferences devicePrefer = mAndroidService.getContext().getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
        // Runs only when a device id is stored; a missing type is passed on as the empty string.
        if (devicePrefer != null && devicePrefer.contains(KEY_DEVICE_ID)) {
            DeviceUtil.cacheDeviceId(devicePrefer.getString(KEY_DEVICE_ID, ""),devicePrefer.getString(KEY_DEVICE_TYPE, ""));
            devicePrefer.edit().remove(KEY_DEVICE_ID).apply();
            devicePrefer.edit().remove(KEY_DEVICE_TYPE).apply();
        }


        SharedPreferences monitorPre = mAndroidService.getContext().getSharedPreferences(MONITOR_PREFS, Context.MODE_PRIVATE);
        if (monitorPre != null) {
            // Entries that match neither prefix stay in ADMonitor untouched.
            Map<String, ?> all = monitorPre.getAll();
            for (Map.Entry entry : all.entrySet()) {
                String key = (String) entry.getKey();
                if (key != null && key.startsWith(KEY_IS_ACTIVITY)) {
                    PreferManager.useEvents().set(key, entry.getValue());
                    monitorPre.edit().remove(key).apply();
                }
                if (key != null && key.startsWith(IS_ACTIVITY_TIMESTAMP)) {
                    PreferManager.useEvents().set(key, entry.getValue());
                    monitorPre.edit().remove(key).apply();
                }
            }
        }

        // Completes with the folder path unchanged, for the login stage.
        await.onSuccess(assetsFolder);
    }



    /**
     * With the v4 user center the legacy file is neither read nor deleted. Otherwise the file is
     * read and decrypted, the login runs, a skip is turned into success with null, and then the
     * file is deleted and the stage yields 1. IO, decryption and login errors pass through, so
     * deleteLegacyFile does not run for them.
     */
    private ITask<Integer> migrateLegacyLogin(String assetsFolder) {

        if (mLoginHelper.isV4UserCenter()){
            return Tasker.success(1);
        }

        return Tasker.empty()
                .<Object, ISocialLoginService.UidAndToken>hookMap((nil,await) -> readLegacyLoginFile(assetsFolder,nil,await))
                .taskMap(this::loginWithLegacyToken)
                .doOnError(LegacyDataMigrator::resolveMigrateError)
                .map(nil -> deleteLegacyFile(assetsFolder,nil))
                .toTask();
    }

    /**
     * IO and decryption failures become MigrateDataException with distinct codes. A missing file,
     * a null parse result, or an empty thirdUid or loginPlatform completes with
     * MigrateSkipException.
     */
    private void readLegacyLoginFile(String assetsFolder,Object nil, IAwait<ISocialLoginService.UidAndToken> await) {
        File file = new File(assetsFolder, LEGACY_LOGIN_FILE);
        String decryptStr = null;
        if (file.exists()) {
            // The buffer is sized from the file length reported before reading.
            byte[] buffer = new byte[(int) file.length()];
            try (FileInputStream inputStream = new FileInputStream(file)) {
                inputStream.read(buffer);
            } catch (IOException e) {
                await.onError(new IMigrateDataHelper.MigrateDataException(GlobalDefined.code.PLUGIN_MIGRATE_DATA_IO_ERROR, "读取long9.json文件出现异常"));
                return;
            }
            //加密字符串
            String encrypt = new String(buffer, Charset.defaultCharset());
            try {
                decryptStr = decryptLegacyData(encrypt);
            } catch (Exception e) {
                await.onError(new IMigrateDataHelper.MigrateDataException(GlobalDefined.code.PLUGIN_MIGRATE_DATA_DECRYPT_ERROR, "解密long9.json文件出现异常"));
                return;
            }
            Agl.d("MigrateDataHelper migrateLoginInfo decryptStr = %s", decryptStr);
            JSONObject loginData = JSONObject.parseObject(decryptStr);

            if (loginData != null) {
                // Keys starting with "event" are copied as ints before the credentials are
                // checked, so they are kept even when the login is then skipped.
                for (String key : loginData.keySet()) {
                    if (key.startsWith("event")) {
                        PreferManager.useEvents().set(key, loginData.getIntValue(key));
                    }
                }
                String uid = loginData.getString("thirdUid");
                String thirdType = loginData.getString("loginPlatform");
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(thirdType)) {
                    await.onSuccess(new ISocialLoginService.UidAndToken(thirdType,uid,null));
                } else {
                    await.onError(new MigrateSkipException());
                }

            } else {
                await.onError(new MigrateSkipException());
            }


        } else {
            await.onError(new MigrateSkipException());

        }
    }

    /**
     * Turns the skip signal into success with null so the chain reaches deleteLegacyFile, and
     * re-raises any other error unchanged. Example: missing file, then skip, then null, then
     * delete finds nothing, then 1.
     */
    private static <T> ITask<T> resolveMigrateError(Throwable err) {
        return (await) -> {
            if (err instanceof  MigrateSkipException){
                await.onSuccess(null);
            }else {
                await.onError(err);
            }
        };
    }

    /**
     * Ignores the user info, which is null after a skip, and returns 1 whether or not the file
     * existed.
     */
    private static Integer deleteLegacyFile(String assetsFolder, ILoginService.UserInfo info) {
        File file = new File(assetsFolder,LEGACY_LOGIN_FILE);
        if (file.exists()){
            file.delete();
        }
        return 1;
    }

    /**
     * The request is built inside the task, then sent to loginUCenter together with the login
     * type.
     */
    private ITask<ILoginService.UserInfo> loginWithLegacyToken(ISocialLoginService.UidAndToken uidAndToken) {
        return Tasker.just(() -> buildLoginRequest(uidAndToken))
                .taskMap(request -> loginUCenterWithRequest(uidAndToken,request))
                .toTask();

    }

    private JSONObject buildLoginRequest(ISocialLoginService.UidAndToken uidAndToken) {
        JSONObject request = new JSONObject();
        request.put("ActionId", 10010);
        request.put("DeviceId",mDeviceService.getEngineDeviceId());
        request.put("DcDeviceId",mDeviceService.getDcDeviceId());
        request.put("DeviceType",mDeviceService.getDeviceType());
        request.put("DeviceOs",mDeviceService.getDeviceOs());
        // getLoginType(true) also supplies the loginType argument in loginUCenterWithRequest, so
        // both sides carry the same type.
        request.put("UidType",uidAndToken.getLoginType(true));
        request.put("ThirdUid",uidAndToken.uid);
        request.put("SocialToken", uidAndToken.token);
        request.put("Attach", uidAndToken.attach);
        return request;
    }

    private ITask loginUCenterWithRequest(ISocialLoginService.UidAndToken uidAndToken, JSONObject request) {
        return mLoginHelper.loginUCenter(request,"",uidAndToken.getLoginType(true),false);
    }


    /**
     * The table is dropped only after replay has completed, so rows are not lost before they are
     * sent.
     */
    private ITask<Integer> migrateEvents() {
        return Tasker.empty()
                .<Object, Integer>hookMap((nil, await) -> migrateEventRecords(nil,await))
                .map(integer -> dropEventTable(integer))
                .toTask();
    }

    /**
     * Each row becomes {isRepeat, role_id, data: rest}. For example, jsonStr
     * {"a":1,"role_id":"7","isRepeat":true} gives {isRepeat:true, role_id:"7", data:{a:1}}. A null
     * list sends nothing and still succeeds with 1.
     */
    private void migrateEventRecords(Object nil, IAwait<Integer> await) {
        List<IEventDaoHelper.EventInfo> data = eventDao.getAllData();
        if (data != null) {
            for (IEventDaoHelper.EventInfo info : data) {
                JSONObject userData = new JSONObject();
                JSONObject jsonObject = JSON.parseObject(info.jsonStr);
                if (jsonObject != null && jsonObject.containsKey(KEY_IS_REPEAT)) {
                    userData.put(KEY_IS_REPEAT, jsonObject.getBooleanValue(KEY_IS_REPEAT));
                    jsonObject.remove(KEY_IS_REPEAT);
                }
                if (jsonObject != null && jsonObject.containsKey(KEY_ROLE_ID)) {
                    userData.put(KEY_ROLE_ID, jsonObject.getString(KEY_ROLE_ID));
                    jsonObject.remove(KEY_ROLE_ID);
                }
                userData.put("data", jsonObject);
                monitor.doMonitor(info.eventName,info.eventId,userData);

            }


        }
        await.onSuccess(1);
    }

    /**
     * Deletes the table no matter how many rows were replayed.
     */
    private Integer dropEventTable(Integer integer) {
        eventDao.deleteTable();
        return integer;
    }



    /**
     * Base64-decodes the text, then decrypts it with AES/CBC/PKCS5 using a key and IV built from
     * fixed strings in the platform default charset. Empty input returns "" without creating a
     * cipher. A key or padding mismatch throws, and the caller reports it as a decrypt error.
     */
    private String decryptLegacyData(String str) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        String decryptStr = null;
        if (!TextUtils.isEmpty(str)) {
            byte[] encrypt = Base64.decode(str,Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivParameterSpec = new IvParameterSpec("kXwL7X2+fgM=wuMd".getBytes());
            SecretKeySpec keySpec = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            byte[] originData = cipher.doFinal(encrypt);
            decryptStr = new String(originData, Charset.defaultCharset());
        }
        return decryptStr == null ? "" : decryptStr;
    }

    /**
     * Marker error meaning there is nothing to migrate; resolveMigrateError recognises it by type
     * and turns it into success.
     */
    private static class MigrateSkipException extends Throwable implements IBusinessException{

    }

}
