/*
 * Tracks each learning project's progress as one JSON string per project id in a private
 * SharedPreferences file, and turns that history into finish-date estimates. start, pause,
 * setDraft and completeStep each read the stored State under one static lock shared by all
 * instances, build a replacement State, and write it back with save. decode rebuilds States and
 * turns malformed entries into null, so they read as absent. A State records step completions and
 * a list of active periods, the last one open while the project is active; pace combines these
 * with the injected today supplier to give one-per-day, rate-based and milestone dates.
 */
package com.quadalio.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ProjectProgress {
    /**
     * Upper bound on projects in ACTIVE status at once; start refuses a new or resumed project
     * once activeCount reaches it.
     */
    static final int MAX_ACTIVE = 3;
    /**
     * pace treats a project as long when its total steps or its estimated days exceed this, and
     * then shows a checkpoint every STEPS_PER_CHECKPOINT steps instead of the final step.
     */
    private static final int LONG_PROJECT_STEPS = 14;
    private static final int STEPS_PER_CHECKPOINT = 4;
    /**
     * Static, so every ProjectProgress instance serializes its read-modify-write sequences against
     * the others; state(), states() and pace() don't take it.
     */
    private static final Object DATA_LOCK = new Object();

    private final SharedPreferences preferences;
    /**
     * Source of the current day for every date written or compared; LocalDate::now unless the
     * second constructor supplies another.
     */
    private final Supplier<LocalDate> today;

    ProjectProgress(Context context) { this(context, LocalDate::now); }

    ProjectProgress(Context context, Supplier<LocalDate> today) {
        preferences = context.getApplicationContext()
                .getSharedPreferences("project_progress", Context.MODE_PRIVATE);
        this.today = today;
    }

    /**
     * Returns null for an invalid id, a missing entry, an entry decode rejects, or a non-String
     * value under that key, which getString reports as ClassCastException.
     */
    State state(String projectId) {
        if (!validId(projectId)) return null;
        try { return decode(projectId, preferences.getString(projectId, null)); }
        catch (ClassCastException ignored) { return null; }
    }

    /**
     * Decodes every String entry with a valid key, skipping corrupt ones, and orders them most
     * recently touched first by the millisecond timestamp, with ties broken by project id
     * ascending.
     */
    List<State> states() {
        List<State> states = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (!(entry.getValue() instanceof String) || !validId(entry.getKey())) continue;
            State state = decode(entry.getKey(), (String) entry.getValue());
            if (state != null) states.add(state);
        }
        states.sort(Comparator.comparingLong((State state) -> state.lastActivityAt)
                .reversed().thenComparing(state -> state.projectId));
        return states;
    }

    /**
     * Decodes the whole store on each call, so the count reflects the latest saved entries.
     */
    int activeCount() {
        int count = 0;
        for (State state : states()) if (state.active()) count++;
        return count;
    }

    /**
     * Returns true if the project is active after the call, including when it already was. A
     * paused project resumes with its draft and history and gets a new open period appended; an
     * unseen id gets a fresh ACTIVE state with empty draft and history. Fails for an invalid id,
     * when MAX_ACTIVE projects are already active, or for a finished project the catalogue doesn't
     * extend.
     */
    boolean start(String projectId) {
        if (!validId(projectId)) return false;
        synchronized (DATA_LOCK) {
            State current = state(projectId);
            if (current != null && current.active()) return true;
            if (current != null && current.finished()) {
                // A finished project can only be started again if the project now has more steps.
                LearningProjects.Project project = LearningProjects.find(projectId);
                // An id unknown to LearningProjects also refuses; a restarted project keeps its
                // closed periods, so earlier active days still count toward pace.
                if (project == null || current.completedSteps >= project.steps.size()) return false;
            }
            // Reached only when this project isn't active, so the count covers other projects
            // alone.
            if (activeCount() >= MAX_ACTIVE) return false;
            LocalDate day = today.get();
            if (current == null) {
                List<ActivePeriod> periods = new ArrayList<>();
                periods.add(new ActivePeriod(day, null));
                // Both dates take the supplier's day, while lastActivityAt takes wall-clock
                // millis, the value states() sorts by.
                return save(new State(projectId, Status.ACTIVE, "", day, day,
                        System.currentTimeMillis(), new ArrayList<>(), periods));
            }
            // Copied so that appending leaves the list inside the loaded State untouched.
            List<ActivePeriod> periods = new ArrayList<>(current.periods);
            periods.add(new ActivePeriod(day, null));
            return save(current.updated(Status.ACTIVE, current.draft, day, current.history,
                    periods));
        }
    }

    /**
     * Only an active project pauses; its open period is closed on today's date and the draft is
     * kept for resuming.
     */
    boolean pause(String projectId) {
        synchronized (DATA_LOCK) {
            State current = state(projectId);
            if (current == null || !current.active()) return false;
            LocalDate day = today.get();
            return save(current.updated(Status.PAUSED, current.draft, day,
                    current.history, closePeriod(current, day)));
        }
    }

    /**
     * Stores in-progress text for the step the project is on, which must equal completedSteps,
     * e.g. 2 when two steps are done. Returns false for inactive or unknown projects, null text,
     * or text identical to the saved draft, so an unchanged draft causes no write and no new
     * lastActivityAt.
     */
    boolean setDraft(String projectId, int step, String text) {
        synchronized (DATA_LOCK) {
            State current = state(projectId);
            if (!canEditStep(current, step) || text == null || current.draft.equals(text)) return false;
            return save(current.updated(Status.ACTIVE, text, today.get(), current.history,
                    current.periods));
        }
    }

    /**
     * Records the answer for the current step: step must equal completedSteps and be below
     * totalSteps, and the text needs a non-space character.
     */
    boolean completeStep(String projectId, int step, int totalSteps, String text) {
        synchronized (DATA_LOCK) {
            State current = state(projectId);
            if (!canEditStep(current, step) || step >= totalSteps
                    || text == null || text.trim().isEmpty()) return false;
            LocalDate day = today.get();
            List<Completion> history = new ArrayList<>(current.history);
            history.add(new Completion(day, text));
            // step equals the old history size and is below totalSteps, so the new size can reach
            // totalSteps but never pass it; reaching it, e.g. step 9 of 10, finishes the project
            // and closes its open period. The draft is cleared on every completion.
            boolean finished = history.size() == totalSteps;
            return save(current.updated(finished ? Status.FINISHED : Status.ACTIVE, "",
                    day, history, finished ? closePeriod(current, day) : current.periods));
        }
    }

    /**
     * A null state counts as nothing done, completions above totalSteps are clamped, and a
     * negative totalSteps acts as zero. With nothing left, all dates are null, estimatedDays is -1
     * and milestoneStep equals the completed count.
     */
    Pace pace(State state, int totalSteps) {
        int goal = Math.max(0, totalSteps);
        int completed = state == null ? 0 : Math.min(goal, state.completedSteps);
        int remaining = goal - completed;
        if (remaining == 0) return new Pace(0, null, -1, null, completed, null);

        LocalDate day = today.get();
        // A completion dated today uses up today's step, so new steps begin tomorrow: 3 steps left
        // with one done today gives onePerDay as tomorrow plus 2 days.
        LocalDate earliest = state != null && startedStepToday(state, day) ? day.plusDays(1) : day;
        LocalDate onePerDay = earliest.plusDays(remaining - 1L);
        LocalDate realistic = null;
        int realisticDays = -1;
        // The rate estimate needs an active project with at least three completions dated today or
        // earlier, spread over at least two distinct days, and at least as many active days as
        // completion days.
        if (state != null && state.active() && completed >= 3) {
            LocalDate rateDay = day;
            Set<LocalDate> days = new HashSet<>();
            int recentSteps = 0;
            for (Completion completion : state.history) {
                if (!completion.date.isAfter(rateDay)) { days.add(completion.date); recentSteps++; }
            }
            if (recentSteps >= 3 && days.size() >= 2) {
                long availableDays = activeDaysThrough(state, rateDay);
                if (availableDays >= days.size()) {
                    // Scales active days per step to the steps left, rounding up: 6 steps over 10
                    // active days with 4 left gives ceil(4 × 10 / 6) = 7, so the estimate is today
                    // plus 7 days.
                    realisticDays = (int) Math.ceil((double) remaining * availableDays / recentSteps);
                    realistic = rateDay.plusDays(realisticDays);
                }
            }
        }
        // Long projects show only the next four-step checkpoint as the milestone.
        boolean longProject = totalSteps > LONG_PROJECT_STEPS || realisticDays > LONG_PROJECT_STEPS;
        int shownStep = goal;
        if (longProject) {
            // Next multiple of four strictly above completed, capped at the goal: 5 done gives 8,
            // 8 done gives 12, and 18 done of 20 gives 20.
            long nextCheckpoint = (completed / STEPS_PER_CHECKPOINT + 1L) * STEPS_PER_CHECKPOINT;
            shownStep = (int) Math.min(goal, nextCheckpoint);
        }
        // One step per day from earliest reaches shownStep on this date; for a short project
        // shownStep is the goal, so this equals onePerDay.
        LocalDate shownDate = earliest.plusDays(shownStep - completed - 1L);
        return new Pace(remaining, onePerDay, realisticDays, realistic, shownStep, shownDate);
    }

    private static boolean startedStepToday(State state, LocalDate day) {
        for (Completion completion : state.history) if (completion.date.equals(day)) return true;
        return false;
    }

    /**
     * Counts distinct calendar days covered by the periods up to latestDay, clipping open or later
     * ends to it. Sorting by start and tracking the last counted epoch day keeps overlaps from
     * counting twice: periods on days 1–5 and 4–8 give 5 + 3 = 8. counted starts at
     * Long.MIN_VALUE, so counted + 1 can't overflow.
     */
    private static long activeDaysThrough(State state, LocalDate latestDay) {
        List<ActivePeriod> periods = new ArrayList<>(state.periods);
        periods.sort(Comparator.comparing(period -> period.start));
        long total = 0, counted = Long.MIN_VALUE;
        for (ActivePeriod period : periods) {
            long first = Math.max(counted + 1L, period.start.toEpochDay());
            LocalDate periodEnd = period.end == null || period.end.isAfter(latestDay)
                    ? latestDay : period.end;
            long last = periodEnd.toEpochDay();
            // A period inside the range already counted, or starting after latestDay, adds nothing
            // and leaves counted unchanged.
            if (last >= first) {
                total += last - first + 1L;
                counted = last;
            }
        }
        return total;
    }

    /**
     * Ids must be non-null, hold a non-space character and contain no '|'; states() applies the
     * same check to stored keys.
     */
    private static boolean validId(String projectId) {
        return projectId != null && !projectId.trim().isEmpty() && projectId.indexOf('|') < 0;
    }

    private static boolean canEditStep(State state, int step) {
        return state != null && state.active() && state.completedSteps == step;
    }

    /**
     * Replaces the last period with a closed copy, so the list must be non-empty, which decode and
     * start ensure. An end earlier than the start, as when the supplied day moves backwards, is
     * clamped to the start.
     */
    private static List<ActivePeriod> closePeriod(State state, LocalDate day) {
        List<ActivePeriod> periods = new ArrayList<>(state.periods);
        ActivePeriod last = periods.get(periods.size() - 1);
        periods.set(periods.size() - 1, new ActivePeriod(last.start,
                day.isBefore(last.start) ? last.start : day));
        return periods;
    }

    /**
     * Writes the whole state under the project id, with completions and periods as two-element
     * arrays and JSON null for an open end. apply() updates the in-memory preferences at once and
     * writes to disk later, so a following state() call sees the change; only a JSONException
     * gives false.
     */
    private boolean save(State state) {
        try {
            JSONObject root = new JSONObject()
                    .put("status", state.status.name())
                    .put("draft", state.draft)
                    .put("startedOn", state.startedOn.toString())
                    .put("lastActivityOn", state.lastActivityOn.toString())
                    .put("lastActivityAt", state.lastActivityAt);
            JSONArray completions = new JSONArray();
            for (Completion completion : state.history) {
                completions.put(new JSONArray().put(completion.date.toString())
                        .put(completion.response));
            }
            JSONArray periods = new JSONArray();
            for (ActivePeriod period : state.periods) {
                periods.put(new JSONArray().put(period.start.toString())
                        .put(period.end == null ? JSONObject.NULL
                                : period.end.toString()));
            }
            root.put("history", completions).put("periods", periods);
            preferences.edit().putString(state.projectId, root.toString()).apply();
            return true;
        } catch (JSONException ignored) { return false; }
    }

    /**
     * Any missing key, bad date or unknown status name gives null rather than an exception;
     * callers treat that as no entry, so start() would overwrite it with a fresh state.
     */
    private static State decode(String projectId, String raw) {
        if (raw == null) return null;
        try {
            JSONObject root = new JSONObject(raw);
            Status status = Status.valueOf(root.getString("status"));
            LocalDate started = LocalDate.parse(root.getString("startedOn"));
            LocalDate lastActivity = LocalDate.parse(root.getString("lastActivityOn"));
            JSONArray array = root.getJSONArray("history");
            List<Completion> history = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONArray pair = array.getJSONArray(i);
                history.add(new Completion(LocalDate.parse(pair.getString(0)),
                        pair.getString(1)));
            }
            JSONArray periodArray = root.getJSONArray("periods");
            // Every state keeps at least one period, which closePeriod relies on.
            if (periodArray.length() == 0) return null;
            List<ActivePeriod> periods = new ArrayList<>();
            for (int i = 0; i < periodArray.length(); i++) {
                JSONArray pair = periodArray.getJSONArray(i);
                LocalDate start = LocalDate.parse(pair.getString(0));
                LocalDate end = pair.isNull(1) ? null : LocalDate.parse(pair.getString(1));
                // Only the last period of an ACTIVE project may be open; any other null end
                // rejects the entry, and the check after the loop requires that last period of an
                // ACTIVE project to be open.
                boolean activeTail = status == Status.ACTIVE && i == periodArray.length() - 1;
                if (end == null && !activeTail) return null;
                periods.add(new ActivePeriod(start, end));
            }
            if (status == Status.ACTIVE && periods.get(periods.size() - 1).end != null) return null;
            // optString turns a missing draft into an empty string.
            return new State(projectId, status, root.optString("draft"), started,
                    lastActivity, root.getLong("lastActivityAt"), history, periods);
        } catch (JSONException | DateTimeParseException | IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * One project's stored progress with final fields; every change builds a new State through
     * updated or the constructor, and the lists are held as passed, so callers copy before
     * altering them.
     */
    static final class State {
        final String projectId;
        private final Status status;
        final String draft;
        final LocalDate startedOn;
        final LocalDate lastActivityOn;
        private final long lastActivityAt;
        private final List<Completion> history;
        private final List<ActivePeriod> periods;
        /**
         * Equals history size, which is also the zero-based index of the step now open for
         * editing.
         */
        final int completedSteps;
        final LocalDate lastCompletedOn;

        private State(String projectId, Status status, String draft, LocalDate startedOn,
                      LocalDate lastActivityOn, long lastActivityAt, List<Completion> history,
                      List<ActivePeriod> periods) {
            this.projectId = projectId;
            this.status = status;
            this.draft = draft;
            this.startedOn = startedOn;
            this.lastActivityOn = lastActivityOn;
            this.lastActivityAt = lastActivityAt;
            this.history = history;
            this.periods = periods;
            completedSteps = history.size();
            lastCompletedOn = history.isEmpty() ? null : history.get(history.size() - 1).date;
        }

        boolean active() { return status == Status.ACTIVE; }
        boolean finished() { return status == Status.FINISHED; }
        /**
         * Returns the stored answer for a zero-based step, or an empty string when the index is
         * out of range.
         */
        String response(int index) {
            return index >= 0 && index < history.size() ? history.get(index).response : "";
        }
        void addCompletedDates(Set<LocalDate> output) {
            for (Completion completion : history) output.add(completion.date);
        }
        /**
         * Keeps the id and startedOn, and stamps activityDay plus the current wall-clock millis.
         */
        private State updated(Status status, String draft, LocalDate activityDay,
                              List<Completion> history, List<ActivePeriod> periods) {
            return new State(projectId, status, draft, startedOn, activityDay,
                    System.currentTimeMillis(), history, periods);
        }
    }

    /**
     * onePerDayDays always equals remainingSteps, since one step per day needs that many days;
     * estimatedDays is -1 when no rate estimate was possible.
     */
    static final class Pace {
        final int remainingSteps, onePerDayDays, estimatedDays, milestoneStep;
        final LocalDate onePerDayFinish, estimatedFinish, milestoneFinish;
        private Pace(int remaining, LocalDate onePerDayFinish, int estimatedDays,
                     LocalDate estimatedFinish, int milestoneStep, LocalDate milestoneFinish) {
            remainingSteps = remaining;
            onePerDayDays = remaining;
            this.onePerDayFinish = onePerDayFinish;
            this.estimatedDays = estimatedDays;
            this.estimatedFinish = estimatedFinish;
            this.milestoneStep = milestoneStep;
            this.milestoneFinish = milestoneFinish;
        }
    }

    private static final class Completion {
        final LocalDate date; final String response;
        Completion(LocalDate date, String response) { this.date = date; this.response = response; }
    }

    /** The open period of an active project is stored with a null end. */
    private static final class ActivePeriod {
        final LocalDate start, end;
        ActivePeriod(LocalDate start, LocalDate end) { this.start = start; this.end = end; }
    }

    private enum Status { ACTIVE, PAUSED, FINISHED }
}
