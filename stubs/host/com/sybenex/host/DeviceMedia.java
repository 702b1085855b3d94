/*
 * Stand-in for the phone's media hardware and services that a screen recording uses, for runs
 * under Robolectric (the screen and the microphone are devices): the system's screen-capture token
 * that its consent screen hands back (MediaProjectionManager.getMediaProjection reads it), a
 * microphone that gives a 440 Hz tone in real time, an AAC and an H.264 encoder in the codec list
 * (Robolectric's MediaCodec passes the AAC encoder's PCM through; nothing draws the screen into the
 * H.264 encoder's surface, so it gives no frames), free space on the external storage, the media
 * scanner (ShadowMediaScanner), and the system's binding of the app's own services.
 */
package com.sybenex.host;

import android.app.Application;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaScannerConnection;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PermissionEnforcer;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedHashMap;
import java.util.Map;

final class DeviceMedia {
    /** 64 GB of external storage in 4 KB blocks, a quarter of it free. */
    private static final int STORAGE_BLOCKS = 16 * 1024 * 1024;

    private DeviceMedia() {
    }

    static void install() {
        // The system binds the app's own services as a device does (Robolectric creates them).
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), STORAGE_BLOCKS, STORAGE_BLOCKS / 4, STORAGE_BLOCKS / 4);
        addEncoder("stand-in.aac.encoder", MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1)));
        addEncoder("stand-in.avc.encoder", MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720))
                .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        ShadowAudioRecord.setSourceProvider(record -> new Microphone(record.getSampleRate() * record.getChannelCount()
                * (record.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2)));
    }

    private static void addEncoder(String name, MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities) {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(true)
                .setCapabilities(capabilities.setIsEncoder(true).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build())
                .build());
    }

    /** Whether the app asks for the system's screen-capture consent screen. */
    static boolean isScreenCaptureConsent(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Intent consent = ((MediaProjectionManager) app.getSystemService(Application.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        return consent.getComponent() != null && consent.getComponent().equals(intent.getComponent());
    }

    /** What the consent screen gives back when the user allows the capture: a fresh projection token. */
    static Intent screenCaptureGrant() {
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new ScreenProjection());
        return new Intent().putExtras(extras);
    }

    /** The system's side of one granted screen capture: valid until stopped, when it tells the app. */
    static class ScreenProjection extends IMediaProjection.Stub {
        private final Map<IMediaProjectionCallback, Boolean> callbacks = new LinkedHashMap<>();
        private boolean stopped;
        private android.app.ActivityOptions.LaunchCookie launchCookie;
        private int taskId = -1;

        ScreenProjection() {
            super(new PermissionEnforcer(RuntimeEnvironment.getApplication()));
        }

        @Override
        public void start(IMediaProjectionCallback callback) {
            callbacks.put(callback, true);
        }

        @Override
        public void stop() throws RemoteException {
            if (stopped) {
                return;
            }
            stopped = true;
            for (IMediaProjectionCallback callback : callbacks.keySet()) {
                callback.onStop();
            }
        }

        @Override
        public boolean canProjectAudio() {
            return false;
        }

        @Override
        public boolean canProjectVideo() {
            return true;
        }

        @Override
        public boolean canProjectSecureVideo() {
            return false;
        }

        @Override
        public int applyVirtualDisplayFlags(int flags) {
            return flags;
        }

        @Override
        public void registerCallback(IMediaProjectionCallback callback) {
            callbacks.put(callback, true);
        }

        @Override
        public void unregisterCallback(IMediaProjectionCallback callback) {
            callbacks.remove(callback);
        }

        @Override
        public android.app.ActivityOptions.LaunchCookie getLaunchCookie() {
            return launchCookie;
        }

        @Override
        public int getTaskId() {
            return taskId;
        }

        @Override
        public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie cookie) {
            launchCookie = cookie;
        }

        @Override
        public void setTaskId(int id) {
            taskId = id;
        }

        @Override
        public boolean isValid() {
            return !stopped;
        }

        @Override
        public void notifyVirtualDisplayCreated(int displayId) {
        }
    }

    /** A microphone hearing a 440 Hz tone: each read waits until that much sound has been heard. */
    private static class Microphone implements ShadowAudioRecord.AudioRecordSource {
        private final int bytesPerSecond;
        private final long start = System.nanoTime();
        private long delivered;

        Microphone(int bytesPerSecond) {
            this.bytesPerSecond = bytesPerSecond;
        }

        @Override
        public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
            int bytes = Math.min(buffer.remaining(), sizeInBytes) & ~1;
            long due = start + (delivered + bytes) * 1_000_000_000L / bytesPerSecond;
            long wait = due - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
            ByteBuffer samples = buffer.order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < bytes / 2; i++) {
                long sample = delivered / 2 + i;
                samples.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * sample * 2 / bytesPerSecond)));
            }
            delivered += bytes;
            return bytes;
        }
    }

    /**
     * The media scanner's connection: it connects at once, and a scan indexes an existing file
     * under a content URI of its own (null for a file that is not there), answering on a thread of
     * its own as the system's scanner does. The static scanFile stays Robolectric's.
     */
    @Implements(MediaScannerConnection.class)
    public static class ShadowMediaScanner extends ShadowMediaScannerConnection {
        private static final Map<String, Uri> indexed = new LinkedHashMap<>();

        @RealObject
        private MediaScannerConnection realConnection;
        private boolean connected;

        @Implementation
        protected void connect() {
            connected = true;
            client().onMediaScannerConnected();
        }

        @Implementation
        protected void disconnect() {
            connected = false;
        }

        @Implementation
        protected boolean isConnected() {
            return connected;
        }

        @Implementation
        protected void scanFile(String path, String mimeType) {
            if (!connected) {
                throw new IllegalStateException("not connected to MediaScannerService");
            }
            new Thread(() -> client().onScanCompleted(path, index(path)), "media-scanner").start();
        }

        private MediaScannerConnection.MediaScannerConnectionClient client() {
            return ReflectionHelpers.getField(realConnection, "mClient");
        }

        private static synchronized Uri index(String path) {
            if (!new File(path).isFile()) {
                return null;
            }
            return indexed.computeIfAbsent(path, p -> Uri.parse("content://media/external/file/" + (indexed.size() + 1)));
        }
    }
}
