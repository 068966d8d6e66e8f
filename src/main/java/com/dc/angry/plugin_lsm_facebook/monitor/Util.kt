/*
 * Copies a fastjson object into an Android Bundle key by key. Strings, numbers of the listed kinds
 * and booleans are copied directly. Nested objects are converted into nested Bundles.
 */
package com.dc.angry.plugin_lsm_facebook.monitor

import android.os.Bundle
import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.dc.angry.utils.log.Agl

fun convertJsonToBundle(json: JSONObject): Bundle {
    val bundle = Bundle()
    try {
        for (key in json.keys) {
            val value = json[key]
            if (value is String) {
                bundle.putString(key, value)
            } else if (value is Int) {
                bundle.putInt(key, value)
            } else if (value is Long) {
                bundle.putLong(key, value)
            } else if (value is Boolean) {
                bundle.putBoolean(key, value)
            } else if (value is JSONObject) {
                bundle.putBundle(key, convertJsonToBundle(value))
            } else if (value is Float) {
                bundle.putFloat(key, value)
            } else if (value is Double) {
                bundle.putDouble(key, value)
            }
        }
    } catch (e: JSONException) {
        Agl.lm(e)
    }
    return bundle
}
