package com.dc.angry.base.config;

import java.util.List;
import java.util.Set;

/**
 * Lookup of module services and typed configuration, keyed by module and service names.
 */
public interface IConfigManager {

    List<String> getModuleExternalServices(String atModule);
    Set<String> getConfigModuleNames();
    <T> T read(String atService, Class<T> bClazz);
}
