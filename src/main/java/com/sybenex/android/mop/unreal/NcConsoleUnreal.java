/*
 * Initializes the NcConsole SDK from native engine code. It turns a JSON string holding an API key
 * and optional options into the arguments NcConsole.initialize expects. Runs on the calling thread
 * and sends no reply to native code.
 */
package com.sybenex.android.mop.unreal;

import android.app.Activity;
import android.util.Log;

import com.sybenex.android.mop.NcConsole;
import com.sybenex.android.mop.unreal.utils.SdkParams;
import com.sybenex.android.mop.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NcConsoleUnreal {

    private static final String TAG = "NcConsoleUnreal";

    public NcConsoleUnreal() {
    }

    /*
    "params" : {
            "apiKey" : "string",
            "options" : {
                "tag" : "string",
                "serverHost" : "string"
            }
        }
    */
    public void initialize(Activity activity, String jsonParamsString) {
        // The params carry the API key, so they are not written to the log.
        LogUtils.d("DEBUG", TAG + " initialize" + " Start");
        try {
            Log.d(TAG, "NcConsoleUnreal Initialize");

            SdkParams params = new SdkParams(jsonParamsString);
            String apiKey = params.getString("apiKey");
            JSONObject joOptions = params.getJsonObject("options");
            // Without an options object the SDK still receives an empty map, not null.
            Map<String, Object> options = new HashMap<String, Object>();
            if (joOptions != null) {
                // serverHost is stored under the key server_host. JSONObject.getString throws when
                // a key is missing, so once options is present both tag and serverHost must be
                // given, or initialize is skipped.
                options.put("tag", joOptions.getString("tag"));
                options.put("server_host", joOptions.getString("serverHost"));
            }
            NcConsole.initialize(activity, apiKey, options);

        } catch (JSONException je) {
            LogUtils.d("DEBUG", "JsonException" + je.getMessage());
        }
    }
}
