/*
 * Stand-in for Unity's UnityPlayer (the engine, not rebuilt): the one member the SDK reads by name,
 * the game's activity, which the engine stand-in sets when it starts the game.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
