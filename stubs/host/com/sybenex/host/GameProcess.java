/*
 * Stand-in for the Android system's part around the game's process: its process id, the log
 * that the device's logcat tool prints (stubs/host/bin/logcat reads target/device-log.txt), the
 * runtime's handler that ends the process on an uncaught exception, broadcasts to the app's
 * receivers and the services the app starts.
 */
package com.sybenex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class GameProcess {
    static final File LOG = new File(System.getProperty("user.dir"), "target/device-log.txt");

    private GameProcess() {
    }

    /** A new process of the game: its id, an empty log and the runtime's uncaught-exception handler. */
    static void start() throws FileNotFoundException {
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        LOG.getParentFile().mkdirs();
        ShadowLog.stream = new PrintStream(new DeviceLog(new FileOutputStream(LOG)), true);
        // A device's settings hold the airplane mode, which Robolectric's leave out.
        android.provider.Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), android.provider.Settings.Global.AIRPLANE_MODE_ON, 0);
        Thread.setDefaultUncaughtExceptionHandler((thread, e) ->
                System.out.println("system: the game's process ends on " + e + " (thread " + thread.getName() + ")"));
    }

    /** The game crashes: an exception that no code catches, on a thread of the game. */
    static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "game");
        thread.start();
        thread.join();
    }

    /** Delivers a broadcast to one of the app's receivers, as the system does when an alarm goes off. */
    static void broadcast(String receiverClass) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receiverClass).getConstructor().newInstance();
        receiver.onReceive(app, new Intent().setClassName(app, receiverClass));
    }

    /**
     * Creates and starts each service the app asked for. Robolectric lists a bind among the started
     * services too: a service the app bound runs through that bind alone (DeviceMedia has the
     * system bind the app's own services).
     */
    @SuppressWarnings("unchecked")
    static void startRequestedServices(List<Service> started) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                // Another app's service, which this device does not have.
                System.out.println("system " + intent);
                continue;
            }
            Object bindings = ReflectionHelpers.getField(Shadow.extract(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
            if (((java.util.Map<?, ?>) ReflectionHelpers.getField(bindings, "records")).containsKey(intent.getComponent())) {
                continue;
            }
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                System.out.println("system starts " + cls.getName());
                started.add(Robolectric.buildService(cls, intent).create().startCommand(0, started.size() + 1).get());
            } catch (ClassNotFoundException e) {
                System.out.println("system " + intent);
            }
        }
    }

    /** The log in logcat's "time" format, from ShadowLog's "L/tag: message" lines. */
    private static class DeviceLog extends OutputStream {
        private static final Pattern ENTRY = Pattern.compile("([VDIWEAF])/([^:]*): (.*)", Pattern.DOTALL);
        private final OutputStream file;
        private final java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();
        private String level = "I";
        private String tag = "System.err";

        DeviceLog(OutputStream file) {
            this.file = file;
        }

        @Override
        public synchronized void write(int b) throws IOException {
            if (b != '\n') {
                line.write(b);
                return;
            }
            String text = line.toString(StandardCharsets.UTF_8);
            line.reset();
            Matcher entry = ENTRY.matcher(text);
            if (entry.matches()) {
                level = entry.group(1);
                tag = entry.group(2);
                text = entry.group(3);
            }
            String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS").format(new Date());
            file.write(String.format("%s %s/%s(%5d): %s%n", time, level, tag, android.os.Process.myPid(), text).getBytes(StandardCharsets.UTF_8));
            file.flush();
        }
    }
}
