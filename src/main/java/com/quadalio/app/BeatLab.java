/*
 * Builds an interactive drum sequencer for three lessons. Each drum's eight steps in pattern A or
 * B are stored as bits of an int mask, and the learner toggles them through a grid of pads. Every
 * edit rewrites a colon-separated draft string through saveDraft, and a restored draft is parsed
 * and re-validated before any view is built. Checking runs patternProblem and reveals the save
 * button only on a pass. Playback renders the lesson's bar arrangement into one static AudioTrack
 * under transient audio focus, then polls the play head every 35 ms to light the current step
 * until stopPlayback releases everything.
 */
package com.quadalio.app;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;
import java.util.function.Consumer;

final class BeatLab extends LinearLayout {
    private static final int SAMPLE_RATE = 24_000;
    private static final int STEP_COUNT = 8;
    /**
     * At 24,000 frames per second a step lasts 0.3 s. Two steps per beat give 0.6 s per beat,
     * which is the 100 beats per minute shown in the status, and a 57,600-frame bar lasts 2.4 s.
     */
    private static final int STEP_FRAMES = 7_200;
    private static final int BAR_FRAMES = STEP_FRAMES * STEP_COUNT;
    /**
     * Step bits count from the right: bit 0 is count 1 and bit 4 is count 3, so this mask is 17.
     * The snare backbeat sets bits 2 and 6 (68), the pickup sets bit 7 (128), and OFFBEATS sets
     * every & step.
     */
    private static final int KICK_BACKBEAT = 1 | (1 << 4);
    private static final int SNARE_BACKBEAT = (1 << 2) | (1 << 6);
    private static final int SNARE_PICKUP = 1 << 7;
    private static final int OFFBEATS = 0b10101010;
    private static final String[] DRUMS = {"Kick", "Snare", "Hi-hat"};
    private static final String[] COUNTS = {"1", "&", "2", "&", "3", "&", "4", "&"};
    /**
     * One row per exercise, listing which pattern plays in each bar: one bar of A, then A B A,
     * then A A A B twice.
     */
    private static final int[][] ARRANGEMENTS = {
            {0},
            {0, 1, 0},
            {0, 0, 0, 1, 0, 0, 0, 1}
    };

