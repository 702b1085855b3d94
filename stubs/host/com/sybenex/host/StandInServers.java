/*
 * Starts and stops the stand-in servers of the engine stand-in; each puts its URL into the
 * settings that scripts reach as ${name}.
 */
package com.sybenex.host;

import java.util.Map;

public class StandInServers {
    public final PlatformApiServer api = new PlatformApiServer();
    public final ConfigurationServer configuration = new ConfigurationServer();

    void start(Map<String, String> settings) throws Exception {
        settings.put("api_url", api.start());
        settings.put("configuration_url", configuration.start(settings));
    }

    void stop() {
        api.stop();
        configuration.stop();
    }
}
