package com.sybenex.crashreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sybenex.host.CrashReportServer;
import com.sybenex.host.Engine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The crash reporter's jobs from the start: the engine stand-in calls NCCREnginePlugin as the
 * engine does, and the stand-in crash server gets the reports.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterStartTest {
    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        // Clears any reporter left by an earlier test in the same JVM.
        dropReporter();
    }

    @After
    public void stop() {
        engine.stop();
    }

    @Test
    public void initializeFetchesThePropertiesAndSendsTheRunInfo() throws Exception {
        // InitNccr takes a JSON array of the server URL and the sampling rate; here 40, which
        // GetSamplingRate returns below.
        assertEquals(true, engine.call("NCCREnginePlugin", "InitNccr", "[\"" + engine.setting("crash_url") + "\", 40]").returned);

        JSONObject runInfo = await(engine.servers.crash, "run-info", 1).get(0);
        String packageName = engine.game.getPackageName();
        assertEquals(packageName, runInfo.getJSONObject("app").getString("appId"));
        // The deviceId is 32 characters long.
        assertEquals(32, runInfo.getJSONObject("session").getString("deviceId").length());
        // The first request the server records is the properties fetch for "<package>:1", made
        // before the run-info upload.
        assertEquals("/cr/v1.0/" + packageName + ":1/properties", engine.servers.crash.requests.get(0).path);
        assertEquals(40, NCCrashReporter.getInstance().GetSamplingRate());
    }

    @Test
    public void handledExceptionSendsTheDeviceLogcatBreadcrumbsExtraDataAndVersion() throws Exception {
        initialize();
        // Each line names a plugin method and passes the rest of the line as its argument: plain
        // text, a JSON object or a JSON array.
        engine.run("NCCREnginePlugin.LeaveBreadCrumb entered the dungeon");
        engine.run("NCCREnginePlugin.SetAppExtraData {\"level\":3}");
        engine.run("NCCREnginePlugin.UpdateAppVersion [\"1.2.0\", \"120\"]");
        engine.run("NCCREnginePlugin.HandledExceptionLog java.lang.IllegalStateException: no save slot");

        JSONObject report = await(engine.servers.crash, "crash", 1).get(0);
        JSONObject crash = report.getJSONObject("crash");
        assertTrue(crash.getBoolean("isHandled"));
        assertEquals("java.lang.IllegalStateException: no save slot", crash.getJSONArray("data").getString(0));
        assertTrue(crash.getString("log").contains("V/NCCR(")); // the device's logcat
        assertTrue(crumbs(crash).contains("entered the dungeon"));
        assertEquals(3, report.getJSONObject("app").getJSONObject("extra").getInt("level"));
        assertEquals("1.2.0", report.getJSONObject("app").getString("version"));
        assertEquals("120", report.getJSONObject("app").getString("build"));
        // The report's system section lists the CPU's cores.
        assertTrue(report.getJSONObject("system").getJSONObject("cpu").has("cores"));
        // The run-info upload, measured on the reporter's own HTTPS socket.
        JSONObject request = crash.getJSONArray("network_requests").getJSONObject(0);
        assertTrue(request.getString("url").endsWith("/cr/v1.0/run-info"));
        assertEquals("POST", request.getString("httpMethod"));
        // The recorded request is a POST that got status 200.
        assertEquals(200, request.getInt("httpStatusCode"));
    }

    @Test
    public void pausedReporterKeepsNoBreadcrumbsOrExceptionsUntilResumed() throws Exception {
        initialize();
        // While paused, breadcrumbs and handled exceptions are dropped; only the "NCCR is paused."
        // breadcrumb remains.
        assertEquals(true, engine.call("NCCREnginePlugin", "Pause", "").returned);
        engine.run("NCCREnginePlugin.LeaveBreadCrumb while paused");
        engine.run("NCCREnginePlugin.HandledExceptionLog lost while paused");
        assertEquals(true, engine.call("NCCREnginePlugin", "Resume", "").returned);
        engine.run("NCCREnginePlugin.LeaveBreadCrumb after resume");
        engine.run("NCCREnginePlugin.HandledExceptionLog kept after resume");

        // Only one report is awaited; its data shows that the first report to arrive is the one
        // logged after resume.
        List<JSONObject> reports = await(engine.servers.crash, "crash", 1);
        JSONObject crash = reports.get(0).getJSONObject("crash");
        assertEquals("kept after resume", crash.getJSONArray("data").getString(0));
        String crumbs = crumbs(crash);
        assertTrue(crumbs.contains("NCCR is paused.") && crumbs.contains("after resume"));
        assertFalse(crumbs.contains("while paused"));
    }

    @Test
    public void uncaughtCrashIsStoredAndSentAtTheNextStart() throws Exception {
        initialize();
        // !crash throws an uncaught IllegalStateException with the given message. The reporter
        // writes one .tracerp file and uploads nothing in this process.
        engine.run("!crash the boss fight");
        assertEquals(1, files(".tracerp").length);
        assertEquals(0, engine.servers.crash.reports("crash").size());

        newProcess();
        initialize();
        JSONObject crash = await(engine.servers.crash, "crash", 1).get(0).getJSONObject("crash");
        // The stored crash arrives at the next start, marked as not handled.
        assertFalse(crash.getBoolean("isHandled"));
        assertTrue(crash.getJSONArray("data").getString(0).contains("java.lang.IllegalStateException: the boss fight"));
    }

    @Test
    public void withoutNetworkAReportIsStoredAndSentAtTheNextStart() throws Exception {
        initialize();
        ConnectivityManager connectivity = (ConnectivityManager) engine.game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored before the next process; setting null
        // makes the reporter see no network, so it stores the report.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        engine.run("NCCREnginePlugin.HandledExceptionLog while offline");
        assertEquals(1, files(".tracerp").length);

        shadowOf(connectivity).setActiveNetworkInfo(network);
        newProcess();
        initialize();
        JSONObject crash = await(engine.servers.crash, "crash", 1).get(0).getJSONObject("crash");
        assertEquals("while offline", crash.getJSONArray("data").getString(0));
    }

    @Test
    public void nativeCrashDumpIsReportedAtTheNextStartButNotAfterStop() throws Exception {
        initialize();
        // Breakpad's native side asks for a module's hash; a module that was never listed has none.
        assertNull(NCCrashReporter.getInstance().GetModuleNameHash("libgame.so"));
        // The Crash call leaves a minidump in app_info; its size is taken before the restart to
        // compare with the upload.
        engine.call("NCCREnginePlugin", "Crash", "");
        File dump = files(".dmp")[0];
        long size = dump.length();

        newProcess();
        initialize();
        JSONObject crash = await(engine.servers.crash, "crash", 1).get(0).getJSONObject("crash");
        assertEquals("miniDump", crash.getString("dataType"));
        // The dump travels as Base64 (flag 0, the default alphabet); decoded, its length equals
        // the file's.
        assertEquals(size, android.util.Base64.decode(crash.getJSONArray("data").getString(0), 0).length);

        engine.call("NCCREnginePlugin", "StopCrashReport", "");
        engine.call("NCCREnginePlugin", "Crash", "");
        // No .dmp remains: after StopCrashReport the crash writes none, and the dump uploaded at
        // the restart is no longer in the folder.
        assertEquals(0, files(".dmp").length);
    }

    @Test
    public void aPlainHttpServerGetsTheReportsThroughReportSenderHttp() throws Exception {
        // false starts the server without TLS; the finally block stops it even when an assertion
        // fails.
        CrashReportServer http = new CrashReportServer(false);
        String url = http.start();
        try {
            engine.call("NCCREnginePlugin", "InitNccr", "[\"" + url + "\", 100]");
            assertEquals(engine.game.getPackageName(), await(http, "run-info", 1).get(0).getJSONObject("app").getString("appId"));
        } finally {
            http.stop();
        }
    }

    private void initialize() throws Exception {
        // Counts the run-info uploads first, so the helper also works after newProcess, when the
        // server already holds uploads from the earlier process.
        int runs = engine.servers.crash.reports("run-info").size();
        engine.call("NCCREnginePlugin", "InitNccr", "[\"" + engine.setting("crash_url") + "\", 100]");
        await(engine.servers.crash, "run-info", runs + 1);
    }

    /** The game's next process: the reporter starts anew, the app's files stay. */
    private void newProcess() throws Exception {
        // The engine's new process keeps the app's files; clearing the singleton lets InitNccr
        // build a new reporter that finds them.
        engine.newProcess();
        dropReporter();
    }

    private static void dropReporter() throws Exception {
        // The static field is read by reflection and set to null.
        Field instance = NCCrashReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private List<JSONObject> await(CrashReportServer server, String kind, int count) {
        long deadline = System.currentTimeMillis() + 15000;
        // Polls every 100 ms for up to 15 s, then asserts at least count reports and returns the
        // server's whole list for that kind.
        while (server.reports(kind).size() < count && System.currentTimeMillis() < deadline) {
            engine.idle(100);
        }
        List<JSONObject> reports = server.reports(kind);
        assertTrue("the server got no " + kind + " report", reports.size() >= count);
        return reports;
    }

    private File[] files(String extension) {
        File folder = new File(engine.game.getFilesDir(), "app_info");
        // listFiles gives null when app_info doesn't exist; assertNotNull turns that into a test
        // failure instead of an exception later.
        File[] found = folder.listFiles((dir, name) -> name.endsWith(extension));
        assertNotNull(found);
        return found;
    }

    private static String crumbs(JSONObject crash) throws Exception {
        StringBuilder text = new StringBuilder();
        JSONArray breadcrumbs = crash.getJSONArray("breadcrumbs");
        for (int i = 0; i < breadcrumbs.length(); i++) {
            // Joins every breadcrumb with a newline, so one contains check covers all of them.
            text.append(breadcrumbs.getJSONObject(i).getString("breadcrumb")).append('\n');
        }
        return text.toString();
    }
}
