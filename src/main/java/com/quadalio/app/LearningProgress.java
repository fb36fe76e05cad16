/*
 * Keeps a device-local record of learning: per-day completions, measured milliseconds per activity
 * and day, and ratings. Each kind lives in its own SharedPreferences file, and completions are
 * also read from an older planner file and from DailyGames. Completions and times share the key
 * form "date|activityId", so every reader splits keys with dayFromKey and idFromKey and skips
 * entries that do not parse. Writers of completions and time take the class-wide DATA_LOCK and
 * bump the static progressVersion, which summary() compares with its cached version to decide
 * whether to recompute. The reports are rebuilt from the stored maps on each call, and they ignore
 * days after the injected today.
 */
package com.quadalio.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Supplier;

/** Local store for learning activity completions, measured learning time and ratings. */
final class LearningProgress {
    /**
     * String-set key, used in both the new and the legacy preference files, whose entries are
     * "date|activityId|minutes"; the minutes field is written, but completionKeys drops it.
     */
    private static final String HISTORY = "history";
    private static final String BOOK_PREFIX = "book:";
    private static final String PROJECT_PREFIX = "project:";
    /**
     * Static so that all instances serialize writes against each other, since they open the same
     * preference files; it also guards progressVersion and the summary cache.
     */
    private static final Object DATA_LOCK = new Object();
    /**
     * Counter bumped on each recorded change; a Summary cached under an older value is stale.
     */
    private static long progressVersion;
    private final SharedPreferences preferences;
    /**
     * Source of completions in the same history format; this class only reads it and never writes
     * to it.
     */
    private final SharedPreferences legacyPreferences;
    /**
     * Maps "date|activityId" to a Long of milliseconds, and also holds Boolean "review:<token>"
     * and "reviewed:<date|id>" flags; the time readers skip these flags because they yield no date
     * or no Long.
     */
    private final SharedPreferences measuredTime;
    private final SharedPreferences ratingPreferences;
    private final DailyGames dailyGames;
    /**
     * Supplies the date treated as today everywhere, so entries dated later than it are excluded.
     */
    private final Supplier<LocalDate> today;
    /**
     * summaryDate and summaryVersion record the day and the progressVersion under which
     * cachedSummary was built.
     */
    private LocalDate summaryDate;
    private long summaryVersion;
    private Summary cachedSummary;

    LearningProgress(Context context) { this(context, LocalDate::now); }

    LearningProgress(Context context, Supplier<LocalDate> today) {
        Context app = context.getApplicationContext();
        preferences = app.getSharedPreferences("learning_progress", Context.MODE_PRIVATE);
        legacyPreferences = app.getSharedPreferences("planner", Context.MODE_PRIVATE);
        measuredTime = app.getSharedPreferences("learning_time", Context.MODE_PRIVATE);
        ratingPreferences = app.getSharedPreferences("learning_ratings", Context.MODE_PRIVATE);
        dailyGames = new DailyGames(app);
        this.today = today;
    }

    boolean markDone(Lessons.Lesson lesson) { return markDone(lesson.id, lesson.minutes); }

    boolean markDone(String activityId, int minutes) { return markDone(activityId, minutes, today.get()); }

    /**
     * A null date records nothing; otherwise the project is stored as a zero-minute completion
     * under its project: id.
     */
    void markProjectDone(String projectId, LocalDate date) {
        if (date != null) markDone(projectActivityId(projectId), 0, date);
    }

    /**
     * Returns false, leaving storage untouched, when the same activity already has a completion on
     * that day in any source, including legacy and daily-game completions. Negative minutes are
     * stored as 0.
     */
    boolean markDone(String activityId, int minutes, LocalDate date) {
        validateActivityId(activityId);
        String key = key(date, activityId);
        synchronized (DATA_LOCK) {
            if (completionKeys().contains(key)) return false;
            // Copies the stored set because the set returned by getStringSet must not be modified
            // in place.
            Set<String> history = new HashSet<>(
                    preferences.getStringSet(HISTORY, Collections.emptySet()));
            history.add(key + '|' + Math.max(0, minutes));
            preferences.edit().putStringSet(HISTORY, history).apply();
            progressVersion++;
            return true;
        }
    }

