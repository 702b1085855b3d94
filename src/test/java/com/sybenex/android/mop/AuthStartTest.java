/*
 * Each test starts a fresh Engine for app id app-42, drives sign-in through bridge calls, and
 * stops the Engine afterwards. Bridge answers are JSON holding data, a result flag or an error
 * object with its code. Assertions also read SDK state directly through NcAuth and NcPreference.
 * They count the POSTs the API server recorded to show when a guest token or a session refresh was
 * requested. Most tests sign in as a guest first, through loginAsGuest or through
 * loginViaAuthProviderCode with "guest".
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sybenex.host.Engine;
import com.sybenex.host.StandInHttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-in and its session from the start: the engine stand-in calls NcAuthUnreal and NcUserUnreal
 * as the engine does, against the stand-in platform API server.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthStartTest {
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

    /**
     * Tests read "data", "result" or "error"."error" from the parsed answer.
     */
    private JSONObject auth(String method, String args) throws Exception {
        return engine.call("NcAuthUnreal", method, args).answerJson();
    }

    /**
     * getGameAccountId hands back its value as the call's return value, not as an answer. It is an
     * empty string after a logout.
     */
    private String gameAccountId() throws Exception {
        return (String) engine.call("NcUserUnreal", "getGameAccountId", "{}").returned;
    }

    /**
     * Counts POSTs on exactly this path among all requests the API server has seen since the
     * Engine started. A count of 1 after two guest logins means the token was fetched once.
     */
    private int posts(String path) {
        int count = 0;
        for (StandInHttpServer.Request request : engine.servers.api.requests) {
            count += request.method.equals("POST") && request.path.equals(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void guestLoginKeepsTheDeviceTokenUntilItIsRemoved() throws Exception {
        // A fresh Engine has no stored guest token, so this first guest login posts to guest_token
        // once.
        JSONObject login = auth("loginViaAuthProviderCode", "{\"authProviderCode\":\"guest\"}").getJSONObject("data");
        String guest = login.getString("game_account_id");
        assertEquals(guest, gameAccountId());
        assertEquals("guest", engine.call("NcAuthUnreal", "getLastLoggedInAuthProviderCode", "{}").returned);
        assertEquals(guest, auth("verifySession", "{}").getJSONObject("data").getString("game_account_id"));
        assertTrue(NcAuth.getCurrentSession().getString("session").startsWith("session-"));
        assertTrue(auth("loginAuthProvider", "{\"authProviderCode\":\"guest\"}").getJSONObject("data").getString("authn_token").startsWith("guest-"));

        // Logout clears the session and the current account, so verifySession then answers
        // INVALID_SESSION.
        assertTrue(auth("logout", "{}").getBoolean("result"));
        assertEquals("", gameAccountId());
        assertNull(NcAuth.getCurrentSession());
        assertEquals(NcError.Error.INVALID_SESSION.getErrorCode(), auth("verifySession", "{}").getJSONObject("error").getInt("error"));

        // Logout keeps the stored guest token. Logging in again reuses it, gets the same account
        // and makes no second guest_token POST, so the count stays at 1.
        engine.loginAsGuest();
        assertEquals(guest, gameAccountId());
        assertEquals(1, posts("/sessions/v1.0/guest_token"));

        // Once the token is removed, the next guest login has to ask the server for a new one.
        // That gives a new game account and the second POST.
        assertEquals(true, engine.call("NcAuthUnreal", "removeGuestToken", "{}").returned);
        assertTrue(auth("logoutAll", "{}").getBoolean("result"));
        engine.loginAsGuest();
        assertNotEquals(guest, gameAccountId());
        assertEquals(2, posts("/sessions/v1.0/guest_token"));
    }

    @Test
    public void loginChecksTheProviderCodeAndDropsAGuestTokenTheServerDoesNotKnow() throws Exception {
        int invalid = NcError.Error.INVALID_PARAMETER.getErrorCode();
        // Unknown and empty provider codes fail with INVALID_PARAMETER, and so does an unknown
        // provider string in token login.
        assertEquals(invalid, auth("loginViaAuthProviderCode", "{\"authProviderCode\":\"myspace\"}").getJSONObject("error").getInt("error"));
        assertEquals(invalid, auth("loginViaAuthProviderCode", "{\"authProviderCode\":\"\"}").getJSONObject("error").getInt("error"));
        assertEquals(invalid, auth("login", "{\"authnToken\":\"t\",\"authProviderString\":\"myspace\"}").getJSONObject("error").getInt("error"));
        // twitter is accepted as a code, but this test never sets thirdparty_auth_web_url (the
        // transfer test sets it before its twitter login). Here the answer is NOT_SET_SERVER_URL.
        assertEquals(NcError.Error.NOT_SET_SERVER_URL.getErrorCode(),
                auth("loginViaAuthProviderCode", "{\"authProviderCode\":\"twitter\"}").getJSONObject("error").getInt("error"));

        // The API server never issued this token. Login answers error 3002 and clears the token
        // from preferences, so the next guest login fetches a new token and succeeds.
        NcPreference.putGuestToken("guest-from-another-server");
        assertEquals(3002, auth("loginViaAuthProviderCode", "{\"authProviderCode\":\"guest\"}").getJSONObject("error").getInt("error"));
        assertNull(NcPreference.getGuestToken());
        assertTrue(auth("loginViaAuthProviderCode", "{\"authProviderCode\":\"guest\"}").getBoolean("result"));
    }

    @Test
    public void anAuthnTokenSignsItsAccountInByTokenLogin() throws Exception {
        engine.loginAsGuest();
        String guest = gameAccountId();
        // The token is requested for another app id. Token login with it under plaync still
        // returns the guest's account and records plaync as the last provider.
        String token = auth("getAuthnToken", "{\"targetAppId\":\"app-7\"}").getJSONObject("data").getString("authn_token");
        auth("logout", "{}");

        JSONObject login = auth("login", "{\"authnToken\":\"" + token + "\",\"authProviderString\":\"plaync\"}");
        assertEquals(guest, login.getJSONObject("data").getString("game_account_id"));
        assertEquals("plaync", NcAuth.getLastLoggedInAuthProviderCode());

        // A token the server never issued is refused with 3303.
        assertEquals(3303, auth("login", "{\"authnToken\":\"made-up\",\"authProviderString\":\"plaync\"}").getJSONObject("error").getInt("error"));
    }

    @Test
    public void aTransferCodeMovesItsGameAccountToTheAccountThatUsesIt() throws Exception {
        engine.loginAsGuest();
        String from = gameAccountId();
        String code = auth("createTransferCode", "{}").getJSONObject("data").getString("transfer_code");

        // Dropping the guest token before logout makes the next guest login a different account,
        // and the code is then used from that account.
        engine.call("NcAuthUnreal", "removeGuestToken", "{}");
        auth("logout", "{}");
        engine.loginAsGuest();
        assertNotEquals(from, gameAccountId());
        String transfer = "{\"transferCode\":\"" + code + "\"}";
        assertEquals(from, auth("getGameAccountInfoByTransferCode", transfer).getJSONObject("data").getString("game_account_id"));
        // State 1 is read before the move. The move then switches the current account to the
        // code's account.
        assertEquals(1, auth("getGameAccountIdMovableState", "{}").getJSONObject("data").getInt("result"));

        assertEquals(from, auth("moveGameAccountIdByTransferCode", transfer).getJSONObject("data").getString("game_account_id"));
        assertEquals(from, gameAccountId());
        // One move spends the code, so moving again and looking it up both answer 3301.
        assertEquals(3301, auth("moveGameAccountIdByTransferCode", transfer).getJSONObject("error").getInt("error"));
        assertEquals(3301, auth("getGameAccountInfoByTransferCode", transfer).getJSONObject("error").getInt("error"));
    }

    @Test
    public void transferAccountMovesTheGameAccountToTheLoginMadeForIt() throws Exception {
        // Points the third-party web login at the API server so the twitter login can run there.
        engine.call("NcPlatformSdkUnreal", "setEnvironment", "{\"environment\":{\"thirdparty_auth_web_url\":\"" + engine.setting("api_url") + "\"}}");
        engine.loginAsGuest();
        String guest = gameAccountId();
        // transferAccount called before loginForTransferAccount has no target and fails with
        // SESSION_NOT_CREATED.
        assertEquals(NcError.Error.SESSION_NOT_CREATED.getErrorCode(),
                auth("transferAccount", "{\"targetGameAccountId\":\"ga-1\"}").getJSONObject("error").getInt("error"));

        Engine.Call call = engine.call("NcAuthUnreal", "loginForTransferAccount", "{\"targetAuthProviderCode\":\"twitter\"}");
        // An Engine command drives the web login page. The call's answer arrives later through
        // received(), matched by callback id, and carries the target account's id.
        engine.run("!web login_name=dora");
        String target = null;
        for (Engine.Received received : engine.received()) {
            if (call.callbackId.equals(received.callbackId)) {
                target = new JSONObject(received.payload).getJSONObject("data").getString("game_account_id");
            }
        }
        assertNotEquals(guest, target);
        // The transfer login leaves the current session alone, so the guest is still signed in.
        assertEquals(guest, gameAccountId());

        // The transfer keeps the guest's game account id, now under twitter, and the stored guest
        // token is cleared.
        JSONObject moved = auth("transferAccount", "{\"targetGameAccountId\":\"" + target + "\"}").getJSONObject("data");
        assertEquals(guest, moved.getString("game_account_id"));
        assertEquals(guest, gameAccountId());
        assertEquals("twitter", NcAuth.getLastLoggedInAuthProviderCode());
        assertNull(NcPreference.getGuestToken());
    }

    @Test
    public void anExpiredPersistentSessionIsRefreshedAndTheQueuedRequestsReplayed() throws Exception {
        engine.loginAsGuest();
        String before = NcPreference.getSession();
        // Sessions expire only on the server side. The SDK still holds the old session in
        // preferences.
        engine.servers.api.auth.expireSessions();

        final List<NcResult> results = new ArrayList<>();
        // Both requests go out with the expired session, and the callback collects results in the
        // order they complete.
        NcCallback collect = new NcCallback() {
            @Override
            public void onCompleted(NcResult result) {
                results.add(result);
            }
        };
        NcAuth.verifySession(collect);
        NcUser.getMyProfile(collect);
        // Waits at most 100 idles of 100 ms each, about 10 seconds, for both callbacks.
        for (int i = 0; i < 100 && results.size() < 2; i++) {
            engine.idle(100);
        }

        assertEquals(2, results.size());
        assertTrue(results.get(0).isSucceed());
        assertTrue(results.get(1).isSucceed());
        assertNotEquals(before, NcPreference.getSession());
        // One POST to the old session's path shows that a single refresh served both queued
        // requests, which then succeeded under the new session.
        assertEquals(1, posts("/sessions/v1.0/" + before));
    }

    @Test
    public void anEndedSessionLogsOut() throws Exception {
        // With is_persistent false an expired session is not refreshed: verifySession answers
        // 3100, and the SDK drops its session and account.
        engine.call("NcPlatformSdkUnreal", "setEnvironment", "{\"environment\":{\"is_persistent\":\"false\"}}");
        engine.loginAsGuest();
        engine.servers.api.auth.expireSessions();

        assertEquals(3100, auth("verifySession", "{}").getJSONObject("error").getInt("error"));
        assertNull(NcAuth.getCurrentSession());
        assertEquals("", gameAccountId());
    }
}
