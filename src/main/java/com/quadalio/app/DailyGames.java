/*
 * Records, per calendar day, which daily web games were played and, for some, a numeric result,
 * all in one private SharedPreferences file, and picks three games to feature each day. A
 * completion flag is a boolean under "<ISO date>/<GAME NAME>", and a result is an int under the
 * same key prefixed with "result:". Every key comes from key(), so the scans over getAll() can
 * split each key back into a date and a constant name. Each write in setDone and saveResult is
 * followed by LearningProgress.dataChanged().
 */
package com.quadalio.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadalio.planner.R;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

final class DailyGames {

    /**
     * A constant's name() is stored in both preference keys and activity ids, so renaming one
     * leaves records saved under the old name unmatched. Declaration order is also the rotation
     * order that featured() walks.
     */
    enum Game {
        WORDLE("Wordle", "The New York Times", "Word puzzle",
                "Guess the five-letter word.",
                "https://www.nytimes.com/games/wordle/index.html",
                "You get six tries at a five-letter word. "
                        + "Use the colored clues to rule out letters and test your next guess.",
                "pencil", R.drawable.scroll_wordle, 0xFFFAF2E7),
        CHESS("Daily chess puzzle", "Lichess", "Strategy",
                "Find the strongest move.",
                "https://lichess.org/training/daily",
                "Solve today's position from a chess game. "
                        + "Look for tactics and think through your opponent's reply.",
                "project", R.drawable.scroll_chess, 0xFFBEE1F8),
        KRILLION("Krillion", "Krillion", "Trivia", "Find the answer most people overlook.",
                "https://krillion.io/",
                "The Daily Dive gives you a series of trivia prompts. "
                        + "Find valid, unusual answers that few other people thought of.",
                "sparkle", R.drawable.scroll_krillion, 0xFFC7E9F4),
        TRAVLE("Travle", "Travle", "Geography",
                "Connect two countries by finding a route.",
                "https://travle.earth/",
                "Name the countries or regions you would pass through to get from the start to the destination. "
                        + "Aim for a short route and use your guesses to work out which places connect.",
                "route", R.drawable.scroll_travle, 0xFFE0F2D5),
        CONNECTIONS("Connections", "The New York Times", "Word patterns",
                "Sort sixteen words into four groups.",
                "https://www.nytimes.com/games/connections",
                "Find four sets of four words that share a connection. "
                        + "Pay attention to words that could fit several groups.",
                "grid", R.drawable.scroll_connections, 0xFFE6D6F7),
        PIPS("Pips", "The New York Times", "Logic",
                "Fit dominoes to their clues.",
                "https://www.nytimes.com/games/pips",
                "Place all the dominoes so every colored region satisfies its clue. "
                        + "Use the number and comparison clues to narrow down what can go where.",
                "dots", R.drawable.scroll_pips, 0xFFFCE6BB),
        NERDLE("Nerdle", "Nerdle", "Numbers", "Work out the hidden equation.",
                "https://nerdlegame.com/",
                "Guess a valid calculation and use the color clues for numbers and symbols. "
                        + "There are six chances to work out the day's equation.",
                "math", R.drawable.scroll_nerdle, 0xFFE4DDF7),
        CONTEXTO("Contexto", "Contexto", "Word associations",
                "Follow clues to a secret word.",
                "https://contexto.me/en/",
                "Guess words and use their rankings to see how closely they relate to the target. "
                        + "Try a new idea when a whole group of guesses gets you nowhere.",
                "news", R.drawable.scroll_contexto, 0xFFD7EBE5),
        GLOBLE("Globle", "Globle", "Geography",
                "Find a mystery country with warmer and colder clues.",
                "https://globle-game.com/game",
                "Guess a country and use the map's color clues to see how close you are. "
                        + "Narrow down the region until you find the mystery country.",
                "globe", R.drawable.scroll_globle, 0xFFCDE6F8),
        CRYPTIC("Minute Cryptic", "Minute Cryptic", "Wordplay",
                "Unpick one daily cryptic clue.",
                "https://www.minutecryptic.com/",
                "Look for a definition and a separate wordplay instruction in the clue. "
                        + "Use the optional hints if a hidden word, anagram, or other trick has you stuck.",
                "pencil", R.drawable.scroll_cryptic, 0xFFF4E3D6);

