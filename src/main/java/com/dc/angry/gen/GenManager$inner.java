/*
 * Supplies the inner module's 21 provider instances and an empty defines map. By package, the
 * providers are three data compress, two data crypto, seven external service, five helper and four
 * internal service providers. There is no static block, so this class registers no names with
 * ExternalApiMapper. Both methods build fresh objects on each call and keep no state between
 * calls.
 */
package com.dc.angry.gen;

import com.dc.angry.base.apt.api.IGenManager;
import com.dc.angry.base.apt.api.IGenProvider;
import com.dc.angry.inner.data.compress.Provider$com$dc$angry$inner$data$compress$GzipCompressHandler;
import com.dc.angry.inner.data.compress.Provider$com$dc$angry$inner$data$compress$NoneCompressHandler;
import com.dc.angry.inner.data.compress.Provider$com$dc$angry$inner$data$compress$ZstdCompressHandler;
import com.dc.angry.inner.data.crypto.Provider$com$dc$angry$inner$data$crypto$CurrentCryptoHandler;
import com.dc.angry.inner.data.crypto.Provider$com$dc$angry$inner$data$crypto$DefaultCryptoHandler;
import com.dc.angry.inner.service.external.Provider$com$dc$angry$inner$service$external$AccountService;
import com.dc.angry.inner.service.external.Provider$com$dc$angry$inner$service$external$DeviceService;
import com.dc.angry.inner.service.external.Provider$com$dc$angry$inner$service$external$EngineLogService;
import com.dc.angry.inner.service.external.Provider$com$dc$angry$inner$service$external$EventService;
import com.dc.angry.inner.service.external.Provider$com$dc$angry$inner$service$external$NotifyService;
import com.dc.angry.inner.service.external.Provider$com$dc$angry$inner$service$external$PackageService;
import com.dc.angry.inner.service.external.Provider$com$dc$angry$inner$service$external$UtilityService;
import com.dc.angry.inner.service.helper.Provider$com$dc$angry$inner$service$helper$ErrorMessageHelper;
import com.dc.angry.inner.service.helper.Provider$com$dc$angry$inner$service$helper$EventDaoHelper;
import com.dc.angry.inner.service.helper.Provider$com$dc$angry$inner$service$helper$LoginHelper;
import com.dc.angry.inner.service.helper.Provider$com$dc$angry$inner$service$helper$MigrateDataHelper;
import com.dc.angry.inner.service.helper.Provider$com$dc$angry$inner$service$helper$PayHelper;
import com.dc.angry.inner.service.internal.Provider$com$dc$angry$inner$service$internal$AndroidService;
import com.dc.angry.inner.service.internal.Provider$com$dc$angry$inner$service$internal$BackendLogService;
import com.dc.angry.inner.service.internal.Provider$com$dc$angry$inner$service$internal$DCEventManagerService;
import com.dc.angry.inner.service.internal.Provider$com$dc$angry$inner$service$internal$UserService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"RedundantSuppression", "unused"})
public class GenManager$inner implements IGenManager {

    // Returns a new, empty map on every call, because this module declares no interface keys.
    @SuppressWarnings("rawtypes")
    @Override
    public Map<Type, String> getServiceDefines() {
        Map<Type, String> defines = new HashMap<>();
        return defines;
    }

    // Every call constructs a new array and a new instance of each provider, so two calls never
    // share provider objects.
    @Override
    public IGenProvider[] getServiceProviders() {
        // The entries mix packages rather than grouping them, and the array keeps exactly the
        // order written here.
        return new IGenProvider[]{
                new Provider$com$dc$angry$inner$service$internal$UserService(),
                new Provider$com$dc$angry$inner$data$compress$GzipCompressHandler(),
                new Provider$com$dc$angry$inner$data$crypto$CurrentCryptoHandler(),
                new Provider$com$dc$angry$inner$service$helper$MigrateDataHelper(),
                new Provider$com$dc$angry$inner$service$internal$AndroidService(),
                new Provider$com$dc$angry$inner$service$external$DeviceService(),
                new Provider$com$dc$angry$inner$service$external$PackageService(),
                new Provider$com$dc$angry$inner$service$helper$ErrorMessageHelper(),
                new Provider$com$dc$angry$inner$service$external$EngineLogService(),
                new Provider$com$dc$angry$inner$data$compress$ZstdCompressHandler(),
                new Provider$com$dc$angry$inner$service$external$NotifyService(),
                new Provider$com$dc$angry$inner$service$helper$EventDaoHelper(),
                new Provider$com$dc$angry$inner$service$external$EventService(),
                new Provider$com$dc$angry$inner$data$compress$NoneCompressHandler(),
                new Provider$com$dc$angry$inner$service$external$AccountService(),
                new Provider$com$dc$angry$inner$service$helper$PayHelper(),
                new Provider$com$dc$angry$inner$service$external$UtilityService(),
                new Provider$com$dc$angry$inner$data$crypto$DefaultCryptoHandler(),
                new Provider$com$dc$angry$inner$service$internal$DCEventManagerService(),
                new Provider$com$dc$angry$inner$service$internal$BackendLogService(),
                new Provider$com$dc$angry$inner$service$helper$LoginHelper(),
        };
    }
}
