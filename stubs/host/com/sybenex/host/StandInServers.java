/*
 * Starts and stops the stand-in servers of the engine stand-in; each puts its URL into the
 * settings that scripts reach as ${name}.
 */
package com.sybenex.host;

import java.util.Map;

public class StandInServers {
    public final PlatformApiServer api = new PlatformApiServer();
    public final CrashReportServer crash = new CrashReportServer();

    void start(Map<String, String> settings) throws Exception {
        settings.put("api_url", api.start());
        settings.put("crash_url", crash.start());
    }

    void stop() {
        api.stop();
        crash.stop();
    }
}
