/*
 * Stand-in for the game engine (Unreal or Unity) that hosts the SDK, for runs under Robolectric.
 * It starts the game's activity and the stand-in servers, calls the SDK's engine bridges by name
 * as the engine's native side does, receives what the bridges send back to the engine (their
 * native methods, shadowed in NativeShadows, and UnityPlayer.UnitySendMessage) and plays the
 * Android system's part: it starts the activities the SDK asks for, hands their results back to
 * the activity that asked for one, and answers permission requests.
 */
package com.sybenex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Engine {

    /** Packages where a bridge named by its simple class name is looked for. */
    private static final String[] BRIDGE_PACKAGES = {
            "com.sybenex.android.mop.unreal.",
            "com.sybenex.sdk.community.ges.",
            "com.sybenex.crashreport.",
            "com.sybenex.ncgm.",
    };

    /** One thing the engine received from the SDK. */
    public static class Received {
        public final String bridge;
        public final String method;
        public final String callbackId;
        public final String payload;

        Received(String bridge, String method, String callbackId, String payload) {
            this.bridge = bridge;
            this.method = method;
            this.callbackId = callbackId;
            this.payload = payload;
        }

        @Override
        public String toString() {
            String shown = payload != null && payload.length() > 400
                    ? payload.substring(0, 400) + "...(" + payload.length() + " characters)" : payload;
            return "callback " + bridge + "." + method + " " + callbackId + " " + shown;
        }
    }

    /** What one call gave: its return value and what the engine received while it ran. */
    public static class Call {
        public Object returned;
        public String callbackId;
        public final List<Received> received = new ArrayList<>();

        /** The payload sent back for this call's callback id, or null. */
        public String answer() {
            for (Received r : received) {
                if (callbackId != null && callbackId.equals(r.callbackId)) {
                    return r.payload;
                }
            }
            return null;
        }

        public JSONObject answerJson() throws Exception {
            return new JSONObject(answer());
        }
    }

    private static Engine current;

    private final List<Received> inbox = new ArrayList<>();
    private final Map<String, Object> bridges = new HashMap<>();
    private final Map<String, String> settings = new HashMap<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final List<android.app.Service> services = new ArrayList<>();
    private final Map<ActivityController<? extends Activity>, Activity> resultCallers = new HashMap<>();
    public final StandInServers servers = new StandInServers();
    private final java.util.Set<Object> answeredRequests = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    private int nextCallbackId = 1;
    private boolean grantPermissions = true;
    private boolean allowScreenCapture = true;
    private long timeoutMillis = 15000;

    public final Activity game;

    private Engine() throws Exception {
        // A game starts in a new process: the SDK's environment (its URLs and flags) begins from
        // its defaults, whatever an earlier start in this JVM set.
        java.lang.reflect.Field environment = Class.forName("com.sybenex.android.mop.NcEnvironment").getDeclaredField("mInstance");
        environment.setAccessible(true);
        environment.set(null, null);
        GameProcess.start();
        servers.start(settings);
        // The game's activity is its package's launcher, as the game's manifest declares.
        android.content.ComponentName launcher = new android.content.ComponentName(RuntimeEnvironment.getApplication(), GameActivity.class);
        android.content.IntentFilter main = new android.content.IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, main);
        deviceSettings();
        DeviceMedia.install();
        DeviceMediaStore.install();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        activities.add(controller);
        game = controller.get();
        com.unity3d.player.UnityPlayer.currentActivity = game;
    }

    /** Starts the game activity and the stand-in servers. */
    public static Engine start() throws Exception {
        current = new Engine();
        return current;
    }

    public void stop() {
        servers.stop();
        current = null;
    }

    /**
     * Initializes the SDK through its bridge, as a game does first, with a fresh app signature
     * (a base64 PKCS#8 RSA key) and the stand-in platform API server as its API URL.
     */
    public void initializeSdk(String appId) throws Exception {
        java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        String signature = java.util.Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
        call("NcPlatformSdkUnreal", "initialize", new JSONObject().put("appId", appId).put("appSignature", signature).put("appVersion", "1.0.0").toString());
        call("NcPlatformSdkUnreal", "setEnvironment", new JSONObject().put("environment", new JSONObject().put("api_url", setting("api_url"))).toString());
    }

    /** The settings a script reaches as ${name}: the stand-in servers' URLs. */
    public String setting(String name) {
        return settings.get(name);
    }

    /** Called by the shadows of the bridges' native methods and by UnityPlayer. */
    public static void receive(String bridge, String method, String callbackId, String payload) {
        Received received = new Received(bridge, method, callbackId, payload);
        System.out.println(received);
        if (current != null) {
            synchronized (current.inbox) {
                current.inbox.add(received);
            }
        }
    }

    /**
     * Runs one script line: "Bridge.method args" calls a bridge method ("#" starts a comment);
     * "!permissions grant|deny" sets how the system answers permission requests; "!capture
     * allow|refuse" how the user answers the screen-capture consent; "!back" presses
     * back on the window in front; "!message {json}", "!alarm" and "!tap [id]" deliver a push message,
     * fire the next alarm and tap a notification (see DevicePush); "!dialog positive|negative|neutral"
     * presses that button of the last alert dialog; "!maintenance notice|off" puts the configuration
     * server's service under maintenance with that notice, or back in service; "!viewer ..." makes
     * the stand-in CliGate server's viewer act (CliGateServer.viewer). "!click name" presses the view of that id
     * name, or the one showing that text, on the dialog or screen on top; "!type name text" types the
     * text into the text field of that id name on the top screen; "!web field=value ..."
     * lets the top screen's web page go on as its user would (see web); "!wait ms" lets time
     * pass (a later line reaches what a call returned as ${returned}); "!crash [message]", "!broadcast receiverClass" crash the game and deliver a broadcast
     * (see GameProcess). Prints what the call
     * returned and received.
     */
    public Call run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return null;
        }
        for (Map.Entry<String, String> setting : settings.entrySet()) {
            line = line.replace("${" + setting.getKey() + "}", setting.getValue());
        }
        if (line.startsWith("!")) {
            command(line.substring(1).trim().split("\\s+"));
            return null;
        }

        int space = line.indexOf(' ');
        String target = space < 0 ? line : line.substring(0, space);
        String args = space < 0 ? "" : line.substring(space + 1).trim();
        int dot = target.lastIndexOf('.');
        Call call = call(target.substring(0, dot), target.substring(dot + 1), args);
        // What the call returned, for a later line as ${returned}.
        settings.put("returned", String.valueOf(call.returned));
        return call;
    }

    private void command(String[] words) throws Exception {
        switch (words[0]) {
            case "permissions":
                grantPermissions = !"deny".equals(words[1]);
                break;
            case "capture":
                allowScreenCapture = !"refuse".equals(words[1]);
                break;
            case "viewer":
                try {
                    servers.cligate.viewer(java.util.Arrays.copyOfRange(words, 1, words.length));
                } catch (Exception e) {
                    System.out.println("viewer " + e);
                }
                idle(500);
                break;
            case "back":
                // Back goes to the window in front: the latest dialog still showing, whatever
                // context it was built on, else the top screen.
                List<android.app.Dialog> showing = showingDialogs();
                if (!showing.isEmpty()) {
                    showing.get(0).onBackPressed();
                } else {
                    top().onBackPressed();
                }
                idle(500);
                break;
            case "message":
                DevicePush.deliver(String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length)));
                idle(500);
                break;
            case "alarm":
                DevicePush.fireAlarm();
                idle(500);
                break;
            case "tap":
                DevicePush.tap(words.length > 1 ? Integer.valueOf(words[1]) : null);
                idle(500);
                break;
            case "dialog":
                android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
                dialog.getButton("positive".equals(words[1]) ? android.content.DialogInterface.BUTTON_POSITIVE
                        : "negative".equals(words[1]) ? android.content.DialogInterface.BUTTON_NEGATIVE
                        : android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
                idle(500);
                break;
            case "maintenance":
                servers.configuration.maintenance = words[1].equals("off") ? null : String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length));
                break;
            case "web":
                web(java.util.Arrays.copyOfRange(words, 1, words.length));
                break;
            case "click":
                click(String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length)));
                break;
            case "type":
                type(words[1], String.join(" ", java.util.Arrays.copyOfRange(words, 2, words.length)));
                break;
            case "wait":
                idle(Long.parseLong(words[1]));
                break;
            case "crash":
                GameProcess.crash(words.length > 1 ? String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length)) : "the game crashed");
                idle(500);
                break;
            case "broadcast":
                GameProcess.broadcast(words[1]);
                idle(500);
                break;
            default:
                throw new IllegalArgumentException("Unknown engine command: " + words[0]);
        }
    }

    /**
     * Calls a bridge method as the engine does: an Activity or Context parameter gets the game's
     * activity; a String before the Activity is the callback id (a fresh one); the rest take the
     * arguments: a JSON object is the bridge's JSON parameter string, a JSON array gives the
     * parameters in order (there a JSON object for an object parameter fills that object's public
     * fields, and a string for an interface parameter is the game's listener of that name). The
     * method "new" constructs the bridge (kept for its later calls); an instance method of a
     * bridge without a public constructor goes to its getInstance().
     */
    public Call call(String bridge, String methodName, String args) throws Exception {
        Class<?> bridgeClass = bridgeClass(bridge);
        JSONArray positional = args.startsWith("[") ? new JSONArray(args) : null;
        java.lang.reflect.Executable method = find(bridgeClass, methodName, positional);
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];

        Call call = new Call();
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (Activity.class.isAssignableFrom(types[i]) || types[i] == Context.class) {
                values[i] = game;
            } else if (types[i] == String.class && i + 1 < types.length && Activity.class.isAssignableFrom(types[i + 1])) {
                call.callbackId = "cb-" + nextCallbackId++;
                values[i] = call.callbackId;
            } else if (positional != null) {
                values[i] = convert(positional.opt(next++), types[i]);
            } else if (types[i] == String.class) {
                values[i] = envelope(bridgeClass, args.isEmpty() ? "{}" : args);
            } else {
                values[i] = convert(null, types[i]);
            }
        }

        int seen;
        synchronized (inbox) {
            seen = inbox.size();
        }
        int screens = screens();
        if (method instanceof java.lang.reflect.Constructor) {
            call.returned = ((java.lang.reflect.Constructor<?>) method).newInstance(values);
            bridges.put(bridge, call.returned);
        } else {
            Object instance = Modifier.isStatic(method.getModifiers()) ? null : bridges.computeIfAbsent(bridge, b -> newInstance(bridgeClass));
            call.returned = ((Method) method).invoke(instance, values);
        }
        if (method instanceof Method && ((Method) method).getReturnType() != void.class) {
            System.out.println("return " + bridge + "." + methodName + " " + call.returned);
        }

        // Waits for the answer; a screen or dialog that the call opened waits for the user, so the
        // call returns once that screen has settled, and its answer is printed when it comes.
        long start = System.currentTimeMillis();
        long deadline = start + (call.callbackId != null ? timeoutMillis : 500);
        while (System.currentTimeMillis() < deadline) {
            idle(20);
            if (call.callbackId != null && answered(call.callbackId, seen)) {
                idle(100);
                break;
            }
            if (screens() > screens && System.currentTimeMillis() - start > 1500) {
                break;
            }
        }
        synchronized (inbox) {
            call.received.addAll(inbox.subList(seen, inbox.size()));
        }
        if (call.callbackId != null && call.answer() == null) {
            System.out.println((screens() > screens ? "waiting " : "timeout ") + bridge + "." + methodName + " " + call.callbackId);
        }
        return call;
    }

    /** Whether a screen or a dialog opened since there were that many screens and that latest dialog. */
    /** Signs in as a guest through NcAuthUnreal, as a game does before the calls that need a session. */
    public void loginAsGuest() throws Exception {
        call("NcAuthUnreal", "loginViaAuthProviderCode", "{\"authProviderCode\":\"guest\"}");
    }

    /**
     * The top screen's web page goes on as its user would: the page at the web view's last URL is
     * fetched with the given form fields, and the redirects it answers are followed until one
     * leaves the web (the SDK's own scheme), which the web view's client then receives.
     */
    private void web(String[] fields) throws Exception {
        Activity screen = top();
        android.webkit.WebView view = screen.findViewById(screen.getResources().getIdentifier("webview", "id", screen.getPackageName()));
        String url = shadowOf(view).getLastLoadedUrl();
        for (String field : fields) {
            url += (url.contains("?") ? "&" : "?") + field;
        }
        while (url.startsWith("http")) {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            System.out.println("web " + status + " " + url);
            if (location == null) {
                return;
            }
            url = location;
        }
        System.out.println("web " + url);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        idle(500);
    }

    /** The dialogs still showing, the latest first. */
    private static List<android.app.Dialog> showingDialogs() {
        List<android.app.Dialog> showing = new ArrayList<>();
        List<android.app.Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                showing.add(dialogs.get(i));
            }
        }
        return showing;
    }

    /** The windows in front: the dialogs still showing, the latest first, then the top screen. */
    private List<android.view.View> windowsInFront() {
        List<android.view.View> roots = new ArrayList<>();
        for (android.app.Dialog dialog : showingDialogs()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    /** Presses a view of the dialogs showing, the latest first, or else of the top screen: by id name, or by its text. */
    public void click(String name) {
        List<android.view.View> roots = windowsInFront();
        android.view.View view = null;
        for (android.view.View root : roots) {
            int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
            view = id != 0 ? root.findViewById(id) : withText(root, name);
            if (view != null) {
                break;
            }
        }
        if (view == null) {
            throw new IllegalArgumentException("No view " + name + " on the top screen");
        }
        while (!view.isClickable() && view.getParent() instanceof android.view.View) {
            view = (android.view.View) view.getParent();
        }
        view.performClick();
        idle(500);
    }

    /** Types the text into the text field of that id name on the dialog or screen on top (the first one, when a list shows several). */
    public void type(String name, String text) {
        List<android.view.View> roots = windowsInFront();
        for (android.view.View root : roots) {
            android.view.View view = root.findViewById(root.getResources().getIdentifier(name, "id", root.getContext().getPackageName()));
            if (view instanceof android.widget.EditText) {
                ((android.widget.EditText) view).setText(text);
                idle(100);
                return;
            }
        }
        throw new IllegalArgumentException("No text field " + name + " on the top screen");
    }

    private static android.view.View withText(android.view.View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * What a phone comes with: its Android id and its default ringtone, alarm and notification
     * sounds; and what it grants the app at install: the network.
     */
    private static void deviceSettings() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        android.provider.Settings.Secure.putString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
                Long.toHexString(new java.security.SecureRandom().nextLong()));
        String[] settings = {android.provider.Settings.System.RINGTONE, android.provider.Settings.System.ALARM_ALERT,
                android.provider.Settings.System.NOTIFICATION_SOUND};
        for (int i = 0; i < settings.length; i++) {
            android.net.Uri sound = android.net.Uri.parse("content://media/internal/audio/media/" + (i + 1));
            android.provider.Settings.System.putString(context.getContentResolver(), settings[i], sound.toString());
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(context, sound),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** Runs the main looper for a while, as the system would, answering what the SDK asks of it. */
    public void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            startRequestedActivities();
            GameProcess.startRequestedServices(services);
            answerPermissionRequests();
            finishActivities();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Everything the engine received so far. */
    public List<Received> received() {
        synchronized (inbox) {
            return new ArrayList<>(inbox);
        }
    }

    /** The screens opened so far: the activities alive and the dialogs shown. */
    private int screens() {
        return activities.size() + org.robolectric.shadows.ShadowDialog.getShownDialogs().size();
    }

    /**
     * The game's next process on this device: a new log and runtime handler, while the app's
     * files stay. The SDK's static state is the caller's to drop.
     */
    public void newProcess() throws Exception {
        GameProcess.start();
    }

    /** The services the system started for the app, in order. */
    public List<android.app.Service> services() {
        return new ArrayList<>(services);
    }

    /** The screen on top: the last activity the engine started that is still alive. */
    public Activity top() {
        return activities.get(activities.size() - 1).get();
    }

    private boolean answered(String callbackId, int from) {
        synchronized (inbox) {
            for (Received r : inbox.subList(from, inbox.size())) {
                if (callbackId.equals(r.callbackId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void startRequestedActivities() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
            if (intent.getComponent() == null) {
                systemApp(intent);
                continue;
            }
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                if (cls.isInstance(game) && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    // The running game's activity gets the intent as a new one (CLEAR_TOP | SINGLE_TOP).
                    ((ActivityController<? extends Activity>) activities.get(0)).newIntent(intent);
                    continue;
                }
                Activity caller = top();
                ActivityController<? extends Activity> started = Robolectric.buildActivity(cls, intent);
                if (request != null && request.requestCode >= 0) {
                    // A screen started for a result knows the one that asked for it.
                    shadowOf(started.get()).setCallingActivity(caller.getComponentName());
                    resultCallers.put(started, caller);
                }
                activities.add(started.setup());
            } catch (ClassNotFoundException e) {
                systemApp(intent);
            }
        }
    }

    /**
     * The device's own apps: the gallery hands back a picture, the camera takes one into the
     * file it is given, the screen-capture consent gives a projection when the user allows it;
     * other screens of the system are only printed.
     */
    private void systemApp(Intent intent) {
        String action = intent.getAction();
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(action)) {
            return;
        }
        System.out.println("system " + intent);
        try {
            if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
                java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery-picture.png");
                try (java.io.OutputStream out = new java.io.FileOutputStream(picture)) {
                    picture(out);
                }
                shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
            } else if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
                android.net.Uri output = intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
                try (java.io.OutputStream out = top().getContentResolver().openOutputStream(output)) {
                    picture(out);
                }
                shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, null);
            } else if (DeviceMedia.isScreenCaptureConsent(intent)) {
                shadowOf(top()).receiveResult(intent, allowScreenCapture ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        allowScreenCapture ? DeviceMedia.screenCaptureGrant() : null);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void picture(java.io.OutputStream out) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
    }

    private void answerPermissionRequests() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            ShadowActivity shadow = shadowOf(controller.get());
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request == null || controller.get().isFinishing() || !answeredRequests.add(request)) {
                continue;
            }
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = grantPermissions ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            if (grantPermissions) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            }
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    private void finishActivities() {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get() != game && controller.get().isFinishing()) {
                activities.remove(controller);
                controller.pause().stop().destroy();
                // An activity started for a result hands it to the one that asked for it.
                Activity caller = resultCallers.remove(controller);
                if (caller != null) {
                    ShadowActivity finished = shadowOf(controller.get());
                    shadowOf(caller).receiveResult(controller.get().getIntent(), finished.getResultCode(), finished.getResultIntent());
                }
            }
        }
    }

    /** Unreal's native side sends a bridge its arguments as {"Params": {...}}. */
    private static String envelope(Class<?> bridgeClass, String args) throws Exception {
        if (!bridgeClass.getName().startsWith("com.sybenex.android.mop.unreal.") || !args.startsWith("{")) {
            return args;
        }
        JSONObject json = new JSONObject(args);
        return json.has("Params") ? args : new JSONObject().put("Params", json).toString();
    }

    private static Class<?> bridgeClass(String name) throws ClassNotFoundException {
        if (name.contains(".")) {
            return Class.forName(name);
        }
        for (String pkg : BRIDGE_PACKAGES) {
            try {
                return Class.forName(pkg + name);
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    private static java.lang.reflect.Executable find(Class<?> cls, String name, JSONArray positional) throws NoSuchMethodException {
        java.lang.reflect.Executable found = null;
        java.lang.reflect.Executable[] candidates = "new".equals(name) ? cls.getConstructors() : cls.getMethods();
        for (java.lang.reflect.Executable m : candidates) {
            if (m instanceof Method && !m.getName().equals(name)) {
                continue;
            }
            int inputs = 0;
            Class<?>[] types = m.getParameterTypes();
            for (int i = 0; i < types.length; i++) {
                boolean context = Activity.class.isAssignableFrom(types[i]) || types[i] == Context.class;
                boolean callbackId = types[i] == String.class && i + 1 < types.length && Activity.class.isAssignableFrom(types[i + 1]);
                if (!context && !callbackId) {
                    inputs++;
                }
            }
            if (positional == null ? inputs <= 1 : inputs == positional.length()) {
                found = m;
            }
        }
        if (found == null) {
            throw new NoSuchMethodException(cls.getName() + "." + name);
        }
        return found;
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == int.class) {
            return value == null ? 0 : ((Number) value).intValue();
        } else if (type == long.class) {
            return value == null ? 0L : ((Number) value).longValue();
        } else if (type == float.class) {
            return value == null ? 0f : ((Number) value).floatValue();
        } else if (type == double.class) {
            return value == null ? 0d : ((Number) value).doubleValue();
        } else if (type == boolean.class) {
            return value != null && (Boolean) value;
        } else if (value == null || value == JSONObject.NULL) {
            return null;
        } else if (type == String.class) {
            return value.toString();
        } else if (type.isArray() && value instanceof JSONArray) {
            Object array = java.lang.reflect.Array.newInstance(type.getComponentType(), ((JSONArray) value).length());
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                java.lang.reflect.Array.set(array, i, convert(((JSONArray) value).opt(i), type.getComponentType()));
            }
            return array;
        } else if (type.isInterface() && value instanceof String) {
            return listener(type, (String) value);
        } else if (value instanceof JSONObject && !type.isInstance(value)) {
            return fields(type, (JSONObject) value);
        }
        return value;
    }

    /**
     * A Java game's listener of that name: the engine receives each call it gets as
     * "Interface.method name [arguments]".
     */
    private static Object listener(Class<?> type, String name) {
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return "listener " + name;
            }
            JSONArray values = new JSONArray();
            for (Object arg : args == null ? new Object[0] : args) {
                values.put(arg == null ? JSONObject.NULL : arg instanceof Number || arg instanceof Boolean ? arg : String.valueOf(arg));
            }
            receive(type.getSimpleName(), method.getName(), name, values.toString());
            return null;
        });
    }

    /** An object a Java game makes, its public fields set from the JSON; a String for an int field names a drawable. */
    private static Object fields(Class<?> type, JSONObject json) {
        try {
            Object object = type.getConstructor().newInstance();
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                java.lang.reflect.Field field = type.getField(key);
                Object value = json.get(key);
                if (field.getType() == int.class && value instanceof String) {
                    Context app = RuntimeEnvironment.getApplication();
                    value = app.getResources().getIdentifier((String) value, "drawable", app.getPackageName());
                }
                field.set(object, convert(value, field.getType()));
            }
            return object;
        } catch (Exception e) {
            throw new IllegalArgumentException(type.getName() + " from " + json, e);
        }
    }

    private static Object newInstance(Class<?> cls) {
        try {
            for (java.lang.reflect.Constructor<?> constructor : cls.getConstructors()) {
                if (constructor.getParameterCount() == 0) {
                    return constructor.newInstance();
                }
            }
            return cls.getMethod("getInstance").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
