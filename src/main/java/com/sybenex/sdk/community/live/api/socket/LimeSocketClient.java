/*
 * Runs the live feature's one STOMP session and turns each live operation into a request to an
 * /app destination through the inherited request method. The shared instance from get() must be
 * connected with a subscription before requests can reach the server; until a client exists,
 * request answers at once with a DISCONNECTED error. Once the session opens, two subscriptions are
 * made. Every pushed frame then passes through onFrame: an ERROR frame becomes an onError call,
 * and a MESSAGE with a notification header is parsed in dispatch and handed to each registered
 * listener. The listeners sit in a concurrent queue, so they can be added or removed while frames
 * are arriving.
 */
package com.sybenex.sdk.community.live.api.socket;

import android.text.TextUtils;

import com.sybenex.sdk.community.live.CommunityLiveError;
import com.sybenex.sdk.community.live.api.http.broadcast.response.ResponseGetSubscriptionInfo;
import com.sybenex.sdk.community.live.api.http.nemo.response.model.Sticker;
import com.sybenex.sdk.community.live.api.response.ResponseBanChat;
import com.sybenex.sdk.community.live.api.response.ResponseCloseRoom;
import com.sybenex.sdk.community.live.api.response.ResponseCreateRoom;
import com.sybenex.sdk.community.live.api.response.ResponseDeportRoom;
import com.sybenex.sdk.community.live.api.response.ResponseGetBannedUserList;
import com.sybenex.sdk.community.live.api.response.ResponseGetDeportedUserList;
import com.sybenex.sdk.community.live.api.response.ResponseGetHideUserList;
import com.sybenex.sdk.community.live.api.response.ResponseGetReportInfo;
import com.sybenex.sdk.community.live.api.response.ResponseGetRoomInfo;
import com.sybenex.sdk.community.live.api.response.ResponseGetRoomUserInfo;
import com.sybenex.sdk.community.live.api.response.ResponseGetRoomUserList;
import com.sybenex.sdk.community.live.api.response.ResponseGetThemeColorList;
import com.sybenex.sdk.community.live.api.response.ResponseGetUnclosedRoomInfo;
import com.sybenex.sdk.community.live.api.response.ResponseHideUser;
import com.sybenex.sdk.community.live.api.response.ResponseJoinRoom;
import com.sybenex.sdk.community.live.api.response.ResponseLeaveRoom;
import com.sybenex.sdk.community.live.api.response.ResponsePauseStream;
import com.sybenex.sdk.community.live.api.response.ResponseReportRoom;
import com.sybenex.sdk.community.live.api.response.ResponseReportUser;
import com.sybenex.sdk.community.live.api.response.ResponseSendMessage;
import com.sybenex.sdk.community.live.api.response.ResponseStartStream;
import com.sybenex.sdk.community.live.api.response.ResponseStopStream;
import com.sybenex.sdk.community.live.api.response.ResponseUpdateRoom;
import com.sybenex.sdk.community.live.api.response.ResponseUpdateThemeColor;
import com.sybenex.sdk.community.live.api.response.ResponseWatchStream;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventBanChat;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventCloseRoom;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventDeportRoom;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventGuildStatus;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventStreaming;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventUpdateRoomInfo;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventUserEnter;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventUserLeave;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.NotificationSendMessage;
import com.sybenex.sdk.community.utils.CLog;
import com.sybenex.sdk.community.utils.gson.GsonUtils;
import com.sybenex.socket.WebSocketClient;
import com.sybenex.socket.stomp.StompClient;
import com.sybenex.socket.stomp.packet.StompFrame;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The live socket: one STOMP connection to the live server, opened with the subscription that a
 * live login gives. Its requests (rooms, streams, chat, moderation, reports, chat colours) go to
 * /app destinations; answers come on /user/queue/replies, and the notifications of the rooms the
 * user is in on /user/queue/notifications, named by their notification header.
 */
public class LimeSocketClient extends MediaApiManager {
    private static final String TAG = LimeSocketClient.class.getSimpleName();
    /**
     * Pushed room notifications come in on this destination, and onSessionOpened subscribes to it
     * under the id sub-0.
     */
    static final String NOTIFICATIONS = "/user/queue/notifications";
    /**
     * Request answers come in on this destination, which is subscribed under the id sub-1.
     */
    static final String REPLIES = "/user/queue/replies";

    /**
     * get() creates this lazily, and every caller shares it, so its connection and its listeners
     * are global.
     */
    private static LimeSocketClient instance;

