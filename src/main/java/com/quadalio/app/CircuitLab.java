/*
 * Builds an interactive circuit lesson card. A static factory picks the topology, and the
 * controller restores an Attempt from a saved draft string. A custom Diagram view draws the
 * Circuit state that the controller shares with it. Each click changes the Circuit or Attempt,
 * refreshes the status text, diagram and feedback, and pushes a new draft string through the
 * supplied consumer. The single-lamp lesson uses a switch toggle and a check button, while series
 * and parallel lessons use a pair of prediction buttons and a remove/restore test button. Success
 * reveals a save button that runs the finish callback.
 */
package com.quadalio.app;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * Interactive circuit lessons: closing a switch to light a lamp, and predicting
 * what happens to lamp B when lamp A is removed from a series or parallel circuit.
 */
final class CircuitLab {

    /**
     * Order matters because create indexes values() with an int: 0 selects SINGLE, 1 SERIES and 2
     * PARALLEL, so reordering changes which lesson an int opens.
     */
    enum Topology { SINGLE, SERIES, PARALLEL }

    /** Lesson progress, stored as a draft string so an attempt can be resumed. */
    static final class Attempt {
        /**
         * The controller and the Diagram read this same instance, so any change made through the
         * Attempt shows in the drawing.
         */
        final Circuit circuit;
        boolean switchChecked;
        /**
         * Null means no prediction has been made yet; true means the learner expects lamp B to
         * stay lit.
         */
        Boolean predictedLit;
        /**
         * A draft has the form "circuit-v1:<TOPOLOGY>:<body>". A null draft, or one saved for
         * another topology, fails the prefix test and leaves the defaults: switch open, lamp A
         * installed and no prediction.
         */
        Attempt(Topology topology, String saved) {
            circuit = new Circuit(topology);
            String prefix = prefix();
            if (saved != null && saved.startsWith(prefix)) {
                String s = saved.substring(prefix.length());
                if (topology == Topology.SINGLE) {
                    // "checked" implies a closed switch, so both bodies close it, but only
                    // "checked" marks the check as passed; any other body leaves the switch open.
                    switchChecked = "checked".equals(s);
                    circuit.switchClosed = switchChecked || "closed".equals(s);
                } else {
                    // An unknown body matches no case and leaves predictedLit null.
                    switch (s) {
                        case "lit":
                        case "lit:tested": predictedLit = true; break;
                        case "off":
                        case "off:tested": predictedLit = false; break;
                    }
                    // Lamp A is restored as removed only when a prediction parsed, matching the
                    // rule that the test needs a prediction; for example, "off:tested" gives
                    // predictedLit false with lamp A removed.
                    if (predictedLit != null) {
                        circuit.lampAInstalled = !s.endsWith(":tested");
                    }
                }
            }
        }

        /**
         * For SERIES with A removed, lampBOn is false, so only an "off" prediction solves; for
         * PARALLEL it is true, so only "lit" solves.
         */
        boolean solved() {
            return circuit.topology == Topology.SINGLE
                ? circuit.lampAOn() && switchChecked
                : !circuit.lampAInstalled && Boolean.valueOf(circuit.lampBOn()).equals(predictedLit);
        }

        /**
         * Inverse of the constructor's parsing, so the returned string can be fed back to resume.
         * An open switch or a missing prediction gives an empty string.
         */
        String draft() {
            if (circuit.topology == Topology.SINGLE) {
                return circuit.switchClosed ? prefix() + (switchChecked ? "checked" : "closed") : "";
            }
            return predictedLit == null ? ""
                : prefix() + (predictedLit ? "lit" : "off") + (circuit.lampAInstalled ? "" : ":tested");
        }

        /**
         * The topology name in the prefix keeps a draft from one lesson from being parsed by
         * another.
         */
        private String prefix() { return "circuit-v1:" + circuit.topology.name() + ":"; }
    }

