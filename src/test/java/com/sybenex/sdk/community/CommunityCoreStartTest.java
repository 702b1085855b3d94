/*
 * Tests initialize the community core in two ways. One goes through the Unity bridge class
 * CommunityCoreSupport, called by name via engine.call with a JSON array of arguments and
 * answering in the returned field. The other goes through CommunityCore.initialize with the name
 * of a config file in the game's assets. Before each test, resetCore clears the core's static
 * initialized flag and BGameIdentity, so each test's start is seen as the first.
 */
package com.sybenex.sdk.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sybenex.android.mop.MobileSdkSession;
import com.sybenex.android.mop.NcPlatformSdk;
import com.sybenex.host.Engine;
import com.sybenex.sdk.community.board.BEnvironment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The community core from the start: the Unity bridge CommunityCoreSupport, and the Java game's
 * CommunityCore.initialize with a config file in its assets.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityCoreStartTest {
    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        CommunityStart.resetCore();
    }

    @After
    public void stop() {
        engine.stop();
    }

    @Test
    public void unityBridgeInitializesTheCoreAndAnswersItsGetters() throws Exception {
        // core starts the mobile SDK as app-42 and passes app-42, secret, 1.0.0 and a config that
        // points every network URL at community_url; the getters below answer those values.
        CommunityStart.core(engine);
        MobileSdkSession.put("session-7");

        assertEquals(true, engine.call("CommunityCoreSupport", "isInitialized", "").returned);
        assertEquals("app-42", engine.call("CommunityCoreSupport", "getAppId", "").returned);
        assertEquals("secret", engine.call("CommunityCoreSupport", "getAppSecret", "").returned);
        assertEquals("1.0.0", engine.call("CommunityCoreSupport", "getAppVersion", "").returned);
        JSONObject environment = new JSONObject((String) engine.call("CommunityCoreSupport", "getEnvironmentString", "").returned);
        // The environment keeps apiGateUrl as configured, without the trailing slash the board
        // adds.
        assertEquals(engine.setting("community_url"), environment.getJSONObject("network").getString("apiGateUrl"));
        assertEquals("session-7", engine.call("CommunityCoreSupport", "getNcPlatformSdkSession", "").returned);

        // The locale goes in as the tag ja-JP and comes back as ja_JP.
        engine.call("CommunityCoreSupport", "setLocale", "[\"ja-JP\"]");
        assertEquals("ja_JP", engine.call("CommunityCoreSupport", "getLocale", "").returned);
        engine.call("CommunityCoreSupport", "setEnableLog", "[true]");
        assertEquals(true, engine.call("CommunityCoreSupport", "isEnabledLog", "").returned);
    }

    @Test
    public void javaGameInitializesFromItsConfigFileWithTheMobileSdksApp() throws Exception {
        // The mobile SDK must be started first, since the Java path takes its app id and signature
        // from it.
        engine.initializeSdk("app-42");

        CommunityCore.initialize(engine.game, "community_config.json");

        assertTrue(CommunityCore.isInitialized());
        assertEquals("app-42", CommunityCore.getAppId());
        // The secret comes from the mobile SDK's app signature, not from the config file.
        assertEquals(NcPlatformSdk.getAppSignature(), CommunityCore.getAppSecret());
        // The game name Example is read from the asset file.
        assertEquals("Example", CommunityCore.getEnvironment(BEnvironment.class).getSetting().getGameName());
    }

    @Test
    public void aMissingConfigLeavesTheCoreUninitializedAndTellsTheDeveloper() throws Exception {
        engine.initializeSdk("app-42");

        CommunityCore.initialize(engine.game, "no_such_config.json");
        // Idling lets the toast posted on the main looper appear before it is read.
        engine.idle(100);

        assertFalse(CommunityCore.isInitialized());
        assertEquals("LocalConfig does not exist. Can't be used to CommunitySDK", ShadowToast.getTextOfLatestToast());
    }
}
