/*
 * Tests bring the community board up on an initialized core and check what it takes from the
 * server's config. Each test gets a new Engine and stops it afterwards. CommunityStart.board or
 * core starts the core before CommunityBoard.initialize receives a session provider. Values set on
 * engine.servers.community.config count only once a BConfig load fetches them. Their results land
 * in RuntimeEnvironment's static fields, so each check follows an engine.idle that lets the
 * asynchronous answer arrive.
 */
package com.sybenex.sdk.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sybenex.android.mop.MobileSdkSession;
import com.sybenex.host.Engine;
import com.sybenex.host.StandInHttpServer;
import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.api.BConfig;
import com.sybenex.sdk.community.board.api.BResponse;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2User;
import com.sybenex.sdk.community.board.api.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The board and session layer from the start: CommunityBoard.initialize (CommunityUI.initialize's
 * work) over the core, and the server config it loads.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityBoardStartTest {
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
    public void boardLoadsTheServerConfigOverTheLocalOne() throws Exception {
        // The board is started before the config is edited; the edits still count because nothing
        // reads them until BConfig.load runs.
        CommunityStart.board(engine, "session-1");
        long now = System.currentTimeMillis();
        // The maintenance window runs from one minute before now to one minute after, so
        // isInCommunityMaintenance finds it active at the check.
        engine.servers.community.config.put("calendar_enable", "false").put("on_reviewing", "true")
                .put("maintenance", new JSONObject().put("start", now - 60000).put("end", now + 60000)
                        .put("message", new JSONObject().put("en_US", "Back soon")));
        assertTrue(CommunityBoard.isInitialized());
        // The board's gate URL is the core's community_url with a trailing slash added.
        assertEquals(engine.setting("community_url") + "/", RuntimeEnvironment.APIGATE_URL);

        List<Nc2ApiResponse<BConfig>> loaded = new ArrayList<>();
        BConfig.load(loaded::add);
        // Idling the looper for up to 1500 ms lets the load's callback fill the list; without it,
        // get(0) fails on an empty list.
        engine.idle(1500);
        assertTrue(loaded.get(0).isSuccess());
        // The string "false" in the server config becomes the boolean false.
        assertFalse(RuntimeEnvironment.CALENDAR_ENABLE);
        assertTrue(RuntimeEnvironment.ON_REVIEWING);
        assertEquals("Back soon", BConfig.Nc2Maintenance.isInCommunityMaintenance().message.get("en_US"));

        // Flipping on_reviewing and dropping maintenance before the second round shows that load2
        // reads the config again rather than keeping the first answer.
        engine.servers.community.config.put("on_reviewing", "false").remove("maintenance");
        List<BResponse<Boolean>> policy = new ArrayList<>();
        BConfig.load2(policy::add);
        BConfig.loadAppGroupCode();
        engine.idle(1500);
        assertEquals(true, policy.get(0).result);
        assertFalse(RuntimeEnvironment.ON_REVIEWING);
        // The expected group code carries the app-42 id the core was started with.
        assertEquals("app-42_group", RuntimeEnvironment.APP_GROUP_CODE);
    }

    @Test
    public void withoutTheGamesProviderTheBoardUsesTheMobileSdksSession() throws Exception {
        // Only the core is started and the session goes into MobileSdkSession, so the board's
        // initialize(null) has no game provider to ask.
        CommunityStart.core(engine);
        MobileSdkSession.put("session-7");
        CommunityBoard.initialize(null);

        Nc2ApiResponse<Nc2User> me = Nc2User.me();

        assertTrue(me.isSuccess());
        // The server names the user after the session it was given, so user-session-7 shows the
        // mobile SDK's session was sent.
        assertEquals("user-session-7", me.result.userId);
    }

    @Test
    public void theBoardNeedsTheCoreAndTheServersEmergencyConfigReplacesItsUrls() throws Exception {
        // With the core's flag cleared, the board refuses to initialize.
        CommunityStart.resetCore();
        CommunityBoard.initialize(new CommunityStart.GameSession("session-1"));
        assertFalse(CommunityBoard.isInitialized());

        CommunityStart.core(engine);
        // emergency_config set to true makes the loaded apiGateUrl, under /gate, replace the
        // board's gate URL, again with a trailing slash.
        engine.servers.community.config.put("emergency_config", "true").put("apiGateUrl", engine.setting("community_url") + "/gate");
        CommunityBoard.initialize(new CommunityStart.GameSession("session-1"));
        List<Nc2ApiResponse<BConfig>> loaded = new ArrayList<>();
        BConfig.load(loaded::add);
        engine.idle(1500);
        assertEquals(engine.setting("community_url") + "/gate/", RuntimeEnvironment.APIGATE_URL);
    }
}