    static final class Circuit {
        final Topology topology;
        /** Only used by the single-lamp lesson. */
        boolean switchClosed;
        boolean lampAInstalled = true;
        Circuit(Topology topology) { this.topology = topology; }
        /**
         * Outside the single lesson, lamp A is lit whenever it is installed, regardless of lamp B.
         */
        boolean lampAOn() { return topology == Topology.SINGLE ? switchClosed : lampAInstalled; }
        /**
         * The single lesson has no lamp B, so this is false there; PARALLEL is always lit, and
         * SERIES is lit only while lamp A completes the loop.
         */
        boolean lampBOn() {
            return topology == Topology.PARALLEL
                || (topology == Topology.SERIES && lampAInstalled);
        }
    }

    private final Circuit circuit;
    private final Attempt attempt;
    private final Diagram diagram;
    private final TextView status;
    private final TextView feedback;
    private final Button save;
    /**
     * Called with the latest draft after every state change.
     */
    private final Consumer<String> saveDraft;
    /**
     * These three are assigned only in the prediction lessons and stay null in the single-lamp
     * lesson, so refreshPredictionControls must run only for SERIES and PARALLEL.
     */
    private Button goesOut;
    private Button staysLit;
    private Button test;

    /**
     * The topology int must be a valid ordinal, or values() indexing throws. The final
     * refreshDiagram sets the initial status text from the restored state.
     */
    static View create(MainActivity a, int topology, String saved, Consumer<String> draft,
        Runnable finish) {
        Topology t = Topology.values()[topology];
        CircuitLab controller = new CircuitLab(a, t, saved, draft, finish);
        LinearLayout card = a.card(0xFFFCFDF9);
        a.add(card, a.label("Circuit lab", 22, 0xFF142920, true), 0);
        String instructions = t == Topology.SINGLE
            ? "Close the switch to light the lamp."
            : "If you remove lamp A, what will happen to lamp B? "
                + "Make a prediction, then test it.";
        a.add(card, a.label(instructions, 17, 0xFF142920, false), 7);
        a.add(card, controller.diagram, 12);
        a.add(card, controller.status, 6);
        if (t == Topology.SINGLE) controller.addSwitchControls(a, card);
        else controller.addPredictionControls(a, card);
        a.add(card, controller.feedback, 10);
        a.add(card, controller.save, 10);
        controller.refreshDiagram();
        return card;
    }

    /**
     * Creates the views but does not place them; create adds them to the card. Feedback and save
     * stay hidden until a check or test produces an outcome.
     */
    private CircuitLab(MainActivity a, Topology topology, String saved,
        Consumer<String> draft, Runnable finish) {
        attempt = new Attempt(topology, saved);
        circuit = attempt.circuit;
        saveDraft = draft;
        diagram = new Diagram(a, circuit);
        status = a.label("", 14, 0xFF435C50, true);
        feedback = a.label("", 16, 0xFF142920, false);
        // A polite live region makes screen readers announce each new feedback message.
        feedback.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        feedback.setVisibility(View.GONE);
        save = a.action(
            topology == Topology.PARALLEL ? "Finish project" : "Save lesson", true, null);
        // Disabling first stops a second tap from running finish again.
        save.setOnClickListener(v -> {
            save.setEnabled(false);
            finish.run();
        });
        save.setVisibility(View.GONE);
    }

    private void addSwitchControls(MainActivity a, LinearLayout card) {
        Button toggle = a.action(switchAction(), false, null);
        // Hides the old feedback because it may describe the previous switch position. The draft
        // is saved after every toggle, and opening the switch saves an empty draft.
        toggle.setOnClickListener(v -> {
            circuit.switchClosed = !circuit.switchClosed;
            toggle.setText(switchAction());
            feedback.setVisibility(View.GONE);
            refreshDiagram();
            saveDraft.accept(attempt.draft());
        });
        a.add(card, toggle, 10);
        Button check = a.action("Check circuit", true, null);
        // switchChecked is set before saving so that the draft body becomes "checked".
        check.setOnClickListener(v -> {
            if (circuit.lampAOn()) {
                attempt.switchChecked = true;
                saveDraft.accept(attempt.draft());
                showClosedLoopSuccess(toggle, check);
            } else {
                showFeedback("Look at the gap between the switch terminals. "
                    + "Closing it completes the loop.");
            }
        });
        a.add(card, check, 8);
        // Restores the success state when the resumed draft was "checked".
        if (attempt.solved()) showClosedLoopSuccess(toggle, check);
    }