    /** The notifications of the rooms the user is in. */
    public interface NotificationListener {
        /**
         * Each method matches one notification kind in dispatch, so a new kind needs both a method
         * here and a case there.
         */
        void onSendMessage(NotificationSendMessage notification);

        void onCloseRoom(EventCloseRoom event);

        void onStreaming(EventStreaming event);

        void onBanChat(EventBanChat event);

        void onDeportRoom(EventDeportRoom event);

        void onGuildStatus(EventGuildStatus event);

        void onUpdateRoomInfo(EventUpdateRoomInfo event);

        void onUserEnter(EventUserEnter event);

        void onUserLeave(EventUserLeave event);

        /** The server refused the session (its ERROR frame). */
        void onError(CommunityLiveError error);
    }

    /**
     * The concurrent queue lets onFrame iterate while other threads add or remove listeners,
     * without a ConcurrentModificationException. Listeners are called in the order they were
     * added.
     */
    private final ConcurrentLinkedQueue<NotificationListener> notificationListeners = new ConcurrentLinkedQueue<>();

    /**
     * Synchronized so that two first calls on different threads cannot each create their own
     * instance.
     */
    public static synchronized LimeSocketClient get() {
        if (instance == null) {
            instance = new LimeSocketClient();
        }
        return instance;
    }

    @Override
    protected WebSocketClient createWebSocketClient() {
        // This is the client that MediaApiManager.connect builds and initialises, and the frames
        // it delivers are passed on to onFrame.
        return new StompClient();
    }

    /** Connects with a subscription: its socket URL, and its token in the CONNECT frame. */
    public void connect(ResponseGetSubscriptionInfo subscription) {
        // The token goes as the access-token CONNECT header, not in the URL. Calling this again
        // replaces the current client, because MediaApiManager.connect destroys the old one first.
        Map<String, String> headers = new HashMap<>();
        headers.put("access-token", subscription.accessToken);
        connect(subscription.webSocketUrl, headers);
    }

    /** Ends the STOMP session; the socket closes when the server has received it. */
    public void disconnect() {
        // Does nothing when connect has not yet created a client.
        if (client != null) {
            client.disconnect();
        }
    }

    public void addNotificationListener(NotificationListener listener) {
        // The null check and the contains check keep a listener from being registered twice, which
        // would make it hear each notification twice.
        if (listener != null && !notificationListeners.contains(listener)) {
            notificationListeners.add(listener);
        }
    }

    public void removeNotificationListener(NotificationListener listener) {
        notificationListeners.remove(listener);
    }

    @Override
    protected void onSessionOpened() {
        // This runs before the state listeners hear onOpen, so both subscriptions are sent before
        // any caller reacts to the open session. The ids are fixed, so each new session uses the
        // same two.
        subscribe("sub-0", NOTIFICATIONS);
        subscribe("sub-1", REPLIES);
    }

    @Override
    protected void onFrame(StompFrame frame) {
        // An ERROR frame goes to every listener as a DISCONNECTED error that carries the socket
        // url and the frame's message header, and it is never read as a notification.
        if ("ERROR".equals(frame.getCommand())) {
            CommunityLiveError error = new CommunityLiveError(CommunityLiveError.Domain.SOCKET, url, CommunityLiveError.DISCONNECTED,
                    frame.getHeader("message"));
            for (NotificationListener listener : notificationListeners) {
                listener.onError(error);
            }
            return;
        }
        String kind = frame.getHeader("notification");
        // Frames with any other command, and MESSAGE frames with an empty or missing notification
        // header, are dropped without a log.
        if (!"MESSAGE".equals(frame.getCommand()) || TextUtils.isEmpty(kind)) {
            return;
        }
        // One try covers all the listeners. If parsing or a listener throws, the error is logged
        // once and the listeners later in the queue do not get this notification.
        try {
            for (NotificationListener listener : notificationListeners) {
                dispatch(listener, kind, frame.getPayload());
            }
        } catch (Exception e) {
            CLog.e(TAG, "notification %s not read: %s", kind, e);
        }
    }

