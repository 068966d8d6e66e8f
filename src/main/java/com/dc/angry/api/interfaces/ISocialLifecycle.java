package com.dc.angry.api.interfaces;

import android.app.Activity;
import android.content.Intent;

/**
 * The Activity callbacks a social login SDK needs from the host.
 */
public interface ISocialLifecycle {

        /**
         * Forwards the host Activity's result so the social SDK can receive it.
         */
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

}
