/*
 * Exposes expansion (OBB) file checks and downloads to the rest of the SDK, and passes the
 * downloader library's callbacks on to listeners the caller supplies. onServiceLoad copies the
 * configured public key into AngryDownloaderService before any download starts. downloadObb stores
 * the status and progress listeners, gets storage permission if needed, and then starts the
 * downloader service with this object as its client. The library reports back through
 * onDownloadStateChanged, onDownloadProgress and onServiceStubReturn. The download listener
 * receives 0 for finished, 1 for already present and 2 for failure, and mAndroidService and
 * mDeviceService must be injected before isObbExist or downloadObb is called.
 */
package com.dc.angry.obb;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dc.angry.api.service.IServiceLifecycle;
import com.dc.angry.api.service.external.IDeviceService;
import com.dc.angry.api.service.external.IObbService;
import com.dc.angry.api.service.internal.IAndroidService;
import com.dc.angry.base.apt.ano.ServiceProvider;
import com.dc.angry.base.arch.action.Action1;
import com.dc.angry.base.arch.action.Action2;
import com.dc.angry.utils.log.Agl;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ServiceProvider(IObbService.class)
public class ObbService implements IServiceLifecycle<JSONObject>,
                                          IObbService,
                                          IDownloaderClient
{
    //配置中公钥的键名
    private static final String       PUBLIC_KEY = "public_key";
    private static final String       TAG        = ObbService.class.getSimpleName();
    //Android系统服务
    IAndroidService                   mAndroidService;
    //设备相关的服务
    IDeviceService                    mDeviceService;
    /**
     * Binder stub handed over in onServiceStubReturn; it is only used there, to set the cellular
     * flag.
     */
    private IDownloaderService        mRemoteService;
    //下载进度回调
    private Action2<Long, Long>       mProgressListener;
    //下载状态回调
    private Action1<Integer>          mDownloadListener;

    @Override
    public void onServiceLoad(JSONObject config)
    {
        if (config != null)
        {
            // The key goes into a static field, so it applies to every AngryDownloaderService
            // instance. A null config keeps the previous key, and a config without the key sets it
            // to null.
            AngryDownloaderService.publicKey = config.getString(PUBLIC_KEY);
        }
    }

    @Override
    public void onServiceStart() {}

    @Override
    public void onServiceUnload(){}


    @Override
    public boolean isObbExist(int obbFlag)
    {
        // Both flags stay false if the package lookup fails, so every obbFlag then answers false.
        boolean mainObbExisted = false;
        boolean patchObbExisted = false;
        try
        {
            PackageInfo packageInfo = mAndroidService.getActivity().getPackageManager()
                    .getPackageInfo(mAndroidService.getActivity().getPackageName(), 0);
            // The expansion file names include the app's version code, so only files for the
            // installed version count as present.
            int version = packageInfo.versionCode;
            String mainFileName = Helpers.getExpansionAPKFileName(mAndroidService.getContext(), true, version);
            // generateSaveFileName turns the bare file name into the full path where the
            // downloader saves the file.
            String mainFilePath = Helpers.generateSaveFileName(mAndroidService.getContext(), mainFileName);
            mainObbExisted = new File(mainFilePath).exists();
            String patchFileName = Helpers.getExpansionAPKFileName(mAndroidService.getContext(), false, version);
            String patchFilePath = Helpers.generateSaveFileName(mAndroidService.getContext(), patchFileName);
            patchObbExisted = new File(patchFilePath).exists();
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        //0: main，1: patch，2: main和patch
        if (obbFlag == 0)
        {
            return mainObbExisted;
        }
        else if (obbFlag == 1)
        {
            return patchObbExisted;
        }
        else if (obbFlag == 2)
        {
            // For example, main present and patch missing gives true for flag 0, false for flag 1
            // and false for flag 2.
            return mainObbExisted && patchObbExisted;
        }
        // Any other flag value, such as 3 or -1, answers false even when both files exist.
        return false;
    }

    @Override
    public void downloadObb(Action1<Integer> downloadListener, Action2<Long, Long> progressListener)
    {
        // The listeners are stored before any branch so that the permission callback,
        // downloadObbInternal and the downloader callbacks all report to the latest pair. A second
        // call replaces the first caller's listeners.
        mDownloadListener = downloadListener;
        mProgressListener = progressListener;
        // When the OBB location is already writable, the download starts directly without a
        // permission prompt.
        if (Helpers.canWriteOBBFile(mAndroidService.getContext()))
        {
            downloadObbInternal();
        }
        else
        {
            // Runtime permission requests exist only from API 23; below that, an unwritable
            // location cannot be fixed here and is reported as failure.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                List<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // The answer arrives asynchronously, and a refusal reports 2 without ever touching
                // the downloader.
                mDeviceService.requestPermission(permissions, allow -> {
                    if (allow)
                    {
                        downloadObbInternal();
                    }
                    else
                    {
                        //2: 失败
                        mDownloadListener.call(2);
                    }
                });
            }
            else
            {
                mDownloadListener.call(2);
            }
        }
    }

    /**
     * STATE_COMPLETED is forwarded as 0 and the failed states as 2; pauses from the downloader are
     * only logged.
     */
    @Override
    public void onDownloadStateChanged(int newState)
    {
        if(newState == STATE_COMPLETED){
            if(mDownloadListener != null){
                //0: 下载完成
                mDownloadListener.call(0);
            }
        }else if(newState == STATE_FAILED_UNLICENSED || newState == STATE_FAILED_FETCHING_URL
                || newState == STATE_FAILED_SDCARD_FULL || newState == STATE_FAILED_CANCELED || newState == STATE_FAILED){
            if(mDownloadListener != null){
                //2: 失败
                mDownloadListener.call(2);
            }
        }
        // Every state is logged here, including the ones that are not forwarded to the listener.
        Agl.d("%s onDownloadStateChanged newState = %d", TAG, newState);
    }

    @Override
    public void onDownloadProgress(DownloadProgressInfo progressInfo)
    {
        if(mProgressListener != null){
            // The listener receives the library's overall progress and overall total, not per-file
            // values.
            mProgressListener.call(progressInfo.mOverallProgress, progressInfo.mOverallTotal);
        }
        Agl.d("%s onDownloadProgress progressInfo = %s", TAG, JSON.toJSONString(progressInfo));
    }

    @Override
    public void onServiceStubReturn(IDownloaderService stub)
    {
        // The stub is stored even when null, replacing any earlier one.
        mRemoteService = stub;
        // 允许使用移动网络下载
        if (null != mRemoteService)
        {
            mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
        }
    }


    /**
     * Builds the relaunch intent and starts the downloader. It is called only after write access
     * is confirmed or granted.
     */
    private void downloadObbInternal()
    {
        try
        {
            //用当前Activity的action和category构造重启Activity的Intent
            Intent currentIntent = mAndroidService.getActivity().getIntent();
            // Targeting the current activity's own class lets the pending intent bring this same
            // screen back.
            Intent intent = new Intent(mAndroidService.getActivity(),
                                       mAndroidService.getActivity().getClass());
            // NEW_TASK allows launching from outside an activity context, and CLEAR_TOP clears
            // activities above an existing instance instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Copying the action and categories keeps the intent matching the filter that launched
            // the activity, for example MAIN with LAUNCHER.
            intent.setAction(currentIntent.getAction());
            if (currentIntent.getCategories() != null)
            {
                for (String category : currentIntent.getCategories())
                {
                    intent.addCategory(category);
                }
            }
            // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse one pending
            // intent and refresh its extras instead of creating another.
            PendingIntent pendingIntent = PendingIntent.getActivity(mAndroidService.getContext(),
                                                                    0,
                                                                    intent,
                                                                    PendingIntent.FLAG_UPDATE_CURRENT);
            // This object is passed as the downloader client, which is how the state and progress
            // callbacks above get called.
            int startResult = DownloaderService.startDownloadServiceIfRequired(
                    mAndroidService.getContext(),
                    pendingIntent,
                    ObbService.this,
                    AngryDownloaderService.class);
            // Any other result means the service was started, and the outcome arrives later
            // through onDownloadStateChanged.
            if (startResult == DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
            {
                //obb已存在，无需下载，通知到调用者
                mDownloadListener.call(1);
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            // A failed package lookup while starting is reported as 2, the same as a refused
            // permission.
            mDownloadListener.call(2);
        }
    }

}
