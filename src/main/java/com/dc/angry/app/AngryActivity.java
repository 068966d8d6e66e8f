/*
 * Game activity that forwards Unity activity lifecycle, result and key callbacks to the shared SDK
 * held by AngryApplication. onCreate must run first, since it fetches that SDK into the sdk field
 * that every later callback uses. Most forwarders call super before the SDK; key handlers notify
 * the SDK first, ignore its return value and return super's answer, and back presses reach super
 * only when the SDK does not consume them. Memory, configuration, focus, touch and generic-motion
 * callbacks only delegate to super.
 */
package com.dc.angry.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dc.angry.cross.unity.UnityCrossAdapter;
import com.dc.angry.facade.INativePreset;
import com.dc.angry.facade.PresetObject;
import com.dc.angry.facade.SDK;
import com.unity3d.player.UnityPlayerActivity;

/**
 * 游戏 Activity，继承自 UnityPlayerActivity
 * 把 UnityPlayer 的一些回调接口转发到 SDK 里
 */
public class AngryActivity extends UnityPlayerActivity {
    private SDK sdk;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the static instance created by AngryApplication, so the activity and application
        // share one SDK object.
        sdk = AngryApplication.sdk;
        sdk.onCreate(this);
        // Runs after sdk.onCreate, pairing INativePreset with a new PresetObject through
        // UnityCrossAdapter.
        UnityCrossAdapter.bind(INativePreset.class, new PresetObject());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The SDK's return value is discarded; the result always comes from super.
        sdk.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        sdk.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return super.onGenericMotionEvent(event);
    }

    @Override
    public void onBackPressed() {
        /** 不要删除这段代码 ************/
        {
            // A true result means the SDK handled the press, so the default back behaviour of
            // super is skipped.
            if (sdk.onBackPressed()) {
                return;
            }
        }

        super.onBackPressed();
    }
}
