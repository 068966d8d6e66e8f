/*
 * Loads config.json from the app's assets once and decrypts it with ConfigDecryptUtil when it
 * carries the encrypted marker. The result is kept as a map from module names to module objects.
 * read serves either a whole module's "config" object or a single key searched across modules, and
 * it remembers which module answered each key. The other methods expose the module names and a
 * module's "services" list.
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

public class ConfigManager implements IConfigManager {

    private JSONObject mWebConfigData;

    /**
     * Maps a plain key to the module whose config first held it. Only hits are stored, so a
     * missing key is rescanned on every call.
     */
    private Map<String, String> cacheAnyConfigInSpecifyModule = new HashMap<>();

    /**
     * The asset, and its decrypted JSON, are parsed with OrderedField so module order stays as
     * written; the first-match lookup in read depends on that order.
     */
    public ConfigManager(Application application) {
        // read config in asset
        JSONObject jsonObject = JSONObject.parseObject(
                DeviceUtil.readAssets(application, "config.json"),
                Feature.OrderedField);

        if (ConfigDecryptUtil.isDataEncrypted(jsonObject)) {
            // has encrypt
            // decrypt config
            mWebConfigData = JSON.parseObject(
                    ConfigDecryptUtil.decrypt(jsonObject), Feature.OrderedField);
        } else {
            mWebConfigData = jsonObject;
        }
    }

    private JSONObject getModuleConfig(String moduleName) {
        return mWebConfigData.getJSONObject(moduleName)
                .getJSONObject("config");
    }

    @Override
    public <T> T read(String key, Class<T> cls) {
        // When the key is itself a module name, the whole "config" object is returned. It is
        // returned as-is when cls is exactly its runtime class; otherwise fastjson converts it.
        if (mWebConfigData.containsKey(key)) {
            JSONObject jsonObject = getModuleConfig(key);
            if (jsonObject.getClass() == cls) {
                return (T) jsonObject;
            } else {
                return getModuleConfig(key).toJavaObject(cls);
            }
        }

        String cacheModuleName = cacheAnyConfigInSpecifyModule.get(key);
        if (!TextUtils.isEmpty(cacheModuleName)) {
            JSONObject jsonObject = getModuleConfig(cacheModuleName);
            return jsonObject.getObject(key, cls);
        }

        // any module has, return first.
        Set<String> moduleNames = getConfigModuleNames();
        // Modules are scanned in file order, so if two modules define the key, the earlier one
        // wins and is cached. For example, with modules "a" then "b" both holding "timeout",
        // read("timeout", ...) answers from "a" from then on.
        for (String moduleName :moduleNames) {
            JSONObject jsonObject = getModuleConfig(moduleName);
            if (jsonObject.containsKey(key)) {
                cacheAnyConfigInSpecifyModule.put(key, moduleName);

                return jsonObject.getObject(key, cls);
            }
        }

        return null;
    }

    /**
     * return module config can use external module service
     */
    @Override
    public List<String> getModuleExternalServices(String moduleName) {
        JSONArray jsonArray = mWebConfigData.getJSONObject(moduleName)
                .getJSONArray("services");

        if (jsonArray == null) {
            return null;
        } else {
            // Reserializes the array so that each element comes back converted to a String.
            return JSONObject.parseArray(
                    jsonArray.toJSONString(), String.class);
        }
    }

    @Override
    public Set<String> getConfigModuleNames() {
        // The module names of the loaded config, in file order.
        return mWebConfigData.keySet();
    }
}
