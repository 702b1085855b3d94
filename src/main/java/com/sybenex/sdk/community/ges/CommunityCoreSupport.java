/*
 * Exposes CommunityCore settings and lifecycle to a game engine through plain instance methods.
 * The getters pass CommunityCore values through returnNonNull, so the caller receives an empty
 * string instead of null; the session is the exception and is returned exactly as the bridge gives
 * it. Initialization runs on the calling thread, using the engine context found by
 * GameEngineUtils. A locale change is posted to the main looper, so it takes effect after
 * setLocale has returned.
 */
package com.sybenex.sdk.community.ges;

import android.os.Handler;
import android.os.Looper;

import com.sybenex.sdk.community.CommunityCore;
import com.sybenex.sdk.community._NcMobileSdkBridge;
import com.sybenex.sdk.community.extensions.StringExtensionsKt;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.GameEngineUtils;

public class CommunityCoreSupport
{
	private static final String TAG = CommunityCoreSupport.class.getSimpleName();

	/**
	 * Bound to the main looper when the object is built, so each task posted by execute runs on
	 * the Android main thread.
	 */
	private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

	private void execute(Runnable runnable)
	{
		if (null != mainThreadHandler)
		{
			mainThreadHandler.post(runnable);
		}
	}

	public String getAppId()
	{
		return StringExtensionsKt.returnNonNull(CommunityCore.getAppId());
	}

	public String getAppSecret()
	{
		return StringExtensionsKt.returnNonNull(CommunityCore.getAppSecret());
	}

	public String getAppVersion()
	{
		return StringExtensionsKt.returnNonNull(CommunityCore.getAppVersion());
	}

	public String getEnvironmentString()
	{
		return StringExtensionsKt.returnNonNull(CommunityCore.getConfig());
	}

	public String getLocale()
	{
		return StringExtensionsKt.returnNonNull(CommunityCore.getLocale());
	}

	public String getNcPlatformSdkSession() 
	{
		return _NcMobileSdkBridge.session();
	}

	public String getSdkVersion()
	{
		return StringExtensionsKt.returnNonNull(CommunityCore.getSdkVersion());
	}

	public void initialize(String aAppId, String aAppSecret, String aAppVersion, String aEnvironment)
	{
		// A failure in the debug log call is caught and logged, so it cannot prevent the
		// CommunityCore.initialize call that follows.
		try
		{
			CLog.d(TAG, "initialize (appId=%s, version=%s, config=%s", aAppId, aAppVersion, aEnvironment);
		}
		catch (Exception e)
		{
			CLog.e(TAG, "Exception : ", e);
		}
		CommunityCore.initialize(GameEngineUtils.findEngineContext(), aAppId, aAppSecret, aAppVersion, aEnvironment);
	}

	public boolean isEnabledLog()
	{
		return CommunityCore.isEnabledLog();
	}

	public boolean isInitialized()
	{
		return CommunityCore.isInitialized();
	}

	public void setEnableLog(boolean aEnableLog)
	{
		CommunityCore.setEnableLog(aEnableLog);
	}

	public void setLocale(String aLocale)
	{
		execute(() -> {
			CommunityCore.setLocale(aLocale);
		});
	}
}
