/*
 * Asks Google's consent SDK for the user's GDPR status, shows its consent form and reports the
 * outcome to one pending callback as a DCConsentGDPRStatus. GDPRManager is a lazily created
 * singleton, and init must run before showUserInterface because the request uses the stored
 * context and the form uses the stored activity. The callback waits in CallbackWaiter while a
 * Timer allows five seconds for the consent info update. Whichever of the timer, the update
 * listener or the form listener delivers first removes the callback, so later results are dropped;
 * the last status is also kept for getGDPRStatus.
 */
package com.dc.libs_ad_gdpr;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dc.libs_ad_gdpr.utils.Action1;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class GDPRManager {
    private static final String TAG = "GDPRManagerTAG";

    private Context context;
    private Activity activity;
    private boolean logEnable = false;
    /**
     * Last result, NON_PERSONAL until a request finishes; each delivery path overwrites it before
     * calling back.
     */
    private DCConsentGDPRStatus dcConsentGDPRStatus = DCConsentGDPRStatus.DCGDPR_NON_PERSONAL;

    private TimerTask timerTask;
    /**
     * Cleared by cancelTimer so that a task whose run has already started skips delivery;
     * TimerTask.cancel alone does not stop a run in progress.
     */
    private boolean timerEnableFlag;
    private CallbackWaiter waiter = new CallbackWaiter();
    /**
     * One Timer thread serves the whole singleton; only tasks are cancelled, never the Timer, so
     * it is reused across requests.
     */
    private Timer timer = new Timer();

    private static GDPRManager instance;
    private GDPRManager() {}
    private ConsentForm consentForm;

    public void init(Activity activity){
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    /**
     * Creates the single instance on the first call under the class lock and returns that same
     * instance afterwards.
     */
    public static GDPRManager getInstance(){
        if (GDPRManager.instance == null) {
            synchronized (GDPRManager.class) {
                if (GDPRManager.instance == null){
                    GDPRManager.instance = new GDPRManager();

                }
            }
        }
        return GDPRManager.instance;
    }

    /**
     * Builds the timeout task for one request and first cancels any earlier task, so at most one
     * is scheduled; the captured hash ties the timeout to the callback that was pending when it
     * was armed.
     */
    private TimerTask newTimer(final int currentActionHash){
        cancelTimer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if(!timerEnableFlag){return;}
                waiter.delegate(currentActionHash);
                cancelTimer();
            }
        };
        timerEnableFlag = true;
        return timerTask;
    }

    private void cancelTimer(){
        timerEnableFlag = false;
        if (timerTask != null){
            timerTask.cancel();
        }
        timerTask  = null;
    }

    /**
     * 展示 GDPR 协议用户界面，结果以 DCConsentGDPRStatus 回调；
     * 5 秒内未获取到用户同意信息则回调 DCGDPR_INVAILD
     *
     * @param privacyUrl
     * @param publisherId
     * @param callback
     */
    public void showUserInterface(final String privacyUrl, String publisherId, final Action1<DCConsentGDPRStatus> callback){
        // Steps run in order: validate, store the callback, arm the timeout, then send the
        // request; storing the callback before arming the timer means the timeout finds this
        // callback waiting.
        if(logEnable){Log.i(TAG, "showUserInterface: 准备展示GDPR协议用户界面");}
        // A null callback cannot be told anything, so only the stored status is set to INVAILD and
        // no request is sent.
        if(callback == null){
            if(logEnable){Log.i(TAG, "showUserInterface: 回调为空: callback = " + callback);}
            dcConsentGDPRStatus = DCConsentGDPRStatus.DCGDPR_INVAILD;
            return;
        }
        if(TextUtils.isEmpty(privacyUrl) || TextUtils.isEmpty(publisherId)){
            if(logEnable){Log.i(TAG, "showUserInterface: 参数错误: privacyUrl = "+privacyUrl+", publisherId = "+publisherId);}
            // The assignment inside the argument both records INVAILD for getGDPRStatus and
            // delivers it at once, before any timer or request exists.
            callback.call(dcConsentGDPRStatus = DCConsentGDPRStatus.DCGDPR_INVAILD);
            return;
        }
        // If an earlier request is still pending, insert first calls that callback with INVAILD,
        // so only the newest caller waits for a result.
        waiter.insert(callback);
        final ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        if(logEnable){Log.i(TAG, "showUserInterface: 初始化表单");}
        String[] publisherIds = {publisherId};
        if(logEnable){Log.i(TAG, "showUserInterface: 初始化ID");}
        // Arms the timeout with this callback's hash: after 5 * 1000 = 5000 ms it delivers INVAILD
        // unless a listener has already taken the callback.
        final TimerTask task = newTimer(callback.hashCode());
        timer.schedule(task, 5 * 1000);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                //获取空表示超时了
                if(waiter.isEmpty()){
                    if(logEnable){Log.i(TAG, "onConsentInfoUpdated: 用户网络超时");}
                    return;
                }
                // From here on the timer is off, so loading, showing and closing the form run with
                // no time limit.
                cancelTimer();
                if (logEnable){Log.i(TAG, "onConsentInfoUpdated: 用户同意信息更新成功 consentStatus = "+consentStatus);}
                try {
                    if(logEnable){Log.i(TAG, "onConsentInfoUpdated: 尝试展示GDPR协议用户界面 privacyUrl = "+privacyUrl);}
                    // A privacyUrl that is not a valid URL throws here and is reported as INVAILD
                    // by the catch below.
                    URL parsedPrivacyUrl = new URL(privacyUrl);
                    consentForm = new ConsentForm.Builder(activity, parsedPrivacyUrl)
                            .withListener(listener)
                            .withNonPersonalizedAdsOption()
                            .withAdFreeOption()
                            .build();
                    if (logEnable){Log.i(TAG, "onConsentInfoUpdated: 开始加载GDPR协议用户界面");}

                    // Loads the form only while a callback still waits; the form listener shows it
                    // once loading finishes.
                    if(!waiter.isEmpty()){
                        consentForm.load();
                    }
                } catch (MalformedURLException e) {
                    if(logEnable) Log.i(TAG, "onConsentInfoUpdated: GDPR协议用户界面准备出错，e.getMessage() = " + e.getMessage());
                    dcConsentGDPRStatus = DCConsentGDPRStatus.DCGDPR_INVAILD;
                    waiter.delegate(dcConsentGDPRStatus);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                //获取空表示超时了
                if(waiter.isEmpty()){
                    if(logEnable){Log.i(TAG, "onConsentInfoUpdated: 用户网络超时");}
                    return;
                }
                cancelTimer();
                if(logEnable) Log.i(TAG, "onFailedToUpdateConsentInfo: 无法更新用户同意信息 errorDescription = "+errorDescription);
                // A description containing this text maps to NON_IN_EEA; any other description,
                // null or empty included, maps to INVAILD.
                if(!TextUtils.isEmpty(errorDescription) && errorDescription.contains("request is not in EEA or unknown")){
                    dcConsentGDPRStatus = DCConsentGDPRStatus.DCGDPR_NON_IN_EEA;
                    if(logEnable) Log.i(TAG, "onFailedToUpdateConsentInfo: 用户不在欧洲区 dcConsentGDPRStatus = " + dcConsentGDPRStatus);
                }else{
                    dcConsentGDPRStatus = DCConsentGDPRStatus.DCGDPR_INVAILD;
                    if(logEnable) Log.i(TAG, "onFailedToUpdateConsentInfo: 未知情况 dcConsentGDPRStatus = " + dcConsentGDPRStatus);
                }
                waiter.delegate(dcConsentGDPRStatus);
            }
        });
    }

    public DCConsentGDPRStatus getGDPRStatus(){
        if(logEnable){Log.i(TAG, "getGDPRStatus: 获取GDPR状态 dcConsentGDPRStatus = " + dcConsentGDPRStatus);}
        return dcConsentGDPRStatus;
    }

    public void setLogEnable(boolean enable){
        this.logEnable = enable;
        if(logEnable){Log.i(TAG, "setLogEnable: 设置打印GDPR调试日志");}
    }

    /**
     * Handles events for the form built in onConsentInfoUpdated; it shows the form only while a
     * callback is pending and turns the closing result into a status.
     */
    private ConsentFormListener listener = new ConsentFormListener() {
        @Override
        public void onConsentFormLoaded() {
            if (logEnable){ Log.i(TAG, "onConsentFormLoaded: GDPR协议用户界面加载完成");}

            // Skips showing when no callback waits, for example after a result has already been
            // delivered.
            if(consentForm != null && !waiter.isEmpty()){
                consentForm.show();
            }



        }

        @Override
        public void onConsentFormOpened() {
            if (logEnable){ Log.i(TAG, "onConsentFormLoaded: 打开GDPR协议用户界面");}
        }

        @Override
        public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
            if (logEnable) {Log.i(TAG, "onConsentFormLoaded: 关闭GDPR协议用户界面，consentStatus = " + consentStatus
                    + ", userPrefersAdFree = " + userPrefersAdFree);}
            // An ad-free choice wins over the consent status; if consentStatus matches none of the
            // branches, the previous status is delivered unchanged.
            if (userPrefersAdFree){
                dcConsentGDPRStatus = DCConsentGDPRStatus.DCGDPR_NO_AD;
            } else if(ConsentStatus.PERSONALIZED.equals(consentStatus)) {
                dcConsentGDPRStatus = DCConsentGDPRStatus.DCGDPR_PERSONAL;
            } else if(ConsentStatus.UNKNOWN.equals(consentStatus) || ConsentStatus.NON_PERSONALIZED.equals(consentStatus)) {
                dcConsentGDPRStatus = DCConsentGDPRStatus.DCGDPR_NON_PERSONAL;
            }
            waiter.delegate(dcConsentGDPRStatus);
        }

        @Override
        public void onConsentFormError(String errorDescription) {
            if (logEnable) {Log.i(TAG, "onConsentFormLoaded: GDPR协议用户界面加载失败，errorDescription = " + errorDescription);}
            // Same EEA text check as the update-failure path, applied here to form errors;
            // anything else becomes INVAILD.
            if(errorDescription != null && errorDescription.contains("request is not in EEA or unknown")) {
                dcConsentGDPRStatus = DCConsentGDPRStatus.DCGDPR_NON_IN_EEA;
            } else {
                dcConsentGDPRStatus = DCConsentGDPRStatus.DCGDPR_INVAILD;
            }
            waiter.delegate(dcConsentGDPRStatus);
        }
    };


    /**
     * Holds at most one pending callback; pop clears the slot before the call, so each stored
     * callback is called once and a later delegate finds the slot empty and returns.
     */
    private class CallbackWaiter{

        private Action1<DCConsentGDPRStatus> mCallback;

        private void insert(Action1<DCConsentGDPRStatus> callback){
            if(mCallback != null){
                mCallback.call(DCConsentGDPRStatus.DCGDPR_INVAILD);
            }
            mCallback = callback;
        }

        private synchronized Action1<DCConsentGDPRStatus> pop(){
            Action1<DCConsentGDPRStatus> out = mCallback;
            mCallback = null;
            return out;
        }

        private boolean isEmpty(){ return  mCallback == null; }

        /**
         * Stops the timer before calling, so a timeout cannot deliver a second result for the same
         * request.
         */
        private synchronized void delegate(DCConsentGDPRStatus gdprStatus){
            if(mCallback == null){return;}
            cancelTimer();
            pop().call(gdprStatus);

        }

        /**
         * Timeout entry that acts only while the pending callback is the one whose hash the timer
         * captured; for example, with the timer armed for hash 42 and the callback replaced by one
         * with hash 77, the run does nothing.
         */
        private synchronized void delegate(int hash){
            if(mCallback == null){return;}
            if(hash != mCallback.hashCode()){return;}
            delegate(DCConsentGDPRStatus.DCGDPR_INVAILD);
        }
    }
}
