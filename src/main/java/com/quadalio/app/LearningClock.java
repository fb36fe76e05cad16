/*
 * Measures study time for one activity at a time. setTarget, interact and checkpoint flush the
 * time since the last anchor, capped at the idle deadline, and then re-anchor on the elapsed
 * clock, the wall clock and the zone. recordByDay splits each flushed span into per-day records
 * for the sink.
 */
package com.quadalio.app;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.zone.ZoneOffsetTransition;
import java.util.Objects;

/** Counts study time until an idle limit and splits recorded intervals at local day boundaries. */
final class LearningClock {

    interface TimeSource {
        long elapsedMillis();
        long wallMillis();
        ZoneId zone();
    }

    interface Sink {
        void record(String activityId, LocalDate localDate, long millis);
    }

    static final long IDLE_LIMIT_MILLIS = 3 * 60 * 1000L;

    private final TimeSource time;
    private final Sink sink;
    private String activityId;
    private long lastElapsed;
    private long idleAt;
    private long lastWall;
    private ZoneId lastZone;

    LearningClock(TimeSource time, Sink sink) {
        this.time = time;
        this.sink = sink;
    }

    void setTarget(String newActivityId) {
        // Equal ids, including two nulls, return early, so the idle deadline is not restarted.
        if (Objects.equals(activityId, newActivityId)) {
            return;
        }

        long now = time.elapsedMillis();
        checkpoint(now);
        activityId = newActivityId;
        if (activityId != null) {
            anchor(now);
            idleAt = now + IDLE_LIMIT_MILLIS;
        }
    }

    void interact() {
        if (activityId == null) {
            return;
        }

        long now = time.elapsedMillis();
        checkpoint(now);
        idleAt = now + IDLE_LIMIT_MILLIS;
    }

    void checkpoint() {
        checkpoint(time.elapsedMillis());
    }

    long millisUntilIdle() {
        return activityId == null ? 0 : Math.max(0L, idleAt - time.elapsedMillis());
    }

    private void checkpoint(long now) {
        if (activityId == null) {
            return;
        }

        // Time past idleAt is dropped. Anchored at 0 with idleAt 180000, a checkpoint at 300000
        // records 180000.
        long end = Math.min(now, idleAt);
        if (end > lastElapsed) {
            recordByDay(sink, activityId, lastWall, end - lastElapsed, lastZone);
        }
        // Re-anchoring even when nothing was recorded keeps idle time from being counted by a
        // later flush.
        anchor(now);
    }

    private void anchor(long now) {
        lastElapsed = now;
        lastWall = time.wallMillis();
        lastZone = time.zone();
    }

    static void recordByDay(Sink target, String activity, long start, long elapsed, ZoneId zone) {
        long end = start + elapsed;
        while (start < end) {
            Instant date = Instant.ofEpochMilli(start);
            ZonedDateTime local = date.atZone(zone);
            LocalDate localDate = local.toLocalDate();

            long boundary = ZonedDateTime
                    .ofLocal(localDate.plusDays(1).atStartOfDay(), zone, local.getOffset())
                    .toInstant()
                    .toEpochMilli();
            // An offset change also ends a segment, so the next pass recomputes the date under the
            // new offset.
            ZoneOffsetTransition transition = zone.getRules().nextTransition(date);
            if (transition != null) {
                boundary = Math.min(boundary, transition.getInstant().toEpochMilli());
            }

            long segment = Math.min(end, boundary) - start;
            target.record(activity, localDate, segment);
            start += segment;
        }
    }
}
