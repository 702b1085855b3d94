/*
 * Fetches server properties for the app forever, passing each parsed JSON response to
 * crashReporter.UpdateServerProperties, then sleeping Config.NCCFG_SERVER_PROPERTY_INTERVAL.
 */
package com.sybenex.crashreport.Utility;

import com.sybenex.crashreport.Config;
import com.sybenex.crashreport.NCCrashReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class NCCRPropertiesInfinityReader implements Runnable
{
	private NCCrashReporter crashReporter;
	private String collectServerUrl;
	private String appID;

	public NCCRPropertiesInfinityReader(NCCrashReporter crashReporter,String collectServerUrl, String appID)
	{
		this.crashReporter = crashReporter;
		this.collectServerUrl = collectServerUrl;
		this.appID = appID;
	}

	@Override
	public void run() 
	{
		
		for(;;)
		{
			try
			{
				String url = collectServerUrl + "/cr/v1.0/" + appID + ":1/" + "properties";

				String response = HttpClientUtil.getInputStream(url);
				if(response != null)
				{
					JSONObject jobject = new JSONObject(response);

					crashReporter.UpdateServerProperties(jobject);
				}
			}
			catch (JSONException e)
			{
					e.printStackTrace();
			}
			catch (Exception e)
			{
					e.printStackTrace();
			}
			finally
			{
				// 30 * 60 * 1000 ms = 30 minutes between fetches.
				try
				{
					// Sleeping in finally spaces the retries out after failures too. An interrupt
					// is only printed, so the loop never ends.
					Thread.sleep(Config.NCCFG_SERVER_PROPERTY_INTERVAL);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
