package com.melmerix.tank.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.melmerix.tank.util.AccountStore;
import com.melmerix.tank.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Short sound effects. The sounds are files in assets, named with their extension (for example
 * "ui_click.mp3"), loaded into one SoundPool. Nothing plays while the "music_short" setting is off.
 */
public class SoundPlayer {

    private static final int MAX_STREAMS = 8;

    private Context context;

    private SoundPool soundPool;

    /** File name to SoundPool sample id. */
    private Map<String, Integer> soundIds = new HashMap<String, Integer>();

    /** Sample ids whose loading has finished. */
    private Set<Integer> loadedIds = new HashSet<Integer>();

    /** Sample id to loop count, for plays asked for before the sample finished loading. */
    private SparseIntArray pendingPlays = new SparseIntArray();

    /** The latest streams started, so stopAll can stop them. */
    private List<Integer> streamIds = new ArrayList<Integer>();

    private SoundPlayer(Context context) {
        this.context = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(MAX_STREAMS)
                    .setAudioAttributes(attributes)
                    .build();
        } else {
            soundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                if (status != 0) {
                    Logger.logError("sound load failed, sample " + sampleId);
                    return;
                }
                loadedIds.add(sampleId);
                int index = pendingPlays.indexOfKey(sampleId);
                if (index >= 0) {
                    int loop = pendingPlays.valueAt(index);
                    pendingPlays.removeAt(index);
                    startStream(sampleId, loop);
                }
            }
        });
    }

    public static SoundPlayer create(Context context) {
        return new SoundPlayer(context);
    }

    /**
     * Loads the named asset files, so they play without delay later. Names already loaded are
     * skipped.
     */
    public void load(String[] names) {
        for (String name : names) {
            loadSound(name);
        }
    }

    /**
     * Plays the named sound once. A sound still loading plays as soon as its sample is ready, and
     * a sound never loaded is loaded first.
     */
    public void play(String name) {
        playLoop(name, 0);
    }

    /**
     * Plays the named sound and repeats it loop more times (-1 repeats until stopAll).
     */
    public void playLoop(String name, int loop) {
        if (!AccountStore.getBoolean("music_short", true)) {
            return;
        }
        int soundId = loadSound(name);
        if (soundId == 0) {
            return;
        }
        if (loadedIds.contains(soundId)) {
            startStream(soundId, loop);
        } else {
            pendingPlays.put(soundId, loop);
        }
    }

    /**
     * Stops every sound this player started that may still be playing, looping ones included, and
     * drops plays still waiting for their sample.
     */
    public void stopAll(Context context) {
        for (Integer streamId : streamIds) {
            soundPool.stop(streamId);
        }
        streamIds.clear();
        pendingPlays.clear();
    }

    /**
     * Frees the pool and its samples. The player plays nothing afterwards; a new one is created
     * with create().
     */
    public void release(Context context) {
        stopAll(context);
        soundPool.release();
        soundIds.clear();
        loadedIds.clear();
    }

    /**
     * Returns the sample id of the named asset, loading it on first use; 0 when the file cannot be
     * opened.
     */
    private int loadSound(String name) {
        Integer soundId = soundIds.get(name);
        if (soundId != null) {
            return soundId;
        }
        try {
            AssetFileDescriptor descriptor = context.getAssets().openFd(name);
            int id = soundPool.load(descriptor, 1);
            descriptor.close();
            soundIds.put(name, id);
            return id;
        } catch (IOException e) {
            Logger.logError("sound not found: " + name);
            return 0;
        }
    }

    private void startStream(int soundId, int loop) {
        int streamId = soundPool.play(soundId, 1.0f, 1.0f, 1, loop, 1.0f);
        if (streamId == 0) {
            return;
        }
        streamIds.add(streamId);
        // The pool plays at most MAX_STREAMS at once, so older stream ids are already over.
        if (streamIds.size() > MAX_STREAMS) {
            streamIds.remove(0);
        }
    }
}
