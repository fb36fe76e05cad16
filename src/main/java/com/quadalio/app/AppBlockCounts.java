/*
 * Counts, per package name, how often record is called, persisting each total in a private
 * preferences file; snapshot copies out every positive count.
 */
package com.quadalio.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** Per-app block counts kept in private shared preferences. */
final class AppBlockCounts {
    private final SharedPreferences prefs;

    AppBlockCounts(Context context) {
        prefs = context.getSharedPreferences("app_block_counts", Context.MODE_PRIVATE);
    }

    void record(String packageName) {
        long current = prefs.getLong(packageName, 0);
        // Stops at Long.MAX_VALUE so the count never overflows; apply writes asynchronously.
        if (current < Long.MAX_VALUE) prefs.edit().putLong(packageName, current + 1).apply();
    }

    Map<String, Long> snapshot() {
        Map<String, Long> counts = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Entries that are not positive longs are skipped.
            if (entry.getValue() instanceof Long && (Long) entry.getValue() > 0) {
                counts.put(entry.getKey(), (Long) entry.getValue());
            }
        }
        return counts;
    }
}
