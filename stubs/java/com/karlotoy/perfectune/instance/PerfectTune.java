package com.karlotoy.perfectune.instance;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Stand-in for the PerfectTune tone library, which no registry here serves. playTune plays a sine
 * tone at the set frequency through an AudioTrack, looping one second of it, until stopTune.
 */
public class PerfectTune {
    private static final int SAMPLE_RATE = 44100;

    private double mTuneFreq = 440;
    private AudioTrack mTrack;

    public void setTuneFreq(double tuneFreq) {
        mTuneFreq = tuneFreq;
    }

    public double getTuneFreq() {
        return mTuneFreq;
    }

    public boolean isPlaying() {
        return mTrack != null;
    }

    public synchronized void playTune() {
        stopTune();
        // One second holds a whole number of cycles of a whole-hertz tone, so the loop has no seam.
        short[] samples = new short[SAMPLE_RATE];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (Math.sin(2 * Math.PI * mTuneFreq * i / SAMPLE_RATE) * Short.MAX_VALUE / 2);
        }
        mTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, samples.length * 2, AudioTrack.MODE_STATIC);
        mTrack.write(samples, 0, samples.length);
        mTrack.setLoopPoints(0, samples.length, -1);
        mTrack.play();
    }

    public synchronized void stopTune() {
        if (mTrack == null) return;
        mTrack.stop();
        mTrack.release();
        mTrack = null;
    }
}
