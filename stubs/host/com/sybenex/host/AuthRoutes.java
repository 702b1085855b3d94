/*
 * Stand-in for the platform's sign-in, account and profile service (a game's server, not rebuilt),
 * as routes of the stand-in platform API server: guest tokens, login sessions and sessions,
 * authn tokens, account transfer, the user's profile, accounts and profile images (with the file
 * server the images are uploaded to), backup auth and app tokens. It also serves the login web pages the SDK
 * opens in its web view (login_web_url, thirdparty_auth_web_url and sign_up_policy_url point
 * here): each answers with a redirect to the page's return URL, as the page does once the user
 * has signed in. Accounts, sessions, codes and images are made from the requests and kept, so
 * later calls answer from them.
 */
package com.sybenex.host;

import com.sybenex.host.StandInHttpServer.Request;
import com.sybenex.host.StandInHttpServer.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthRoutes {

    /** One user with one game account; provider is how it signs in ("guest", "plaync", "twitter"...). */
    static class Account {
        String userId;
        String gameAccountId;
        String provider;
        String loginName;
        String userName;
        JSONObject image;
        final Map<String, JSONObject> backupAuth = new HashMap<>();
    }

    static class Session {
        final Account account;
        final String secret;
        final boolean persistent;
        boolean expired;

        Session(Account account, String secret, boolean persistent) {
            this.account = account;
            this.secret = secret;
            this.persistent = persistent;
        }
    }

    /** An error answer thrown from deep inside a route. */
    static class Failure extends Exception {
        final Response response;

        Failure(int code, String text) {
            this(Response.error(code, text));
        }

        Failure(Response response) {
            super(response.body);
            this.response = response;
        }
    }

    interface Handler {
        Object answer(Request request) throws Exception;
    }

    private int next = 1;
    private final List<Account> accounts = new ArrayList<>();
    /** Sign-in credentials ("provider:token", or a guest token) to their account. */
    private final Map<String, Account> credentials = new HashMap<>();
    private final Map<String, Account> guestTokens = new HashMap<>();
    /** Login session token to {account, login_session_id, persistent}. */
    private final Map<String, Object[]> loginSessions = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Sign-up session to the plaync token that is not yet a game account. */
    private final Map<String, String> signUps = new HashMap<>();
    /** Transfer token secret to {token_id, account whose game account moves}. */
    private final Map<String, Object[]> transfers = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    /** Backup-auth step session to {user id, auth type, step}. */
    private final Map<String, String[]> backupSteps = new HashMap<>();
    /** App access token to the app it was handed out for. */
    public final Map<String, String> appTokens = new HashMap<>();

    static AuthRoutes register(PlatformApiServer server) {
        AuthRoutes routes = new AuthRoutes();
        routes.routes(server);
        return routes;
    }

    /**
     * Ends the short life of every session now alive, as time does: a persistent (long) session
     * then answers 3325 until it is refreshed with its secret, any other 3100.
     */
    public void expireSessions() {
        for (Session session : sessions.values()) {
            session.expired = true;
        }
    }

    private void routes(PlatformApiServer server) {
        // The app's own token, asked for before any login (grant_type 2): the game services take
        // it as they take a session.
        on(server, "POST", "/oauth2/v1.0/token", request -> {
            String appId = request.json().optString("app_id");
            String token = "app-" + appId + "-" + next++;
            appTokens.put(token, appId);
            return json("access_token", token);
        });

        // Sessions.
        on(server, "POST", "/sessions/v1.0/guest_token", request -> {
            String token = "guest-" + request.json().optString("app_id") + "-" + next++;
            guestTokens.put(token, null);
            return json("authn_token", token);
        });
        on(server, "POST", "/sessions/v1.0/login_sessions;token", this::loginSession);
        on(server, "POST", "/sessions/v1.0/sessions", request -> {
            Object[] login = loginSessions.remove(request.token());
            if (login == null || !((String) login[1]).equals(request.json().optString("login_session_id"))) {
                throw new Failure(3102, "login session not found");
            }
            return session((Account) login[0], (Boolean) login[2]);
        });
        on(server, "POST", "/sessions/v1.0/authn_token", request -> {
            Account account = account(request);
            String token = "authn-" + next++;
            credentials.put(":" + token, account);
            return json("authn_token", token, "app_id", request.json().optString("app_id"));
        });
        on(server, "GET", "/sessions/v1.0/([^/;]+)", request -> {
            Account account = account(request);
            return user(account).put("session", request.groups[0]);
        });
        on(server, "POST", "/sessions/v1.0/([^/;]+)", request -> {
            Session old = sessions.get(request.groups[0]);
            if (old == null || !old.secret.equals(request.json().optString("session_secret"))) {
                throw new Failure(3101, "session is not valid");
            }
            sessions.remove(request.groups[0]);
            return session(old.account, old.persistent);
        });
        on(server, "DELETE", "/sessions/v1.0/([^/;]+)", request -> {
            account(request);
            sessions.remove(request.token());
            return new JSONObject();
        });

        // Account transfer.
        on(server, "GET", "/users/v1.0/me/game_accounts/move;check", request ->
                json("is_user_changeable", account(request).gameAccountId != null ? 1 : 0));
        on(server, "POST", "/users/v1.0/me/game_accounts/move;start", request -> {
            Account account = account(request);
            String secret = String.format("%08d", (next++ * 7919L) % 100000000L);
            String tokenId = "move-" + next++;
            transfers.put(secret, new Object[]{tokenId, account});
            return json("token_id", tokenId, "token_secret", secret);
        });
        on(server, "POST", "/users/v1.0/me/game_accounts/move;end", request -> {
            Account account = account(request);
            JSONObject body = request.json();
            Object[] transfer = transfers.get(body.optString("token_secret"));
            if (transfer == null || (body.has("token_id") && !transfer[0].equals(body.optString("token_id")))) {
                throw new Failure(3301, "transfer token not found");
            }
            transfers.remove(body.optString("token_secret"));
            Account from = (Account) transfer[1];
            if (from == account) {
                throw new Failure(3780, "identical user");
            }
            account.gameAccountId = from.gameAccountId;
            account.image = from.image;
            from.gameAccountId = "ga-" + next++;
            from.image = null;
            return json("game_account_id", account.gameAccountId);
        });
        on(server, "GET", "/users/v1.0/me/game_accounts/([^/;]+)", request -> {
            account(request);
            Object[] transfer = transfers.get(request.groups[0]);
            if (transfer == null) {
                throw new Failure(3301, "transfer code not found");
            }
            Account from = (Account) transfer[1];
            return json("game_account_id", from.gameAccountId, "user_name", from.userName, "login_name", from.loginName);
        });

        // The user.
        on(server, "GET", "/users/v1.0/me/user_profile", request -> {
            Account account = account(request);
            return json("user_id", account.userId, "game_account_id", account.gameAccountId,
                    "user_name", account.userName, "login_name", account.loginName,
                    "profile_image", account.image == null ? JSONObject.NULL : account.image);
        });
        on(server, "GET", "/users/v1.0/me", request -> {
            Account account = account(request);
            String only = request.query.get("auth_provider_code");
            JSONArray external = new JSONArray();
            if (!isPlaync(account) && (only == null || only.equals(account.provider))) {
                external.put(json("auth_provider_code", account.provider, "external_account_name", account.userName));
            }
            return json("user_name", account.userName, "login_name", account.loginName,
                    "is_login_name_validated", isPlaync(account) ? "1" : "0", "external_accounts", external);
        });
        on(server, "GET", "/users/v1.0/me/games/([^/]+)/accounts", request -> {
            Account account = account(request);
            return new JSONArray().put(json("game_code", request.groups[0], "game_account_id", account.gameAccountId,
                    "user_name", account.userName));
        });
        on(server, "GET", "/account/v1.0/me/user_credentials", request -> {
            Account account = account(request);
            return json("user_credentials", new JSONArray().put(json("user_credential_code", credentialCode(account),
                    "display_name", account.userName)));
        });
        on(server, "GET", "/account/v1.0/me/user_credentials/([^/]+)", request ->
                json("user_credential_code", request.groups[0], "display_name", account(request).userName));

        // Profile images: a token names the file server's upload URL; the uploaded file's id is then
        // set as the game account's image.
        on(server, "POST", "/profileimage/v1.0/token", request -> {
            account(request);
            return json("upload_url", base(request) + "/fileserver/upload");
        });
        on(server, "POST", "/fileserver/upload", request -> {
            byte[] file = part(request, "attachment");
            if (file == null || file.length == 0) {
                return json("successed", "EXCEED_FILE_SIZE");
            }
            String id = "file-" + next++;
            files.put(id, file);
            return json("successed", "true", "id", id);
        });
        on(server, "POST", "/profileimage/v1.0/my/game_profile_images/([^/]+)", request -> {
            Account account = mine(request);
            JSONObject image = request.json();
            if ("fileserver".equals(image.optString("image_type"))) {
                byte[] file = files.get(image.optString("image_key"));
                if (file == null) {
                    throw new Failure(3010, "image file not found");
                }
                image.put("image_url", "data:image/png;base64," + Base64.getEncoder().encodeToString(file));
            }
            account.image = image.put("game_account_id", account.gameAccountId);
            return account.image;
        });
        on(server, "DELETE", "/profileimage/v1.0/my/game_profile_images/([^/]+)", request -> {
            mine(request).image = null;
            return new JSONObject();
        });
        on(server, "GET", "/profileimage/v1.0/game_profile_images/([^/]+)", request -> {
            account(request);
            for (Account account : accounts) {
                if (request.groups[0].equals(account.gameAccountId) && account.image != null) {
                    return account.image;
                }
            }
            throw new Failure(3010, "no profile image");
        });

        // Backup auth: a credential registered in two steps; authentication repeats it.
        on(server, "GET", "/backup_auth/v1.0/my/auth_types", request -> {
            Account account = account(request);
            JSONArray types = new JSONArray();
            for (String type : new String[]{"email", "pin"}) {
                types.put(json("auth_type", type, "registered", account.backupAuth.containsKey(type)));
            }
            return json("auth_types", types);
        });
        on(server, "GET", "/backup_auth/v1.0/my/auth_types/([^/]+)/info", request -> {
            Account account = account(request);
            String type = authType(request);
            return json("auth_type", type, "registered", account.backupAuth.containsKey(type));
        });
        on(server, "POST", "/backup_auth/v1.0/my/auth_types/([^/]+)/(register|auth);start", request -> {
            Account account = account(request);
            String type = authType(request);
            if (request.groups[1].equals("auth") && !account.backupAuth.containsKey(type)) {
                throw new Failure(3002, type + " is not registered");
            }
            String step = "backup-" + next++;
            backupSteps.put(step, new String[]{account.userId, type, request.groups[1]});
            return json("session", step, "auth_type", type);
        });
        on(server, "POST", "/backup_auth/v1.0/my/auth_types/([^/]+)/(register|auth);finish", request -> {
            Account account = account(request);
            JSONObject params = request.json();
            String[] step = backupSteps.remove(params.optString("session"));
            if (step == null || !step[0].equals(account.userId) || !step[1].equals(request.groups[0]) || !step[2].equals(request.groups[1])) {
                throw new Failure(3303, "backup auth session is not valid");
            }
            params.remove("session");
            if (step[2].equals("register")) {
                account.backupAuth.put(step[1], params);
                return json("auth_type", step[1], "registered", true);
            }
            if (!params.toString().equals(account.backupAuth.get(step[1]).toString())) {
                throw new Failure(3303, "backup auth does not match");
            }
            return json("auth_type", step[1], "authenticated", true, "user_id", account.userId);
        });

        // The login web pages: each signs the user named by the page's form in and goes back to the
        // SDK's return URL.
        on(server, "GET", "/login/signin", request -> redirect(request.query.get("return_url"),
                "authn_token", "plaync-" + request.query.getOrDefault("login_name", "player")));
        on(server, "GET", "/(twitter|line|appleid)/login/authntoken", request -> redirect(request.query.get("return_uri"),
                "authn_token", request.groups[0] + "-" + request.query.getOrDefault("login_name", "player")));
        on(server, "GET", "/signup/proc", request -> {
            String playncToken = signUps.remove(request.query.get("signup_session"));
            if (playncToken == null) {
                return new Response(200, "<html>The sign-up session has ended.</html>");
            }
            String loginToken = "signup-" + next++;
            credentials.put("np:account:" + loginToken, account("plaync", playncToken));
            return redirect(request.query.get("signup_return_url"), "login_token", loginToken);
        });
    }

    /**
     * A login session for the authn token: a guest token the server gave, a plaync token (a new
     * plaync user first signs up on the sign-up policy page: 24900), a token of signed-up plaync
     * user or an authn token, or an external provider's token, which makes its account at first.
     */
    private Object loginSession(Request request) throws Exception {
        JSONObject body = request.json();
        String provider = body.optString("auth_provider_code");
        String token = body.optString("authn_token");
        Account account;
        if (token.isEmpty()) {
            throw new Failure(3301, "authn token not found");
        } else if (provider.equals("guest")) {
            if (!guestTokens.containsKey(token)) {
                throw new Failure(3002, "guest account not found");
            }
            account = guestTokens.get(token);
            if (account == null) {
                account = newAccount("guest", null, "Guest" + (accounts.size() + 1));
                guestTokens.put(token, account);
            }
        } else if (provider.isEmpty() || provider.equals("np:account")) {
            account = credentials.get(provider + ":" + token);
            if (account == null && provider.isEmpty() && token.startsWith("plaync-")) {
                account = credentials.get("plaync:" + token);
                if (account == null) {
                    String signUp = "signup-session-" + next++;
                    signUps.put(signUp, token);
                    JSONObject error = json("error", 24900, "text", "sign up required", "signup_session", signUp);
                    throw new Failure(new Response(500, error.toString()));
                }
            }
            if (account == null) {
                throw new Failure(3303, "authn token is not valid");
            }
        } else {
            account = account(provider, token);
        }
        String loginSession = "login-" + next++;
        String loginSessionId = "lsid-" + next++;
        loginSessions.put(loginSession, new Object[]{account, loginSessionId, body.optInt("persistent") == 1});
        return json("session", loginSession, "login_session_id", loginSessionId);
    }

    private Account account(String provider, String token) {
        Account account = credentials.get(provider + ":" + token);
        if (account == null) {
            String name = token.contains("-") ? token.substring(token.indexOf('-') + 1) : token;
            account = newAccount(provider, provider.equals("plaync") ? name + "@portal.example" : null, name);
            credentials.put(provider + ":" + token, account);
        }
        return account;
    }

    private Account newAccount(String provider, String loginName, String userName) {
        Account account = new Account();
        int n = next++;
        account.userId = "user-" + n;
        account.gameAccountId = "ga-" + n;
        account.provider = provider;
        account.loginName = loginName == null ? "" : loginName;
        account.userName = userName;
        accounts.add(account);
        return account;
    }

    private JSONObject session(Account account, boolean persistent) throws Exception {
        String session = "session-" + next++;
        Session kept = new Session(account, "secret-" + next++, persistent);
        sessions.put(session, kept);
        JSONObject answer = user(account).put("session", session).put("session_secret", kept.secret);
        return answer.put("user_credential_code", credentialCode(account));
    }

    private JSONObject user(Account account) throws Exception {
        JSONObject user = json("user_id", account.userId, "game_account_id", account.gameAccountId,
                "login_name", account.loginName, "user_name", account.userName);
        if (!isPlaync(account)) {
            user.put("external_account", json("auth_provider_code", account.provider, "external_account_name", account.userName));
        }
        return user;
    }

    /** The account of the request's session; an unknown session answers 3102, an ended one 3325 or 3100. */
    private Account account(Request request) throws Failure {
        Session session = sessions.get(request.token());
        if (session == null) {
            throw new Failure(3102, "session not found");
        }
        if (session.expired) {
            throw session.persistent ? new Failure(3325, "persistent session must be refreshed") : new Failure(3100, "session timed out");
        }
        return session.account;
    }

    /** The session's account, which must own the game account named in the path. */
    private Account mine(Request request) throws Failure {
        Account account = account(request);
        if (!request.groups[0].equals(account.gameAccountId)) {
            throw new Failure(49, "not your game account");
        }
        return account;
    }

    private static String authType(Request request) throws Failure {
        String type = request.groups[0];
        if (!type.equals("email") && !type.equals("pin")) {
            throw new Failure(3010, "unknown auth type " + type);
        }
        return type;
    }

    private static boolean isPlaync(Account account) {
        return account.provider.equals("plaync");
    }

    private static String credentialCode(Account account) {
        return isPlaync(account) ? "np_email" : account.provider;
    }

    private static String base(Request request) {
        return "http://" + request.header("Host");
    }

    private static Response redirect(String returnUrl, String key, String value) throws Exception {
        String url = URLDecoder.decode(returnUrl, "UTF-8");
        String location = url + (url.contains("?") ? "&" : "?") + key + "=" + URLEncoder.encode(value, "UTF-8");
        return new Response(302, location);
    }

    /** The bytes of a multipart/form-data part. */
    private static byte[] part(Request request, String name) {
        String type = request.header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String body = new String(request.rawBody, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd > 0 && part.substring(0, headersEnd).contains("name=\"" + name + "\"")) {
                String content = part.substring(headersEnd + 4);
                content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static void on(PlatformApiServer server, String method, String path, Handler handler) {
        server.route(method, path, request -> {
            try {
                Object answer = handler.answer(request);
                return answer instanceof Response ? (Response) answer : Response.ok(answer);
            } catch (Failure failure) {
                return failure.response;
            }
        });
    }

    private static JSONObject json(Object... keysAndValues) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }
}
