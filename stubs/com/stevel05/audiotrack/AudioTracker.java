// Stand-in for the AudioTrack library, written for this project from its callers: a thin owner of an
// android.media.AudioTrack, kept in the field "at".
package com.stevel05.audiotrack;

import android.media.AudioTrack;

import anywheresoftware.b4a.BA;

public class AudioTracker {
    public boolean IsInitialized;
    private AudioTrack at;

    public static int GetMinBuffersize(int sampleRate, int channelConfig, int audioFormat) {
        return AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    }

    public static float GetMaxVolume() {
        return AudioTrack.getMaxVolume();
    }

    @SuppressWarnings("deprecation")
    public void Initialize(BA ba, int streamType, int sampleRate, int channelConfig, int audioFormat, int bufferSize,
            int mode) {
        at = new AudioTrack(streamType, sampleRate, channelConfig, audioFormat, bufferSize, mode);
        IsInitialized = true;
    }

    public int GetState() {
        return at.getState();
    }

    public int GetPlayState() {
        return at.getPlayState();
    }

    public void Play() {
        at.play();
    }

    public void Stop() {
        at.stop();
    }

    public void Release() {
        at.release();
        IsInitialized = false;
    }

    @SuppressWarnings("deprecation")
    public void SetStereoVolume(float left, float right) {
        at.setStereoVolume(left, right);
    }
}
