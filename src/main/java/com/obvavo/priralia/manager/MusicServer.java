/*
 * Holds one looping MediaPlayer shared by the whole app. It is created on the first play and
 * released by stop, after which the next play creates a fresh one.
 */
package com.obvavo.priralia.manager;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the looping background music.
 */
public class MusicServer {
    private static final MusicServer INSTANCE = new MusicServer();
    private MediaPlayer mPlayer;

    public static MusicServer getInstance() {
        return INSTANCE;
    }

    public void playBgm(Context context, int rawId) {
        if (mPlayer == null) {
            // The application context keeps the player from holding on to an activity. rawId
            // matters only here: once a player exists, a later call with another rawId resumes the
            // old track.
            mPlayer = MediaPlayer.create(context.getApplicationContext(), rawId);
            if (mPlayer == null) {
                // MediaPlayer.create returns null on failure, leaving mPlayer null, so the next
                // call tries again.
                return;
            }
            mPlayer.setLooping(true);
        }
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    public void restartBgm(Context context, int rawId) {
        playBgm(context, rawId);
    }

    public void pauseBgm() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }
}
