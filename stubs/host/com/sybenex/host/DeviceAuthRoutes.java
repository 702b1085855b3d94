/*
 * Stand-in routes of the platform API server (a game's server, not rebuilt) for device (secondary)
 * authentication: /secondary_auth/ and /device_auth/. Each user (session) registers devices in two
 * steps; a device proves itself by the signatures of the device values the server asks for
 * (HMAC-SHA256 of the value with the device's initialization vector, then with the chained
 * nonce), which the server checks against those it registered.
 */
package com.sybenex.host;

import com.sybenex.host.StandInHttpServer.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class DeviceAuthRoutes {
    /** The device values asked for: the Firebase instance id. */
    private static final int[] SIGNATURE_IDS = {200000};
    private static final String MY = "/secondary_auth/v1.0/my";

    private static class Device {
        String session;
        String description;
        String initializationVector;
        String nonce;
        String nonceKey;
        final Map<Integer, String> signatures = new HashMap<>();
    }

    private final SecureRandom random = new SecureRandom();
    /** Devices by id; a registration is pending until its description is set. */
    private final Map<String, Device> devices = new LinkedHashMap<>();
    /** Secondary-auth sessions: id to {session, audience_app_id, verified_device_id}. */
    private final Map<String, JSONObject> authSessions = new HashMap<>();

    static void register(PlatformApiServer server) {
        DeviceAuthRoutes routes = new DeviceAuthRoutes();
        server.route("GET", "/device_auth/v1.0/my/devices", routes::list);
        server.route("PUT", "/device_auth/v1.0/my/devices/([^/]+)/description", routes::describe);
        server.route("POST", "/device_auth/v1.0/my/devices/([^/]+)/auth;start", routes::nonce);
        server.route("POST", MY + "/devices/register;start", routes::registerStart);
        server.route("POST", MY + "/devices/([^/]+)/register;finish", routes::registerFinish);
        server.route("POST", MY + "/devices/([^/]+)/verify;start", routes::nonce);
        server.route("POST", MY + "/devices/([^/]+)/verify;finish", routes::verifyFinish);
        server.route("DELETE", MY + "/devices/([^/]+)/unregister", routes::unregister);
        server.route("POST", MY + "/auth;start", routes::authStart);
        server.route("POST", MY + "/auth;finish", routes::authFinish);
    }

    private Response list(StandInHttpServer.Request request) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Device> entry : devices.entrySet()) {
            if (entry.getValue().session.equals(request.token()) && entry.getValue().description != null) {
                list.put(StandInHttpServer.json("device_id", entry.getKey(), "description", entry.getValue().description));
            }
        }
        return Response.ok(StandInHttpServer.json("devices", list));
    }

    private Response describe(StandInHttpServer.Request request) throws Exception {
        Device device = mine(request);
        if (device == null) {
            return Response.error(9004, "unknown device");
        }
        device.description = request.json().optString("description");
        return Response.ok(StandInHttpServer.json("device_id", request.groups[0], "description", device.description));
    }

    /** auth;start and verify;start: a fresh nonce key for the device's next signed step. */
    private Response nonce(StandInHttpServer.Request request) throws Exception {
        Device device = mine(request);
        if (device == null) {
            return Response.error(9004, "unknown device");
        }
        device.nonceKey = random(16);
        return Response.ok(StandInHttpServer.json("nonce_key", device.nonceKey, "signature_ids", new JSONArray(SIGNATURE_IDS)));
    }

    private Response registerStart(StandInHttpServer.Request request) throws Exception {
        if (request.token() == null || request.json().optString("token").isEmpty()) {
            return Response.error(400, "session and token needed");
        }
        Device device = new Device();
        device.session = request.token();
        device.initializationVector = random(16);
        String id = "device-" + random(6);
        devices.put(id, device);
        return Response.ok(StandInHttpServer.json("device_id", id, "initialization_vector", device.initializationVector,
                "signature_ids", new JSONArray(SIGNATURE_IDS)));
    }

    private Response registerFinish(StandInHttpServer.Request request) throws Exception {
        Device device = devices.get(request.groups[0]);
        JSONArray signatures = request.json().optJSONArray("signatures");
        if (device == null || !device.session.equals(request.token()) || device.description != null) {
            return Response.error(9004, "no registration started");
        }
        for (int i = 0; signatures != null && i < signatures.length(); i++) {
            JSONObject signature = signatures.getJSONObject(i);
            device.signatures.put(signature.getInt("signature_id"), signature.getString("signature_value"));
        }
        if (device.signatures.isEmpty()) {
            devices.remove(request.groups[0]);
            return Response.error(9005, "no device signature");
        }
        device.description = request.json().optString("description");
        device.nonce = device.initializationVector;
        return Response.ok(new JSONObject());
    }

    private Response verifyFinish(StandInHttpServer.Request request) throws Exception {
        Device device = mine(request);
        JSONObject session = authSessions.get(request.json().optString("session_id"));
        if (device == null) {
            return Response.error(9004, "unknown device");
        }
        if (device.nonceKey == null || session == null || !session.getString("session").equals(request.token())) {
            return Response.error(400, "no verification started");
        }
        // The device chains its nonce: HMAC(last nonce, nonce key); each value is signed again with it.
        String nonce = hmac(device.nonce, device.nonceKey);
        device.nonceKey = null;
        JSONArray signatures = request.json().optJSONArray("signatures");
        int matched = 0;
        for (int i = 0; signatures != null && i < signatures.length(); i++) {
            JSONObject signature = signatures.getJSONObject(i);
            String registered = device.signatures.get(signature.getInt("signature_id"));
            if (registered == null || !hmac(registered, nonce).equals(signature.getString("signature_value"))) {
                return Response.error(9005, "device signature does not match");
            }
            matched++;
        }
        if (matched != device.signatures.size()) {
            return Response.error(9005, "device signature missing");
        }
        device.nonce = nonce;
        session.put("verified_device_id", request.groups[0]);
        return Response.ok(new JSONObject());
    }

    /**
     * The SDK's body (device_ids and the auth;start nonce key as token) does not travel with a
     * DELETE (Volley sends none): without it, the path's device is removed, authorized by the
     * nonce key its auth;start made.
     */
    private Response unregister(StandInHttpServer.Request request) throws Exception {
        Device device = mine(request);
        JSONObject body = request.json();
        boolean authorized = device != null && device.nonceKey != null
                && (body.length() == 0 || device.nonceKey.equals(body.optString("token")));
        if (!authorized) {
            return Response.error(9004, "device not authorized");
        }
        device.nonceKey = null;
        JSONArray ids = body.length() == 0 ? new JSONArray().put(request.groups[0]) : body.optJSONArray("device_ids");
        JSONArray removed = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Device target = devices.get(ids.getString(i));
            if (target != null && target.session.equals(request.token())) {
                devices.remove(ids.getString(i));
                removed.put(ids.getString(i));
            }
        }
        return Response.ok(StandInHttpServer.json("device_ids", removed));
    }

    private Response authStart(StandInHttpServer.Request request) throws Exception {
        String audience = request.json().optString("audience_app_id");
        if (request.token() == null || audience.isEmpty()) {
            return Response.error(400, "session and audience_app_id needed");
        }
        String id = "auth-" + random(8);
        authSessions.put(id, StandInHttpServer.json("session", request.token(), "audience_app_id", audience));
        return Response.ok(StandInHttpServer.json("session_id", id, "audience_app_id", audience));
    }

    private Response authFinish(StandInHttpServer.Request request) throws Exception {
        String id = request.json().optString("session_id");
        JSONObject session = authSessions.get(id);
        if (session == null || !session.getString("session").equals(request.token()) || !session.has("verified_device_id")) {
            return Response.error(9004, "no device verified this session");
        }
        authSessions.remove(id);
        return Response.ok(StandInHttpServer.json("session_id", id, "audience_app_id", session.getString("audience_app_id"),
                "device_id", session.getString("verified_device_id")));
    }

    /** The registered device of the path, if the request's user owns it. */
    private Device mine(StandInHttpServer.Request request) {
        Device device = devices.get(request.groups[0]);
        return device != null && device.description != null && device.session.equals(request.token()) ? device : null;
    }

    private String random(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** HMAC-SHA256 of data with key, as lowercase hex. */
    static String hmac(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.US_ASCII))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
