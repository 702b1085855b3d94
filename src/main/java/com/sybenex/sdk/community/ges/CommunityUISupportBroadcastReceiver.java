/*
 * Receives the view broadcasts sent by CommunityUISupport.execute(String) and routes each URI by
 * its host. Open, Initialize and Close go to IUriRemoteExecutor, and the Debug path "character"
 * opens the character screen. Any other non-null host is passed back to IUri.execute as a string.
 * Intents with no data or a null host are ignored.
 */
package com.sybenex.sdk.community.ges;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sybenex.sdk.community.ui.CommunityUI;
import com.sybenex.sdk.community.ui.iu.uri.IUri;
import com.sybenex.sdk.community.ui.iu.uri.IUriRemoteExecutor;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.GameEngineUtils;

public class CommunityUISupportBroadcastReceiver extends BroadcastReceiver 
{
    private static final String TAG = CommunityUISupportBroadcastReceiver.class.getSimpleName();

	private static void initialized(Uri aParam) 
	{
		IUriRemoteExecutor.remoteInitialize((Activity)GameEngineUtils.findEngineContext(), aParam);
	}

    private static void open(Uri aParam)
    {
        // The engine parameter picks the context case-insensitively, so "Unity3D" and "unity"
        // choose the same context. An unmatched value leaves the context null, while an empty or
        // missing value falls back to findEngineContext.
        String engine = IUri.getParam(aParam, IUri.Param.engine);
        Context context = null;

        if (!TextUtils.isEmpty(engine))
        {
            switch (engine.toLowerCase())
            {
                case "cocos2d-x":
                context = GameEngineUtils.getCocos2dxContext();
                break;
                
                case "unity":
                case "unity3d":
                context = GameEngineUtils.getUnityContext();
                break;

                case "unreal":
                context = GameEngineUtils.getUnrealContext();
                break;

                case "test":
                context = GameEngineUtils.debugTestContext();
                break;
            }
        }
        else
        {
            context = GameEngineUtils.findEngineContext();
        }

        // When CommunityUI is already initialized the remote UI open path is used, otherwise the
        // plain remote open; either way the context is cast to Activity.
        if(CommunityUI.isInitialized())
		{
			IUriRemoteExecutor.remoteCommunityUIOpen((Activity)context, aParam);
		}
		else
		{
			IUriRemoteExecutor.remoteOpen((Activity)context, aParam);
		}
    }

    private void close(Uri aParam)
    {
        IUriRemoteExecutor.remoteClose(aParam);
    }

    @Override
    public void onReceive(Context context, Intent intent) 
    {
        if (null != intent.getData()) 
        {
            Uri uri = intent.getData();
            IUri.Host host = IUri.getHost(uri);

            CLog.d(TAG, " Received: " + uri);

            if (null != host)
            {
                switch (host)
                {
                    case Open:
                    open(uri);
                    return;

                    case Initialize:
                    initialized(uri);
                    return;

                    case Close:
                    close(uri);
                    return;
                        
                    case Debug:
                    String path = IUri.getPath(uri, 0);
                    // A Debug URI whose first path segment is anything other than "character"
                    // reaches the break and does nothing.
                    switch (path)
                    {
                        case "character":
                        CommunityUISupport.staticLoadGameData();
                        return;
                    }
                    
                    break;

                    default:
                    IUri.execute(intent.getData().toString());
                    break;
                }
            }
        }
    }
}