    static String projectActivityId(String projectId) { return PROJECT_PREFIX + projectId; }

    static String bookActivityId(String bookId) { return BOOK_PREFIX + bookId; }

    /**
     * Counts a day as active if it has any completion, a completed date reported by one of the
     * given projects, or positive measured time on a book: activity; timed activities of any other
     * kind do not count.
     */
    int streak(List<ProjectProgress.State> projects) {
        Set<LocalDate> days = new HashSet<>();
        for (String key : completionKeys()) {
            LocalDate day = dayFromKey(key);
            days.add(day);
        }
        for (ProjectProgress.State project : projects) project.addCompletedDates(days);
        for (Map.Entry<String, ?> entry : measuredTime.getAll().entrySet()) {
            if (!idFromKey(entry.getKey()).startsWith(BOOK_PREFIX)) continue;
            if (readTime(entry.getValue()) <= 0) continue;
            LocalDate day = dayFromKey(entry.getKey());
            if (day != null) days.add(day);
        }
        return consecutiveDays(days, today.get());
    }

    /**
     * Starts at today if today is active, otherwise at yesterday, so an unfinished today does not
     * break the run. Example: activity on the two previous days but not yet today gives 2; a gap
     * yesterday gives 0.
     */
    static int consecutiveDays(Set<LocalDate> days, LocalDate today) {
        LocalDate cursor = days.contains(today) ? today : today.minusDays(1);
        int run = 0;
        while (days.contains(cursor)) { run++; cursor = cursor.minusDays(1); }
        return run;
    }

    /**
     * Sums time over every stored day for this exact id, since the "|" before it stops a match on
     * a longer id that ends in the same text. Days after today are left out, and the sum saturates
     * rather than overflowing.
     */
    long learningMillis(String activityId) {
        String suffix = "|" + activityId;
        long millis = 0;
        LocalDate today = this.today.get();
        for (Map.Entry<String, ?> entry : measuredTime.getAll().entrySet()) {
            if (!entry.getKey().endsWith(suffix)) continue;
            LocalDate day = dayFromKey(entry.getKey());
            if (day != null && !day.isAfter(today)) millis = addTime(millis, readTime(entry.getValue()));
        }
        return millis;
    }

    /**
     * Adds to any time already stored for that day and activity. Zero or negative amounts are
     * ignored, and a negative stored value counts as 0 before the addition.
     */
    void recordLearningTime(String activityId, LocalDate date, long millis) {
        validateActivityId(activityId);
        if (millis <= 0) return;
        String key = key(date, activityId);
        synchronized (DATA_LOCK) {
            long current = Math.max(0, measuredTime.getLong(key, 0));
            measuredTime.edit().putLong(key, addTime(current, millis)).apply();
            progressVersion++;
        }
    }

    /**
     * Caps the minutes at the session estimate plus three. Example: an estimate of 10 and 20
     * reported minutes store 13 minutes, which is 780000 ms; a negative estimate allows at most 3.
     */
    void recordReviewedTime(ExternalLearningSession session, int minutes) {
        int safeMinutes = Math.max(0, Math.min(
                minutes, Math.max(0, session.estimate) + 3));
        String marker = "review:" + session.token;
        String key = key(session.day, session.resource.activityId);
        synchronized (DATA_LOCK) {
            // The per-token marker turns a repeat call for the same session into a no-op.
            if (measuredTime.contains(marker)) return;
            // The reviewed flag is written even when no minutes are added, so that game day is no
            // longer offered by newestUntimedGameDay or accepted by addPastGameTime.
            SharedPreferences.Editor editor = measuredTime.edit()
                    .putBoolean(marker, true)
                    .putBoolean("reviewed:" + key, true);
            if (safeMinutes > 0) editor.putLong(key, addTime(
                    Math.max(0, measuredTime.getLong(key, 0)),
                    safeMinutes * 60000L));
            editor.apply();
            progressVersion++;
        }
    }

