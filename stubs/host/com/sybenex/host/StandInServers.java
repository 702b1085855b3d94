/*
 * Starts and stops the stand-in servers of the engine stand-in; each puts its URL into the
 * settings that scripts reach as ${name}.
 */
package com.sybenex.host;

import java.util.Map;

/**
 * Starts each server in turn, storing its URL in settings; configuration gets the settings filled
 * so far and lime gets the media URL first.
 */
public class StandInServers {
    public final PlatformApiServer api = new PlatformApiServer();
    public final CliGateServer cligate = new CliGateServer();
    public final ConfigurationServer configuration = new ConfigurationServer();
    public final CommunityServer community = new CommunityServer();
    public final LatencyServer latency = new LatencyServer();
    public final CrashReportServer crash = new CrashReportServer();
    public final MediaServer media = new MediaServer();
    public final LimeServer lime = new LimeServer(community, media);
    public final NemoServer nemo = new NemoServer();

    void start(Map<String, String> settings) throws Exception {
        settings.put("api_url", api.start());
        settings.put("cli_gate_url", cligate.start());
        settings.put("latency_server_url", latency.start() + "/servers");
        settings.put("configuration_url", configuration.start(settings));
        settings.put("community_url", community.start());
        settings.put("crash_url", crash.start());
        settings.put("media_url", media.start());
        lime.setMediaUrl(settings.get("media_url"));
        settings.put("media_key", media.issue("lobby", "game"));
        settings.put("lime_url", lime.start());
        settings.put("nemo_url", nemo.start());
    }

    void stop() {
        api.stop();
        cligate.stop();
        configuration.stop();
        community.stop();
        latency.stop();
        crash.stop();
        media.stop();
        lime.stop();
        nemo.stop();
    }
}
