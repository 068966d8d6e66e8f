/*
 * Manages rewarded video ads through the Google Mobile Ads SDK, with optional mediation network
 * plugins. Construction builds the selected plugins, initializes the SDK and applies default
 * consent settings, and lifecycle and consent calls are forwarded to every plugin. create loads an
 * ad and, on success, stores it under a numeric string ref returned through the callback;
 * getStatus, show and destroy then look the ad up by that ref. The showRef field blocks status
 * checks and new shows while an ad is playing, and is cleared in the end callback before the ad is
 * destroyed. Callbacks are wrapped so each fires at most once.
 */
package com.dc.libs_ad_admob

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.dc.libs_ad_admob.Ads.AppLovinAd
import com.dc.libs_ad_admob.Ads.FacebookAd
import com.dc.libs_ad_admob.Ads.IronSourceAd
import com.dc.libs_ad_admob.Ads.UnityAd
import com.dc.libs_ad_admob.Ads.VungleAd
import com.dc.libs_ad_admob.utils.Action1
import com.dc.libs_ad_admob.utils.Action3
import com.dc.libs_ad_admob.utils.Func0
import com.dc.libs_ad_admob.utils.Singleton2
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds

class AdMobManager private constructor (private val activity: Activity, subPlugins: Set<String>) {

    companion object : Singleton2<AdMobManager, Activity, Set<String>>({ activity, subPlugins -> AdMobManager(activity, subPlugins) }) {

        private const val TAG = "AdMobManagerTAG"

        // Loaded ads keyed by ref; an entry is added only after a successful load and removed by
        // destroy.
        private val rewardedAds: MutableMap<String, AdMobReward> = HashMap()

    }

    private val plugins: List<IAd>

    private val adTimer: AdTimer

    /**
     * Next ref to hand out; it is incremented by each create call that passes the placeId check,
     * whether or not the load succeeds.
     */
    private var currentId = 0

    /**
     * One request is shared by every load and rebuilt by setHasUserConsent, so a consent change
     * affects only loads started afterwards.
     */
    private var adRequest: AdRequest? = null

    /**
     * Ref of the ad currently being shown, or null when none is playing.
     */
    private var showRef: String? = null

    private var logEnable = false

    init {
        adTimer = AdTimer()

        val pluginFactories: Map<String, Func0<IAd>> = mapOf(
            "applovin" to Func0<IAd> { AppLovinAd(activity) },
            "facebook" to Func0<IAd> { FacebookAd() },
            "ironsource" to Func0<IAd> { IronSourceAd(activity) },
            "unity" to Func0<IAd> { UnityAd(activity) },
            "vungle" to Func0<IAd> { VungleAd() })

        // Only names in subPlugins that match a factory key produce a plugin, and unknown names
        // are ignored. The order follows the factory map, so {"vungle", "unity"} yields UnityAd
        // and then VungleAd.
        plugins = pluginFactories.filter { subPlugins.contains(it.key) }.map { it.value.call() }.toList()

        MobileAds.initialize(activity)

        // Defaults are non-personalized requests and age-restricted treatment until the caller
        // changes them; these calls run after plugins is built, so the plugins receive the
        // defaults too.
        setHasUserConsent(false)
        setIsAgeRestrictedUser(true)
    }

    fun onResume() {
        plugins.forEach { it.onResume() }
    }

    fun onPause() {
        plugins.forEach { it.onPause() }
    }

    fun setHasUserConsent(hasUserConsent: Boolean) {
        if (logEnable)
            Log.i(TAG, "setHasUserConsent: 设置用户是否同意启用个性化广告 hasUserConsent = $hasUserConsent")

        val builder = AdRequest.Builder()

        // Without consent, request only non-personalized ads
        if (!hasUserConsent) {
            val extras = Bundle()
            extras.putString("npa", "1")

            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        adRequest = builder.build()

        plugins.forEach { it.setHasUserConsent(hasUserConsent) }
    }

    fun setIsAgeRestrictedUser(isAgeRestrictedUser: Boolean) {
        if (logEnable)
            Log.i(TAG, "setIsAgeRestrictedUser: 设置用户是否属于年龄限制类别 isAgeRestrictedUser = $isAgeRestrictedUser")

        plugins.forEach { it.setIsAgeRestrictedUser(isAgeRestrictedUser) }
    }

    fun create(placeId: String, callback: Action3<String?, Int, String?>) {
        if (TextUtils.isEmpty(placeId)) {
            if (logEnable)
                Log.i(TAG, "create: 创建一个广告对象，placeId = $placeId，创建失败")

            callback.call(null, AdError.PLACE_ID_MISSING.code(), AdError.PLACE_ID_MISSING.reason())
            return
        }

        if (logEnable)
            Log.i(TAG, "create: 创建一个广告对象 placeId = $placeId")

        // Reads the current value and then increments it, so the first create gets ref "0" and the
        // next gets "1".
        val id = currentId.also { currentId += 1 }.toString()

        val adMobReward = AdMobReward(activity, placeId, { if (logEnable) Log.i(TAG, "ref = $id: $it") }, adTimer)

        // The fallback builds the same non-personalized request used when consent is absent.
        if (adRequest == null) {
            val extras = Bundle()
            extras.putString("npa", "1")

            adRequest = AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter::class.java, extras).build()
        }

        // Ensures the caller hears back at most once, even if the load callback fires more than
        // once.
        val onceCallback = OnceCallback3(callback)

        adMobReward.loadAd(adRequest!!) {
            when (it) {
                AdError.SUCCESS -> {
                    if (logEnable)
                        Log.i(TAG, "ref = $id: 激励广告创建成功, onceCallback.call($id)")

                    // Stored before notifying, so the caller can use the ref straight away inside
                    // its callback.
                    rewardedAds[id] = adMobReward
                    onceCallback.call(id, it.code(), it.reason())
                }

                else -> {
                    if (logEnable)
                        Log.i(TAG, "ref = $id: 激励广告创建失败, onceCallback.call(null)，错误码: ${it.code()}，原因: ${it.reason()}")

                    onceCallback.call(null, it.code(), it.reason())
                }
            }
        }
    }

