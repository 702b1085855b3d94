/*
 * Stand-in for the streaming's media side (screen capture, the WebRTC peer connection, its video
 * encoder and data channel; not rebuilt): it answers the viewer's offer with an SDP of its own for
 * the same media, and its data channel is a plain TCP connection to the viewer's first host
 * candidate, one message a line, so the ICE servers it is given go unused. Messages and the
 * channel's end reach the listener on the main thread.
 */
package com.sybenex.android.mop.ncstreaming;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class YetiMediaSession {

    public interface Listener {
        void onMessage(String message);

        void onClosed();
    }

    private final int mWidth;
    private final int mHeight;
    private final Listener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Socket mDataChannel;
    private volatile boolean mClosed;

    public YetiMediaSession(int width, int height, JSONObject iceServers, Listener listener) {
        mWidth = width;
        mHeight = height;
        mListener = listener;
    }

    /** The SDP answer to the offer: one sending section for each of its media; its candidates are used. */
    public synchronized String answer(String offer) {
        StringBuilder answer = new StringBuilder("v=0\r\no=- " + (new SecureRandom().nextInt() & 0x7fffffff)
                + " 2 IN IP4 0.0.0.0\r\ns=-\r\nt=0 0\r\n");
        for (String line : offer.split("\r?\n")) {
            if (line.startsWith("m=")) {
                answer.append(line).append("\r\n");
                answer.append(line.startsWith("m=application") ? "a=sctp-port:5000\r\n"
                        : "a=sendonly\r\na=framesize:" + mWidth + "x" + mHeight + "\r\n");
            } else if (line.startsWith("a=candidate:")) {
                addRemoteCandidate(line.substring(2));
            }
        }
        return answer.toString();
    }

    /** "candidate:foundation component transport priority address port typ host": opens the data channel to it. */
    public synchronized void addRemoteCandidate(String candidate) {
        final String[] parts = candidate.trim().split("\\s+");
        if (mDataChannel != null || mClosed || parts.length < 8 || !"host".equals(parts[7])) {
            return;
        }
        mDataChannel = new Socket();
        final Socket socket = mDataChannel;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.connect(new InetSocketAddress(parts[4], Integer.parseInt(parts[5])), 10000);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        final String message = line;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onMessage(message);
                            }
                        });
                    }
                } catch (IOException | NumberFormatException e) {
                    // The channel ends.
                }
                if (!mClosed) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onClosed();
                        }
                    });
                }
            }
        }, "Yeti data channel").start();
    }

    public synchronized void close() {
        mClosed = true;
        if (mDataChannel != null) {
            try {
                mDataChannel.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