    private final MainActivity app;
    private final int exercise;
    private final Consumer<String> saveDraft;
    private final AudioManager audioManager;
    private final AudioAttributes attributes = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build();
    /**
     * Any negative focus change stops playback, which covers permanent loss, transient loss and
     * transient loss where ducking is allowed.
     */
    private final AudioFocusRequest focusRequest = new AudioFocusRequest.Builder(
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
            .setAudioAttributes(attributes)
            .setOnAudioFocusChangeListener(focusChange -> {
                if (focusChange < 0) stopPlayback();
            })
            .build();
    /**
     * Indexed [pattern][drum], with each int holding one bit per step; patternProblem and the
     * draft string use the same layout.
     */
    private final int[][] masks = new int[2][DRUMS.length];
    /**
     * Indexed [drum][step] by global step number, even when the grid is split into two halves.
     */
    private final Button[][] pads = new Button[DRUMS.length][STEP_COUNT];
    /**
     * Created only when exercise is above 0, so refreshPicker runs only in that case.
     */
    private final Button[] patterns = new Button[2];
    private final Button play;
    private final Button save;
    private final TextView feedback;
    private final TextView audioStatus;
    /**
     * A single stored Runnable lets removeCallbacks match the exact instance that postDelayed
     * queued.
     */
    private final Runnable updatePlayhead = this::updatePlayhead;
    private AudioTrack audio;
    private int selectedPattern;
    /**
     * A value of -1 in playingPattern or playingStep means no step is lit.
     */
    private int playingPattern = -1;
    private int playingStep = -1;
    /**
     * An elapsedRealtime limit in milliseconds after which the poll stops playback, even if the
     * play head stalls.
     */
    private long playbackDeadline;
    /**
     * True only while focus granted in startPlayback has not been abandoned, so stopPlayback
     * abandons it at most once.
     */
    private boolean audioFocus;
    private boolean swing;
    private boolean passed;

    private BeatLab(MainActivity app, int exercise, String draft, Consumer<String> saveDraft,
            Runnable onSave) {
        super(app);
        this.app = app;
        this.exercise = exercise;
        this.saveDraft = saveDraft;
        this.audioManager = app.getSystemService(AudioManager.class);
        setOrientation(VERTICAL);
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // Lessons 1 and 2 start both patterns on the plain backbeat, and lesson 1 opens on B, the
        // pattern its goal asks to change.
        if (exercise > 0) {
            for (int[] mask : masks) {
                mask[0] = KICK_BACKBEAT;
                mask[1] = SNARE_BACKBEAT;
            }
            selectedPattern = exercise == 1 ? 1 : 0;
        }
        // Lesson 2 starts B with the pickup already set, so from these defaults only the A hi-hat
        // rule fails.
        if (exercise == 2) masks[1][1] |= SNARE_PICKUP;
        // A valid draft replaces these defaults; it runs before any view exists, so it only sets
        // fields.
        restoreDraft(draft);

        LinearLayout card = app.card(-197127);
        app.add(this, card, 0);
        app.add(card, app.label("Beat sequencer", 21, -15455968, true), 0);
        app.add(card, app.label(goal(), 15, -12362672, false), 6);

        if (exercise > 0) {
            LinearLayout row = app.horizontal();
            for (int i = 0; i < patterns.length; i++) {
                final int patternIndex = i;
                patterns[i] = app.action("Edit pattern " + patternName(i), false, () -> {
                    if (selectedPattern == patternIndex) return;
                    selectedPattern = patternIndex;
                    refreshPicker();
                    refreshPads();
                    persistDraft();
                });
            }
            app.sideBySide(row, patterns[0], patterns[1]);
            app.add(card, row, 12);
            refreshPicker();
        }

        // Narrow screens split the eight steps into two four-column grids, each with its own count
        // header.
        boolean wide = app.getResources().getConfiguration().screenWidthDp >= 560;
        if (wide) {
            addGrid(card, 0, STEP_COUNT);
        } else {
            addGrid(card, 0, 4);
            addGrid(card, 4, STEP_COUNT);
        }
        refreshPads();

        audioStatus = app.label("100 beats per minute", 13, -12362672, false);
        if (exercise == 2) {
            // The listener is attached afterwards because it needs the timing button itself, which
            // a lambda cannot reference inside that button's own initializer.
            Button timing = app.action(timingLabel(), false, null);
            timing.setOnClickListener(view -> {
                // Playback stops first because the playing buffer was rendered with the old
                // timing.
                stopPlayback();
                swing = !swing;
                timing.setText(timingLabel());
                audioStatus.setText(swing
                        ? "Swing delays each & a little."
                        : "Straight timing spaces all steps evenly.");
                persistDraft();
            });
            app.add(card, timing, 11);
        }
        play = app.action(playLabel(), true, () -> {
            if (audio == null) startPlayback(); else stopPlayback();
        });
        app.add(card, play, 10);
        app.add(card, audioStatus, 4);
        app.add(card, app.action("Check pattern", false, this::checkPattern), 12);

        feedback = app.label("", 15, -15455968, false);
        feedback.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        feedback.setVisibility(GONE);
        app.add(card, feedback, 7);
        // Stays hidden until a check passes; showFeedback and togglePad switch its visibility.
        save = app.action(exercise == 2 ? "Finish project" : "Save lesson", true, () -> {
            stopPlayback();
            onSave.run();
        });
        save.setVisibility(GONE);
        app.add(card, save, 9);
        // A restored passing draft shows its success message now that the feedback and save views
        // exist.
        if (passed) showFeedback(null);
    }

    static View create(MainActivity app, int exercise, String draft, Consumer<String> saveDraft,
            Runnable onSave) {
        return new BeatLab(app, exercise, draft, saveDraft, onSave);
    }

    private String goal() {
        if (exercise == 0) {
            return "Turn on kick at 1 and 3, and snare at 2 and 4. Add hi-hats if you like.";
        }
        if (exercise == 1) {
            return "Keep A steady. In B, add one snare on the & after 4. "
                    + "Play A, B, and A again to hear the lead-in.";
        }
        return "A A A B · A A A B. Add a hi-hat on any & in A. Keep the snare on the & "
                + "after 4 in B and listen for the change every fourth bar.";
    }

    private String playLabel() {
        if (exercise == 0) return "Play the beat";
        if (exercise == 1) return "Play A → B → A";
        return "Play all 8 bars";
    }

    private String timingLabel() {
        return swing ? "Timing · Swing" : "Timing · Straight";
    }

    /**
     * Adds a count header and one pad row per drum for steps from `from` (inclusive) to `to`
     * (exclusive), storing each pad under its global step.
     */
    private void addGrid(LinearLayout card, int from, int to) {
        LinearLayout header = gridRow("Count");
        for (int i = from; i < to; i++) {
            TextView count = app.label(COUNTS[i], 15, -15455968, true);
            count.setGravity(Gravity.CENTER);
            addCell(header, count, LayoutParams.WRAP_CONTENT);
        }
        app.add(card, header, 11);

        for (int drum = 0; drum < DRUMS.length; drum++) {
            LinearLayout row = gridRow(DRUMS[drum]);
            for (int step = from; step < to; step++) {
                final int drumIndex = drum;
                final int stepIndex = step;
                Button pad = app.action("", false,
                        () -> togglePad(drumIndex, stepIndex));
                pad.setMinWidth(0);
                pad.setMinimumWidth(0);
                pad.setPadding(0, 0, 0, 0);
                pad.setTextSize(19);
                pads[drum][step] = pad;
                addCell(row, pad, app.dp(48));
            }
            app.add(card, row, 2);
        }
    }

    private LinearLayout gridRow(String label) {
        LinearLayout row = app.horizontal();
        row.setBaselineAligned(false);
        TextView name = app.label(label, 13, -12362672, true);
        // The label column widens from 52 to 64 dp when the font scale exceeds 1.25.
        row.addView(name, new LayoutParams(app.dp(
                app.getResources().getConfiguration().fontScale > 1.25f ? 64 : 52),
                LayoutParams.WRAP_CONTENT));
        return row;
    }

    private void addCell(LinearLayout row, View view, int height) {
        // Zero width with weight 1 makes every cell take an equal share of the row's remaining
        // width.
        LayoutParams params = new LayoutParams(0, height, 1);
        params.setMarginStart(app.dp(3));
        row.addView(view, params);
    }

    private void refreshPicker() {
        for (int i = 0; i < patterns.length; i++) {
            boolean selected = i == selectedPattern;
            patterns[i].setSelected(selected);
            patterns[i].setTextColor(selected ? Color.WHITE : -14397630);
            patterns[i].setBackground(surface(selected ? -14397630 : -2562346, false));
        }
    }

    /**
     * Playback stops because the track holds audio rendered from the old masks, and any earlier
     * pass is revoked because the pattern changed.
     */
    private void togglePad(int drum, int step) {
        stopPlayback();
        // XOR flips one step bit; for example, toggling step 7 of B's snare turns 68 into 196.
        masks[selectedPattern][drum] ^= 1 << step;
        refreshPad(drum, step);
        passed = false;
        feedback.setVisibility(GONE);
        save.setVisibility(GONE);
        persistDraft();
    }

    private void refreshPads() {
        for (int drum = 0; drum < DRUMS.length; drum++) {
            for (int step = 0; step < STEP_COUNT; step++) refreshPad(drum, step);
        }
    }

    private void refreshPad(int drum, int step) {
        Button pad = pads[drum][step];
        boolean enabled = (masks[selectedPattern][drum] & (1 << step)) != 0;
        pad.setText(enabled ? "●" : "·");
        pad.setContentDescription(DRUMS[drum] + ", " + countName(step) + ", "
                + (enabled ? "on" : "off"));
        renderPad(drum, step);
    }

    private void renderPad(int drum, int step) {
        Button pad = pads[drum][step];
        boolean enabled = (masks[selectedPattern][drum] & (1 << step)) != 0;
        // The playhead appears only when the pattern on screen is the one playing in the current
        // bar.
        boolean playing = selectedPattern == playingPattern && step == playingStep;
        pad.setTextColor(enabled ? Color.WHITE : -14397630);
        pad.setBackground(surface(!enabled ? (playing ? -3417605 : -1773601) : -14397630,
                playing));
    }

    /**
     * Builds a rounded fill under a ripple of partly transparent color, adding a 2 dp outline for
     * the playing step.
     */
    private RippleDrawable surface(int color, boolean playing) {
        GradientDrawable base = new GradientDrawable();
        base.setColor(color);
        base.setCornerRadius(app.dp(9));
        if (playing) base.setStroke(app.dp(2), -8875034);
        return new RippleDrawable(ColorStateList.valueOf(0x3087A899), base, null);
    }

    private void checkPattern() {
        String problem = patternProblem(exercise, masks);
        boolean wasPassed = passed;
        passed = problem == null;
        showFeedback(problem);
        // The draft is rewritten only when the passed flag actually changes.
        if (wasPassed != passed) persistDraft();
    }

    private void showFeedback(String problem) {
        feedback.setVisibility(VISIBLE);
        String pass = exercise == 0
                ? "That's a backbeat. The snare accents 2 and 4 against the kick on 1 and 3."
                : exercise == 1
                ? "That extra snare leads into the next bar. The main beat stays steady in A and B."
                : "Your eight-bar beat is ready. Listen for the snare lead-in at the end of bars 4 and 8.";
        feedback.setText(problem != null ? problem : pass);
        save.setVisibility(problem == null ? VISIBLE : GONE);
    }

    /**
     * Draft values 0 to 5 are the six masks in pattern-then-drum order; value 6 is the selected
     * pattern, 7 is swing and 8 is passed.
     */
    private void restoreDraft(String draft) {
        int[] values = parseDraft(draft);
        if (values == null) return;
        for (int pattern = 0; pattern < masks.length; pattern++) {
            System.arraycopy(values, pattern * DRUMS.length, masks[pattern], 0, DRUMS.length);
        }
        // Lesson 0 ignores the stored selection and swing, and passed is kept only if the restored
        // masks still satisfy the rules.
        selectedPattern = exercise > 0 ? values[6] : 0;
        swing = exercise == 2 && values[7] == 1;
        passed = values[8] == 1 && patternProblem(exercise, masks) == null;
    }

    static int[] parseDraft(String draft) {
        // The longest valid draft is 31 characters: version 1, six masks of 255 and three
        // one-digit flags. Anything over 32 characters is rejected without parsing.
        if (draft == null || draft.length() > 32) return null;
        // The -1 limit keeps trailing empty fields, so a trailing colon adds an eleventh part and
        // the count check rejects the draft.
        String[] parts = draft.split(":", -1);
        if (parts.length != 10 || !parts[0].equals("1")) return null;
        int[] values = new int[parts.length - 1];
        for (int i = 0; i < values.length; i++) {
            try {
                int value = Integer.parseInt(parts[i + 1]);
                // The six masks must fit in eight bits, and the three flags must be 0 or 1.
                int limit = i < 6 ? 255 : 1;
                if (value < 0 || value > limit) return null;
                values[i] = value;
            } catch (NumberFormatException error) {
                return null;
            }
        }
        return values;
    }

    private void persistDraft() {
        // Lesson 2 defaults produce 1:17:68:0:17:196:0:0:0:0, which parseDraft reads back into the
        // same state.
        StringBuilder draft = new StringBuilder("1");
        for (int[] pattern : masks) {
            for (int bar : pattern) draft.append(':').append(bar);
        }
        draft.append(':').append(selectedPattern)
                .append(swing ? ":1" : ":0")
                .append(passed ? ":1" : ":0");
        saveDraft.accept(draft.toString());
    }

    /**
     * Checks the rules in a fixed order and returns the first failing message, or null on a pass.
     * Masks are compared for equality, so any extra kick or snare fails. Pattern B is checked only
     * in lessons 1 and 2, and hi-hats only in lesson 2.
     */
    static String patternProblem(int exercise, int[][] masks) {
        if (masks[0][0] != KICK_BACKBEAT) {
            return "Put only the kicks on 1 and 3" + (exercise == 0 ? "." : " in A.");
        }
        if (masks[0][1] != SNARE_BACKBEAT) {
            return "Put only the snares on 2 and 4" + (exercise == 0 ? "." : " in A.");
        }
        if (exercise > 0) {
            if (masks[1][0] != KICK_BACKBEAT) return "In B, keep only the kicks on 1 and 3.";
            if (masks[1][1] != (SNARE_BACKBEAT | SNARE_PICKUP)) {
                return "In B, keep the snares at 2 and 4 and add one more on the & after 4.";
            }
        }
        // Any nonzero result after masking with OFFBEATS means there is a hi-hat on some &;
        // hi-hats on the beat are allowed as well.
        if (exercise == 2 && (masks[0][2] & OFFBEATS) == 0) {
            return "Add a hi-hat on any & in A.";
        }
        return null;
    }

    private void startPlayback() {
        // A missing audio manager, or any result other than granted, reports busy without
        // rendering anything.
        if (audioManager == null || audioManager.requestAudioFocus(focusRequest)
                != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioStatus.setText("Audio is busy. Try playing again in a moment.");
            return;
        }
        audioFocus = true;
        // The whole arrangement is rendered up front so the static track can play it without
        // streaming.
        short[] samples = render(masks, ARRANGEMENTS[exercise], swing);
        try {
            audio = new AudioTrack.Builder()
                    .setAudioAttributes(attributes)
                    .setAudioFormat(new AudioFormat.Builder()
                            .setSampleRate(SAMPLE_RATE)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build())
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .setBufferSizeInBytes(samples.length * Short.BYTES)
                    .build();
            if (audio.write(samples, 0, samples.length) != samples.length) {
                // stopPlayback resets the status text, so the error message is set after it.
                stopPlayback();
                audioStatus.setText("Playback couldn't start. Try again.");
                return;
            }
            audio.play();
            // The deadline is the clip length plus 2 s of slack; for lesson 2's 468,000 frames
            // that is 19,500 + 2,000 = 21,500 ms.
            playbackDeadline = SystemClock.elapsedRealtime()
                    + samples.length * 1_000L / SAMPLE_RATE + 2_000L;
            play.setText("Stop playback");
            updatePlayhead();
        } catch (IllegalArgumentException | IllegalStateException
                 | UnsupportedOperationException error) {
            stopPlayback();
            audioStatus.setText("Playback couldn't start. Try again.");
        }
    }

    /**
     * Maps the play head frame to a bar and step, lights that step, updates the status, and
     * reposts itself every 35 ms until the clip or the deadline ends.
     */
    private void updatePlayhead() {
        if (audio == null) return;
        if (SystemClock.elapsedRealtime() >= playbackDeadline) {
            stopPlayback();
            return;
        }
        int frame = audio.getPlaybackHeadPosition();
        int bar = frame / BAR_FRAMES;
        int[] arrangement = ARRANGEMENTS[exercise];
        // Past the last bar, the head is inside the one-step silent tail that render appends; the
        // playhead stays cleared until the head reaches the end of that tail.
        if (bar >= arrangement.length) {
            if (frame >= arrangement.length * BAR_FRAMES + STEP_FRAMES) {
                stopPlayback();
                return;
            }
            setPlayhead(-1, -1);
            postDelayed(updatePlayhead, 35);
            return;
        }
        int barFrame = frame % BAR_FRAMES;
        int step = barFrame / STEP_FRAMES;
        // With swing each & sounds a quarter step late, so during the first 1,800 frames of an odd
        // step the previous beat stays lit. For example, barFrame 7,500 gives step 1 with
        // remainder 300, which is under 1,800, so step 0 stays lit.
        if (swing && step % 2 == 1 && barFrame % STEP_FRAMES < STEP_FRAMES / 4) step--;
        setPlayhead(arrangement[bar], step);

        String status = "Bar " + (bar + 1) + " of " + arrangement.length;
        if (exercise > 0) status += " · " + patternName(arrangement[bar]);
        status += " · " + countName(step);
        // Text is set only when it changes, which avoids a redundant update on every poll.
        if (!status.contentEquals(audioStatus.getText())) audioStatus.setText(status);
        postDelayed(updatePlayhead, 35);
    }

    /**
     * Repaints only the column being left and the column being entered. The fields are assigned
     * before the loop because renderPad reads them.
     */
    private void setPlayhead(int pattern, int step) {
        if (playingPattern == pattern && playingStep == step) return;
        int previousStep = playingStep;
        playingPattern = pattern;
        playingStep = step;
        for (int drum = 0; drum < DRUMS.length; drum++) {
            if (previousStep >= 0) renderPad(drum, previousStep);
            if (step >= 0 && step != previousStep) renderPad(drum, step);
        }
    }

    /**
     * Can be called with nothing playing. It cancels the pending poll, releases the track and
     * resets the UI only if a track exists, and abandons focus only if it is held.
     */
    private void stopPlayback() {
        removeCallbacks(updatePlayhead);
        if (audio != null) {
            audio.release();
            audio = null;
            setPlayhead(-1, -1);
            play.setText(playLabel());
            audioStatus.setText("100 beats per minute");
        }
        if (audioFocus) {
            audioFocus = false;
            audioManager.abandonAudioFocusRequest(focusRequest);
        }
    }

    /**
     * Playback stops whenever the view is detached, loses window focus, or its window stops being
     * visible.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopPlayback();
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) stopPlayback();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility != VISIBLE) stopPlayback();
    }

    private static String patternName(int pattern) { return pattern == 0 ? "A" : "B"; }

    private static String countName(int step) {
        // Rounds an & step down to its beat index; for example, step 5 reads COUNTS[4] and gives
        // "& after 3".
        String label = COUNTS[step - step % 2];
        return step % 2 == 0 ? "beat " + label : "& after " + label;
    }

    /**
     * Adds each enabled hit into a float buffer at its step offset, then clamps the result and
     * scales it to 16-bit PCM. One extra step after the last bar holds the sound tails. The latest
     * hit, a swung step 7, starts 5,400 frames before the bar's end, and the 6,000-frame kick ends
     * 600 frames into the 7,200-frame tail.
     */
    static short[] render(int[][] masks, int[] arrangement, boolean swing) {
        // The order matches DRUMS, so sounds[drum] lines up with each drum's mask.
        double[][] sounds = {kick(), snare(), hiHat()};
        int total = arrangement.length * BAR_FRAMES + STEP_FRAMES;
        float[] mix = new float[total];
        for (int bar = 0; bar < arrangement.length; bar++) {
            int[] pattern = masks[arrangement[bar]];
            for (int step = 0; step < STEP_COUNT; step++) {
                int start = bar * BAR_FRAMES + step * STEP_FRAMES;
                // Swing delays each odd step by 1,800 frames, which is 75 ms.
                if (swing && step % 2 == 1) start += STEP_FRAMES / 4;
                for (int drum = 0; drum < DRUMS.length; drum++) {
                    if ((pattern[drum] & (1 << step)) == 0) continue;
                    double[] sound = sounds[drum];
                    for (int i = 0; i < sound.length; i++) mix[start + i] += sound[i];
                }
            }
        }
        short[] out = new short[total];
        for (int i = 0; i < total; i++) {
            // Overlapping hits can sum past 1, for example a 0.55 kick plus a snare near 0.58, so
            // the sum is clamped before scaling.
            out[i] = (short) Math.round(Math.max(-1f, Math.min(1f, mix[i])) * Short.MAX_VALUE);
        }
        return out;
    }

    /**
     * Produces 0.25 s of sine whose frequency, the derivative of the phase, starts near 48 + 4 /
     * 0.022 ≈ 230 Hz and decays toward 48 Hz with a 22 ms time constant.
     */
    private static double[] kick() {
        double[] out = new double[6_000];
        for (int i = 0; i < out.length; i++) {
            double seconds = i / (double) SAMPLE_RATE;
            // Phase of a pitch sweep that settles at 48 Hz
            double phase = 48 * seconds + (1 - Math.exp(-seconds / 0.022)) * 4;
            out[i] = Math.sin(phase * (2 * Math.PI)) * 0.55
                    * envelope(seconds, 0.0015, 0.060);
        }
        return out;
    }

    /**
     * Produces 0.2 s of a 178 Hz tone decaying over 26 ms, mixed with white noise decaying over 45
     * ms.
     */
    private static double[] snare() {
        double[] out = new double[4_800];
        // A fixed seed gives identical noise on every render, so every snare hit sounds the same.
        Random noise = new Random(7);
        for (int i = 0; i < out.length; i++) {
            double seconds = i / (double) SAMPLE_RATE;
            double body = Math.sin(2 * Math.PI * 178 * seconds) * 0.20
                    * envelope(seconds, 0.001, 0.026);
            double wire = (noise.nextDouble() * 2 - 1) * 0.38
                    * envelope(seconds, 0.001, 0.045);
            out[i] = body + wire;
        }
        return out;
    }

    private static double[] hiHat() {
        double[] out = new double[2_000];
        // Subtracting the previous noise sample takes a first difference, which emphasizes high
        // frequencies; the fixed seed keeps every hit identical.
        Random noise = new Random(11);
        double previous = 0;
        for (int i = 0; i < out.length; i++) {
            double sample = noise.nextDouble() * 2 - 1;
            out[i] = (sample - previous) * 0.16
                    * envelope(i / (double) SAMPLE_RATE, 0.001, 0.018);
            previous = sample;
        }
        return out;
    }

    /**
     * Rises from 0 with the attack time constant and falls with the decay one; starting at 0
     * avoids a click. When seconds equals attack, the rising factor is 1 - 1/e ≈ 0.63.
     */
    private static double envelope(double seconds, double attack, double decay) {
        return (1 - Math.exp(-seconds / attack)) * Math.exp(-seconds / decay);
    }
}
