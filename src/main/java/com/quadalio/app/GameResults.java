/*
 * Defines how each daily game's result is measured, validated and shown, reads results from pasted
 * share text, and builds the dialog that logs them. metric maps a game to a Metric, whose accepts
 * check is used both by fromShare and by the dialog's save button. The dialog reads and writes
 * results through DailyGames, pre-fills from a saved result, a suggestion or elapsed time, and
 * runs the supplied callback after saving.
 */
package com.quadalio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Daily game result metrics, share-text parsing and the result dialog. */
final class GameResults {
    /**
     * Stored in place of a value when a game was finished without solving; it lies outside every
     * metric's range, since all minimums are 0 or more.
     */
    static final int UNSOLVED = -1;

    /**
     * Each metric has an inclusive valid range, a direction, and a flag for whether -1 may be
     * stored for an unsolved game.
     */
    enum Metric {
        SIX_GUESSES("Guesses", "guesses", 1, 6, false, true),
        GUESSES("Guesses", "guesses", 1, 1_000, false, true),
        EXTRA_GUESSES("Extra guesses", "extra guesses", 0, 100, false, true),
        MISTAKES("Mistakes", "mistakes", 0, 4, false, true),
        POINTS("Score", "points", 0, 1_000_000, true, false),
        /**
         * The range runs from 1 second to 4 hours (14,400 seconds).
         */
        SECONDS("Solve time", "seconds", 1, 4 * 60 * 60, false, false),
        HINTS("Hints used", "hints", 0, 100, false, false);

        final String label;
        final String unit;
        final int min;
        final int max;
        final boolean higherIsBetter;
        final boolean recordsUnsolved;

        Metric(String label, String unit, int min, int max,
               boolean higherIsBetter, boolean recordsUnsolved) {
            this.label = label;
            this.unit = unit;
            this.min = min;
            this.max = max;
            this.higherIsBetter = higherIsBetter;
            this.recordsUnsolved = recordsUnsolved;
        }

        boolean accepts(int value) {
            // && binds before ||, so a value is valid inside min..max, or as -1 when the metric
            // records unsolved results; MISTAKES accepts -1 and SECONDS does not.
            return value >= min && value <= max || value == UNSOLVED && recordsUnsolved;
        }

        String display(int value) {
            if (value == UNSOLVED) {
                return "Unsolved";
            }
            if (this == SECONDS) {
                // Seconds are shown as durations, so 95 becomes "1:35".
                return duration(value * 1_000L);
            }
            if (this == SIX_GUESSES) {
                return value + "/6 guesses";
            }
            if (value == 1 && (this == GUESSES || this == EXTRA_GUESSES)) {
                return this == GUESSES ? "1 guess" : "1 extra guess";
            }
            if (value == 1 && this == MISTAKES) {
                return "1 mistake";
            }
            if (value == 1 && this == HINTS) {
                return "1 hint";
            }
            if (value == 1 && this == POINTS) {
                return "1 point";
            }
            // Other values use the default locale's grouping, so 12345 points becomes "12,345
            // points" in English locales.
            return NumberFormat.getIntegerInstance().format(value) + " " + unit;
        }
    }

    /**
     * Games not listed count plain guesses, up to 1,000.
     */
    static Metric metric(DailyGames.Game game) {
        switch (game) {
            case WORDLE: case NERDLE: return Metric.SIX_GUESSES;
            case KRILLION: return Metric.POINTS;
            case TRAVLE: return Metric.EXTRA_GUESSES;
            case CONNECTIONS: return Metric.MISTAKES;
            case PIPS: case CHESS: return Metric.SECONDS;
            case CRYPTIC: return Metric.HINTS;
            default: return Metric.GUESSES;
        }
    }

    /**
     * Each pattern captures the result in group 1: a guess count or X, extra guesses after a plus,
     * a guess count after "in", or a score that may contain commas.
     */
    private static final Pattern WORDLE = Pattern.compile(
            "(?im)^\\s*Wordle\\s+[\\d,.]+\\s+([1-6X])/6\\*?");
    private static final Pattern NERDLE = Pattern.compile(
            "(?im)^\\s*nerdle(?:game)?\\s+[\\d,.]+\\s+([1-6X])/6");
    private static final Pattern TRAVLE = Pattern.compile(
            "(?im)^\\s*#?travle\\s+#?[\\d,.]+\\s+\\+(\\d{1,2})\\b");
    private static final Pattern CONTEXTO = Pattern.compile(
            "(?is)\\bcontexto\\b.{0,220}?\\bin (\\d{1,4}) guess");
    private static final Pattern KRILLION = Pattern.compile(
            "(?is)\\bkrillion\\b.{0,260}?\\b(?:final score|total score|score)\\s*[·:=]?\\s*([\\d,]+)\\b");

    /** Reads a result from a game's share text; games without a known share format return null. */
    static Integer fromShare(DailyGames.Game game, String shareText) {
        // Null text, or text over 5,000 characters, is refused before any regex runs.
        if (shareText == null || shareText.length() > 5_000) {
            return null;
        }
        Pattern pattern;
        switch (game) {
            case WORDLE:
                pattern = WORDLE;
                break;
            case NERDLE:
                pattern = NERDLE;
                break;
            case KRILLION:
                pattern = KRILLION;
                break;
            case TRAVLE:
                pattern = TRAVLE;
                break;
            case CONTEXTO:
                pattern = CONTEXTO;
                break;
            default:
                return null;
        }
        Matcher matcher = pattern.matcher(shareText);
        if (!matcher.find()) {
            return null;
        }
        // Commas are removed and X means unsolved, so a line ending "X/6" gives -1 and a score of
        // "1,250" gives 1250. The value must still pass the game's metric check.
        String value = matcher.group(1).replace(",", "");
        Integer result = value.equalsIgnoreCase("X") ? Integer.valueOf(UNSOLVED) : number(value);
        return result != null && metric(game).accepts(result) ? result : null;
    }

