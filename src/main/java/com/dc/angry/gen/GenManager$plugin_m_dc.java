/*
 * Registry read through IGenManager, returning an empty definition map and a provider array that
 * are both built anew on each call.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.dc.Provider$com$dc$angry$dc$DcMonitorService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry for the m_dc plugin, which supplies only the DcMonitorService provider.
 */
@SuppressWarnings({"RedundantSuppression", "unused"})
public class GenManager$plugin_m_dc implements IGenManager {

    @SuppressWarnings("rawtypes")
    @Override
    public Map<Type, String> getServiceDefines() {
        Map<Type, String> defines = new HashMap<>();
        return defines;
    }

    @Override
    public IGenProvider[] getServiceProviders() {
        // Each call creates a new provider instance, so two calls hand back two separate provider
        // objects.
        return new IGenProvider[]{
                new Provider$com$dc$angry$dc$DcMonitorService(),
        };
    }
}
