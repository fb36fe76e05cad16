/*
 * Keeps learning progress from several SharedPreferences stores in sync with a cloud copy by
 * reducing them to one versioned JSON replica of stamped per-key records, per-device time
 * contributions and a completion history set. captureReplica diffs the live stores against the
 * replica saved in the metadata store, stamps each changed key and saves the result. mergeReplicas
 * combines two replicas deterministically, and apply projects a merged replica back onto the
 * stores. The metadata store holds the bound account, this device's id, the last saved replica and
 * a pending projection. A pending projection is replayed by the constructor and by every capture
 * before anything else is read.
 */
package com.quadalio.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.LongSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SyncProgressData {
    /**
     * decode rejects any replica whose "version" differs from this, and encode always writes it.
     */
    private static final int VERSION = 1;
    private static final String META = "progress_sync";
    private static final String OWNER = "owner";
    private static final String DEVICE = "device";
    private static final String REPLICA = "replica";
    /**
     * Holds a merged replica while its projection onto the live stores is in progress; it is
     * removed only after every store has been written.
     */
    private static final String PENDING = "pending_projection";
    /**
     * Read as a fallback source of topics and completion history, and watched for changes, but
     * never written by this class.
     */
    private static final String LEGACY = "planner";
    private static final String HISTORY = "history";
    private static final String COMPLETIONS = "learning_progress";
    private static final String TIME = "learning_time";
    /**
     * Each store has its own rule in validRecord; "revision" is read and written as a single JSON
     * array under "cards" rather than one entry per key.
     */
    private static final String[] RECORD_STORES = {
            "profile",
            "lesson_responses",
            "learning_ratings",
            "project_progress",
            "revision",
            "quick_practice",
            "book_reading"
    };

    private final Context context;
    private final SharedPreferences metadata;
    /**
     * Supplies the current time in milliseconds to Replica.nextStamp; the second constructor
     * accepts any LongSupplier in place of the system clock.
     */
    private final LongSupplier clock;

    SyncProgressData(Context context) {
        this(context, System::currentTimeMillis);
    }

    SyncProgressData(Context context, LongSupplier clock) {
        this.context = context.getApplicationContext();
        this.metadata = preferences(META);
        this.clock = clock;
        // A failed replay leaves PENDING stored, so the next captureReplica calls
        // recoverProjection again before it reads anything.
        try {
            recoverProjection();
        } catch (JSONException ignored) {
            // The pending projection is retried by the next capture.
        }
    }

    /**
     * An empty stored owner means no account is bound yet; the first captureReplica that saves a
     * replica binds the email passed to it.
     */
    boolean canUseAccount(String email) {
        if (email == null || email.isEmpty()) {
            return false;
        }
        String owner = metadata.getString(OWNER, "");
        return owner.isEmpty() || owner.equals(email);
    }

    /**
     * Listens on every store that a capture reads. Android caches SharedPreferences per name, so
     * unlisten reaches the same instances, and because listeners are held weakly the caller must
     * keep its own reference.
     */
    void listen(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        for (String name : watchedStores()) {
            preferences(name).registerOnSharedPreferenceChangeListener(listener);
        }
    }

    void unlisten(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        for (String name : watchedStores()) {
            preferences(name).unregisterOnSharedPreferenceChangeListener(listener);
        }
    }

    String capture(String email) throws JSONException {
        return captureReplica(email).encode();
    }

    /**
     * Stamps from importedStamp are 0 for profile keys, so raising non-null profile values to 1
     * makes them win in newest over stamp-0 profile records from another replica. For example, a
     * local role at stamp 1 beats a cloud role at stamp 0. Null values keep stamp 0, and nothing
     * is persisted.
     */
    static String seedFirstBackup(String replica) throws JSONException {
        Replica seeded = Replica.decode(replica);
        seeded.records.get("profile").replaceAll((key, record) ->
                record.stamp == 0 && record.value != null
                        ? new Record(1, record.device, record.value)
                        : record);
        return seeded.encode();
    }

    /**
     * Pure and static: neither input is read from or written to any store.
     */
    static String merge(String local, String cloud) throws JSONException {
        return mergeReplicas(Replica.decode(local), Replica.decode(cloud)).encode();
    }

    /**
     * Merges a fresh local capture with the cloud replica and projects the result as a write-ahead
     * sequence. PENDING is stored first, then the live stores are written, then REPLICA is
     * replaced and PENDING cleared. If the process stops part way, recoverProjection replays the
     * same replica.
     */
    String apply(String email, String cloud) throws JSONException {
        Replica imported = Replica.decode(cloud);
        Replica merged = mergeReplicas(captureReplica(email), imported);
        String encoded = merged.encode();
        // captureReplica has just saved the local capture as REPLICA, so equality means the cloud
        // added nothing and no store needs writing.
        if (encoded.equals(metadata.getString(REPLICA, null))) {
            return encoded;
        }
        metadata.edit().putString(PENDING, encoded).apply();
        writeProgress(merged);
        finishProjection(encoded);
        return encoded;
    }

    /**
     * Throws IllegalStateException when canUseAccount rejects the email, and JSONException when
     * the saved or pending replica cannot be decoded.
     */
    private Replica captureReplica(String email) throws JSONException {
        if (!canUseAccount(email)) {
            throw new IllegalStateException("Progress is linked to another account.");
        }
        // Replaying first makes the live stores reflect the last merge, so the diff below does not
        // treat an unfinished projection as local edits.
        recoverProjection();
        String saved = metadata.getString(REPLICA, null);
        Replica replica = Replica.decode(saved);
        String device = metadata.getString(DEVICE, "");
        if (device.isEmpty()) {
            device = UUID.randomUUID().toString();
        }
        long currentTime = clock.getAsLong();
        // All changes in one capture share this stamp, which is later than every stamp already
        // seen and no earlier than now. With latest 1000 and clock 900 it is 1001; with clock 5000
        // it is 5000.
        long stamp = replica.nextStamp(currentTime);

        Map<String, Map<String, Object>> records = readRecords();
        // History only grows: entries removed from the live sets stay in the replica.
        readCompletions(replica.history);
        readTime(replica, device);
        for (String store : RECORD_STORES) {
            Map<String, Record> existing = replica.records.get(store);
            Map<String, Object> current = records.get(store);
            for (String key : union(existing.keySet(), current.keySet())) {
                Record record = existing.get(key);
                Object liveValue = current.get(key);
                // A key missing from the live store reads as null, so a removed value becomes a
                // null-valued record that acts as a deletion. A key absent on both sides is
                // skipped.
                if (Objects.equals(record == null ? null : record.value, liveValue)) {
                    continue;
                }
                // Without a saved replica, stamps are derived from the values themselves;
                // otherwise changes get the replica's next monotonic stamp.
                long nextStamp = saved == null ? importedStamp(store, liveValue) : stamp;
                existing.put(key, new Record(nextStamp, device, liveValue));
                // Raising latest keeps the next capture's stamp above imported stamps, which may
                // exceed the shared stamp.
                replica.latest = Math.max(replica.latest, nextStamp);
            }
        }

        String encoded = replica.encode();
        // Skipping an unchanged replica avoids a preferences write, and with it a change
        // notification, on every capture.
        if (!encoded.equals(saved)) {
            metadata.edit().putString(OWNER, email).putString(DEVICE, device).putString(REPLICA, encoded).apply();
        }
        return replica;
    }

    /**
     * Replaying is repeatable because writeProgress only writes values that differ from the live
     * ones.
     */
    private void recoverProjection() throws JSONException {
        String pending = metadata.getString(PENDING, null);
        if (pending == null) {
            return;
        }
        writeProgress(Replica.decode(pending));
        finishProjection(pending);
    }

    /**
     * One edit replaces REPLICA and clears PENDING together, so the saved replica and the end of
     * the projection are recorded at the same time.
     */
    private void finishProjection(String replica) {
        metadata.edit().putString(REPLICA, replica).remove(PENDING).apply();
    }

    /**
     * Revision cards are keyed by their "id", and a duplicate id keeps the later card. Other
     * stores are read in sorted key order and entries failing validRecord are dropped. Profile
     * topics, stored as a string set, are converted to a sorted JSON array string so they compare
     * equal to the replica's stored string.
     */
    private Map<String, Map<String, Object>> readRecords() throws JSONException {
        Map<String, Map<String, Object>> records = new LinkedHashMap<>();
        for (String store : RECORD_STORES) {
            Map<String, Object> values = new LinkedHashMap<>();
            records.put(store, values);
            if ("revision".equals(store)) {
                JSONArray cards = new JSONArray(preferences(store).getString("cards", "[]"));
                for (int index = 0; index < cards.length(); index++) {
                    JSONObject card = cards.getJSONObject(index);
                    values.put(card.getString("id"), card.toString());
                }
                continue;
            }
            Map<String, ?> all = preferences(store).getAll();
            for (String key : new TreeSet<>(all.keySet())) {
                Object value = all.get(key);
                if ("profile".equals(store) && "topics".equals(key) && value instanceof Set<?>) {
                    value = encodedTopics((Set<?>) value);
                }
                if (validRecord(store, key, value)) {
                    values.put(key, value);
                }
            }
        }

        Map<String, Object> profile = records.get("profile");
        Object legacyTopics = preferences(LEGACY).getAll().get("topics");
        // The legacy store supplies topics only when the profile store has none.
        if (!profile.containsKey("topics") && legacyTopics instanceof Set<?>) {
            profile.put("topics", encodedTopics((Set<?>) legacyTopics));
        }
        return records;
    }

    /**
     * Non-string members are dropped and the rest sorted, so the same set always yields the same
     * string; for example, {"b","a"} gives ["a","b"].
     */
    private static String encodedTopics(Set<?> rawTopics) {
        Set<String> topics = new TreeSet<>();
        for (Object topic : rawTopics) {
            if (topic instanceof String) {
                topics.add((String) topic);
            }
        }
        return new JSONArray(topics).toString();
    }

    private void readCompletions(Set<String> history) {
        history.addAll(preferences(COMPLETIONS).getStringSet(HISTORY, Collections.emptySet()));
        history.addAll(preferences(LEGACY).getStringSet(HISTORY, Collections.emptySet()));
    }

    /**
     * The live time store holds one total per key, while the replica keeps per-device
     * contributions. Only the excess of the live total over the sum of all contributions is
     * credited to this device. With contributions {A:30, B:20} and a live total of 80, this device
     * gains 30; with 40, nothing changes.
     */
    private void readTime(Replica replica, String device) {
        for (Map.Entry<String, ?> entry : preferences(TIME).getAll().entrySet()) {
            if (progressKey(entry.getKey()) && entry.getValue() instanceof Long) {
                long local = (Long) entry.getValue();
                if (local <= 0) {
                    continue;
                }
                Map<String, Long> contributions = replica.time.computeIfAbsent(
                        entry.getKey(), unused -> new LinkedHashMap<>());
                long missingTime = local - total(contributions);
                if (missingTime <= 0) {
                    continue;
                }
                contributions.put(device, add(contributions.getOrDefault(device, 0L), missingTime));
            }
        }
    }

    /**
     * History and timer totals are written only where they differ from the live values. Timer keys
     * that are absent from the replica are left untouched.
     */
    private void writeProgress(Replica replica) throws JSONException {
        SharedPreferences completions = preferences(COMPLETIONS);
        if (!replica.history.equals(completions.getStringSet(HISTORY, Collections.emptySet()))) {
            completions.edit().putStringSet(HISTORY, new TreeSet<>(replica.history)).apply();
        }

        SharedPreferences timers = preferences(TIME);
        SharedPreferences.Editor timerEditor = timers.edit();
        for (Map.Entry<String, Map<String, Long>> entry : replica.time.entrySet()) {
            long total = total(entry.getValue());
            if (total != timers.getLong(entry.getKey(), 0)) {
                timerEditor.putLong(entry.getKey(), total);
            }
        }
        timerEditor.apply();

        for (String store : RECORD_STORES) {
            if ("revision".equals(store)) {
                writeRevision(replica.records.get(store));
            } else {
                writeRecords(store, replica.records.get(store));
            }
        }
    }

    /**
     * An empty record map returns before writing, so a replica with no cards never clears the live
     * list. Cards with null values, which are deletions, are left out of the sorted array.
     */
    private void writeRevision(Map<String, Record> records) throws JSONException {
        if (records.isEmpty()) {
            return;
        }
        JSONArray cards = new JSONArray();
        for (String id : new TreeSet<>(records.keySet())) {
            Object value = records.get(id).value;
            if (value instanceof String) {
                cards.put(new JSONObject((String) value));
            }
        }
        SharedPreferences preferences = preferences("revision");
        String encoded = cards.toString();
        if (!encoded.equals(preferences.getString("cards", "[]"))) {
            preferences.edit().putString("cards", encoded).apply();
        }
    }

    /**
     * Topics go back to the string-set form that readRecords converted them from. A null value
     * removes the key, and values of other types are not written. Keys in the store that have no
     * record are left as they are.
     */
    private void writeRecords(String store, Map<String, Record> records) throws JSONException {
        SharedPreferences preferences = preferences(store);
        Map<String, ?> current = preferences.getAll();
        SharedPreferences.Editor editor = preferences.edit();
        for (Map.Entry<String, Record> entry : records.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue().value;
            if ("profile".equals(store) && "topics".equals(key) && value instanceof String) {
                value = stringSet(new JSONArray((String) value));
            }
            if (Objects.equals(current.get(key), value)) {
                continue;
            }
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Set<?>) {
                @SuppressWarnings("unchecked")
                Set<String> topics = (Set<String>) value;
                editor.putStringSet(key, topics);
            }
        }
        editor.apply();
    }

    private SharedPreferences preferences(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Covers the record stores plus completions, time and the legacy store.
     */
    private static List<String> watchedStores() {
        List<String> stores = new ArrayList<>();
        Collections.addAll(stores, RECORD_STORES);
        Collections.addAll(stores, COMPLETIONS, TIME, LEGACY);
        return stores;
    }

    /**
     * Record conflicts are resolved per key by newest. Time contributions take the per-device
     * maximum, which is correct because readTime only ever raises this device's own contribution.
     * For example, {A:30} and {A:20, B:10} give {A:30, B:10}, and merging the same replica again
     * changes nothing.
     */
    private static Replica mergeReplicas(Replica left, Replica right) throws JSONException {
        Replica result = new Replica();
        result.latest = Math.max(left.latest, right.latest);
        result.history.addAll(left.history);
        result.history.addAll(right.history);

        for (String store : RECORD_STORES) {
            Map<String, Record> leftRecords = left.records.get(store);
            Map<String, Record> rightRecords = right.records.get(store);
            for (String key : union(leftRecords.keySet(), rightRecords.keySet())) {
                Record record = newest(store, leftRecords.get(key), rightRecords.get(key));
                result.records.get(store).put(key, record);
            }
        }

        for (String key : union(left.time.keySet(), right.time.keySet())) {
            Map<String, Long> contributions = new LinkedHashMap<>();
            Map<String, Long> leftValues = left.time.getOrDefault(key, Collections.emptyMap());
            Map<String, Long> rightValues = right.time.getOrDefault(key, Collections.emptyMap());
            for (String device : union(leftValues.keySet(), rightValues.keySet())) {
                contributions.put(device, Math.max(
                        leftValues.getOrDefault(device, 0L),
                        rightValues.getOrDefault(device, 0L)));
            }
            result.time.put(key, contributions);
        }
        pauseExtraProjects(result);
        return result;
    }

    /**
     * Rules are tried in order: a missing side loses; project_progress prefers the longer
     * "history" array regardless of stamp; book_reading prefers the larger
     * ReadingProgress.importedStamp; then the larger stamp, the larger device id and the larger
     * string form of the value. A full tie returns left. For example, stamp 5 from "a" against
     * stamp 5 from "b" picks the "b" record.
     */
    private static Record newest(String store, Record left, Record right) throws JSONException {
        if (left == null) {
            return right;
        }
        if (right == null) {
            return left;
        }
        if ("project_progress".equals(store) && left.value != null && right.value != null) {
            int leftDays = new JSONObject((String) left.value).getJSONArray("history").length();
            int rightDays = new JSONObject((String) right.value).getJSONArray("history").length();
            if (leftDays != rightDays) {
                return leftDays > rightDays ? left : right;
            }
        }
        if ("book_reading".equals(store) && left.value instanceof String && right.value instanceof String) {
            int compared = Long.compare(
                    ReadingProgress.importedStamp(left.value),
                    ReadingProgress.importedStamp(right.value));
            if (compared != 0) {
                return compared > 0 ? left : right;
            }
        }
        int result = Long.compare(left.stamp, right.stamp);
        if (result == 0) {
            result = left.device.compareTo(right.device);
        }
        if (result == 0) {
            result = String.valueOf(left.value).compareTo(String.valueOf(right.value));
        }
        return result < 0 ? right : left;
    }

    /**
     * Keeps at most three ACTIVE projects, ranked by lastActivityAt descending and then by key.
     * The rest are paused and their last period is closed. With activity times 50, 40, 40, 30 and
     * 10, the projects at 30 and 10 are paused.
     */
    private static void pauseExtraProjects(Replica replica) throws JSONException {
        Map<String, Record> projects = replica.records.get("project_progress");
        List<ProjectEntry> activeProjects = new ArrayList<>();
        for (Map.Entry<String, Record> entry : projects.entrySet()) {
            if (entry.getValue().value == null) {
                continue;
            }
            // The project is parsed into a new object, so changing it does not alter the record it
            // came from.
            JSONObject project = new JSONObject((String) entry.getValue().value);
            if ("ACTIVE".equals(project.getString("status"))) {
                activeProjects.add(new ProjectEntry(entry.getKey(), project, entry.getValue()));
            }
        }
        activeProjects.sort(Comparator.comparingLong((ProjectEntry project) -> project.activityAt)
                .reversed()
                .thenComparing(project -> project.key));

        for (int index = 3; index < activeProjects.size(); index++) {
            ProjectEntry entry = activeProjects.get(index);
            JSONObject project = entry.data;
            JSONArray periods = project.getJSONArray("periods");
            JSONArray period = periods.getJSONArray(periods.length() - 1);
            String closingDate = project.getString("lastActivityOn");
            String periodStart = period.getString(0);
            // Dates compare as strings, so they must sort lexically; the period is never closed
            // before it starts.
            if (periodStart.compareTo(closingDate) > 0) {
                closingDate = periodStart;
            }
            period.put(1, closingDate);
            project.put("status", "PAUSED");
            // nextStamp(0) ignores the clock and gives latest plus one, so each paused record
            // outranks the record it replaces by stamp.
            replica.latest = replica.nextStamp(0);
            projects.put(entry.key, new Record(
                    replica.latest,
                    entry.record.device,
                    project.toString()));
        }
    }

    /**
     * Used only when there is no saved replica. Project records take lastActivityAt clamped at
     * zero, book records take ReadingProgress's stamp, and every other store takes 0.
     */
    private static long importedStamp(String store, Object value) throws JSONException {
        if ("project_progress".equals(store) && value instanceof String) {
            return Math.max(0, new JSONObject((String) value).getLong("lastActivityAt"));
        }
        if ("book_reading".equals(store)) {
            return ReadingProgress.importedStamp(value);
        }
        return 0;
    }

    /**
     * Empty keys and unknown stores are always rejected. Null is accepted by every known store,
     * and a null record marks a deletion.
     */
    private static boolean validRecord(String store, String key, Object value) {
        if (key.isEmpty()) {
            return false;
        }
        switch (store) {
            case "profile":
                return ("role".equals(key) || "subject".equals(key) || "topics".equals(key))
                        && (value == null || value instanceof String);
            case "quick_practice":
                return key.startsWith("weekReviewed:") && (value == null || Boolean.TRUE.equals(value));
            case "learning_ratings":
                return value == null || Integer.valueOf(1).equals(value)
                        || Integer.valueOf(-1).equals(value);
            case "lesson_responses":
                return (key.endsWith(".answer") || key.endsWith(".notes") || key.endsWith(".followUp"))
                        && (value == null || value instanceof String && !((String) value).isEmpty());
            case "revision":
            case "project_progress":
                return value == null || value instanceof String;
            case "book_reading":
                return value == null || ReadingProgress.validRecord(key, value);
            default:
                return false;
        }
    }

    private static Set<String> stringSet(JSONArray array) throws JSONException {
        Set<String> values = new TreeSet<>();
        for (int index = 0; index < array.length(); index++) {
            values.add(array.getString(index));
        }
        return values;
    }

    /**
     * Returns a sorted copy and leaves both inputs unchanged, so callers iterate keys in a stable
     * order.
     */
    private static Set<String> union(Set<String> left, Set<String> right) {
        Set<String> result = new TreeSet<>(left);
        result.addAll(right);
        return result;
    }

    private static Set<String> keys(JSONObject object) {
        Set<String> result = new TreeSet<>();
        object.keys().forEachRemaining(result::add);
        return result;
    }

    /**
     * Checks only the first '|': "a|b" passes, while "|b", "a|" and "ab" fail.
     */
    private static boolean progressKey(String key) {
        int separator = key.indexOf('|');
        return separator > 0 && separator < key.length() - 1;
    }

    private static long total(Map<String, Long> values) {
        long sum = 0;
        for (long value : values.values()) {
            sum = add(sum, value);
        }
        return sum;
    }

    /**
     * Caps at Long.MAX_VALUE instead of wrapping; for example, add(Long.MAX_VALUE - 1, 5) returns
     * Long.MAX_VALUE.
     */
    private static long add(long left, long right) {
        return left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }

    /**
     * One stamped value, together with the id of the device that set it; a null value marks a
     * deletion.
     */
    private static final class Record {
        final long stamp;
        final String device;
        final Object value;

        Record(long stamp, String device, Object value) {
            this.stamp = stamp;
            this.device = device;
            this.value = value;
        }
    }

    private static final class ProjectEntry {
        final String key;
        final JSONObject data;
        final Record record;
        /**
         * Read once at construction so the sort comparator does not parse JSON; a project without
         * "lastActivityAt" makes the constructor throw.
         */
        final long activityAt;

        ProjectEntry(String key, JSONObject data, Record record) throws JSONException {
            this.key = key;
            this.data = data;
            this.record = record;
            activityAt = data.getLong("lastActivityAt");
        }
    }

    /**
     * records maps store to key to Record, time maps progress key to device id to milliseconds,
     * and latest is the highest stamp the replica has seen or issued.
     */
    private static final class Replica {
        final Map<String, Map<String, Record>> records = new LinkedHashMap<>();
        final Map<String, Map<String, Long>> time = new LinkedHashMap<>();
        final Set<String> history = new TreeSet<>();
        long latest;

        Replica() {
            for (String store : RECORD_STORES) {
                records.put(store, new LinkedHashMap<>());
            }
        }

        long nextStamp(long currentTime) {
            return Math.max(add(latest, 1), currentTime);
        }

        /**
         * A null or empty string gives an empty replica with latest 0. Each record is a
         * three-element array of stamp, device id and value. Any malformed entry throws
         * JSONException rather than being skipped, so a bad replica is rejected whole.
         */
        static Replica decode(String json) throws JSONException {
            Replica result = new Replica();
            if (json == null || json.isEmpty()) {
                return result;
            }
            JSONObject root = new JSONObject(json);
            if (root.getInt("version") != VERSION) {
                throw new JSONException("Unsupported progress version");
            }
            result.history.addAll(stringSet(root.getJSONArray(HISTORY)));

            JSONObject records = root.getJSONObject("records");
            for (String store : RECORD_STORES) {
                // Only book_reading may be absent; a missing object for any other store throws.
                JSONObject values = "book_reading".equals(store)
                        ? records.optJSONObject(store)
                        : records.getJSONObject(store);
                if (values == null) {
                    continue;
                }
                for (String key : keys(values)) {
                    JSONArray line = values.getJSONArray(key);
                    long stamp = line.getLong(0);
                    String device = line.getString(1);
                    Object value = line.isNull(2) ? null : line.get(2);
                    if (!validRecord(store, key, value) || stamp < 0 || device.isEmpty()) {
                        throw new JSONException("Invalid progress entry");
                    }
                    validateValue(store, key, value);
                    result.records.get(store).put(key, new Record(stamp, device, value));
                    result.latest = Math.max(stamp, result.latest);
                }
            }

            JSONObject allTime = root.getJSONObject("time");
            for (String key : keys(allTime)) {
                if (!progressKey(key)) {
                    throw new JSONException("Invalid learning time key");
                }
                JSONObject values = allTime.getJSONObject(key);
                Map<String, Long> contributions = new LinkedHashMap<>();
                for (String device : keys(values)) {
                    long amount = values.getLong(device);
                    if (device.isEmpty() || amount <= 0) {
                        throw new JSONException("Invalid learning time contribution");
                    }
                    contributions.put(device, amount);
                }
                result.time.put(key, contributions);
            }
            return result;
        }

        /**
         * Calling each getter only checks that the field exists and has the right type, since each
         * throws JSONException otherwise. A revision card must also carry its own key as its "id".
         */
        private static void validateValue(String store, String key, Object value) throws JSONException {
            if (value == null) {
                return;
            }
            if ("topics".equals(key) && "profile".equals(store)) {
                stringSet(new JSONArray((String) value));
                return;
            }
            if ("revision".equals(store)) {
                JSONObject card = new JSONObject((String) value);
                if (!key.equals(card.getString("id"))) {
                    throw new JSONException("Mismatched revision card ID");
                }
                card.getString("topic");
                card.getString("question");
                card.getString("answer");
                card.getLong("dueDay");
                card.getInt("correctReviews");
                return;
            }
            if ("project_progress".equals(store)) {
                JSONObject progress = new JSONObject((String) value);
                progress.getJSONArray("history");
                progress.getJSONArray("periods");
                progress.getString("status");
                progress.getString("lastActivityOn");
                progress.getLong("lastActivityAt");
            }
        }

        /**
         * Keys are inserted in sorted order at every level, and history is already a sorted set,
         * so equal content yields an equal string; the string comparisons in apply and
         * captureReplica depend on this.
         */
        String encode() throws JSONException {
            JSONObject allRecords = new JSONObject();
            for (String store : RECORD_STORES) {
                JSONObject values = new JSONObject();
                Map<String, Record> storeRecords = records.get(store);
                for (String key : new TreeSet<>(storeRecords.keySet())) {
                    Record record = storeRecords.get(key);
                    values.put(key, new JSONArray()
                            .put(record.stamp)
                            .put(record.device)
                            .put(record.value == null ? JSONObject.NULL : record.value));
                }
                allRecords.put(store, values);
            }

            JSONObject allTime = new JSONObject();
            for (String key : new TreeSet<>(time.keySet())) {
                JSONObject contributions = new JSONObject();
                Map<String, Long> storedContributions = time.get(key);
                for (String device : new TreeSet<>(storedContributions.keySet())) {
                    contributions.put(device, storedContributions.get(device));
                }
                allTime.put(key, contributions);
            }
            return new JSONObject()
                    .put("version", VERSION)
                    .put(HISTORY, new JSONArray(history))
                    .put("records", allRecords)
                    .put("time", allTime)
                    .toString();
        }
    }
}
