/*
 * Stand-in for the platform's push server paths (/mobile_push/v1.0/..., a game's server, not
 * rebuilt): it keeps the devices the SDK registers, by app, account and device token, and answers
 * lookups, option updates and removals from them. Registered in PlatformApiServer.
 */
package com.sybenex.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class PushRoutes {
    /** The push server's error for a device it does not know. */
    static final int UNREGISTERED_DEVICE = 4412;

    private static final String[] IDENTITY = {"app_id", "user_key", "game_account_id", "device_token", "push_provider_code"};

    static void register(PlatformApiServer server) {
        // A device: {"push_provider_code", "device_token", its options...}, and the session that
        // registered it.
        Map<String, JSONObject> devices = new HashMap<>();
        Map<String, String> sessions = new HashMap<>();

        server.route("GET", "/mobile_push/v1.0/devices", request -> {
            JSONObject device = devices.get(key(new JSONObject(request.query)));
            return device == null ? unregistered() : StandInHttpServer.Response.ok(new JSONObject().put("devices", new JSONArray().put(device)));
        });

        server.route("POST", "/mobile_push/v1.0/devices", request -> {
            JSONObject body = request.json();
            JSONObject device = new JSONObject()
                    .put("push_provider_code", body.getString("push_provider_code"))
                    .put("device_token", body.getString("device_token"));
            putOptions(device, body);
            devices.put(key(body), device);
            sessions.put(key(body), request.token());
            return StandInHttpServer.Response.ok(device);
        });

        server.route("PUT", "/mobile_push/v1.0/device", request -> {
            JSONObject body = request.json();
            JSONObject device = devices.get(key(body));
            if (device == null) {
                return unregistered();
            }
            putOptions(device, body);
            return StandInHttpServer.Response.ok(device);
        });

        // The device's body does not travel with a DELETE (Volley sends none), so the devices
        // registered with the request's session are removed.
        server.route("DELETE", "/mobile_push/v1.0/device", request -> {
            Iterator<Map.Entry<String, String>> registered = sessions.entrySet().iterator();
            while (registered.hasNext()) {
                Map.Entry<String, String> entry = registered.next();
                if (entry.getValue() != null && entry.getValue().equals(request.token())) {
                    devices.remove(entry.getKey());
                    registered.remove();
                }
            }
            return StandInHttpServer.Response.ok(new JSONObject());
        });
    }

    /** A device's key: app, account (user key or game account id) and token. */
    private static String key(JSONObject fields) {
        String account = fields.has("user_key") ? "user:" + fields.optString("user_key") : "game_account:" + fields.optString("game_account_id");
        return fields.optString("app_id") + "/" + account + "/" + fields.optString("device_token");
    }

    /** The fields beyond the device's identity are its options. */
    private static void putOptions(JSONObject device, JSONObject body) throws Exception {
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String name = keys.next();
            if (!java.util.Arrays.asList(IDENTITY).contains(name)) {
                device.put(name, body.get(name));
            }
        }
    }

    private static StandInHttpServer.Response unregistered() {
        return StandInHttpServer.Response.error(UNREGISTERED_DEVICE, "The device is not registered.");
    }
}
