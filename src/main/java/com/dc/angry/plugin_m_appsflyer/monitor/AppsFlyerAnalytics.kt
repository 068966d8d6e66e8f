/*
 * Reports the AppsFlyer user ID and tracks events through the AppsFlyer singleton, using the
 * Android context from the injected service.
 */
package com.dc.angry.plugin_m_appsflyer.monitor

import com.appsflyer.AppsFlyerLib
import com.dc.angry.api.service.internal.IAndroidService
import com.dc.angry.base.apt.ano.ServiceProvider

@ServiceProvider(IAppsFlyer::class)
class AppsFlyerAnalytics :IAppsFlyer {
    /**
     * Must be assigned before afId or track is used, or access throws.
     */
    lateinit var androidService: IAndroidService
    override val afId: String
        get() = AppsFlyerLib.getInstance().getAppsFlyerUID(androidService.context)

    override fun track(eventName: String, customData: Map<String, Any>?) {
        AppsFlyerLib.getInstance().trackEvent(androidService.context, eventName, customData)
    }
}
