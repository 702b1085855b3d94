package com.sybenex.sdk.community.live;

import static org.junit.Assert.assertTrue;

import com.sybenex.host.Engine;
import com.sybenex.sdk.community.CommunityStart;
import com.sybenex.sdk.community.board.CommunityBoard;
import com.sybenex.sdk.community.board.api.Nc2ApiResponse;
import com.sybenex.sdk.community.board.api.Nc2Auth;
import com.sybenex.sdk.community.live.api.http.LimeHttpClient;
import com.sybenex.sdk.community.live.api.http.broadcast.response.ResponseLoginWithNpToken;
import com.sybenex.sdk.community.live.api.socket.LimeSocketClient;
import com.sybenex.sdk.community.live.api.socket.MediaApiManager;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventBanChat;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventCloseRoom;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventDeportRoom;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventGuildStatus;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventStreaming;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventUpdateRoomInfo;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventUserEnter;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventUserLeave;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.NotificationSendMessage;
import com.sybenex.socket.WebSocketError;
import com.sybenex.socket.WebSocketStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Live as a game's UI reaches it: the community core and board started, the mobile SDK signed in
 * as a guest, the platform's authn token, a live login and a socket connected with it. Waits run
 * the main looper until the answer or notification comes.
 */
public class LiveClients {

    /** What a request answered. */
    public static class Answer<T> {
        public T response;
        CommunityLiveError error;
        boolean done;
    }

    /** Everything a socket client heard: its state and its notifications, in order. */
    public static class Heard implements LimeSocketClient.NotificationListener, WebSocketStateListener {
        public final List<Object> events = new ArrayList<>();

        @Override public void onSendMessage(NotificationSendMessage n) { events.add(n); }
        @Override public void onCloseRoom(EventCloseRoom e) { events.add(e); }
        @Override public void onStreaming(EventStreaming e) { events.add(e); }
        @Override public void onBanChat(EventBanChat e) { events.add(e); }
        @Override public void onDeportRoom(EventDeportRoom e) { events.add(e); }
        @Override public void onGuildStatus(EventGuildStatus e) { events.add(e); }
        @Override public void onUpdateRoomInfo(EventUpdateRoomInfo e) { events.add(e); }
        @Override public void onUserEnter(EventUserEnter e) { events.add(e); }
        @Override public void onUserLeave(EventUserLeave e) { events.add(e); }
        @Override public void onError(CommunityLiveError error) { events.add(error); }
        @Override public void onOpen() { events.add("open"); }
        @Override public void onClose() { events.add("close"); }
        @Override public void onError(WebSocketError.Error error, String message) { events.add(error); }

        /** The first event of that type heard so far, or null. */
        public <E> E first(Class<E> type) {
            for (Object event : new ArrayList<>(events)) {
                if (type.isInstance(event)) {
                    return type.cast(event);
                }
            }
            return null;
        }

        /** The chat message with that content heard so far, or null. */
        public NotificationSendMessage message(String content) {
            for (Object event : new ArrayList<>(events)) {
                if (event instanceof NotificationSendMessage && content.equals(((NotificationSendMessage) event).content)) {
                    return (NotificationSendMessage) event;
                }
            }
            return null;
        }
    }

    final Engine engine;

    public LiveClients(Engine engine) {
        this.engine = engine;
    }

    /** The core and board started for the guest's session; the platform's authn token. */
    String platformToken() throws Exception {
        CommunityStart.core(engine);
        engine.loginAsGuest();
        CommunityBoard.initialize();
        final Nc2ApiResponse<?>[] answer = new Nc2ApiResponse<?>[1];
        Nc2Auth.authNToken("app-42", response -> answer[0] = response);
        waitFor(() -> answer[0] != null);
        assertTrue(answer[0].isSuccess());
        return ((Nc2Auth) answer[0].result).authnToken;
    }

    public <T> Answer<T> await(Consumer<MediaApiManager.RequestCallback<T>> call) {
        final Answer<T> answer = new Answer<>();
        call.accept((response, error) -> {
            answer.response = response;
            answer.error = error;
            answer.done = true;
        });
        waitFor(() -> answer.done);
        return answer;
    }

    /** A live login of the token's account as characterId (null: the account itself). */
    public ResponseLoginWithNpToken login(String token, String characterId) {
        Answer<ResponseLoginWithNpToken> login = await(cb -> LimeHttpClient.get().loginWithNpToken(token, "example", "uuid-1",
                characterId, characterId == null ? null : "7", "en-US", cb));
        assertTrue(String.valueOf(login.error), login.response != null && login.response.isSucceed());
        return login.response;
    }

    /** Connects the client with the login and waits for its STOMP session; the listener hears it. */
    public Heard connect(LimeSocketClient client, ResponseLoginWithNpToken login) {
        Heard heard = new Heard();
        client.addWebSocketStateListener(heard);
        client.addNotificationListener(heard);
        client.connect(login);
        waitFor(() -> heard.events.contains("open"));
        return heard;
    }

    @SuppressWarnings("unchecked")
    <E> E heard(Heard heard, Class<E> type, Predicate<E> which) {
        final Object[] found = new Object[1];
        waitFor(() -> {
            for (Object event : new ArrayList<>(heard.events)) {
                if (type.isInstance(event) && which.test((E) event)) {
                    found[0] = event;
                    return true;
                }
            }
            return false;
        });
        return (E) found[0];
    }

    public void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("nothing came in time", System.currentTimeMillis() < end);
            engine.idle(20);
        }
    }
}