    /**
     * Returns the first date, in the order completedDates yields them, that lies in the seven days
     * from weekStart, is not after today, and has neither stored time nor a reviewed flag; returns
     * null if none qualifies.
     */
    LocalDate newestUntimedGameDay(DailyGames.Game game, LocalDate weekStart) {
        for (LocalDate day : dailyGames.completedDates(game)) {
            String activityKey = key(day, game.activityId());
            if (within(day, weekStart, weekStart.plusDays(6))
                    && !day.isAfter(today.get())
                    && measuredTime.getLong(activityKey, 0) == 0
                    && !measuredTime.getBoolean("reviewed:" + activityKey, false)) return day;
        }
        return null;
    }

    /**
     * Rechecks under the lock that the day is still untimed and unreviewed, then records the
     * minutes clamped to 0 to 30; 0 minutes records nothing. Taking recordLearningTime's lock
     * again inside this one is allowed because Java monitors are reentrant.
     */
    void addPastGameTime(DailyGames.Game game, LocalDate day, int minutes) {
        synchronized (DATA_LOCK) {
            String activityKey = key(day, game.activityId());
            if (measuredTime.getLong(activityKey, 0) != 0
                    || measuredTime.getBoolean("reviewed:" + activityKey, false)) return;
            recordLearningTime(game.activityId(), day, Math.max(0, Math.min(30, minutes))
                            * 60000L);
        }
    }

    /**
     * Zero clears the stored rating instead of saving it, so this method only ever stores -1 or 1.
     * Ratings do not bump progressVersion, because summaries do not use them.
     */
    void rate(String activityId, int rating) {
        validateActivityId(activityId);
        if (rating < -1 || rating > 1) throw new IllegalArgumentException("Rating must be -1, 0 or 1.");
        SharedPreferences.Editor editor = ratingPreferences.edit();
        if (rating == 0) editor.remove(activityId);
        else editor.putInt(activityId, rating);
        editor.apply();
    }

    /**
     * Any stored value other than the Integer -1 or 1 reads as 0.
     */
    int rating(String activityId) { return readRating(ratingPreferences.getAll()
            .get(activityId)); }

    Map<String, Integer> ratings() {
        Map<String, Integer> values = new HashMap<>();
        for (Map.Entry<String, ?> entry : ratingPreferences.getAll().entrySet()) {
            int rating = readRating(entry.getValue());
            if (rating != 0) values.put(entry.getKey(), rating);
        }
        return values;
    }

    /**
     * True if the id was completed on any day, including days after today.
     */
    boolean hasCompleted(String id) { return completedLessonIds().contains(id); }

    /**
     * Drops the dates, so an activity done on several days appears once.
     */
    Set<String> completedLessonIds() {
        Set<String> ids = new HashSet<>();
        for (String key : completionKeys()) ids.add(idFromKey(key));
        return ids;
    }

    /**
     * Returns the cached Summary only when both the date and progressVersion match. A change of
     * day alone forces a rebuild, since the today and week totals depend on the date.
     */
    Summary summary() {
        LocalDate today = this.today.get();
        synchronized (DATA_LOCK) {
            if (today.equals(summaryDate) && summaryVersion == progressVersion) return cachedSummary;
            cachedSummary = summarize(today);
            summaryDate = today;
            summaryVersion = progressVersion;
            return cachedSummary;
        }
    }

    void invalidateSummary() { dataChanged(); }

    /**
     * Static and independent of any instance, so a change written elsewhere invalidates the cached
     * summary of every instance.
     */
    static void dataChanged() { synchronized (DATA_LOCK) { progressVersion++; } }

