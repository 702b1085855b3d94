/*
 * Fetches the app's server properties once from the same "/cr/v1.0/<appID>:1/properties" path as
 * NCCRPropertiesInfinityReader.
 */
package com.sybenex.crashreport.Utility;

import com.sybenex.crashreport.NCCrashReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class NCCRPropertiesReader implements Runnable
{
	private NCCrashReporter crashReporter;
	private String collectServerUrl;
	private String appID;

	public NCCRPropertiesReader(String collectServerUrl, String appID, NCCrashReporter crashReporter)
	{
		this.collectServerUrl = collectServerUrl;
		this.appID = appID;
		this.crashReporter = crashReporter;
	}

	@Override
	public void run() 
	{
		try
		{
			String url = collectServerUrl + "/cr/v1.0/" + appID + ":1/" + "properties";

			// A null response means the fetch failed and nothing is updated. A response that is
			// not valid JSON throws JSONException, which is printed and ignored.
			String response = HttpClientUtil.getInputStream(url);
			if(response != null)
			{
				JSONObject jobject = new JSONObject(response);

				crashReporter.UpdateServerProperties(jobject);
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
