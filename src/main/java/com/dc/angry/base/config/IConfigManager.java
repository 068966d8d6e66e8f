/*
 * Reads configuration: module names, each module's external service names, and typed values by
 * key.
 */
package com.dc.angry.base.config;

import java.util.List;
import java.util.Set;

public interface IConfigManager {

    List<String> getModuleExternalServices(String moduleName);
    Set<String> getConfigModuleNames();
    <T> T read(String key, Class<T> clazz);
}