    /**
     * Counts completions up to today and sums positive, dated time up to today into total,
     * this-week and today buckets, where the week runs from Monday. firstActivityDate is the
     * earliest date from both sources, but observedDays starts from the first timed day only.
     */
    private Summary summarize(LocalDate today) {
        LocalDate weekStart = weekStart(today);
        int total = 0;
        LocalDate first = null;
        for (String key : completionKeys()) {
            LocalDate completed = dayFromKey(key);
            if (completed.isAfter(today)) continue;
            total++;
            if (first == null || completed.isBefore(first)) first = completed;
        }
        long totalMillis = 0, todayMillis = 0, weekMillis = 0;
        LocalDate firstTime = null;
        for (Map.Entry<String, ?> entry : measuredTime.getAll().entrySet()) {
            LocalDate day = dayFromKey(entry.getKey());
            long duration = readTime(entry.getValue());
            if (day == null || day.isAfter(today) || duration <= 0) continue;
            totalMillis = addTime(totalMillis, duration);
            if (!day.isBefore(weekStart)) weekMillis = addTime(weekMillis, duration);
            if (day.equals(today)) todayMillis = addTime(todayMillis, duration);
            if (firstTime == null || day.isBefore(firstTime)) firstTime = day;
        }
        if (firstTime != null && (first == null || firstTime.isBefore(first))) first = firstTime;
        // Inclusive day count: a first timed day equal to today gives 1.
        long observedDays = firstTime == null ? 0
                : ChronoUnit.DAYS.between(firstTime, today) + 1;
        // Scales the average per observed day to a year. Example: 3600000 ms over 10 days is
        // 360000 ms a day, which gives 131400000 ms.
        long pace = observedDays == 0 ? 0
                : Math.round(totalMillis / (double) observedDays * 365);
        return new Summary(total, todayMillis, weekMillis, totalMillis, pace, observedDays, first);
    }

    /**
     * Immutable snapshot returned by summary(); its millis fields are saturated sums.
     */
    static final class Summary {
        final int totalCompleted;
        final long todayMillis;
        final long weekMillis;
        final long totalMillis;
        final long yearlyPaceMillis;
        final long observedDays;
        final LocalDate firstActivityDate;

        Summary(int totalCompleted, long todayMillis, long weekMillis, long totalMillis,
                long yearlyPaceMillis, long observedDays, LocalDate firstActivityDate) {
            this.totalCompleted = totalCompleted;
            this.todayMillis = todayMillis;
            this.weekMillis = weekMillis;
            this.totalMillis = totalMillis;
            this.yearlyPaceMillis = yearlyPaceMillis;
            this.observedDays = observedDays;
            this.firstActivityDate = firstActivityDate;
        }
    }

    enum Category {
        GAMES("Games"),
        BOOKS("Books"),
        SKILLS("Skills"),
        PROJECTS("Projects");

        final String label;

        Category(String label) { this.label = label; }

        /**
         * Classifies purely by id prefix. Ids starting with video:, resource:, quick: or
         * revision:, and ids with no prefix, all fall into SKILLS.
         */
        static Category forActivity(String activityId) {
            if (activityId.startsWith("game:")) return GAMES;
            if (activityId.startsWith(BOOK_PREFIX)) return BOOKS;
            if (activityId.startsWith(PROJECT_PREFIX)
                    || activityId.startsWith("project-resource:")) return PROJECTS;
            return SKILLS;
        }
    }

    /**
     * Per-activity totals over a date range; lastCompleted is null when the activity has only
     * measured time in the range.
     */
    static final class ActivityRecap {
        final String id;
        final String title;
        final String skill;
        final long millis;
        final int completed;
        final LocalDate lastCompleted;

        ActivityRecap(String id, String title, String skill, long millis, int completed,
                LocalDate lastCompleted) {
            this.id = id;
            this.title = title;
            this.skill = skill;
            this.millis = millis;
            this.completed = completed;
            this.lastCompleted = lastCompleted;
        }

        Category category() { return Category.forActivity(id); }
    }

    static final class SkillBreakdown {
        final String skill;
        final long millis;
        final int completed;

        SkillBreakdown(String skill, long millis, int completed) {
            this.skill = skill;
            this.millis = millis;
            this.completed = completed;
        }
    }

    /**
     * The lists are exposed through unmodifiable wrappers. activities holds every activity in the
     * week, and reviews holds the subset offered for review.
     */
    static final class WeekRecap {
        final LocalDate start;
        final long millis;
        final int completed;
        final List<ActivityRecap> activities;
        final List<ActivityRecap> reviews;
        final List<SkillBreakdown> skills;

        WeekRecap(LocalDate start, long millis, int completed,
                List<ActivityRecap> activities, List<ActivityRecap> reviews,
                List<SkillBreakdown> skills) {
            this.start = start;
            this.millis = millis;
            this.completed = completed;
            this.activities = Collections.unmodifiableList(activities);
            this.reviews = Collections.unmodifiableList(reviews);
            this.skills = Collections.unmodifiableList(skills);
        }

