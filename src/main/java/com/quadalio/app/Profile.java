/*
 * Stores the learner's profile in the private "profile" SharedPreferences file: a ready flag,
 * role, trimmed subject, learning mix name, topic set and a one-shot flag for pending app-limit
 * setup. Until a save or setPriorityTopics writes topics, they fall back to the "topics" set kept
 * in the separate "planner" preferences.
 */
package com.quadalio.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class Profile {
    static final String STUDENT = "Student";
    static final String WORK = "Working";
    static final String FLEXIBLE = "Flexible schedule";

    private final SharedPreferences prefs;
    private final SharedPreferences previousPlanner;

    Profile(Context context) {
        prefs = context.getSharedPreferences("profile", Context.MODE_PRIVATE);
        previousPlanner = context.getSharedPreferences("planner", Context.MODE_PRIVATE);
    }

    boolean ready() { return prefs.getBoolean("ready", false); }
    boolean appLimitsSetupPending() { return prefs.getBoolean("appLimitsSetupPending", false); }
    void finishAppLimitsSetup() { prefs.edit().remove("appLimitsSetupPending").apply(); }
    boolean welcomeSeen() { return prefs.getBoolean("welcomeSeen", false); }
    void markWelcomeSeen() { prefs.edit().putBoolean("welcomeSeen", true).apply(); }
    String role() { return prefs.getString("role", ""); }
    String subject() { return prefs.getString("subject", ""); }
    LearningMix learningMix() { return LearningMix.read(prefs.getString("learningMix", "")); }

    Set<String> priorityTopics() {
        // The planner set is only the default, so it shows until the profile stores its own; both
        // paths return a fresh HashSet that callers may modify.
        Set<String> defaults = previousPlanner.getStringSet("topics", Collections.emptySet());
        return new HashSet<>(prefs.getStringSet("topics", defaults));
    }

    void setPriorityTopics(Set<String> topics) {
        prefs.edit().putStringSet("topics", new HashSet<>(topics)).apply();
    }

    void save(String role, String subject, Set<String> topics, boolean limitSetup) {
        // Reuses the stored learning mix, so callers that only change role, subject and topics do
        // not reset it.
        save(role, subject, topics, learningMix(), limitSetup);
    }

    void save(String role, String subject, Set<String> topics, LearningMix mix, boolean limitSetup) {
        // One batch: ready becomes true with the other fields.
        prefs.edit().putBoolean("ready", true).putString("role", role).putString("subject", subject.trim())
                .putString("learningMix", mix.name()).putStringSet("topics", new HashSet<>(topics))
                .putBoolean("appLimitsSetupPending", limitSetup).apply();
    }
}
