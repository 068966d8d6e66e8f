package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the AdMob ad request and its builder, with only the members the code calls; the extras
 * bundle of each mediation adapter is taken and not used.
 */
public class AdRequest {

    public static class Builder {

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
