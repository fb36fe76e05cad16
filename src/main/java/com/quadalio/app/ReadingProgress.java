/*
 * Keeps per-book reading state in two SharedPreferences stores. The main store maps each book id
 * to a small versioned JSON place (chapter, offset, update time, hidden flag) and also holds one
 * boolean key per finished chapter; the second store keeps one "chapter:offset" bookmark per book.
 * Reads pass through decode, validChapter and the offset cap and give null or false instead of
 * throwing on bad data. Writes give each place an update time that never goes backward, and
 * recentBooks uses it to order visible, unfinished books newest first. validRecord and
 * importedStamp check and date raw entries in the same format.
 */
package com.quadalio.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** Stores reading places, finished chapters and bookmarks in shared preferences. */
final class ReadingProgress {
    /**
     * Holds place JSON under the book id and completion flags under completionKey keys.
     */
    static final String STORE = "book_reading";
    private static final String BOOKMARKS = "book_bookmarks";
    private static final int VERSION = 1;
    /**
     * Upper bound on a stored character offset; places and bookmarks beyond it are rejected on
     * save and on read.
     */
    private static final int MAX_OFFSET = 500_000;
    /**
     * Separator in completion keys, which read "<book id>:chapter:<n>".
     */
    private static final String CHAPTER = ":chapter:";
    /**
     * Ids validRecord accepts even when BookLibrary does not know them: "gutenberg-" plus a number
     * of up to nine digits without a leading zero.
     */
    private static final Pattern DOWNLOAD_BOOK_ID =
            Pattern.compile("gutenberg-[1-9][0-9]{0,8}");

    /**
     * updatedAt orders recentBooks; hidden keeps the position but leaves the book off the recent
     * list.
     */
    static final class Place {
        final BookLibrary.Book book;
        final int chapter;
        final int offset;
        final long updatedAt;
        final boolean hidden;

        Place(BookLibrary.Book book, int chapter, int offset, long updatedAt,
                boolean hidden) {
            this.book = book;
            this.chapter = chapter;
            this.offset = offset;
            this.updatedAt = updatedAt;
            this.hidden = hidden;
        }
    }

    static final class Bookmark {
        final int chapter;
        final int offset;

        Bookmark(int chapter, int offset) {
            this.chapter = chapter;
            this.offset = offset;
        }
    }

    private final Context context;
    private final SharedPreferences records;
    private final SharedPreferences bookmarks;

    ReadingProgress(Context context) {
        this.context = context.getApplicationContext();
        records = this.context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        bookmarks = this.context.getSharedPreferences(BOOKMARKS,
                Context.MODE_PRIVATE);
    }

    Place place(BookLibrary.Book book) {
        try {
            // Null when there is no place or it is malformed; a non-String under the id makes
            // getString throw ClassCastException.
            return decode(book, records.getString(book.id, null));
        } catch (ClassCastException ignored) {
            return null;
        }
    }

    void save(BookLibrary.Book book, int chapter, int offset) {
        save(book, chapter, offset, false);
    }

    /** Saves immediately and reports whether the write succeeded. */
    boolean saveNow(BookLibrary.Book book, int chapter, int offset) {
        return save(book, chapter, offset, true);
    }

    /** Reads the one saved bookmark in this book. */
    Bookmark bookmark(BookLibrary.Book book) {
        try {
            // A missing entry reads as empty, has no separator and gives null; "4:1200" gives
            // chapter 4 at offset 1200.
            String encoded = bookmarks.getString(book.id, "");
            int separator = encoded.indexOf(':');
            // A separator at index 0 means the chapter part is empty.
            if (separator <= 0) {
                return null;
            }
            int chapter = Integer.parseInt(encoded.substring(0, separator));
            int offset = Integer.parseInt(encoded.substring(separator + 1));
            // A negative chapter parses but fails validChapter.
            if (!validChapter(book, chapter) || offset < 0
                    || offset > MAX_OFFSET) {
                return null;
            }
            return new Bookmark(chapter, offset);
        } catch (ClassCastException | NumberFormatException ignored) {
            return null;
        }
    }

