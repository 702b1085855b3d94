/*
 * Each test starts an Engine for app-42 and sets the configuration server URL, then calls
 * NcConfigurationUnreal. get calls answer at once. show calls open an AlertDialog and answer only
 * after its positive button is clicked and the Engine idles. Engine commands change what the
 * server reports for maintenance.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.sybenex.host.Engine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Configuration and maintenance from the start: the engine stand-in calls NcConfigurationUnreal,
 * which reaches the stand-in configuration server through ConfigManager's encrypted exchange.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationStartTest {
    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        engine.initializeSdk("app-42");
        // Set with a trailing slash, while getConfigurationServerUrl returns it without one.
        engine.call("NcConfigurationUnreal", "setConfigurationServerUrl",
                new JSONObject().put("configurationServerUrl", engine.setting("configuration_url") + "/").toString());
    }

    @After
    public void stop() {
        engine.stop();
    }

    @Test
    public void getConfigurationDecryptsTheConfigurationAndFillsTheEnvironment() throws Exception {
        assertEquals(engine.setting("configuration_url"), engine.call("NcConfigurationUnreal", "getConfigurationServerUrl", "{}").returned);

        // A null appVersion makes the SDK use its own app version, which ends patch_url. Only the
        // requested custom key is returned, and app_version is left out.
        JSONObject answer = engine.call("NcConfigurationUnreal", "getConfiguration",
                "{\"appVersion\":null,\"customKeys\":[\"patch_url\"]}").answerJson();
        JSONObject data = answer.getJSONObject("data");
        assertEquals(engine.setting("api_url") + "/patches/app-42/" + NcPlatformSdk.getAppVersionInternal(), data.getString("patch_url"));
        assertFalse(data.has("app_version"));

        // Fetching the configuration also fills the environment, as the later login_web_url and
        // store URL checks show.
        JSONObject environment = new JSONObject((String) engine.call("NcPlatformSdkUnreal", "getEnvironment", "{}").returned);
        assertEquals(engine.setting("api_url") + "/login", environment.getString("login_web_url"));
        assertEquals("market://details?id=app-42", NcEnvironment.get().getStoreAppUrl());
    }

    @Test
    public void maintenanceInfoTellsTheServiceStatus() throws Exception {
        String params = "{\"appVersion\":\"1.0.0\",\"languageCode\":\"en_US\"}";
        // Status 1 before maintenance is switched on, and 2 with the given message after.
        assertEquals(1, engine.call("NcConfigurationUnreal", "getMaintenanceInfo", params).answerJson().getJSONObject("data").getInt("service_status"));

        engine.run("!maintenance Back at 10:00");
        JSONObject data = engine.call("NcConfigurationUnreal", "getMaintenanceInfo", params).answerJson().getJSONObject("data");
        assertEquals(2, data.getInt("service_status"));
        assertEquals("Back at 10:00", data.getString("message"));
    }

    @Test
    public void showMaintenanceInfoShowsTheNoticeAndAnswersWhenConfirmed() throws Exception {
        engine.run("!maintenance Back at 10:00");
        Engine.Call call = engine.call("NcConfigurationUnreal", "showMaintenanceInfo", "{\"appVersion\":\"1.0.0\",\"languageCode\":\"en_US\"}");
        // No answer until the notice is confirmed. answer(call) then finds it in received().
        assertEquals(null, call.answer());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Maintenance", shadowOf(dialog).getTitle().toString());
        assertEquals("Back at 10:00", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        engine.idle(200);
        assertEquals(2, answer(call).getJSONObject("data").getInt("service_status"));
    }

    @Test
    public void anUnknownVersionAnswersItsErrorAndShowsTheNotFoundNotice() throws Exception {
        // An app version the server doesn't know answers error 13001.
        JSONObject error = engine.call("NcConfigurationUnreal", "getConfiguration",
                "{\"appVersion\":\"1.0-beta\",\"customKeys\":null}").answerJson().getJSONObject("error");
        assertEquals(13001, error.getInt("error"));

        // The show call for that version shows a not-found notice and, once confirmed, answers the
        // same 13001 error.
        Engine.Call call = engine.call("NcConfigurationUnreal", "showMaintenanceInfo", "{\"appVersion\":\"1.0-beta\",\"languageCode\":\"en_US\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No service information was found for this app version.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        engine.idle(200);
        assertEquals(13001, answer(call).getJSONObject("error").getInt("error"));
    }

    /**
     * Unlike the answer helper in the Facebook tests, this one fails the test when no answer has
     * come.
     */
    private JSONObject answer(Engine.Call call) throws Exception {
        for (Engine.Received received : engine.received()) {
            if (call.callbackId.equals(received.callbackId)) {
                return new JSONObject(received.payload);
            }
        }
        throw new AssertionError("no answer for " + call.callbackId);
    }
}
