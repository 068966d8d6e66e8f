/*
 * Extends ISocialLifecycle with Activity lifecycle callbacks, onCreate through onDestroy, plus
 * onNewIntent; only onCreate receives the Activity.
 */
package com.dc.angry.api.interfaces;

import android.app.Activity;
import android.content.Intent;

public interface ISocialFullLifecycle extends ISocialLifecycle {

        void onCreate(Activity activity);

        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onRestart();

        void onDestroy();

        void onNewIntent(Intent intent);

}
