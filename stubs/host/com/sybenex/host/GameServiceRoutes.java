/*
 * Stand-in for the platform API server's game services (a game's server, not rebuilt): map logs,
 * geolocation, abuse reports, device factors, coupons, the shop's limits, quotas, goods,
 * subscriptions and warehouse, mobile trade favorites, cloud storage and daily stamps. Each
 * member (session token) has its own state, so a later read returns what was sent before.
 * Errors are the server's error answer with one of the codes below.
 */
package com.sybenex.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Registers its handlers on a PlatformApiServer through register, which wires the log and extras
 * routes, then coupons and shop, then storage, then daily stamps, and returns the instance so its
 * logs list can be read after the run. Per-member state lives in the members map, keyed by the
 * request's token turned into a string and created on first use, so two requests with the same
 * token share their lists and maps. Answers are built with json from alternating keys and values;
 * page cuts a list by offset and count; decode undoes URL encoding in path segments. A stored
 * object whose expires_at has passed is removed the next time object looks it up. Goods, warehouse
 * items, subscriptions, purchase quotas and the rebilling count keep no state and always answer
 * empty lists or zero counts.
 */
public class GameServiceRoutes {
    public static final int INVALID_REQUEST = 40000;
    public static final int NOT_FOUND = 40400;
    public static final int ALREADY_EXISTS = 40900;
    /** The map log server's own code for a body without a log list (one of the SDK's map codes). */
    public static final int MAP_LOG_INVALID = 80001;
    /** Days of each daily stamp board. */
    public static final int STAMP_DAYS = 7;
    /** The limits a member can register: id and monthly amount. */
    private static final String[][] LIMITS = {{"limit_50000", "50000"}, {"limit_100000", "100000"}, {"limit_300000", "300000"}};

    /** What one member sent. */
    private static class Member {
        final List<JSONObject> coupons = new ArrayList<>();
        final List<JSONObject> reports = new ArrayList<>();
        final List<JSONObject> favorites = new ArrayList<>();
        final Map<String, JSONObject> buckets = new LinkedHashMap<>();
        final Map<String, Map<String, JSONObject>> objects = new HashMap<>();
        final Map<Integer, List<Integer>> stamps = new HashMap<>();
        JSONObject limit;
    }

    private final Map<String, Member> members = new HashMap<>();
    /** Every map log received, in order. */
    public final List<JSONObject> logs = java.util.Collections.synchronizedList(new ArrayList<>());

    private Member member(StandInHttpServer.Request request) {
        return members.computeIfAbsent(String.valueOf(request.token()), token -> new Member());
    }

    public static GameServiceRoutes register(PlatformApiServer server) {
        GameServiceRoutes routes = new GameServiceRoutes();
        routes.logsAndExtras(server);
        routes.couponsAndShop(server);
        routes.storage(server);
        routes.dailyStamps(server);
        return routes;
    }

    private void logsAndExtras(PlatformApiServer server) {
        // Map logs: {"log": [...]}; the answer counts them.
        server.route("POST", "/logs/v1.0/([^/]+)/logs", request -> {
            JSONArray list = request.json().optJSONArray("log");
            if (list == null) {
                return StandInHttpServer.Response.error(MAP_LOG_INVALID, json("code", MAP_LOG_INVALID).toString());
            }
            for (int i = 0; i < list.length(); i++) {
                logs.add(list.getJSONObject(i).put("app_id", request.groups[0]));
            }
            return StandInHttpServer.Response.ok(json("received", list.length()));
        });
        // Where the device is: the country asked for, else the region of the device's language
        // ("ko_KR" gives KR, "ko" none); the city only when asked for.
        server.route("GET", "/geolocations/v1.0/me", request -> {
            String language = String.valueOf(request.header("Accept-Language"));
            String region = language.contains("_") ? language.substring(language.indexOf('_') + 1) : "";
            String country = request.query.getOrDefault("country", "");
            return StandInHttpServer.Response.ok(json("country", country.isEmpty() ? region : country,
                    "city", request.query.getOrDefault("city", "")));
        });
        // Abuse reports: a reporter is restricted (code 1) once a report of the same category,
        // actor and channel is kept.
        server.route("POST", "/reports/v1.0/session/reports", request -> {
            Member member = member(request);
            JSONObject report = request.json().put("report_id", member.reports.size() + 1);
            member.reports.add(report);
            return StandInHttpServer.Response.ok(report);
        });
        server.route("GET", "/reports/v1.0/session/reports/restricted", request -> {
            int code = 0;
            for (JSONObject report : member(request).reports) {
                if (report.optString("category_type").equals(request.query.get("category_type"))
                        && report.optString("actor_type").equals(request.query.get("actor_type"))
                        && report.optString("channel_id").equals(request.query.get("channel_id"))) {
                    code = 1;
                }
            }
            return StandInHttpServer.Response.ok(json("restriction_code", code));
        });
        // Device factors: the base64 fingerprint must hold a JSON object; the device id follows
        // from its content.
        server.route("POST", "/device_id/v1.0/devices", request -> {
            byte[] fingerprint = Base64.getDecoder().decode(request.json().optString("device_fingerprint"));
            JSONObject factors = new JSONObject(new String(fingerprint, StandardCharsets.UTF_8));
            return StandInHttpServer.Response.ok(json("device_id", UUID.nameUUIDFromBytes(fingerprint).toString(),
                    "factor_count", factors.length()));
        });
    }

