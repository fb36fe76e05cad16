/*
 * Plays two short feedback samples through a one-stream SoundPool on the media stream, gated by a
 * stored on/off preference and the device's ringer, audio mode and interruption filter. Samples
 * load asynchronously from construction on; the load listener records which succeeded, and a
 * request made before its sample is ready is held as one pending request that fires only if
 * loading finishes soon after. stop() cuts the current effect, and after release() every request
 * is ignored.
 */
package com.quadalio.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.util.SparseBooleanArray;

import com.quadalio.planner.R;

/// Plays MindFlow sounds only through the media stream.
final class LearningSounds {
    /// Relative volume applied to both channels of the media stream.
    private static final float EFFECT_VOLUME = 0.58f;
    private static final String ENABLED = "enabled";
    /**
     * Example: a request at elapsed time 1000 whose load completes at 1400 (400 ms) still plays,
     * one completing at 1500 (500 ms) is dropped.
     */
    private static final long LOAD_GRACE_MS = 450;

    private final SharedPreferences prefs;
    private final AudioManager audio;
    private final NotificationManager notifications;
    private final int correctSample;
    private final int completeSample;
    /**
     * Maps sample id to whether its load succeeded; ids with no completed load read as false.
     */
    private final SparseBooleanArray loaded = new SparseBooleanArray();
    private SoundPool pool;
    /**
     * Stream id from the last play, 0 when none, which lets stop() skip the pool call.
     */
    private int activeStream;
    /**
     * Only one request is held, 0 meaning none; a newer request replaces an older one.
     */
    private int pendingSample;
    private long requestedAt;

    LearningSounds(Context context) {
        Context app = context.getApplicationContext();
        prefs = app.getSharedPreferences("learning_sounds", Context.MODE_PRIVATE);
        audio = app.getSystemService(AudioManager.class);
        notifications = app.getSystemService(NotificationManager.class);
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        pool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attributes).build();
        pool.setOnLoadCompleteListener(this::loadedSample);
        correctSample = pool.load(app, R.raw.mindflow_correct, 1);
        completeSample = pool.load(app, R.raw.mindflow_complete, 1);
    }

    boolean enabled() {
        return prefs.getBoolean(ENABLED, true);
    }

    void setEnabled(boolean enabled) {
        // Turning sound off also cancels a playing effect and any pending request.
        prefs.edit().putBoolean(ENABLED, enabled).apply();
        if (!enabled) {
            stop();
        }
    }

    void playCorrect() {
        play(correctSample);
    }

    void playComplete() {
        play(completeSample);
    }

    private void play(int sample) {
        if (pool == null || sample == 0 || !canPlay()) {
            return;
        }
        if (loaded.get(sample)) {
            stop();
            activeStream = pool.play(sample, EFFECT_VOLUME, EFFECT_VOLUME, 1, 0, 1f);
        } else {
            /// A load latency should not make the effect belatedly appear. The sample is played once it
            /// becomes ready only if that happens within the short grace window; otherwise it is dropped.
            pendingSample = sample;
            requestedAt = SystemClock.elapsedRealtime();
        }
    }

    private void loadedSample(SoundPool loadedPool, int sampleId, int status) {
        // Callbacks arriving after release() see a null pool and are ignored.
        if (pool != loadedPool) {
            return;
        }
        // A status of 0 is SoundPool's success code; failed loads are stored as false so they
        // never play.
        loaded.put(sampleId, status == 0);
        if (pendingSample != sampleId) {
            return;
        }
        pendingSample = 0;
        // Going through play() rechecks the preference and device state as they are now, not as
        // they were at request time.
        if (status == 0 && SystemClock.elapsedRealtime() - requestedAt <= LOAD_GRACE_MS) {
            play(sampleId);
        }
    }

    /**
     * Requires normal ringer mode, no call or communication audio mode, and unfiltered
     * notifications; a missing notification service counts as unfiltered.
     */
    private boolean canPlay() {
        return enabled() && audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                && audio.getMode() == AudioManager.MODE_NORMAL
                && (notifications == null
                || notifications.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALL);
    }

    void stop() {
        if (pool != null && activeStream != 0) {
            pool.stop(activeStream);
        }
        activeStream = 0;
        pendingSample = 0;
    }

    void release() {
        stop();
        if (pool == null) {
            return;
        }
        // The listener is detached before release so no callback reaches a released pool.
        pool.setOnLoadCompleteListener(null);
        pool.release();
        pool = null;
    }
}
