/*
 * Stand-in for the platform API server (a game's server, not rebuilt): it answers the paths that
 * the mobile SDK calls (apigate/requests/Apis.java) with the fields the SDK's parsing code reads,
 * computed from each request.
 */
package com.sybenex.host;

public class PlatformApiServer extends StandInHttpServer {
    /** Sign-in, accounts and profile (AuthRoutes). */
    public final AuthRoutes auth = AuthRoutes.register(this);
    /** Logs, extras, coupons, shop, trade favorites, storage and daily stamps (GameServiceRoutes). */
    public final GameServiceRoutes services = GameServiceRoutes.register(this);
    /** Payments (MpayRoutes). */
    public final MpayRoutes mpay = MpayRoutes.register(this);

    public PlatformApiServer() {
        // NcPlatformSdk.callApi: the paths its whitelist lets through answer with what they got.
        route("*", "/(mobile_trade|yeti|virtual_currency|mobile_virtual_currency|mobile_purchase)/.*", request -> Response.ok(json(
                "method", request.method,
                "path", request.path,
                "query", new org.json.JSONObject(request.query),
                "body", request.json(),
                "app_id", request.claims().optString("iss"),
                "session", request.token())));
        PushRoutes.register(this);
        CampaignAndReviewRoutes.register(this);
        DeviceAuthRoutes.register(this);
    }
}
