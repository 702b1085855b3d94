/*
 * Tests the platform SDK, utility and console calls the engine makes, each on a fresh Engine that
 * most tests initialize with app id "app-42". engine.call gives back a Call whose "returned" field
 * holds a direct return value, while answer() and answerJson() read the callback answer. Results
 * are checked through the values returned, the requests the API server recorded, the callbacks in
 * engine.received() and Robolectric shadows of views.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.sybenex.host.Engine;
import com.sybenex.host.StandInHttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The platform SDK's jobs from the start: the engine stand-in calls NcPlatformSdkUnreal,
 * NcUtilUnreal and NcConsoleUnreal as the engine does.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformSdkStartTest {
    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
    }

    @After
    public void stop() {
        engine.stop();
    }

    @Test
    public void initializeThenGettersAnswerWhatWasSet() throws Exception {
        // Before initializeSdk the app id is an empty string, not null.
        assertEquals("", engine.call("NcPlatformSdkUnreal", "getAppId", "{}").returned);

        engine.initializeSdk("app-42");
        engine.call("NcPlatformSdkUnreal", "setLanguageCode", "{\"languageCode\":\"ja_JP\"}");
        engine.call("NcPlatformSdkUnreal", "setTheme", "{\"themeType\":1}");
        // getTheme later still answers 1, so this second call with type 7 leaves the theme
        // unchanged.
        engine.call("NcPlatformSdkUnreal", "setTheme", "{\"themeType\":7}");
        engine.call("NcPlatformSdkUnreal", "updateAppVersion", "{\"appVersion\":\"2.0.0\"}");

        assertEquals("app-42", engine.call("NcPlatformSdkUnreal", "getAppId", "{}").returned);
        assertEquals("2.0.0", engine.call("NcPlatformSdkUnreal", "getAppVersion", "{}").returned);
        assertEquals("2.8.2", engine.call("NcPlatformSdkUnreal", "getSdkVersion", "{}").returned);
        assertEquals("ja_JP", engine.call("NcPlatformSdkUnreal", "getLanguageCode", "{}").returned);
        assertEquals(1, engine.call("NcPlatformSdkUnreal", "getTheme", "{}").returned);
        JSONObject environment = new JSONObject((String) engine.call("NcPlatformSdkUnreal", "getEnvironment", "{}").returned);
        assertEquals(engine.setting("api_url"), environment.getString("api_url"));
    }

    @Test
    public void callApiSendsASignedRequestAndAnUnknownMethodSendsNothing() throws Exception {
        engine.initializeSdk("app-42");
        NcPreference.putSession("session-7");

        // The server echoes the request, so http_method 1 shows up as "POST" along with the body,
        // app id and stored session.
        JSONObject answer = engine.call("NcPlatformSdkUnreal", "callApi",
                "{\"http_method\":1,\"path\":\"/mobile_trade/v2.0/items\",\"body\":{\"item\":\"sword\"}}").answerJson();
        assertTrue(answer.getBoolean("result"));
        JSONObject echoed = answer.getJSONObject("data");
        assertEquals("POST", echoed.getString("method"));
        assertEquals("sword", echoed.getJSONObject("body").getString("item"));
        assertEquals("app-42", echoed.getString("app_id"));
        assertEquals("session-7", echoed.getString("session"));

        // Request count before the refused call; idle 500 below gives any request that was sent
        // time to arrive before the count is compared.
        int sent = engine.servers.api.requests.size();
        answer = engine.call("NcPlatformSdkUnreal", "callApi", "{\"http_method\":2,\"path\":\"/mobile_trade/v2.0/items\"}").answerJson();
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), answer.getJSONObject("error").getInt("error"));
        engine.idle(500);
        assertEquals(sent, engine.servers.api.requests.size());

        // A GET to "/users/v1.0/me" is refused as CALL_API_INVALID_PATH rather than sent.
        answer = engine.call("NcPlatformSdkUnreal", "callApi", "{\"http_method\":0,\"path\":\"/users/v1.0/me\"}").answerJson();
        assertEquals(NcError.Error.CALL_API_INVALID_PATH.getErrorCode(), answer.getJSONObject("error").getInt("error"));
    }

    @Test
    public void checkRuntimePermissionsReportsTheUsersAnswer() throws Exception {
        engine.initializeSdk("app-42");
        // The engine command sets how the permission prompt is answered, so the same CAMERA
        // request gives false here and true after "grant".
        engine.run("!permissions deny");
        JSONObject denied = engine.call("NcPlatformSdkUnreal", "checkRuntimePermissions",
                "{\"permissions\":[\"android.permission.CAMERA\"]}").answerJson().getJSONObject("data");
        assertFalse(denied.getBoolean("is_granted_all"));

        engine.run("!permissions grant");
        JSONObject granted = engine.call("NcPlatformSdkUnreal", "checkRuntimePermissions",
                "{\"permissions\":[\"android.permission.CAMERA\"]}").answerJson().getJSONObject("data");
        assertTrue(granted.getBoolean("is_granted_all"));
    }

    @Test
    public void openWebViewAnswersWhenClosedAndPassesCustomValuesToTheGame() throws Exception {
        engine.initializeSdk("app-42");
        // Registering the listener is what makes custom values from the page reach the game as
        // "nativeWebViewEvent".
        engine.call("NcPlatformSdkUnreal", "setOnWebViewEventListener", "");
        Engine.Call call = engine.call("NcPlatformSdkUnreal", "openWebView", "{\"url\":\"http://127.0.0.1/page\",\"authRequired\":false}");
        // No answer while the page is open; the call is answered only when "!back" closes it.
        assertEquals(null, call.answer());
        assertTrue(engine.top() instanceof NcActivity);

        WebView webView = engine.top().findViewById(engine.top().getResources().getIdentifier("webview", "id", engine.top().getPackageName()));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "ncmop://custom_value?values=gift");
        // The encoded value decodes to {"gift":1}, and the game receives it as that JSON text in
        // the "values" string.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "ncmop://custom_value?values=%7B%22gift%22%3A1%7D");
        engine.run("!back");

        boolean event = false;
        boolean quoted = false;
        boolean closed = false;
        // Each flag is OR-ed over every received callback, so the checks hold whatever order the
        // events and the close answer arrive in.
        for (Engine.Received received : engine.received()) {
            event |= received.method.equals("nativeWebViewEvent") && new JSONObject(received.payload).toString().contains("gift");
            quoted |= received.method.equals("nativeWebViewEvent") && "{\"gift\":1}".equals(new JSONObject(received.payload).getString("values"));
            closed |= call.callbackId.equals(received.callbackId) && new JSONObject(received.payload).getBoolean("result");
        }
        assertTrue(event);
        assertTrue(quoted);
        assertTrue(closed);
    }

    @Test
    public void utilitiesAnswerFromTheDevice() throws Exception {
        engine.initializeSdk("app-42");
        String uniqueId = (String) engine.call("NcUtilUnreal", "getUniqueId", "{}").returned;
        // A second call returns the same id, so the unique id is stable across calls.
        assertEquals(uniqueId, engine.call("NcUtilUnreal", "getUniqueId", "{}").returned);
        // An offset such as "+09:00": a sign, two hour digits, a colon and two minute digits.
        assertTrue(((String) engine.call("NcUtilUnreal", "getTimeZoneOffset", "{}").returned).matches("[+-]\\d\\d:\\d\\d"));
        assertEquals(android.os.Build.MODEL, engine.call("NcUtilUnreal", "getDeviceModelName", "{}").returned);
        assertEquals(false, engine.call("NcUtilUnreal", "checkAndroidEmulator", "{}").returned);
        assertTrue(engine.call("NcUtilUnreal", "openAppSettings", "{}").answerJson().getBoolean("result"));

        JSONObject picture = engine.call("NcUtilUnreal", "getDeviceResource", "{\"type\":1}").answerJson().getJSONObject("data");
        assertEquals(1, picture.getInt("type"));
        // Only checks that some resource content came back; more than 100 characters rules out an
        // empty or tiny answer.
        assertTrue(picture.getString("resource").length() > 100);
        JSONObject photo = engine.call("NcUtilUnreal", "getDeviceResource", "{\"type\":0}").answerJson().getJSONObject("data");
        assertEquals(0, photo.getInt("type"));
        // A size with a fraction is read as a number.
        JSONObject sized = engine.call("NcUtilUnreal", "getDeviceResource", "{\"type\":1,\"options\":{\"image_size\":64.5}}").answerJson().getJSONObject("data");
        assertTrue(sized.getString("resource").length() > 100);
    }

    @Test
    public void consoleSendsApiLogsToItsServer() throws Exception {
        engine.initializeSdk("app-42");
        // Pointing serverHost at the API server's "/console/logs" lets the test read what the
        // console sends.
        engine.call("NcConsoleUnreal", "initialize", "{\"apiKey\":\"key-1\",\"options\":{\"tag\":\"t\",\"serverHost\":\""
                + engine.setting("api_url") + "/console/logs\"}}");
        engine.call("NcPlatformSdkUnreal", "getAppVersion", "{}");
        // The console sends on its own schedule, so the test idles before reading the requests and
        // keeps the last one on that path.
        engine.idle(1000);

        StandInHttpServer.Request log = null;
        for (StandInHttpServer.Request request : engine.servers.api.requests) {
            if (request.path.equals("/console/logs")) {
                log = request;
            }
        }
        assertNotNull(log);
        // The API key given at initialize travels as the "X-Api-Key" header, and the body's "head"
        // carries device details.
        assertEquals("key-1", log.header("X-Api-Key"));
        assertTrue(log.json().getJSONObject("head").has("device"));
    }
}
