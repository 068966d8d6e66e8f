/*
 * Contributes one provider, the ObbService one, and an empty defines map, with no
 * ExternalApiMapper registration.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.obb.Provider$com$dc$angry$obb$ObbService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"RedundantSuppression", "unused"})
public class GenManager$plugin_extra_obb implements IGenManager {

    @SuppressWarnings("rawtypes")
    @Override
    public Map<Type, String> getServiceDefines() {
        Map<Type, String> defines = new HashMap<>();
        return defines;
    }

    // Builds a one-element array holding a newly constructed provider on each call.
    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new Provider$com$dc$angry$obb$ObbService(),
        };
    }
}