        /**
         * Sums the time of activities whose id prefix maps to the category.
         */
        long millisFor(Category category) {
            long total = 0;
            for (ActivityRecap activity : activities) {
                if (activity.category() == category) {
                    total = addTime(total, activity.millis);
                }
            }
            return total;
        }
    }

    /**
     * Covers Monday of the given date's week through Sunday or today, whichever comes first, so a
     * week starting after today yields no activities. Reviews are activities completed in that
     * range whose descriptor is reviewable, sorted newest completion first, with ties broken by
     * id.
     */
    WeekRecap weekRecap(LocalDate date) {
        LocalDate start = weekStart(date);
        LocalDate today = this.today.get();
        List<ActivityRecap> activities = activities(start, start.plusDays(6).isBefore(today)
                ? start.plusDays(6) : today);
        List<ActivityRecap> reviewable = new ArrayList<>();
        long total = 0;
        int completed = 0;
        for (ActivityRecap activity : activities) {
            total = addTime(total, activity.millis);
            completed += activity.completed;
            if (activity.lastCompleted != null && describe(activity.id).reviewable) reviewable.add(activity);
        }
        reviewable.sort(Comparator.comparing((ActivityRecap item) -> item.lastCompleted).reversed()
                .thenComparing(item -> item.id));
        return new WeekRecap(start, total, completed, activities, reviewable, skills(activities));
    }

    /**
     * Groups all activity up to today by skill label.
     */
    List<SkillBreakdown> skillBreakdown() { return skills(activities(LocalDate.MIN, today.get())); }

    /**
     * Keeps only activities classed as SKILLS by prefix before grouping.
     */
    List<SkillBreakdown> lessonBreakdown() {
        List<ActivityRecap> lessons = activities(LocalDate.MIN, today.get());
        lessons.removeIf(activity -> activity.category() != Category.SKILLS);
        return skills(lessons);
    }

    /**
     * Three indexes over the same timed entries: all activity per day, activity per Category per
     * day, and activity per id per day. The per-day maps are TreeMaps, so they iterate in date
     * order.
     */
    static final class TimeHistory {
        private final Map<Category, Map<LocalDate, Long>> categories =
                new EnumMap<>(Category.class);
        private final Map<String, Map<LocalDate, Long>> activities = new HashMap<>();
        private final Map<LocalDate, Long> days = new TreeMap<>();

        private void add(String activityId, LocalDate date, long millis) {
            days.merge(date, millis, LearningProgress::addTime);
            categories.computeIfAbsent(Category.forActivity(activityId), ignored -> new TreeMap<>())
                    .merge(date, millis, LearningProgress::addTime);
            activities.computeIfAbsent(activityId, ignored -> new TreeMap<>())
                    .merge(date, millis, LearningProgress::addTime);
        }

        /**
         * A null category returns the totals across all activity; a category with no time returns
         * an empty map.
         */
        Map<LocalDate, Long> byDay(Category category) {
            return category == null ? days : categories.getOrDefault(category,
                    Collections.emptyMap());
        }

        Map<LocalDate, Long> activity(String activityId) {
            return activities.getOrDefault(activityId, Collections.emptyMap());
        }
    }

    /**
     * Only positive Long times on a parsed day not after today are indexed, so the flag entries
     * drop out here.
     */
    TimeHistory timeHistory() {
        TimeHistory history = new TimeHistory();
        LocalDate today = this.today.get();
        for (Map.Entry<String, ?> entry : measuredTime.getAll().entrySet()) {
            LocalDate date = dayFromKey(entry.getKey());
            long millis = readTime(entry.getValue());
            if (millis > 0 && date != null && !date.isAfter(today)) {
                history.add(idFromKey(entry.getKey()), date, millis);
            }
        }
        return history;
    }

