package com.sybenex.sdk.community.live.media.room;

import android.content.Context;
import android.view.View;

import com.sybenex.sdk.community.CommunityCore;
import com.sybenex.sdk.community.utils.GameEngineUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A room that only watches: it sends nothing and shows each member that sends video in a view of
 * its own, handed to the remote view callback when that member starts and taken back when it
 * stops or the room stops.
 */
public class VideoWatchingRoom extends MediaRoom {

    public interface RemoteViewCallback {
        void onCreated(String userId, View view);

        void onDestroyed(String userId);

        void disposeAll();
    }

    private RemoteViewCallback remoteViewCallback;
    private final Map<String, View> remoteViews = new LinkedHashMap<>();

    public VideoWatchingRoom(String endpoint, String authKey, Callback callback) {
        super(endpoint, authKey, callback, null, false, true);
    }

    public void setRemoteViewCallback(RemoteViewCallback callback) {
        this.remoteViewCallback = callback;
    }

    public void removeRemoteViewCallback() {
        this.remoteViewCallback = null;
    }

    @Override
    protected void onPublisher(String userId) {
        Context context = GameEngineUtils.findEngineContext();
        View view = engine.renderer(context != null ? context : CommunityCore.getContext());
        remoteViews.put(userId, view);
        if (remoteViewCallback != null) {
            remoteViewCallback.onCreated(userId, view);
        }
    }

    @Override
    protected void onUnpublished(String userId) {
        if (remoteViews.remove(userId) != null && remoteViewCallback != null) {
            remoteViewCallback.onDestroyed(userId);
        }
    }

    @Override
    protected void onReleased() {
        for (String userId : new ArrayList<>(remoteViews.keySet())) {
            onUnpublished(userId);
        }
        if (remoteViewCallback != null) {
            remoteViewCallback.disposeAll();
        }
    }
}
