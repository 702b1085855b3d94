/*
 * Drives web login through NcAuthUnreal. start points the login, third-party auth and sign-up
 * policy URLs at the engine's own api_url, so each page the SDK opens is served by the test
 * engine. Login calls answer later, so tests keep the Engine.Call and look up its answer among
 * engine.received(). engine.run with "!web" submits the open page, optionally with form values,
 * and "!back" leaves it.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sybenex.host.Engine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Web login from the start: NcAuthUnreal opens the login page in NcWebViewFragment, the page
 * (the stand-in's) signs its user in, and the authn token comes back through the SDK's scheme.
 */
@RunWith(RobolectricTestRunner.class)
public class WebLoginStartTest {
    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        engine.initializeSdk("app-42");
        // All three URLs share one server, which serves the login, third-party and policy pages
        // alike.
        String web = engine.setting("api_url");
        engine.call("NcPlatformSdkUnreal", "setEnvironment", new JSONObject().put("environment", new JSONObject()
                .put("login_web_url", web).put("thirdparty_auth_web_url", web).put("sign_up_policy_url", web)).toString());
    }

    @After
    public void stop() {
        engine.stop();
    }

    /** The answer that came for the call, also after it returned. */
    private JSONObject answer(Engine.Call call) throws Exception {
        // Matches on callbackId and returns the first payload found; null means the call has not
        // answered yet, which the tests use to show that a login is still pending.
        for (Engine.Received received : engine.received()) {
            if (call.callbackId.equals(received.callbackId)) {
                return new JSONObject(received.payload);
            }
        }
        return null;
    }

    @Test
    public void aNewPlayncUserSignsUpOnThePolicyPageThenSignsInDirectly() throws Exception {
        Engine.Call first = engine.call("NcAuthUnreal", "loginViaAuthProviderCode", "{\"authProviderCode\":\"plaync\"}");
        // While the page is open, NcActivity is on top.
        assertTrue(engine.top() instanceof NcActivity);
        engine.run("!web login_name=alice");
        engine.idle(1000);
        // A first-time user is sent to the policy page after the first submit, so no answer has
        // come yet and the activity stays open.
        assertNull(answer(first));
        assertTrue(engine.top() instanceof NcActivity);
        // The second submit accepts the policy page, and only then does the login answer.
        engine.run("!web");
        JSONObject signedUp = answer(first).getJSONObject("data");
        assertEquals("alice", signedUp.getString("user_name"));
        assertEquals("alice@portal.example", signedUp.getString("login_name"));
        assertEquals(signedUp.getString("game_account_id"), NcUser.getGameAccountId());

        engine.call("NcAuthUnreal", "logout", "{}");
        // After logout the same name signs in through np_email with no policy step and gets the
        // same game account; that provider becomes the last one used.
        Engine.Call again = engine.call("NcAuthUnreal", "loginViaAuthProviderCode", "{\"authProviderCode\":\"np_email\"}");
        engine.run("!web login_name=alice");
        assertEquals(signedUp.getString("game_account_id"), answer(again).getJSONObject("data").getString("game_account_id"));
        assertEquals("np_email", NcAuth.getLastLoggedInAuthProviderCode());
    }

    @Test
    public void aThirdPartyWebLoginSignsItsAccountIn() throws Exception {
        Engine.Call call = engine.call("NcAuthUnreal", "loginViaAuthProviderCode", "{\"authProviderCode\":\"twitter\"}");
        engine.run("!web login_name=bob");
        JSONObject data = answer(call).getJSONObject("data");
        assertEquals("bob", data.getString("user_name"));
        assertEquals("twitter", NcAuth.getLastLoggedInAuthProviderCode());

        // loginAuthProvider only answers the provider's authn token: no session is made.
        engine.call("NcAuthUnreal", "logout", "{}");
        Engine.Call token = engine.call("NcAuthUnreal", "loginAuthProvider", "{\"authProviderCode\":\"line\"}");
        engine.run("!web login_name=carol");
        // loginAuthProvider answers the token as "line-carol".
        assertEquals("line-carol", answer(token).getJSONObject("data").getString("authn_token"));
        assertNull(NcAuth.getCurrentSession());
    }

    @Test
    public void leavingTheLoginPageCancels() throws Exception {
        Engine.Call call = engine.call("NcAuthUnreal", "loginViaAuthProviderCode", "{\"authProviderCode\":\"plaync\"}");
        engine.run("!back");
        assertEquals(NcError.Error.USER_CANCELED.getErrorCode(), answer(call).getJSONObject("error").getInt("error"));
        // After "!back", NcActivity is no longer on top.
        assertNotEquals(true, engine.top() instanceof NcActivity);
    }
}