    /**
     * Rounds to whole seconds: 400 ms gives "<1 sec", 0 gives "0 sec", 95,000 gives "1:35", and
     * 3,725,000 gives "1 h 02 min", with leftover seconds dropped.
     */
    static String duration(long milliseconds) {
        long seconds = Math.round(milliseconds / 1_000.0);
        if (seconds == 0 && milliseconds > 0) {
            return "<1 sec";
        }
        if (seconds >= 3_600) {
            return String.format(Locale.getDefault(), "%d h %02d min",
                    seconds / 3_600, seconds / 60 % 60);
        }
        if (seconds >= 60) {
            return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
        }
        return seconds + " sec";
    }

    /**
     * Shows the same dialog with no suggested value.
     */
    static AlertDialog edit(Activity activity, DailyGames games, DailyGames.Game game,
                            LocalDate day, long launchElapsed, Runnable changed) {
        return edit(activity, games, game, day, launchElapsed, null, changed);
    }

    /**
     * Returns a dialog that is already shown; launchElapsed is in milliseconds and is used to
     * prefill timed games.
     */
    static AlertDialog edit(Activity activity, DailyGames games, DailyGames.Game game,
                            LocalDate day, long launchElapsed, Integer suggested,
                            Runnable changed) {
        Metric metric = metric(game);
        Integer existing = games.result(day, game);
        int padding = Math.round(21f * activity.getResources().getDisplayMetrics().density);

        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding / 2, padding, 0);

        TextView prompt = new TextView(activity);
        prompt.setText(game.title + " · "
                + day.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM))
                + "\n" + metric.label + (metric == Metric.SECONDS ? " in seconds" : "")
                + (existing == null && suggested != null
                ? "\nCheck the suggested score against your final total." : ""));
        form.addView(prompt);

        EditText score = new EditText(activity);
        score.setSingleLine(true);
        score.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Seven digits cover the largest range, which is 1,000,000 points.
        score.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
        score.setHint(metric.unit);
        // Prefill order: a saved non-negative result first, then a suggestion when nothing is
        // saved, then for timed games the rounded elapsed seconds capped at 14,400. A saved
        // unsolved result leaves the field empty.
        if (existing != null && existing >= 0) {
            score.setText(String.valueOf(existing));
        } else if (existing == null && suggested != null) {
            score.setText(String.valueOf(suggested));
        } else if (existing == null && metric == Metric.SECONDS
                && launchElapsed >= 1_000) {
            long seconds = Math.round(launchElapsed / 1_000.0);
            score.setText(String.valueOf(Math.min(metric.max, seconds)));
        }
        form.addView(score);

        // The checkbox is always created, and checked for a saved unsolved result, but it is only
        // shown for metrics that record unsolved results; checking it disables the number field.
        CheckBox unsolved = new CheckBox(activity);
        unsolved.setText("Finished without solving");
        unsolved.setChecked(existing != null && existing == UNSOLVED);
        if (metric.recordsUnsolved) {
            form.addView(unsolved);
        }
        score.setEnabled(!unsolved.isChecked());
        unsolved.setOnCheckedChangeListener((box, isChecked) ->
                score.setEnabled(!isChecked));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(existing == null ? "Log result" : "Edit result")
                .setView(form)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Save result", null);
        // Paste is offered only for the five games that fromShare can parse.
        if (game == DailyGames.Game.WORDLE || game == DailyGames.Game.NERDLE
                || game == DailyGames.Game.TRAVLE || game == DailyGames.Game.CONTEXTO
                || game == DailyGames.Game.KRILLION) {
            builder.setNeutralButton("Paste result", null);
        }
        AlertDialog dialog = builder.create();

        // Focus the form so the numeric field does not open the keyboard right away.
        form.setFocusableInTouchMode(true);
        form.requestFocus();
        dialog.show();
        // Buttons exist only after show(). Setting the positive listener directly replaces the
        // builder's auto-dismiss, so invalid input leaves the dialog open with an error.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            Integer value = unsolved.isChecked()
                    ? Integer.valueOf(UNSOLVED) : number(score.getText().toString());
            if (value != null && metric.accepts(value)) {
                games.saveResult(day, game, value);
                dialog.dismiss();
                changed.run();
            } else {
                // The error names the metric's range, for example "Enter 1–6 guesses".
                score.setError("Enter " + metric.min + "–" + metric.max + " " + metric.unit);
            }
        });
        if (dialog.getButton(AlertDialog.BUTTON_NEUTRAL) != null) {
            // Only the text of the first clipboard item is parsed, and a successful paste fills
            // the form without saving it.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(button -> {
                ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
                ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
                CharSequence shared = clip == null || clip.getItemCount() == 0
                        ? null : clip.getItemAt(0).getText();
                Integer value = shared == null ? null : fromShare(game, shared.toString());
                if (value == null) {
                    score.setError("Copy the game’s share text, or enter your result here");
                    return;
                }
                unsolved.setChecked(value == UNSOLVED);
                score.setText(value == UNSOLVED ? "" : String.valueOf(value));
            });
        }
        return dialog;
    }

    /**
     * Trims the text and parses it; empty, non-numeric or out-of-int-range text gives null.
     */
    private static Integer number(String value) {
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException invalid) {
            return null;
        }
    }
}