    /**
     * Merges completion counts and last completion dates with the summed time per id within the
     * inclusive range. It then sorts by time descending, completions descending, title, and
     * finally id. An id with time but no completion still appears, with completed set to 0.
     */
    private List<ActivityRecap> activities(LocalDate start, LocalDate end) {
        Map<String, ActivityTotals> totals = new HashMap<>();
        for (String key : completionKeys()) {
            LocalDate date = dayFromKey(key);
            if (!within(date, start, end)) continue;
            ActivityTotals item = totals.computeIfAbsent(idFromKey(key),
                    ignored -> new ActivityTotals());
            item.completed++;
            if (item.lastCompleted == null || date.isAfter(item.lastCompleted)) {
                item.lastCompleted = date;
            }
        }
        for (Map.Entry<String, ?> entry : measuredTime.getAll().entrySet()) {
            LocalDate date = dayFromKey(entry.getKey());
            long millis = readTime(entry.getValue());
            if (millis <= 0 || !within(date, start, end)) continue;
            ActivityTotals item = totals.computeIfAbsent(idFromKey(entry.getKey()),
                    ignored -> new ActivityTotals());
            item.millis = addTime(item.millis, millis);
        }
        List<ActivityRecap> activities = new ArrayList<>();
        totals.forEach((id, item) -> {
            ActivityInfo info = describe(id);
            activities.add(new ActivityRecap(id, info.title, info.skill, item.millis,
                    item.completed, item.lastCompleted));
        });
        activities.sort(Comparator.comparingLong((ActivityRecap item) -> item.millis).reversed()
                .thenComparing(Comparator.comparingInt((ActivityRecap item) -> item.completed)
                        .reversed())
                .thenComparing(item -> item.title).thenComparing(item -> item.id));
        return activities;
    }

    /**
     * Folds activities with equal skill labels into one entry, summing time with saturation and
     * adding the counts. The result is sorted like activities(), with the skill label as the final
     * key.
     */
    private static List<SkillBreakdown> skills(List<ActivityRecap> activities) {
        Map<String, SkillBreakdown> values = new HashMap<>();
        for (ActivityRecap activity : activities) {
            SkillBreakdown current = values.get(activity.skill);
            values.put(activity.skill, new SkillBreakdown(
                    activity.skill,
                    current == null ? activity.millis : addTime(current.millis, activity.millis),
                    current == null ? activity.completed : current.completed + activity.completed));
        }
        List<SkillBreakdown> skills = new ArrayList<>(values.values());
        skills.sort(Comparator.comparingLong((SkillBreakdown item) -> item.millis).reversed()
                .thenComparing(Comparator.comparingInt((SkillBreakdown item) -> item.completed)
                        .reversed())
                .thenComparing(item -> item.skill));
        return skills;
    }

    /**
     * Returns the Monday on or before the date: a Sunday maps back six days, and a Monday maps to
     * itself.
     */
    static LocalDate weekStart(LocalDate date) {
        return date.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
    }

    private static final class ActivityTotals {
        int completed;
        LocalDate lastCompleted;
        long millis;
    }

    /**
     * Unions the new history, the legacy planner history and the daily-game keys as "date|id"
     * strings, so a completion present in several sources counts once per day.
     */
    private Set<String> completionKeys() {
        Set<String> keys = new HashSet<>();
        addCompletions(keys, preferences.getStringSet(HISTORY, Collections.emptySet()));
        addCompletions(keys, legacyPreferences.getStringSet(HISTORY, Collections.emptySet()));
        keys.addAll(dailyGames.completionKeys());
        return keys;
    }

    /**
     * Turns "date|id|minutes" entries into "date|id" keys, skipping entries that lack a second
     * separator, an id, or a parseable date. Example: "D|lesson|15" gives "D|lesson". Rebuilding
     * the key from the parsed date normalizes the text form of the date.
     */
    private static void addCompletions(Set<String> keys, Set<String> entries) {
        for (String entry : entries) {
            if (entry == null) continue;
            int separator = entry.indexOf('|');
            int end = entry.indexOf('|', separator + 1);
            if (separator <= 0 || end <= separator + 1) continue;
            LocalDate date = dayFromKey(entry.substring(0, end));
            if (date != null) {
                keys.add(key(date, entry.substring(separator + 1, end)));
            }
        }
    }

