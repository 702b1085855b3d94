/*
 * Subclasses differ by the constructor's video source, audio and receive flags, and by three
 * hooks: onPublisher and onUnpublished for the server's announcements, and onReleased for
 * teardown. Each start builds a fresh MediaEngine and web socket, and the socket's callbacks keep
 * the engine they joined with, so messages from an earlier run are dropped. Every way out of a run
 * goes through release, which clears running first; posted work checks running before it acts, so
 * only the first failure or stop reports. Mic and speaker settings outlive a run and are applied
 * to each new engine.
 */
package com.sybenex.sdk.community.live.media.room;

import android.os.Handler;
import android.os.Looper;

import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.StatsReport;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A room on a media server: it joins with the room's auth key over the server's signalling web
 * socket, offering the media engine's tracks; the server's answer connects the engine, and the
 * room has started. While it runs, the engine's statistics go to the stats listener every
 * second. It stops on stop() or when the server ends the room; a failure (a refused key, a lost
 * server) stops it with an error. The callbacks run on the main thread.
 */
public class MediaRoom {
    private static final String TAG = MediaRoom.class.getSimpleName();
    /**
     * Delay between stats deliveries; the first one follows onStarted by this much, so at 1000 ms
     * a listener gets its first reports one second after the room starts.
     */
    static final long STATS_INTERVAL_MILLIS = 1000;
    /**
     * One client shared by every room; a media server that does not accept the socket within 10
     * seconds ends in onFailure, and so in a SERVER_NOT_RESPONDING error.
     */
    private static final OkHttpClient HTTP = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).build();

    public interface Callback {
        void onError(MediaRoom mediaRoom, CommunityLiveError error);

        void onStarted(MediaRoom mediaRoom);

        void onStopped(MediaRoom mediaRoom);
    }

    public interface OnStatsLagacyListener {
        void onStatsDelivered(String label, StatsReport[] reports);
    }

    protected final Handler handler = new Handler(Looper.getMainLooper());
    private final String endpoint;
    private final String authKey;
    private final Callback callback;
    private final String videoSource;
    private final boolean sendAudio;
    private final boolean receive;
    /** The label of this room's stream; its tracks are label + "v0" and label + "a0". */
    private final String label = "stream" + Integer.toHexString(new SecureRandom().nextInt());
    /**
     * Replaced on each start and never cleared, so release and the stats runnable reach the last
     * one; onSignal compares against it to tell runs apart.
     */
    protected MediaEngine engine;
    private WebSocket signal;
    private OnStatsLagacyListener statsListener;
    /**
     * Kept here so a setting made before start, or between runs, is applied to the engine that the
     * next start builds.
     */
    private boolean micEnabled = true;
    private boolean speakerEnabled = true;
    /**
     * True from start until release; the posted runnables check it, which makes stop and fail act
     * at most once per run.
     */
    private boolean running;

    /** videoSource is "camera", "screen" or null (no video sent); receive takes the others' media. */
    public MediaRoom(String endpoint, String authKey, Callback callback, String videoSource, boolean sendAudio, boolean receive) {
        this.endpoint = endpoint;
        this.authKey = authKey;
        this.callback = callback;
        this.videoSource = videoSource;
        this.sendAudio = sendAudio;
        this.receive = receive;
    }

    public String getLabel() {
        return label;
    }

    public void setOnStatsLagacyListener(OnStatsLagacyListener listener) {
        this.statsListener = listener;
    }

    public void start() {
        // A second start while running does nothing; after a stop the room can start again with a
        // new engine and socket.
        if (running) {
            return;
        }
        // This error goes out without running being set, so no release or onStopped follows it.
        if (DeviceUtils.isEmulator()) {
            callback.onError(this, new CommunityLiveError(CommunityLiveError.Domain.MEDIA, endpoint, CommunityLiveError.EMULATOR,
                    "Media rooms do not run on an emulator."));
            return;
        }
        running = true;
        engine = new MediaEngine(label, videoSource, sendAudio, receive, new MediaEngine.Listener() {
            @Override
            public void onConnected() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (running) {
                            callback.onStarted(MediaRoom.this);
                            // Stats begin only after onStarted; the runnable reposts itself every
                            // interval until release removes it.
                            handler.postDelayed(stats, STATS_INTERVAL_MILLIS);
                        }
                    }
                });
            }

            @Override
            public void onTransportClosed(String reason) {
                fail(CommunityLiveError.SERVER_NOT_RESPONDING, reason);
            }
        });
        engine.setMicEnabled(micEnabled);
        engine.setSpeakerEnabled(speakerEnabled);
        // Captured so this run's socket callbacks stay tied to this run's engine even after a
        // later start replaces the field.
        final MediaEngine joining = engine;
        signal = HTTP.newWebSocket(new Request.Builder().url(endpoint).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                try {
                    // Sent on the socket's thread as soon as it opens, with the engine's offer as
                    // sdp; the server's reply comes back later as an "answer" message.
                    webSocket.send(new JSONObject().put("type", "join").put("authKey", authKey).put("sdp", joining.offer()).toString());
                } catch (JSONException e) {
                    fail(CommunityLiveError.INVALID_RESPONSE, e.toString());
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, final String text) {
                // Posted so onSignal, and the engine calls it makes, run on the main thread with
                // the rest of the room's state.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSignal(joining, text);
                    }
                });
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                fail(CommunityLiveError.SERVER_NOT_RESPONDING, "Media server: " + t);
            }
        });
    }

    /** A message of the media server to this room. */
    private void onSignal(MediaEngine joined, String text) {
        // A message that arrives after a stop, or that belongs to an earlier run's engine, is
        // ignored.
        if (!running || joined != engine) {
            return;
        }
        try {
            JSONObject message = new JSONObject(text);
            // getString throws when type is missing, which lands in the INVALID_RESPONSE branch
            // below; an unknown type is only logged.
            switch (message.getString("type")) {
                case "answer":
                    engine.answer(message.getString("sdp"));
                    break;
                case "error":
                    // optInt and optString give 0 and an empty text when the server leaves code or
                    // message out.
                    fail(message.optInt("code"), message.optString("message"));
                    break;
                case "publisher":
                    onPublisher(message.getString("userId"));
                    break;
                case "unpublished":
                    onUnpublished(message.getString("userId"));
                    break;
                // A bye from the server ends the room like a local stop: leave is sent and
                // onStopped is reported.
                case "bye":
                    stop();
                    break;
                default:
                    CLog.w(TAG, "unknown signal %s", text);
            }
        } catch (JSONException e) {
            fail(CommunityLiveError.INVALID_RESPONSE, "Unreadable signal: " + text);
        }
    }

    /** Another member of the room sends media now. */
    protected void onPublisher(String userId) {
    }

    /** That member stopped sending. */
    protected void onUnpublished(String userId) {
    }

    private final Runnable stats = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Without a listener the delivery is skipped but the loop keeps going, so a listener
            // set later gets reports from the next tick on.
            if (statsListener != null) {
                statsListener.onStatsDelivered(label, engine.getStats());
            }
            handler.postDelayed(this, STATS_INTERVAL_MILLIS);
        }
    };

    /** Stops the room with an error, once, on the main thread. */
    private void fail(final int code, final String message) {
        // Callable from any thread: the post puts failures in order on the main thread, and the
        // running check there keeps a second failure from releasing or reporting again.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!running) {
                    return;
                }
                release();
                callback.onError(MediaRoom.this, new CommunityLiveError(CommunityLiveError.Domain.MEDIA, endpoint, code, message));
            }
        });
    }

    public void stop() {
        if (!running) {
            return;
        }
        if (signal != null) {
            // Leave is queued before release closes the socket with the normal-closure code 1000,
            // so the server gets it ahead of the close.
            signal.send("{\"type\":\"leave\"}");
        }
        release();
        // onStopped runs on the thread that called stop.
        callback.onStopped(this);
    }

    private void release() {
        // Cleared first so any runnable already posted finds the room stopped.
        running = false;
        handler.removeCallbacks(stats);
        if (signal != null) {
            signal.close(1000, "stopped");
            signal = null;
        }
        // engine is set here, since running only becomes true after start has built one.
        engine.close();
        onReleased();
    }

    /** The room stopped: what it shows goes. */
    protected void onReleased() {
    }

    public void setEnabledMic(boolean enabled) {
        micEnabled = enabled;
        if (engine != null) {
            engine.setMicEnabled(enabled);
        }
    }

    public void setEnabledSpeaker(boolean enabled) {
        speakerEnabled = enabled;
        if (engine != null) {
            engine.setSpeakerEnabled(enabled);
        }
    }
}
