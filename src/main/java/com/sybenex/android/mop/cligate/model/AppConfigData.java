package com.sybenex.android.mop.cligate.model;

/**
 * The streaming app's configuration kept by PreferenceUtil: resolution and audio track.
 */
public class AppConfigData {

    private int resolution;

    private int enableAudio;

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setEnableAudio(int enableAudio) {
        this.enableAudio = enableAudio;
    }
}
