package com.quadalio.app;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// Pure, clock-injected accounting for the foreground usage limit.
// State advances only on a poll that actually SEES the tracked package in the foreground,
// using real elapsed foreground time from successive polls.
final class UsageLimit {
    /**
     * A visit left for longer than this (three minutes) is dropped, so coming back after that
     * starts again from zero used time.
     */
    static final long VISIT_RESET_MS = 180_000;

    static final class State {
        final boolean blocked;
        final boolean justBlocked;
        final long remainingMs;

        private State(boolean blocked, boolean justBlocked, long remainingMs) {
            this.blocked = blocked;
            this.justBlocked = justBlocked;
            this.remainingMs = remainingMs;
        }
    }

    private static final class Visit {
        long usedMs;
        long leftAt = -1;
    }

    private static final State IDLE = new State(false, false, 0);

    private final Map<String, Visit> visits = new HashMap<>();
    private String activePackage;
    private long activeSince;
    private long cooldownUntil;
    private long lastSample = -1;

    // Time can move backward; a sample earlier than the previous one resets all state.
    State observe(String foreground, Set<String> tracked, long now, long limitMs,
                  long cooldownMs) {
        if (now < 0 || limitMs <= 0 || cooldownMs <= 0) {
            stop();
            return IDLE;
        }
        if (now < lastSample) stop();
        // A cooldown that has run out is cleared here, before any early return, so it can never
        // block again.
        if (cooldownUntil <= now) cooldownUntil = 0;
        // Visits of packages that are no longer tracked are forgotten at once.
        visits.keySet().retainAll(tracked);
        if (activePackage != null && !tracked.contains(activePackage)) activePackage = null;

        if (foreground == null || !tracked.contains(foreground)) {
            pause();          // keeps used minutes; grants no credit
            lastSample = now;
            expireVisits(now);
            return IDLE;
        }
        // The cooldown is shared by every tracked package. It is reported only while one of them
        // is in the foreground.
        if (cooldownUntil > now) {
            lastSample = now;
            return new State(true, false, cooldownUntil - now);
        }

        if (!foreground.equals(activePackage)) {
            // A short switch away only pauses the clock, so returning is the SAME visit,
            // unless it was left longer than VISIT_RESET_MS ago.
            pause();
            expireVisits(now);
            // A leftAt of -1 marks the visit as current, so expireVisits keeps it.
            visits.computeIfAbsent(foreground, p -> new Visit()).leftAt = -1;
            activePackage = foreground;
            activeSince = now;
        }
        accrue(now);
        lastSample = now;
        Visit draining = visits.get(activePackage);
        if (draining.usedMs < limitMs) return new State(false, false, limitMs - draining.usedMs);

        // Saturates instead of overflowing. For example, now = Long.MAX_VALUE - 10 with a 60000 ms
        // cooldown gives end = Long.MAX_VALUE.
        long end = Math.min(cooldownMs, Long.MAX_VALUE - now) + now;
        if (end == now) {
            // Only reachable when now is Long.MAX_VALUE, leaving no room for a cooldown.
            pause(now);
            return IDLE;
        }
        cooldownUntil = end;
        // Reaching the limit wipes all visits, so after the cooldown every tracked package gets a
        // full limit again.
        clearVisits();
        return new State(true, true, end - now);
    }

    // Ends credit at the last observed sample instead of waiting for the next poll.
    void pause() { if (lastSample >= 0) pause(lastSample); }

    void pause(long now) {
        if (now < 0) return;
        // Never moves back before the last sample, so accrue never sees a negative span.
        now = Math.max(lastSample, now);
        accrue(now);
        if (activePackage != null) visits.get(activePackage).leftAt = now;
        activePackage = null;
        activeSince = 0;
        lastSample = now;
    }

    private void accrue(long now) {
        if (activePackage == null) return;
        Visit v = visits.get(activePackage);
        long span = now - activeSince;   // now >= lastSample >= activeSince by construction
        // Saturating add: usedMs stops at Long.MAX_VALUE.
        v.usedMs += Math.min(span, Long.MAX_VALUE - v.usedMs);
        activeSince = now;
    }

    private void expireVisits(long now) {
        // A leftAt of -1 (still current) never expires.
        visits.values().removeIf(v -> v.leftAt >= 0 && now - v.leftAt > VISIT_RESET_MS);
    }

    private void clearVisits() {
        visits.clear();
        activePackage = null;
        activeSince = 0;
    }

    // Restores a saved cooldown only if its deadline is still ahead and within maxDurationMs.
    void restoreCooldown(long until, long now, long maxDurationMs) {
        stop();
        if (isActiveDeadline(now, until, maxDurationMs)) {
            cooldownUntil = until;
            lastSample = now;
        }
    }

    static boolean isActiveDeadline(long now, long deadline, long maxDurationMs) {
        // Because now >= 0 and deadline > now, the subtraction cannot overflow.
        return now >= 0 && deadline > now && deadline - now <= maxDurationMs;
    }

    void stop() {
        clearVisits();
        cooldownUntil = 0;
        lastSample = -1;
    }
}
