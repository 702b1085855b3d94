/*
 * Tests drive the Unity bridge CommunityLiveSupport by method name through engine.call, passing
 * arguments as a JSON array. They read what the bridge handed to its native callbacks from
 * engine.received(), polling until a matching payload comes or 15 seconds pass. The room on the
 * other end of a stream is built in Java with MediaRoomFactory and records its callbacks in a
 * Heard. Keys from engine.servers.media.issue name a stage and a user, and a streamer and a fan
 * with keys for the same stage see each other. Stats payloads hold reports as newline-separated
 * name=value text, which tests match with substrings or regexes.
 */
package com.sybenex.sdk.community.ges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.view.View;

import com.sybenex.host.Engine;
import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.media.MediaRoomFactory;
import com.sybenex.sdk.community.live.media.ScreenShareRoomFactory;
import com.sybenex.sdk.community.live.media.VideoWatchingRoomFactory;
import com.sybenex.sdk.community.live.media.room.MediaRoom;
import com.sybenex.sdk.community.live.media.room.VideoWatchingRoom;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * The media rooms of the Unity bridge, run as the engine runs them, against the stand-in media
 * server: their start, statistics, errors and stop reach the four natives. Rooms the other side
 * of a stream are made in Java, as the live UI makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityLiveSupportStartTest {
    private Engine engine;
    private String url;

    /** What a room made in Java told its callback. */
    private static class Heard implements MediaRoom.Callback, VideoWatchingRoom.RemoteViewCallback {
        /**
         * Callbacks are recorded as strings in arrival order, such as "created streamer" or "error
         * 403".
         */
        final List<String> events = new ArrayList<>();
        /**
         * The view from the latest onCreated, so a test can check that a remote view was made.
         */
        View view;

        @Override public void onError(MediaRoom room, CommunityLiveError error) { events.add("error " + error.error); }
        @Override public void onStarted(MediaRoom room) { events.add("started"); }
        @Override public void onStopped(MediaRoom room) { events.add("stopped"); }
        @Override public void onCreated(String userId, View view) { this.view = view; events.add("created " + userId); }
        @Override public void onDestroyed(String userId) { events.add("destroyed " + userId); }
        @Override public void disposeAll() { events.add("disposed"); }
    }

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        url = engine.setting("media_url");
    }

    @After
    public void stop() {
        engine.stop();
    }

    /**
     * The varargs become a JSON array, so call("setEnableMic", false) sends "[false]".
     */
    private void call(String method, Object... args) throws Exception {
        engine.call("CommunityLiveSupport", method, new JSONArray(args).toString());
    }

    /** The next payload of that native after the first skip ones matching, as JSON. */
    private JSONObject received(String method, int skip, Predicate<JSONObject> which) throws Exception {
        // The whole received list is rescanned on each pass, so seen restarts at zero and counts
        // matches from the start of the test.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            int seen = 0;
            for (Engine.Received received : engine.received()) {
                // Because of the short-circuit, only payloads that pass the predicate advance
                // seen, so skip 1 returns the second match, not the second payload.
                if (received.method.equals(method) && which.test(new JSONObject(received.payload)) && seen++ == skip) {
                    return new JSONObject(received.payload);
                }
            }
            // Idling 50 ms between scans lets the looper deliver more native calls.
            engine.idle(50);
        }
        throw new AssertionError("no " + method);
    }

    private void waitFor(Heard heard, String event) {
        long end = System.currentTimeMillis() + 15000;
        while (!heard.events.contains(event)) {
            // The failure message lists what the room did report, to show where it stopped.
            assertTrue("no " + event + " in " + heard.events, System.currentTimeMillis() < end);
            engine.idle(50);
        }
    }

    private static long bytesSent(JSONObject stats) {
        // The (?s) flag lets .* cross newlines, so the whole token is replaced by the digits of
        // its bytesSent line: "ActiveConnection=true\nbytesSent=1200\n..." gives 1200. Without
        // such a line followed by a newline, the token is left as it is and parseLong throws.
        return Long.parseLong(stats.optString("token").replaceAll("(?s).*\nbytesSent=(\\d+)\n.*", "$1"));
    }

    @Test
    public void voiceChatRunsWithTheMicUntilItStops() throws Exception {
        call("startVoiceChat", url, engine.setting("media_key"));
        received("nativeMediaRoomOnStarted", 0, p -> true);
        JSONObject stats = received("nativeOnReceivedStatsReports", 0, p -> true);
        assertTrue(stats.getString("summary"), stats.getString("summary").startsWith("CPU%: "));
        assertTrue(stats.getString("token"), stats.getString("token").contains("ActiveConnection=true\n"));
        // A positive byte count shows the mic's audio was being sent.
        assertTrue(bytesSent(stats) > 0);

        // With the mic off the room sends nothing more.
        call("setEnableMic", false);
        call("setEnableSpeaker", false);
        // The count of payloads so far marks where new reports start.
        int next = engine.received().size();
        // The second stats report of the test is the baseline for the byte count.
        long before = bytesSent(received("nativeOnReceivedStatsReports", 1, p -> true));
        // Over 1.1 seconds more reports arrive; the latest must show the same byte count as the
        // baseline.
        engine.idle(1100);
        List<Engine.Received> all = engine.received();
        assertEquals(before, bytesSent(new JSONObject(all.get(all.size() - 1).payload)));
        assertTrue(all.size() > next);

        call("stopMediaRoom");
        received("nativeMediaRoomOnStopped", 0, p -> true);
    }

    @Test
    public void cameraBroadcastIsWatched() throws Exception {
        // The bridge broadcasts as user streamer on stage, and the Java watcher joins that stage
        // as fan.
        call("startCameraBroadcast", url, engine.servers.media.issue("stage", "streamer"));
        received("nativeMediaRoomOnStarted", 0, p -> true);
        Heard watcher = new Heard();
        VideoWatchingRoom watching = (VideoWatchingRoom) MediaRoomFactory.create(new VideoWatchingRoomFactory(url, engine.servers.media.issue("stage", "fan"), watcher));
        watching.setRemoteViewCallback(watcher);
        final String[] watched = new String[1];
        watching.setOnStatsLagacyListener((label, reports) -> {
            for (org.webrtc.StatsReport report : reports) {
                for (org.webrtc.StatsReport.Value value : report.values) {
                    // Each report overwrites the value with the latest googFrameWidthReceived,
                    // leaving it unchanged when absent.
                    watched[0] = value.name.equals("googFrameWidthReceived") ? value.value : watched[0];
                }
            }
        });
        watching.start();
        // The remote view is created under the broadcaster's user id.
        waitFor(watcher, "created streamer");
        assertNotNull(watcher.view);

        // The second report is taken so that the sending side is up and its frame width is
        // reported.
        JSONObject stats = received("nativeOnReceivedStatsReports", 1, p -> true);
        assertTrue(stats.getString("sendSSRC"), stats.getString("sendSSRC").contains("\nFrameWidthSent=640\n"));
        assertTrue(stats.getString("summary"), stats.getString("summary").matches("(?s)Fps:  \\d+\nTarget BR: 800000\nActual BR: \\d+\nCPU%: .*"));
        assertTrue(stats.getString("bwe"), stats.getString("bwe").startsWith("bweforvideo\nSendBandwidth=800000\nTargetEncBitrate=800000\n"));
        // The watcher's received width may lag the sender's, so it gets up to 5 seconds to reach
        // 640.
        long end = System.currentTimeMillis() + 5000;
        while (!"640".equals(watched[0]) && System.currentTimeMillis() < end) {
            engine.idle(50);
        }
        assertEquals("640", watched[0]);

        call("stopMediaRoom");
        received("nativeMediaRoomOnStopped", 0, p -> true);
        // Stopping the broadcast tears down the watcher's remote view, but the watcher's room
        // keeps running until its own stop.
        waitFor(watcher, "destroyed streamer");
        watching.stop();
        waitFor(watcher, "stopped");
    }

    @Test
    public void videoWatchingAndScreenShareReportWhatTheyReceiveAndSend() throws Exception {
        // The Java screen share streams first, so the bridge's watcher has something to receive.
        Heard sharer = new Heard();
        MediaRoom sharing = MediaRoomFactory.create(new ScreenShareRoomFactory(url, engine.servers.media.issue("stage", "streamer"), sharer));
        sharing.start();
        waitFor(sharer, "started");

        call("startVideoWatching", url, engine.servers.media.issue("stage", "fan"));
        // The received frame width must equal the display width of the device the share runs on.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        JSONObject stats = received("nativeOnReceivedStatsReports", 0, p -> p.optString("recvSSRC").contains("FrameWidthReceived"));
        assertTrue(stats.getString("recvSSRC"), stats.getString("recvSSRC").contains("\nFrameWidthReceived=" + width + "\n"));
        call("stopMediaRoom");
        received("nativeMediaRoomOnStopped", 0, p -> true);

        // A second stage keeps the bridge's own screen share apart from the Java sharer's.
        call("startScreenShare", url, engine.servers.media.issue("second stage", "streamer"));
        stats = received("nativeOnReceivedStatsReports", 0, p -> p.optString("sendSSRC").contains("FrameWidthSent"));
        // The screen share targets 1000000 where the camera broadcast targets 800000.
        assertTrue(stats.getString("summary"), stats.getString("summary").contains("Target BR: 1000000\n"));
        sharing.stop();
        // No wait follows the stop, so the check needs stopped to be reported by the time stop
        // returns.
        assertTrue(sharer.events.contains("stopped"));
    }

    @Test
    public void mediaRoomFailuresReachTheNative() throws Exception {
        call("startVideoWatching", url, "not-a-key");
        JSONObject refused = received("nativeMediaRoomOnError", 0, p -> true);
        assertEquals("MEDIA", refused.getString("domain"));
        // The server refuses the bad key with 403, reported in the MEDIA domain along with the URL
        // tried.
        assertEquals(403, refused.getInt("error"));
        assertEquals(url, refused.getString("uri"));

        engine.servers.media.stop();
        call("startVoiceChat", url, engine.setting("media_key"));
        // Skip 1 passes over the 403 from the first start; the second error is the voice chat
        // finding no server.
        assertEquals(CommunityLiveError.SERVER_NOT_RESPONDING, received("nativeMediaRoomOnError", 1, p -> true).getInt("error"));
    }
}
