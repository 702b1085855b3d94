/*
 * Stand-in for the CliGate signaling server (a game's server, not rebuilt): a plain TCP server on
 * 127.0.0.1 that speaks the gate's protocol (text headers, XML bodies) and answers each request
 * from what it carries. The login is the protocol's key exchange: the client's random, then this
 * server's random and its own RSA public key (a key pair made for the stand-in at start), then the
 * client's pre-master key under that key, from which both sides derive the RC4 keys of the rest
 * (the derivation is the protocol's own, SecurityUtils.createRc4EncryptKey). After the login it
 * keeps the signaling users and rooms. It also plays a room's viewer when told (viewer(...), the
 * engine's "!viewer" command): join, send an offer whose host candidate is its data channel (a
 * plain TCP socket, one message a line), send touches and text there, leave.
 */
package com.sybenex.host;

import com.sybenex.android.mop.cligate.secure.RC4;
import com.sybenex.android.mop.cligate.util.SecurityUtils;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Each accepted socket gets a daemon thread running serve, which buffers the bytes, decrypts them
 * once the client's reader cipher is set, cuts packets at the blank line and the "l:" length, and
 * passes each to handle. handle logs every packet into requests but replies only to packets that
 * carry an "s:" transaction, echoing that id with "R" appended. answer enforces the order
 * LoginTokenStart, TokenKeyData, LoginFinish, then RegisterUser before any room call, and turns a
 * wrong order into a Failure reply with status and code. Rooms live under the rooms lock; a
 * client's rooms are dropped when its socket ends, and viewer always acts on the newest room and
 * signals its agent with NotifySignaling packets.
 */
public class CliGateServer {

    /** One request as read: its uri and its top fields ("Messages" holds its Values, one a line). */
    public static class Request {
        public final String uri;
        public final Map<String, String> fields;

        Request(String uri, Map<String, String> fields) {
            this.uri = uri;
            this.fields = fields;
        }

        @Override
        public String toString() {
            return uri + " " + fields;
        }
    }

    /** A reply that is an error: its status and code. */
    private static class Failure extends Exception {
        final int status;
        final int code;

        Failure(int status, int code, String text) {
            super(text);
            this.status = status;
            this.code = code;
        }
    }

    private class Client {
        final Socket socket;
        final OutputStream out;
        byte[] clientRand;
        byte[] serverRand;
        RC4 reader;
        RC4 writer;
        String user;
        String appId;
        boolean loggedIn;
        boolean registered;

        Client(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void write(String text) throws IOException {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            out.write(writer == null ? data : writer.encrypt(data));
            out.flush();
        }
    }

    private static class Room {
        final String id;
        final Client agent;
        ServerSocket dataChannel;
        Socket viewerChannel;

        Room(String id, Client agent) {
            this.id = id;
            this.agent = agent;
        }
    }

    /** Every request the server read, in order, for the tests to read. */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private final List<Client> clients = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket server;
    private KeyPair keys;
    private int nextRoom = 1;

