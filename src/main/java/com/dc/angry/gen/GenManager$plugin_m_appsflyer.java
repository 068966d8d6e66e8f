/*
 * Contributes two providers, one from the core package and one from the monitor package, plus an
 * empty defines map. A static block registers IAppsFlyer with ExternalApiMapper once, when the
 * class is initialized.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.global.ExternalApiMapper;
import com.dc.angry.plugin_m_appsflyer.core.Provider$com$dc$angry$plugin_m_appsflyer$core$AppsFlyerThirdSdkService;
import com.dc.angry.plugin_m_appsflyer.monitor.IAppsFlyer;
import com.dc.angry.plugin_m_appsflyer.monitor.Provider$com$dc$angry$plugin_m_appsflyer$monitor$AppsFlyerMonitorService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"RedundantSuppression", "unused"})
public class GenManager$plugin_m_appsflyer implements IGenManager {

    @SuppressWarnings("rawtypes")
    @Override
    public Map<Type, String> getServiceDefines() {
        Map<Type, String> defines = new HashMap<>();
        return defines;
    }

    // Each call builds a new two-element array, with the core provider first and the monitor
    // provider second.
    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new Provider$com$dc$angry$plugin_m_appsflyer$core$AppsFlyerThirdSdkService(),
                new Provider$com$dc$angry$plugin_m_appsflyer$monitor$AppsFlyerMonitorService(),
        };
    }

    static {
        // Registers under the name "AppsFlyer", which differs from the IAppsFlyer interface name
        // only by the leading I.
        ExternalApiMapper.map("AppsFlyer", IAppsFlyer.class);
    }
}