    private String switchAction() {
        return circuit.switchClosed ? "Open switch" : "Close switch";
    }

    /**
     * Locking the toggle keeps a solved lesson closed, so its "checked" draft stays valid.
     */
    private void showClosedLoopSuccess(Button toggle, Button check) {
        toggle.setEnabled(false);
        check.setVisibility(View.GONE);
        showSuccess("The closed switch gives current a complete path through the "
            + "lamp and back to the battery.");
    }

    private void addPredictionControls(MainActivity a, LinearLayout card) {
        goesOut = a.action("Goes out", false, () -> selectPrediction(false));
        staysLit = a.action("Stays lit", false, () -> selectPrediction(true));
        LinearLayout row = a.horizontal();
        a.sideBySide(row, goesOut, staysLit);
        a.add(card, row, 10);
        test = a.action("Remove lamp A and test", true, this::runTest);
        a.add(card, test, 8);
        // The first refresh applies any restored prediction and lamp state; a restored solved
        // ":tested" draft shows success straight away.
        refreshPredictionControls();
    }

    private void selectPrediction(boolean lit) {
        attempt.predictedLit = lit;
        refreshPredictionControls();
        saveDraft.accept(attempt.draft());
    }

    /**
     * Flips rather than sets, so the same button removes and restores lamp A.
     */
    private void runTest() {
        circuit.lampAInstalled = !circuit.lampAInstalled;
        refreshDiagram();
        refreshPredictionControls();
        saveDraft.accept(attempt.draft());
    }

    /**
     * While lamp A is removed, the prediction buttons are locked so the guess cannot change
     * mid-test. The test button needs a prediction. When A is installed, the feedback is hidden
     * and no outcome is shown.
     */
    private void refreshPredictionControls() {
        boolean removed = !circuit.lampAInstalled;
        boolean predictedOff = Boolean.FALSE.equals(attempt.predictedLit);
        boolean predictedLit = Boolean.TRUE.equals(attempt.predictedLit);
        goesOut.setSelected(predictedOff);
        staysLit.setSelected(predictedLit);
        goesOut.setText(predictedOff ? "✓ Goes out" : "Goes out");
        staysLit.setText(predictedLit ? "✓ Stays lit" : "Stays lit");
        goesOut.setEnabled(!removed);
        staysLit.setEnabled(!removed);
        test.setEnabled(attempt.predictedLit != null);
        // Dims the test button while it waits for a prediction.
        test.setAlpha(test.isEnabled() ? 1f : .6f);
        test.setText(removed ? "Restore lamp A" : "Remove lamp A and test");
        if (!removed) {
            feedback.setVisibility(View.GONE);
            return;
        }
        String message = circuit.lampBOn()
            ? "Lamp B stays lit. Its branch still connects both sides of the battery."
            : "Lamp B goes out. The two lamps share one loop, and removing A breaks it.";
        // Hiding the test button on success keeps lamp A removed, so the solved state and its
        // draft persist. A wrong prediction asks the learner to restore A instead.
        if (attempt.solved()) {
            test.setVisibility(View.GONE);
            showSuccess(message);
        } else {
            showFeedback(message + " Restore A and try again.");
        }
    }

    /**
     * invalidate only schedules a redraw; onDraw reads the current circuit then.
     */
    private void refreshDiagram() {
        diagram.invalidate();
        if (circuit.topology == Topology.SINGLE) {
            status.setText(circuit.switchClosed
                ? "Switch closed · Lamp lit" : "Switch open · Lamp off");
        } else {
            // For example, SERIES with A removed shows "A removed · B off".
            String a = !circuit.lampAInstalled
                ? "A removed" : circuit.lampAOn() ? "A lit" : "A off";
            status.setText(a + (circuit.lampBOn() ? " · B lit" : " · B off"));
        }
    }