    private void couponsAndShop(PlatformApiServer server) {
        server.route("POST", "/mobile_coupon/v1.0/coupon/([^/]+)/redeem", request -> {
            Member member = member(request);
            String key = decode(request.groups[0]);
            for (JSONObject coupon : member.coupons) {
                if (coupon.getString("coupon_key").equals(key)) {
                    return StandInHttpServer.Response.error(ALREADY_EXISTS, "coupon already consumed: " + key);
                }
            }
            JSONObject coupon = request.json().put("coupon_key", key).put("consumed_at", System.currentTimeMillis());
            member.coupons.add(coupon);
            return StandInHttpServer.Response.ok(coupon);
        });
        server.route("GET", "/mobile_coupon/v1.0/user_coupons", request ->
                StandInHttpServer.Response.ok(page(member(request).coupons, "coupons",
                        (Integer.parseInt(request.query.get("page_index")) - 1) * Integer.parseInt(request.query.get("page_size")),
                        Integer.parseInt(request.query.get("page_size")))));

        server.route("GET", "/mobile_limit/v1.0/limits", request -> {
            JSONArray limits = new JSONArray();
            for (String[] limit : LIMITS) {
                limits.put(json("limit_id", limit[0], "amount", Integer.parseInt(limit[1])));
            }
            return StandInHttpServer.Response.ok(json("limits", limits));
        });
        server.route("GET", "/mobile_limit/v1.0/me/limits", request -> {
            JSONObject limit = member(request).limit;
            return StandInHttpServer.Response.ok(limit == null ? new JSONObject() : limit);
        });
        server.route("POST", "/mobile_limit/v1.0/me/limits", request -> {
            JSONObject body = request.json();
            for (String[] limit : LIMITS) {
                if (limit[0].equals(body.optString("limit_id"))) {
                    member(request).limit = body.put("amount", Integer.parseInt(limit[1]));
                    return StandInHttpServer.Response.ok(body);
                }
            }
            return StandInHttpServer.Response.error(NOT_FOUND, "no such limit: " + body.optString("limit_id"));
        });
        // Quotas of game goods (goods_ids) or of store goods (pg_goods_keys): nothing bought yet.
        server.route("POST", "/mobile_limit/v1.0/me/purchase_quota", request -> {
            JSONObject body = request.json();
            JSONArray ids = body.has("goods_ids") ? body.getJSONArray("goods_ids") : body.getJSONArray("pg_goods_keys");
            JSONArray quotas = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                quotas.put(json("goods_id", ids.get(i), "purchased_count", 0));
            }
            return StandInHttpServer.Response.ok(json("quotas", quotas));
        });
        server.route("GET", "/mobile_goods/v1.0/display_policies/goods", request ->
                StandInHttpServer.Response.ok(json("display_key", request.query.get("display_key"),
                        "currency_group_id", request.query.get("currency_group_id"), "goods", new JSONArray())));
        server.route("POST", "/mobile_warehouse/v1.0/my/items", request ->
                StandInHttpServer.Response.ok(json("page_index", request.json().optInt("page_index"),
                        "page_size", request.json().optInt("page_size"), "total_count", 0, "items", new JSONArray())));
        server.route("GET", "/mpay/v1.0/subscription/policies", request ->
                StandInHttpServer.Response.ok(json("pg_id", request.query.get("pg_id"), "subscriptions", new JSONArray())));
        server.route("GET", "/mpay/v1.0/subscription/me/subscriptions", request ->
                StandInHttpServer.Response.ok(json("subscriptions", new JSONArray())));
        server.route("GET", "/mpay/v1.0/payments/rebilling/count", request ->
                StandInHttpServer.Response.ok(json("count", 0)));

