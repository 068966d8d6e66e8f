/*
 * Wraps one Google Mobile Ads rewarded ad through loading, readiness polling, showing and
 * teardown, reporting each outcome through caller-supplied actions and logging every step. loadAd
 * starts the SDK load on the UI thread and races it against a 20-second timer task. On success it
 * cancels that task and starts a once-per-second poll that copies the SDK's ready flag into
 * loaded, reporting SUCCESS on the first run. show reports on close whether a reward was earned,
 * or false if showing fails. destroy stops the poll, after which isLoaded, loadAd and show report
 * failure at once.
 */
package com.dc.libs_ad_admob

import android.app.Activity
import com.dc.libs_ad_admob.utils.Action0
import com.dc.libs_ad_admob.utils.Action1
import com.dc.libs_ad_admob.utils.ITimer
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

class AdMobReward(private val activity: Activity, placeId: String, private val logAction: Action1<String>, private val timer: ITimer) {

    private val rewardedAd = RewardedAd(activity, placeId)

    private var cancelAction: Action0? = null
    private var isDestroyed = false
    /**
     * Written only by the poll task on the UI thread, so isLoaded stays false until the first poll
     * has run.
     */
    internal var loaded = false
    /**
     * Cleared by the first poll, so SUCCESS is delivered once for this instance.
     */
    internal var isFirstLoop = true

    fun isLoaded(): Boolean {
        logAction.call("isLoaded: 获取激励广告对象是否已加载 isLoaded = $loaded")
        return !isDestroyed && loaded
    }

    fun loadAd(adRequest: AdRequest, callback: Action1<AdError>) {
        logAction.call("loadAd: 开始加载激励广告对象")
        if (isDestroyed) {
            callback.call(AdError.PLUGIN_ERROR)
            return
        }
        // Set by the timeout task so that a load success arriving after the deadline starts no
        // poll.
        var isTimeOut = false

        val timeOutTask: TimerTask = object : TimerTask() {
            override fun run() {
                isTimeOut = true
                callback.call(AdError.TIMEOUT)
                logAction.call("loadAd: 激励广告加载超时")
            }
        }
        // 1000 * 20L gives a 20,000 ms deadline for the load.
        timer.schedule(timeOutTask, 1000 * 20L)
        val adLoadCallback: RewardedAdLoadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() {
                //广告对象加载成功的回调方法
                logAction.call("onRewardedAdLoaded: 激励广告加载成功")
                if (!isTimeOut) { //完成并缓存广告对象成功
                    timeOutTask.cancel()
                    //每秒轮询广告的加载状态，首次轮询时回调成功
                    val pollTask: TimerTask = object : TimerTask() {
                        override fun run() {
                            activity.runOnUiThread {
                                loaded = rewardedAd.isLoaded
                                logAction.call("run: 轮询获取激励广告的状态 isLoaded = $loaded")

                                if (isFirstLoop) {
                                    isFirstLoop = false
                                    callback.call(AdError.SUCCESS)
                                }

                            }
                        }
                    }
                    // A delay of 0 and a period of 1000 ms make the first poll, and with it the
                    // SUCCESS callback, run immediately.
                    timer.schedule(pollTask, 0, 1000)
                    // Kept so that destroy can stop the repeating poll; it stays null if no load
                    // ever succeeded in time.
                    cancelAction = Action0 { pollTask.cancel() }
                }
            }

            override fun onRewardedAdFailedToLoad(errorCode: Int) { //广告对象加载失败的回调方法
                logAction.call("onRewardedAdFailedToLoad: 激励广告加载失败 errorCode = $errorCode")
                if (!isTimeOut) { //尚未超时
                    timeOutTask.cancel() //取消未执行的超时任务
                }
                // Maps the SDK's integer code to an AdError, for example 3 to NO_FILL; any code
                // outside 0 to 3 becomes UNKNOWN.
                when (errorCode) {
                    3 -> callback.call(AdError.NO_FILL)
                    0 -> callback.call(AdError.INTERNAL_ERROR)
                    2 -> callback.call(AdError.NETWORK_ERROR)
                    1 -> callback.call(AdError.INVALID_REQUEST)
                    else -> callback.call(AdError.UNKNOWN)
                }
            }
        }
        activity.runOnUiThread {
            rewardedAd.loadAd(adRequest, adLoadCallback)
        }
    }

    fun show(activity: Activity, onOpenAction: Action0, callback: Action1<Boolean>) {
        logAction.call("show: 开始展示激励广告对象")
        if (isDestroyed) {
            callback.call(false)
            return
        }
        // Set by onUserEarnedReward and read in onRewardedAdClosed, so callback receives true only
        // if the reward arrived before the close.
        val hasUserEarnedReward = AtomicBoolean()
        val rewardedAdCallback: RewardedAdCallback = object : RewardedAdCallback() {
            override fun onRewardedAdOpened() {
                //广告打开，可在此记录数据
                logAction.call("onRewardedAdOpened: 打开激励广告")
                onOpenAction.call()
            }

            override fun onRewardedAdClosed() {
                //用户关闭广告
                logAction.call("onRewardedAdClosed: 关闭激励广告")
                callback.call(hasUserEarnedReward.get())
            }

            override fun onUserEarnedReward(reward: RewardItem) {
                logAction.call("onUserEarnedReward: 用户获得激励广告的激励")
                hasUserEarnedReward.set(true)
            }

            override fun onRewardedAdFailedToShow(errorCode: Int) {
                //广告打开失败
                logAction.call("onRewardedAdFailedToShow: 激励广告播放失败 errorCode = $errorCode")
                when (errorCode) {
                    0 -> logAction.call("onRewardedAdFailedToShow: 内部出现问题")
                    2 -> logAction.call("onRewardedAdFailedToShow: 广告尚未成功加载")
                    1 -> logAction.call("onRewardedAdFailedToShow: 激励广告已展示。RewardedAd 对象是一次性对象，且仅可展示一次。将新的 RewardedAd 实例化并进行加载，即可展示新的广告")
                    3 -> logAction.call("onRewardedAdFailedToShow: 应用未在前台运行时，广告无法展示")
                    else -> logAction.call("onRewardedAdFailedToShow: 未知错误")
                }
                // Every failure code, whatever was logged for it, ends with callback receiving
                // false.
                callback.call(false)
            }
        }
        // Both the UI-thread hop and the presentation use the activity passed to show, not the one
        // given to the constructor.
        activity.runOnUiThread {
            rewardedAd.show(activity, rewardedAdCallback)
        }
    }

    fun destroy() {
        logAction.call("destroy: 销毁激励广告对象")
        // The guard turns repeated destroy calls into log-only no-ops, and the safe call skips
        // cancelling when no poll was started.
        if (!isDestroyed) {
            cancelAction?.call()
            isDestroyed = true
        }
    }

}
