/*
 * Contributes three providers, one each from the apihelper faq, core and staff packages, plus an
 * empty defines map, and it registers no ExternalApiMapper names.
 */
package com.dc.angry.gen;

import com.dc.angry.apihelper.core.Provider$com$dc$angry$apihelper$core$AiHelperThirdSdkService;
import com.dc.angry.apihelper.faq.Provider$com$dc$angry$apihelper$faq$AiHelperFAQService;
import com.dc.angry.apihelper.staff.Provider$com$dc$angry$apihelper$staff$AiHelperStaffService;
import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"RedundantSuppression", "unused"})
public class GenManager$plugin_servant_aihelper implements IGenManager {

    @SuppressWarnings("rawtypes")
    @Override
    public Map<Type, String> getServiceDefines() {
        Map<Type, String> defines = new HashMap<>();
        return defines;
    }

    // Each call creates new instances. The FAQ provider comes first, ahead of the core provider,
    // and the array keeps exactly this written order.
    @Override
    public IGenProvider[] getServiceProviders() {
        return new IGenProvider[]{
                new Provider$com$dc$angry$apihelper$faq$AiHelperFAQService(),
                new Provider$com$dc$angry$apihelper$core$AiHelperThirdSdkService(),
                new Provider$com$dc$angry$apihelper$staff$AiHelperStaffService(),
        };
    }
}
