/*
 * Drives screen recording the way a game's Java code does: every call goes through the engine by
 * the recorder's full class name, and what the game's listener got is read back from the engine's
 * received messages. Each test starts a fresh engine and registers the listener before anything
 * else, and the messages build up across a whole test. Assertions on callbacks, files and the
 * notification come after engine.idle calls that let the recording run. Engine commands starting
 * with "!" answer the permission dialog, the screen-capture consent or a notification tap before
 * or after a start attempt.
 */
package com.sybenex.sdk.community.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.service.notification.StatusBarNotification;

import com.sybenex.host.Engine;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen recording from the start: a Java game calls Nc2Record by its full name with its
 * listener; the engine stand-in grants the permissions and the screen-capture consent.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordStartTest {
    /**
     * Every call names the recorder by this string, so renaming the class breaks these tests at
     * run time, not at compile time.
     */
    private static final String NC2RECORD = "com.sybenex.sdk.community.record.Nc2Record";

    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        // Must come before any other call: heard only finds calls made on the OnRecordListener
        // bridge, so the listener has to be registered first.
        engine.call(NC2RECORD, "setRecordListener", "[\"game\"]");
    }

    @After
    public void stop() {
        engine.stop();
    }

    /** The arguments of each call the game's listener got with that method name. */
    private List<JSONArray> heard(String method) throws Exception {
        // Scans every message since the engine started, so results accumulate across one test, in
        // the order they were received.
        List<JSONArray> calls = new ArrayList<>();
        for (Engine.Received received : engine.received()) {
            // A payload is the listener method's arguments as a JSON array; for example,
            // onCompletion holds the file path at index 0 and the reason at index 1.
            if ("OnRecordListener".equals(received.bridge) && method.equals(received.method)) {
                calls.add(new JSONArray(received.payload));
            }
        }
        return calls;
    }

    /** The error the game's listener got last, as Nc2SdkError prints it. */
    private String lastError() throws Exception {
        List<JSONArray> errors = heard("onError");
        // Needs at least one onError; with none, get(-1) throws IndexOutOfBoundsException.
        return errors.get(errors.size() - 1).getString(0);
    }

    private void startRecording() throws Exception {
        // The notification's title, text and small icon name; the title comes back as the
        // notification's EXTRA_TITLE in the first test.
        engine.call(NC2RECORD, "startRecording", "[{\"title\":\"Recording\",\"text\":\"Tap to stop\",\"smallIcon\":\"ic_noti_recording\"}]");
    }

    private StatusBarNotification[] notifications() {
        return ((NotificationManager) engine.game.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    @Test
    public void aRecordingStartsPausesResumesAndStopsWithItsFile() throws Exception {
        startRecording();
        // 1500 ms is enough for onStarted and a first onRecording tick, which reports 1000.
        engine.idle(1500);

        assertEquals(true, engine.call(NC2RECORD, "isRecording", "").returned);
        String path = heard("onStarted").get(0).getString(0);
        assertEquals(1000, heard("onRecording").get(0).getInt(0));
        assertEquals("Recording", notifications()[0].getNotification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        engine.call(NC2RECORD, "pauseRecording", "");
        assertEquals(true, engine.call(NC2RECORD, "isPaused", "").returned);
        engine.call(NC2RECORD, "resumeRecording", "");
        assertEquals(false, engine.call(NC2RECORD, "isPaused", "").returned);
        engine.call(NC2RECORD, "setMuteAudio", "[true]");
        assertEquals(true, engine.call(NC2RECORD, "isMuteAudio", "").returned);
        engine.call(NC2RECORD, "stopRecording", "");
        // Lets the stop finish, so onCompletion, the file and the removed notification can be
        // checked.
        engine.idle(500);

        assertEquals(1, heard("onPaused").size());
        assertEquals(1, heard("onResumed").size());
        JSONArray completion = heard("onCompletion").get(0);
        assertEquals(path, completion.getString(0));
        assertEquals("NORMAL", completion.getString(1));
        // The path from onStarted and onCompletion must be the same, non-empty file.
        assertTrue(new File(path).length() > 0);
        assertEquals(false, engine.call(NC2RECORD, "isRecording", "").returned);
        assertEquals(0, notifications().length);
    }

    @Test
    public void aRecordingEndsAtItsLimitsOrFromItsNotification() throws Exception {
        // A 1000 ms limit with 3000 ms of idle ends the recording with MAX_DURATION.
        engine.call(NC2RECORD, "setMaxDuration", "[1000]");
        startRecording();
        engine.idle(3000);
        assertEquals("MAX_DURATION", heard("onCompletion").get(0).getString(1));
        assertEquals(false, engine.call(NC2RECORD, "isRecording", "").returned);

        // The microphone gives 88200 bytes a second: 100000 bytes are past after about a second.
        engine.call(NC2RECORD, "setMaxDuration", "[0]");
        engine.call(NC2RECORD, "setMaxFileSize", "[100000]");
        startRecording();
        engine.idle(2500);
        // Index 1, because the first recording's completion is still at index 0.
        assertEquals("MAX_FILE_SIZE", heard("onCompletion").get(1).getString(1));
        // The file ends up larger than the 100000-byte limit, so the limit stops the recording
        // after the data is written and does not cap it.
        assertTrue(new File(heard("onCompletion").get(1).getString(0)).length() > 100000);

        engine.call(NC2RECORD, "setMaxFileSize", "[0]");
        startRecording();
        engine.idle(500);
        // A tap on the recording's notification by its id ends the recording with NORMAL, as
        // stopRecording does.
        engine.run("!tap " + notifications()[0].getId());
        engine.idle(500);
        assertEquals("NORMAL", heard("onCompletion").get(2).getString(1));
        assertEquals(false, engine.call(NC2RECORD, "isRecording", "").returned);
    }

    @Test
    public void startIsRefusedWithoutPermissionsConsentOrStorage() throws Exception {
        engine.run("!permissions deny");
        startRecording();
        // The refusal reaches onError as soon as the dialog is answered, with no idle needed.
        engine.run("!dialog negative");
        assertTrue(lastError().contains("domain=START_RECORDING, error=PERMISSION_DENIED"));

        engine.run("!permissions grant");
        engine.run("!capture refuse");
        startRecording();
        engine.idle(500);
        // Two, because the error from the denied permission is still counted.
        assertEquals(2, heard("onError").size());
        assertTrue(lastError().contains("domain=START_RECORDING, error=PERMISSION_DENIED"));
        assertEquals(0, notifications().length);

        engine.run("!capture allow");
        // Makes the external storage report 1000 blocks, so the start fails with
        // NOT_ENOUGH_STORAGE before onStarted is ever sent.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        startRecording();
        engine.idle(500);
        assertTrue(lastError().contains("error=NOT_ENOUGH_STORAGE"));
        assertTrue(heard("onStarted").isEmpty());
    }

    @Test
    public void backOnThePermissionDialogRefusesAsItsNegativeButtonDoes() throws Exception {
        engine.run("!permissions deny");
        startRecording();
        engine.run("!back");
        assertTrue(lastError().contains("domain=START_RECORDING, error=PERMISSION_DENIED"));
    }

    @Test
    public void callsOutOfTurnAreErrorsAndAWrongOneDropsTheRecording() throws Exception {
        // Before any start, each of these three calls gives one onError, indexed 0 to 2 in call
        // order.
        engine.call(NC2RECORD, "stopRecording", "");
        engine.call(NC2RECORD, "pauseRecording", "");
        engine.call(NC2RECORD, "resumeRecording", "");
        List<JSONArray> errors = heard("onError");
        assertTrue(errors.get(0).getString(0).contains("domain=STOP_RECORDING, error=NOT_STARTED_RECORDING"));
        assertTrue(errors.get(1).getString(0).contains("domain=PAUSE_RECORDING, error=NOT_STARTED_RECORDING"));
        assertTrue(errors.get(2).getString(0).contains("domain=RESUME_RECORDING, error=NOT_STARTED_RECORDING"));

        startRecording();
        engine.idle(500);
        // A second start while one is running is refused, and the running recording continues.
        startRecording();
        assertTrue(lastError().contains("domain=START_RECORDING, error=ALREADY_STARTED_RECORDING"));
        // Resuming a recording that is not paused is an illegal state: the recording is dropped
        // with no onCompletion, and its notification is removed.
        engine.call(NC2RECORD, "resumeRecording", "");
        assertTrue(lastError().contains("domain=RESUME_RECORDING, error=ILLEGAL_STATE_RECORDING"));
        assertEquals(false, engine.call(NC2RECORD, "isRecording", "").returned);
        assertTrue(heard("onCompletion").isEmpty());
        assertEquals(0, notifications().length);
    }
}