    /** Starts listening; the address, "127.0.0.1:port", is the SDK's cli_gate_url. */
    public String start() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Client client = new Client(server.accept());
                    clients.add(client);
                    Thread reader = new Thread(() -> serve(client), "CliGate stand-in client");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "CliGate stand-in");
        accept.setDaemon(true);
        accept.start();
        return "127.0.0.1:" + server.getLocalPort();
    }

    public void stop() {
        try {
            if (server != null) {
                server.close();
            }
            synchronized (clients) {
                for (Client client : clients) {
                    client.socket.close();
                }
            }
            synchronized (rooms) {
                for (Room room : rooms.values()) {
                    closeChannel(room);
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    /**
     * Plays the viewer of the last room opened: "join", "offer", "touch action x y" (x and y
     * relative to the game's size), "text commandId value", "leave".
     */
    public void viewer(String... words) throws Exception {
        Room room;
        synchronized (rooms) {
            if (rooms.isEmpty()) {
                throw new IllegalStateException("no room is open");
            }
            room = new ArrayList<>(rooms.values()).get(rooms.size() - 1);
        }
        switch (words[0]) {
            case "join":
                signal(room, "UserJoin", null);
                break;
            case "offer":
                closeChannel(room);
                room.dataChannel = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
                ServerSocket channel = room.dataChannel;
                Thread accept = new Thread(() -> {
                    try {
                        room.viewerChannel = channel.accept();
                    } catch (IOException e) {
                        // closed
                    }
                }, "CliGate stand-in viewer");
                accept.setDaemon(true);
                accept.start();
                signal(room, "Offer", "v=0\r\no=viewer 1 1 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                        + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\na=recvonly\r\n"
                        + "m=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\n"
                        + "a=candidate:1 1 tcp 2130706431 127.0.0.1 " + channel.getLocalPort() + " typ host\r\n");
                break;
            case "touch":
                send(room, new JSONObject().put("type", "touch").put("action", Integer.parseInt(words[1]))
                        .put("x", Double.parseDouble(words[2])).put("y", Double.parseDouble(words[3])));
                break;
            case "text":
                send(room, new JSONObject().put("type", "text").put("commandId", words[1])
                        .put("value", String.join(" ", Arrays.copyOfRange(words, 2, words.length))));
                break;
            case "leave":
                closeChannel(room);
                signal(room, "LeaveRoom", null);
                break;
            default:
                throw new IllegalArgumentException("Unknown viewer command: " + words[0]);
        }
    }

    private void send(Room room, JSONObject message) throws Exception {
        for (int i = 0; i < 500 && room.viewerChannel == null; i++) {
            Thread.sleep(10);
        }
        if (room.viewerChannel == null) {
            throw new IllegalStateException("the agent did not open the data channel");
        }
        room.viewerChannel.getOutputStream().write((message + "\n").getBytes(StandardCharsets.UTF_8));
        room.viewerChannel.getOutputStream().flush();
    }

    private void signal(Room room, String command, String value) throws IOException {
        String body = "<Message>" + tag("Command", command) + tag("RoomId", room.id) + tag("UserId", "viewer-1")
                + (value == null ? "" : "<Messages type=\"array\">" + tag("Value", value) + "</Messages>") + "</Message>";
        room.agent.write("POST /MplayerSignaling/NotifySignaling STS/1.0\r\nl: " + length(body) + "\r\n\r\n" + body);
    }

    private static void closeChannel(Room room) {
        try {
            if (room.viewerChannel != null) {
                room.viewerChannel.close();
            }
            if (room.dataChannel != null) {
                room.dataChannel.close();
            }
        } catch (IOException e) {
            // closed
        }
        room.viewerChannel = null;
        room.dataChannel = null;
    }

    /** Reads the client's packets: headers up to an empty line, then "l:" bytes of body. */
    private void serve(Client client) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            InputStream in = client.socket.getInputStream();
            int n;
            while ((n = in.read(buffer)) > 0) {
                byte[] data = Arrays.copyOf(buffer, n);
                pending.write(client.reader == null ? data : client.reader.decrypt(data));
                byte[] bytes = pending.toByteArray();
                int start = 0;
                while (true) {
                    String text = new String(bytes, start, bytes.length - start, StandardCharsets.ISO_8859_1);
                    int end = text.indexOf("\r\n\r\n");
                    if (end < 0) {
                        break;
                    }
                    String[] lines = text.substring(0, end).split("\r\n");
                    int length = 0;
                    String transaction = null;
                    for (String line : lines) {
                        if (line.startsWith("l:")) {
                            length = Integer.parseInt(line.substring(2).trim());
                        } else if (line.startsWith("s:")) {
                            transaction = line.substring(2).trim();
                        }
                    }
                    int bodyStart = start + end + 4;
                    if (bytes.length - bodyStart < length) {
                        break;
                    }
                    String body = new String(bytes, bodyStart, length, StandardCharsets.UTF_8);
                    start = bodyStart + length;
                    handle(client, lines[0].split(" ")[1], transaction, body);
                }
                pending.reset();
                pending.write(bytes, start, bytes.length - start);
            }
        } catch (Exception e) {
            // the client went away
        }
        synchronized (rooms) {
            rooms.values().removeIf(room -> room.agent == client);
        }
    }

    private void handle(Client client, String uri, String transaction, String body) throws Exception {
        Request request = new Request(uri, fields(body));
        requests.add(request);
        System.out.println("cligate <<< " + request);
        if (transaction == null) {
            return;
        }
        String reply;
        try {
            reply = answer(client, request);
        } catch (Failure failure) {
            String error = "<Error code=\"" + failure.code + "\" server=\"1\" text=\"" + escape(failure.getMessage()) + "\"/>";
            client.write("STS/1.0 " + failure.status + " Error\r\ns: " + transaction + "R\r\nl: " + length(error) + "\r\n\r\n" + error);
            return;
        }
        String content = "<Reply>" + reply + "</Reply>";
        boolean keyExchange = "/Auth/TokenKeyData".equals(uri);
        if (keyExchange) {
            // From here the client's bytes come encrypted; this reply still goes plain.
            RC4[] keys = SecurityUtils.createRc4EncryptKey(base64(client.clientRand), base64(client.serverRand), preMaster(request));
            client.reader = keys[0];
            client.write("STS/1.0 200 OK\r\ns: " + transaction + "R\r\nl: " + length(content) + "\r\n\r\n" + content);
            client.writer = keys[1];
            return;
        }
        client.write("STS/1.0 200 OK\r\ns: " + transaction + "R\r\nl: " + length(content) + "\r\n\r\n" + content);
    }

    private String answer(Client client, Request request) throws Exception {
        Map<String, String> f = request.fields;
        switch (request.uri) {
            case "/Auth/LoginTokenStart":
                client.clientRand = Base64.getDecoder().decode(f.getOrDefault("ClientRand", ""));
                if (client.clientRand.length != 32) {
                    throw new Failure(400, 3001, "ClientRand must be 32 bytes");
                }
                client.serverRand = new byte[32];
                random.nextBytes(client.serverRand);
                return tag("ServerRand", base64(client.serverRand)) + tag("ServerPublicKey", publicKeyBlob());
            case "/Auth/TokenKeyData":
                if (client.serverRand == null) {
                    throw new Failure(400, 3001, "LoginTokenStart first");
                }
                if (f.getOrDefault("AuthToken", "").isEmpty()) {
                    throw new Failure(401, 3002, "an authn token is needed");
                }
                preMaster(request);
                client.user = "user-" + hex(MessageDigest.getInstance("SHA-256").digest(f.get("AuthToken").getBytes(StandardCharsets.UTF_8))).substring(0, 12);
                client.appId = f.get("AppId");
                return "";
            case "/Auth/LoginFinish":
                if (client.writer == null) {
                    throw new Failure(400, 3001, "TokenKeyData first");
                }
                client.loggedIn = true;
                return tag("UserId", client.user) + tag("AppId", client.appId);
            default:
                break;
        }
        if (!client.loggedIn) {
            throw new Failure(401, 3002, "not logged in");
        }
        if ("/MplayerSignaling/KeepAlive".equals(request.uri)) {
            return tag("UserId", client.user);
        }
        if ("/MplayerSignaling/RegisterUser".equals(request.uri)) {
            client.registered = true;
            return tag("UserId", client.user) + tag("UserType", f.get("UserType"));
        }
        if (!client.registered) {
            throw new Failure(403, 3003, "the user is not registered");
        }
        switch (request.uri) {
            case "/MplayerSignaling/GetIceServers":
                return "<IceServers>" + tag("Url", "stun:" + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort()) + "</IceServers>";
            case "/MplayerSignaling/Join":
                if (f.getOrDefault("PlayAppId", "").isEmpty()) {
                    throw new Failure(400, 3004, "PlayAppId is needed");
                }
                Room room;
                synchronized (rooms) {
                    room = new Room("room-" + nextRoom++, client);
                    rooms.put(room.id, room);
                }
                return tag("RoomId", room.id) + tag("PlayAppId", f.get("PlayAppId")) + tag("VpWidth", f.get("VpWidth"))
                        + tag("VpHeight", f.get("VpHeight")) + tag("UserType", f.get("UserType"));
            case "/MplayerSignaling/SendMessage":
                mine(client, f.get("RoomId"));
                return tag("Command", f.get("Command")) + tag("RoomId", f.get("RoomId"));
            case "/MplayerSignaling/LeaveRoom":
                Room left = mine(client, f.get("RoomId"));
                synchronized (rooms) {
                    rooms.remove(left.id);
                }
                closeChannel(left);
                return tag("RoomId", left.id);
            default:
                throw new Failure(404, 3005, "unknown request " + request.uri);
        }
    }

    private Room mine(Client client, String roomId) throws Failure {
        synchronized (rooms) {
            Room room = roomId == null ? null : rooms.get(roomId);
            if (room == null || room.agent != client) {
                throw new Failure(404, 3006, "no such room of this user");
            }
            return room;
        }
    }

    /** The client's 48-byte pre-master key from KeyData, under this server's private key. */
    private byte[] preMaster(Request request) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        byte[] block = cipher.doFinal(Base64.getDecoder().decode(request.fields.getOrDefault("KeyData", "")));
        // PKCS#1 padding or none, the key is the block's end.
        byte[] preMaster = Arrays.copyOfRange(block, block.length - 48, block.length);
        if (preMaster[0] != 3 || preMaster[1] != 3) {
            throw new Failure(400, 3001, "bad key data");
        }
        return preMaster;
    }

    /** The public key as the gate sends it: exponent, then modulus, each a little-endian length and number. */
    private String publicKeyBlob() throws IOException {
        RSAPublicKey key = (RSAPublicKey) keys.getPublic();
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        for (BigInteger number : new BigInteger[] {key.getPublicExponent(), key.getModulus()}) {
            byte[] bigEndian = number.toByteArray();
            if (bigEndian[0] == 0) {
                bigEndian = Arrays.copyOfRange(bigEndian, 1, bigEndian.length);
            }
            int length = bigEndian.length;
            blob.write(new byte[] {(byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24)});
            for (int i = length - 1; i >= 0; i--) {
                blob.write(bigEndian[i]);
            }
        }
        return base64(blob.toByteArray());
    }

    /** The body's top elements by name; "Messages" gives its Values, one a line. */
    private static Map<String, String> fields(String body) throws Exception {
        Map<String, String> fields = new HashMap<>();
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("Messages".equals(node.getNodeName())) {
                List<String> values = new ArrayList<>();
                for (Node value = node.getFirstChild(); value != null; value = value.getNextSibling()) {
                    values.add(value.getTextContent());
                }
                fields.put("Messages", String.join("\n", values));
            } else {
                fields.put(node.getNodeName(), node.getTextContent());
            }
        }
        return fields;
    }

    private static String tag(String name, String value) {
        return value == null ? "<" + name + "/>" : "<" + name + ">" + escape(value) + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static int length(String text) {
        return text.getBytes(StandardCharsets.UTF_8).length;
    }

    private static String base64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
