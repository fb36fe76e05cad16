package com.quadalio.app;

import java.time.ZoneId;

// Turns HTML media progress into a watch-time counter. The position delta is the media
// evidence: a seek, buffering gap or pause cannot grow it beyond the time elapsed between
// samples. Wall time only supplies the day-bin boundary for recorded ticks.
final class VideoWatchClock {
    private final String activityId;
    private final LearningClock.Sink sink;
    private long sampledAt = -1, sampledWall, watched;
    private double position, rate = 1.0;
    private boolean playing;

    VideoWatchClock(String activityId, LearningClock.Sink sink) {
        this.activityId = activityId; this.sink = sink;
    }

    // Returns the advance credited by this sample. A playback rate outside 0.25..4.0 falls back
    // to 1.0 so the plausibility ceiling stays bounded.
    long sample(long monotonicMs, long wallMs, ZoneId zone, boolean isPlaying, double seconds,
                double playbackRate) {
        if (!Double.isFinite(seconds) || seconds < 0) { reset(); return 0; }
        if (!(playbackRate >= 0.25 && playbackRate <= 4.0)) playbackRate = 1.0;
        // The first sample after a reset only sets the baseline and credits nothing.
        long deltaMs = sampledAt < 0 ? 0 : monotonicMs - sampledAt;
        double mediaMs = (seconds - position) * 1000.0;
        long add = 0;
        // Credit needs play at the previous sample, a gap of at most 2.5 s, and media progress
        // within elapsed time times rate plus 225 ms of slack. Example: 1000 ms elapsed at rate 2
        // with 2000 ms of media gives 1000.
        if (playing && deltaMs > 0 && deltaMs <= 2500
                && mediaMs > 0 && mediaMs <= deltaMs * Math.max(rate, playbackRate) + 225) {
            add = Math.min(deltaMs, Math.round(mediaMs / Math.max(rate, playbackRate)));
            // The tick goes to the previous sample's wall time, where the span began.
            if (add > 0) LearningClock.recordByDay(sink, activityId, sampledWall, add, zone);
        }
        sampledAt = monotonicMs; sampledWall = wallMs; position = seconds; rate = playbackRate;
        playing = isPlaying; watched += add; return add;
    }

    long watched() { return watched; }
    /**
     * Position and the watched total survive a reset.
     */
    void reset() { sampledAt = -1; playing = false; }
}
