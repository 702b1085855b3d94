package com.sybenex.android.mop;

import android.app.Activity;

import com.sybenex.android.mop.internal.validate.NotNullValidator;
import com.sybenex.android.mop.internal.validate.RangeValidator;
import com.sybenex.android.mop.internal.validate.Validate;
import com.sybenex.android.mop.ncstreaming.callback.OnStateEventListener;
import com.sybenex.android.mop.ncstreaming.callback.OnTextEventListener;
import com.sybenex.android.mop.ncstreaming.callback.OnTouchEventListener;

/**
 * 스트리밍 서비스 클래스
 * Streams the game to a viewer: the game opens a room on the CliGate signaling server as its
 * agent, answers the viewer's offer, and gets the viewer's touches and text input back.
 */
public class NcYetiStreaming {

    private static final String TAG = NcYetiStreaming.class.getSimpleName();

    /** Not streaming. */
    public static final int STATE_DISCONNECTED = 0;
    /** Connecting to the signaling server and opening the room. */
    public static final int STATE_CONNECTING = 1;
    /** The room is open and waits for a viewer. */
    public static final int STATE_CONNECTED = 2;
    /** A viewer watches and plays. */
    public static final int STATE_STREAMING = 3;

    public static int getConnectionState(MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "getConnectionState", NcDomain.NcYetiStreaming_GetConnectionState);

        Validate validate = new Validate(metaData);
        if (!validate.isValid()) {
            return STATE_DISCONNECTED;
        }

        int state = YetiStreamingManager.get().getState();
        ApiLogManager.get().end(state, metaData);
        return state;
    }

    public static void setOnStateEventListener(OnStateEventListener listener) {
        YetiStreamingManager.get().setOnStateEventListener(listener);
    }

    public static void setOnTextEventListener(OnTextEventListener listener) {
        YetiStreamingManager.get().setOnTextEventListener(listener);
    }

    public static void setOnTouchEventListener(OnTouchEventListener listener) {
        YetiStreamingManager.get().setOnTouchEventListener(listener);
    }

    /**
     * Opens the game's room; the answer holds the room.
     *
     * @param width  width of the game's input coordinates
     * @param height height of the game's input coordinates
     */
    public static void startStreaming(Activity activity, int width, int height, NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "startStreaming", NcDomain.NcYetiStreaming_StartStreaming);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        validate.setLog("width=%d, height=%d", width, height);
        validate.addValidator(new NotNullValidator("activity", activity));
        validate.addValidator(new RangeValidator("width", width).setMin(1));
        validate.addValidator(new RangeValidator("height", height).setMin(1));
        if (!validate.isValid()) {
            return;
        }

        YetiStreamingManager.get().startStreaming(width, height, callback, metaData);
    }

    public static void stopStreaming(NcCallback callback, MetaData metaData) {
        metaData = MetaData.get(metaData).setApiInfo(TAG, "stopStreaming", NcDomain.NcYetiStreaming_StopStreaming);
        callback = ApiLogHelper.wrap(callback, metaData);

        Validate validate = new Validate(callback, metaData);
        if (!validate.isValid()) {
            return;
        }

        YetiStreamingManager.get().stopStreaming(callback, metaData);
    }
}
