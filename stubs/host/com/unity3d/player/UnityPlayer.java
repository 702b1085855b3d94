/*
 * Stand-in for Unity's UnityPlayer (the engine, not rebuilt): the members the SDK reaches by name,
 * the game's activity, which the engine stand-in sets when it starts the game, and
 * UnitySendMessage, which hands the message for a game object's method to the engine stand-in.
 */
package com.unity3d.player;

import android.app.Activity;

import com.sybenex.host.Engine;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Engine.receive(gameObject, method, "-", message);
    }
}
