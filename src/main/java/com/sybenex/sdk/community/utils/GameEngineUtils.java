package com.sybenex.sdk.community.utils;

import android.content.Context;

import com.sybenex.sdk.community.CommunityCore;

/**
 * Finds the game's activity through the engine that hosts the SDK. Each engine's class is looked up
 * by name, so the SDK runs under any of them (or none): Unity keeps it in
 * UnityPlayer.currentActivity, Unreal hands it out from GameActivity.Get(), Cocos2d-x from
 * Cocos2dxActivity.getContext().
 */
public class GameEngineUtils {
    private static final String TAG = GameEngineUtils.class.getSimpleName();

    /** The first engine context found (Unity, Unreal, Cocos2d-x), or null. */
    public static Context findEngineContext() {
        Context context = getUnityContext();
        if (context == null) {
            context = getUnrealContext();
        }
        if (context == null) {
            context = getCocos2dxContext();
        }
        return context;
    }

    public static Context getUnityContext() {
        try {
            return (Context) Class.forName("com.unity3d.player.UnityPlayer").getField("currentActivity").get(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static Context getUnrealContext() {
        try {
            return (Context) Class.forName("com.epicgames.ue4.GameActivity").getMethod("Get").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static Context getCocos2dxContext() {
        try {
            return (Context) Class.forName("org.cocos2dx.lib.Cocos2dxActivity").getMethod("getContext").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** For a test without an engine: the context the community core was initialized with. */
    public static Context debugTestContext() {
        CLog.d(TAG, "debugTestContext");
        return CommunityCore.getContext();
    }
}
