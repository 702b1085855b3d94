/*
 * Builds InitiatorEx through the engine with the key "my-key" after clearing its static ncguard
 * field, then calls the guard manager as the game does. One test checks the singleton, a request,
 * the game data store and a forced report written as JSON under files/ncgm_report. The other
 * checks that the crash reporter's run-info takes its vmType from the guard; it clears the
 * reporter singleton first so that InitNccr starts a new reporter.
 */
package com.sybenex.ncgm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sybenex.crashreport.NCCrashReporter;
import com.sybenex.host.Engine;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The game guard from the start: the engine constructs InitiatorEx and calls the guard's
 * interfaces (INCGuard, IGameData) as the game does; libncgm is a stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GuardStartTest {
    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        // Clearing the field before construction makes the constructor set up a new guard instead
        // of reusing one from an earlier test.
        drop(InitiatorEx.class, "ncguard");
        engine.call("InitiatorEx", "new", "[\"my-key\"]");
    }

    @After
    public void stop() {
        engine.stop();
    }

    @Test
    public void guardAnswersRequestsAndWritesAForcedReportWithTheGameData() throws Exception {
        assertSame(NCGuardManager.getInstance(), InitiatorEx.getNCGuardInterface());
        // Request 65538 answers "real", the same value the crash reporter later reports as vmType.
        assertEquals("real", engine.call("NCGuardManager", "requestString", "[65538]").returned);
        engine.call("NCGuardManager", "addData", "[\"ACCOUNT_ID\", \"account-7\"]");
        assertEquals(true, engine.call("NCGuardManager", "has", "[\"ACCOUNT_ID\"]").returned);

        // The text after the method name becomes the report's FORCE_DESC.
        engine.run("NCGuardManager.forceReport speed hack suspected");

        File[] reports = new File(engine.game.getFilesDir(), "ncgm_report").listFiles();
        // Exactly one report file is written.
        assertEquals(1, reports.length);
        JSONObject report = new JSONObject(new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8));
        assertEquals("force", report.getString("log-type"));
        assertEquals("speed hack suspected", report.getString("FORCE_DESC"));
        assertEquals("account-7", report.getJSONObject("game_data").getString("ACCOUNT_ID"));
        assertEquals(engine.game.getPackageName(), report.getJSONObject("meta_data").getString("PACKAGE_NAME"));
        // The report took the data gathered so far.
        assertEquals(false, engine.call("NCGuardManager", "has", "[\"ACCOUNT_ID\"]").returned);
    }

    @Test
    public void crashReporterReadsTheVmNameThroughTheGuard() throws Exception {
        // Clears the crash reporter's singleton so that InitNccr builds one that queries this
        // test's guard.
        drop(NCCrashReporter.class, "instance");
        engine.call("NCCREnginePlugin", "InitNccr", "[\"" + engine.setting("crash_url") + "\", 100]");

        long deadline = System.currentTimeMillis() + 15000;
        // Polls in 100 ms steps for up to 15 s until a run-info upload arrives.
        while (engine.servers.crash.reports("run-info").isEmpty() && System.currentTimeMillis() < deadline) {
            engine.idle(100);
        }
        assertTrue(engine.servers.crash.reports("run-info").size() > 0);
        // vmType carries the guard's "real" answer.
        assertEquals("real", engine.servers.crash.reports("run-info").get(0).getJSONObject("os").getString("vmType"));
    }

    /**
     * Sets the named static field to null by reflection.
     */
    private static void drop(Class<?> cls, String singleton) throws Exception {
        Field field = cls.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }
}
