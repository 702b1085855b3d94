/*
 * Stand-in for the live rooms' media engine (WebRTC: capture from the camera, the screen and the
 * microphone, the encoders, the peer connection and the renderer; not rebuilt). Its offer names
 * one track (SSRC) for each medium it sends or receives. Given the media server's answer, it opens
 * its transport, a plain TCP connection to the answer's host candidate, introduces itself with the
 * answer's ice-ufrag, and then sends, FPS times a second, one frame of its encoder's size for each
 * track it sends (sound only while the microphone is on), and counts the frames the server relays
 * to it. Its statistics are WebRTC's legacy reports, computed from what it sent and received. Its
 * renderer is a plain black view. A lost transport reaches the listener.
 */
package com.sybenex.sdk.community.live.media.room;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;

import org.webrtc.StatsReport;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaEngine {

    public interface Listener {
        void onConnected();

        void onTransportClosed(String reason);
    }

    static final int FPS = 15;
    private static final int AUDIO_BITRATE = 32000;

    /** What one track sent or received so far, and at the last statistics. */
    private static class Track {
        final int ssrc;
        final String trackId;
        final boolean video;
        int width;
        int height;
        long packets;
        long bytes;
        long lastPackets;
        long lastBytes;

        Track(int ssrc, String trackId, boolean video, int width, int height) {
            this.ssrc = ssrc;
            this.trackId = trackId;
            this.video = video;
            this.width = width;
            this.height = height;
        }
    }

    private final String label;
    private final String videoSource;
    private final boolean sendAudio;
    private final boolean receive;
    private final Listener listener;
    private final int videoBitrate;
    private final Map<Integer, Track> sent = new LinkedHashMap<>();
    private final Map<Integer, Track> received = new LinkedHashMap<>();
    private volatile boolean micEnabled = true;
    private volatile boolean speakerEnabled = true;
    private volatile boolean closed;
    private Socket transport;
    private long lastStatsNanos = System.nanoTime();

    /** videoSource is "camera", "screen" or null (no video sent). */
    public MediaEngine(String label, String videoSource, boolean sendAudio, boolean receive, Listener listener) {
        this.label = label;
        this.videoSource = videoSource;
        this.sendAudio = sendAudio;
        this.receive = receive;
        this.listener = listener;
        SecureRandom random = new SecureRandom();
        if (videoSource != null) {
            boolean screen = "screen".equals(videoSource);
            int width = screen ? Resources.getSystem().getDisplayMetrics().widthPixels : 640;
            int height = screen ? Resources.getSystem().getDisplayMetrics().heightPixels : 480;
            int ssrc = random.nextInt() & 0x7fffffff;
            sent.put(ssrc, new Track(ssrc, label + "v0", true, width, height));
        }
        videoBitrate = "screen".equals(videoSource) ? 1000000 : 800000;
        if (sendAudio) {
            int ssrc = random.nextInt() & 0x7fffffff;
            sent.put(ssrc, new Track(ssrc, label + "a0", false, 0, 0));
        }
    }

    /** The session description of what this engine sends and receives. */
    public synchronized String offer() {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (String kind : new String[]{"video", "audio"}) {
            Track track = null;
            for (Track t : sent.values()) {
                track = t.video == kind.equals("video") ? t : track;
            }
            if (track == null && !receive) {
                continue;
            }
            sdp.append("m=").append(kind).append(" 9 TCP/RTP/AVP ").append(kind.equals("video") ? 96 : 111).append("\r\n");
            sdp.append(track == null ? "a=recvonly" : receive ? "a=sendrecv" : "a=sendonly").append("\r\n");
            if (track != null) {
                sdp.append("a=ssrc:").append(track.ssrc).append(" label:").append(track.trackId).append("\r\n");
                if (track.video) {
                    sdp.append("a=framesize:").append(track.width).append("x").append(track.height).append("\r\n");
                }
            }
        }
        return sdp.toString();
    }

    /** Takes the server's answer: connects to its host candidate and starts sending and receiving. */
    public void answer(String sdp) {
        String ufrag = null;
        String[] candidate = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=ice-ufrag:")) {
                ufrag = line.substring("a=ice-ufrag:".length()).trim();
            } else if (line.startsWith("a=candidate:") && line.contains(" typ host")) {
                candidate = line.substring(2).trim().split("\\s+");
            }
        }
        if (ufrag == null || candidate == null || candidate.length < 6) {
            listener.onTransportClosed("The answer has no host candidate.");
            return;
        }
        final String host = candidate[4];
        final int port = Integer.parseInt(candidate[5]);
        final String user = ufrag;
        new Thread(new Runnable() {
            @Override
            public void run() {
                transport(host, port, user);
            }
        }, "media-transport").start();
    }

    private void transport(String host, int port, String ufrag) {
        try {
            Socket socket = new Socket();
            synchronized (this) {
                if (closed) {
                    return;
                }
                transport = socket;
            }
            socket.connect(new InetSocketAddress(host, port), 10000);
            final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.write((ufrag + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            listener.onConnected();
            Thread sender = new Thread(new Runnable() {
                @Override
                public void run() {
                    send(out);
                }
            }, "media-sender");
            sender.setDaemon(true);
            sender.start();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (!closed) {
                int ssrc = in.readInt();
                int width = in.readUnsignedShort();
                int height = in.readUnsignedShort();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                synchronized (this) {
                    Track track = received.get(ssrc);
                    if (track == null) {
                        track = new Track(ssrc, "remote" + ssrc, width > 0, width, height);
                        received.put(ssrc, track);
                    }
                    track.width = width;
                    track.height = height;
                    track.packets++;
                    track.bytes += payload.length;
                }
            }
        } catch (IOException e) {
            if (!closed) {
                listener.onTransportClosed("Media transport closed: " + e.getMessage());
            }
        }
    }

    /** One frame a tick for each track sent: encoder-sized for video, the codec's for sound. */
    private void send(DataOutputStream out) {
        byte[] videoFrame = new byte[videoBitrate / 8 / FPS];
        byte[] audioFrame = new byte[AUDIO_BITRATE / 8 / FPS];
        try {
            while (!closed) {
                List<Track> tracks;
                synchronized (this) {
                    tracks = new ArrayList<>(sent.values());
                }
                for (Track track : tracks) {
                    if (!track.video && !micEnabled) {
                        continue;
                    }
                    byte[] frame = track.video ? videoFrame : audioFrame;
                    out.writeInt(track.ssrc);
                    out.writeShort(track.width);
                    out.writeShort(track.height);
                    out.writeInt(frame.length);
                    out.write(frame);
                    synchronized (this) {
                        track.packets++;
                        track.bytes += frame.length;
                    }
                }
                out.flush();
                Thread.sleep(1000 / FPS);
            }
        } catch (IOException | InterruptedException e) {
            // the receiver reports the transport's end
        }
    }

    public void setMicEnabled(boolean enabled) {
        micEnabled = enabled;
    }

    public void setSpeakerEnabled(boolean enabled) {
        speakerEnabled = enabled;
    }

    /** The view a remote video is drawn in. */
    public View renderer(Context context) {
        View view = new View(context);
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    private static StatsReport.Value value(String name, Object value) {
        return new StatsReport.Value(name, String.valueOf(value));
    }

    /** The legacy reports: one ssrc report a track, the video bandwidth and the candidate pair. */
    public synchronized StatsReport[] getStats() {
        long now = System.nanoTime();
        double seconds = Math.max(0.001, (now - lastStatsNanos) / 1e9);
        lastStatsNanos = now;
        double timestamp = System.currentTimeMillis();
        List<StatsReport> reports = new ArrayList<>();
        long sentBytes = 0;
        long receivedBytes = 0;
        long videoBits = 0;
        for (Track track : sent.values()) {
            List<StatsReport.Value> values = new ArrayList<>();
            values.add(value("googTrackId", track.trackId));
            values.add(value("ssrc", track.ssrc));
            values.add(value("bytesSent", track.bytes));
            values.add(value("packetsSent", track.packets));
            if (track.video) {
                values.add(value("googFrameWidthSent", track.width));
                values.add(value("googFrameHeightSent", track.height));
                values.add(value("googFrameRateSent", Math.round((track.packets - track.lastPackets) / seconds)));
                videoBits = (track.bytes - track.lastBytes) * 8;
            }
            sentBytes += track.bytes;
            track.lastPackets = track.packets;
            track.lastBytes = track.bytes;
            reports.add(new StatsReport("ssrc_" + track.ssrc + "_send", "ssrc", timestamp, values.toArray(new StatsReport.Value[0])));
        }
        for (Track track : received.values()) {
            List<StatsReport.Value> values = new ArrayList<>();
            values.add(value("googTrackId", track.trackId));
            values.add(value("ssrc", track.ssrc));
            values.add(value("bytesReceived", track.bytes));
            values.add(value("packetsReceived", track.packets));
            if (track.video) {
                values.add(value("googFrameWidthReceived", track.width));
                values.add(value("googFrameHeightReceived", track.height));
                values.add(value("googFrameRateReceived", Math.round((track.packets - track.lastPackets) / seconds)));
            } else {
                values.add(value("googPlayout", speakerEnabled));
            }
            receivedBytes += track.bytes;
            track.lastPackets = track.packets;
            track.lastBytes = track.bytes;
            reports.add(new StatsReport("ssrc_" + track.ssrc + "_recv", "ssrc", timestamp, values.toArray(new StatsReport.Value[0])));
        }
        if (videoSource != null) {
            reports.add(new StatsReport("bweforvideo", "VideoBwe", timestamp, new StatsReport.Value[]{
                    value("googAvailableSendBandwidth", videoBitrate),
                    value("googTargetEncBitrate", videoBitrate),
                    value("googActualEncBitrate", Math.round(videoBits / seconds))}));
        }
        Socket socket = transport;
        if (socket != null && socket.isConnected()) {
            reports.add(new StatsReport("Conn-" + label + "-0", "googCandidatePair", timestamp, new StatsReport.Value[]{
                    value("googActiveConnection", !socket.isClosed()),
                    value("googLocalAddress", socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort()),
                    value("googRemoteAddress", socket.getInetAddress().getHostAddress() + ":" + socket.getPort()),
                    value("googTransportType", "tcp"),
                    value("bytesSent", sentBytes),
                    value("bytesReceived", receivedBytes)}));
        }
        return reports.toArray(new StatsReport[0]);
    }

    public void close() {
        Socket socket;
        synchronized (this) {
            closed = true;
            socket = transport;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
