/*
 * Sends the expansion alarm to AlarmReceiver through the engine's !broadcast command and checks
 * that this starts exactly one service, the OBBDownloaderService.
 */
package com.sybenex.bns2;

import static org.junit.Assert.assertEquals;

import com.sybenex.host.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The expansion-file alarm from the start: the system delivers it to AlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionAlarmStartTest {
    private Engine engine;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
    }

    @After
    public void stop() {
        engine.stop();
    }

    @Test
    public void alarmStartsTheDownloaderServiceWhileTheExpansionFileIsMissing() throws Exception {
        engine.run("!broadcast com.sybenex.bns2.AlarmReceiver");

        // A count of exactly one also shows that the broadcast started no other service.
        assertEquals(1, engine.services().size());
        assertEquals(OBBDownloaderService.class, engine.services().get(0).getClass());
    }
}
