package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sybenex.host.Engine;
import com.sybenex.host.StandInHttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

/**
 * Google sign-in and Google Play Games from the start, on a device without Google Play services:
 * the engine stand-in calls the Google bridges and NcAuthUnreal as the engine does. The tests share
 * the SDK's static state, where the Google module stays registered once initialized: the test of a
 * game that has not initialized it runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GoogleStartTest {
    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        engine.initializeSdk("app-42");
    }

    @After
    public void stop() {
        engine.stop();
    }

    private void initializeGoogle() throws Exception {
        // Initializing the Google module answers exactly the empty object "{}".
        assertEquals("{}", engine.call("NcGoogleSdkUnreal", "initialize", "{\"readPermissions\":[\"email\"]}").answer());
    }

    /** The error code of a call's answer, once the screens it opened have closed again. */
    private int error(String bridge, String method, String args) throws Exception {
        JSONObject answer = engine.call(bridge, method, args).answerJson();
        // A sign-in screen left open would fail the test here, before the code is read.
        assertSame(engine.game, engine.top());
        return answer.getJSONObject("error").getInt("error");
    }

    @Test
    public void aGoogleLoginNeedsTheGoogleSdkInitializedAndFailsWithoutPlayServices() throws Exception {
        // Before initializeGoogle, a Google login is refused with NOT_INITIALIZED.
        assertEquals(NcError.Error.NOT_INITIALIZED.getErrorCode(),
                error("NcAuthUnreal", "loginViaAuthProviderCode", "{\"authProviderCode\":\"google\"}"));

        initializeGoogle();
        int signInFail = NcError.Error.GOOGLE_SIGN_IN_FAIL.getErrorCode();
        assertEquals(signInFail, error("NcAuthUnreal", "loginViaAuthProviderCode", "{\"authProviderCode\":\"google\"}"));
        // The authn token is made from the ID token of the same sign-in.
        assertEquals(signInFail, error("NcAuthUnreal", "loginAuthProvider", "{\"authProviderCode\":\"google\"}"));
        // The failed sign-in left no current session and sent no request under /sessions/ to the
        // server.
        assertNull(NcAuth.getCurrentSession());
        for (StandInHttpServer.Request request : engine.servers.api.requests) {
            assertTrue(request.path, !request.path.startsWith("/sessions/"));
        }
        // Logging out of Google succeeds although no one signed in.
        assertTrue(engine.call("NcAuthUnreal", "logoutAuthProvider", "{\"authProviderCode\":\"google\"}").answerJson().getBoolean("result"));
        assertSame(engine.game, engine.top());
    }

    @Test
    public void playGamesSignInAnswersThatPlayServicesAreNotAvailable() throws Exception {
        initializeGoogle();
        int notAvailable = NcError.Error.GOOGLE_PLAY_SERVICES_NOT_AVAILABLE.getErrorCode();
        assertEquals(notAvailable, error("NcGoogleAuthUnreal", "getGooglePlayGameLoginState", "{}"));
        assertEquals(notAvailable, error("NcGoogleAuthUnreal", "getGooglePlayGameAuthnToken", "{}"));
        assertEquals(notAvailable, error("NcGoogleAuthUnreal", "loginGooglePlayGame", "{}"));
        // Signing out where no one signed in succeeds.
        assertTrue(engine.call("NcGoogleAuthUnreal", "logoutGooglePlayGame", "{}").answerJson().getBoolean("result"));
        assertSame(engine.game, engine.top());
    }

    @Test
    public void achievementsAnswerThatPlayServicesAreNotAvailable() throws Exception {
        initializeGoogle();
        int notAvailable = NcError.Error.GOOGLE_PLAY_SERVICES_NOT_AVAILABLE.getErrorCode();
        assertEquals(notAvailable, error("NcGoogleAchievementUnreal", "increaseStep", "{\"achievementId\":\"first-raid\",\"steps\":2}"));
        assertEquals(notAvailable, error("NcGoogleAchievementUnreal", "unlockAchievement", "{\"achievementId\":\"first-raid\"}"));
        assertEquals(notAvailable, error("NcGoogleAchievementUnreal", "showAchievements", "{}"));
    }

    @Test
    public void leaderboardsAnswerThatPlayServicesAreNotAvailable() throws Exception {
        initializeGoogle();
        int notAvailable = NcError.Error.GOOGLE_PLAY_SERVICES_NOT_AVAILABLE.getErrorCode();
        assertEquals(notAvailable, error("NcGoogleLeaderboardUnreal", "submitScore", "{\"leaderboardId\":\"weekly\",\"score\":1200}"));
        assertEquals(notAvailable, error("NcGoogleLeaderboardUnreal", "showLeaderboard", "{\"leaderboardId\":\"weekly\"}"));
        assertEquals(notAvailable, error("NcGoogleLeaderboardUnreal", "showLeaderboards", "{}"));
    }

    @Test
    public void anAchievementWithoutItsIdIsRefusedBeforePlayGames() throws Exception {
        initializeGoogle();
        // An empty achievementId is refused with INVALID_PARAMETER, not with the Play services
        // error the other Play Games calls answer.
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(),
                error("NcGoogleAchievementUnreal", "unlockAchievement", "{\"achievementId\":\"\"}"));
    }
}