        // Trade favorites: a removal takes each favorite whose fields match the query.
        server.route("GET", "/mobile_trade/v2.0/me/favorites", request ->
                StandInHttpServer.Response.ok(json("favorites", new JSONArray(member(request).favorites))));
        server.route("POST", "/mobile_trade/v2.0/me/favorites", request -> {
            member(request).favorites.add(request.json());
            return StandInHttpServer.Response.ok(json("favorites", new JSONArray(member(request).favorites)));
        });
        server.route("DELETE", "/mobile_trade/v2.0/me/favorites", request -> {
            member(request).favorites.removeIf(favorite -> {
                for (Map.Entry<String, String> field : request.query.entrySet()) {
                    if (!field.getValue().equals(favorite.optString(field.getKey()))) {
                        return false;
                    }
                }
                return true;
            });
            return StandInHttpServer.Response.ok(json("favorites", new JSONArray(member(request).favorites)));
        });
    }

    private void storage(PlatformApiServer server) {
        String buckets = "/storage/v1.0/buckets";
        // The names of several objects: a JSON array of {"bucket_name", "name"}; missing ones are
        // left out.
        server.route("GET", buckets + "/objects;multi", request -> {
            JSONArray names = new JSONArray(request.query.get("bucket_objects"));
            JSONArray found = new JSONArray();
            for (int i = 0; i < names.length(); i++) {
                JSONObject object = object(member(request), names.getJSONObject(i).optString("bucket_name"), names.getJSONObject(i).optString("name"));
                if (object != null) {
                    found.put(object);
                }
            }
            return StandInHttpServer.Response.ok(json("bucket_objects", found));
        });
        server.route("GET", buckets, request -> StandInHttpServer.Response.ok(page(new ArrayList<>(member(request).buckets.values()),
                "buckets", Integer.parseInt(request.query.get("offset")), Integer.parseInt(request.query.get("count")))));
        server.route("*", buckets + "/([^/]+)", request -> {
            Member member = member(request);
            String name = decode(request.groups[0]);
            JSONObject bucket = member.buckets.get(name);
            if (request.method.equals("POST")) {
                if (bucket != null) {
                    return StandInHttpServer.Response.error(ALREADY_EXISTS, "bucket exists: " + name);
                }
                bucket = json("bucket_name", name, "metadata", request.json().opt("metadata"));
                member.buckets.put(name, bucket);
                member.objects.put(name, new LinkedHashMap<>());
                return StandInHttpServer.Response.ok(bucket);
            }
            if (bucket == null) {
                return StandInHttpServer.Response.error(NOT_FOUND, "no such bucket: " + name);
            }
            if (request.method.equals("DELETE")) {
                member.buckets.remove(name);
                member.objects.remove(name);
            }
            return StandInHttpServer.Response.ok(new JSONObject(bucket.toString()).put("object_count", member.objects.getOrDefault(name, new HashMap<>()).size()));
        });
        server.route("GET", buckets + "/([^/]+)/objects", request -> {
            Map<String, JSONObject> objects = member(request).objects.get(decode(request.groups[0]));
            if (objects == null) {
                return StandInHttpServer.Response.error(NOT_FOUND, "no such bucket: " + decode(request.groups[0]));
            }
            List<JSONObject> alive = new ArrayList<>();
            for (String name : new ArrayList<>(objects.keySet())) {
                JSONObject object = object(member(request), decode(request.groups[0]), name);
                if (object != null) {
                    alive.add(object);
                }
            }
            return StandInHttpServer.Response.ok(page(alive, "bucket_objects",
                    Integer.parseInt(request.query.get("offset")), Integer.parseInt(request.query.get("count"))));
        });
        // One object: added (POST), updated with an expiry in seconds, 0 for none (PUT), read
        // (GET) or removed (DELETE).
        server.route("*", buckets + "/([^/]+)/objects/([^/]+)", request -> {
            Member member = member(request);
            String bucketName = decode(request.groups[0]);
            String name = decode(request.groups[1]);
            Map<String, JSONObject> objects = member.objects.get(bucketName);
            if (objects == null) {
                return StandInHttpServer.Response.error(NOT_FOUND, "no such bucket: " + bucketName);
            }
            JSONObject object = object(member, bucketName, name);
            JSONObject body = request.json();
            if (request.method.equals("POST")) {
                if (object != null) {
                    return StandInHttpServer.Response.error(ALREADY_EXISTS, "object exists: " + name);
                }
                object = json("bucket_name", bucketName, "name", name, "value", body.optString("value"),
                        "metadata", body.opt("metadata"), "expiration_seconds", 0);
                objects.put(name, object);
                return StandInHttpServer.Response.ok(object);
            }
            if (object == null) {
                return StandInHttpServer.Response.error(NOT_FOUND, "no such object: " + name);
            }
            if (request.method.equals("PUT")) {
                int seconds = body.optInt("expiration_seconds");
                object.put("value", body.optString("value")).put("expiration_seconds", seconds)
                        .put("expires_at", seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000L);
            } else if (request.method.equals("DELETE")) {
                objects.remove(name);
            }
            return StandInHttpServer.Response.ok(object);
        });
    }

    /** The object, or null when it is missing or its expiry has passed (it is then dropped). */
    private static JSONObject object(Member member, String bucketName, String name) {
        Map<String, JSONObject> objects = member.objects.get(bucketName);
        JSONObject object = objects == null ? null : objects.get(name);
        if (object != null && object.optLong("expires_at") != 0 && object.optLong("expires_at") <= System.currentTimeMillis()) {
            objects.remove(name);
            return null;
        }
        return object;
    }

    private void dailyStamps(PlatformApiServer server) {
        // Each board has one reward a day for STAMP_DAYS days; a compact policy leaves them out.
        server.route("POST", "/mobile_daily_dash/v1.0/policies/list", request -> {
            JSONObject body = request.json();
            JSONArray ids = body.getJSONArray("daily_dash_ids");
            JSONArray policies = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject policy = json("daily_dash_id", ids.getInt(i), "days", STAMP_DAYS);
                if (!body.optBoolean("is_compact")) {
                    JSONArray rewards = new JSONArray();
                    for (int day = 1; day <= STAMP_DAYS; day++) {
                        rewards.put(json("day", day, "reward_id", ids.getInt(i) * 100 + day));
                    }
                    policy.put("rewards", rewards);
                }
                policies.put(policy);
            }
            return StandInHttpServer.Response.ok(json("policies", policies));
        });
        server.route("POST", "/mobile_daily_dash/v1.0/me/boards", request -> {
            JSONArray ids = request.json().getJSONArray("daily_dash_ids");
            JSONArray boards = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                List<Integer> taken = member(request).stamps.getOrDefault(ids.getInt(i), new ArrayList<>());
                boards.put(json("daily_dash_id", ids.getInt(i), "stamped_days", taken.size(), "taken_days", new JSONArray(taken)));
            }
            return StandInHttpServer.Response.ok(json("boards", boards));
        });
        // Each target {"daily_dash_id", "day"} is checked before any is taken: a day out of the
        // board or one already taken refuses them all.
        server.route("POST", "/mobile_daily_dash/v1.0/me/rewards", request -> {
            Member member = member(request);
            JSONArray targets = request.json().getJSONArray("target_rewards");
            for (int i = 0; i < targets.length(); i++) {
                int id = targets.getJSONObject(i).optInt("daily_dash_id");
                int day = targets.getJSONObject(i).optInt("day");
                if (day < 1 || day > STAMP_DAYS) {
                    return StandInHttpServer.Response.error(INVALID_REQUEST, "no such day: " + day);
                }
                if (member.stamps.getOrDefault(id, new ArrayList<>()).contains(day)) {
                    return StandInHttpServer.Response.error(ALREADY_EXISTS, "reward already taken: " + id + "/" + day);
                }
            }
            JSONArray rewards = new JSONArray();
            for (int i = 0; i < targets.length(); i++) {
                int id = targets.getJSONObject(i).optInt("daily_dash_id");
                int day = targets.getJSONObject(i).optInt("day");
                member.stamps.computeIfAbsent(id, key -> new ArrayList<>()).add(day);
                rewards.put(json("daily_dash_id", id, "day", day, "reward_id", id * 100 + day));
            }
            return StandInHttpServer.Response.ok(json("rewards", rewards));
        });
    }

    /** One page of a list: {name: [...], "total_count": n}. */
    private static JSONObject page(List<JSONObject> list, String name, int offset, int count) throws Exception {
        JSONArray items = new JSONArray();
        for (int i = Math.max(offset, 0); i < Math.min(offset + count, list.size()); i++) {
            items.put(list.get(i));
        }
        return json(name, items, "total_count", list.size());
    }

    private static String decode(String segment) throws Exception {
        return URLDecoder.decode(segment, "UTF-8");
    }

    private static JSONObject json(Object... keysAndValues) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }
}
