/*
 * Stand-in for the latency server (a game's server, not rebuilt): its list names the servers a
 * device measures its latency to, here this server's own ping path, which answers at once.
 */
package com.sybenex.host;

public class LatencyServer extends StandInHttpServer {

    public LatencyServer() {
        // The list is the SDK's latency_server_url: each server with its region, its URL and
        // which of the two pings to run.
        route("GET", "/servers", request -> Response.ok(json("target_server_list", new org.json.JSONArray().put(json(
                "region_code", "local",
                "url", "http://" + request.header("Host") + "/ping",
                "ping", true,
                "http_ping", true)))));
        route("GET", "/ping", request -> Response.ok(json("pong", System.currentTimeMillis())));
    }
}
