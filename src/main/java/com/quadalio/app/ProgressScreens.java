/*
 * Fills a LinearLayout with the progress screens: an all-time overview, a game list and a single
 * game's page, using MainActivity's view helpers and ProgressCharts. Time comes from
 * LearningProgress.TimeHistory maps of date to milliseconds; completions and scores come from
 * DailyGames. Tapping a row hands a category or game to the caller's Consumer, or opens
 * GameResults.edit, which calls app.refreshProgress when it is done. days() is also reachable from
 * outside for any seven-day window.
 */
package com.quadalio.app;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Consumer;

final class ProgressScreens {
    /**
     * The trend chart plots at most this many of the latest measured results.
     */
    private static final int PAGE_DAYS = 14;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("EEE, MMM d, uuuu", Locale.getDefault());
    private final MainActivity app;
    private final DailyGames games;

    ProgressScreens(MainActivity app) {
        this.app = app;
        games = new DailyGames(app);
    }

    void overview(LinearLayout body, LearningProgress.Summary summary,
            LearningProgress.TimeHistory history, int currentStreak,
            long totalScrollBreaks, Consumer<LearningProgress.Category> details) {
        LinearLayout nextSlot = app.card(0xFF113F35);
        app.add(nextSlot, app.label("All-time learning", 15, 0xFFE4EFDF, true), 0);
        app.add(nextSlot, app.label(GameResults.duration(summary.totalMillis), 32, 0xFFFFFFFF, true), 3);
        app.add(nextSlot, app.label(currentStreak + "-day streak · " + totalScrollBreaks
                + (totalScrollBreaks == 1 ? " scroll break" : " scroll breaks"), 15, 0xFFE4EFDF, false), 6);
        app.add(body, nextSlot, 12);

        // Seven days: today and the six before it.
        days(body, "Last 7 days", history.byDay(null), LocalDate.now().minusDays(6));
        List<ProgressCharts.Slice> slices = new ArrayList<>();
        LearningProgress.Category[] categories = LearningProgress.Category.values();
        // Each category with time becomes a slice. Its color comes from its position in the enum,
        // so a category keeps the same color whether or not the others appear.
        for (int index = 0; index < categories.length; index++) {
            LearningProgress.Category category = categories[index];
            long totalMillis = sum(history.byDay(category));
            if (totalMillis > 0) slices.add(new ProgressCharts.Slice(category.label, totalMillis, ProgressCharts.color(index)));
        }
        if (!slices.isEmpty()) {
            // Percentages are taken against summary.totalMillis, not the sum of the slices.
            LinearLayout shareCard = pie(body, "Where your time went", slices, summary.totalMillis);
            for (ProgressCharts.Slice slice : slices) {
                // A slice keeps only its label, so the category is found again by matching labels;
                // if two categories shared a label, the last one would win.
                LearningProgress.Category category = null;
                for (LearningProgress.Category item : categories)
                    if (item.label.equals(slice.label)) category = item;
                View row = legend(slice.label, portion(slice.millis, summary.totalMillis), slice.color);
                // category is reassigned in the loop above, so the lambda captures this final
                // copy.
                LearningProgress.Category selected = category;
                app.pressable(row, 0xFFFCFDF9, 12, () -> details.accept(selected));
                app.add(shareCard, row, 3);
            }
        }
    }

    void days(LinearLayout body, String title, Map<LocalDate, Long> history, LocalDate first) {
        LinearLayout card = app.card(0xFFFCFDF9);
        app.add(card, app.label(title, 21, 0xFF142920, true), 0);
        boolean hasTime = false;
        // The chart is shown only if one of the seven days from first has positive time; otherwise
        // a short message takes its place.
        for (int day = 0; day < 7; day++)
            if (history.getOrDefault(first.plusDays(day), 0L) > 0) hasTime = true;
        if (hasTime) {
            View chart = ProgressCharts.days(app, history, first, 7);
            chart.setLayoutParams(new LinearLayout.LayoutParams(-1, app.dp(134)));
            app.add(card, chart, 8);
        } else {
            app.add(card, app.label("No time recorded in these seven days.", 14, 0xFF435C50, false), 6);
        }
        app.add(body, card, 10);
    }

