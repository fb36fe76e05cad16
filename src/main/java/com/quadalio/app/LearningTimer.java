/*
 * Drives a learning-time clock from lifecycle and screen state, giving it the current activity id
 * as target only while the screen is resumed, focused, on, interactive and unlocked, and null
 * otherwise. Each setter acts only on a real change, then re-evaluates the target and reschedules
 * a main-thread checkpoint. Checkpoints repeat at most every two seconds, sooner when the clock
 * reports a shorter delay, and stop once it reports none. close() ends the screen receiver and
 * pending checkpoints.
 */
package com.quadalio.app;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;

import java.time.ZoneId;
import java.util.Objects;

/// Counts only while the MindFlow screen can really be in front of the learner.
final class LearningTimer implements AutoCloseable {
    private static final long CHECKPOINT_INTERVAL_MILLIS = 2000;

    /**
     * Adds no members; it lets callers name the clock's sink type through this class.
     */
    interface Sink extends LearningClock.Sink {
    }

    private final Context context;
    private final PowerManager power;
    private final KeyguardManager keyguard;
    private final LearningClock clock;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so removeCallbacks matches the exact runnable that was posted.
     */
    private final Runnable tick = this::checkpoint;

    private String activityId;
    private boolean resumed;
    private boolean focused;
    private boolean screenOff;

    LearningTimer(Context context, Sink sink) {
        this.context = context;
        power = context.getSystemService(PowerManager.class);
        keyguard = context.getSystemService(KeyguardManager.class);
        clock = new LearningClock(new LearningClock.TimeSource() {
            @Override
            public long elapsedMillis() {
                return SystemClock.elapsedRealtime();
            }

            @Override
            public long wallMillis() {
                return System.currentTimeMillis();
            }

            @Override
            public ZoneId zone() {
                return ZoneId.systemDefault();
            }
        }, sink);
    }

    void setActivity(String id) {
        if (Objects.equals(activityId, id)) {
            return;
        }
        activityId = id;
        refresh();
    }

    void setResumed(boolean value) {
        if (resumed == value) {
            return;
        }
        resumed = value;
        if (value) {
            // Screen broadcasts sent while unregistered were missed, so the screen is assumed on;
            // isInteractive() still guards the target.
            screenOff = false;
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(screenEvents, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(screenEvents, filter);
            }
        } else {
            // The equality check above keeps this paired with exactly one earlier registration.
            context.unregisterReceiver(screenEvents);
        }
        refresh();
    }

    void setWindowFocused(boolean value) {
        if (focused == value) {
            return;
        }
        focused = value;
        refresh();
    }

    void interact() {
        // The target is refreshed first so the interaction is recorded against current visibility.
        refreshTarget();
        clock.interact();
        scheduleCheckpoint();
    }

    @Override
    public void close() {
        // If never resumed, the guard in setResumed skips the unregister.
        setResumed(false);
        handler.removeCallbacks(tick);
    }

    void checkpoint() {
        refreshTarget();
        clock.checkpoint();
        scheduleCheckpoint();
    }

    private void refresh() {
        refreshTarget();
        scheduleCheckpoint();
    }

    private void refreshTarget() {
        // The keyguard check keeps counting off while the lock screen is shown even though the
        // screen is on.
        boolean visible = resumed && focused && !screenOff && power.isInteractive() && !keyguard.isKeyguardLocked();
        clock.setTarget(visible ? activityId : null);
    }

    private void scheduleCheckpoint() {
        // Removing first keeps at most one tick pending.
        handler.removeCallbacks(tick);
        // Example: a delay of 5000 posts after 2000, 700 posts after 700, and 0 posts nothing.
        long delay = clock.millisUntilIdle();
        if (delay <= 0) {
            return;
        }
        handler.postDelayed(tick, Math.min(CHECKPOINT_INTERVAL_MILLIS, delay));
    }

    private final BroadcastReceiver screenEvents = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // SCREEN_ON and USER_PRESENT both clear the flag; the refresh after USER_PRESENT
            // rechecks the keyguard, so unlocking resumes counting.
            screenOff = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
            refresh();
        }
    };
}
