/*
 * Contributes five providers, one each from the core, monitor and share packages and two from the
 * login package, plus an empty defines map. Unlike most plugin managers, it also registers one
 * interface with ExternalApiMapper. That registration happens in a static block, which the JVM
 * runs once, when the class is initialized, independent of any call to the instance methods.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.base.global.ExternalApiMapper;
import com.dc.angry.plugin_lsm_facebook.core.Provider$com$dc$angry$plugin_lsm_facebook$core$FacebookThirdSdkService;
import com.dc.angry.plugin_lsm_facebook.login.Provider$com$dc$angry$plugin_lsm_facebook$login$FacebookLoginService;
import com.dc.angry.plugin_lsm_facebook.login.Provider$com$dc$angry$plugin_lsm_facebook$login$FacebookSocialLoginService;
import com.dc.angry.plugin_lsm_facebook.monitor.IFacebookMonitor;
import com.dc.angry.plugin_lsm_facebook.monitor.Provider$com$dc$angry$plugin_lsm_facebook$monitor$FacebookMonitorService;
import com.dc.angry.plugin_lsm_facebook.share.Provider$com$dc$angry$plugin_lsm_facebook$share$FacebookShareService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"RedundantSuppression", "unused"})
public class GenManager$plugin_lsm_facebook implements IGenManager {

    // Returns a new, empty map on each call. The monitor interface is exposed through
    // ExternalApiMapper rather than through this map.
    @SuppressWarnings("rawtypes")
    @Override
    public Map<Type, String> getServiceDefines() {
        Map<Type, String> defines = new HashMap<>();
        return defines;
    }

    // Each call builds a new array of five new provider instances. The two login-package providers
    // are not adjacent: the social one is third and the plain one is last.
    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new Provider$com$dc$angry$plugin_lsm_facebook$core$FacebookThirdSdkService(),
                new Provider$com$dc$angry$plugin_lsm_facebook$monitor$FacebookMonitorService(),
                new Provider$com$dc$angry$plugin_lsm_facebook$login$FacebookSocialLoginService(),
                new Provider$com$dc$angry$plugin_lsm_facebook$share$FacebookShareService(),
                new Provider$com$dc$angry$plugin_lsm_facebook$login$FacebookLoginService(),
        };
    }

    static {
        // Pairs the name "FacebookMonitor" with IFacebookMonitor. Renaming either side changes how
        // the interface is looked up through ExternalApiMapper.
        ExternalApiMapper.map("FacebookMonitor", IFacebookMonitor.class);
    }
}
