/*
 * Keeps a record of a resource opened in another app in private preferences, so that when the user
 * comes back the time spent there can be measured once and kept. start saves a new record with a
 * random token and an estimate of -1, and pending reads that record back. onReturn measures the
 * time away and saves the result, using the target package's usage events when it can and
 * otherwise a capped clock difference. clear deletes the stored record only when its token
 * matches, and each instance is immutable, so every change builds and saves a new one.
 */
package com.quadalio.app;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** Persists a lesson opened in another app until this app returns to the foreground. */
final class ExternalLearningSession {
    /**
     * Upper bound in minutes for any estimate: onReturn caps the clock time at it, and pending
     * clamps stored estimates to it.
     */
    static final int MAX_OBSERVED_MINUTES = 30;
    /**
     * Cap in minutes used when usage events cannot confirm the time spent in the target app.
     */
    static final int MAX_UNOBSERVED_MINUTES = 10;
    static final int EXTRA_MINUTES = 3;

    private static final String PENDING = "pending";
    private static final long MINUTE = 60_000L;
    /**
     * The target must resume within this many milliseconds (20 s) of opening, or the usage-event
     * measurement gives up.
     */
    private static final long LAUNCH_WINDOW = 20_000L;

    final LearningResource resource;
    final String token;
    final String targetPackage;
    final LocalDate day;
    /**
     * Both times of opening are kept: the wall-clock time anchors the usage-event query, and the
     * elapsed-since-boot time bounds the duration if the wall clock was changed.
     */
    final long openedWall;
    final long openedElapsed;
    /**
     * Minutes spent in the other app; -1 means onReturn has not measured yet.
     */
    final int estimate;
    /**
     * True when the estimate came from usage events rather than from the capped fallback.
     */
    final boolean observed;

    private ExternalLearningSession(LearningResource resource, String token, String targetPackage,
                                    LocalDate day, long openedWall, long openedElapsed,
                                    int estimate, boolean observed) {
        this.resource = resource;
        this.token = token;
        this.targetPackage = targetPackage;
        this.day = day;
        this.openedWall = openedWall;
        this.openedElapsed = openedElapsed;
        this.estimate = estimate;
        this.observed = observed;
    }

    static ExternalLearningSession start(Context context, LearningResource resource,
                                         String targetPackage) {
        // The estimate starts at -1 and the record is saved at once, so it survives this app being
        // closed while the other app is in front.
        ExternalLearningSession session = new ExternalLearningSession(resource,
                UUID.randomUUID().toString(), targetPackage, LocalDate.now(),
                System.currentTimeMillis(), SystemClock.elapsedRealtime(), -1, false);
        session.save(context);
        return session;
    }

    static ExternalLearningSession pending(Context context) {
        // With no stored record the default is empty and null is returned.
        String raw = preferences(context).getString(PENDING, "");
        if (raw.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(raw);
            JSONObject values = object.getJSONObject("resource");
            Bundle bundle = new Bundle();
            // Rebuilds the resource from six string keys and the integer start, then lets
            // LearningResource.fromBundle decide whether the result is usable.
            for (String key : new String[] { "activity", "completion", "title", "url",
                    "format", "video" }) {
                bundle.putString(key, values.optString(key));
            }
            bundle.putInt("start", values.optInt("start"));
            LearningResource resource = LearningResource.fromBundle(bundle);
            if (resource == null) {
                return null;
            }
            // Malformed JSON, a missing token, day, wall or elapsed value, or an unparsable day
            // all yield null rather than an exception; a stored estimate is clamped to 30 minutes.
            return new ExternalLearningSession(resource, object.getString("token"),
                    object.optString("package"), LocalDate.parse(object.getString("day")),
                    object.getLong("wall"), object.getLong("elapsed"),
                    Math.min(MAX_OBSERVED_MINUTES, object.optInt("estimate", -1)),
                    object.optBoolean("observed"));
        } catch (JSONException | DateTimeException ignored) {
            return null;
        }
    }

    /**
     * An estimate of 0 or more means this session was already measured, so repeated returns keep
     * the first result.
     */
    ExternalLearningSession onReturn(Context context) {
        if (estimate >= 0) {
            return this;
        }
        long wallMillis = System.currentTimeMillis() - openedWall;
        long elapsedMillis = SystemClock.elapsedRealtime() - openedElapsed;
        // Clock time away, clamped to 0–30 minutes: 45 minutes on the wall clock becomes 30, and a
        // wall clock moved backwards gives 0.
        long fallback = Math.max(0L, Math.min(MAX_OBSERVED_MINUTES * MINUTE, wallMillis));
        if (elapsedMillis >= 0L) {
            // Elapsed time resets on reboot, so it only limits the wall-clock time when valid.
            fallback = Math.min(fallback, elapsedMillis);
        }
        // Usage events are searched only up to the end of that bounded interval.
        long observedTime = firstForegroundMillis(context, openedWall + fallback);
        boolean observed = observedTime >= 0L;
        // Without usage data the estimate falls back to at most 10 minutes, so 12 minutes away
        // gives 10.
        if (!observed) {
            observedTime = Math.min(fallback, MAX_UNOBSERVED_MINUTES * MINUTE);
        }
        // Milliseconds are rounded to whole minutes, so 7 min 40 s becomes 8.
        ExternalLearningSession updated = new ExternalLearningSession(resource, token,
                targetPackage, day, openedWall, openedElapsed,
                (int) Math.round(observedTime / (double) MINUTE), observed);
        updated.save(context);
        return updated;
    }

