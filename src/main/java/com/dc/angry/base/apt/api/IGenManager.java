package com.dc.angry.base.apt.api;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * A module's registry, loaded by name: its service groups and its providers.
 */
public interface IGenManager {

    /**
     * Service type to the path of the group it belongs to.
     */
    Map<Type, String> getServiceDefines();

    /**
     * The module's providers; each one's init gives its service metadata.
     */
    IGenProvider[] getServiceProviders();
}
