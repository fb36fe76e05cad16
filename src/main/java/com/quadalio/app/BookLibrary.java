/*
 * Holds the in-app book catalog, answers lookups by id, and runs filtered, ranked searches over
 * it. The catalog starts as a fixed bundled set and can be widened once at startup from JSON
 * assets. initialize builds a new list and id map and publishes both through volatile fields, so
 * find and search run without locking. Each Book knows whether its text ships in assets, is
 * downloaded, or exists only on an outside page. A Book loads and checks its chapter list once,
 * before any chapter text is read. Chapters turns a chapter and scroll offset into a percentage of
 * the whole book.
 */
package com.quadalio.app;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BookLibrary {
    /**
     * ALL_GENRES and RECENT are filter choices, not genres a book can carry. readGenres strips
     * both from the data, and search gives each its own rule.
     */
    static final String ALL_GENRES = "All books";
    static final String ALL_SUBJECTS = "All subjects";
    static final String RECENT = "Recent books";
    static final String FREE_ONLINE = "Free online";
    static final String NONFICTION = "Factual nonfiction";
    static final String FRANKENSTEIN = "frankenstein-1818";
    /**
     * Upper limit on the number of sections in any chapters.json, checked in Book.chapters for
     * bundled and downloaded books alike.
     */
    static final int MAX_DOWNLOAD_SECTIONS = 320;
    static final List<String> NONFICTION_SUBJECTS = Collections.unmodifiableList(Arrays.asList(
        ALL_SUBJECTS, "Space & physics", "Life & health", "Earth & environment",
        "Computing & math", "Money & society", "History & culture"));
    static final List<String> GENRES = Collections.unmodifiableList(Arrays.asList(
        ALL_GENRES, NONFICTION, RECENT, "Literature", "Mystery", "Fantasy", "Adventure", "Biography",
        "History", "Science fiction", "Romance", "Horror", "Poetry",
        "Short stories", "Travel", "Philosophy"));

    private static final String UNKNOWN_YEAR = "Publication year unknown";
    /**
     * Used only to turn a word count into estimatedMinutes.
     */
    private static final int READING_WORDS_PER_MINUTE = 250;
    /**
     * These books ship their text as assets. Their nonzero chapter counts make bundled() true, and
     * each count must equal the length of that book's chapters.json.
     */
    private static final List<Book> BUNDLED = Collections.unmodifiableList(Arrays.asList(
        new Book("great-gatsby", "The Great Gatsby", "F. Scott Fitzgerald", "Literature",
            "First published 1925", "Parties, ambition and class in Jazz Age New York.", 64317, 10, 0xFF36574F, 48448),
        new Book(FRANKENSTEIN, "Frankenstein", "Mary Shelley", "Literature",
            "First published 1818", "A scientist and his creation give competing accounts of ambition and responsibility.", 41445, 28, 0xFF46546B, 72581),
        new Book("study-in-scarlet", "A Study in Scarlet", "Arthur Conan Doyle", "Mystery",
            "First published 1887", "Dr. Watson meets Sherlock Holmes and follows the clues in their first case.", 244, 14, 0xFF62483E, 43314),
        new Book("wizard-of-oz", "The Wonderful Wizard of Oz", "L. Frank Baum", "Fantasy",
            "First published 1900", "Dorothy and her companions set out for the Emerald City.", 55, 25, 0xFF4B6151, 39322),
        new Book("treasure-island", "Treasure Island", "Robert Louis Stevenson", "Adventure",
            "First book edition 1883", "A map sends Jim Hawkins to sea with a crew whose loyalties are uncertain.", 120, 35, 0xFF455B72, 68202),
        new Book("life-of-douglass", "Narrative of the Life of Frederick Douglass", "Frederick Douglass", "Biography",
            "First published 1845", "Douglass describes enslavement, learning to read, and the fight for freedom.", 23, 14, 0xFF5D4B50, 40571),
        new Book("peloponnesian-war", "History of the Peloponnesian War",
            "Thucydides \u00b7 trans. Richard Crawley", "History",
            "Crawley translation published 1874", "An ancient account of the conflict between Athens and Sparta.",
            7142, 26, 0xFF5A563B, 204721)));
    /**
     * Cover colours for books outside BUNDLED. A book's colour is picked from its source number or
     * id hash, so it stays the same on every run.
     */
    private static final int[] COVER_COLORS = {
        0xFF36574F, 0xFF46546B, 0xFF62483E, 0xFF4B6151,
        0xFF455B72, 0xFF5D4B50, 0xFF5A563B
    };
    /**
     * Guarded by the class lock in initialize. It is set before loading starts, so a failed or
     * partial load is never retried.
     */
    private static boolean initialized;
    /**
     * Both fields start from BUNDLED, so find and search work before initialize runs. They are
     * only ever replaced whole, never changed in place.
     */
    private static volatile List<Book> catalog = BUNDLED;
    private static volatile Map<String, Book> index = index(BUNDLED);

    private BookLibrary() {
    }

    static synchronized void initialize(Context context) {
        if (initialized) return;
        initialized = true;
        // Bundled books come first, and search's stable sorts keep this order among ties.
        List<Book> books = new ArrayList<>(BUNDLED);
        JSONObject dates = readPublicationDates(context);
        try {
            // Each row is an array of id, title, author, genre names, word count and excerpt flag.
            // The last two default to 0 and false.
            JSONArray array = new JSONArray(readAsset(context, "books/catalog.json"));
            for (int j = 0; j < array.length(); j++) {
                JSONArray row = array.getJSONArray(j);
                int id = row.getInt(0);
                List<String> genres = readGenres(row.getJSONArray(3));
                // Rows with a non-positive id, or with no recognised genre, are skipped. A
                // malformed row ends the loop, but rows already added are kept.
                if (id > 0 && !genres.isEmpty())
                    books.add(new Book(id, row.getString(1), row.getString(2), genres,
                        row.optInt(4, 0), row.optBoolean(5, false),
                        dates.optString(Integer.toString(id), UNKNOWN_YEAR)));
            }
        } catch (IOException | JSONException e) {
            Log.w("MindFlowBooks", "Could not load expanded book catalog", e);
        }
        try {
            // Entries from this file get sourceNumber 0, which makes external() true.
            JSONArray array = new JSONArray(readAsset(context, "books/current-editions.json"));
            for (int j = 0; j < array.length(); j++) {
                JSONObject item = array.getJSONObject(j);
                List<String> genres = readGenres(item.getJSONArray("genres"));
                String subject = item.optString("subject");
                // An entry whose subject is neither empty nor one of NONFICTION_SUBJECTS is
                // dropped. Every kept subject can therefore be chosen in the nonfiction filter.
                if (!genres.isEmpty() && (subject.isEmpty() || NONFICTION_SUBJECTS.contains(subject)))
                    books.add(new Book(item, genres, subject));
            }
        } catch (IOException | JSONException e) {
            Log.w("MindFlowBooks", "Could not load current editions", e);
        }
        // The index is published before the catalog. If two books share an id, the later one
        // replaces the earlier one in the map.
        index = index(books);
        catalog = Collections.unmodifiableList(books);
    }

    /**
     * Falls back to an empty object, so every catalog row gets UNKNOWN_YEAR.
     */
    private static JSONObject readPublicationDates(Context context) {
        try {
            return new JSONObject(readAsset(context, "books/publication-dates.json"));
        } catch (IOException | JSONException e) {
            Log.w("MindFlowBooks", "Could not load publication dates", e);
            return new JSONObject();
        }
    }

    /**
     * Keeps only names listed in GENRES, minus the two filter names. Duplicate names are kept as
     * given.
     */
    private static List<String> readGenres(JSONArray array) throws JSONException {
        List<String> genres = new ArrayList<>();
        for (int j = 0; j < array.length(); j++) {
            String genre = array.getString(j);
            if (GENRES.contains(genre) && !ALL_GENRES.equals(genre) && !RECENT.equals(genre))
                genres.add(genre);
        }
        return genres;
    }

    private static Map<String, Book> index(List<Book> books) {
        Map<String, Book> result = new LinkedHashMap<>();
        for (Book book : books) result.put(book.id, book);
        return Collections.unmodifiableMap(result);
    }

    static Book find(String id) {
        return index.get(id);
    }

    /**
     * Returns a new list each call. With no query, order follows the catalog, except for the sort
     * described below.
     */
    static List<Book> search(String genre, String subject, String query) {
        String normalized = normalize(query);
        // normalize collapses runs of separators and trims, so splitting on one space gives no
        // empty words. An all-punctuation query becomes empty and matches everything.
        String[] queryWords = normalized.isEmpty() ? new String[0] : normalized.split(" ");
        List<Book> result = new ArrayList<>();
        for (Book book : catalog) {
            // With RECENT, only external books pass. Otherwise ALL_GENRES passes every book, and
            // any other name must appear among the book's genres.
            if (!(RECENT.equals(genre) ? book.external() :
                ALL_GENRES.equals(genre) || book.genres.contains(genre))) continue;
            // The subject check applies only under NONFICTION. Subject is read only there, and
            // ALL_SUBJECTS disables the check.
            if (NONFICTION.equals(genre) && !ALL_SUBJECTS.equals(subject)
                && !subject.equals(book.subject)) continue;
            boolean matches = true;
            // Every query word must be a substring of searchText. For example, "gat fitz" matches
            // "the great gatsby f scott fitzgerald".
            for (String word : queryWords) if (!book.searchText.contains(word)) { matches = false; break; }
            if (matches) result.add(book);
        }
        if (queryWords.length > 0) {
            // Ranks by how the whole query meets the title. For example, "the great" scores 2
            // against "the great gatsby" and "great gatsby" scores 1. List.sort is stable, so tied
            // books keep catalog order.
            result.sort((a, b) -> Integer.compare(b.score(normalized), a.score(normalized)));
        } else if (!ALL_GENRES.equals(genre)) {
            // With no query, any filter other than ALL_GENRES puts external editions first.
            result.sort((a, b) -> Boolean.compare(b.external(), a.external()));
        }
        return result;
    }

    /**
     * Decomposes accents, lowercases, drops combining marks, and turns each run of non-letters and
     * non-digits into one space. For example, "Café — Noir!" becomes "cafe noir".
     */
    private static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFKD).toLowerCase(Locale.ROOT)
            .replaceAll("\\p{M}+", "").replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    /**
     * Reads the whole asset into memory and decodes it as UTF-8. Both streams are closed even if a
     * read fails.
     */
    private static String readAsset(Context context, String path) throws IOException {
        try (InputStream input = context.getAssets().open(path);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int count; (count = input.read(buffer)) != -1; ) output.write(buffer, 0, count);
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static final class Book {
        /**
         * genre is always genres.get(0). Every constructor therefore needs a non-empty genre list,
         * which the loaders in initialize check.
         */
        final String id, title, author, genre, edition, publicationLabel, subject, description;
        final String sourceUrl, sourceAvailability, coverUrl;
        final List<String> genres;
        /**
         * Only bundled books have a nonzero chapterCount, and only external editions have
         * sourceNumber 0.
         */
        final int sourceNumber, chapterCount, coverColor, estimatedMinutes;
        /**
         * Set from the catalog's excerpt flag for downloadable books, always true for external
         * editions, and false for bundled ones.
         */
        final boolean sourceOnly;
        private final String searchTitle, searchText;
        /**
         * Cached result of chapters, guarded by this Book's lock.
         */
        private Chapters loaded;

        Book(String id, String title, String author, String genre, String edition, String description,
             int sourceNumber, int chapters, int coverColor, int estimatedWords) {
            this(id, title, author, Collections.singletonList(genre), edition, edition, "", description,
                gutenbergUrl(sourceNumber), "", "", sourceNumber, chapters, coverColor, estimatedWords, false);
        }

        Book(int number, String title, String author, List<String> genres, int estimatedWords,
             boolean excerpt, String publicationLabel) {
            // initialize only passes positive ids here, so number % 7 is a valid index. For
            // example, 64317 gives index 1.
            this("gutenberg-" + number, title, author, genres,
                "Project Gutenberg", publicationLabel, "", "", gutenbergUrl(number), "", "",
                number, 0, COVER_COLORS[number % COVER_COLORS.length], estimatedWords, excerpt);
        }

        /**
         * floorMod keeps the index in range even when the id's hashCode is negative.
         */
        Book(JSONObject item, List<String> genres, String subject) throws JSONException {
            this(item.getString("id"), item.getString("title"), item.getString("author"), genres,
                item.getString("provider"), item.getString("publication"), subject, item.optString("description"),
                item.getString("url"), item.getBoolean("free") ? FREE_ONLINE : "Publisher page \u00b7 may require purchase",
                item.optString("coverUrl"), 0, 0,
                COVER_COLORS[Math.floorMod(item.getString("id").hashCode(), COVER_COLORS.length)],
                0, true);
        }

        private Book(String id, String title, String author, List<String> genres, String edition,
                     String publicationLabel, String subject, String description, String sourceUrl,
                     String sourceAvailability, String coverUrl, int sourceNumber, int chapterCount,
                     int coverColor, int estimatedWords, boolean sourceOnly) {
            this.id = id;
            this.title = title;
            this.author = author;
            // The list is copied, so later changes to the caller's list do not reach the book.
            this.genres = Collections.unmodifiableList(new ArrayList<>(genres));
            this.genre = genres.get(0);
            this.edition = edition;
            this.publicationLabel = publicationLabel;
            this.subject = subject;
            this.description = description;
            this.sourceUrl = sourceUrl;
            this.sourceAvailability = sourceAvailability;
            this.coverUrl = coverUrl;
            this.sourceNumber = sourceNumber;
            this.chapterCount = chapterCount;
            this.coverColor = coverColor;
            // Rounds to the nearest minute with a floor of 1. For example, 48448 words gives
            // 193.8, which rounds to 194, and 100 words gives 1. Zero words gives 0.
            this.estimatedMinutes = estimatedWords > 0
                ? Math.max(1, Math.round(estimatedWords / (float) READING_WORDS_PER_MINUTE)) : 0;
            this.sourceOnly = sourceOnly;
            searchTitle = normalize(title);
            // The title's normalized form is kept alone for score. Author and subject are appended
            // only to searchText.
            searchText = searchTitle + " " + normalize(author + " " + subject);
        }

        private static String gutenbergUrl(int sourceNumber) {
            return "https://www.gutenberg.org/ebooks/" + sourceNumber;
        }

        /**
         * Only the title counts. A book matched through its author or subject scores 0 and sorts
         * after title matches.
         */
        int score(String normalizedQuery) {
            if (searchTitle.equals(normalizedQuery)) return 3;
            if (searchTitle.startsWith(normalizedQuery)) return 2;
            return searchTitle.contains(normalizedQuery) ? 1 : 0;
        }

        boolean bundled() { return chapterCount > 0; }
        boolean external() { return sourceNumber == 0; }
        /**
         * Bundled books are always available and external ones never are. A downloadable book
         * counts as available once its chapters.json file exists.
         */
        boolean available(Context context) {
            return bundled() || (!external() &&
                BookDownloads.file(context, this, "chapters.json").isFile());
        }

        private String asset(String name) {
            return "books/" + id + "/" + name;
        }

        /**
         * A failed load is not cached, so the next call reads and validates the list again.
         */
        synchronized Chapters chapters(Context context) throws IOException {
            if (loaded != null) return loaded;
            try {
                JSONArray array = new JSONArray(readFile(context, "chapters.json"));
                int count = array.length();
                // A bundled book must list exactly its catalog chapter count, and any book must
                // have between 1 and 320 sections.
                if (count < 1 || count > MAX_DOWNLOAD_SECTIONS ||
                    (bundled() && count != chapterCount))
                    throw new IOException("Book sections do not match catalog");
                List<Chapter> result = new ArrayList<>(count);
                // start is the running character offset. For example, lengths 1000 and 2500 give
                // starts 0 and 1000 and a total of 3500. The limits keep the total at most
                // 160,000,000, well inside an int.
                int start = 0;
                for (int i = 0; i < count; i++) {
                    JSONObject item = array.getJSONObject(i);
                    String title = item.getString("title");
                    int length = item.getInt("length");
                    if (title.isEmpty() || length < 1 || length > 500000)
                        throw new IOException("Invalid book section");
                    result.add(new Chapter(title, start, length));
                    start += length;
                }
                loaded = new Chapters(Collections.unmodifiableList(result), start);
                return loaded;
            } catch (JSONException e) {
                throw new IOException("Could not read chapter list", e);
            }
        }

        /**
         * index is zero-based, and an out-of-range value fails in List.get. Text files are
         * numbered from one, so index 0 reads "1.txt".
         */
        String readChapter(Context context, int index) throws IOException {
            Chapter chapter = chapters(context).sections.get(index);
            String text = readFile(context, (index + 1) + ".txt");
            // Compares UTF-16 char counts with the length recorded in chapters.json, so an edited
            // or truncated file is rejected.
            if (text.length() != chapter.length)
                throw new IOException("Book text does not match catalog");
            return text;
        }

        private String readFile(Context context, String name) throws IOException {
            // Bundled books read from books/<id>/<name> in assets. Other books read the downloaded
            // file, whole, into memory.
            return bundled() ? readAsset(context, asset(name))
                : new String(Files.readAllBytes(BookDownloads.file(context, this, name).toPath()),
                StandardCharsets.UTF_8);
        }
    }

    static final class Chapter {
        final String title;
        final int start, length;

        Chapter(String title, int start, int length) {
            this.title = title;
            this.start = start;
            this.length = length;
        }
    }

    static final class Chapters {
        final List<Chapter> sections;
        /**
         * Always at least 1 when built by chapters, so the division in percentage cannot be by
         * zero.
         */
        private final int totalLength;

        Chapters(List<Chapter> sections, int totalLength) {
            this.sections = sections;
            this.totalLength = totalLength;
        }

        /**
         * scroll is clamped into the chapter's length. With start 1000, length 2500 and total
         * 3500, a scroll of 1250 gives 2250 * 100 / 3500 = 64, and a scroll of 9999 gives 100.
         */
        int percentage(int chapter, int scroll) {
            Chapter section = sections.get(chapter);
            // Multiplying by 100L keeps the product in long, because 160,000,000 * 100 would
            // overflow an int.
            return (int) ((section.start +
                Math.max(0, Math.min(section.length, scroll))) * 100L / totalLength);
        }
    }
}
