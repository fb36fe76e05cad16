/*
 * Drives a Robolectric-built MainActivity the way a user would, by walking the view tree under the
 * window's decor view. The recursive walkers search depth-first in child order. A view that is not
 * VISIBLE hides its whole subtree, except in `first`, which checks only the match itself. Views
 * are looked up by exact visible text, content description or field hint. Each tap then drains the
 * main looper, so posted work has run before the caller reads the screen again. A failed lookup
 * throws an AssertionError that carries every visible text, so the failing test shows what was on
 * screen.
 */
package com.quadalio.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Drives MainActivity as a user would, for the tests and the launcher. */
final class Screens {
    private Screens() { }

    static MainActivity start() {
        // setup() takes the activity through create, start, resume and visible; the idle
        // afterwards runs anything those steps posted, so the first screen is complete when
        // returned.
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return app;
    }

    /** Starts past onboarding, as after a first run that chose `topics`. */
    static MainActivity startReady(String... topics) {
        // The profile is written before the activity exists, so MainActivity finds it on creation;
        // repeated topics collapse into one entry of the set.
        new Profile(RuntimeEnvironment.getApplication()).save(Profile.STUDENT, "",
                new java.util.HashSet<>(java.util.Arrays.asList(topics)), false);
        return start();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static void idleFor(Duration duration) {
        // Unlike idle(), this also runs tasks scheduled up to `duration` ahead, such as delayed
        // animations; swipe waits two seconds this way.
        ShadowLooper.idleMainLooper(duration.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static View root(Activity app) {
        return app.getWindow().getDecorView();
    }

    /** Every visible text on the screen, one a line. */
    static String texts(Activity app) {
        StringBuilder out = new StringBuilder();
        collect(root(app), out);
        return out.toString();
    }

    /** The nearest clickable view around the first visible text or description that reads `text`. */
    static View find(Activity app, String text) {
        View view = find(root(app), text);
        while (view != null && !view.isClickable()) view = view.getParent() instanceof View ? (View) view.getParent() : null;
        return view;
    }

    static void tap(Activity app, String text) {
        View target = find(app, text);
        if (target == null) throw new AssertionError("Nothing on the screen reads \"" + text + "\":\n" + texts(app));
        target.performClick();
        idle();
    }

    /** The `index`-th visible field whose hint reads `hint`. */
    static EditText field(Activity app, String hint, int index) {
        List<EditText> fields = new ArrayList<>();
        fields(root(app), hint, fields);
        // The index is zero-based in depth-first order, so index 1 is the second matching field.
        if (index >= fields.size()) throw new AssertionError("No field \"" + hint + "\" #" + index + ":\n" + texts(app));
        return fields.get(index);
    }

    static void type(Activity app, String hint, String text) {
        field(app, hint, 0).setText(text);
    }

    /** The view that reads `text` in the dialog on top. */
    static View inDialog(String text) {
        // Searches the most recently shown dialog; unlike find(Activity, String), it does not
        // climb to a clickable parent.
        View found = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("No \"" + text + "\" in the dialog");
        return found;
    }

    static void tapInDialog(String text) {
        inDialog(text).performClick();
        idle();
    }

    /** Turns the deck one page forward and lets it settle. */
    static boolean swipe(MainActivity app) {
        SwipeDeckView deck = first(root(app), SwipeDeckView.class);
        // The short-circuit skips turn() when no deck is visible, but the two-second idle still
        // runs either way.
        boolean turned = deck != null && deck.turn(1);
        idleFor(Duration.ofSeconds(2));
        return turned;
    }

    static <T extends View> T first(View view, Class<T> type) {
        // A hidden parent does not stop the search into its children; only the match's own
        // visibility counts.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) return type.cast(view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Because && binds tighter than ||, the content description is checked on every view, not
        // just TextViews; a null description is compared as an empty string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) return view;
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void fields(View view, String hint, List<EditText> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) out.add((EditText) view);
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fields(((ViewGroup) view).getChildAt(i), hint, out);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so each line of the result is one non-empty TextView.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }
}
