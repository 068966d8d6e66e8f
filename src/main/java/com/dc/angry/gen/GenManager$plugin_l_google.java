/*
 * Contributes three providers, one from the google_login core package and two from its login
 * package, plus an empty defines map, and it registers no ExternalApiMapper names.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.google_login.core.Provider$com$dc$angry$google_login$core$GoogleThirdSdkService;
import com.dc.angry.google_login.login.Provider$com$dc$angry$google_login$login$GoogleLoginService;
import com.dc.angry.google_login.login.Provider$com$dc$angry$google_login$login$GoogleSocialLoginService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"RedundantSuppression", "unused"})
public class GenManager$plugin_l_google implements IGenManager {

    // Returns a new, empty map on each call.
    @SuppressWarnings("rawtypes")
    @Override
    public Map<Type, String> getServiceDefines() {
        Map<Type, String> defines = new HashMap<>();
        return defines;
    }

    // Each call creates new instances. The core-package provider comes first in the array,
    // followed by the two login providers.
    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new Provider$com$dc$angry$google_login$core$GoogleThirdSdkService(),
                new Provider$com$dc$angry$google_login$login$GoogleLoginService(),
                new Provider$com$dc$angry$google_login$login$GoogleSocialLoginService(),
        };
    }
}
