/*
 * Stand-in for the live media server (a game's server, not rebuilt): its signalling web socket
 * (JSON messages) and its media transport (a TCP port). A member joins a room with an auth key
 * that the live server issued for that room (issue); the answer to its offer names the transport
 * and the member's ice-ufrag, with which it then opens its transport. Each frame a member sends
 * is relayed to the room's other members that receive. Members that receive hear of each member
 * that sends ("publisher") and of its end ("unpublished"); end(room) says "bye" to all.
 */
package com.sybenex.host;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MediaServer {

    /** One member of a room: who, what it sends and receives, its socket and transport. */
    static class Member {
        final String room;
        final String userId;
        final WebSocket signal;
        final String ufrag = UUID.randomUUID().toString();
        boolean sends;
        boolean receives;
        DataOutputStream transport;

        Member(String room, String userId, WebSocket signal) {
            this.room = room;
            this.userId = userId;
            this.signal = signal;
        }
    }

    /** Auth key to {room, user}. */
    private final Map<String, String[]> keys = new HashMap<>();
    private final List<Member> members = new ArrayList<>();
    /** Frames relayed so far, for the tests to read. */
    public volatile long relayedFrames;
    private Signalling signalling;
    private ServerSocket transport;

    /** The live server hands a member of room this key for the media server. */
    public synchronized String issue(String room, String userId) {
        String key = "media-" + UUID.randomUUID();
        keys.put(key, new String[]{room, userId});
        return key;
    }

    /** The room's stream ended: each member hears "bye" and is let go. */
    public void end(String room) {
        List<Member> ending = new ArrayList<>();
        synchronized (this) {
            for (Member member : members) {
                if (member.room.equals(room)) {
                    ending.add(member);
                }
            }
        }
        for (Member member : ending) {
            send(member.signal, "{\"type\":\"bye\"}");
            leave(member);
        }
    }

    public String start() throws Exception {
        transport = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!transport.isClosed()) {
                try {
                    Socket socket = transport.accept();
                    new Thread(() -> relay(socket), "media stand-in transport").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "media stand-in accept");
        accept.setDaemon(true);
        accept.start();
        signalling = new Signalling();
        signalling.start();
        if (!signalling.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("media signalling did not start");
        }
        return "ws://127.0.0.1:" + signalling.getPort() + "/media";
    }

    public void stop() {
        try {
            transport.close();
            signalling.stop(1000);
        } catch (Exception e) {
            // stopping anyway
        }
    }

    private static void send(WebSocket socket, String text) {
        if (socket.isOpen()) {
            socket.send(text);
        }
    }

    private void join(WebSocket socket, JSONObject message) throws Exception {
        String[] key;
        synchronized (this) {
            key = keys.get(message.optString("authKey"));
        }
        if (key == null) {
            send(socket, new JSONObject().put("type", "error").put("code", 403).put("message", "unknown auth key").toString());
            socket.close(1008, "unknown auth key");
            return;
        }
        Member member = new Member(key[0], key[1], socket);
        for (String line : message.getString("sdp").split("\r?\n")) {
            member.sends |= line.equals("a=sendonly") || line.equals("a=sendrecv");
            member.receives |= line.equals("a=recvonly") || line.equals("a=sendrecv");
        }
        List<Member> others;
        synchronized (this) {
            others = new ArrayList<>();
            for (Member other : members) {
                if (other.room.equals(member.room)) {
                    others.add(other);
                }
            }
            members.add(member);
        }
        socket.setAttachment(member);
        send(socket, new JSONObject().put("type", "answer").put("sdp", "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "a=ice-ufrag:" + member.ufrag + "\r\na=candidate:1 1 tcp 2130706431 127.0.0.1 " + transport.getLocalPort() + " typ host\r\n").toString());
        for (Member other : others) {
            if (member.sends && other.receives) {
                send(other.signal, new JSONObject().put("type", "publisher").put("userId", member.userId).toString());
            }
            if (other.sends && member.receives) {
                send(socket, new JSONObject().put("type", "publisher").put("userId", other.userId).toString());
            }
        }
    }

    private void leave(Member member) {
        List<Member> others = new ArrayList<>();
        synchronized (this) {
            if (!members.remove(member)) {
                return;
            }
            for (Member other : members) {
                if (other.room.equals(member.room)) {
                    others.add(other);
                }
            }
        }
        for (Member other : others) {
            if (member.sends && other.receives) {
                send(other.signal, "{\"type\":\"unpublished\",\"userId\":\"" + member.userId + "\"}");
            }
        }
        if (member.signal.isOpen()) {
            member.signal.close(1000, "left");
        }
    }

    /** A member's transport: its ufrag line, then frames (ssrc, width, height, length, payload). */
    private void relay(Socket socket) {
        try (Socket closing = socket) {
            InputStream raw = socket.getInputStream();
            StringBuilder ufrag = new StringBuilder();
            for (int c = raw.read(); c != '\n'; c = raw.read()) {
                if (c < 0) {
                    return;
                }
                ufrag.append((char) c);
            }
            Member member = null;
            synchronized (this) {
                for (Member m : members) {
                    member = m.ufrag.equals(ufrag.toString()) ? m : member;
                }
                if (member == null) {
                    return;
                }
                member.transport = new DataOutputStream(socket.getOutputStream());
            }
            DataInputStream in = new DataInputStream(raw);
            while (true) {
                int ssrc = in.readInt();
                int width = in.readUnsignedShort();
                int height = in.readUnsignedShort();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                List<Member> receivers = new ArrayList<>();
                synchronized (this) {
                    if (!members.contains(member)) {
                        return;
                    }
                    for (Member other : members) {
                        if (other != member && other.room.equals(member.room) && other.receives && other.transport != null) {
                            receivers.add(other);
                        }
                    }
                }
                for (Member other : receivers) {
                    try {
                        synchronized (other) {
                            other.transport.writeInt(ssrc);
                            other.transport.writeShort(width);
                            other.transport.writeShort(height);
                            other.transport.writeInt(payload.length);
                            other.transport.write(payload);
                            other.transport.flush();
                        }
                        relayedFrames++;
                    } catch (IOException e) {
                        // that member's transport is gone; its signalling ends it
                    }
                }
            }
        } catch (IOException e) {
            // the member closed its transport
        }
    }

    private class Signalling extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Signalling() {
            super(new InetSocketAddress("127.0.0.1", 0));
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            try {
                JSONObject message = new JSONObject(text);
                if ("join".equals(message.optString("type"))) {
                    join(socket, message);
                } else if ("leave".equals(message.optString("type")) && socket.getAttachment() != null) {
                    leave(socket.getAttachment());
                }
            } catch (Exception e) {
                socket.close(1003, e.toString());
            }
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            if (socket.getAttachment() != null) {
                leave(socket.getAttachment());
            }
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
            System.out.println("media stand-in " + e);
        }
    }
}
