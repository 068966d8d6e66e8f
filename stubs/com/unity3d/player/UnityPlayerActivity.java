package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player activity (com.unity3d.player.UnityPlayerActivity), the
 * superclass of the game's activity. The real one hosts the engine's player view; this one is a
 * plain Activity and loads no engine code.
 */
public class UnityPlayerActivity extends Activity {
}
