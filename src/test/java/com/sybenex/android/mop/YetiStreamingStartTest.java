package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sybenex.host.CliGateServer;
import com.sybenex.host.Engine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Streaming from the start: the engine stand-in calls NcYetiStreamingUnreal; the SDK logs in to
 * the stand-in CliGate server (the three-step login, then RC4), registers, opens the game's room
 * and answers the stand-in viewer, whose touches and text reach the engine's natives.
 */
@RunWith(RobolectricTestRunner.class)
public class YetiStreamingStartTest {
    /**
     * A fresh engine for each test, created in setup and stopped in teardown.
     */
    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        engine.initializeSdk("app-42");
        environment(engine.setting("cli_gate_url"));
        engine.loginAsGuest();
    }

    @After
    public void stop() throws Exception {
        // stopStreaming is called only while the state isn't DISCONNECTED, because a second stop
        // is answered with YETI_STREAMING_SERVICE_ALREADY_STOPPED, as the first test shows.
        if (NcYetiStreaming.getConnectionState(null) != NcYetiStreaming.STATE_DISCONNECTED) {
            engine.call("NcYetiStreamingUnreal", "stopStreaming", "{}");
        }
        engine.stop();
    }

    private void environment(String cliGateUrl) throws Exception {
        // Builds {"environment":{"api_url":…,"cli_gate_url":…}} as a string; api_url always comes
        // from the engine's settings and only the gate address varies, which lets a test restore
        // it after clearing it.
        engine.call("NcPlatformSdkUnreal", "setEnvironment", new JSONObject().put("environment",
                new JSONObject().put("api_url", engine.setting("api_url")).put("cli_gate_url", cliGateUrl)).toString());
    }

    /** What the engine's native method received, once it has at least count of them (or after 5 s). */
    private List<String> received(String method, int count) {
        List<String> payloads = new ArrayList<>();
        // Re-reads the log, idling 50 ms between reads until count payloads exist or 5000 ms pass;
        // on timeout it returns what it has, so the caller's assertion or index fails.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; engine.idle(50)) {
            payloads = received(method);
            if (payloads.size() >= count) {
                break;
            }
        }
        return payloads;
    }

    private List<String> received(String method) {
        List<String> payloads = new ArrayList<>();
        // Keeps the payloads of one native method in the order the engine recorded them.
        for (Engine.Received received : engine.received()) {
            if (received.method.equals(method)) {
                payloads.add(received.payload);
            }
        }
        return payloads;
    }

    private CliGateServer.Request request(String uri, String command) {
        // Holds the list's monitor for the whole scan, so the loop doesn't race with code that
        // adds to it under the same lock.
        synchronized (engine.servers.cligate.requests) {
            for (CliGateServer.Request request : engine.servers.cligate.requests) {
                // A null command matches any request at the uri; otherwise the request's Command
                // field must equal it. The earliest match is returned.
                if (request.uri.equals(uri) && (command == null || command.equals(request.fields.get("Command")))) {
                    return request;
                }
            }
        }
        // A null result is itself asserted on, to show that a request was never made.
        return null;
    }

    @Test
    public void aViewerWatchesAndPlaysTheStreamedGame() throws Exception {
        // The listeners are set before streaming starts; the state events counted later begin with
        // the first event after start.
        engine.call("NcYetiStreamingUnreal", "setOnStateEventListener", "");
        engine.call("NcYetiStreamingUnreal", "setOnTextEventListener", "");
        engine.call("NcYetiStreamingUnreal", "setOnTouchEventListener", "");
        // State 0 before any start; the later log reads 1, 2, 3, 2, 0 as start, room open, viewer
        // answered, viewer gone and stop.
        assertEquals(0, engine.call("NcYetiStreamingUnreal", "getConnectionState", "{}").returned);

        // width and height travel as JSON; the answer carries result and, on success, data.RoomId.
        JSONObject started = engine.call("NcYetiStreamingUnreal", "startStreaming", "{\"width\":1280,\"height\":720}").answerJson();
        assertTrue(started.toString(), started.getBoolean("result"));
        String roomId = started.getJSONObject("data").getString("RoomId");
        assertEquals("app-42", request("/Auth/TokenKeyData", null).fields.get("AppId"));
        // VpWidth is sent as the string "1280", taken from the width passed to startStreaming.
        assertEquals("1280", request("/MplayerSignaling/Join", null).fields.get("VpWidth"));
        assertEquals(roomId, request("/MplayerSignaling/SendMessage", "GameStarted").fields.get("RoomId"));
        assertEquals(2, engine.call("NcYetiStreamingUnreal", "getConnectionState", "{}").returned);

        engine.run("!viewer join");
        engine.run("!viewer offer");
        // The third state event, "3", arrives only after the viewer's join and offer.
        assertEquals("3", received("nativeStateEvent", 3).get(2));
        assertNotNull(request("/MplayerSignaling/GetIceServers", null));
        // The SDP answer carries the start size as a=framesize:1280x720.
        assertTrue(request("/MplayerSignaling/SendMessage", "Answer").fields.get("Messages").contains("a=framesize:1280x720"));
        // Coordinates are fractions of the frame: 0.5 × 1280 = 640.0 and 0.25 × 720 = 180.0. The
        // second touch's x of 1.5 lies outside 0..1 and never reaches the engine.
        engine.run("!viewer touch 0 0.5 0.25");
        engine.run("!viewer touch 2 1.5 0.25");
        engine.run("!viewer text chat hello there");
        assertEquals(List.of("chat hello there"), received("nativeTextEvent", 1));
        // This read doesn't wait; it comes after the wait for the text event, which was sent after
        // both touches.
        assertEquals(List.of("0 640.0 180.0"), received("nativeTouchEvent"));
        engine.run("!viewer leave");

        assertTrue(engine.call("NcYetiStreamingUnreal", "stopStreaming", "{}").answerJson().getBoolean("result"));
        // The full state log after stop: 1 and 2 from start, 3 from the offer, 2 after leave, 0
        // from stop.
        assertEquals(List.of("1", "2", "3", "2", "0"), received("nativeStateEvent"));
        assertEquals(roomId, request("/MplayerSignaling/LeaveRoom", null).fields.get("RoomId"));
        // At least one KeepAlive was sent while the room was open.
        assertNotNull(request("/MplayerSignaling/KeepAlive", null));

        JSONObject again = engine.call("NcYetiStreamingUnreal", "stopStreaming", "{}").answerJson();
        // The error code sits at error.error in the answer.
        assertEquals(NcError.Error.YETI_STREAMING_SERVICE_ALREADY_STOPPED.getErrorCode(), again.getJSONObject("error").getInt("error"));
    }

    @Test
    public void withoutAGateAddressOrASessionTheRoomIsNotOpened() throws Exception {
        // The gate URL is cleared on the Environment singleton itself, so startStreaming fails
        // before any network call.
        com.sybenex.android.mop.cligate.common.Environment.get().setCliGateUrl(null);
        JSONObject noGate = engine.call("NcYetiStreamingUnreal", "startStreaming", "{\"width\":1280,\"height\":720}").answerJson();
        assertEquals(NcError.Error.YETI_STREAMING_CLIURL_IS_NULL.getErrorCode(), noGate.getJSONObject("error").getInt("error"));

        environment(engine.setting("cli_gate_url"));
        // With the gate restored but no session, registration fails: the state stays 0 and the
        // gate never sees /Auth/LoginTokenStart.
        NcPreference.putSession(null);
        JSONObject noSession = engine.call("NcYetiStreamingUnreal", "startStreaming", "{\"width\":1280,\"height\":720}").answerJson();
        assertEquals(NcError.Error.YETI_STREAMING_REGISTER_USER_ERROR.getErrorCode(), noSession.getJSONObject("error").getInt("error"));
        assertEquals(0, engine.call("NcYetiStreamingUnreal", "getConnectionState", "{}").returned);
        assertEquals(null, request("/Auth/LoginTokenStart", null));
    }

    @Test
    public void aLoginTheGateRefusesIsAnsweredAsAFailure() throws Exception {
        String url = engine.setting("cli_gate_url");
        CliGateApiManager.get().initialize(url.substring(0, url.lastIndexOf(':')), Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        // A one-slot array lets the callback lambda store its result.
        NcResult[] answer = new NcResult[1];
        // A token answer without "authn_token" reaches the gate as an empty token, which it refuses.
        CliGateApiManager.get().connect("app-42", 2201, "", result -> answer[0] = result);
        // Idles in 50 ms steps until the callback fires or 5 s pass.
        for (long end = System.currentTimeMillis() + 5000; answer[0] == null && System.currentTimeMillis() < end; engine.idle(50)) {
        }
        assertNotNull(request("/Auth/TokenKeyData", null));
        // The refused login surfaces as error 3002, and the manager is left disconnected.
        assertEquals(3002, answer[0].getError().optInt("error"));
        assertEquals(false, CliGateApiManager.get().isConnected());
    }
}
