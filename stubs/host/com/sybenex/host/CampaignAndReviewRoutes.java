/*
 * Stand-in for the platform API server's campaign and good-review services (a game's server, not
 * rebuilt). Campaigns: the game operator's campaigns, as this stand-in holds them ("lobby" shows two
 * web campaigns in the SDK's dialog, "shop" hands one native campaign to the game, other
 * placements have none), less the ids the request excepts; page URLs point at the server the
 * request reached. Good reviews: a session may write one review; the server keeps what it is sent.
 */
package com.sybenex.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CampaignAndReviewRoutes {

    static void register(PlatformApiServer server) {
        server.route("GET", "/campaigns/v1.0/[^/]+/placements", request -> {
            JSONArray placements = new JSONArray();
            String place = request.query.get("place");
            if (place != null && !place.isEmpty()) {
                for (String placement : place.split(",")) {
                    placements.put(placement(request, placement));
                }
            }
            return StandInHttpServer.Response.ok(placements);
        });
        server.route("GET", "/campaigns/v1.0/[^/]+", request ->
                StandInHttpServer.Response.ok(placement(request, request.query.get("place"))));

        Map<String, JSONObject> reviews = new HashMap<>();
        server.route("GET", "/good_reviews/v2.0/reviews/me/status", request ->
                StandInHttpServer.Response.ok(new JSONObject().put("can_write", !reviews.containsKey(request.token()))));
        server.route("POST", "/good_reviews/v2.0/reviews", request -> {
            reviews.put(request.token(), request.json());
            return StandInHttpServer.Response.ok(request.json());
        });
    }

    private static JSONObject placement(StandInHttpServer.Request request, String placement) throws Exception {
        String pages = "http://" + request.header("Host") + "/campaigns/pages/";
        JSONArray campaigns = new JSONArray();
        String display = "sdk";
        if ("lobby".equalsIgnoreCase(placement)) {
            campaigns.put(campaign("lobby-event", 1, 1, 10, new JSONObject()
                    .put("url", pages + "lobby-event").put("uTitle", "Do not show for a day").put("uDate", 1)));
            campaigns.put(campaign("lobby-sale", 1, 2, 20, new JSONObject()
                    .put("url", pages + "lobby-sale").put("bTitle", "Sale")));
        } else if ("shop".equalsIgnoreCase(placement)) {
            display = "client";
            campaigns.put(campaign("shop-bundle", 2, 1, 0, new JSONObject()
                    .put("title", "Starter bundle").put("image_url", pages + "shop-bundle.png")));
        }

        String except = request.query.get("except");
        List<String> excepted = Arrays.asList(except == null ? new String[0] : except.split(","));
        JSONArray shown = new JSONArray();
        for (int i = 0; i < campaigns.length(); i++) {
            if (!excepted.contains(campaigns.getJSONObject(i).getString("id"))) {
                shown.put(campaigns.getJSONObject(i));
            }
        }
        return new JSONObject().put("placement", placement).put("display", display).put("campaigns", shown);
    }

    private static JSONObject campaign(String id, int type, int order, int template, JSONObject values) throws Exception {
        return new JSONObject().put("id", id).put("eType", type).put("order", order).put("template", template)
                .put("alpha", 100).put("values", values);
    }
}
