/*
 * Exercises the signed-in user's bridges: each test starts an Engine, initializes the SDK, logs in
 * as a guest and keeps that guest's game account id for comparison. Profile, account and profile
 * image calls go to NcUserUnreal, backup auth calls to NcBackupAuthUnreal, and each answer is
 * parsed from its callback JSON. The image test builds a real PNG in memory so that upload, get,
 * replace and remove can be checked in order. The backup auth test runs one start/finish pair for
 * registration and two for authentication, since each authentication attempt needs its own
 * session.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import com.sybenex.host.Engine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

/**
 * The signed-in user from the start: NcUserUnreal's profile, accounts and profile image, and
 * NcBackupAuthUnreal's backup auth, against the stand-in platform API server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserStartTest {
    private Engine engine;
    private String gameAccountId;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        engine.initializeSdk("app-42");
        engine.loginAsGuest();
        // Read only after loginAsGuest, since the account id exists once the guest is signed in.
        gameAccountId = NcUser.getGameAccountId();
    }

    @After
    public void stop() {
        engine.stop();
    }

    private JSONObject user(String method, String args) throws Exception {
        return engine.call("NcUserUnreal", method, args).answerJson();
    }

    private JSONObject backupAuth(String method, String args) throws Exception {
        return engine.call("NcBackupAuthUnreal", method, args).answerJson();
    }

    @Test
    public void profileAndAccountsAnswerTheSignedInUser() throws Exception {
        JSONObject profile = user("getMyProfile", "{}").getJSONObject("data");
        assertEquals(gameAccountId, profile.getString("game_account_id"));
        assertEquals(NcUser.getUserId(), profile.getString("user_id"));

        JSONObject account = user("getAccountInfo", "{}").getJSONObject("data");
        // The guest's account carries one credential, with code "guest".
        assertEquals("Guest1", account.getString("user_name"));
        assertEquals("guest", account.getJSONArray("user_credentials").getJSONObject(0).getString("user_credential_code"));

        JSONArray accounts = user("getAccountsByGameCode", "{\"gameCode\":\"g1\"}").getJSONObject("data").getJSONArray("accounts");
        assertEquals(gameAccountId, accounts.getJSONObject(0).getString("game_account_id"));
        // An empty gameCode is refused with INVALID_PARAMETER instead of listing nothing.
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(),
                user("getAccountsByGameCode", "{\"gameCode\":\"\"}").getJSONObject("error").getInt("error"));

        // The "all" filter lists the guest provider; filtering on "twitter" gives an empty array,
        // as the guest has no such link.
        assertEquals("[\"guest\"]", user("getAssociatedAuthProviders", "{\"authProviderString\":\"all\"}").getJSONObject("data").getJSONArray("auth_providers").toString());
        assertEquals("[]", user("getAssociatedAuthProviders", "{\"authProviderString\":\"twitter\"}").getJSONObject("data").getJSONArray("auth_providers").toString());
        JSONObject associated = user("getAssociatedAccountInfo", "{}").getJSONObject("data").getJSONArray("accounts").getJSONObject(0);
        assertEquals("Guest1", associated.getString("account_name"));
    }

    @Test
    public void anUploadedProfileImageIsTheOneAGetReturnsUntilItIsReplacedOrRemoved() throws Exception {
        // An 8×8 bitmap filled with one colour, encoded as PNG and then as Base64; NO_WRAP keeps
        // line breaks out of the JSON string.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc3333);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        JSONObject uploaded = user("uploadMyProfileImage", "{\"image\":\"" + image + "\"}").getJSONObject("data");
        // The upload is stored as a "fileserver" image whose key a later get must return.
        assertEquals("fileserver", uploaded.getString("image_type"));
        String get = "{\"gameAccountId\":\"" + gameAccountId + "\"}";
        JSONObject got = user("getProfileImage", get).getJSONObject("data");
        assertEquals(uploaded.getString("image_key"), got.getString("image_key"));
        // The URL comes back as a data URL carrying the PNG.
        assertTrue(got.getString("image_url").startsWith("data:image/png;base64,"));

        // Setting an avatar key replaces the uploaded image, so get now gives "a7".
        user("setMyProfileImage", "{\"imageType\":\"avatar\",\"imageKey\":\"a7\"}");
        assertEquals("a7", user("getProfileImage", get).getJSONObject("data").getString("image_key"));

        assertTrue(user("removeMyProfileImage", "{}").getBoolean("result"));
        // After removal, get answers with error 3010 instead of an image.
        assertEquals(3010, user("getProfileImage", get).getJSONObject("error").getInt("error"));
        // An empty image string is refused with INVALID_PARAMETER.
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(),
                user("uploadMyProfileImage", "{\"image\":\"\"}").getJSONObject("error").getInt("error"));
    }

    @Test
    public void aBackupAuthRegisteredInTwoStepsAuthenticatesOnlyWithTheSameParams() throws Exception {
        JSONArray types = backupAuth("getAuthTypes", "{}").getJSONObject("data").getJSONArray("auth_types");
        // Before any registration, the entry at index 1 is not registered.
        assertEquals(false, types.getJSONObject(1).getBoolean("registered"));

        // Registration takes two steps: start gives a session, and finish sends it back with the
        // pin to store.
        String session = backupAuth("startBackupAuthRegistration", "{\"authType\":\"pin\",\"authParams\":{}}").getJSONObject("data").getString("session");
        backupAuth("finishBackupAuthRegistration", "{\"authType\":\"pin\",\"authParams\":{\"pin\":\"1234\"},\"session\":\"" + session + "\"}");
        assertEquals(true, backupAuth("getAuthTypeInfo", "{\"authType\":\"pin\"}").getJSONObject("data").getBoolean("registered"));

        // The wrong pin 9999 is answered with 3303; a fresh session is then started for the retry
        // with the right pin.
        session = backupAuth("startBackupAuthAuthentication", "{\"authType\":\"pin\",\"authParams\":{}}").getJSONObject("data").getString("session");
        assertEquals(3303, backupAuth("finishBackupAuthAuthentication", "{\"authType\":\"pin\",\"authParams\":{\"pin\":\"9999\"},\"session\":\"" + session + "\"}")
                .getJSONObject("error").getInt("error"));
        session = backupAuth("startBackupAuthAuthentication", "{\"authType\":\"pin\",\"authParams\":{}}").getJSONObject("data").getString("session");
        assertTrue(backupAuth("finishBackupAuthAuthentication", "{\"authType\":\"pin\",\"authParams\":{\"pin\":\"1234\"},\"session\":\"" + session + "\"}")
                .getJSONObject("data").getBoolean("authenticated"));

        // A finish without a session is refused with INVALID_PARAMETER.
        assertEquals(NcError.Error.INVALID_PARAMETER.getErrorCode(),
                backupAuth("finishBackupAuthAuthentication", "{\"authType\":\"pin\",\"authParams\":{\"pin\":\"1234\"}}").getJSONObject("error").getInt("error"));
        // Starting authentication for "email", which was never registered, gives 3002.
        assertEquals(3002, backupAuth("startBackupAuthAuthentication", "{\"authType\":\"email\",\"authParams\":{}}").getJSONObject("error").getInt("error"));
    }
}