    void games(LinearLayout body, LearningProgress.TimeHistory history, Consumer<DailyGames.Game> details) {
        Map<LocalDate, Long> gameHistory = history.byDay(LearningProgress.Category.GAMES);
        long totalMillis = sum(gameHistory);
        // Union across all games of days with game time, completion dates and result dates, so a
        // day counts once however many games were played.
        TreeSet<LocalDate> activeDays = new TreeSet<>(gameHistory.keySet());
        DailyGames.Game[] allGames = DailyGames.Game.values();
        List<ProgressCharts.Slice> slices = new ArrayList<>();
        List<DailyGames.Game> ordered = new ArrayList<>();
        for (DailyGames.Game game : allGames) {
            activeDays.addAll(games.completedDates(game));
            activeDays.addAll(games.results(game).keySet());
            long gameMillis = sum(history.activity(game.activityId()));
            // Color comes from the game's ordinal, the same index its legend row uses below, so
            // row and segment match.
            if (gameMillis > 0) slices.add(new ProgressCharts.Slice(game.title, gameMillis, ProgressCharts.color(game.ordinal())));
            ordered.add(game);
        }
        // Rows are listed by total time played, most first; List.sort is stable, so games with
        // equal time keep enum order.
        ordered.sort(Comparator.comparingLong((DailyGames.Game game) ->
                sum(history.activity(game.activityId()))).reversed());

        LinearLayout summary = app.card(0xFF113F35);
        app.add(summary, app.label("All-time game stats", 15, 0xFFE4EFDF, true), 0);
        app.add(summary, app.label(GameResults.duration(totalMillis), 32, 0xFFFFFFFF, true), 3);
        app.add(summary, app.label(games.total() + " finished · " + dayCount(activeDays.size()),
                15, 0xFFE4EFDF, false), 6);
        app.add(body, summary, 11);

        // With no tracked time a plain card holds the picker; otherwise the pie card serves as the
        // picker. pie() already adds its card to body, so only the plain card is added here.
        LinearLayout pickerCard = slices.isEmpty() ? app.card(0xFFFCFDF9)
                : pie(body, "Time by game", slices, totalMillis);
        if (slices.isEmpty()) {
            app.add(pickerCard, app.label("Pick a game", 21, 0xFF142920, true), 0);
            app.add(pickerCard, app.label("Play to start tracking time. Open a game to see its results or enter a score.",
                    14, 0xFF435C50, false), 5);
            app.add(body, pickerCard, 12);
        }
        for (DailyGames.Game game : ordered) {
            long gameMillis = sum(history.activity(game.activityId()));
            int completed = games.completedDates(game).size();
            // portion divides by totalMillis only when this game has time, so the total is
            // positive there.
            String detail = (gameMillis > 0 ? portion(gameMillis, totalMillis) : "No time logged")
                    + " · " + completed + " finished";
            View row = legend(game.title, detail, ProgressCharts.color(game.ordinal()));
            app.pressable(row, 0xFFFCFDF9, 12, () -> details.accept(game));
            app.add(pickerCard, row, 4);
        }
    }

