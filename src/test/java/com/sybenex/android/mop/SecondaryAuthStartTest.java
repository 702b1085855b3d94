/*
 * Drives device (secondary) authentication through NcSecondaryAuthUnreal against the platform API
 * server. Each test starts a fresh engine with a stored session. Registration keeps the device id
 * locally, and getDeviceId returns "" when none is kept. Verification chains a nonce held in
 * NcPreference from one authenticateDevice call to the next, and the tests cover a chain kept
 * intact and one broken on purpose.
 */
package com.sybenex.android.mop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sybenex.host.Engine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Device (secondary) authentication from the start: the engine stand-in calls
 * NcSecondaryAuthUnreal against the stand-in platform server's /secondary_auth/ and /device_auth/.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondaryAuthStartTest {
    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        engine.initializeSdk("app-42");
        NcPreference.putSession("session-7");
    }

    @After
    public void stop() {
        engine.stop();
    }

    private JSONObject call(String method, String params) throws Exception {
        return engine.call("NcSecondaryAuthUnreal", method, params).answerJson();
    }

    @Test
    public void registerListRenameAndUnregisterTheDevice() throws Exception {
        // No device is kept before registration, so the id reads as the empty string.
        assertEquals("", engine.call("NcSecondaryAuthUnreal", "getDeviceId", "{}").returned);

        JSONObject registered = call("registerDevice", "{\"tokenId\":\"token-1\",\"deviceAlias\":\"phone\"}");
        // The answer is passed as the failure message so a failing run shows what came back.
        assertTrue(registered.toString(), registered.getBoolean("result"));
        String deviceId = registered.getJSONObject("data").getString("device_id");
        assertEquals(deviceId, engine.call("NcSecondaryAuthUnreal", "getDeviceId", "{}").returned);

        call("updateDeviceAlias", "{\"deviceId\":\"" + deviceId + "\",\"deviceAlias\":\"tablet\"}");
        JSONArray devices = call("getDevices", "{}").getJSONObject("data").getJSONArray("devices");
        assertEquals(1, devices.length());
        // The alias set by updateDeviceAlias comes back as the device's description.
        assertEquals("tablet", devices.getJSONObject(0).getString("description"));

        // Takes an array of ids; afterwards the device list is empty and the local id is cleared
        // as well.
        JSONObject unregistered = call("unregisterDevice", "{\"deviceIds\":[\"" + deviceId + "\"]}");
        assertTrue(unregistered.toString(), unregistered.getBoolean("result"));
        assertEquals(0, call("getDevices", "{}").getJSONObject("data").getJSONArray("devices").length());
        assertEquals("", engine.call("NcSecondaryAuthUnreal", "getDeviceId", "{}").returned);
    }

    @Test
    public void theRegisteredDeviceVerifiesASecondaryAuthSession() throws Exception {
        call("registerDevice", "{\"tokenId\":\"token-1\",\"deviceAlias\":\"phone\"}");
        String deviceId = (String) engine.call("NcSecondaryAuthUnreal", "getDeviceId", "{}").returned;

        // Twice, so the second verification signs with the nonce the first one chained.
        for (int i = 0; i < 2; i++) {
            // Each round starts a new session for the target app; finishing before
            // authenticateDevice is answered with error 9004.
            JSONObject started = call("startSecondaryAuthAuthentication", "{\"targetAppId\":\"other-app\"}");
            String session = started.getJSONObject("data").getString("session_id");
            JSONObject notYet = call("finishSecondaryAuthAuthentication", "{\"session\":\"" + session + "\"}");
            assertEquals(9004, notYet.getJSONObject("error").getInt("error"));

            JSONObject verified = call("authenticateDevice", "{\"session\":\"" + session + "\"}");
            assertTrue(verified.toString(), verified.getBoolean("result"));
            JSONObject finished = call("finishSecondaryAuthAuthentication", "{\"session\":\"" + session + "\"}").getJSONObject("data");
            // The finished session names the target app as audience and the registered device.
            assertEquals("other-app", finished.getString("audience_app_id"));
            assertEquals(deviceId, finished.getString("device_id"));
        }
    }

    @Test
    public void aDeviceThatIsNotRegisteredCannotVerifyOrUnregister() throws Exception {
        // With no registration, both verification and unregistration give DEVICE_ID_NOT_FOUND.
        JSONObject verify = call("authenticateDevice", "{\"session\":\"auth-1\"}");
        assertEquals(NcError.Error.DEVICE_ID_NOT_FOUND.getErrorCode(), verify.getJSONObject("error").getInt("error"));
        JSONObject unregister = call("unregisterDevice", "{\"deviceIds\":[\"device-1\"]}");
        assertEquals(NcError.Error.DEVICE_ID_NOT_FOUND.getErrorCode(), unregister.getJSONObject("error").getInt("error"));
    }

    @Test
    public void aBrokenNonceChainFailsVerificationAndKeepsTheRegistration() throws Exception {
        call("registerDevice", "{\"tokenId\":\"token-1\",\"deviceAlias\":\"phone\"}");
        // Overwrites the nonce stored under the id that getIdByIdType gives, so the next
        // verification signs with a nonce the server did not chain.
        NcPreference.putDeviceAuthNonce(NcPreference.getIdByIdType(), "not-the-chained-nonce");
        String session = call("startSecondaryAuthAuthentication", "{\"targetAppId\":\"other-app\"}").getJSONObject("data").getString("session_id");

        JSONObject verified = call("authenticateDevice", "{\"session\":\"" + session + "\"}");
        assertFalse(verified.getBoolean("result"));
        assertEquals(9005, verified.getJSONObject("error").getInt("error"));
        // The failed verification (9005) leaves the local device id in place.
        assertFalse(((String) engine.call("NcSecondaryAuthUnreal", "getDeviceId", "{}").returned).isEmpty());
    }
}
