/*
 * The start: the engine stand-in running a script, one bridge call a line (see Engine.run).
 *   mvn -q test -Dtest=EngineHost -Dengine.script=example/start.txt
 */
package com.sybenex.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class EngineHost {

    @Test
    public void run() throws Exception {
        String script = System.getProperty("engine.script", "example/start.txt");
        Engine engine = Engine.start();
        try {
            for (String line : Files.readAllLines(Paths.get(script))) {
                engine.run(line);
            }
        } finally {
            engine.stop();
        }
    }
}
