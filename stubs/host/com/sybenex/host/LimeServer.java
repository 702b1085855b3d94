/*
 * Stand-in for the live server (a game's server, not rebuilt): its HTTP API (login with the
 * platform's authn token, which the community server must have handed out; the character's live
 * check; the socket subscription; the room list) and its STOMP web socket, where a user connects
 * with the access token of a login and sends requests (SEND to /app/..., answered by a MESSAGE
 * with the same request-id on /user/queue/replies). It keeps the users, rooms, their members and
 * the owners' rulings, chat colours and reports, and pushes each room's notifications (chat,
 * bans, deports, stream status, entries) to its members on /user/queue/notifications. Streams get
 * their media keys from the media server stand-in. Refusals are answers with a resultCode other
 * than 0 and, where a user should see why, a TOAST viewMessage.
 */
package com.sybenex.host;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LimeServer extends StandInHttpServer {

    /** A refusal: its result code, its text, and whether the user is shown it. */
    static class Refusal extends Exception {
        final int code;
        final boolean toast;

        Refusal(int code, String text, boolean toast) {
            super(text);
            this.code = code;
            this.toast = toast;
        }
    }

    static class User {
        String gameUserId;
        String name;
        String npGameAccountId;
        String characterId;
        String serverId;
        String themeColor = "#e4e4e4";
        final Set<String> hidden = new LinkedHashSet<>();
    }

    static class Room {
        String roomId;
        String name;
        String type;
        String description;
        String password;
        User owner;
        String status = "READY";
        boolean closed;
        boolean streamed;
        long created = System.nanoTime();
        int viewCount;
        final Set<String> members = new LinkedHashSet<>();
        final Set<String> banned = new LinkedHashSet<>();
        final Set<String> deported = new LinkedHashSet<>();
        final Map<String, String> lastMessages = new HashMap<>();
    }

    /** A STOMP connection: its user and subscriptions (destination to id). */
    static class Session {
        User user;
        final Map<String, String> subscriptions = new HashMap<>();
    }

    static final List<String> THEME_COLORS = Arrays.asList("#e4e4e4", "#ff0859", "#fcbf00", "#5ac8fa", "#4cd964");
    static final String[][] REPORT_REASONS = {{"1", "Abuse", "Insults or threats"}, {"2", "Spam", "Repeated or advertising messages"},
            {"3", "Cheating", "Using cheats on air"}};

    private final CommunityServer community;
    private final MediaServer media;
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final Map<WebSocket, Session> sessions = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Reports received, for the tests to read. */
    public final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<>());
    private Stomp stomp;
    private String mediaUrl;
    private int nextId = 1;

    public LimeServer(CommunityServer community, MediaServer media) {
        this.community = community;
        this.media = media;
        route("POST", "/lime/v1.0/login", request -> answer(login(request.json())));
        route("POST", "/lime/v1.0/precondition", request -> {
            JSONObject p = request.json();
            if (p.optString("gameKey").isEmpty() || p.optString("characterId").isEmpty() || p.optString("serverId").isEmpty()) {
                return answer(new Refusal(40010, "live is for an identified game character", false));
            }
            return answer(json("resultCode", 0));
        });
        route("GET", "/lime/v1.0/subscription", request -> {
            User user = tokens.get(request.token());
            return answer(user == null ? new Refusal(40100, "not logged in to live", false) : subscription(request.token()));
        });
        route("GET", "/lime/v1.0/rooms", request -> answer(json("resultCode", 0, "streamRoomInfo", roomList(request.query))));
    }

    /** The media server's URL, for the stream keys. */
    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    @Override
    public String start() throws java.io.IOException {
        stomp = new Stomp();
        stomp.start();
        try {
            if (!stomp.started.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("live socket did not start");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return super.start();
    }

    @Override
    public void stop() {
        super.stop();
        try {
            stomp.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Response answer(Object result) throws Exception {
        if (result instanceof Refusal) {
            Refusal refusal = (Refusal) result;
            return new Response(refusal.code / 100 == 401 ? 401 : 200, refusal(refusal).toString());
        }
        return Response.ok(result);
    }

    private static JSONObject refusal(Refusal refusal) throws Exception {
        JSONObject answer = json("resultCode", refusal.code, "resultMessage", refusal.getMessage());
        return refusal.toast ? answer.put("viewMessage", json("type", "TOAST", "message", refusal.getMessage())) : answer;
    }

    private Object login(JSONObject p) throws Exception {
        JSONObject platformUser = community.authnUser(p.optString("npToken"));
        if (platformUser == null) {
            return new Refusal(40100, "the authn token is not valid", false);
        }
        String characterId = p.optString("characterId", null);
        String gameUserId = platformUser.getString("uid") + (characterId == null ? "" : "-" + characterId);
        User user = users.get(gameUserId);
        if (user == null) {
            user = new User();
            user.gameUserId = gameUserId;
            user.npGameAccountId = platformUser.getString("uid");
            user.characterId = characterId;
            user.serverId = p.optString("serverId", null);
            user.name = characterId == null ? platformUser.getString("name") : "character " + characterId;
            users.put(gameUserId, user);
        }
        String token = "lime-" + nextId++;
        tokens.put(token, user);
        return subscription(token).put("gameUserId", gameUserId);
    }

    private JSONObject subscription(String token) throws Exception {
        return json("resultCode", 0, "accessToken", token, "webSocketUrl", "ws://127.0.0.1:" + stomp.getPort() + "/stomp");
    }

    private JSONArray roomList(Map<String, String> query) throws Exception {
        List<String> openTypes = Arrays.asList(query.getOrDefault("openTypes", "PUBLIC").split(","));
        List<String> streamTypes = Arrays.asList(query.getOrDefault("streamTypes", "LIVE").split(","));
        List<Room> found = new ArrayList<>();
        for (Room room : rooms.values()) {
            boolean live = !room.closed && !room.status.equals("READY");
            if (openTypes.contains(room.type) && (live && streamTypes.contains("LIVE") || room.closed && room.streamed && streamTypes.contains("VOD"))) {
                found.add(room);
            }
        }
        boolean byDate = "DATE".equals(query.get("order"));
        found.sort((a, b) -> byDate ? Long.compare(b.created, a.created) : Integer.compare(b.viewCount, a.viewCount));
        JSONArray list = new JSONArray();
        for (JSONObject room : page(found, query.get("page"), query.get("size"))) {
            list.put(room);
        }
        return list;
    }

    private List<JSONObject> page(List<?> all, Object page, Object size) throws Exception {
        int p = page == null || String.valueOf(page).isEmpty() ? 0 : Integer.parseInt(String.valueOf(page));
        int s = size == null || String.valueOf(size).isEmpty() ? 20 : Integer.parseInt(String.valueOf(size));
        List<JSONObject> result = new ArrayList<>();
        for (int i = p * s; i < Math.min(all.size(), (p + 1) * s); i++) {
            Object item = all.get(i);
            result.add(item instanceof Room ? roomInfo((Room) item) : (JSONObject) item);
        }
        return result;
    }

    // Views of the state, with the fields the SDK's models read

    private JSONObject roomInfo(Room room) throws Exception {
        int watching = 0;
        for (String member : room.members) {
            watching += member.equals(room.owner.gameUserId) ? 0 : 1;
        }
        return json("roomId", room.roomId, "name", room.name, "type", room.type, "description", room.description,
                "streamStatus", room.closed ? "OFF_AIR" : room.status, "closeRemainSecond", 0, "thumbnailUrl", "",
                "vodPublished", room.closed && room.streamed, "watchingCount", watching, "viewCount", room.viewCount,
                "streamInfo", json("viewCount", room.viewCount), "ownerUserInfo", userInfo(room, room.owner, null));
    }

    /** A user as the room sees them; hide is whether viewer hid them. */
    private JSONObject userInfo(Room room, User user, User viewer) throws Exception {
        return json("gameUserId", user.gameUserId, "name", user.name, "userThemeColor", user.themeColor, "profileImageSmall", "",
                "lastMessage", room == null ? null : room.lastMessages.get(user.gameUserId),
                "banned", room != null && room.banned.contains(user.gameUserId),
                "deported", room != null && room.deported.contains(user.gameUserId),
                "hide", viewer != null && viewer.hidden.contains(user.gameUserId));
    }

    private static JSONObject gameUserInfo(User user) throws Exception {
        return user == null ? null : json("gameUserId", user.gameUserId, "characterName", user.name, "userThemeColor", user.themeColor);
    }

    private Room room(JSONObject p, boolean open) throws Refusal {
        Room room = rooms.get(p.optString("roomId"));
        if (room == null || open && room.closed) {
            throw new Refusal(40401, "The room is closed.", true);
        }
        return room;
    }

    private static void owner(Room room, User user) throws Refusal {
        if (room.owner != user) {
            throw new Refusal(40301, "Only the broadcaster can do this.", true);
        }
    }

    private User user(String gameUserId) throws Refusal {
        User user = users.get(gameUserId);
        if (user == null) {
            throw new Refusal(40402, "No such user.", false);
        }
        return user;
    }

    // The socket's requests

    private JSONObject request(User user, String destination, JSONObject p) throws Exception {
        JSONObject ok = json("resultCode", 0);
        switch (destination) {
            case "/app/room/unclosed": {
                for (Room room : rooms.values()) {
                    if (room.owner == user && !room.closed) {
                        return ok.put("streamRoomInfo", roomInfo(room));
                    }
                }
                return ok;
            }
            case "/app/room/create": {
                for (Room room : rooms.values()) {
                    if (room.owner == user && !room.closed) {
                        throw new Refusal(40901, "Close your open room first.", true);
                    }
                }
                if (p.optString("name").trim().isEmpty()) {
                    throw new Refusal(40001, "The room needs a name.", true);
                }
                Room room = new Room();
                room.roomId = "room-" + nextId++;
                room.name = p.getString("name");
                room.type = p.optString("type", "PUBLIC");
                room.description = p.optString("description", "");
                room.password = p.optString("password", "");
                room.owner = user;
                room.members.add(user.gameUserId);
                rooms.put(room.roomId, room);
                return ok.put("streamRoomInfo", roomInfo(room)).put("streamRoomUserInfo", userInfo(room, user, user));
            }
            case "/app/room/update": {
                Room room = room(p, true);
                owner(room, user);
                room.name = p.optString("name", room.name);
                room.type = p.optString("type", room.type);
                room.description = p.optString("description", room.description);
                notify(room, "UPDATE_ROOM_INFO", json("type", "STREAM_ROOM_UPDATE", "streamRoomInfo", roomInfo(room)));
                return ok.put("viewMessage", json("type", "TOAST", "message", "The room was updated."));
            }
            case "/app/room/join": {
                Room room = room(p, true);
                if (room.deported.contains(user.gameUserId)) {
                    throw new Refusal(40302, "You were deported from this room.", true);
                }
                if (!room.password.isEmpty() && !room.password.equals(p.optString("password"))) {
                    throw new Refusal(40303, "The password is wrong.", true);
                }
                if (room.members.add(user.gameUserId) && room.owner != user) {
                    room.viewCount++;
                    notify(room, "USER_ENTER", json("type", "STREAM_ROOM_USER_ENTER", "streamRoomUserInfo", userInfo(room, user, null)));
                }
                return ok.put("streamRoomInfo", roomInfo(room)).put("streamRoomUserInfo", userInfo(room, user, user));
            }
            case "/app/room/leave": {
                Room room = room(p, false);
                if (room.members.remove(user.gameUserId)) {
                    notify(room, "USER_LEAVE", json("type", "STREAM_ROOM_USER_LEAVE", "streamRoomUserInfo", userInfo(room, user, null)));
                }
                return ok;
            }
            case "/app/room/close": {
                Room room = room(p, false);
                owner(room, user);
                if (!room.closed) {
                    room.closed = true;
                    room.status = "OFF_AIR";
                    notify(room, "CLOSE_ROOM", json("type", "STREAM_ROOM_CLOSE", "streamRoomInfo", roomInfo(room)));
                    media.end(room.roomId);
                }
                return ok;
            }
            case "/app/room/info":
                return ok.put("streamRoomInfo", roomInfo(room(p, false)));
            case "/app/stream/start":
            case "/app/stream/pause":
            case "/app/stream/stop": {
                Room room = room(p, true);
                owner(room, user);
                String action = destination.substring("/app/stream/".length()).toUpperCase();
                room.status = action.equals("START") ? "ON_AIR" : action.equals("PAUSE") ? "PAUSE" : "OFF_AIR";
                room.streamed |= action.equals("START");
                if (!action.equals("START")) {
                    media.end(room.roomId);
                }
                JSONObject status = roomInfo(room);
                notify(room, "STREAMING", json("type", "STREAM_STREAMING_" + action, "streamRoomUpdateStatusInfo",
                        json("streamStatus", room.status, "closeRemainSecond", 0, "watchingCount", status.getInt("watchingCount"))));
                return action.equals("START") ? ok.put("mediaSignalServer", json("webSocketUrl", mediaUrl)).put("authKey", media.issue(room.roomId, user.gameUserId)) : ok;
            }
            case "/app/stream/watch": {
                Room room = room(p, true);
                if (!room.members.contains(user.gameUserId)) {
                    throw new Refusal(40304, "Join the room first.", true);
                }
                return ok.put("mediaSignalServer", json("webSocketUrl", mediaUrl)).put("authKey", media.issue(room.roomId, user.gameUserId));
            }
            case "/app/user/info": {
                Room room = room(p, false);
                User target = user(p.optString("gameUserId"));
                return ok.put("streamRoomUserInfo", userInfo(room, target, user)).put("gameUserAccountInfo", json("gameUserId", target.gameUserId,
                        "npGameAccountId", target.npGameAccountId, "characterId", target.characterId, "characterName", target.name, "serverId", target.serverId));
            }
            case "/app/user/list":
            case "/app/user/banned":
            case "/app/user/deported":
            case "/app/user/hidden": {
                Room room = room(p, false);
                Set<String> ids = destination.endsWith("list") ? room.members : destination.endsWith("banned") ? room.banned
                        : destination.endsWith("deported") ? room.deported : user.hidden;
                List<JSONObject> list = new ArrayList<>();
                for (String id : ids) {
                    list.add(userInfo(room, users.get(id), user));
                }
                return ok.put("streamRoomUserInfoList", new JSONArray(page(list, p.opt("page"), p.opt("size"))));
            }
            case "/app/chat/send":
                return send(user, p);
            case "/app/chat/ban": {
                Room room = room(p, true);
                owner(room, user);
                User target = user(p.optString("gameUserId"));
                boolean ban = p.optBoolean("ban");
                if (ban) {
                    room.banned.add(target.gameUserId);
                } else {
                    room.banned.remove(target.gameUserId);
                }
                notify(room, "BAN_CHAT", json("type", ban ? "STREAM_ROOM_BAN" : "STREAM_ROOM_BAN_RELEASE", "streamRoomUserInfo", userInfo(room, target, null)));
                return ok.put("viewMessage", json("type", "TOAST", "message", target.name + (ban ? " can no longer chat." : " can chat again.")));
            }
            case "/app/chat/hide": {
                room(p, true);
                User target = user(p.optString("gameUserId"));
                if (p.optBoolean("hide")) {
                    user.hidden.add(target.gameUserId);
                } else {
                    user.hidden.remove(target.gameUserId);
                }
                return ok;
            }
            case "/app/room/deport": {
                Room room = room(p, true);
                owner(room, user);
                User target = user(p.optString("gameUserId"));
                boolean deport = p.optBoolean("deport");
                if (deport) {
                    room.deported.add(target.gameUserId);
                } else {
                    room.deported.remove(target.gameUserId);
                }
                notify(room, "DEPORT_ROOM", json("type", deport ? "STREAM_ROOM_DEPORT" : "STREAM_ROOM_DEPORT_RELEASE",
                        "streamRoomUserInfo", userInfo(room, target, null),
                        "viewMessage", json("type", "TOAST", "message", deport ? "You were deported from the room." : "You may come back to the room.")));
                if (deport) {
                    room.members.remove(target.gameUserId);
                }
                return ok;
            }
            case "/app/report/info": {
                JSONArray reasons = new JSONArray();
                for (String[] reason : REPORT_REASONS) {
                    reasons.put(json("reportReasonId", Integer.parseInt(reason[0]), "name", reason[1], "description", reason[2]));
                }
                return ok.put("reportReasonList", reasons);
            }
            case "/app/report/user":
            case "/app/report/room": {
                Room room = room(p, false);
                User target = user(p.optString("gameUserId"));
                int reason = p.optInt("reportReasonId");
                if (reason < 1 || reason > REPORT_REASONS.length) {
                    throw new Refusal(40003, "Choose a reason.", true);
                }
                reports.add(json("kind", destination.substring("/app/report/".length()), "reporter", user.gameUserId, "roomId", room.roomId,
                        "target", target.gameUserId, "reportReasonId", reason, "etcReason", p.optString("etcReason")));
                return ok.put("viewMessage", json("type", "TOAST", "message", "Your report was received."));
            }
            case "/app/theme/list": {
                JSONArray colors = new JSONArray();
                for (String color : THEME_COLORS) {
                    colors.put(json("themeColor", color));
                }
                return ok.put("themeColorInfoList", colors);
            }
            case "/app/theme/update": {
                if (!THEME_COLORS.contains(p.optString("themeColor"))) {
                    throw new Refusal(40004, "No such colour.", false);
                }
                user.themeColor = p.getString("themeColor");
                return ok;
            }
            default:
                throw new Refusal(40400, "no such destination " + destination, false);
        }
    }

    /** A chat message goes to the room (a whisper to its sender and target only), mine for its sender. */
    private JSONObject send(User user, JSONObject p) throws Exception {
        Room room = room(p, true);
        if (!room.members.contains(user.gameUserId)) {
            throw new Refusal(40304, "Join the room first.", true);
        }
        if (room.banned.contains(user.gameUserId)) {
            throw new Refusal(40305, "You are banned from this chat.", true);
        }
        String type = p.optString("type", "PUBLISH");
        if (!type.equals("NEMO") && p.optString("content").trim().isEmpty()) {
            throw new Refusal(40002, "The message is empty.", false);
        }
        boolean whisper = "WHISPER".equals(p.optString("subType"));
        User target = whisper ? user(p.optString("targetGameUserId")) : null;
        room.lastMessages.put(user.gameUserId, p.optString("content"));
        JSONObject message = json("streamRoomInfo", roomInfo(room), "gameUserInfo", gameUserInfo(user), "targetGameUserInfo", gameUserInfo(target),
                "type", type, "subType", whisper ? "WHISPER" : "NORMAL", "content", p.optString("content"),
                "attribute", p.opt("attribute"), "optional", p.opt("optional"));
        for (String member : new ArrayList<>(room.members)) {
            if (!whisper || member.equals(user.gameUserId) || member.equals(target.gameUserId)) {
                push(users.get(member), "SEND_MESSAGE", new JSONObject(message.toString()).put("mine", member.equals(user.gameUserId)));
            }
        }
        return json("resultCode", 0);
    }

    private void notify(Room room, String kind, JSONObject body) {
        for (String member : new ArrayList<>(room.members)) {
            push(users.get(member), kind, body);
        }
    }

    /** A notification MESSAGE to each connection of the user. */
    private void push(User user, String kind, JSONObject body) {
        synchronized (sessions) {
            for (Map.Entry<WebSocket, Session> entry : sessions.entrySet()) {
                String subscription = entry.getValue().subscriptions.get("/user/queue/notifications");
                if (entry.getValue().user == user && subscription != null) {
                    frame(entry.getKey(), "MESSAGE", body.toString(), "destination", "/user/queue/notifications", "subscription", subscription,
                            "message-id", "n-" + nextId++, "notification", kind, "content-type", "application/json");
                }
            }
        }
    }

    private static void frame(WebSocket socket, String command, String body, String... headers) {
        StringBuilder frame = new StringBuilder(command).append('\n');
        for (int i = 0; i < headers.length; i += 2) {
            frame.append(headers[i]).append(':').append(headers[i + 1]).append('\n');
        }
        frame.append('\n').append(body).append('\0');
        if (socket.isOpen()) {
            socket.send(frame.toString());
        }
    }

    /** One STOMP frame from a client. */
    private synchronized void onFrame(WebSocket socket, String text) throws Exception {
        if (text.trim().isEmpty()) {
            return;
        }
        int end = text.indexOf("\n\n");
        String[] head = (end < 0 ? text : text.substring(0, end)).split("\n");
        // Every NUL is stripped from the body, and any content-length header is ignored. A STOMP
        // 1.2 server instead reads a body of that length, so such a body may itself hold NUL
        // octets.
        String body = end < 0 ? "" : text.substring(end + 2).replace("\0", "");
        Map<String, String> headers = new HashMap<>();
        // Header values are kept as sent. A STOMP 1.2 server decodes the \c, \n, \r and \\ escapes
        // in the headers of frames other than CONNECT; this stub does no such decoding. A repeated
        // header also keeps its last value here, because of HashMap.put, while STOMP 1.2 uses the
        // first.
        for (int i = 1; i < head.length; i++) {
            int colon = head[i].indexOf(':');
            if (colon > 0) {
                headers.put(head[i].substring(0, colon), head[i].substring(colon + 1));
            }
        }
        Session session = sessions.get(socket);
        switch (head[0].trim()) {
            case "CONNECT":
            case "STOMP": {
                User user = tokens.get(headers.get("access-token"));
                if (user == null) {
                    frame(socket, "ERROR", "", "message", "the access token is not valid");
                    socket.close(1008, "not logged in");
                    return;
                }
                session.user = user;
                frame(socket, "CONNECTED", "", "version", "1.2", "heart-beat", "0,0");
                return;
            }
            case "SUBSCRIBE":
                session.subscriptions.put(headers.get("destination"), headers.get("id"));
                return;
            case "DISCONNECT":
                // A STOMP 1.2 server sends a RECEIPT only when the frame carries a receipt header.
                // This stub always answers a DISCONNECT with one, and its receipt-id reads null
                // when that header is absent.
                frame(socket, "RECEIPT", "", "receipt-id", headers.get("receipt"));
                return;
            case "SEND": {
                JSONObject answer;
                try {
                    if (session.user == null) {
                        throw new Refusal(40100, "not connected", false);
                    }
                    answer = request(session.user, headers.get("destination"), body.isEmpty() ? new JSONObject() : new JSONObject(body));
                } catch (Refusal refusal) {
                    answer = refusal(refusal);
                }
                String replies = session.subscriptions.get("/user/queue/replies");
                frame(socket, "MESSAGE", answer.toString(), "destination", "/user/queue/replies", "subscription", replies == null ? "" : replies,
                        "message-id", "r-" + nextId++, "request-id", headers.get("request-id"), "content-type", "application/json");
                return;
            }
            // UNSUBSCRIBE, ACK, NACK, BEGIN, COMMIT and ABORT all land here and get an ERROR,
            // though a STOMP 1.2 server accepts them. A STOMP 1.2 server must also close the
            // connection after any ERROR frame, which this branch does not do.
            default:
                frame(socket, "ERROR", "", "message", "unknown command " + head[0]);
        }
    }

    private class Stomp extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Stomp() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            sessions.put(socket, new Session());
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            try {
                onFrame(socket, text);
            } catch (Exception e) {
                // Newlines and colons in the exception text become spaces rather than the header
                // escapes STOMP 1.2 defines. The connection also stays open after this ERROR,
                // unlike a STOMP 1.2 server, which must close it.
                frame(socket, "ERROR", "", "message", e.toString().replace('\n', ' ').replace(':', ' '));
            }
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            sessions.remove(socket);
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
            System.out.println("live socket stand-in " + e);
        }
    }
}
