/*
 * Merges attribution results into the map given at construction and passes them on through
 * AppsFlyerLib. On success, incoming entries are copied into that map, the map is passed as JSON
 * under deeplinkAttribution to AppsFlyerLib.access$7300, and then handed to
 * AppsFlyerLib.access$10200. On failure, the same JSON handoff and the error forwarding happen
 * only when AppsFlyerLib.ˏॱ is non-null.
 */
package com.appsflyer;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

final class DeeplinkListener implements q.e {
    private Map attributionData;
    private WeakReference contextReference;
    private AppsFlyerLib appsFlyerLib;

    DeeplinkListener(AppsFlyerLib appsFlyerLib, Map map, WeakReference weakReference) {
        this.appsFlyerLib = appsFlyerLib;
        attributionData = map;
        contextReference = weakReference;
    }

    @Override
    public final void ˋ(String error) {
        if (AppsFlyerLib.ˏॱ != null) {
            saveDeeplinkAttribution(attributionData);
            AppsFlyerLib.ˏॱ.onAttributionFailure(error);
        }
    }

    @Override
    public final void ॱ(Map<String, String> map) {
        // Incoming values overwrite entries with the same key, and the constructor's map object
        // itself is changed in place.
        for (String key : map.keySet()) {
            attributionData.put(key, map.get(key));
        }
        saveDeeplinkAttribution(attributionData);
        AppsFlyerLib.access$10200(attributionData);
    }

    private void saveDeeplinkAttribution(Map<String, String> map) {
        // If the referenced context has been collected, nothing is passed on.
        if (contextReference.get() != null) {
            String attributionJson = new JSONObject(map).toString();
            AppsFlyerLib.access$7300(
                    (Context) contextReference.get(), "deeplinkAttribution",
                    attributionJson);
        }
    }
}