        final String title;
        final String publisher;
        final String category;
        final String objective;
        final String url;
        final String help;
        final String icon;
        final int art;
        final int color;

        Game(String title, String publisher, String category, String objective,
             String url, String help, String icon, int art, int color) {
            this.title = title;
            this.publisher = publisher;
            this.category = category;
            this.objective = objective;
            this.url = url;
            this.help = help;
            this.icon = icon;
            this.art = art;
            this.color = color;
        }

        /**
         * For example, WORDLE gives "game:WORDLE", and forActivity parses it back.
         */
        String activityId() {
            return "game:" + name();
        }

        /**
         * Returns null rather than throwing when the prefix is missing or the rest is not an
         * exact, case-sensitive constant name, so "game:wordle" gives null. The argument itself
         * must not be null, since startsWith is called on it.
         */
        static Game forActivity(String activity) {
            if (!activity.startsWith("game:")) return null;
            try {
                return Game.valueOf(activity.substring("game:".length()));
            } catch (IllegalArgumentException ignored) {
                return null;
            }
        }
    }

    /**
     * Number of games featured per day. featured() also multiplies the epoch day by it, so
     * changing it shifts the whole rotation.
     */
    private static final int CHALLENGES = 3;
    private final SharedPreferences log;

    DailyGames(Context context) {
        log = context.getSharedPreferences("daily_game_log", Context.MODE_PRIVATE);
    }

    boolean doneToday(Game game) {
        return done(LocalDate.now(), game);
    }

    /**
     * An absent key reads as not done, which matches setDone: it removes the key instead of
     * storing false.
     */
    boolean done(LocalDate day, Game game) {
        return log.getBoolean(key(day, game), false);
    }

    void setDoneToday(Game game, boolean done) {
        setDone(LocalDate.now(), game, done);
    }

    /**
     * Returns before writing when the stored flag already matches, so dataChanged() fires only on
     * a real change. Clearing removes the key rather than storing false.
     */
    void setDone(LocalDate day, Game game, boolean done) {
        String key = key(day, game);
        if (log.getBoolean(key, false) == done) return;
        SharedPreferences.Editor editor = log.edit();
        if (done) editor.putBoolean(key, true);
        else editor.remove(key);
        editor.apply();
        LearningProgress.dataChanged();
    }

    /**
     * contains() is checked first because getInt's default of 0 could not otherwise be told apart
     * from a stored 0. Null means nothing was recorded for that day.
     */
    Integer result(LocalDate day, Game game) {
        String key = "result:" + key(day, game);
        return log.contains(key) ? log.getInt(key, 0) : null;
    }

    /**
     * Silently ignores a future day or a value the game's metric rejects. An accepted result sets
     * the completion flag in the same edit.
     */
    void saveResult(LocalDate day, Game game, int result) {
        if (day.isAfter(LocalDate.now()) || !GameResults.metric(game).accepts(result)) return;
        String key = key(day, game);
        log.edit().putInt("result:" + key, result).putBoolean(key, true).apply();
        LearningProgress.dataChanged();
    }

    /**
     * Saves the time as today's result only for a game measured in seconds whose rounded time lies
     * between 1 and the metric's max and that has no result yet today, so a later attempt never
     * replaces the first time. Otherwise it only marks today done. Rounding is to the nearest
     * second: 1499 ms gives 1 and is saved, while 400 ms gives 0 and only sets the flag.
     */
    void finishTimedPuzzle(Game game, long elapsedMillis) {
        LocalDate today = LocalDate.now();
        long seconds = Math.round(elapsedMillis / 1000.0);
        if (GameResults.metric(game) == GameResults.Metric.SECONDS
                && seconds >= 1 && seconds <= GameResults.Metric.SECONDS.max
                && result(today, game) == null) saveResult(today, game, (int) seconds);
        else setDone(today, game, true);
    }

