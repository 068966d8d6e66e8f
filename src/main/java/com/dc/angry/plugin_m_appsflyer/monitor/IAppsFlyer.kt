/*
 * AppsFlyer id and named-event tracking with optional extra data; AppsFlyerAnalytics is registered
 * under this type.
 */
package com.dc.angry.plugin_m_appsflyer.monitor

interface IAppsFlyer {
    val afId: String

    fun track(eventName: String, customData: Map<String, Any>?)
}