    void game(LinearLayout body, DailyGames.Game game, LearningProgress.TimeHistory history,
            int visibleDays, Runnable showMore) {
        LocalDate today = LocalDate.now();
        GameResults.Metric metric = GameResults.metric(game);
        Map<LocalDate, Long> durations = history.activity(game.activityId());
        List<LocalDate> completed = games.completedDates(game);
        Map<LocalDate, Integer> scoreMap = games.results(game);
        // Negative values are left out of the trend and the best score but still show in the
        // history rows. The list keeps scoreMap's iteration order: its last entry is shown as
        // latest and the chart plots in that order.
        List<Map.Entry<LocalDate, Integer>> measuredResults = new ArrayList<>();
        for (Map.Entry<LocalDate, Integer> result : scoreMap.entrySet())
            if (result.getValue() >= 0) measuredResults.add(result);
        // Newest first, joining days with time, completions or a score.
        TreeSet<LocalDate> days = new TreeSet<>(Comparator.reverseOrder());
        days.addAll(durations.keySet());
        days.addAll(completed);
        days.addAll(scoreMap.keySet());

        LinearLayout summary = app.card(game.color);
        app.add(summary, app.label(game.title, 28, 0xFF142920, true), 0);
        app.add(summary, app.label(GameResults.duration(sum(durations)) + " played · "
                + completed.size() + " finished · " + dayCount(days.size()), 15, 0xFF142920, false), 7);
        Integer todayScore = scoreMap.get(today);
        // A score for today is shown in preference to today's play time.
        if (todayScore != null) {
            app.add(summary, app.label("Today · " + metric.display(todayScore),
                    17, 0xFF244F42, true), 10);
        } else if (durations.containsKey(today)) {
            app.add(summary, app.label("Today · " + GameResults.duration(durations.get(today)) + " played",
                    17, 0xFF244F42, true), 10);
        }
        app.add(summary, app.iconAction("edit", todayScore == null ? "Log today’s result" : "Edit today’s result",
                true, () -> edit(game, today, durations)), 8);
        app.add(body, summary, 11);

        LinearLayout resultsCard = app.card(0xFFFCFDF9);
        app.add(resultsCard, app.label(metric.label + " over time", 21, 0xFF142920, true), 0);
        if (measuredResults.isEmpty()) {
            app.add(resultsCard, app.label("Log a result to start tracking "
                    + metric.label.toLowerCase(Locale.ROOT) + ".", 14, 0xFF435C50, false), 5);
        } else {
            // Best follows higherIsBetter: results 40, 25 and 31 give 25 when lower is better.
            int best = measuredResults.get(0).getValue();
            for (Map.Entry<LocalDate, Integer> result : measuredResults)
                best = metric.higherIsBetter ? Math.max(best, result.getValue())
                        : Math.min(best, result.getValue());
            int latest = measuredResults.get(measuredResults.size() - 1).getValue();
            LinearLayout stats = app.horizontal();
            app.sideBySide(stats, app.titleDetail("Personal best", metric.display(best)),
                    app.titleDetail("Last scored", metric.display(latest)));
            app.add(resultsCard, stats, 8);
            // A trend needs two points, and only the latest PAGE_DAYS are plotted: with 20 results
            // the chart gets entries 6 through 19.
            if (measuredResults.size() > 1) {
                View chart = ProgressCharts.results(app, measuredResults.subList(
                        Math.max(0, measuredResults.size() - PAGE_DAYS), measuredResults.size()), metric);
                chart.setLayoutParams(new LinearLayout.LayoutParams(-1, app.dp(133)));
                app.add(resultsCard, chart, 8);
            } else {
                app.add(resultsCard, app.label("Log another result to see the trend.",
                        14, 0xFF435C50, false), 8);
            }
        }
        app.add(body, resultsCard, 10);

        if (!days.isEmpty()) app.add(body, app.label("Play history", 22, 0xFF142920, true), 13);
        int visible = 0;
        for (LocalDate day : days) {
            // Stops once visibleDays rows are shown; the "Show earlier days" action below appears
            // only when more days remain.
            if (visible++ >= visibleDays) break;
            Integer value = scoreMap.get(day);
            Long elapsed = durations.get(day);
            // A logged score wins; without one, a completion reads "Finished" and plain play time
            // reads "Played".
            String detail = value == null ? (completed.contains(day) ? "Finished" : "Played")
                    : metric.display(value);
            if (elapsed != null) detail += " · " + GameResults.duration(elapsed) + " played";
            View row = app.coloredChoice("clock", day.format(DATE), detail,
                    0xFFD8E6D6, 0xFFFCFDF9, () -> edit(game, day, durations));
            app.add(body, row, 7);
        }
        if (days.size() > visibleDays) app.add(body, app.action("Show earlier days", false, showMore), 8);
    }

    private void edit(DailyGames.Game game, LocalDate date, Map<LocalDate, Long> durations) {
        // Prefills that day's recorded time, zero when none, and redraws progress when the editor
        // finishes.
        GameResults.edit(app, games, game, date, durations.getOrDefault(date, 0L), app::refreshProgress);
    }

    private LinearLayout pie(LinearLayout body, String title, List<ProgressCharts.Slice> slices,
            long totalMillis) {
        LinearLayout card = app.card(0xFFFCFDF9);
        app.add(card, app.label(title, 21, 0xFF142920, true), 0);
        View chart = ProgressCharts.share(app, slices, totalMillis);
        chart.setLayoutParams(new LinearLayout.LayoutParams(-1, app.dp(155)));
        app.add(card, chart, 11);
        app.add(body, card, 10);
        return card;
    }

    private View legend(String label, String value, int color) {
        LinearLayout row = app.horizontal();
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(app.dp(9), app.dp(5), app.dp(10), app.dp(5));
        View swatch = new View(app);
        swatch.setBackground(app.rounded(color, 10, 0));
        row.addView(swatch, new LinearLayout.LayoutParams(app.dp(12), app.dp(12)));
        LinearLayout.LayoutParams text = new LinearLayout.LayoutParams(0, -2, 1);
        text.setMarginStart(app.dp(11));
        row.addView(app.titleDetail(label, value), text);
        row.addView(app.label("›", 23, 0xFF244F42, false));
        return row;
    }

    static long sum(Map<LocalDate, Long> history) {
        long total = 0;
        for (long value : history.values()) total += value;
        return total;
    }

    /**
     * 3 of 400 minutes is 0.75%, shown as "<1%"; 90 of 400 is 22.5%, which rounds to "23%".
     */
    private static String portion(long millis, long total) {
        double percentage = millis * 100d / total;
        String value = percentage < 1 ? "<1%" : Math.round(percentage) + "%";
        return GameResults.duration(millis) + " · " + value;
    }

    private static String dayCount(int days) {
        // Only exactly one uses the singular.
        return days + (days == 1 ? " day played" : " days played");
    }
}
