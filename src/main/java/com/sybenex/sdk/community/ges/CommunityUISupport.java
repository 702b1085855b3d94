/*
 * Bridges game-engine calls to the community UI layer. Results travel back either to native code
 * through CommunityUISupportCallback or to a named object and method through
 * UnityPlayer.UnitySendMessage. That class is looked up by reflection, so it is needed only at run
 * time. URL commands are handed to CommunityUISupportBroadcastReceiver as broadcasts, and UI tasks
 * are posted to the main looper.
 */
package com.sybenex.sdk.community.ges;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.sybenex.sdk.community.board.api.BCallback;
import com.sybenex.sdk.community.board.api.BConfig;
import com.sybenex.sdk.community.board.api.BResponse;
import com.sybenex.sdk.community.board.api.Nc2ApiCallback;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.CommunityUICallback;
import com.sybenex.sdk.community.ui.live.LiveUI;
import com.sybenex.sdk.community.ui.live.utils.Utils;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.GameEngineUtils;

import java.lang.reflect.Method;

public class CommunityUISupport 
{
    private static final String TAG = CommunityUISupport.class.getSimpleName();
    
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    
    private void sendMessageToUnity(String objectName, String methodName, String message) 
    {
        try 
        {
            // A failure here, such as the class being absent, is only logged; the message is lost
            // and the caller is not told.
            final Class<?> clazz = Class.forName("com.unity3d.player.UnityPlayer");
            final Method method = clazz.getMethod("UnitySendMessage", String.class, String.class, String.class);
            method.invoke(null, objectName, methodName, message);
        } 
        catch (Exception e) 
        {
            CLog.e(TAG, e);
        }
    }

    private void execute(Runnable runnable) {
        if (null != mainThreadHandler) {
            mainThreadHandler.post(runnable);
        }
    }

    public static native void CommunityUISupportCallback(String message);

    /**
     * Opens the character selection screen by class name; nothing happens without an engine
     * context, and a missing class is logged, not thrown.
     */
    public static void staticLoadGameData() 
    {
        Context context = GameEngineUtils.findEngineContext();
        if (null != context) 
        {
            try
            {
                Class<?> clazz = Class.forName("com.sybenex.sdk.community.board.CharacterSelectActivity");
                Intent intent = new Intent(context, clazz);
                context.startActivity(intent);
            }
            catch (ClassNotFoundException e)
            {
                CLog.e(TAG, "ClassNotFoundException - CharacterSelectActivity");
            }
        }
    }

    public void closeLive() {
        execute(new Runnable() {
            @Override
            public void run() 
            {
                if (Utils.enableSpecatator()) 
                {
                    LiveUI.close();
                }
            }
        });
    }

    /**
     * Wraps the URL as the data of an explicit broadcast to CommunityUISupportBroadcastReceiver,
     * which routes it by host. Unlike the private execute(Runnable), this overload posts nothing
     * to the main thread.
     */
    public void execute(String aUrl) 
    {
        Context context = GameEngineUtils.findEngineContext();
        if (null != context) 
        {
            Uri data = Uri.parse(aUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, data, context, CommunityUISupportBroadcastReceiver.class);
            context.sendBroadcast(intent);
            CLog.d(TAG, String.format("sendBroadcast %s", aUrl));
        }
    }

    public boolean isConsumedTouchEvent(float x, float y)
    {
        return CommunityUI.Widget.isConsumedTouchEvent(x, y);
    }

    /**
     * Type 2 selects load2, whose Boolean result is sent as its text; any other type uses load and
     * sends whether the response succeeded. Either way the string goes to objectName.callbackName.
     */
    public void loadConfig(int type, final String objectName, final String callbackName) 
    {
        if (type != 2) 
        {
            BConfig.load(new Nc2ApiCallback<BConfig>() 
            {
                public void onResult(Nc2ApiResponse<BConfig> response) {
                    sendMessageToUnity(objectName, callbackName, String.valueOf(response.isSuccess()));
                }
            });
        } 
        else 
        {
            BConfig.load2(new BCallback<Boolean>() {
                public void onResult(BResponse<Boolean> response) {
                    sendMessageToUnity(objectName, callbackName, String.valueOf(response.result));
                }
            });
        }
    }

    public void removeCallbacks() {
        CommunityUI.removeCallbacks();
    }

    /**
     * Existing callbacks are removed first, so one forwarding callback remains; each setCallback
     * overload replaces whatever the other registered.
     */
    public void setCallback() {
        CommunityUI.removeCallbacks();
        CommunityUI.addCallback(new CommunityUICallback() 
        {
            @Override
            public void onResult(String message) {
                CommunityUISupportCallback(message);
            }
        });
    }

    public void setCallback(String objectName, String methodName)
    {
        CommunityUI.removeCallbacks();
        CommunityUI.addCallback(new CommunityUICallback() 
        {
            @Override
            public void onResult(String message) {
                sendMessageToUnity(objectName, methodName, message);
            }
        });
    }

    public void shutDownUi() {
        execute(new Runnable() 
        {
            @Override
            public void run() {
                CommunityUI.shutDownUi();
            }
        });
    }
}