    private void showSuccess(String message) {
        showFeedback(message);
        save.setVisibility(View.VISIBLE);
    }

    private void showFeedback(String message) {
        feedback.setText(message);
        feedback.setVisibility(View.VISIBLE);
    }

    /**
     * Draws in a fixed 320×158 logical space, and every coordinate constant below is a position in
     * that space.
     */
    private static final class Diagram extends View {
        private static final int IDLE = 0xFF92A99E;
        private static final int LIVE = 0xFFABDDB2;
        private static final int GLOW = 0xFFF8D487;
        private static final int LABEL = 0xFFEDF1E8;
        private static final float RADIUS = 13;
        private static final float BATTERY_X = 43;
        private static final float TOP_Y = 42;
        private static final float CENTER_Y = 84;
        private static final float BOTTOM_Y = 126;
        private static final float RIGHT_X = 274;
        private final Circuit circuit;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Diagram(MainActivity a, Circuit circuit) {
            super(a);
            this.circuit = circuit;
            // A width of -1 is MATCH_PARENT; the height is fixed at 150 dp.
            setLayoutParams(new LinearLayout.LayoutParams(-1, a.dp(150)));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFF173A31);
            bg.setCornerRadius(a.dp(16));
            setBackground(bg);
            // Hidden from accessibility services; the status text conveys the same state.
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(2.8f);
            paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(13);
        }