    /**
     * Uses the shared GSON, whose JSON names are the model field names.
     */
    private static <T> T read(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /**
     * The json is parsed again for each call, so every listener gets its own object. An unknown
     * kind is only logged, once per listener: with two listeners and kind FOO, two warnings are
     * written.
     */
    private static void dispatch(NotificationListener listener, String kind, String json) {
        switch (kind) {
            case "SEND_MESSAGE":
                listener.onSendMessage(read(json, NotificationSendMessage.class));
                break;
            case "CLOSE_ROOM":
                listener.onCloseRoom(read(json, EventCloseRoom.class));
                break;
            case "STREAMING":
                listener.onStreaming(read(json, EventStreaming.class));
                break;
            case "BAN_CHAT":
                listener.onBanChat(read(json, EventBanChat.class));
                break;
            case "DEPORT_ROOM":
                listener.onDeportRoom(read(json, EventDeportRoom.class));
                break;
            case "GUILD_STATUS":
                listener.onGuildStatus(read(json, EventGuildStatus.class));
                break;
            case "UPDATE_ROOM_INFO":
                listener.onUpdateRoomInfo(read(json, EventUpdateRoomInfo.class));
                break;
            case "USER_ENTER":
                listener.onUserEnter(read(json, EventUserEnter.class));
                break;
            case "USER_LEAVE":
                listener.onUserLeave(read(json, EventUserLeave.class));
                break;
            default:
                CLog.w(TAG, "unknown notification %s", kind);
        }
    }

    /** The request's body: names and values in pairs. */
    private static Map<String, Object> body(Object... namesAndValues) {
        // LinkedHashMap keeps the pairs in call order, so the JSON fields follow the argument
        // order. For example, body("roomId", "r1", "page", null) gives {roomId=r1, page=null}. An
        // odd number of arguments throws ArrayIndexOutOfBoundsException, and a name that is not a
        // String throws ClassCastException.
        Map<String, Object> body = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return body;
    }

    // Rooms and streams

    public void getUnclosedRoomInfo(RequestCallback<ResponseGetUnclosedRoomInfo> callback) {
        // An empty body still goes out as the JSON {}. When the server's result code is not 0, the
        // callback gets both the parsed response and an error.
        request("/app/room/unclosed", body(), ResponseGetUnclosedRoomInfo.class, callback);
    }

    /**
     * The password is passed through as given, and a null password goes in the body as a null
     * value.
     */
    public void createRoom(String name, String type, String description, String password, RequestCallback<ResponseCreateRoom> callback) {
        request("/app/room/create", body("name", name, "type", type, "description", description, "password", password), ResponseCreateRoom.class, callback);
    }

    public void updateRoom(String roomId, String name, String type, String description, RequestCallback<ResponseUpdateRoom> callback) {
        request("/app/room/update", body("roomId", roomId, "name", name, "type", type, "description", description), ResponseUpdateRoom.class, callback);
    }

    public void joinRoom(String roomId, String password, RequestCallback<ResponseJoinRoom> callback) {
        request("/app/room/join", body("roomId", roomId, "password", password), ResponseJoinRoom.class, callback);
    }

    public void leaveRoom(String roomId, RequestCallback<ResponseLeaveRoom> callback) {
        request("/app/room/leave", body("roomId", roomId), ResponseLeaveRoom.class, callback);
    }

    public void closeRoom(String roomId, RequestCallback<ResponseCloseRoom> callback) {
        request("/app/room/close", body("roomId", roomId), ResponseCloseRoom.class, callback);
    }

    public void getRoomInfo(String roomId, RequestCallback<ResponseGetRoomInfo> callback) {
        request("/app/room/info", body("roomId", roomId), ResponseGetRoomInfo.class, callback);
    }

    public void startStream(String roomId, RequestCallback<ResponseStartStream> callback) {
        // startStream and watchStream differ only in their destination and answer type. Both
        // answers carry the signalling socket URL and an authKey for the room.
        request("/app/stream/start", body("roomId", roomId), ResponseStartStream.class, callback);
    }

    public void pauseStream(String roomId, RequestCallback<ResponsePauseStream> callback) {
        request("/app/stream/pause", body("roomId", roomId), ResponsePauseStream.class, callback);
    }

    public void stopStream(String roomId, RequestCallback<ResponseStopStream> callback) {
        request("/app/stream/stop", body("roomId", roomId), ResponseStopStream.class, callback);
    }

    public void watchStream(String roomId, RequestCallback<ResponseWatchStream> callback) {
        request("/app/stream/watch", body("roomId", roomId), ResponseWatchStream.class, callback);
    }

    // Users of a room: a page of size users (null for the server's defaults)

    public void getRoomUserInfo(String roomId, String gameUserId, RequestCallback<ResponseGetRoomUserInfo> callback) {
        request("/app/user/info", body("roomId", roomId, "gameUserId", gameUserId), ResponseGetRoomUserInfo.class, callback);
    }

    public void getRoomUserList(String roomId, Integer page, Integer size, RequestCallback<ResponseGetRoomUserList> callback) {
        request("/app/user/list", body("roomId", roomId, "page", page, "size", size), ResponseGetRoomUserList.class, callback);
    }

    public void getBannedUserList(String roomId, Integer page, Integer size, RequestCallback<ResponseGetBannedUserList> callback) {
        request("/app/user/banned", body("roomId", roomId, "page", page, "size", size), ResponseGetBannedUserList.class, callback);
    }

    public void getDeportedUserList(String roomId, Integer page, Integer size, RequestCallback<ResponseGetDeportedUserList> callback) {
        request("/app/user/deported", body("roomId", roomId, "page", page, "size", size), ResponseGetDeportedUserList.class, callback);
    }

    public void getHideUserList(String roomId, Integer page, Integer size, RequestCallback<ResponseGetHideUserList> callback) {
        request("/app/user/hidden", body("roomId", roomId, "page", page, "size", size), ResponseGetHideUserList.class, callback);
    }

    // Chat and moderation

    /**
     * A chat message: type PUBLISH (or NEMO, a sticker in optional), subType NORMAL or WHISPER to
     * targetGameUserId. It comes back to the room as a SEND_MESSAGE notification.
     */
    public void sendMessage(String roomId, String targetGameUserId, String type, String subType, String content, String attribute,
                            String optional, RequestCallback<ResponseSendMessage> callback) {
        // All seven fields go into the body in this order, whatever their values, and nothing is
        // checked locally.
        request("/app/chat/send", body("roomId", roomId, "targetGameUserId", targetGameUserId, "type", type, "subType", subType,
                "content", content, "attribute", attribute, "optional", optional), ResponseSendMessage.class, callback);
    }

    /** A sticker goes as a NEMO message with the sticker's JSON, as the chat list reads it (GsonUtils). */
    public void sendSticker(String roomId, String targetGameUserId, String subType, Sticker sticker, RequestCallback<ResponseSendMessage> callback) {
        // The content is an empty string and the attribute is null. The sticker is serialised with
        // the GsonUtils instance rather than this class's GSON, so its JSON follows that
        // instance's settings.
        sendMessage(roomId, targetGameUserId, "NEMO", subType, "", null, GsonUtils.get().gson().toJson(sticker), callback);
    }

    public void banChat(String roomId, String gameUserId, boolean ban, RequestCallback<ResponseBanChat> callback) {
        // Passing ban as true applies the ban and false lifts it. hideUser and deportRoom below
        // follow the same true-applies, false-lifts rule.
        request("/app/chat/ban", body("roomId", roomId, "gameUserId", gameUserId, "ban", ban), ResponseBanChat.class, callback);
    }

    public void hideUser(String roomId, String gameUserId, boolean hide, RequestCallback<ResponseHideUser> callback) {
        request("/app/chat/hide", body("roomId", roomId, "gameUserId", gameUserId, "hide", hide), ResponseHideUser.class, callback);
    }

    public void deportRoom(String roomId, String gameUserId, boolean deport, RequestCallback<ResponseDeportRoom> callback) {
        request("/app/room/deport", body("roomId", roomId, "gameUserId", gameUserId, "deport", deport), ResponseDeportRoom.class, callback);
    }

    // Reports

    /** The reasons for reportType USER or ROOM. */
    public void getReportInfo(String reportType, RequestCallback<ResponseGetReportInfo> callback) {
        request("/app/report/info", body("reportType", reportType), ResponseGetReportInfo.class, callback);
    }

    public void reportUser(String roomId, String gameUserId, Integer reportReasonId, String etcReason, RequestCallback<ResponseReportUser> callback) {
        request("/app/report/user", body("roomId", roomId, "gameUserId", gameUserId, "reportReasonId", reportReasonId, "etcReason", etcReason),
                ResponseReportUser.class, callback);
    }

    public void reportRoom(String roomId, String ownerGameUserId, Integer reportReasonId, String etcReason, RequestCallback<ResponseReportRoom> callback) {
        // The room owner's id is sent under the gameUserId key, the same key that reportUser uses
        // for the reported user.
        request("/app/report/room", body("roomId", roomId, "gameUserId", ownerGameUserId, "reportReasonId", reportReasonId, "etcReason", etcReason),
                ResponseReportRoom.class, callback);
    }

    // Chat colours

    public void getThemeColorList(RequestCallback<ResponseGetThemeColorList> callback) {
        // Like getUnclosedRoomInfo, this sends an empty {} body.
        request("/app/theme/list", body(), ResponseGetThemeColorList.class, callback);
    }

    public void updateThemeColor(String themeColor, RequestCallback<ResponseUpdateThemeColor> callback) {
        // The colour string is passed through with no local format check.
        request("/app/theme/update", body("themeColor", themeColor), ResponseUpdateThemeColor.class, callback);
    }
}