    /**
     * Keeps only "result:<date>/NAME" keys with int values and takes the date text between the
     * prefix and the suffix, skipping any middle that is not an ISO date. Future days and values
     * the metric now rejects are dropped. The TreeMap returns days oldest first.
     */
    Map<LocalDate, Integer> results(Game game) {
        String suffix = "/" + game.name();
        Map<LocalDate, Integer> values = new TreeMap<>();
        for (Map.Entry<String, ?> entry : log.getAll().entrySet()) {
            String key = entry.getKey();
            if (!key.startsWith("result:") || !key.endsWith(suffix)
                    || !(entry.getValue() instanceof Integer)) continue;
            try {
                LocalDate day = LocalDate.parse(key.substring("result:".length(), key.length() - suffix.length()));
                int result = (Integer) entry.getValue();
                if (!day.isAfter(LocalDate.now()) && GameResults.metric(game).accepts(result)) values.put(day, result);
            } catch (DateTimeParseException ignored) {
            }
        }
        return values;
    }

    /**
     * The Boolean.TRUE check leaves out the int result entries, whose keys also end with the
     * suffix. Dates that fail to parse are skipped, and the list comes back newest first.
     */
    List<LocalDate> completedDates(Game game) {
        String suffix = "/" + game.name();
        List<LocalDate> dates = new ArrayList<>();
        for (Map.Entry<String, ?> entry : log.getAll().entrySet()) {
            if (!Boolean.TRUE.equals(entry.getValue()) || !entry.getKey().endsWith(suffix)) continue;
            try {
                dates.add(LocalDate.parse(entry.getKey().substring(0, entry.getKey().length() - suffix.length())));
            } catch (DateTimeParseException ignored) {
            }
        }
        dates.sort(Collections.reverseOrder());
        return dates;
    }

    /**
     * Produces "<date>|game:NAME" for every completion flag of every game. The name is whatever
     * follows the last '/'. Keys with no '/' or starting with one are skipped, and forActivity
     * drops names that are not current constants.
     */
    Set<String> completionKeys() {
        Set<String> keys = new HashSet<>();
        for (Map.Entry<String, ?> entry : log.getAll().entrySet()) {
            if (!Boolean.TRUE.equals(entry.getValue())) continue;
            int separator = entry.getKey().lastIndexOf('/');
            if (separator <= 0) continue;
            Game game = Game.forActivity("game:" + entry.getKey().substring(separator + 1));
            if (game == null) continue;
            try {
                keys.add(LocalDate.parse(entry.getKey().substring(0, separator)) + "|" + game.activityId());
            } catch (DateTimeParseException ignored) {
            }
        }
        return keys;
    }

    /**
     * Counts all true flags without parsing keys, so flags stored under names that are no longer
     * constants are counted too.
     */
    int total() {
        int count = 0;
        for (Object value : log.getAll().values())
            if (Boolean.TRUE.equals(value)) count++;
        return count;
    }

    int today() {
        LocalDate day = LocalDate.now();
        int count = 0;
        for (Game game : Game.values())
            if (done(day, game)) count++;
        return count;
    }

    static List<Game> featured() {
        return featured(LocalDate.now());
    }

    /**
     * Takes CHALLENGES consecutive constants in declaration order, starting at epochDay × 3 mod
     * the constant count and wrapping at the end. With the ten constants here, epoch day 1 starts
     * at 3 (TRAVLE, CONNECTIONS, PIPS), and epoch day 3 starts at 9 (CRYPTIC, WORDLE, CHESS).
     * floorMod keeps the start non-negative for days before the epoch.
     */
    static List<Game> featured(LocalDate day) {
        Game[] games = Game.values();
        int start = (int) Math.floorMod(day.toEpochDay() * CHALLENGES, (long) games.length);
        List<Game> selected = new ArrayList<>(CHALLENGES);
        for (int i = 0; i < CHALLENGES; i++)
            selected.add(games[(start + i) % games.length]);
        return selected;
    }

    /**
     * LocalDate's toString gives the ISO form that LocalDate.parse in the scans reads back.
     */
    private static String key(LocalDate day, Game game) {
        return day + "/" + game.name();
    }
}
