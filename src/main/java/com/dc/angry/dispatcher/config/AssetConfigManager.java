/*
 * Loads config.json from the app assets into an ordered JSON object, decrypting it first when it
 * is flagged as encrypted, and answers lookups against it. Top-level keys are module names. Each
 * module's "config" object holds its settings, and its "services" array lists service names.
 * read() resolves either a whole module config or a single setting key, and remembers in
 * moduleCache which module held a key so later lookups skip the scan.
 */
package com.dc.angry.dispatcher.config;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.dc.angry.base.config.IConfigManager;
import com.dc.angry.dispatcher.config.util.ConfigDecryptUtil;
import com.dc.angry.utils.common.DeviceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssetConfigManager implements IConfigManager {
    private JSONObject config;
    /**
     * Maps a setting key to the module whose config held it; read() fills it on the first scan
     * hit, and it is never cleared.
     */
    private Map<String, String> moduleCache = new HashMap<>();

    public AssetConfigManager(Application context) {
        // OrderedField keeps modules in file order, so the fallback search in read() finds keys in
        // that order; the decrypted config is parsed with it too.
        config = JSONObject.parseObject(DeviceUtil.readAssets(context, "config.json"), Feature.OrderedField);
        if (ConfigDecryptUtil.isDataEncrypted(config)) {
            config = JSON.parseObject(ConfigDecryptUtil.decrypt(config), Feature.OrderedField);
        }
    }

    private JSONObject getModuleConfig(String module) {
        return config.getJSONObject(module).getJSONObject("config");
    }

    @Override
    public <T> T read(String key, Class<T> clazz) {
        // A module name returns that module's whole config, handed back as-is when JSONObject is
        // asked for and converted to clazz otherwise.
        if (config.containsKey(key)) {
            JSONObject moduleConfig = getModuleConfig(key);
            return moduleConfig.getClass() == clazz ? (T) moduleConfig : getModuleConfig(key).toJavaObject(clazz);
        } else {
            String module = moduleCache.get(key);
            if (!TextUtils.isEmpty(module)) {
                return getModuleConfig(module).getObject(key, clazz);
            } else {
                // Modules are scanned in file order, so when two modules share a key the first one
                // wins and is cached; if no module has the key, null is returned.
                for (String name : getConfigModuleNames()) {
                    JSONObject candidate = getModuleConfig(name);
                    if (candidate.containsKey(key)) {
                        moduleCache.put(key, name);
                        return candidate.getObject(key, clazz);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public List<String> getModuleExternalServices(String module) {
        JSONArray services = config.getJSONObject(module).getJSONArray("services");
        // Returns null when the module has no "services" array, and a copied list of strings
        // otherwise.
        return services == null ? null : JSONObject.parseArray(services.toJSONString(), String.class);
    }

    @Override
    public Set<String> getConfigModuleNames() {
        return config.keySet();
    }
}
