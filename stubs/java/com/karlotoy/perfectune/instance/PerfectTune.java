package com.karlotoy.perfectune.instance;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Stand-in for the PerfectTune tone library, which no registry here serves. playTune plays a sine
 * tone at the set frequency through an AudioTrack, a second of it at a time, until stopTune.
 */
public class PerfectTune {
    private static final int SAMPLE_RATE = 44100;

    private double mTuneFreq = 440;
    private volatile boolean mIsPlaying;
    private Thread mPlayer;

    public void setTuneFreq(double tuneFreq) {
        mTuneFreq = tuneFreq;
    }

    public double getTuneFreq() {
        return mTuneFreq;
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    public synchronized void playTune() {
        stopTune();
        // One second holds a whole number of cycles of a whole-hertz tone, so it repeats seamlessly.
        short[] second = new short[SAMPLE_RATE];
        for (int i = 0; i < second.length; i++) {
            second[i] = (short) (Math.sin(2 * Math.PI * mTuneFreq * i / SAMPLE_RATE) * Short.MAX_VALUE / 2);
        }
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, second.length * 4, AudioTrack.MODE_STREAM);
        track.play();
        mIsPlaying = true;
        mPlayer = new Thread(() -> {
            while (mIsPlaying) {
                long start = System.nanoTime();
                track.write(second, 0, second.length);
                // The buffer holds two seconds: where write does not block, keep to real time.
                long left = 1000 - (System.nanoTime() - start) / 1000000;
                try {
                    if (left > 0) Thread.sleep(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            track.stop();
            track.release();
        }, "perfectune");
        mPlayer.start();
    }

    public synchronized void stopTune() {
        if (mPlayer == null) return;
        mIsPlaying = false;
        mPlayer.interrupt();
        try {
            mPlayer.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mPlayer = null;
    }
}
