/*
 * Loads three UI tones into one SoundPool and plays them by tone number. init must run before any
 * play, and a second init releases the previous pool before building a new one.
 */
package com.belveza.yeeplane.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.belveza.yeeplane.R;

/**
 * The UI tones: 1 a trim step, 3 a trim back at its middle, 4 a button click.
 */
public class SoundPlayUtils {
    private static SoundPool soundPool;
    private static final SparseIntArray soundIds = new SparseIntArray();

    public static void init(Context context) {
        if (soundPool != null) {
            soundPool.release();
        }
        // Up to three tones can sound at once, on the system audio stream.
        soundPool = new SoundPool(3, AudioManager.STREAM_SYSTEM, 0);
        soundIds.put(1, soundPool.load(context, R.raw.tone_step, 1));
        soundIds.put(3, soundPool.load(context, R.raw.tone_middle, 1));
        soundIds.put(4, soundPool.load(context, R.raw.tone_click, 1));
    }

    public static void play(int tone) {
        // Plays at full volume on both channels, priority 0, no loop, normal rate; a tone number
        // other than 1, 3 or 4 looks up SparseIntArray's default of 0.
        soundPool.play(soundIds.get(tone), 1, 1, 0, 0, 1);
    }
}
