/*
 * Base of the stand-in servers (a game's servers, not rebuilt): a JDK HTTP server on 127.0.0.1
 * with a free port, whose routes answer JSON computed from each request.
 */
package com.sybenex.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request is parsed into a Request and appended to requests before routing; a query key
 * without '=' maps to an empty string. Routes are tried in the order route() added them, and the
 * first whose method is equal or "*" and whose pattern matches the whole raw path answers, with
 * its capture groups in Request.groups. Answers run one at a time under the server's lock. A route
 * that throws becomes Response.error(9999, ...), no match gives 404, a 3xx answer's body is sent
 * as its Location, and every answer is labelled JSON.
 */
public abstract class StandInHttpServer {

    /** One request, as a route sees it. */
    public static class Request {
        public String method;
        public String path;
        public Map<String, String> query = new HashMap<>();
        public Map<String, List<String>> headers;
        public byte[] rawBody;
        /** The path's groups captured by the route's pattern. */
        public String[] groups;

        public String body() {
            return new String(rawBody, StandardCharsets.UTF_8);
        }

        /** The JSON body, or an empty object. */
        public JSONObject json() {
            try {
                return rawBody.length == 0 ? new JSONObject() : new JSONObject(body());
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (header.getKey() != null && header.getKey().equalsIgnoreCase(name)) {
                    return header.getValue().get(0);
                }
            }
            return null;
        }

        /** The claims of an "Authorization: JWT header.claims.signature" header, or an empty object. */
        public JSONObject claims() {
            String authorization = header("Authorization");
            if (authorization == null || !authorization.startsWith("JWT ")) {
                return new JSONObject();
            }
            String[] parts = authorization.substring(4).split("\\.");
            try {
                return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        /** The access token the request is signed with: the JWT's access_token or the bearer token. */
        public String token() {
            String authorization = header("Authorization");
            if (authorization != null && authorization.startsWith("Bearer ")) {
                return authorization.substring(7);
            }
            return claims().optString("access_token", null);
        }
    }

    /** An answer: an HTTP status and a body. */
    public static class Response {
        final int status;
        final String body;

        public Response(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Response ok(Object json) {
            return new Response(200, String.valueOf(json));
        }

        /** The servers' error answer: status 500 with the error code and its text. */
        public static Response error(int code, String text) {
            JSONObject error = new JSONObject();
            try {
                error.put("error", code);
                error.put("text", text);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return new Response(500, error.toString());
        }
    }

    public interface Route {
        Response answer(Request request) throws Exception;
    }

    private static class Entry {
        final String method;
        final Pattern pattern;
        final Route route;

        Entry(String method, Pattern pattern, Route route) {
            this.method = method;
            this.pattern = pattern;
            this.route = route;
        }
    }

    private final List<Entry> routes = new ArrayList<>();
    private HttpServer server;
    /** Every request the server got, in order, for the tests to read. */
    public final List<Request> requests = new ArrayList<>();

    /** Adds a route: method ("*" for any) and a regular expression over the whole path. */
    protected void route(String method, String pathPattern, Route route) {
        routes.add(new Entry(method, Pattern.compile(pathPattern), route));
    }

    public String start() throws IOException {
        server = create(new InetSocketAddress("127.0.0.1", 0));
        server.createContext("/", this::handle);
        server.start();
        return (server instanceof com.sun.net.httpserver.HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The server itself: plain HTTP unless a stand-in makes an HttpsServer. */
    protected HttpServer create(InetSocketAddress address) throws IOException {
        return HttpServer.create(address, 0);
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getRawPath();
        request.headers = exchange.getRequestHeaders();
        request.rawBody = readAll(exchange.getRequestBody());
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                request.query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        synchronized (requests) {
            requests.add(request);
        }

        Response response = new Response(404, "{\"error\":404,\"text\":\"no route\"}");
        for (Entry entry : routes) {
            Matcher matcher = entry.pattern.matcher(request.path);
            if ((entry.method.equals("*") || entry.method.equals(request.method)) && matcher.matches()) {
                request.groups = new String[matcher.groupCount()];
                for (int i = 0; i < request.groups.length; i++) {
                    request.groups[i] = matcher.group(i + 1);
                }
                try {
                    synchronized (this) {
                        response = entry.route.answer(request);
                    }
                } catch (Exception e) {
                    response = Response.error(9999, e.toString());
                }
                break;
            }
        }

        byte[] body = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        if (response.status / 100 == 3) {
            exchange.getResponseHeaders().set("Location", response.body);
        }
        exchange.sendResponseHeaders(response.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    protected static JSONObject json(Object... keysAndValues) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }
}