    /** Writes one bookmark and replaces any earlier one. */
    boolean saveBookmark(BookLibrary.Book book, int chapter, int offset) {
        if (!validChapter(book, chapter) || offset < 0
                || offset > MAX_OFFSET) {
            return false;
        }
        // commit writes synchronously and reports success, replacing any earlier bookmark of the
        // book.
        return bookmarks.edit()
                .putString(book.id, chapter + ":" + offset).commit();
    }

    /** Removes the bookmark of this book. */
    boolean clearBookmark(BookLibrary.Book book) {
        return bookmarks.edit().remove(book.id).commit();
    }

    /**
     * sync picks commit, which reports the result, over apply, which does not.
     */
    private boolean save(BookLibrary.Book book, int chapter, int offset, boolean sync) {
        if (!validChapter(book, chapter) || offset < 0 || offset > MAX_OFFSET) {
            return false;
        }
        Place current = place(book);
        // A repeated save at the same visible spot keeps the old update time, so recent order does
        // not change; with sync the stored string is re-committed so the caller still learns
        // whether writing works.
        if (current != null && current.chapter == chapter
                && current.offset == offset && !current.hidden) {
            return !sync || records.edit()
                    .putString(book.id, records.getString(book.id, null))
                    .commit();
        }
        // A new spot, or a hidden place at the same spot, is written again as visible.
        return write(book, chapter, offset, false, current, sync);
    }

    /**
     * Hides the place instead of deleting it, so the reading position survives; does nothing
     * without a place or when already hidden.
     */
    void removeFromHome(BookLibrary.Book book) {
        Place current = place(book);
        if (current != null && !current.hidden) {
            write(book, current.chapter, current.offset, true, current, false);
        }
    }

    void showOnHome(BookLibrary.Book book) {
        Place current = place(book);
        if (current != null && current.hidden) {
            write(book, current.chapter, current.offset, false, current, false);
        }
    }

    private boolean write(BookLibrary.Book book, int chapter, int offset, boolean hidden,
            Place current, boolean sync) {
        try {
            long now = System.currentTimeMillis();
            // The later of now and the previous time plus one, so each write moves forward even if
            // the clock stepped back: previous 1000, now 900 gives 1001; the min keeps the +1 from
            // overflowing.
            long updatedAt = current == null ? now
                    : Math.max(now, Math.min(current.updatedAt,
                            Long.MAX_VALUE - 1) + 1);
            String encoded = new JSONObject()
                    .put("v", VERSION)
                    .put("chapter", chapter)
                    .put("offset", offset)
                    .put("updatedAt", updatedAt)
                    .put("hidden", hidden)
                    .toString();
        SharedPreferences.Editor editor = records.edit().putString(book.id, encoded);
        if (sync) {
            return editor.commit();
        }
        // apply writes in the background, so true here does not mean the write reached storage.
        editor.apply();
        return true;
        } catch (JSONException impossible) {
            throw new IllegalStateException("Could not store reading position", impossible);
        }
    }

    boolean completed(BookLibrary.Book book, int chapter) {
        try {
            // A non-Boolean stored under the key reads as not completed.
            return records.getBoolean(completionKey(book, chapter), false);
        } catch (ClassCastException ignored) {
            return false;
        }
    }

    /**
     * Counts flags for chapters 0 to chapterCount − 1 only.
     */
    int completedCount(BookLibrary.Book book, int chapterCount) {
        int count = 0;
        for (int chapter = 0; chapter < chapterCount; chapter++) {
            if (completed(book, chapter)) {
                count++;
            }
        }
        return count;
    }

    /**
     * True only when a valid, not yet finished chapter is newly marked.
     */
    boolean complete(BookLibrary.Book book, int chapter) {
        if (!validChapter(book, chapter) || completed(book, chapter)) {
            return false;
        }
        records.edit().putBoolean(completionKey(book, chapter), true).apply();
        return true;
    }

    List<BookLibrary.Book> recentBooks() {
        List<Place> places = new ArrayList<>();
        // Completion flags are not Strings and unknown ids give null from find, so both are
        // skipped, as are hidden places and finished books.
        for (Map.Entry<String, ?> entry : records.getAll().entrySet()) {
            Object value = entry.getValue();
            BookLibrary.Book book = BookLibrary.find(entry.getKey());
            if (book != null && value instanceof String) {
                Place place = decode(book, (String) value);
                if (place != null && !place.hidden && !allDone(book)) {
                    places.add(place);
                }
            }
        }
        // Newest update time first.
        places.sort(Comparator.comparingLong((Place place) -> place.updatedAt).reversed());
        List<BookLibrary.Book> recent = new ArrayList<>(places.size());
        for (Place place : places) {
            recent.add(place.book);
        }
        return Collections.unmodifiableList(recent);
    }

