/*
 * Stand-in for the game's configuration server (a game's server, not rebuilt): it answers the
 * paths of apigate/requests/ConfigRequest. The policy key is a symmetric key it makes for each app
 * and sends RSA-encrypted with a key pair made for this stand-in; BaseNdk's native part (shadowed
 * in NativeShadows) hands the SDK the matching private key. The configuration and the maintenance
 * information are computed from the request and the stand-in servers' settings, and sent
 * AES-encrypted with the app's symmetric key, as ConfigManager decrypts them. A version that is
 * not digits and dots is one the server does not know (error 13001); "maintenance" holds the
 * operator's maintenance notice while the servers are under maintenance.
 */
package com.sybenex.host;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class ConfigurationServer extends StandInHttpServer {

    private static final int ERR_NOT_EXISTED_VERSION = 13001;
    private static final int ERR_NO_POLICY_KEY = 13002;

    private static KeyPair keyPair;

    /** The operator's maintenance notice, or null when the service runs. */
    public volatile String maintenance;

    private final Map<String, String> symmetricKeys = new HashMap<>();
    private Map<String, String> settings = new HashMap<>();

    public ConfigurationServer() {
        route("GET", "/MobileAppConfigSdk/app/key", request -> {
            String appId = request.query.get("app_id");
            String key = symmetricKeys.computeIfAbsent(appId, id -> newSymmetricKey());
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, keyPair().getPublic());
            return Response.ok(json("value", Base64.getEncoder().encodeToString(rsa.doFinal(key.getBytes(StandardCharsets.UTF_8)))));
        });
        route("GET", "/MobileAppConfigSdk/app/policy", request -> {
            String appId = request.query.get("app_id");
            String version = request.query.get("app_version");
            Response refused = refuse(appId, version);
            if (refused != null) {
                return refused;
            }
            String apiUrl = settings.get("api_url");
            JSONObject mobile = json("store_app_url", "market://details?id=" + appId);
            if (settings.containsKey("cli_gate_url")) {
                mobile.put("cli_gate_url", settings.get("cli_gate_url"));
            }
            JSONObject configuration = json(
                    "api_gate", apiUrl,
                    "login_web", apiUrl + "/login",
                    "custom_data", json(
                            "app_version", version,
                            "app_config_type", request.query.get("app_config_type"),
                            "patch_url", apiUrl + "/patches/" + appId + "/" + version),
                    "ncmobile_custom_data", mobile);
            return encrypted(appId, configuration);
        });
        route("POST", "/MobileAppConfigSdk/app/policy/maintenance", request -> {
            JSONObject body = request.json();
            String appId = body.optString("app_id");
            Response refused = refuse(appId, body.optString("app_version"));
            if (refused != null) {
                return refused;
            }
            String notice = maintenance;
            return encrypted(appId, json(
                    "service_status", notice == null ? 1 : 2,
                    "message", notice == null ? "" : notice,
                    "language_code", body.optString("language_code")));
        });
    }

    /** Starts the server; its answers read the stand-in servers' settings (api_url, cli_gate_url). */
    String start(Map<String, String> settings) throws java.io.IOException {
        this.settings = settings;
        return start();
    }

    /** The private key of the stand-in's key pair, as BaseNdk hands it: base64 PKCS#8. */
    public static String privateKey() throws Exception {
        return Base64.getEncoder().encodeToString(keyPair().getPrivate().getEncoded());
    }

    private static synchronized KeyPair keyPair() throws Exception {
        if (keyPair == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        }
        return keyPair;
    }

    private Response refuse(String appId, String version) {
        if (version == null || !version.matches("\\d+(\\.\\d+)*")) {
            return Response.error(ERR_NOT_EXISTED_VERSION, "No policy for app version " + version);
        }
        if (!symmetricKeys.containsKey(appId)) {
            return Response.error(ERR_NO_POLICY_KEY, "No policy key was issued to app " + appId);
        }
        return null;
    }

    private Response encrypted(String appId, JSONObject data) throws Exception {
        byte[] key = symmetricKeys.get(appId).getBytes(StandardCharsets.UTF_8);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return Response.ok(json("value", Base64.getEncoder().encodeToString(aes.doFinal(data.toString().getBytes(StandardCharsets.UTF_8)))));
    }

    private static String newSymmetricKey() {
        String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append(letters.charAt(random.nextInt(letters.length())));
        }
        return key.toString();
    }
}
