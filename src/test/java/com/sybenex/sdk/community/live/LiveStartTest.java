package com.sybenex.sdk.community.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sybenex.host.Engine;
import com.sybenex.sdk.community.live.api.http.LimeHttpClient;
import com.sybenex.sdk.community.live.api.http.NemoHttpClient;
import com.sybenex.sdk.community.live.api.http.broadcast.response.ResponseGetSubscriptionInfo;
import com.sybenex.sdk.community.live.api.http.broadcast.response.ResponseLoginWithNpToken;
import com.sybenex.sdk.community.live.api.http.broadcast.response.ResponsePreConditionIdentify;
import com.sybenex.sdk.community.live.api.http.nemo.response.ResponseStickers;
import com.sybenex.sdk.community.live.api.http.nemo.response.ResponseUserBook;
import com.sybenex.sdk.community.live.api.http.nemo.response.model.Sticker;
import com.sybenex.sdk.community.live.api.response.ResponseBanChat;
import com.sybenex.sdk.community.live.api.response.ResponseCloseRoom;
import com.sybenex.sdk.community.live.api.response.ResponseDeportRoom;
import com.sybenex.sdk.community.live.api.response.ResponseHideUser;
import com.sybenex.sdk.community.live.api.response.ResponseLeaveRoom;
import com.sybenex.sdk.community.live.api.response.ResponsePauseStream;
import com.sybenex.sdk.community.live.api.response.ResponseReportUser;
import com.sybenex.sdk.community.live.api.response.ResponseStopStream;
import com.sybenex.sdk.community.live.api.response.ResponseUpdateRoom;
import com.sybenex.sdk.community.live.api.response.ResponseUpdateThemeColor;
import com.sybenex.sdk.community.live.api.response.ResponseCreateRoom;
import com.sybenex.sdk.community.live.api.response.ResponseGetHideUserList;
import com.sybenex.sdk.community.live.api.response.ResponseGetReportInfo;
import com.sybenex.sdk.community.live.api.response.ResponseGetRoomList;
import com.sybenex.sdk.community.live.api.response.ResponseGetRoomUserInfo;
import com.sybenex.sdk.community.live.api.response.ResponseGetThemeColorList;
import com.sybenex.sdk.community.live.api.response.ResponseGetUnclosedRoomInfo;
import com.sybenex.sdk.community.live.api.response.ResponseJoinRoom;
import com.sybenex.sdk.community.live.api.response.ResponseSendMessage;
import com.sybenex.sdk.community.live.api.response.ResponseStartStream;
import com.sybenex.sdk.community.live.api.response.ResponseWatchStream;
import com.sybenex.sdk.community.live.api.socket.LimeSocketClient;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventBanChat;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventCloseRoom;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventDeportRoom;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventStreaming;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventUpdateRoomInfo;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventUserEnter;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.EventUserLeave;
import com.sybenex.sdk.community.live.api.socket.broadcast.notification.NotificationSendMessage;
import com.sybenex.sdk.community.utils.gson.GsonUtils;
import com.sybenex.socket.WebSocketError;
import com.sybenex.socket.stomp.packet.StompFrame;
import com.sybenex.socket.stomp.parser.StompDeserializer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The live backend driven as the live UI drives it: login with the platform's token, the socket,
 * rooms as broadcaster and spectator, chat and its moderation, stickers and chat colours, against
 * the stand-in live, sticker and media servers. The broadcaster is the shared LimeSocketClient;
 * the spectator is the same account's character "42" on a client of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStartTest {
    private Engine engine;
    private LiveClients live;
    private String token;

    @Before
    public void start() throws Exception {
        engine = Engine.start();
        live = new LiveClients(engine);
        token = live.platformToken();
    }

    @After
    public void stop() {
        LimeSocketClient.get().disconnect();
        engine.idle(200);
        engine.stop();
    }

    private String createRoom(String name) {
        LiveClients.Answer<ResponseCreateRoom> created = live.await(cb -> LimeSocketClient.get().createRoom(name, "PUBLIC", "", null, cb));
        assertNull(created.error);
        return created.response.streamRoomInfo.roomId;
    }

    @Test
    public void loginWithThePlatformTokenConnectsTheSocket() {
        LiveClients.Answer<ResponsePreConditionIdentify> withoutCharacter = live.await(cb -> LimeHttpClient.get().preConditionIdentify("example", null, null, cb));
        assertFalse(withoutCharacter.response.isSucceed());
        assertTrue(live.<ResponsePreConditionIdentify>await(cb -> LimeHttpClient.get().preConditionIdentify("example", "42", "7", cb)).response.isSucceed());

        ResponseLoginWithNpToken login = live.login(token, null);
        LiveClients.Heard heard = live.connect(LimeSocketClient.get(), login);
        assertTrue(LimeSocketClient.get().isConnected());
        assertNull(live.<ResponseGetUnclosedRoomInfo>await(cb -> LimeSocketClient.get().getUnclosedRoomInfo(cb)).response.streamRoomInfo);

        // A reconnect takes the subscription of the login kept.
        ResponseGetSubscriptionInfo subscription = live.<ResponseGetSubscriptionInfo>await(cb -> LimeHttpClient.get().getSubscriptionInfo(cb)).response;
        assertEquals(login.webSocketUrl, subscription.webSocketUrl);
        String roomId = createRoom("Raid night");
        assertEquals(roomId, live.<ResponseGetUnclosedRoomInfo>await(cb -> LimeSocketClient.get().getUnclosedRoomInfo(cb)).response.streamRoomInfo.roomId);
        assertTrue(heard.events.contains("open"));
    }

    @Test
    public void broadcasterRunsARoomThatASpectatorWatches() {
        LiveClients.Heard owner = live.connect(LimeSocketClient.get(), live.login(token, null));
        LimeSocketClient viewerClient = new LimeSocketClient();
        LiveClients.Heard viewer = live.connect(viewerClient, live.login(token, "42"));

        String roomId = createRoom("Raid night");
        assertTrue(live.<ResponseGetRoomList>await(cb -> LimeHttpClient.get().getRoomList(new String[]{"GUILD", "PUBLIC"}, null, null, "VIEW",
                new String[]{"LIVE", null}, cb)).response.streamRoomInfo.isEmpty());
        ResponseStartStream started = live.<ResponseStartStream>await(cb -> LimeSocketClient.get().startStream(roomId, cb)).response;
        assertEquals(engine.setting("media_url"), started.mediaSignalServer.webSocketUrl);
        assertNotNull(started.authKey);

        ResponseJoinRoom joined = live.<ResponseJoinRoom>await(cb -> viewerClient.joinRoom(roomId, "", cb)).response;
        assertEquals("ON_AIR", joined.streamRoomInfo.streamStatus);
        assertEquals(1, joined.streamRoomInfo.watchingCount);
        assertEquals("character 42", live.heard(owner, EventUserEnter.class, e -> true).streamRoomUserInfo.name);
        ResponseWatchStream watch = live.<ResponseWatchStream>await(cb -> viewerClient.watchStream(roomId, cb)).response;
        assertNotNull(watch.authKey);
        LiveClients.Answer<ResponseGetRoomList> list = live.await(cb -> LimeHttpClient.get().getRoomList(new String[]{"GUILD", "PUBLIC"}, null, null, "VIEW",
                new String[]{"LIVE", null}, cb));
        assertEquals(1, list.response.streamRoomInfo.get(0).viewCount);

        live.<ResponseUpdateRoom>await(cb -> LimeSocketClient.get().updateRoom(roomId, "Raid night 2", "PUBLIC", "second try", cb));
        assertEquals("second try", live.heard(viewer, EventUpdateRoomInfo.class, e -> true).streamRoomInfo.description);
        live.<ResponsePauseStream>await(cb -> LimeSocketClient.get().pauseStream(roomId, cb));
        assertEquals("PAUSE", live.heard(viewer, EventStreaming.class, e -> e.type.endsWith("PAUSE")).streamRoomUpdateStatusInfo.streamStatus);

        live.<ResponseLeaveRoom>await(cb -> viewerClient.leaveRoom(roomId, cb));
        live.heard(owner, EventUserLeave.class, e -> true);
        live.<ResponseStopStream>await(cb -> LimeSocketClient.get().stopStream(roomId, cb));
        LiveClients.Answer<ResponseCloseRoom> closed = live.await(cb -> LimeSocketClient.get().closeRoom(roomId, cb));
        assertNull(closed.error);
        live.heard(owner, EventCloseRoom.class, e -> true);
        assertNull(live.<ResponseGetUnclosedRoomInfo>await(cb -> LimeSocketClient.get().getUnclosedRoomInfo(cb)).response.streamRoomInfo);
        list = live.await(cb -> LimeHttpClient.get().getRoomList(new String[]{"PUBLIC"}, null, null, "DATE", new String[]{null, "VOD"}, cb));
        assertTrue(list.response.streamRoomInfo.get(0).vodPublished);
        viewerClient.disconnect();
    }

    @Test
    public void chatGoesOutAndComesBackOverTheSocket() throws Exception {
        LiveClients.Heard owner = live.connect(LimeSocketClient.get(), live.login(token, null));
        LimeSocketClient viewerClient = new LimeSocketClient();
        ResponseLoginWithNpToken viewerLogin = live.login(token, "42");
        LiveClients.Heard viewer = live.connect(viewerClient, viewerLogin);
        String roomId = createRoom("Chat room");
        live.<ResponseJoinRoom>await(cb -> viewerClient.joinRoom(roomId, null, cb));

        live.<ResponseSendMessage>await(cb -> viewerClient.sendMessage(roomId, null, "PUBLISH", "NORMAL", "hello all", null, null, cb));
        assertTrue(live.heard(viewer, NotificationSendMessage.class, m -> m.content.equals("hello all")).mine);
        NotificationSendMessage received = live.heard(owner, NotificationSendMessage.class, m -> m.content.equals("hello all"));
        assertFalse(received.mine);
        assertEquals("character 42", received.gameUserInfo.characterName);

        // A whisper reaches only its target.
        live.<ResponseSendMessage>await(cb -> LimeSocketClient.get().sendMessage(roomId, viewerLogin.gameUserId, "PUBLISH", "WHISPER", "psst", null, null, cb));
        assertEquals("WHISPER", live.heard(viewer, NotificationSendMessage.class, m -> m.content.equals("psst")).subType);

        // A sticker from the sticker server, as a NEMO message.
        ResponseUserBook book = live.<ResponseUserBook>await(cb -> NemoHttpClient.get().getUserBook("42", "example", "gif", cb)).response;
        ResponseStickers stickers = live.<ResponseStickers>await(cb -> NemoHttpClient.get().getStickers(book.defaultSheets.get(0).id, "gif", cb)).response;
        Sticker sticker = stickers._embedded.stickers.get(0);
        live.<ResponseSendMessage>await(cb -> viewerClient.sendSticker(roomId, null, "NORMAL", sticker, cb));
        NotificationSendMessage nemo = live.heard(owner, NotificationSendMessage.class, m -> m.type.equals("NEMO"));
        assertEquals(sticker.media.get(0).url, GsonUtils.get().gson().fromJson(nemo.optional.toString(), Sticker.class).media.get(0).url);

        // Chat colours: the next message carries the colour picked.
        ResponseGetThemeColorList colors = live.<ResponseGetThemeColorList>await(cb -> viewerClient.getThemeColorList(cb)).response;
        String color = colors.themeColorInfoList.get(2).themeColor;
        live.<ResponseUpdateThemeColor>await(cb -> viewerClient.updateThemeColor(color, cb));
        live.<ResponseSendMessage>await(cb -> viewerClient.sendMessage(roomId, null, "PUBLISH", "NORMAL", "in colour", null, null, cb));
        assertEquals(color, live.heard(owner, NotificationSendMessage.class, m -> m.content.equals("in colour")).gameUserInfo.userThemeColor);

        // The broadcaster bans the spectator: its next message is refused with a toast.
        live.<ResponseBanChat>await(cb -> LimeSocketClient.get().banChat(roomId, viewerLogin.gameUserId, true, cb));
        assertEquals("STREAM_ROOM_BAN", live.heard(viewer, EventBanChat.class, e -> true).type);
        LiveClients.Answer<ResponseSendMessage> refused = live.await(cb -> viewerClient.sendMessage(roomId, null, "PUBLISH", "NORMAL", "let me", null, null, cb));
        assertEquals("TOAST", refused.response.viewMessage.type);
        assertEquals(refused.response.resultCode, refused.error.error.intValue());

        // The broadcaster hides, reports and deports the spectator, who cannot come back.
        live.<ResponseHideUser>await(cb -> LimeSocketClient.get().hideUser(roomId, viewerLogin.gameUserId, true, cb));
        assertEquals(viewerLogin.gameUserId, live.<ResponseGetHideUserList>await(cb -> LimeSocketClient.get().getHideUserList(roomId, null, null, cb))
                .response.streamRoomUserInfoList.get(0).gameUserId);
        ResponseGetReportInfo reasons = live.<ResponseGetReportInfo>await(cb -> LimeSocketClient.get().getReportInfo("USER", cb)).response;
        live.<ResponseReportUser>await(cb -> LimeSocketClient.get().reportUser(roomId, viewerLogin.gameUserId, reasons.reportReasonList.get(1).reportReasonId, "spam", cb));
        JSONObject report = engine.servers.lime.reports.get(0);
        assertEquals(viewerLogin.gameUserId, report.getString("target"));
        assertEquals(2, report.getInt("reportReasonId"));
        live.<ResponseDeportRoom>await(cb -> LimeSocketClient.get().deportRoom(roomId, viewerLogin.gameUserId, true, cb));
        assertEquals("STREAM_ROOM_DEPORT", live.heard(viewer, EventDeportRoom.class, e -> true).type);
        ResponseGetRoomUserInfo info = live.<ResponseGetRoomUserInfo>await(cb -> LimeSocketClient.get().getRoomUserInfo(roomId, viewerLogin.gameUserId, cb)).response;
        assertTrue(info.streamRoomUserInfo.banned && info.streamRoomUserInfo.deported && info.streamRoomUserInfo.hide);
        assertEquals("42", info.gameUserAccountInfo.characterId);
        assertEquals(40302, live.<ResponseJoinRoom>await(cb -> viewerClient.joinRoom(roomId, null, cb)).error.error.intValue());
        viewerClient.disconnect();
    }

    @Test
    public void aFrameKeepsHeaderValuesWithColonsAndTheLinesOfItsBody() {
        StompFrame frame = (StompFrame) new StompDeserializer().deserialize("ERROR\nmessage:refused: the token expired\nreceipt-id:\n\nfirst line\nsecond line\u0000");
        assertEquals("refused: the token expired", frame.getHeader("message"));
        assertEquals("", frame.getHeader("receipt-id"));
        assertEquals("first line\nsecond line", frame.payload);
    }

    @Test
    public void withoutALoginTheServersRefuse() {
        LiveClients.Answer<ResponseLoginWithNpToken> forged = live.await(cb -> LimeHttpClient.get().loginWithNpToken("forged", "example", "uuid-1", null, null, "en-US", cb));
        assertFalse(forged.response.isSucceed());
        assertEquals(40100, forged.error.error.intValue());
        assertEquals(CommunityLiveError.Domain.HTTP, forged.error.domain);

        // Before any connect, a socket request answers at once that the socket is not connected.
        LiveClients.Answer<ResponseCreateRoom> early = live.await(cb -> LimeSocketClient.get().createRoom("early", "PUBLIC", "", null, cb));
        assertNull(early.response);
        assertEquals(CommunityLiveError.DISCONNECTED, early.error.error.intValue());

        // A subscription with a token the server never gave is refused: the socket reports the close.
        ResponseGetSubscriptionInfo stale = new ResponseGetSubscriptionInfo();
        stale.webSocketUrl = live.login(token, null).webSocketUrl;
        stale.accessToken = "lime-stale";
        LiveClients.Heard heard = new LiveClients.Heard();
        LimeSocketClient.get().addWebSocketStateListener(heard);
        LimeSocketClient.get().addNotificationListener(heard);
        LimeSocketClient.get().connect(stale);
        live.waitFor(() -> heard.events.contains(WebSocketError.Error.ABNORMAL_TERMINATION));
        assertFalse(heard.events.contains("open"));
        assertEquals("the access token is not valid", live.heard(heard, CommunityLiveError.class, e -> true).message);
    }
}
