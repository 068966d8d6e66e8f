/*
 * Plugin registry for ad_admob: it declares no service definitions and supplies one provider, for
 * GoogleAdMobService.
 */
package com.dc.angry.gen;

import com.dc.angry.ad_admob.Provider$com$dc$angry$ad_admob$GoogleAdMobService;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"RedundantSuppression", "unused"})
public class GenManager$plugin_ad_admob implements IGenManager {

    @SuppressWarnings("rawtypes")
    @Override
    public Map<Type, String> getServiceDefines() {
        // A fresh empty map is built on each call, so a caller that adds to it does not affect
        // later calls.
        Map<Type, String> defines = new HashMap<>();
        return defines;
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new Provider$com$dc$angry$ad_admob$GoogleAdMobService(),
        };
    }
}
