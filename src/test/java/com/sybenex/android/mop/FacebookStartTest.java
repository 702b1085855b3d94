/*
 * Each test starts an Engine, initializes the Facebook SDK bridge with read permissions and calls
 * the Facebook bridges or NcAuthUnreal. Calls that open a Facebook screen answer only after the
 * user leaves it, and leave() simulates that with a back press. Other calls answer at once with
 * data or an error code.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.FacebookActivity;
import com.sybenex.host.Engine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Facebook login, user, share and app events from the start, on a device without the Facebook
 * app: the engine stand-in calls the Facebook bridges and NcAuthUnreal as the engine does.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookStartTest {
    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        engine.initializeSdk("app-42");
        // initialize answers with an empty JSON object.
        assertEquals("{}", engine.call("NcFacebookSdkUnreal", "initialize", "{\"readPermissions\":[\"email\",\"public_profile\"]}").answer());
    }

    @After
    public void stop() {
        engine.stop();
    }

    /** The answer that came for the call, also after it returned. */
    private JSONObject answer(Engine.Call call) throws Exception {
        for (Engine.Received received : engine.received()) {
            if (call.callbackId.equals(received.callbackId)) {
                return new JSONObject(received.payload);
            }
        }
        // Null when no answer has come for this call yet.
        return null;
    }

    /** The user leaves the Facebook screen that a call opened; the call's error code. */
    private int leave(Engine.Call call) throws Exception {
        // The call must have opened a Facebook screen, and backing out of it must return to the
        // game.
        assertTrue(engine.top() instanceof FacebookActivity);
        engine.run("!back");
        assertSame(engine.game, engine.top());
        return answer(call).getJSONObject("error").getInt("error");
    }

    @Test
    public void facebookLoginFallsBackToTheWebAndCancelsWithoutASession() throws Exception {
        Engine.Call login = engine.call("NcAuthUnreal", "loginViaAuthProviderCode", "{\"authProviderCode\":\"facebook\"}");
        // Without the Facebook app the login opens a Facebook screen. Leaving it answers
        // USER_CANCELED, and no session is created.
        assertEquals(NcError.Error.USER_CANCELED.getErrorCode(), leave(login));
        assertNull(NcAuth.getCurrentSession());

        Engine.Call token = engine.call("NcFacebookAuthUnreal", "loginFacebook", "{}");
        assertEquals(NcError.Error.USER_CANCELED.getErrorCode(), leave(token));
    }

    @Test
    public void withoutALoginThereIsNoTokenNorUser() throws Exception {
        int notLoggedIn = NcError.Error.NOT_LOGGED_IN.getErrorCode();
        // With no Facebook login, token, revoke and user id calls answer NOT_LOGGED_IN, and the
        // login state is 0.
        assertEquals(notLoggedIn, engine.call("NcFacebookAuthUnreal", "getFacebookAccessToken", "{}").answerJson().getJSONObject("error").getInt("error"));
        assertEquals(0, engine.call("NcFacebookAuthUnreal", "getFacebookLoginState", "{}").answerJson().getJSONObject("data").getInt("result"));
        assertEquals(notLoggedIn, engine.call("NcFacebookAuthUnreal", "revokeFacebookAllPermissions", "{}").answerJson().getJSONObject("error").getInt("error"));
        assertEquals(notLoggedIn, engine.call("NcFacebookUserUnreal", "getFacebookUserId", "{}").answerJson().getJSONObject("error").getInt("error"));
    }

    @Test
    public void aLinkIsSharedThroughTheWebDialogUnlessTheAppIsAsked() throws Exception {
        Engine.Call feed = engine.call("NcFacebookShareUnreal", "showFacebookShareLink", "{\"contentUrl\":\"https://example.com/raid\",\"dialogMode\":\"feed\"}");
        // Feed mode opens a Facebook screen, so leaving it cancels the share.
        assertEquals(NcError.Error.USER_CANCELED.getErrorCode(), leave(feed));

        // The native dialog needs the Facebook app.
        JSONObject answer = engine.call("NcFacebookShareUnreal", "showFacebookShareLink", "{\"contentUrl\":\"https://example.com/raid\",\"dialogMode\":\"native\"}").answerJson();
        assertEquals(NcError.Error.FACEBOOK_SHARE_LINK_FAIL.getErrorCode(), answer.getJSONObject("error").getInt("error"));
        // No screen was opened, so the game is still on top.
        assertSame(engine.game, engine.top());
    }

    @Test
    public void appEventsAreLogged() throws Exception {
        engine.call("NcFacebookAppEventLoggerUnreal", "activateApp", "{}");
        // Only logEvent and logPurchase are checked. activateApp and deactivateApp just must not
        // fail.
        assertTrue(engine.call("NcFacebookAppEventLoggerUnreal", "logEvent", "{\"eventName\":\"level_up\",\"valueToSum\":3,\"parameters\":{\"level\":\"5\"}}").answerJson().getBoolean("result"));
        assertTrue(engine.call("NcFacebookAppEventLoggerUnreal", "logPurchase", "{\"purchaseAmount\":1.99,\"currencyCode\":\"USD\",\"parameters\":{}}").answerJson().getBoolean("result"));
        engine.call("NcFacebookAppEventLoggerUnreal", "deactivateApp", "{}");
    }

    @Test
    public void aPurchaseInAnUnknownCurrencyIsNotLogged() throws Exception {
        // GEM isn't a known currency code, so the purchase is refused with INVALID_PARAMETER.
        JSONObject answer = engine.call("NcFacebookAppEventLoggerUnreal", "logPurchase", "{\"purchaseAmount\":1.99,\"currencyCode\":\"GEM\",\"parameters\":{}}").answerJson();
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(), answer.getJSONObject("error").getInt("error"));
    }
}
