/*
 * Provides the ad manager service through AdMob under the "google" extra. On load it keeps the
 * config names whose flag is true. On start it registers Android lifecycle hooks so that
 * AdMobManager is initialised on OnCreate and follows pause and resume. create and show check
 * their argument, then wrap a library call in a task that a callback completes. Consent flags are
 * pushed to the library once, on the first create call that gets past the empty-id check.
 */
package com.dc.angry.ad_admob

import android.text.TextUtils
import com.dc.angry.api.interfaces.IAndroidLifeCycle
import com.dc.angry.api.service.IServiceLifecycle
import com.dc.angry.api.service.external.IAdGDPRService
import com.dc.angry.api.service.external.IAdManagerService
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.base.apt.ano.ServiceProvider
import com.dc.angry.base.arch.AngryVoid
import com.dc.angry.base.arch.action.Action1
import com.dc.angry.base.task.ITask
import com.dc.angry.base.task.Tasker
import com.dc.libs_ad_admob.AdMobManager
import com.dc.libs_ad_admob.AdStatus

@ServiceProvider(value = IAdManagerService::class, extra = "google")
class GoogleAdMobService : IServiceLifecycle<GoogleAdMobService.AdMobConfig>, IAdManagerService {
    class AdMobConfig {
        var admob_ads: Map<String, Boolean> = mapOf()
    }

    /**
     * Holds the enabled config names; it is filled in onServiceLoad and read by the OnCreate hook,
     * so reading it before load throws.
     */
    private lateinit var subPlugins: Set<String>
    /**
     * Guards the one-time push of consent settings in create; the shown code never resets it, so
     * later GDPR status changes are not forwarded.
     */
    private var isGDPRStatusSet: Boolean = false

    lateinit var androidService: IAndroidService
    lateinit var adGDPRService: IAdGDPRService

    override fun onServiceLoad(config: AdMobConfig) {
        // Keeps only entries whose flag is true; for example, {a=true, b=false} yields the key set
        // {a}.
        subPlugins = mutableMapOf<String, Boolean>().apply {
            for ((key, value) in config.admob_ads) {
                if (value) {
                    this[key] = value
                }
            }
        }.keys
    }

    override fun onServiceUnload() {
        TODO("Not yet implemented")
    }

    override fun onServiceStart() {
        androidService.lifeCycle.register(IAndroidLifeCycle.Type.OnCreate, object : Action1<Array<out Any?>> {
            override fun call(args: Array<out Any?>) {
                // Reads subPlugins and the activity when the event fires, not when the hook is
                // registered.
                AdMobManager.init(androidService.activity, subPlugins)
            }
        })

        androidService.lifeCycle.register(IAndroidLifeCycle.Type.OnPause, PauseHook)
        androidService.lifeCycle.register(IAndroidLifeCycle.Type.OnResume, ResumeHook)
    }

    override fun create(placementId: String): ITask<IAdManagerService.AdCreateResult> {
        // An empty id fails at once with a parameter error, before any consent flags are set.
        if (TextUtils.isEmpty(placementId)) {
            return Tasker.error(IAdManagerService.AdExFactory.AD_PARAM_ERROR.create())
        }

        if (!isGDPRStatusSet) {
            // Consent is sent as true only when the status is exactly 1; any other value sends
            // false.
            AdMobManager.getInstance().setHasUserConsent(adGDPRService.getGDPRStatus() == 1)
            AdMobManager.getInstance().setIsAgeRestrictedUser(true)
            isGDPRStatusSet = true
        }

        return Tasker.empty<AngryVoid>().hookMap(CreateHook(placementId)).toTask()
    }

    override fun destroy(ref: String) {
        // An empty ref is ignored without calling the library.
        if (TextUtils.isEmpty(ref)) return

        AdMobManager.getInstance().destroy(ref)
    }


    override fun getStatus(ref: String): Boolean {
        // An empty ref short-circuits to false without querying the library; of the library's
        // statuses, only READY counts as available.
        return !TextUtils.isEmpty(ref) && AdMobManager.getInstance().getStatus(ref) == AdStatus.READY
    }

    override fun show(ref: String): ITask<AngryVoid> {
        if (TextUtils.isEmpty(ref)) {
            return Tasker.error(IAdManagerService.AdExFactory.AD_PARAM_ERROR.create())
        }

        // The task succeeds only when ShowCallback reports an earned reward; otherwise it fails
        // with a playback error.
        return Tasker.empty<AngryVoid>()
                .hookMap(ShowHook(ref))
                .toTask()
    }

}
