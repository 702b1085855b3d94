/*
 * Drives one streaming session through a single state field. startStreaming connects to the gate,
 * joins as the agent and sends GameStarted before it reports CONNECTED. Signals from the gate then
 * create, feed and close a YetiMediaSession, and end tears everything down to DISCONNECTED. Signal
 * handling is gated on the state and on the room id saved at join, so messages for other rooms or
 * after a stop are dropped. Candidates that arrive before an answer exists are buffered and
 * replayed, and a counter lets only the newest offer's ICE reply build a session.
 */
package com.sybenex.android.mop;

import android.graphics.Point;
import android.text.TextUtils;

import com.sybenex.android.mop.apigate.NcJSONObject;
import com.sybenex.android.mop.cligate.common.Environment;
import com.sybenex.android.mop.cligate.model.CoordinateData;
import com.sybenex.android.mop.ncstreaming.YetiMediaSession;
import com.sybenex.android.mop.ncstreaming.callback.OnStateEventListener;
import com.sybenex.android.mop.ncstreaming.callback.OnTextEventListener;
import com.sybenex.android.mop.ncstreaming.callback.OnTouchEventListener;
import com.sybenex.android.mop.utils.LogUtils;
import com.sybenex.android.mop.utils.NcResultBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's side of a stream, as the room's agent on the CliGate signaling server: it joins its
 * room and reports the game started; a viewer then sends an offer, which the media side answers
 * with the gate's ICE servers, and its candidates; the viewer's touches and text come over the media side's data channel as
 * {"type":"touch","action":n,"x":0..1,"y":0..1} (relative to the game's input size) and
 * {"type":"text","commandId":"..","value":".."}. All runs on the main thread.
 */
class YetiStreamingManager implements BaseCliGateManager.OnSignalingListener {

    private static final String TAG = "YetiStreamingManager";

    /** The user type of a room's agent, the game that streams. */
    private static final int USER_TYPE_AGENT = 0;
    /** Join opens a new room. */
    private static final int CREATE_TYPE_NEW = 0;
    /** The domain CliGateApiManager gives a failure to reach the gate or register the user. */
    private static final int CONNECT_FAIL_DOMAIN = 801;

    private static YetiStreamingManager mInstance;

    private OnStateEventListener mOnStateEventListener;
    private OnTextEventListener mOnTextEventListener;
    private OnTouchEventListener mOnTouchEventListener;

    /**
     * Starts DISCONNECTED. startStreaming moves it to CONNECTING and then CONNECTED, a sent answer
     * moves it to STREAMING, and a closed media session or LeaveRoom moves it back to CONNECTED.
     * Only end sets DISCONNECTED.
     */
    private int mState = NcYetiStreaming.STATE_DISCONNECTED;
    /**
     * The size passed to startStreaming; it sizes the media session and scales the viewer's 0..1
     * touch coordinates.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Set from the join reply; signals with any other RoomId are dropped, and end clears it.
     */
    private String mRoomId;
    private YetiMediaSession mMediaSession;
    /**
     * Candidates that arrived while no media session existed; the next answer feeds them to its
     * session.
     */
    private final List<String> mPendingCandidates = new ArrayList<>();
    /**
     * Counts offers, so only the ICE reply for the latest one builds a session.
     */
    private int mOfferSeq;

    static synchronized YetiStreamingManager get() {
        if (mInstance == null) {
            mInstance = new YetiStreamingManager();
        }
        return mInstance;
    }

    int getState() {
        return mState;
    }

    void setOnStateEventListener(OnStateEventListener listener) {
        mOnStateEventListener = listener;
    }

    void setOnTextEventListener(OnTextEventListener listener) {
        mOnTextEventListener = listener;
    }

    void setOnTouchEventListener(OnTouchEventListener listener) {
        mOnTouchEventListener = listener;
    }

    void startStreaming(int width, int height, final NcCallback callback, final MetaData meta) {
        // Any state other than DISCONNECTED means a stream is running or starting, so a second
        // start is refused without contacting the gate.
        if (mState != NcYetiStreaming.STATE_DISCONNECTED) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.YETI_STREAMING_SERVICE_ALREADY_BOUND));
            return;
        }

        // The gate's address is "host:port", from the environment's cli_gate_url.
        String url = Environment.get().getCliGateUrl();
        int colon = url == null ? -1 : url.lastIndexOf(':');
        int port;
        try {
            // Worked case: "host:9000" gives colon 4, port 9000 and host "host". A url with no
            // colon is parsed whole as the port with an empty host. A null url or a non-numeric
            // port throws, and both are caught as the one error below.
            port = Integer.parseInt(url.substring(colon + 1).trim());
        } catch (RuntimeException e) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.YETI_STREAMING_CLIURL_IS_NULL));
            return;
        }

        // The size is stored before joining because answer and the touch scaling read it later.
        mWidth = width;
        mHeight = height;
        final CliGateApiManager api = CliGateApiManager.get();
        api.initialize(url.substring(0, Math.max(colon, 0)), port);
        // From here on gate signals reach onNotifySignaling, which still drops them until mRoomId
        // matches.
        api.addOnSignalingListener(this);
        setState(NcYetiStreaming.STATE_CONNECTING);

        // Joins as the agent with CREATE_TYPE_NEW, so the reply carries the new room's RoomId.
        api.join(USER_TYPE_AGENT, NcPlatformSdk.getAppIdInternal(), width, height, CREATE_TYPE_NEW, 0, "", new NcCallback() {
            @Override
            public void onCompleted(NcResult joined) {
                if (joined.hasError()) {
                    // A failure in CONNECT_FAIL_DOMAIN maps to the register-user error and any
                    // other failure to the join error; fail ends the session before it answers.
                    fail(callback, meta, CONNECT_FAIL_DOMAIN == joined.getError().optInt("domain")
                            ? NcError.Error.YETI_STREAMING_REGISTER_USER_ERROR
                            : NcError.Error.YETI_STREAMING_AGENT_JOIN_FAIL, joined);
                    return;
                }
                final NcJSONObject room = joined.getData();
                mRoomId = room.optString("RoomId");
                // The state stays CONNECTING until the gate accepts GameStarted; only then is the
                // caller answered, with the join reply's room data.
                api.sendMessage("GameStarted", mRoomId, USER_TYPE_AGENT, false, null, new NcCallback() {
                    @Override
                    public void onCompleted(NcResult started) {
                        if (started.hasError()) {
                            fail(callback, meta, NcError.Error.YETI_STREAMING_AGENT_GAME_STARTED_FAIL, started);
                            return;
                        }
                        setState(NcYetiStreaming.STATE_CONNECTED);
                        callback.onCompleted(NcResultBuilder.buildSuccess(room));
                    }
                });
            }
        });
    }

    void stopStreaming(final NcCallback callback, final MetaData meta) {
        if (mState == NcYetiStreaming.STATE_DISCONNECTED) {
            callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), NcError.Error.YETI_STREAMING_SERVICE_ALREADY_STOPPED));
            return;
        }
        // end runs whatever the gate answers, so the local state is reset even when leaving fails;
        // a failed leave still reports the gate's error code and message.
        CliGateApiManager.get().leaveRoom(USER_TYPE_AGENT, mRoomId, new NcCallback() {
            @Override
            public void onCompleted(NcResult left) {
                end();
                callback.onCompleted(left.hasError()
                        ? NcResultBuilder.buildError(meta.getApiDomain(), left.getError().optInt("error"), left.getError().optString("message"))
                        : NcResultBuilder.buildSuccess());
            }
        });
    }

    @Override
    public void onNotifySignaling(JSONObject signal) {
        // While a join is pending, mRoomId is null and matches no RoomId, so signals are dropped
        // until the join reply arrives.
        if (mState == NcYetiStreaming.STATE_DISCONNECTED || !TextUtils.equals(mRoomId, signal.optString("RoomId"))) {
            return;
        }
        String command = signal.optString("Command");
        List<String> values = values(signal);
        switch (command) {
            case "Offer":
                // A new offer replaces the viewer's earlier peer connection, set up with the
                // gate's ICE servers.
                closeMedia();
                // An offer without a value only closes the old session.
                if (values.isEmpty()) {
                    return;
                }
                final String offer = values.get(0);
                // Worked case: offers A and B arrive before A's ICE reply, so mOfferSeq is 2. A's
                // reply (offerId 1) is then dropped and only B's reply builds a session. A reply
                // that comes after a stop is dropped by the state check.
                final int offerId = ++mOfferSeq;
                CliGateApiManager.get().getIceServers(new NcCallback() {
                    @Override
                    public void onCompleted(NcResult iceServers) {
                        if (iceServers.hasError()) {
                            LogUtils.e(TAG, "no ICE servers : %s", iceServers.getError().toString());
                        } else if (mState != NcYetiStreaming.STATE_DISCONNECTED && offerId == mOfferSeq) {
                            answer(offer, iceServers.getData());
                        }
                    }
                });
                break;
            case "Candidate":
                // Each value is one candidate; with no session yet, they wait in
                // mPendingCandidates for answer.
                for (String candidate : values) {
                    if (mMediaSession != null) {
                        mMediaSession.addRemoteCandidate(candidate);
                    } else {
                        mPendingCandidates.add(candidate);
                    }
                }
                break;
            // The viewer left but the room stays joined, so the stream drops back to CONNECTED and
            // is ready for a new offer.
            case "LeaveRoom":
                closeMedia();
                setState(NcYetiStreaming.STATE_CONNECTED);
                break;
            default:
                LogUtils.d(TAG, "signal %s", command);
        }
    }

    private void answer(String offer, JSONObject iceServers) {
        mMediaSession = new YetiMediaSession(mWidth, mHeight, iceServers, new YetiMediaSession.Listener() {
            @Override
            public void onMessage(String message) {
                onDataChannelMessage(message);
            }

            @Override
            public void onClosed() {
                closeMedia();
                setState(NcYetiStreaming.STATE_CONNECTED);
            }
        });
        // The answer is made from the offer before any buffered candidate is fed. The buffer is
        // then emptied so that a later session does not receive the same candidates again.
        String answer = mMediaSession.answer(offer);
        for (String candidate : mPendingCandidates) {
            mMediaSession.addRemoteCandidate(candidate);
        }
        mPendingCandidates.clear();
        Map<String, Object> options = new HashMap<>();
        options.put("Value", answer);
        // The answer goes back to the room as the message's Value option.
        CliGateApiManager.get().sendMessage("Answer", mRoomId, USER_TYPE_AGENT, false, options, new NcCallback() {
            @Override
            public void onCompleted(NcResult sent) {
                // A failed send closes the new session and leaves the state unchanged. STREAMING
                // is set only when the send worked and a session still exists, since onClosed,
                // LeaveRoom or another offer may have closed it in the meantime.
                if (sent.hasError()) {
                    LogUtils.e(TAG, "Answer not sent : %s", sent.getError().toString());
                    closeMedia();
                } else if (mMediaSession != null) {
                    setState(NcYetiStreaming.STATE_STREAMING);
                }
            }
        });
    }

    /**
     * The gate's connection dropped: the stream ends.
     */
    @Override
    public void onSystemError(JSONObject error) {
        LogUtils.e(TAG, "onSystemError : %s", error.toString());
        // The check stops a dropped connection after a stop from disconnecting the gate again.
        if (mState != NcYetiStreaming.STATE_DISCONNECTED) {
            end();
        }
    }

    /**
     * A viewer's input: a touch inside the game's input area or a text, to their listeners.
     */
    private void onDataChannelMessage(String message) {
        try {
            JSONObject input = new JSONObject(message);
            if ("touch".equals(input.optString("type"))) {
                // Worked case: with a 1280x720 input, x 0.5 and y 0.25 give the point (640, 180).
                // A missing x, y or action throws JSONException, and the message is only logged.
                CoordinateData point = new CoordinateData((float) (input.getDouble("x") * mWidth), (float) (input.getDouble("y") * mHeight));
                if (point.isValid(new Point(mWidth, mHeight)) && mOnTouchEventListener != null) {
                    mOnTouchEventListener.onTouchEvent(input.getInt("action"), point.getX(), point.getY());
                }
            } else if ("text".equals(input.optString("type")) && mOnTextEventListener != null) {
                // A text message missing commandId or value is logged as bad input; types other
                // than touch and text are ignored.
                mOnTextEventListener.onInputEvent(input.getString("commandId"), input.getString("value"));
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "bad input : %s", message);
        }
    }

    /** The values a signal carries in Messages: one, or an array of them. */
    private static List<String> values(JSONObject signal) {
        // Worked case: Messages {"Value":["a","b"]} gives ["a","b"] and {"Value":"a"} gives ["a"].
        // A missing Messages or Value gives an empty list, which callers treat as nothing to do.
        List<String> values = new ArrayList<>();
        JSONObject messages = signal.optJSONObject("Messages");
        Object value = messages == null ? null : messages.opt("Value");
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                values.add(((JSONArray) value).optString(i));
            }
        } else if (value != null) {
            values.add(value.toString());
        }
        return values;
    }

    private void fail(NcCallback callback, MetaData meta, NcError.Error error, NcResult cause) {
        // end runs before the callback, so the caller receives the error with the state already
        // DISCONNECTED and the gate disconnected.
        end();
        callback.onCompleted(NcResultBuilder.buildError(meta.getApiDomain(), error, cause.getError().optString("message")));
    }

    /**
     * Closes the media session, forgets buffered candidates and the room, disconnects the gate and
     * reports DISCONNECTED. The manager stays registered for signals, which onNotifySignaling
     * drops while DISCONNECTED.
     */
    private void end() {
        closeMedia();
        mPendingCandidates.clear();
        mRoomId = null;
        CliGateApiManager.get().disconnect();
        setState(NcYetiStreaming.STATE_DISCONNECTED);
    }

    /**
     * Does nothing when no session is open, so every path can call it without checking first.
     */
    private void closeMedia() {
        if (mMediaSession != null) {
            mMediaSession.close();
            mMediaSession = null;
        }
    }

    private void setState(int state) {
        // Setting the current state again notifies no one, so the listener sees each change once;
        // for example, onClosed after LeaveRoom does not report CONNECTED twice.
        if (mState == state) {
            return;
        }
        mState = state;
        if (mOnStateEventListener != null) {
            mOnStateEventListener.onStateEvent(state);
        }
    }
}
