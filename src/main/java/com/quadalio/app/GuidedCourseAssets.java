/*
 * Loads the built-in guided courses from JSON files in the "courses" asset directory into a map
 * keyed by project path. load lists and sorts the files and hands each .json stream to read. read
 * parses a JSON array of entries and builds each one with parseCourse, which checks the path
 * against ProjectMap and builds the lessons with parseLesson. The small helpers text and integer
 * validate every field. A file that fails any check is logged and skipped as a whole, so a bad
 * file leaves the courses from the other files in place.
 */
package com.quadalio.app;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class GuidedCourseAssets {
    private static final String TAG = "GuidedCourseAssets";
    private static final String DIRECTORY = "courses";

    private GuidedCourseAssets() {
    }

    /**
     * Never throws; a listing error or a null listing gives an empty map. Sorting the names fixes
     * the load order, so the LinkedHashMap keeps courses in file-name order and then in entry
     * order within each file.
     */
    static Map<String, LearningProjects.Project> load(AssetManager assets) {
        Map<String, LearningProjects.Project> courses =
                new LinkedHashMap<>();
        // Course IDs are tracked apart from the path keys because two different paths can derive
        // the same ID (see parseCourse).
        Set<String> identifiers = new HashSet<>();
        String[] files;
        try {
            files = assets.list(DIRECTORY);
        } catch (IOException error) {
            Log.e(TAG, "Unable to list built-in courses", error);
            return courses;
        }
        if (files == null) {
            return courses;
        }
        Arrays.sort(files);
        for (String name : files) {
            if (!name.endsWith(".json")) {
                continue;
            }
            try (InputStream input = assets.open(DIRECTORY + "/" + name)) {
                Map<String, LearningProjects.Project> read = read(input);
                for (Map.Entry<String, LearningProjects.Project> entry : read.entrySet()) {
                    // Every entry is checked before putAll, so a file with any clash adds nothing
                    // at all instead of being half merged.
                    if (courses.containsKey(entry.getKey())
                            || identifiers.contains(entry.getValue().id)) {
                        throw new JSONException(
                                "Duplicate guided course " + entry.getKey());
                    }
                }
                courses.putAll(read);
                for (LearningProjects.Project course : read.values()) {
                    identifiers.add(course.id);
                }
            } catch (IOException | JSONException | IllegalArgumentException error) {
                Log.e(TAG, "Unable to load built-in courses from " + name, error);
            }
        }
        return courses;
    }

    /**
     * Reads the whole stream as UTF-8 text before parsing, because JSONArray needs the full
     * document; the stream is not closed here, and load closes it with try-with-resources.
     */
    static Map<String, LearningProjects.Project> read(InputStream input)
            throws IOException, JSONException {
        StringBuilder builder = new StringBuilder();
        InputStreamReader reader = new InputStreamReader(
                input, StandardCharsets.UTF_8);
        char[] buffer = new char[4096];
        int read;
        while ((read = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, read);
        }
        Map<String, LearningProjects.Project> courses =
                new LinkedHashMap<>();
        Set<String> identifiers = new HashSet<>();
        JSONArray entries = new JSONArray(builder.toString());
        for (int index = 0; index < entries.length(); index++) {
            JSONObject entry = entries.getJSONObject(index);
            // The path is read outside the try because it is the prefix for later error messages;
            // a missing or blank path fails without a prefix.
            String branch = text(entry.get("path"), "path");
            try {
                LearningProjects.Project course = parseCourse(branch, entry);
                // Rejects a path repeated in this file, an ID already derived from another entry
                // here, and an ID for which LearningProjects.find returns a project.
                if (courses.containsKey(branch)
                        || !identifiers.add(course.id)
                        || LearningProjects.find(course.id) != null) {
                    throw new JSONException("Duplicate guided course ID "
                            + course.id);
                }
                courses.put(branch, course);
            } catch (JSONException | IllegalArgumentException error) {
                throw new JSONException(
                        branch + " — " + error.getMessage());
            }
        }
        return courses;
    }

    private static LearningProjects.Project parseCourse(
            String branch, JSONObject entry) throws JSONException {
        // The trail needs at least two nodes: the title of the top node becomes the course's
        // second argument, and the last node is the project.
        List<ProjectMap.Node> trail = ProjectMap.trail(branch);
        if (trail.size() < 2) {
            throw new JSONException("Unknown project path");
        }
        ProjectMap.Node project = trail.get(trail.size() - 1);
        // Only a leaf with no children and no courseId yet can receive a built-in course.
        if (!project.children.isEmpty() || !project.courseId.isEmpty()) {
            throw new JSONException("Expected an unpublished project leaf");
        }
        // Example: "Math/Ratio Basics" and "Math/ratio-basics" both give "map-math--ratio-basics",
        // which read and load then reject as a duplicate.
        String identifier = "map-" + branch.toLowerCase(Locale.ROOT)
                .replace(' ', '-').replace("/", "--");
        // toLowerCase keeps punctuation and accented letters, so this catches any character other
        // than ASCII lowercase letters, digits and hyphens.
        if (!identifier.matches("[a-z0-9-]+")) {
            throw new JSONException("Invalid project ID");
        }
        String outcome = text(entry.get("outcome"), "outcome");
        String why = text(entry.get("why"), "why");
        // Both resource fields are optional and default to empty text.
        String resourceLabel = entry.has("resourceLabel")
                ? text(entry.get("resourceLabel"), "resourceLabel") : "";
        String resourceUrl = entry.has("resourceUrl")
                ? text(entry.get("resourceUrl"), "resourceUrl") : "";
        // A resource needs both a label and a URL, or neither.
        if (!resourceLabel.isEmpty() == resourceUrl.isEmpty()
                || !resourceUrl.isEmpty() && !validResource(resourceUrl)) {
            throw new JSONException(
                    "Expected a label and a valid HTTPS resource URL");
        }
        // Each lesson is a positional array rather than an object; an empty lessons array passes
        // here and gives zero steps.
        JSONArray lessons = entry.getJSONArray("lessons");
        LearningProjects.Step[] steps = new LearningProjects.Step[lessons.length()];
        for (int index = 0; index < steps.length; index++) {
            steps[index] = parseLesson(lessons.getJSONArray(index));
        }
        return LearningProjects.course(identifier, trail.get(0).title,
                project.title, outcome, why, resourceLabel,
                resourceUrl, steps);
    }

    private static LearningProjects.Step parseLesson(JSONArray values)
            throws JSONException {
        // Fields by position: 0 title, 1 minutes, 2 concept, 3 worked example, 4 prompt, 5 options
        // array, 6 correct index, 7 hint, 8 feedback.
        if (values.length() != 9) {
            throw new JSONException("Expected nine fields per lesson");
        }
        String title = text(values.get(0), "lesson title");
        int minutes = integer(values.get(1), "minutes");
        if (minutes < 1 || minutes > 120) {
            throw new JSONException(
                    "Expected a lesson from 1 to 120 minutes");
        }
        JSONArray options = values.getJSONArray(5);
        String[] choices = new String[options.length()];
        Set<String> unique = new HashSet<>();
        for (int option = 0; option < choices.length; option++) {
            choices[option] = text(options.get(option), "option");
            // Options are compared without case, so "Yes" and "yes" in one lesson fail.
            if (!unique.add(choices[option].toLowerCase(Locale.ROOT))) {
                throw new JSONException("Duplicate lesson option");
            }
        }
        return LearningProjects.lesson(title, minutes,
                text(values.get(2), "concept"), text(values.get(3), "worked example"),
                text(values.get(4), "prompt"), choices,
                integer(values.get(6), "correct index"),
                text(values.get(7), "hint"), text(values.get(8), "feedback"));
    }

    private static String text(Object value, String name)
            throws JSONException {
        // Trims surrounding spaces, so "  Lamp " gives "Lamp"; numbers, null and blank strings all
        // fail.
        if (value instanceof String) {
            String text = ((String) value).trim();
            if (!text.isEmpty()) {
                return text;
            }
        }
        throw new JSONException("Expected text for " + name);
    }

    private static int integer(Object value, String name)
            throws JSONException {
        // Accepts 5 and 5.0 but not 5.5; a Long of 3000000000 also fails, because intValue wraps
        // it to a different value than doubleValue.
        if (value instanceof Number
                && ((Number) value).doubleValue()
                == ((Number) value).intValue()) {
            return ((Number) value).intValue();
        }
        throw new JSONException("Expected an integer for " + name);
    }

    private static boolean validResource(String text) {
        URI uri = URI.create(text);
        return "https".equals(uri.getScheme()) && uri.getHost() != null
                && uri.getUserInfo() == null;
    }
}