        @Override protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // A uniform scale fits the logical space and the translate centres it. For a 640×300
            // view, the scale is min(2, 1.899) ≈ 1.899, the x offset is (640 − 607.6)/2 ≈ 16.2 and
            // the y offset is 0.
            float scale = Math.min(getWidth() / 320f, getHeight() / 158f);
            canvas.save();
            canvas.translate(
                (getWidth() - 320f * scale) / 2f,
                (getHeight() - 158f * scale) / 2f
            );
            canvas.scale(scale, scale);
            boolean a = circuit.lampAOn();
            boolean b = circuit.lampBOn();
            // The battery and the bottom return wire count as live whenever either lamp is lit.
            boolean activeFlow = a || b;
            drawBattery(canvas, activeFlow);
            wire(canvas, BATTERY_X, BOTTOM_Y, RIGHT_X, BOTTOM_Y, activeFlow);
            switch (circuit.topology) {
                case SINGLE: drawSingle(canvas, a); break;
                case SERIES: drawSeries(canvas, a); break;
                case PARALLEL: drawParallel(canvas, a, b); break;
            }
            canvas.restore();
        }

        private void drawBattery(Canvas c, boolean live) {
            wire(c, BATTERY_X, TOP_Y, BATTERY_X, 79, live);
            wire(c, 30, 79, 56, 79, live);
            wire(c, 36, 89, 50, 89, live);
            wire(c, BATTERY_X, 89, BATTERY_X, BOTTOM_Y, live);
            caption(c, "+", 66, 77);
            caption(c, "−", 66, 99);
            caption(c, "Battery", BATTERY_X, 147);
        }

        private void drawSingle(Canvas c, boolean a) {
            wire(c, BATTERY_X, TOP_Y, 120, TOP_Y, a);
            // When closed, the switch blade runs flat to the terminal at x 179; when open, it
            // angles up to (174, 28), leaving a visible gap.
            wire(c, 120, TOP_Y, a ? 179 : 174, a ? TOP_Y : 28, a);
            terminal(c, 120, TOP_Y, a);
            terminal(c, 179, TOP_Y, a);
            wire(c, 179, TOP_Y, RIGHT_X, TOP_Y, a);
            caption(c, "Switch", 149.5f, 22);
            // The right vertical wire holds the lamp and also returns current to the bottom wire.
            verticalLamp(c, RIGHT_X, true, a);
            caption(c, "Lamp", 232, 88);
        }

        private void drawSeries(Canvas c, boolean a) {
            wire(c, BATTERY_X, TOP_Y, 103, TOP_Y, a);
            // A removed lamp A is drawn as two unlit terminals at x 103 and 129, which is 116 ±
            // RADIUS.
            if (circuit.lampAInstalled) {
                lamp(c, 116, TOP_Y, a);
            } else {
                terminal(c, 103, TOP_Y, false);
                terminal(c, 129, TOP_Y, false);
            }
            wire(c, 129, TOP_Y, 201, TOP_Y, a);
            lamp(c, 214, TOP_Y, a);
            wire(c, 227, TOP_Y, RIGHT_X, TOP_Y, a);
            // The right vertical wire closes the shared loop back to the bottom wire.
            wire(c, RIGHT_X, TOP_Y, RIGHT_X, BOTTOM_Y, a);
            caption(c, "Lamp A", 116, 21);
            caption(c, "Lamp B", 214, 21);
            caption(c, "One shared loop", 164, 90);
        }

        private void drawParallel(Canvas c, boolean a, boolean b) {
            // Because lamp B is always lit in parallel, this top rail is always drawn live.
            wire(c, BATTERY_X, TOP_Y, RIGHT_X, TOP_Y, a || b);
            verticalLamp(c, 145, circuit.lampAInstalled, a);
            verticalLamp(c, RIGHT_X, true, b);
            terminal(c, 145, TOP_Y, a || b);
            terminal(c, 145, BOTTOM_Y, a || b);
            caption(c, "Lamp A", 145, 21);
            caption(c, "Lamp B", RIGHT_X, 21);
        }

        /**
         * A removed lamp leaves unlit terminals at y 71 and 97, which is CENTER_Y ± RADIUS,
         * between the two wire stubs.
         */
        private void verticalLamp(Canvas c, float x, boolean hasLamp, boolean lit) {
            wire(c, x, TOP_Y, x, CENTER_Y - RADIUS, lit);
            wire(c, x, CENTER_Y + RADIUS, x, BOTTOM_Y, lit);
            if (hasLamp) {
                lamp(c, x, CENTER_Y, lit);
            } else {
                terminal(c, x, 71, false);
                terminal(c, x, 97, false);
            }
        }

        /**
         * An unlit lamp is filled with the background colour so the wire beneath it is covered; a
         * lit lamp's cross is drawn in that dark colour for contrast.
         */
        private void lamp(Canvas c, float x, float y, boolean lit) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(lit ? GLOW : 0xFF173A31);
            c.drawCircle(x, y, RADIUS, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(lit ? GLOW : IDLE);
            c.drawCircle(x, y, RADIUS, paint);
            paint.setColor(lit ? 0xFF173A31 : IDLE);
            c.drawLine(x - 4.5f, y - 4.5f, x + 4.5f, y + 4.5f, paint);
            c.drawLine(x + 4.5f, y - 4.5f, x - 4.5f, y + 4.5f, paint);
        }

        /**
         * Each helper sets its own colour and style because the Paint is shared and the previous
         * call may have left it in another state.
         */
        private void wire(Canvas c, float x1, float y1, float x2, float y2, boolean live) {
            paint.setColor(live ? LIVE : IDLE);
            paint.setStyle(Paint.Style.STROKE);
            c.drawLine(x1, y1, x2, y2, paint);
        }

        private void terminal(Canvas c, float x, float y, boolean live) {
            paint.setColor(live ? LIVE : IDLE);
            paint.setStyle(Paint.Style.FILL);
            c.drawCircle(x, y, 3.7f, paint);
        }

        /**
         * x is the text centre because of the CENTER alignment set in the constructor, and y is
         * the baseline.
         */
        private void caption(Canvas c, String text, float x, float y) {
            paint.setColor(LABEL);
            paint.setStyle(Paint.Style.FILL);
            c.drawText(text, x, y, paint);
        }
    }
}