    /**
     * Derives a display title, a skill label and whether the activity is reviewable; only
     * quick-practice questions and plain lesson ids found in Lessons are reviewable. Unknown ids,
     * and known prefixes whose target is not found, fall back to a generic title. Book ids are the
     * exception: they always get the "Reading" skill.
     */
    private static ActivityInfo describe(String id) {
        DailyGames.Game game = DailyGames.Game.forActivity(id);
        if (game != null) return new ActivityInfo(game.title, "Games", false);
        if (id.startsWith("video:") || id.startsWith("resource:")) {
            boolean video = id.startsWith("video:");
            // 6 and 9 are the lengths of "video:" and "resource:".
            Lessons.Lesson source = Lessons.find(id.substring(video ? 6 : 9));
            if (source != null) {
                return new ActivityInfo(source.title + (video ? " · Video" : " · Resource"),
                        source.area, false);
            }
        } else if (id.startsWith("project-resource:")) {
            LearningProjects.Project project = LearningProjects.find(
                    id.substring("project-resource:".length()));
            if (project != null) {
                return new ActivityInfo(project.title + " · Resource", project.topic, false);
            }
        } else if (id.startsWith("quick:")) {
            QuickPractice.Question question = QuickPractice.find(
                    id.substring("quick:".length()));
            if (question != null) {
                return new ActivityInfo(question.prompt, question.topic, true);
            }
        } else if (id.startsWith("revision:")) {
            return new ActivityInfo("Revision practice", "Revision", false);
        } else if (id.startsWith(BOOK_PREFIX)) {
            BookLibrary.Book book = BookLibrary.find(id.substring(BOOK_PREFIX.length()));
            return new ActivityInfo(book == null ? "Book reading" : book.title, "Reading", false);
        } else if (id.startsWith(PROJECT_PREFIX)) {
            LearningProjects.Project project = LearningProjects.find(
                    id.substring(PROJECT_PREFIX.length()));
            if (project != null) return new ActivityInfo(project.title, project.topic, false);
        } else {
            Lessons.Lesson lesson = Lessons.find(id);
            if (lesson != null) return new ActivityInfo(lesson.title, lesson.area, true);
        }
        return new ActivityInfo("Learning activity", "Other learning", false);
    }

    private static final class ActivityInfo {
        final String title;
        final String skill;
        final boolean reviewable;

        ActivityInfo(String title, String skill, boolean reviewable) {
            this.title = title;
            this.skill = skill;
            this.reviewable = reviewable;
        }
    }

    private static boolean within(LocalDate date, LocalDate start, LocalDate end) {
        return date != null && !date.isBefore(start) && !date.isAfter(end);
    }

    /**
     * ISO date text, then the separator, then the id; dayFromKey and idFromKey reverse it.
     */
    private static String key(LocalDate date, String lessonId) { return date + "|" + lessonId; }

    /**
     * Returns the text after the first separator, or the whole key when there is none.
     */
    private static String idFromKey(String key) { return key.substring(key.indexOf('|') + 1); }

    /**
     * Returns null when the key has no separator, starts or ends with it, or has a prefix that is
     * not an ISO date. Flag keys such as the reviewed: entries end up here.
     */
    private static LocalDate dayFromKey(String key) {
        int separator = key.indexOf('|');
        if (separator <= 0 || separator == key.length() - 1) return null;
        try {
            return LocalDate.parse(key.substring(0, separator));
        } catch (DateTimeParseException ignored) {
            return null;
        }
    }

    /**
     * Ids must be nonempty and free of '|' because the key readers split on that character.
     */
    private static void validateActivityId(String activityId) {
        if (activityId == null || activityId.isEmpty() || activityId.indexOf('|') >= 0)
            throw new IllegalArgumentException(
                    "Activity ID must be nonempty and contain no separator.");
    }

    /**
     * Only Long values count, and negatives become 0; Boolean flags in the same file read as 0.
     */
    private static long readTime(Object value) {
        return value instanceof Long ? Math.max(0, (Long) value) : 0;
    }

    private static int readRating(Object value) {
        if (!(value instanceof Integer)) return 0;
        int rating = (Integer) value;
        return rating == -1 || rating == 1 ? rating : 0;
    }

    /**
     * Saturating add for non-negative values: Long.MAX_VALUE - 5 plus 10 returns Long.MAX_VALUE.
     */
    private static long addTime(long current, long millis) {
        return Long.MAX_VALUE - current >= millis ? current + millis : Long.MAX_VALUE;
    }
}
