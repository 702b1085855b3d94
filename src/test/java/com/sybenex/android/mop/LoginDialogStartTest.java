/*
 * Tests the SDK's login select, saved-account list and terms screens by opening each through an
 * engine call, pressing its buttons with engine.click by label or view id, and then finding the
 * answer to that call among engine.received() by callback id. A null answer means the screen is
 * still waiting, which several tests assert after a press that must not finish the flow. Each test
 * starts a fresh Engine initialized with app id "app-42", and saved tokens or accounts are set in
 * NcPreference before a screen opens. When "handleable" is false, a failed login shows the SDK's
 * own notice and leaves the call unanswered; when it is true, the error goes back to the game.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import com.sybenex.host.Engine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The SDK's own screens from the start: the login select (showLogin), the saved-account list
 * (showSimpleLogin) and the terms agreement (showAgreement); the tests press their buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogStartTest {
    /**
     * A JSON fragment without braces, so tests can splice it into their arguments or first strip
     * "google" out of it.
     */
    private static final String LOGIN_TYPES = "\"loginTypes\":[\"np_email\",\"google\",\"guest\"]";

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
     * Returns the first received payload with the call's callback id, or null while the call has
     * not been answered.
     */
    private JSONObject answer(Engine.Call call) throws Exception {
        for (Engine.Received received : engine.received()) {
            if (call.callbackId.equals(received.callbackId)) {
                return new JSONObject(received.payload);
            }
        }
        return null;
    }

    private static int error(JSONObject answer) throws Exception {
        // org.json throws if there is no "error" object, so this only suits answers that are
        // refusals.
        return answer.getJSONObject("error").getInt("error");
    }

    @Test
    public void showLoginSignsInWithTheProviderPressed() throws Exception {
        // With "google" removed the list is np_email and guest; the full list is refused below as
        // NOT_INITIALIZED.
        Engine.Call call = engine.call("NcAuthUnreal", "showLogin", "{" + LOGIN_TYPES.replace("\"google\",", "") + ",\"cancelable\":true,\"handleable\":false}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        engine.click("Guest");
        JSONObject data = answer(call).getJSONObject("data");
        // The signed-in account id in the answer must match the one NcUser now holds, and the
        // select closes once it answers.
        assertEquals(NcUser.getGameAccountId(), data.getString("game_account_id"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showLoginChecksItsListAndAnswersAClose() throws Exception {
        int invalid = NcError.Error.INVALID_PARAMETER.getErrorCode();
        // An unknown type ("plaync") and an empty list are both refused at once, before any screen
        // shows.
        assertEquals(invalid, error(engine.call("NcAuthUnreal", "showLogin", "{\"loginTypes\":[\"plaync\"],\"cancelable\":true,\"handleable\":false}").answerJson()));
        assertEquals(invalid, error(engine.call("NcAuthUnreal", "showLogin", "{\"loginTypes\":[],\"cancelable\":true,\"handleable\":false}").answerJson()));
        // A provider whose SDK was not initialized cannot be listed.
        assertEquals(NcError.Error.NOT_INITIALIZED.getErrorCode(),
                error(engine.call("NcAuthUnreal", "showLogin", "{" + LOGIN_TYPES + ",\"cancelable\":true,\"handleable\":false}").answerJson()));

        Engine.Call call = engine.call("NcAuthUnreal", "showLogin", "{\"loginTypes\":[\"guest\"],\"cancelable\":true,\"handleable\":false}");
        // Pressing the close view while "cancelable" is true answers USER_CANCELED.
        engine.click("ncmop_btn_close");
        assertEquals(NcError.Error.USER_CANCELED.getErrorCode(), error(answer(call)));
    }

    @Test
    public void aFailedLoginInTheSelectShowsTheFailureNoticeUnlessTheGameHandlesIt() throws Exception {
        // A guest token the server does not know, so the guest login fails with code 3002.
        NcPreference.putGuestToken("guest-from-another-server");
        Engine.Call call = engine.call("NcAuthUnreal", "showLogin", "{\"loginTypes\":[\"guest\"],\"cancelable\":true,\"handleable\":false}");
        engine.click("Guest");

        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof AlertDialog && notice.isShowing());
        TextView message = notice.findViewById(android.R.id.message);
        // The notice text ends with the server's code in brackets, and the call stays unanswered
        // while the select remains open.
        assertEquals("Login failed. Please try again later. (3002)", message.getText().toString());
        assertEquals(null, answer(call));

        // The failed token is gone, so the next press signs a new guest in.
        notice.dismiss();
        // The failed token was dropped, so this press creates a new guest and the same call is now
        // answered with success.
        engine.click("Guest");
        assertTrue(answer(call).getBoolean("result"));

        engine.call("NcAuthUnreal", "logout", "{}");
        NcPreference.putGuestToken("guest-from-another-server");
        // Same failing token, but "handleable" true: the failure comes back to the game as error
        // 3002.
        call = engine.call("NcAuthUnreal", "showLogin", "{\"loginTypes\":[\"guest\"],\"cancelable\":false,\"handleable\":true}");
        engine.click("Guest");
        assertEquals(3002, error(answer(call)));
    }

    @Test
    public void showSimpleLoginSignsInWithASavedAccount() throws Exception {
        // No saved account yet: the login select shows, and its login saves the account.
        Engine.Call first = engine.call("NcAuthUnreal", "showSimpleLogin", "{\"loginTypes\":[\"guest\"],\"cancelable\":true,\"handleable\":false}");
        engine.click("Guest");
        String guest = answer(first).getJSONObject("data").getString("game_account_id");
        // A successful login through simple login saves exactly one account to the list.
        assertEquals(1, NcPreference.getUserList().size());

        Engine.Call call = engine.call("NcAuthUnreal", "showSimpleLogin", "{\"loginTypes\":[\"guest\"],\"cancelable\":true,\"handleable\":false}");
        // "Guest1" is the label the saved list gives its first guest account; pressing it signs
        // that same account back in.
        engine.click("Guest1");
        assertEquals(guest, answer(call).getJSONObject("data").getString("game_account_id"));
    }

    @Test
    public void anEmailAccountSavedBySimpleLoginKeepsItsName() throws Exception {
        // Both web addresses point at the API server so the email login and sign-up pages load
        // from it.
        String web = engine.setting("api_url");
        engine.call("NcPlatformSdkUnreal", "setEnvironment", new JSONObject().put("environment", new JSONObject()
                .put("login_web_url", web).put("sign_up_policy_url", web)).toString());
        Engine.Call call = engine.call("NcAuthUnreal", "showSimpleLogin", "{\"loginTypes\":[\"np_email\",\"guest\"],\"cancelable\":true,\"handleable\":false}");
        engine.click("Sign in with email");
        // A new user signs up on the policy page; the answer has no external account.
        engine.run("!web login_name=alice");
        // The idle gives the first web step time to finish before the second runs; afterwards the
        // saved account's "user_name" must be "alice".
        engine.idle(1000);
        engine.run("!web");
        assertTrue(answer(call).getBoolean("result"));
        assertEquals("alice", NcPreference.getUserList().get(0).optString("user_name"));
    }

    @Test
    public void aSavedAccountWhoseSessionEndedIsRemovedFromTheList() throws Exception {
        // "is_persistent" false and "handleable" true, so the ended session's error comes back to
        // the game instead of a notice.
        engine.call("NcPlatformSdkUnreal", "setEnvironment", "{\"environment\":{\"is_persistent\":\"false\"}}");
        Engine.Call first = engine.call("NcAuthUnreal", "showSimpleLogin", "{\"loginTypes\":[\"guest\"],\"cancelable\":true,\"handleable\":true}");
        engine.click("Guest");
        assertTrue(answer(first).getBoolean("result"));
        engine.servers.api.auth.expireSessions();

        Engine.Call call = engine.call("NcAuthUnreal", "showSimpleLogin", "{\"loginTypes\":[\"guest\"],\"cancelable\":true,\"handleable\":true}");
        engine.click("Guest1");
        // Error 3100 answers a saved account whose session the server expired, and that account is
        // dropped, leaving the list empty.
        assertEquals(3100, error(answer(call)));
        assertEquals(0, NcPreference.getUserList().size());
    }

    @Test
    public void showAgreementAnswersTheChosenOptionsOnceTheRequiredItemsAreChecked() throws Exception {
        // Display type 6; the later ":6" to ":1" replace touches only this value, as no other ":6"
        // appears in the string.
        String args = "{\"displayType\":6,\"termsUrl\":\"http://127.0.0.1/terms\",\"privacyUrl\":\"http://127.0.0.1/privacy\",\"additionalUrl\":\"\"}";
        Engine.Call call = engine.call("NcPlatformSdkUnreal", "showAgreement", args);
        engine.click("chk_agreement_0");
        engine.click("btn_start");
        // With only box 0 checked, pressing start gives no answer, so the screen is still waiting.
        assertEquals(null, answer(call));

        engine.click("chk_agreement_1");
        engine.click("chk_agreement_3");
        engine.click("btn_start");
        JSONObject push = answer(call).getJSONObject("data").getJSONObject("push_options");
        // With boxes 0, 1 and 3 checked the push options read ad "0" and night "1", as strings.
        assertEquals("0", push.getString("ad_push_enable"));
        assertEquals("1", push.getString("night_push_enable"));

        call = engine.call("NcPlatformSdkUnreal", "showAgreement", args.replace(":6", ":1"));
        engine.click("btn_agreement_close");
        assertEquals(NcError.Error.USER_CANCELED.getErrorCode(), error(answer(call)));
    }
}
