package com.unity3d.ads.metadata;

import android.content.Context;

/**
 * Stand-in for Unity Ads' MetaData, with only the members the code calls; it takes the entries and
 * does nothing with them.
 */
public class MetaData {

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
    }

    public void commit() {
    }
}
