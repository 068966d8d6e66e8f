package com.unity3d.ads.metadata;

import android.content.Context;

/**
 * Stand-in for Unity Ads' MetaData, with only the members the code calls; it prints each
 * entry it is given.
 */
public class MetaData {

    public MetaData(Context context) {
    }

    public void set(String key, Object value) {
        System.out.println("Unity Ads: metadata " + key + " = " + value);
    }

    /**
     * Does nothing here; Unity Ads stores the entries on commit.
     */
    public void commit() {
    }
}
