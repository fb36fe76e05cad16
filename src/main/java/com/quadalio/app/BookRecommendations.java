/*
 * Chooses up to four books to recommend, each as a Pick pairing a book with a reason. forLibrary
 * fills the list in priority order: active-project books, one lead subject pick, one genre match
 * from recent reading, the remaining subject picks, fixed starter titles, then any unused library
 * book. One set of used ids is shared by every stage, including addReadingMatch, so no book
 * appears twice and books with a saved place are never suggested.
 */
package com.quadalio.app;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class BookRecommendations {
    /**
     * Every stage stops adding once the list reaches this size.
     */
    private static final int LIMIT = 4;
    /**
     * Tried in order after all subject picks, each added with an empty reason.
     */
    private static final String[] STARTER_BOOKS = {
            "great-gatsby", "life-of-douglass", "gutenberg-35", "gutenberg-1661",
            "wizard-of-oz", "treasure-island"
    };

    private BookRecommendations() {
    }

    static List<Pick> forLibrary(List<BookLibrary.Book> library, List<String> recommendedSubjects,
             ReadingProgress progress, List<String> activeProjects) {
        // Any book with a saved place, even a hidden one, is marked used so no stage suggests it.
        Set<String> used = new HashSet<>();
        List<ReadingProgress.Place> readingPlaces = new ArrayList<>();
        for (BookLibrary.Book book : library) {
            ReadingProgress.Place place = progress.place(book);
            if (place == null) continue;
            used.add(book.id);
            boolean hidden = place.hidden;
            // Only visible places showing progress past the start, or completion, can seed the
            // reading match.
            if (!hidden && (place.chapter > 0 || place.offset > 0 || progress.completed(book, 0))) {
                readingPlaces.add(place);
            }
        }
        readingPlaces.sort(Comparator.comparingLong((ReadingProgress.Place item) -> item.updatedAt).reversed());
        List<Pick> picks = new ArrayList<>();

        for (String id : activeProjects) {
            // Unknown ids are skipped without counting toward the limit.
            BookLibrary.Book book = BookLibrary.find(id);
            if (book == null) continue;
            if (used.add(id)) picks.add(new Pick(book, "Reading for your active project"));
            if (picks.size() == LIMIT) return picks;
        }

        List<Pick> subjectPicks = new ArrayList<>();
        List<Pick> fallbackSubjectPicks = new ArrayList<>();
        for (String subject : recommendedSubjects) {
            // The first found, unused title of each subject is preferred; later ones are
            // fallbacks. With subjects History and Math and every title found, preferred holds
            // life-of-douglass and gutenberg-97.
            boolean preferred = true;
            for (String id : subjectTitles(subject)) {
                BookLibrary.Book book = BookLibrary.find(id);
                if (book == null || !used.add(id)) continue;
                Pick pick = new Pick(book, "Related to " + subject.toLowerCase(Locale.ROOT));
                if (preferred) subjectPicks.add(pick);
                else fallbackSubjectPicks.add(pick);
                preferred = false;
            }
        }

        // Lead with one subject pick, then one match from the most recent reading.
        if (!subjectPicks.isEmpty()) picks.add(subjectPicks.remove(0));

        // Tries places newest first and stops at the first one that yields a match, so at most one
        // reading pick is added.
        for (int i = 0; picks.size() < LIMIT && i < readingPlaces.size(); i++) {
            ReadingProgress.Place place = readingPlaces.get(i);
            if (addReadingMatch(library, place.book, used, picks)) break;
        }

        for (Pick pick : subjectPicks) {
            if (picks.size() == LIMIT) return picks;
            picks.add(pick);
        }
        for (Pick pick : fallbackSubjectPicks) {
            if (picks.size() == LIMIT) return picks;
            picks.add(pick);
        }

        for (String id : STARTER_BOOKS) {
            if (picks.size() == LIMIT) return picks;
            BookLibrary.Book book = BookLibrary.find(id);
            if (book != null && used.add(id)) picks.add(new Pick(book, ""));
        }
        for (BookLibrary.Book book : library) {
            if (picks.size() == LIMIT) break;
            if (used.add(book.id)) picks.add(new Pick(book, ""));
        }
        return picks;
    }

    /**
     * Adds the first unused library book sharing one of source's genres, tried in order, and
     * reports whether one was added; source itself is already used, so it cannot match itself.
     */
    private static boolean addReadingMatch(List<BookLibrary.Book> library, BookLibrary.Book source,
            Set<String> used, List<Pick> picks) {
        for (String genre : source.genres) {
            // Genres Literature and Adventure search only Adventure, while a book whose sole genre
            // is Literature still searches it.
            if (genre.equals("Literature") && source.genres.size() > 1) continue;
            for (BookLibrary.Book book : library) {
                if (!book.genres.contains(genre) || !used.add(book.id)) continue;
                picks.add(new Pick(book,
                        "From your reading in " + genre.toLowerCase(Locale.ROOT)));
                return true;
            }
        }
        return false;
    }

    /**
     * Unknown subjects give an empty array; an id listed under two subjects, such as gutenberg-59,
     * is picked once because of the used set.
     */
    private static String[] subjectTitles(String subject) {
        switch (subject) {
            case "History": return new String[] {"life-of-douglass", "gutenberg-148",
                "peloponnesian-war", "gutenberg-18"};
            case "Literature": return new String[] {"great-gatsby", "frankenstein-1818",
                "gutenberg-1342", "gutenberg-43"};
            case "Reading": return new String[] {"gutenberg-1661", "gutenberg-46",
                "gutenberg-113", "gutenberg-514"};
            case "Money": return new String[] {"gutenberg-3300", "gutenberg-104"};
            case "Digital judgment": return new String[] {"gutenberg-2627", "gutenberg-59"};
            case "Math": return new String[] {"gutenberg-97", "gutenberg-59"};
            case "Physics": return new String[] {"gutenberg-820", "gutenberg-35"};
            case "Art": return new String[] {"gutenberg-168", "gutenberg-2901"};
            case "Music": return new String[] {"gutenberg-1487", "gutenberg-1279"};
            case "Mindset": return new String[] {"gutenberg-2680", "gutenberg-935"};
            case "Memory": case "Working memory": return new String[] {"gutenberg-4705"};
            case "Focus": case "Study planning": return new String[] {"gutenberg-2274"};
            default: return new String[0];
        }
    }

    /**
     * The reason is empty for starter and filler picks.
     */
    static final class Pick {
        final BookLibrary.Book book;
        final String reason;
        Pick(BookLibrary.Book book, String reason) {
            this.book = book;
            this.reason = reason;
        }
    }
}
