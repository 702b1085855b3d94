/*
 * Checks that logs made through NcLoggerUnreal reach the API server with the values the game set
 * earlier, by driving a fresh Engine per test and reading what the server collected, filtered by
 * each log's numeric "logid". Each test starts with app id "app-7" and session "session-7", and
 * one test removes the session to send before a login. Order matters: setters run before the sends
 * whose "info" block must carry them, and a queued custom log only arrives once a later log is
 * sent. Network state is switched through Robolectric's ConnectivityManager shadow so that offline
 * logs can be checked for later delivery.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sybenex.host.Engine;
import com.sybenex.host.StandInHttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The map logs from the start: the engine stand-in calls NcLoggerUnreal, the logs reach the
 * stand-in platform API server's /logs path (before a login with the app token it hands out), and
 * the latency log measures the stand-in latency server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerStartTest {
    /**
     * Built anew in start and stopped in stop, so no log, request or preference carries over
     * between tests.
     */
    private Engine engine;

    @Before
    public void start() throws Exception {
        // The engine must be running before initializeSdk; the app id given here is the one each
        // log's "app_id" and the logs path "/logs/v1.0/app-7/logs" are checked against.
        engine = Engine.start();
        engine.initializeSdk("app-7");
        NcPreference.putSession("session-7");
    }

    @After
    public void stop() {
        engine.stop();
    }

    /**
     * Returns the call's answer as JSON: a success holds "result" true, a refusal holds an "error"
     * object whose "error" field is the code the tests compare.
     */
    private JSONObject call(String method, String args) throws Exception {
        return engine.call("NcLoggerUnreal", method, args).answerJson();
    }

    /** The logs the server received with that log id. */
    private List<JSONObject> received(int logId) {
        // Collects every match in arrival order, so get(0) is the first such log and size() counts
        // duplicates.
        List<JSONObject> logs = new ArrayList<>();
        // Holding the list's own lock while iterating keeps this loop from running at the same
        // time as any code that adds to the list under that lock.
        synchronized (engine.servers.api.services.logs) {
            for (JSONObject log : engine.servers.api.services.logs) {
                // optInt gives 0 for a log with no "logid", so such logs never match the positive
                // ids the tests ask for.
                if (log.optInt("logid") == logId) {
                    logs.add(log);
                }
            }
        }
        return logs;
    }

    private void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) engine.game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the SDK sees as offline; the connected case is a Wi-Fi
        // network marked available and CONNECTED.
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void logsCarryTheSettersValuesAndTheDeviceId() throws Exception {
        call("setUserId", "{\"userId\":\"player-1\"}");
        call("setUserLevel", "{\"userLevel\":12}");
        call("setUserGroup", "{\"userGroup1\":\"guild\",\"userGroup2\":\"red\"}");
        call("setStore", "{\"store\":\"google\"}");
        call("setAbInfo", "{\"abInfo\":{\"button\":\"test-9\"}}");

        // A custom log that is not sent at once waits in the file for the next landmark log.
        assertTrue(call("sendCustomLog", "{\"name\":\"quest\",\"category\":\"main\",\"param1\":\"p1\",\"param2\":null,"
                + "\"values\":{\"gold\":5},\"userData1\":null,\"userData2\":null,\"immediately\":false}").getBoolean("result"));
        // Nothing with logid 1006 has arrived yet, so the custom log is only queued; the AB log
        // sent next (logid 1007) is what delivers it.
        assertTrue(received(1006).isEmpty());
        assertTrue(call("sendAbLog", "{\"eventName\":\"button\",\"value1\":1.5,\"value2\":2}").getBoolean("result"));

        JSONObject custom = received(1006).get(0);
        assertEquals("quest", custom.getJSONObject("custom").getString("nm"));
        assertEquals(5, custom.getJSONObject("custom").getJSONObject("evt").getInt("gold"));
        JSONObject info = custom.getJSONObject("info");
        // The device id "did" must equal what NcUtilUnreal.getUniqueId returns, so both paths
        // share one id.
        assertEquals(engine.call("NcUtilUnreal", "getUniqueId", "{}").returned, info.getString("did"));
        assertEquals("player-1", info.getString("uid"));
        assertEquals(12, info.getInt("ulv"));
        assertEquals("red", info.getString("ug2"));
        assertEquals("google", info.getString("store"));
        assertEquals("app-7", custom.getString("app_id"));
        // The AB log's "tid" is looked up by event name: the "button" entry set through setAbInfo
        // gives "test-9".
        assertEquals("test-9", received(1007).get(0).getJSONObject("ab").getString("tid"));

        assertTrue(call("sendStartLog", "{\"userData1\":{\"server\":\"s1\"},\"userData2\":{\"power\":300}}").getBoolean("result"));
        assertTrue(call("sendPurchaseLog", "{\"goodsName\":\"gem\",\"goodsId\":\"g-1\",\"price\":1.99,\"currencyCode\":\"USD\","
                + "\"campaignId\":\"c-1\",\"quantity\":2,\"userData1\":null,\"userData2\":null}").getBoolean("result"));
        assertTrue(call("sendEndLog", "{\"userData1\":null,\"userData2\":null}").getBoolean("result"));
        // userData2 of the start log travels as "user_n", so {"power":300} gives 300; the purchase
        // quantity 2 becomes "goodscnt", and one end call gives exactly one 1004 log.
        assertEquals(300, received(1003).get(0).getJSONObject("user_n").getInt("power"));
        assertEquals(2, received(1005).get(0).getJSONObject("purchase").getInt("goodscnt"));
        assertEquals(1, received(1004).size());
    }

    @Test
    public void logBeforeALoginGoesWithTheAppTokenTheServerHandedOut() throws Exception {
        // With no session the install log has to go before any login, which is the case this test
        // covers.
        NcPreference.removeSession();
        assertTrue(call("sendInstallLog", "{\"userData1\":null,\"userData2\":null}").getBoolean("result"));

        String token = null;
        synchronized (engine.servers.api.requests) {
            for (StandInHttpServer.Request request : engine.servers.api.requests) {
                // Keeps the token of the last request on the logs path; other requests leave the
                // value as it was, and it stays null if none matched.
                token = request.path.equals("/logs/v1.0/app-7/logs") ? request.token() : token;
            }
        }
        // The token used must be one the server's auth handed out for "app-7", proving the log
        // went with an app token.
        assertEquals("app-7", engine.servers.api.auth.appTokens.get(token));
        assertEquals(1, received(1001).size());
    }

    @Test
    public void checkedFieldsRefuseTheLog() throws Exception {
        // No AB info was set in this test, so the event name has no entry and the call is refused.
        JSONObject noAbInfo = call("sendAbLog", "{\"eventName\":\"unknown-test\",\"value1\":1,\"value2\":2}");
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), noAbInfo.getJSONObject("error").getInt("error"));

        JSONObject noGoods = call("sendPurchaseLog", "{\"goodsName\":\"gem\",\"goodsId\":\"g-1\",\"price\":1,\"currencyCode\":\"USD\","
                + "\"campaignId\":\"c-1\",\"quantity\":0,\"userData1\":null,\"userData2\":null}");
        // A quantity of 0 is refused, and the check below proves no purchase log reached the
        // server.
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), noGoods.getJSONObject("error").getInt("error"));
        assertTrue(received(1005).isEmpty());

        // setConfiguration answers a plain boolean: a negative limit and 3000000000, which is
        // above the int maximum of 2147483647, are both refused.
        assertEquals(false, engine.call("NcLoggerUnreal", "setConfiguration", "{\"parameters\":{\"log_limit_size\":-5}}").returned);
        assertEquals(false, engine.call("NcLoggerUnreal", "setConfiguration", "{\"parameters\":{\"log_limit_size\":3000000000}}").returned);
        assertEquals(true, engine.call("NcLoggerUnreal", "setConfiguration", "{\"parameters\":{\"log_overflow_policy\":1}}").returned);
    }

    @Test
    public void logsMadeOfflineAreSentWithTheNextLog() throws Exception {
        setConnected(false);
        // The push log is refused as NETWORK_NO_CONNECTION, yet it is kept: once online it arrives
        // as custom log "open_push-1".
        JSONObject offline = call("sendPushLog", "{\"pushId\":\"push-1\"}");
        assertEquals(NcError.Error.NETWORK_NO_CONNECTION.getErrorCode(), offline.getJSONObject("error").getInt("error"));
        assertTrue(received(1006).isEmpty());

        setConnected(true);
        assertTrue(call("sendCampaignClickLog", "{\"campaignId\":\"spring\"}").getBoolean("result"));
        List<JSONObject> sent = received(1006);
        // Both logs come with the click: first the one kept offline, then "click_spring", which is
        // why get(0) and get(1) are checked in that order.
        assertEquals(2, sent.size());
        assertEquals("open_push-1", sent.get(0).getJSONObject("custom").getString("nm"));
        assertEquals("click_spring", sent.get(1).getJSONObject("custom").getString("nm"));
    }

    @Test
    public void latencyLogMeasuresTheLatencyServerOnce() throws Exception {
        // The latency server address comes from the engine's settings, so the measurement hits a
        // local server and reports target "local".
        engine.call("NcPlatformSdkUnreal", "setEnvironment", new JSONObject().put("environment",
                new JSONObject().put("latency_server_url", engine.setting("latency_server_url"))).toString());
        engine.call("NcPlatformSdkUnreal", "setLanguageCode", "{\"languageCode\":\"ko_KR\"}");

        assertTrue(call("sendLatencyLog", "{}").getBoolean("result"));
        JSONObject latency = received(3000).get(0).getJSONObject("latency");
        assertEquals("local", latency.getString("target"));
        // Country "KR" comes from the region part of "ko_KR"; the city is not known here, hence
        // "unknown".
        assertEquals("KR", latency.getString("country"));
        assertEquals("unknown", latency.getString("city"));
        assertTrue(latency.getDouble("httpvalue") >= 0);

        // A second latency call is refused as DUPLICATED_EXECUTION and must not add a second 3000
        // log.
        JSONObject again = call("sendLatencyLog", "{}");
        assertEquals(NcError.Error.DUPLICATED_EXECUTION.getErrorCode(), again.getJSONObject("error").getInt("error"));
        assertFalse(received(3000).size() > 1);
    }
}