    /**
     * Returns INVALID for any ref while another ad is playing, for unknown refs and for ads that
     * are not loaded. It returns READY only for a stored, loaded ad.
     */
    fun getStatus(ref: String): AdStatus {
        if (logEnable)
            Log.i(TAG, "ref = $ref: getStatus: 获取广告对象状态")

        if (!TextUtils.isEmpty(showRef)) {
            if (logEnable)
                Log.i(TAG, "ref = $ref: getStatus: 当前还有正在播放的激励广告 showRef = $showRef")

            return AdStatus.INVALID
        }

        val status = rewardedAds[ref]?.let {
            if (it.isLoaded()) {
                if (logEnable)
                    Log.i(TAG, "ref = $ref: getStatus: AdStatus.READY")

                AdStatus.READY
            } else {
                if (logEnable)
                    Log.i(TAG, "ref = $ref: getStatus: AdStatus.INVALID")

                AdStatus.INVALID
            }
        }

        return status ?: AdStatus.INVALID
    }

    fun show(ref: String, callback: Action1<Boolean>) {
        // An empty ref fails at once, before the callback is wrapped.
        if (TextUtils.isEmpty(ref)) {
            callback.call(false)
            return
        }

        // Only one rewarded ad may play at a time; showRef is non-null only between the show call
        // and the end callback.
        if (!TextUtils.isEmpty(showRef)) {
            if (logEnable)
                Log.i(TAG, "ref = $ref: 激励广告展示失败，如果当前正在播放其他激励广告, showRef = $showRef")

            callback.call(false)
            return
        }

        val onceCallback = OnceCallback1(callback)

        rewardedAds[ref]?.let {
            if (it.isLoaded()) {
                // The ad is stored in showRef when show is called, so a second show before the
                // start callback fails at the check above.
                showRef = ref
                it.show(activity, {
                    // 广告开始展示
                    showRef = ref
                }, {
                    // 广告播放结束
                    if (logEnable)
                        Log.i(TAG, "ref = $ref: 激励广告播放结束, hasUserEarnedReward = $it")

                    // Cleared before destroy because destroy skips the ref held in showRef;
                    // reversing these lines would leave the ad in the map.
                    showRef = null

                    destroy(ref)

                    // Forwards the reward flag from the end callback, so an ad closed without a
                    // reward reports false.
                    onceCallback.call(it)
                })
            } else {
                if (logEnable)
                    Log.i(TAG, "ref = $ref: 激励广告展示失败，激励广告对象为空，或者未准备完成")

                onceCallback.call(false)
            }
        } ?: run {
            if (logEnable)
                Log.i(TAG, "ref = $ref: 激励广告展示失败，激励广告对象为空，或者未准备完成")

            onceCallback.call(false)
        }
    }

    fun destroy(ref: String) {
        if (logEnable)
            Log.i(TAG, "ref = $ref: destroy: 销毁广告对象 ref = $ref")

        // A playing ad cannot be destroyed, and empty or unknown refs leave the map unchanged.
        if (!TextUtils.isEmpty(ref) && ref != showRef) {
            rewardedAds[ref]?.destroy()
            rewardedAds.remove(ref)

            if (logEnable)
                Log.i(TAG, "ref = $ref: destroy: 成功销毁广告对象 ref = $ref")
        }
    }

    /**
     * Every Log call here, including the per-ad lambda passed to AdMobReward, reads this flag when
     * it runs, so a change takes effect for ads that already exist.
     */
    fun setLogEnable(logEnable: Boolean) {
        this.logEnable = logEnable

        if (logEnable)
            Log.i(TAG, "setLogEnable: 设置打印AdMob调试日志")
    }

    /**
     * Forwards only the first call to the wrapped action and drops later calls.
     */
    class OnceCallback1<T>(private val realAction: Action1<T>) : Action1<T> {

        private var isFirst = true

        override fun call(t: T) {
            if (isFirst) {
                isFirst = false
                realAction.call(t)
            }
        }
    }

    /**
     * Three-argument form of the same first-call-only wrapper, used for create's result.
     */
    class OnceCallback3<T0, T1, T2>(private val realAction: Action3<T0, T1, T2>) : Action3<T0, T1, T2> {

        private var isFirst = true

        override fun call(t0: T0, t1: T1, t2: T2) {
            if (isFirst) {
                isFirst = false
                realAction.call(t0, t1, t2)
            }
        }
    }

}