    /**
     * A book that is unavailable or whose chapters fail to load counts as not finished, so it
     * stays listed.
     */
    private boolean allDone(BookLibrary.Book book) {
        if (!book.available(context)) {
            return false;
        }
        try {
            int chapterCount = book.chapters(context).sections.size();
            return completedCount(book, chapterCount) == chapterCount;
        } catch (IOException missing) {
            return false;
        }
    }

    /**
     * Checks a raw key and value in the STORE format: a place key must decode, while a completion
     * key needs Boolean.TRUE and a canonical chapter of at most three digits, so "7" passes but
     * "07" or "+7" fails the round-trip comparison.
     */
    static boolean validRecord(String key, Object value) {
        if (key == null) return false;
        int split = key.indexOf(CHAPTER);
        String bookId = split == -1 ? key : key.substring(0, split);
        BookLibrary.Book book = BookLibrary.find(bookId);
        if (book == null && !DOWNLOAD_BOOK_ID.matcher(bookId).matches()) {
            return false;
        }
        if (split == -1) {
            return value instanceof String && decode(book, (String) value) != null;
        }
        String rawChapter = key.substring(split + CHAPTER.length());
        if (!Boolean.TRUE.equals(value) || rawChapter.length() > 3) return false;
        try {
            int chapter = Integer.parseInt(rawChapter);
            return Integer.toString(chapter).equals(rawChapter)
                    && validChapter(book, chapter);
        } catch (NumberFormatException invalid) {
            return false;
        }
    }

    /** Reads the update time of an imported place, or 0 when it has none. */
    static long importedStamp(Object value) {
        // Non-strings, malformed JSON and a missing or non-integer updatedAt all give 0; negative
        // stamps are raised to 0.
        if (!(value instanceof String)) return 0L;
        try {
            JSONObject place = new JSONObject((String) value);
            return Math.max(0L, integer(place, "updatedAt"));
        } catch (JSONException malformed) {
            return 0L;
        }
    }

    private static boolean validChapter(BookLibrary.Book book, int chapter) {
        // Unknown or non-bundled books allow chapters 0 to 319; bundled books allow up to their
        // chapterCount.
        int count = book == null || !book.bundled() ? 320 : book.chapterCount;
        return chapter >= 0 && chapter < count;
    }

    private static String completionKey(BookLibrary.Book book, int chapter) {
        return book.id + CHAPTER + chapter;
    }

    private static Place decode(BookLibrary.Book book, String encoded) {
        // Strings over 192 characters are rejected before parsing.
        if (encoded == null || encoded.length() > 192) {
            return null;
        }
        try {
            JSONObject place = new JSONObject(encoded);
            long chapter = integer(place, "chapter");
            long offset = integer(place, "offset");
            long stamp = integer(place, "updatedAt");
            // The range is checked before the int cast so a large long cannot wrap into a valid
            // chapter; the version must be 1 and the stamp positive.
            if (integer(place, "v") != VERSION || chapter < 0
                    || chapter > Integer.MAX_VALUE
                    || !validChapter(book, (int) chapter) || offset < 0
                    || offset > MAX_OFFSET || stamp <= 0) {
                return null;
            }
            Object hiddenValue = place.opt("hidden");
            // hidden is optional, but if present it must be a boolean.
            if (hiddenValue != null && !(hiddenValue instanceof Boolean)) {
                return null;
            }
            boolean hidden = Boolean.TRUE.equals(hiddenValue);
            return new Place(book, (int) chapter, (int) offset, stamp, hidden);
        } catch (JSONException ignored) {
            return null;
        }
    }

    /**
     * Only Integer or Long values pass, so decimals, strings and booleans count as malformed
     * instead of being coerced.
     */
    private static long integer(JSONObject object, String name)
            throws JSONException {
        Object value = object.get(name);
        if (!(value instanceof Integer) && !(value instanceof Long)) {
            throw new JSONException("Expected integer");
        }
        return ((Number) value).longValue();
    }
}