    /**
     * Returns how long the target package stayed in front, counted from its first resumed
     * activity, or -1 when this can't be measured. For example, if it was opened at T, the target
     * resumed at T+5 s and another package resumed at T+9 min 5 s, the result is 9 minutes.
     */
    private long firstForegroundMillis(Context context, long end) {
        if (targetPackage.isEmpty() || !new MediaMonitor(context).hasUsageAccess()) {
            return -1L;
        }
        UsageStatsManager usage = context.getSystemService(UsageStatsManager.class);
        // An interval whose end is not after the opening cannot hold any events.
        if (usage == null || end <= openedWall) {
            return -1L;
        }
        try {
            UsageEvents events = usage.queryEvents(openedWall, end + 1);
            if (events == null) {
                return -1L;
            }
            UsageEvents.Event event = new UsageEvents.Event();
            String targetClass = null;
            long start = -1L;
            while (events.hasNextEvent() && events.getNextEvent(event)) {
                long when = event.getTimeStamp();
                if (when < openedWall || when > end) {
                    continue;
                }
                int type = event.getEventType();
                boolean target = targetPackage.equals(event.getPackageName());
                // Until the target has resumed, any in-range event later than the launch window
                // means the launch was not seen, and the measurement is abandoned.
                if (start < 0) {
                    if (when - openedWall > LAUNCH_WINDOW) {
                        return -1L;
                    }
                    if (target && type == UsageEvents.Event.ACTIVITY_RESUMED) {
                        start = when;
                        targetClass = event.getClassName();
                    }
                    continue;
                }
                // Tracks the target activity currently in front, so that a pause of an older
                // target activity after switching screens inside the app does not end the session.
                if (type == UsageEvents.Event.ACTIVITY_RESUMED && target) {
                    targetClass = event.getClassName();
                }
                boolean leftTarget = !target && type == UsageEvents.Event.ACTIVITY_RESUMED;
                boolean stoppedTarget = target && (type == UsageEvents.Event.ACTIVITY_PAUSED
                        || type == UsageEvents.Event.ACTIVITY_STOPPED)
                        && Objects.equals(targetClass, event.getClassName());
                boolean backgrounded = type == UsageEvents.Event.SCREEN_NON_INTERACTIVE
                        || type == UsageEvents.Event.KEYGUARD_SHOWN
                        || type == UsageEvents.Event.DEVICE_SHUTDOWN;
                // The session ends at the first of: another package resuming, the current target
                // activity pausing or stopping, the screen turning off, the lock screen showing,
                // or shutdown.
                if (leftTarget || stoppedTarget || backgrounded) {
                    return Math.max(0L, when - start);
                }
            }
            // If the target was still in front when the events ran out, it counts until the end
            // bound.
            return start < 0 ? -1L : end - start;
        } catch (RuntimeException unavailable) {
            return -1L;
        }
    }

    /**
     * Deletes the stored record only if it belongs to this session, so an older instance cannot
     * remove a newer session started since.
     */
    void clear(Context context) {
        ExternalLearningSession pending = pending(context);
        if (pending != null && token.equals(pending.token)) {
            preferences(context).edit().remove(PENDING).apply();
        }
    }

    /**
     * Copies every resource bundle entry into the JSON; apply() writes the preferences
     * asynchronously.
     */
    private void save(Context context) {
        try {
            JSONObject values = new JSONObject();
            Bundle bundle = resource.toBundle();
            for (String key : bundle.keySet()) {
                values.put(key, bundle.get(key));
            }
            String raw = new JSONObject()
                    .put("resource", values)
                    .put("token", token)
                    .put("package", targetPackage)
                    .put("day", day.toString())
                    .put("wall", openedWall)
                    .put("elapsed", openedElapsed)
                    .put("estimate", estimate)
                    .put("observed", observed)
                    .toString();
            preferences(context).edit().putString(PENDING, raw).apply();
        } catch (JSONException failure) {
            throw new IllegalStateException("Could not save an external learning session", failure);
        }
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("external_learning_session", Context.MODE_PRIVATE);
    }
}
