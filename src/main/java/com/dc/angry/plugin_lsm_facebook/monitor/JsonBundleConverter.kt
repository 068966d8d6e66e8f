/*
 * Copies a string-keyed map into an Android Bundle. It keeps String, Int, Long, Boolean, Float and
 * Double values, and turns nested fastjson objects into nested bundles by recursion. A
 * JSONException is logged and the partly filled bundle is returned.
 */
package com.dc.angry.plugin_lsm_facebook.monitor

import android.os.Bundle

import com.alibaba.fastjson.JSONException
import com.alibaba.fastjson.JSONObject
import com.dc.angry.utils.log.Agl

object JsonBundleConverter {
    @JvmStatic
    fun toBundle(json: Map<String, Any?>): Bundle {
        val bundle = Bundle()

        try {
            for (key in json.keys) {
                val value = json[key]

                // Values of any other type, null included, are left out of the bundle.
                when (value) {
                    is String -> bundle.putString(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putLong(key, value)
                    is Boolean -> bundle.putBoolean(key, value)
                    is Float -> bundle.putFloat(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is JSONObject -> bundle.putBundle(key, toBundle(value))
                }
            }
        } catch (e: JSONException) {
            Agl.lm(e)
        }
        return bundle
    }
}
