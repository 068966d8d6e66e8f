/*
 * Turns a service name into a live service object in two lookups: ExternalApiMapper maps the name
 * to a proxy class, then ServiceFinderProxy finds an instance for that class and the extra string.
 * If either lookup yields null, a RuntimeException names both inputs.
 */
package com.dc.angry.facade;

import com.dc.angry.api.service.ServiceFinderProxy;
import com.dc.angry.base.global.ExternalApiMapper;

public class PresetObject implements INativePreset {

    @Override
    public Object findService(String serviceName, String extra) {

        Class<?> proxyClazz = ExternalApiMapper.get(serviceName);
        if (proxyClazz == null) {

            throw new RuntimeException(String.format(
                    "serviceName: \"%s\" extra: \"%s\" not found",
                    serviceName, extra));
        }

        // A null extra and the literal strings "null" and "nil" all become "", so a missing value
        // passed as text counts as no extra.
        extra = extra != null && !extra.equals("null") && !extra.equals("nil") ? extra : "";

        Object proxy = ServiceFinderProxy.findService(proxyClazz, extra);
        if (proxy == null) {
            throw new RuntimeException(String.format(
                    "serviceName: \"%s\" extra: \"%s\" not found",
                    serviceName, extra));
        }

        return proxy;
    }

}
