/*
 * Builds the book screens of the app: the home "Continue reading" cards, the searchable library
 * with genre filters, recommendations and paged results, the download screen, and the reader with
 * its side rail, bookmark, pencil tools and text-size buttons. Reading places, bookmarks and
 * completion go through a ReadingProgress instance, and downloads run on one background executor
 * whose results are posted back to the UI thread. Several fields are shared across rebuilt pages:
 * the library query and nonfiction subject, the pending and failed download sets, and
 * activeReader, which stale callbacks check against before acting. Before a page is replaced,
 * leavePage must be called so the active reader flushes its position; close ends all work.
 */
package com.quadalio.app;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/** Continue-reading cards, the searchable book library, downloads and the reader with saved progress. */
final class BookScreens {
    /**
     * Preference key whose value is an index into FONT_SIZES, not a text size itself.
     */
    private static final String FONT_SIZE = "font_size";
    /**
     * Reader text sizes chosen by the stored index; fontSize clamps the index to 0..3 and defaults
     * to 1, so a fresh install reads at 19.
     */
    private static final int[] FONT_SIZES = {16, 19, 22, 26};
    /**
     * Title suffix that marks a section split off from the previous section with the same title;
     * SectionSpan joins such runs back into one span.
     */
    private static final String CONTINUED = " · continued";
    /**
     * Delay before a scroll-driven save; storePending stops reposting, so at most one save is
     * queued per window however many scroll events arrive.
     */
    private static final int SAVING_INTERVAL_MS = 200;
    /**
     * Results per page; each "Show more books" press appends the next 18.
     */
    private static final int BOOKS_PER_PAGE = 18;
    /**
     * Lower bound for genre-button auto-size text; it is also the size at which labels are
     * measured, so a fitting column is guaranteed once text shrinks to it.
     */
    private static final int GENRE_MIN_TEXT_SP = 11;
    private static final int GENRE_MAX_TEXT_SP = 14;
    /**
     * Width of the reader side rail that holds the pencil button, position control and bookmark
     * button.
     */
    private static final int READER_RAIL_WIDTH_DP = 50;

    private final MainActivity app;
    private final ProjectProgress projects;
    private final ReadingProgress progress;
    private final BookCovers covers;
    private final SharedPreferences settings;
    /**
     * A single thread, so downloads run one at a time in the order they were queued; close shuts
     * it down.
     */
    private final ExecutorService downloads = Executors.newSingleThreadExecutor();
    /**
     * Book ids with a download queued or running; Set.add returning false is what blocks a second
     * download of the same book. It is only changed on the UI thread.
     */
    private final Set<String> pending = new HashSet<>();
    /**
     * Book id to a user-facing failure message; while an entry exists the download screen shows it
     * with a retry button instead of starting a new download.
     */
    private final Map<String, String> failed = new HashMap<>();
    /**
     * Kept on the instance, not the page, so the query and chosen subject survive each rebuild of
     * the library screen.
     */
    private String libraryQuery = "";
    private String nonfictionSubject = "All subjects";
    /**
     * The reader now on screen; Reader callbacks compare against it so a reader whose page was
     * replaced stops scrolling and saving.
     */
    private Reader activeReader;
    /**
     * Set by close; afterwards startDownload queues nothing and finished downloads skip their UI
     * update.
     */
    private boolean closed;
    /**
     * Page and book id of the download screen currently shown, so a finished download refreshes
     * only if the user is still looking at that book.
     */
    private LinearLayout downloadView;
    private String downloadBookId;

    BookScreens(MainActivity app, ProjectProgress projects) {
        this.app = app;
        this.projects = projects;
        BookLibrary.initialize(app);
        progress = new ReadingProgress(app);
        covers = new BookCovers(app);
        settings = app.getSharedPreferences("book_reader_settings", Context.MODE_PRIVATE);
    }

    /**
     * Moves the saved place to the start of the given chapter, but leaves it alone if it is
     * already in that chapter so the offset inside it is kept. Unknown ids are ignored.
     */
    void selectChapter(String bookId, int chapter) {
        BookLibrary.Book book = BookLibrary.find(bookId);
        if (book == null) return;
        ReadingProgress.Place current = progress.place(book);
        if (current == null || current.chapter != chapter) progress.save(book, chapter, 0);
    }

    BookLibrary.Book continuingBook() {
        // recentBooks is read as most recent first; the first entry is the book to continue, or
        // null when the list is empty.
        List<BookLibrary.Book> books = progress.recentBooks();
        return books.isEmpty() ? null : books.get(0);
    }

    String readingPosition(BookLibrary.Book book) {
        return bookStatus(book).label;
    }

    void addContinueReading(LinearLayout page, Consumer<String> openBook, Runnable refreshHome) {
        // Shows up to three recent books; with none, not even the heading is added.
        List<BookLibrary.Book> books = progress.recentBooks();
        if (books.isEmpty()) return;
        app.add(page, app.label("Continue reading", 22, 0xff142920, true), 18);
        for (BookLibrary.Book book : books.subList(0, Math.min(3, books.size()))) {
            BookStatus status = bookStatus(book);
            LinearLayout card = app.card(0xfffcfdf9);
            app.add(card, app.leadingRow("book", 0xffd8e6d6, app.titleDetail(book.title, status.label),
                    "next"), 0);
            // bookStatus returns -1 when there is nothing to measure (unavailable, never opened,
            // or unreadable), so the bar appears only for a readable book with a saved place.
            if (status.progress >= 0) {
                ProgressBar bar = new ProgressBar(app, null, android.R.attr.progressBarStyleHorizontal);
                bar.setMax(100);
                bar.setProgress(status.progress);
                bar.setProgressTintList(ColorStateList.valueOf(0xff244f42));
                bar.setProgressBackgroundTintList(ColorStateList.valueOf(0xffd8e6d6));
                bar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                bar.setLayoutParams(new LinearLayout.LayoutParams(-1, app.dp(6)));
                app.add(card, bar, 10);
            }
            app.pressable(card, 0xfffcfdf9, 18, () -> openBook.accept(book.id));
            // Removal needs a confirmation dialog, reached by long press rather than by tapping,
            // which opens the book.
            app.longPressAction(card, "Remove from Continue reading", () ->
                    confirmRemoval(book, refreshHome));
            app.add(page, card, 8);
        }
    }

    /**
     * Asks before taking a book off the home list; confirming calls removeFromHome, closes the
     * dialog and then rebuilds home so the card disappears.
     */
    private void confirmRemoval(BookLibrary.Book book, Runnable refreshHome) {
        Dialog dialog = app.newThemedDialog();
        LinearLayout content = app.card(0xfffcfdf9);
        TextView title = app.label("Remove from Continue reading?", 22, 0xff142920, true);
        heading(title);
        app.add(content, title, 0);
        app.add(content, app.label("Your place in " + book.title + " stays saved. Open it from the library "
                + "to continue.", 15, 0xff435c50, false), 8);
        LinearLayout buttons = app.horizontal();
        app.sideBySide(buttons,
                app.action("Cancel", false, dialog::dismiss),
                app.action("Remove", true, () -> {
                    progress.removeFromHome(book);
                    dialog.dismiss();
                    refreshHome.run();
                }));
        app.add(content, buttons, 14);
        app.showThemedDialog(dialog, content, 0);
    }

    void showLibrary(LinearLayout page, String genre, Consumer<String> showGenre,
                     Consumer<String> openBook, Runnable back, List<String> progressBookIds) {
        // Covers are watched for this page until leavePage calls stopWatching.
        covers.watch(page);
        LinearLayout heading = app.horizontal();
        heading.addView(app.action("‹ Back", false, () -> {
            app.hideLessonKeyboard();
            back.run();
        }), new LinearLayout.LayoutParams(-2, -2));
        TextView title = app.label("Book library", 31, 0xff142920, true);
        heading(title);
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(0, -2, 1);
        titleLp.setMarginStart(app.dp(12));
        heading.addView(title, titleLp);
        app.add(page, heading, 0);
        // A genre not in BookLibrary.GENRES falls back to "All books", so a stale or unknown value
        // still produces a valid filter.
        String selectedGenre = BookLibrary.GENRES.contains(genre) ? genre : "All books";
        EditText search = new EditText(app);
        search.setSingleLine(true);
        search.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Query length is capped at 100 characters.
        search.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});
        search.setHint("Search by title or author");
        // Restores the previous query; this runs before the TextWatcher is attached, so it does
        // not fire a second search.
        search.setText(libraryQuery);
        search.setTextSize(16);
        search.setTextColor(0xff142920);
        search.setHintTextColor(0xff435c50);
        search.setMinHeight(app.dp(48));
        search.setPadding(app.dp(14), app.dp(8), app.dp(14), app.dp(8));
        GradientDrawable searchFrame = new GradientDrawable();
        searchFrame.setColor(0xfffcfdf9);
        searchFrame.setCornerRadius(app.dp(14));
        searchFrame.setStroke(app.dp(1), 0xffd8e6d6);
        search.setBackground(searchFrame);
        // Results already update on each keystroke, so the keyboard search action only hides the
        // keyboard and consumes the event.
        search.setOnEditorActionListener((field, action, event) -> {
            if (action == EditorInfo.IME_ACTION_SEARCH) {
                app.hideLessonKeyboard();
                return true;
            }
            return false;
        });
        app.add(page, search, 14);
        addGenres(page, selectedGenre, showGenre);
        LinearLayout results = new LinearLayout(app);
        results.setOrientation(LinearLayout.VERTICAL);
        // The genre is fixed for this page, while the query and subject are read from the fields
        // each time refresh runs.
        Runnable refresh = () -> showResults(results, selectedGenre, openBook, progressBookIds);
        // The subject picker exists only on the nonfiction filter; picking a subject relabels the
        // button and reruns the search.
        if ("Factual nonfiction".equals(selectedGenre)) {
            Button subject = app.iconAction("settings", "Subject · " + nonfictionSubject, false, null);
            subject.setOnClickListener(view -> {
                app.hideLessonKeyboard();
                pickNonfictionSubject(() -> {
                    subject.setText("Subject · " + nonfictionSubject);
                    refresh.run();
                });
            });
            app.add(page, subject, 9);
        }
        app.add(page, results, 16);
        // First fill of the results, before any typing.
        refresh.run();
        // onTextChanged stores the query and afterTextChanged reruns the search, so results follow
        // each edit.
        search.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
                libraryQuery = text.toString();
            }
            @Override public void afterTextChanged(Editable text) { refresh.run(); }
        });
    }

    /**
     * Rebuilds the results from scratch. With "All books" and a blank query it shows
     * recommendations and a "Browse all books" button when there are any; otherwise it goes
     * straight to the counted, paged list.
     */
    private void showResults(LinearLayout results, String selectedGenre,
                             Consumer<String> openBook, List<String> progressBookIds) {
        results.removeAllViews();
        List<BookLibrary.Book> books = BookLibrary.search(selectedGenre, nonfictionSubject, libraryQuery);
        if ("All books".equals(selectedGenre) && libraryQuery.trim().isEmpty()) {
            // Recommendations are drawn from the search results, the ids passed in for progress,
            // saved reading progress and books tied to active projects.
            List<BookRecommendations.Pick> recommended = BookRecommendations.forLibrary(books, progressBookIds,
                    progress, activeProjectBooks());
            if (!recommended.isEmpty()) {
                TextView title = app.label("Recommended books", 23, 0xff142920, true);
                heading(title);
                app.add(results, title, 0);
                for (BookRecommendations.Pick pick : recommended) {
                    addBookCard(results, pick.book, pick.reason,
                            () -> openFromLibrary(pick.book, openBook));
                }
                Button browse = app.action("Browse all books", false, null);
                browse.setOnClickListener(view -> {
                    // The button removes itself before appending the list, so the full list cannot
                    // be added twice.
                    results.removeView(browse);
                    addBrowseResults(results, books, openBook, 16);
                });
                app.add(results, browse, 12);
                return;
            }
        }
        addBrowseResults(results, books, openBook, 0);
    }

    /**
     * Collects the book linked to each active project; projects with no linked book return an
     * empty string and are skipped.
     */
    private List<String> activeProjectBooks() {
        List<String> books = new ArrayList<>();
        for (ProjectProgress.State state : projects.states()) {
            if (!state.active()) continue;
            String book = BookProjectCourses.bookFor(state.projectId);
            if (!book.isEmpty()) books.add(book);
        }
        return books;
    }

    private void addBrowseResults(LinearLayout results, List<BookLibrary.Book> books,
                                  Consumer<String> openBook, int topMargin) {
        // Count heading: 0 gives "No matching books", 1 gives "1 book", 5 gives "5 books".
        TextView count = app.label(books.isEmpty() ? "No matching books" :
                books.size() + (books.size() == 1 ? " book" : " books"), 17, 0xff142920, true);
        heading(count);
        // A polite live region lets screen readers announce the new count as typing changes the
        // results.
        count.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        app.add(results, count, topMargin);
        addResultsPage(results, books, 0, openBook);
    }

    /**
     * Appends books start..start+17 and, if more remain, a button that removes itself and appends
     * the next page. With 40 books: 0–17 plus a button, then 18–35 plus a button, then 36–39 with
     * no button.
     */
    private void addResultsPage(LinearLayout results, List<BookLibrary.Book> books, int start,
                                Consumer<String> openBook) {
        int end = Math.min(start + BOOKS_PER_PAGE, books.size());
        for (int index = start; index < end; index++) {
            BookLibrary.Book book = books.get(index);
            addBookCard(results, book, "", () -> openFromLibrary(book, openBook));
        }
        if (end < books.size()) {
            Button more = app.action("Show more books", false, null);
            more.setOnClickListener(view -> {
                results.removeView(more);
                addResultsPage(results, books, end, openBook);
            });
            app.add(results, more, 12);
        }
    }

    /**
     * External books leave the app's own reader: "Free online" ones open as a learning resource,
     * all others open their source URL directly. Bundled books go to the reader through openBook.
     */
    private void openFromLibrary(BookLibrary.Book book, Consumer<String> openBook) {
        app.hideLessonKeyboard();
        if (book.external()) {
            if (book.sourceAvailability.equals("Free online")) openBookSource(book, book.sourceUrl);
            else app.openResource(book.sourceUrl);
        } else {
            openBook.accept(book.id);
        }
    }

    private void openBookSource(BookLibrary.Book book, String url) {
        app.openLearningResource(LearningResource.book(book, url));
    }

    void bindScrollCover(ImageView cover, BookLibrary.Book book) {
        covers.bindOnAttach(cover, book);
    }

    /**
     * Lays out the "All books" button, the nonfiction/recent pair, and then a grid of the
     * remaining genres with as many equal columns as the widest label allows.
     */
    private void addGenres(LinearLayout page, String selected, Consumer<String> showGenre) {
        int maximumContentWidth = 720;
        // Width is capped at 720 dp and 40 dp is taken off before converting to pixels.
        int widthDp = Math.min(maximumContentWidth, app.getResources().getConfiguration().screenWidthDp);
        int contentWidth = app.dp(widthDp - 40);
        int gap = app.dp(6);
        Button all = genreFilter("All books", selected, showGenre);
        all.setTextSize(16);
        all.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        all.setPadding(app.dp(14), 0, app.dp(14), 0);
        app.add(page, all, 12);
        LinearLayout kinds = app.horizontal();
        app.sideBySide(kinds, genreFilter("Factual nonfiction", selected, showGenre),
                genreFilter("Recent books", selected, showGenre));
        app.add(page, kinds, 7);
        // The nonfiction filter shows no genre grid, only the three top buttons.
        if ("Factual nonfiction".equals(selected)) return;
        TextPaint bodyPaint = new TextPaint(all.getPaint());
        bodyPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                GENRE_MIN_TEXT_SP, app.getResources().getDisplayMetrics()));
        List<Button> buttons = new ArrayList<>();
        int longestLabel = 0;
        // The first three entries of GENRES are skipped; the loop builds the grid buttons and
        // tracks the widest required width.
        for (String genre : BookLibrary.GENRES.subList(3, BookLibrary.GENRES.size())) {
            Button button = genreFilter(genre, selected, showGenre);
            // Widths are measured at the smallest auto-size text. Every label then fits a column
            // once auto-size shrinks it. The start icon is not resolved before the button is
            // attached, so its width and gap are added here.
            int label = (int) Math.ceil(bodyPaint.measureText(genre));
            int requiredWidth = label + button.getPaddingStart() + button.getPaddingEnd()
                    + button.getCompoundDrawablesRelative()[0].getBounds().width() + button.getCompoundDrawablePadding()
                    + app.dp(2);
            longestLabel = Math.max(longestLabel, requiredWidth);
            buttons.add(button);
        }
        // Columns fit as many widest buttons plus gaps as the width allows, clamped to 1..6. In
        // dp: content 360, gap 6 and widest 110 give 366 / 116 = 3 columns.
        int columns = Math.max(1, Math.min(6, (contentWidth + gap) / (longestLabel + gap)));
        // Auto-size is turned on only when the widest button fits the row at all; otherwise the
        // buttons keep their normal text size.
        if (longestLabel <= contentWidth) {
            for (Button button : buttons) {
                button.setMaxLines(1);
                button.setAutoSizeTextTypeUniformWithConfiguration(GENRE_MIN_TEXT_SP, GENRE_MAX_TEXT_SP, 1,
                        TypedValue.COMPLEX_UNIT_SP);
            }
        }
        // Fills rows of equal-weight cells and pads the last row with Space views so every button
        // has the same width; 10 buttons in 3 columns give four rows, the last with one button and
        // two spaces.
        for (int first = 0; first < buttons.size(); first += columns) {
            LinearLayout row = app.horizontal();
            // Buttons in a row may auto-size to different text sizes; without baseline alignment
            // off they would shift vertically to line up their text.
            row.setBaselineAligned(false);
            for (int column = 0; column < columns; column++) {
                int index = first + column;
                // Zero width with weight 1 makes cells equal, and matching the row height makes
                // buttons in a row equally tall.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -1, 1);
                if (column > 0) lp.setMarginStart(gap);
                View child = index < buttons.size() ? buttons.get(index) : new Space(app);
                row.addView(child, lp);
            }
            app.add(page, row, first == 0 ? 7 : 5);
        }
    }

    /**
     * Dialog listing every nonfiction subject with the current one highlighted; picking one stores
     * it, closes the dialog and runs refresh. The scroll view takes the leftover height so long
     * lists scroll inside the dialog.
     */
    private void pickNonfictionSubject(Runnable refresh) {
        Dialog dialog = app.newThemedDialog();
        LinearLayout content = app.card(0xfffcfdf9);
        TextView title = app.label("Factual nonfiction subjects", 22, 0xff142920, true);
        heading(title);
        app.add(content, title, 0);
        ScrollView scroll = new ScrollView(app);
        LinearLayout list = new LinearLayout(app);
        list.setOrientation(LinearLayout.VERTICAL);
        for (String subject : BookLibrary.NONFICTION_SUBJECTS) {
            boolean selected = subject.equals(nonfictionSubject);
            Button option = app.action(subject, selected, () -> {
                nonfictionSubject = subject;
                dialog.dismiss();
                refresh.run();
            });
            option.setSelected(selected);
            app.add(list, option, 6);
        }
        scroll.addView(list);
        LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(-1, 0, 1);
        scroll.setLayoutParams(scrollLp);
        app.add(content, scroll, 6);
        app.add(content, app.action("Cancel", false, dialog::dismiss), 8);
        app.showThemedDialog(dialog, content, 490);
    }

    /**
     * A filter button that is highlighted and given a white icon when it matches the selected
     * genre; tapping the active one only hides the keyboard.
     */
    private Button genreFilter(String genre, String selected, Consumer<String> showGenre) {
        boolean active = genre.equals(selected);
        Button button = app.action(genre, active, () -> {
            app.hideLessonKeyboard();
            if (!active) showGenre.accept(genre);
        });
        button.setSelected(active);
        button.setPadding(app.dp(5), app.dp(4), app.dp(5), app.dp(4));
        Icons icon = new Icons(genreIcon(genre), active ? 0xffffffff : 0xff244f42);
        // The "All books" icon is drawn slightly larger than the others.
        int size = app.dp("All books".equals(genre) ? 15 : 13);
        icon.setBounds(0, 0, size, size);
        button.setCompoundDrawablesRelative(icon, null, null, null);
        button.setCompoundDrawablePadding(app.dp(4));
        return button;
    }

    /**
     * Maps a genre to an icon name; two genres use the app's topic icons and any unlisted genre
     * gets "book".
     */
    private String genreIcon(String genre) {
        switch (genre) {
            case "Literature": case "History": return app.topicIcon(genre);
            case "Factual nonfiction": return "school";
            case "Recent books": return "calendar";
            case "Biography": return "user";
            case "Philosophy": return "memory";
            case "Science fiction": return app.topicIcon("Physics");
            case "Adventure": return "explore";
            case "Mystery": return "search";
            case "Fantasy": return "today";
            case "Horror": return "flame";
            case "Romance": return "heart";
            case "Poetry": return "music";
            case "Short stories": return "edit";
            case "Travel": return "train";
            default: return "book";
        }
    }

    /**
     * Card with cover, title and author, publication line, classification, optional reason and
     * description, and a status line that combines reading time with availability or reading
     * position.
     */
    private void addBookCard(LinearLayout results, BookLibrary.Book book, String recommendationReason,
                             Runnable openBook) {
        LinearLayout card = app.card(0xfffcfdf9);
        LinearLayout row = app.horizontal();
        ImageView cover = app.icon("book", 0xffffffff);
        cover.setPadding(app.dp(12), app.dp(12), app.dp(12), app.dp(12));
        cover.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        GradientDrawable coverShape = new GradientDrawable();
        coverShape.setColor(book.coverColor);
        coverShape.setCornerRadius(app.dp(9));
        cover.setBackground(coverShape);
        cover.setClipToOutline(true);
        row.addView(cover, new LinearLayout.LayoutParams(app.dp(54), app.dp(77)));
        // The plain icon and coloured shape stay as the placeholder the cover binder draws over.
        covers.bind(cover, book);
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(0, -2, 1);
        textLp.setMarginStart(app.dp(12));
        row.addView(app.titleDetail(book.title, book.author), textLp);
        app.add(card, row, 0);
        app.add(card, app.label(book.publicationLabel, 13, 0xff435c50, false), 6);
        // Books without a subject list their genres joined by " · "; books with one show "Factual
        // nonfiction · " plus that subject.
        String classification = book.subject.isEmpty() ? String.join(" · ", book.genres) :
                "Factual nonfiction · " + book.subject;
        app.add(card, app.label(classification, 13, 0xff244f42, true), 4);
        if (!recommendationReason.isEmpty()) app.add(card, app.label(recommendationReason, 13, 0xff435c50, false), 3);
        if (!book.description.isEmpty()) app.add(card, app.label(book.description, 14, 0xff435c50, false), 3);
        String time = estimateLabel(book);
        // External books show availability and edition; bundled ones show the same status used on
        // the home cards.
        String status = book.external() ? book.sourceAvailability + " · " + book.edition :
                bookStatus(book).label;
        status = time.isEmpty() ? status : time + " · " + status;
        app.add(card, app.label(status, 13, 0xff244f42, true), 8);
        app.pressable(card, 0xfffcfdf9, 20, openBook);
        app.add(results, card, 10);
    }

    /**
     * Rounds the estimate to a step that grows with length and formats hours and minutes; zero or
     * negative minutes give an empty string, which callers use to omit the time.
     */
    private static String estimateLabel(BookLibrary.Book book) {
        if (book.estimatedMinutes <= 0) return "";
        // Steps: 600+ min rounds to 60, 60+ to 15, 10+ to 5, under 10 to 1.
        int step = book.estimatedMinutes >= 600 ? 60 : book.estimatedMinutes >= 60 ? 15
                : book.estimatedMinutes >= 10 ? 5 : 1;
        // Traced: 47 rounds to 45 ("About 45 min"); 58 rounds to 60 ("About 1 h"); 133 rounds to
        // 135 ("About 2 h 15 min"); 725 rounds to 720 ("About 12 h").
        int minutes = Math.round(book.estimatedMinutes / (float) step) * step;
        int hours = minutes / 60;
        int remainder = minutes % 60;
        if (hours == 0) return "About " + remainder + " min";
        return "About " + hours + " h" + (remainder == 0 ? "" : " " + remainder + " min");
    }

    /**
     * Checks run in order: source-only, not downloaded, never opened, every section completed, and
     * otherwise the position inside the current span. Only the last two give a bar value.
     */
    private BookStatus bookStatus(BookLibrary.Book book) {
        ReadingProgress.Place place = progress.place(book);
        if (book.sourceOnly) return new BookStatus("Read on Project Gutenberg", -1);
        if (!book.available(app))
            return new BookStatus(place == null ? "Download to read" : "Download to continue", -1);
        if (place == null) return new BookStatus("Available offline", -1);
        try {
            BookLibrary.Chapters chapters = book.chapters(app);
            int total = chapters.sections.size();
            // completedCount is compared with the section count, so the book reads as finished
            // only when every section is marked done.
            if (progress.completedCount(book, total) == total)
                return new BookStatus("Completed · Read again", 100);
            // A saved chapter past the last section is clamped to the last one.
            int section = Math.min(place.chapter, total - 1);
            SectionSpan span = SectionSpan.of(chapters, section);
            // The label shows the percentage within the current part or section, while the bar
            // value is the percentage through the whole book.
            return new BookStatus(span.title + " · " + (int) span.percent(place.offset) + "% through "
                    + span.unit, chapters.percentage(section, place.offset));
        } catch (IOException ignored) {
            return new BookStatus("Continue reading", -1);
        }
    }

    /**
     * Resets the reader and download fields first, then shows one of: a not-found message, the
     * download screen, an error page with a source link, or the reader. For the reader it restores
     * the saved place, builds the controls, text, footer and rail, and finally starts restoring
     * the scroll position.
     */
    void showReader(LinearLayout page, ScrollView scroller, FrameLayout root, String bookId,
                    Runnable back, Runnable refresh, BiConsumer<String, Integer> completed) {
        activeReader = null;
        downloadView = null;
        downloadBookId = null;
        BookLibrary.Book book = BookLibrary.find(bookId);
        if (book == null) {
            app.add(page, app.label("This book is unavailable", 28, 0xff142920, true), 8);
            app.add(page, app.action("‹ Back", false, back), 12);
            return;
        }
        if (!book.available(app)) {
            downloadView = page;
            downloadBookId = book.id;
            showDownloadState(page, book, back, refresh);
            return;
        }
        ReadingProgress.Place place = progress.place(book);
        int requestedChapter = 0;
        BookLibrary.Chapters catalog;
        String text;
        try {
            catalog = book.chapters(app);
            // The saved chapter is clamped to the last section.
            requestedChapter = place != null ? Math.min(place.chapter, catalog.sections.size() - 1) : 0;
            text = book.readChapter(app, requestedChapter);
        } catch (IOException exception) {
            Log.w("MindFlowBooks", "Could not open " + book.id + " section " + requestedChapter, exception);
            app.add(page, app.label("This text could not be opened", 26, 0xff142920, true), 8);
            BookLibrary.Book current = book;
            app.add(page, app.action("Open source edition", false, () -> openBookSource(current, current.sourceUrl)), 12);
            app.add(page, app.action("‹ Back", false, back), 8);
            return;
        }
        final BookLibrary.Chapters finalCatalog = catalog;
        final int chapter = requestedChapter;
        // The saved offset applies only to its own chapter and is clamped to the text length; a
        // place saved at offset 900 of a 700-character chapter opens at 700.
        int offset = place != null && place.chapter == chapter ? Math.min(text.length(), place.offset) : 0;
        // A first open writes a place so the book joins the recent list; otherwise the book is
        // only shown on home again.
        if (place == null) progress.save(book, chapter, offset);
        else progress.showOnHome(book);
        // Extra end padding keeps the text clear of the rail laid over the page.
        page.setPaddingRelative(page.getPaddingStart(), page.getPaddingTop(),
                page.getPaddingEnd() + app.dp(34), page.getPaddingBottom());
        ReaderInkView prose = new ReaderInkView(app, book, chapter, text, FONT_SIZES[fontSize()]);
        TextView location = app.label(locationLabel(finalCatalog, chapter, offset), 13, 0xff435c50, true);
        Reader reader = new Reader(book, finalCatalog, scroller, chapter, offset, prose, location, refresh);
        activeReader = reader;
        LinearLayout controls = app.horizontal();
        app.sideBySide(controls, app.action("‹ Back", false, back),
                app.action("Contents", false, () -> showContents(reader, refresh)));
        app.add(page, controls, 0);
        app.add(page, app.label(book.title, 16, 0xff244f42, true), 16);
        String time = estimateLabel(book);
        if (!time.isEmpty()) app.add(page, app.label(time + " to read", 14, 0xff435c50, false), 3);
        TextView sectionTitle = app.label(finalCatalog.sections.get(chapter).title, 30, 0xff142920, true);
        sectionTitle.setTypeface(Typeface.create("serif", Typeface.BOLD));
        heading(sectionTitle);
        app.add(page, sectionTitle, 6);
        app.add(page, location, 5);
        app.add(page, fontControls(refresh), 7);
        app.add(page, prose, 17);
        addReaderFooter(page, reader, back, refresh, completed);
        // The rail sets reader.control, which updateProgress needs, so it is added before restore
        // starts syncing the position.
        addReaderRail(root, reader);
        reader.restore();
    }

    /**
     * Builds the rail at the end edge of the root: pencil button, a position control taking the
     * remaining height, and the bookmark button. It is kept aligned with the scroll view's padding
     * and the centred reading column.
     */
    private void addReaderRail(FrameLayout root, Reader reader) {
        LinearLayout rail = new LinearLayout(app);
        rail.setOrientation(LinearLayout.VERTICAL);
        int contentWidth = Math.min(720, app.getResources().getConfiguration().screenWidthDp);
        int readingWidth = app.dp(contentWidth);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(app.dp(READER_RAIL_WIDTH_DP), -1,
                Gravity.TOP | Gravity.END);
        reader.pencil = readerButton("pencil", "Pencil tools",
                () -> showPencilTools(reader));
        rail.addView(reader.pencil, new LinearLayout.LayoutParams(-1, app.dp(48)));
        reader.control = new ChapterScrollControl(app, reader::seek);
        reader.control.setContentDescription("Reading position through this " + reader.span.unit);
        LinearLayout.LayoutParams controlLp = new LinearLayout.LayoutParams(-1, 0, 1);
        controlLp.topMargin = app.dp(6);
        controlLp.bottomMargin = app.dp(6);
        rail.addView(reader.control, controlLp);
        ImageButton bookmark = new ImageButton(app);
        configureBookmarkButton(reader, bookmark);
        rail.addView(bookmark, new LinearLayout.LayoutParams(-1, app.dp(48)));
        root.addView(rail, lp);
        Runnable position = () -> {
            int top = reader.scroll.getPaddingTop() + app.dp(5);
            int bottom = reader.scroll.getPaddingBottom() + app.dp(8);
            // When the root is wider than the 720 dp column the rail sits at the column's edge:
            // half the spare width plus 1 dp; on narrower screens the margin is only 1 dp.
            int margin = Math.max(0, (root.getWidth() - readingWidth) / 2) + app.dp(1);
            // Layout params are set only when a value changed; setLayoutParams requests another
            // layout, and this runs from a layout listener.
            if (lp.topMargin != top || lp.bottomMargin != bottom || lp.getMarginEnd() != margin) {
                lp.topMargin = top;
                lp.bottomMargin = bottom;
                lp.setMarginEnd(margin);
                rail.setLayoutParams(lp);
            }
        };
        position.run();
        // Every layout change can move padding or content height, so the rail position and the
        // progress control are recomputed each time.
        reader.scroll.addOnLayoutChangeListener((view, left, top, right, bottom,
                oldLeft, oldTop, oldRight, oldBottom) -> {
            position.run();
            reader.updateProgress();
        });
    }

    private ImageButton readerButton(String iconName, String description, Runnable action) {
        ImageButton button = new ImageButton(app);
        configureReaderButton(button, iconName, description, false, action);
        return button;
    }

    /**
     * Styles a rail button for its state: highlighted gives a white icon on the dark fill,
     * otherwise a dark icon on the light fill. The same button is reconfigured in place when its
     * state changes.
     */
    private void configureReaderButton(ImageButton button, String iconName, String description,
                                       boolean highlighted, Runnable action) {
        button.setContentDescription(description);
        button.setTooltipText(description);
        button.setSelected(highlighted);
        button.setImageDrawable(new Icons(iconName, highlighted ? 0xffffffff : 0xff244f42));
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        app.pressable(button, highlighted ? 0xff244f42 : 0xffd8e6d6, 14, action);
        button.setPadding(app.dp(12), app.dp(12), app.dp(12), app.dp(12));
    }

    /**
     * The bookmarked state is read once when the button is configured; a click toggles it, and
     * only a successful change reconfigures the button, so a failure leaves the old icon and shows
     * an error toast.
     */
    private void configureBookmarkButton(Reader reader, ImageButton button) {
        boolean bookmarked = progress.bookmark(reader.book) != null;
        configureReaderButton(button, bookmarked ? "bookmarkFilled" : "bookmark",
                bookmarked ? "Remove bookmark" : "Save bookmark", bookmarked, () -> {
                    boolean saved;
                    if (bookmarked) saved = progress.clearBookmark(reader.book);
                    else saved = reader.flush()
                            && progress.saveBookmark(reader.book, reader.chapter, reader.offset);
                    if (saved) configureBookmarkButton(reader, button);
                    String message = bookmarked ? (saved ? "Bookmark removed" : "Could not remove bookmark")
                            : (saved ? "Bookmark saved" : "Could not save bookmark");
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * The pencil button shows an eraser while erasing and is highlighted while either drawing or
     * erasing.
     */
    private void updatePencilButton(Reader reader) {
        configureReaderButton(reader.pencil, reader.prose.erasing() ? "eraser" : "pencil",
                "Pencil tools", reader.prose.drawing() || reader.prose.erasing(),
                () -> showPencilTools(reader));
    }

    /** Shows color, size, eraser, undo and drawing controls for marking the text. */
    private void showPencilTools(Reader reader) {
        Dialog dialog = app.newThemedDialog();
        LinearLayout content = app.card(0xfffcfdf9);
        ReaderInkView prose = reader.prose;
        app.add(content, app.label("Pencil tools", 24, 0xff142920, true), 0);
        app.add(content, app.label("Draw or erase marks on the text. Use the side rail to move "
                + "through the " + reader.span.unit + ".", 14, 0xff435c50, false), 6);
        app.add(content, app.label("Color", 15, 0xff142920, true), 14);
        LinearLayout colors = app.horizontal();
        // The selected color index comes from the ink view, and each option gets an oval swatch of
        // its color above the label.
        Button[] colorOptions = pencilOptions(colors, ReaderInkView.COLORS, prose.color());
        for (int index = 0; index < colorOptions.length; index++) {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(ReaderInkView.swatch(index));
            swatch.setStroke(app.dp(1), 0x80ffffff);
            swatch.setBounds(0, 0, app.dp(12), app.dp(12));
            colorOptions[index].setCompoundDrawablesRelative(null, swatch, null, null);
            colorOptions[index].setPadding(app.dp(4), app.dp(5), app.dp(4), app.dp(5));
        }
        app.add(content, colors, 6);
        app.add(content, app.label("Size", 15, 0xff142920, true), 12);
        LinearLayout sizes = app.horizontal();
        Button[] sizeOptions = pencilOptions(sizes, ReaderInkView.SIZES, prose.size());
        app.add(content, sizes, 6);
        Button erase = app.iconAction("eraser", prose.erasing() ? "Keep erasing" : "Eraser",
                prose.erasing(), () -> {
                    prose.beginErasing();
                    updatePencilButton(reader);
                    dialog.dismiss();
                });
        // Erasing is offered only when there are marks to erase.
        erase.setEnabled(prose.hasInk());
        Button undo = app.action("Undo last edit", false, null);
        undo.setEnabled(prose.canUndo());
        // Undo stays in the open dialog and refreshes both buttons, since it can remove the last
        // mark or the last possible undo.
        undo.setOnClickListener(view -> {
            prose.undo();
            undo.setEnabled(prose.canUndo());
            erase.setEnabled(prose.hasInk());
        });
        LinearLayout editingActions = app.horizontal();
        app.sideBySide(editingActions, erase, undo);
        app.add(content, editingActions, 10);
        LinearLayout drawingActions = app.horizontal();
        Button drawing = app.action(prose.drawing() ? "Keep drawing" : "Draw", true, () -> {
            // Color and size are read from whichever option buttons are selected at the moment
            // Draw is pressed.
            prose.beginDrawing(selectedPencilOption(colorOptions), selectedPencilOption(sizeOptions));
            updatePencilButton(reader);
            dialog.dismiss();
        });
        Button save = app.action("Save drawing", false, () -> {
            // A failed save keeps drawing mode and the dialog open so the marks can still be
            // saved.
            if (!prose.saveInk()) {
                Toast.makeText(app, "Could not save the drawing", Toast.LENGTH_SHORT).show();
                return;
            }
            prose.finishDrawing();
            updatePencilButton(reader);
            dialog.dismiss();
            Toast.makeText(app, "Drawing saved", Toast.LENGTH_SHORT).show();
        });
        app.sideBySide(drawingActions, drawing, save);
        app.add(content, drawingActions, 9);
        // The whole card is wrapped in a scroll view so the dialog scrolls when it is taller than
        // the screen.
        ScrollView scroller = new ScrollView(app);
        scroller.addView(content);
        app.showThemedDialog(dialog, scroller, 0);
    }

    /**
     * Builds a row of mutually exclusive option buttons; a click restyles every button in the row,
     * and the chosen one is later read back through isSelected.
     */
    private Button[] pencilOptions(LinearLayout row, String[] labels, int selected) {
        Button[] buttons = new Button[labels.length];
        for (int index = 0; index < labels.length; index++) {
            Button option = app.action(labels[index], index == selected, null);
            option.setPadding(app.dp(5), 0, app.dp(5), 0);
            option.setSelected(index == selected);
            option.setOnClickListener(view -> {
                // The array is full by the time any click runs, since clicks happen only after the
                // loop has finished.
                for (Button candidate : buttons) {
                    boolean active = candidate == option;
                    candidate.setSelected(active);
                    candidate.setTextColor(active ? 0xffffffff : 0xff244f42);
                    candidate.setBackgroundTintList(ColorStateList.valueOf(
                            active ? 0xff244f42 : 0xffd8e6d6));
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1);
            if (index != 0) lp.setMarginStart(app.dp(4));
            row.addView(option, lp);
            buttons[index] = option;
        }
        return buttons;
    }

    /**
     * Index of the selected option, or 0 if none is selected.
     */
    private static int selectedPencilOption(Button[] options) {
        for (int index = 0; index < options.length; index++) {
            if (options[index].isSelected()) return index;
        }
        return 0;
    }

    /**
     * Download screen with three cases: source-only books link to a text mirror, a recorded
     * failure shows its message and a retry, and anything else shows a spinner and starts a
     * download. A source-edition link is added in every case.
     */
    private void showDownloadState(LinearLayout page, BookLibrary.Book book, Runnable back,
                                   Runnable refresh) {
        app.add(page, app.action("‹ Back", false, back), 0);
        app.add(page, app.label(book.title, 33, 0xff142920, true), 18);
        app.add(page, app.label(book.author, 16, 0xff435c50, false), 4);
        String time = estimateLabel(book);
        if (!time.isEmpty()) app.add(page, app.label(time + " to read", 14, 0xff435c50, false), 3);
        LinearLayout state = app.card(0xfffcfdf9);
        if (book.sourceOnly) {
            app.add(state, app.label("Read this collection online", 21, 0xff142920, true), 0);
            app.add(state, app.action("Plain text · Gutenberg mirror", true,
                    () -> openBookSource(book, BookDownloads.mirrorTextUrl(book.sourceNumber))), 14);
        } else if (failed.containsKey(book.id)) {
            app.add(state, app.label("Couldn’t download this book", 21, 0xff142920, true), 0);
            app.add(state, app.label(failed.get(book.id), 15, 0xff435c50, false), 6);
            app.add(state, app.action("Try again", true, () -> {
                // Clearing the failure and refreshing rebuilds this screen, which reaches the
                // spinner branch and downloads again.
                failed.remove(book.id);
                refresh.run();
            }), 14);
        } else {
            ProgressBar progress = new ProgressBar(app);
            progress.setIndeterminateTintList(ColorStateList.valueOf(0xff244f42));
            progress.setLayoutParams(new LinearLayout.LayoutParams(app.dp(28), app.dp(28)));
            progress.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            app.add(state, progress, 0);
            TextView message = app.label("Downloading for offline reading…", 19, 0xff142920, true);
            message.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
            app.add(state, message, 12);
            // Called on every rebuild of this screen; the pending set keeps repeats from queueing
            // a second download.
            startDownload(book, refresh);
        }
        app.add(state, app.action("Source edition · Project Gutenberg", false,
                () -> openBookSource(book, book.sourceUrl)), 10);
        app.add(page, state, 18);
    }

    /**
     * Queues one download per book unless the screens are closed or that book is already pending.
     * The application context, not the activity, goes to the background task. The result is
     * applied on the UI thread: the pending entry is cleared, a failure message is recorded, and
     * the screen refreshes only if this book's download view is still shown.
     */
    private void startDownload(BookLibrary.Book book, Runnable refresh) {
        if (closed || !pending.add(book.id)) return;
        Context context = app.getApplicationContext();
        downloads.execute(() -> {
            String error = null;
            try {
                BookDownloads.download(context, book, progress.place(book) == null);
            } catch (IOException exception) {
                Log.w("MindFlowBooks", "Could not download " + book.id, exception);
                error = BookDownloads.failureMessage(exception);
            }
            String finalError = error;
            app.runOnUiThread(() -> {
                // Work that finished after close changes nothing.
                if (closed) return;
                pending.remove(book.id);
                if (finalError != null) failed.put(book.id, finalError);
                if (book.id.equals(downloadBookId) && downloadView != null && downloadView.isAttachedToWindow())
                    refresh.run();
            });
        });
    }

    /**
     * leavePage flushes the reader first; closed is set before shutdownNow so callbacks already
     * posted to the UI thread do nothing.
     */
    void close() {
        leavePage();
        covers.close();
        closed = true;
        downloads.shutdownNow();
    }

    /**
     * For chapter index 2 of 10 at 41% this gives "Section 3 of 10 · 41% through book".
     */
    private String locationLabel(BookLibrary.Chapters catalog, int chapter, int offset) {
        int percent = catalog.percentage(chapter, offset);
        return "Section " + (chapter + 1) + " of " + catalog.sections.size() + " · "
                + percent + "% through book";
    }

    /**
     * Out-of-range stored values are clamped into 0..3; with nothing stored it is 1.
     */
    private int fontSize() {
        return Math.max(0, Math.min(FONT_SIZES.length - 1, settings.getInt(FONT_SIZE, 1)));
    }

    /**
     * A− and A+ target the index one below and one above the current one; fontControl disables a
     * button whose target is out of range.
     */
    private View fontControls(Runnable refresh) {
        LinearLayout controls = app.horizontal();
        int current = fontSize();
        TextView label = app.label("Text size", 13, 0xff435c50, false);
        controls.addView(label, new LinearLayout.LayoutParams(0, -2, 1));
        fontControl(controls, "A−", "Smaller text", current - 1, refresh);
        fontControl(controls, "A+", "Larger text", current + 1, refresh);
        return controls;
    }

    private void fontControl(LinearLayout controls, String label, String description,
                             int value, Runnable refresh) {
        Button button = app.action(label, false, () -> {
            // The position is saved before the size changes so the rebuilt reader reopens at the
            // same text offset.
            savePosition();
            settings.edit().putInt(FONT_SIZE, value).apply();
            refresh.run();
        });
        button.setContentDescription(description);
        // At the smallest or largest size the matching button is disabled and dimmed.
        button.setEnabled(value >= 0 && value < FONT_SIZES.length);
        button.setAlpha(button.isEnabled() ? 1 : 0.45f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(app.dp(53), -2);
        lp.setMarginStart(app.dp(6));
        controls.addView(button, lp);
    }

    /**
     * Adds the main button and, after the first section, a "Previous section" button. The main
     * button marks the section complete, reports a new completion, and then either leaves at the
     * end of the last section or moves to the start of the next.
     */
    private void addReaderFooter(LinearLayout page, Reader reader, Runnable back,
                                 Runnable refresh, BiConsumer<String, Integer> completed) {
        BookLibrary.Book book = reader.book;
        int chapter = reader.chapter;
        boolean lastSection = chapter == reader.catalog.sections.size() - 1;
        boolean done = progress.completed(book, chapter);
        // An unfinished section offers "Finish this section"; a finished one offers "Done reading"
        // on the last section and "Next section" elsewhere.
        String primary = done
                ? (lastSection ? "Done reading" : "Next section")
                : "Finish this section";
        app.add(page, app.action(primary, true, () -> {
            // The completed callback fires only when complete returns true.
            if (progress.complete(book, chapter)) completed.accept(book.id, chapter);
            if (lastSection) {
                // Saving at the text length leaves the place at the end of the last section.
                leaveReader(reader, chapter, reader.prose.length());
                back.run();
            } else {
                leaveReader(reader, chapter + 1, 0);
                refresh.run();
            }
        }), 20);
        if (chapter > 0) app.add(page, app.action("Previous section", false,
                () -> goTo(reader, chapter - 1, refresh)), 7);
    }

    /**
     * Saves the position, then shows an optional bookmark jump, one row per section labelled
     * current, completed or by number, a source link and Close. Tapping another row moves there;
     * tapping the current one only closes.
     */
    private void showContents(Reader reader, Runnable refresh) {
        savePosition();
        Dialog dialog = app.newThemedDialog();
        LinearLayout content = app.card(0xfffcfdf9);
        TextView title = app.label("Contents", 25, 0xff142920, true);
        heading(title);
        app.add(content, title, 0);
        app.add(content, app.label(reader.book.title + " · " + reader.book.edition, 14, 0xff435c50, false), 4);
        ReadingProgress.Bookmark bookmark = progress.bookmark(reader.book);
        // A bookmark pointing past the current section list gets no jump button.
        if (bookmark != null && bookmark.chapter < reader.catalog.sections.size())
            app.add(content, app.iconAction("bookmark", "Go to bookmark", false, () -> {
                dialog.dismiss();
                leaveReader(reader, bookmark.chapter, bookmark.offset);
                refresh.run();
            }), 8);
        ScrollView scroller = new ScrollView(app);
        scroller.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1));
        LinearLayout list = new LinearLayout(app);
        list.setOrientation(LinearLayout.VERTICAL);
        List<BookLibrary.Chapter> sections = reader.catalog.sections;
        for (int section = 0; section < sections.size(); section++) {
            boolean current = section == reader.chapter;
            boolean done = progress.completed(reader.book, section);
            String part = current ? "Current section" : done ? "Completed" : "Section " + (section + 1);
            LinearLayout row = app.titleDetail(sections.get(section).title, part);
            row.setPadding(app.dp(12), app.dp(8), app.dp(12), app.dp(8));
            int target = section;
            app.pressable(row, current ? 0xffd8e6d6 : 0xfffcfdf9, 12, () -> {
                dialog.dismiss();
                if (!current) goTo(reader, target, refresh);
            });
            app.add(list, row, 4);
        }
        scroller.addView(list);
        app.add(content, scroller, 6);
        app.add(content, app.action("Source edition · Project Gutenberg", false, () -> {
            dialog.dismiss();
            openBookSource(reader.book, reader.book.sourceUrl);
        }), 8);
        app.add(content, app.action("Close", true, dialog::dismiss), 8);
        // Dialog height grows by 54 per section: 5 sections give 450, and 8 or more hit the 570
        // cap (180 + 8 × 54 = 612).
        app.showThemedDialog(dialog, content, Math.min(570, 180 + sections.size() * 54));
        // Rows are added one per section in order, so the row index equals the chapter index; the
        // scroll is posted so it runs after the rows have been laid out.
        View currentRow = list.getChildAt(reader.chapter);
        scroller.post(() -> scroller.scrollTo(0, currentRow.getTop()));
    }

    private void goTo(Reader reader, int chapter, Runnable refresh) {
        leaveReader(reader, chapter, 0);
        refresh.run();
    }

    /**
     * leavePage flushes the current offset first, then saveNow writes the target, so the target
     * place is the one that stays saved.
     */
    private void leaveReader(Reader reader, int chapter, int offset) {
        leavePage();
        progress.saveNow(reader.book, chapter, offset);
    }

    void savePosition() {
        // Flushing writes any pending position and ink for the reader on screen; with no reader it
        // does nothing.
        if (activeReader != null) activeReader.flush();
    }

    /**
     * Run before a page is replaced: stops cover watching, saves the reader, and clears the fields
     * so late callbacks see no active reader or download screen.
     */
    void leavePage() {
        covers.stopWatching();
        savePosition();
        activeReader = null;
        downloadView = null;
        downloadBookId = null;
    }

    private void heading(View view) {
        // Heading semantics exist only from API 28; on older versions the view stays a plain
        // label.
        if (Build.VERSION.SDK_INT >= 28) view.setAccessibilityHeading(true);
    }

    /** Synchronizes the visible position, accessible control, and saved text offset together. */
    final class Reader {
        final BookLibrary.Book book;
        final BookLibrary.Chapters catalog;
        final SectionSpan span;
        final ScrollView scroll;
        final int chapter;
        /**
         * Character offset within the chapter of the line at the top of the reading area;
         * scrolling updates it.
         */
        int offset;
        final ReaderInkView prose;
        final TextView location;
        /**
         * A single Runnable instance, so flush can cancel a queued save with removeCallbacks.
         */
        final Runnable store = this::saveAfterScroll;
        final Runnable rerender;
        /**
         * Buffers reused by proseTop for window positions on every scroll event.
         */
        final int[] textPosition = new int[2];
        final int[] viewport = new int[2];
        boolean storePending;
        /**
         * True until the first pre-draw with a text layout has restored the scroll; scroll events
         * and seeks are ignored until then.
         */
        boolean restoring = true;
        /**
         * -1 matches no real offset, so the first flush always writes.
         */
        int flushedOffset = -1;
        /**
         * Both are set by addReaderRail after construction.
         */
        ChapterScrollControl control;
        ImageButton pencil;

        Reader(BookLibrary.Book book, BookLibrary.Chapters catalog, ScrollView scroll,
               int chapter, int offset, ReaderInkView prose, TextView location, Runnable rerender) {
            this.book = book;
            this.catalog = catalog;
            span = SectionSpan.of(catalog, chapter);
            this.scroll = scroll;
            this.chapter = chapter;
            this.offset = offset;
            this.prose = prose;
            this.location = location;
            this.rerender = rerender;
        }

        /**
         * Waits for the first pre-draw with a text layout, removes the listener and, if this
         * reader is still active, scrolls the line holding the saved offset to the reading inset.
         * Then it starts listening to scrolls, which update the offset and label and schedule a
         * delayed save.
         */
        void restore() {
            scroll.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override public boolean onPreDraw() {
                    Layout layout = prose.getLayout();
                    if (layout == null) return true;
                    scroll.getViewTreeObserver().removeOnPreDrawListener(this);
                    if (activeReader != Reader.this) return true;
                    if (offset > 0) {
                        // offset is above 0 and no more than the text length here, so length − 1
                        // keeps it a valid character index.
                        int line = layout.getLineForOffset(Math.min(prose.length() - 1, offset));
                        scroll.scrollTo(0, proseTop() + layout.getLineTop(line) - readingInset());
                    }
                    restoring = false;
                    updateProgress();
                    return true;
                }
            });
            scroll.setOnScrollChangeListener((view, dx, dy, oldX, oldY) -> {
                // Horizontal-only changes, changes before restoring ends, and events for a
                // replaced reader are ignored.
                if (restoring || activeReader != this || dy == oldY || prose.getLayout() == null) return;
                int next = currentOffset();
                if (offset != next) {
                    offset = next;
                    location.setText(locationLabel(catalog, chapter, offset));
                    // Only one save is queued at a time; later scrolls just update offset, which
                    // the queued save reads when it runs.
                    if (!storePending) {
                        storePending = true;
                        scroll.postDelayed(store, SAVING_INTERVAL_MS);
                    }
                }
                updateProgress();
            });
        }

        /**
         * Turns the scroll position between scrollStart and scrollEnd into a fraction and maps it
         * into the whole span. With earlier 2000, length 1000, total 4000 and a half-scrolled
         * section: (2000 + 500) / 4000 = 0.625.
         */
        void updateProgress() {
            if (control == null || prose.getLayout() == null) return;
            int top = scrollStart();
            int bottom = scrollEnd();
            double fraction = Math.max(0.0, Math.min(1.0,
                    (scroll.getScrollY() - top) / (double) Math.max(1, bottom - top)));
            control.update((span.earlier + fraction * span.length) / (double) span.total);
            // The control stays usable when the section scrolls or when the span covers more than
            // one section.
            control.setEnabled(bottom > top || span.first != span.last);
        }

        /**
         * Maps a 0..1 span position to a section and character offset. Inside the current section
         * it scrolls there directly; another section is opened only on the final position, so
         * dragging does not rebuild the page. Sections starting at 0 (length 1000) and 1000
         * (length 3000) with progress 0.5 give target 2000, section 1, offset 1000.
         */
        void seek(double progress, boolean finalPosition) {
            if (restoring || activeReader != this || prose.getLayout() == null) return;
            List<BookLibrary.Chapter> sections = catalog.sections;
            int target = sections.get(span.first).start + (int) Math.round(progress * span.total);
            int section = span.first;
            while (section < span.last && target >= sections.get(section + 1).start) section++;
            // The offset is clamped to the section length, so a position at the very end does not
            // overshoot.
            int sectionOffset = Math.min(sections.get(section).length, target - sections.get(section).start);
            if (section != chapter) {
                if (finalPosition) {
                    leaveReader(this, section, sectionOffset);
                    rerender.run();
                }
                return;
            }
            int top = scrollStart();
            int bottom = scrollEnd();
            if (bottom > top) {
                int sectionLength = sections.get(section).length;
                // The scroll is proportional to the offset: offset 1000 of 3000 scrolls a third of
                // the way between top and bottom.
                scroll.scrollTo(0, top + (int) Math.round(sectionOffset * (double) (bottom - top)
                        / sectionLength));
            }
        }

        /**
         * Scroll position where the text starts at the reading inset, clamped to 0..scrollEnd so
         * short content still gives a valid range.
         */
        private int scrollStart() {
            return Math.min(scrollEnd(), Math.max(0, proseTop() - readingInset()));
        }

        /**
         * Largest scroll position: the child's height minus the visible height inside the padding,
         * and never below 0.
         */
        private int scrollEnd() {
            int viewport = scroll.getHeight() - scroll.getPaddingTop() - scroll.getPaddingBottom();
            return Math.max(0, scroll.getChildAt(0).getHeight() - viewport);
        }

        /**
         * The difference of the two window positions plus the current scroll gives the text's top
         * within the scroll content, independent of how far it is scrolled.
         */
        private int proseTop() {
            prose.getLocationInWindow(textPosition);
            scroll.getLocationInWindow(viewport);
            return textPosition[1] - viewport[1] + scroll.getScrollY() + prose.getTotalPaddingTop();
        }

        /**
         * Samples the line at the reading inset below the top of the viewport and returns its
         * first character, so the saved offset is always a line start.
         */
        private int currentOffset() {
            Layout layout = prose.getLayout();
            int sampleY = Math.max(0, scroll.getScrollY() + readingInset() - proseTop());
            return layout.getLineStart(layout.getLineForVertical(sampleY));
        }

        private int readingInset() {
            return scroll.getPaddingTop() + app.dp(10);
        }

        /**
         * A save that fires after the reader was replaced, or during restore, writes nothing.
         */
        private void saveAfterScroll() {
            storePending = false;
            if (activeReader == this && !restoring) progress.save(book, chapter, offset);
        }

        /**
         * Cancels any queued save, saves ink, and writes the offset only if it differs from the
         * last successful flush. It returns false only when that write fails, and then
         * flushedOffset stays unchanged so the next flush tries again.
         */
        boolean flush() {
            scroll.removeCallbacks(store);
            storePending = false;
            prose.saveInk();
            if (flushedOffset == offset) return true;
            if (!progress.saveNow(book, chapter, offset)) return false;
            flushedOffset = offset;
            return true;
        }
    }

    /**
     * A status label with a bar value of 0..100, or -1 when no progress bar is shown.
     */
    private static final class BookStatus {
        final String label;
        final int progress;

        BookStatus(String label, int progress) {
            this.label = label;
            this.progress = progress;
        }
    }

    /** A displayed section plus neighboring sections that reconstruct one logical part or text. */
    private static final class SectionSpan {
        final String title;
        final String unit;
        /**
         * earlier is the number of span characters before the current section, length is the
         * current section's size, and total is the whole span; first and last are section indices.
         */
        final int earlier;
        final int length;
        final int total;
        final int first;
        final int last;

        SectionSpan(String title, int earlier, int length, int total, int first, int last) {
            this.title = title;
            this.earlier = earlier;
            this.length = length;
            this.total = total;
            this.first = first;
            this.last = last;
            // The unit comes from a case-insensitive title prefix: "CHAPTER IV" gives "chapter",
            // "Part Two" gives "part", and anything else "section".
            unit = title.regionMatches(true, 0, "part ", 0, 5) ? "part"
                    : title.regionMatches(true, 0, "chapter ", 0, 8) ? "chapter" : "section";
        }

        /**
         * Inside a part, the span runs from the part heading up to just before the next boundary
         * title, titled with the part heading. Otherwise it joins a run of "continued" sections.
         * Titles [A, A · continued, A · continued, B] at index 2 give first 0, last 2, title A.
         */
        static SectionSpan of(BookLibrary.Chapters catalog, int index) {
            List<BookLibrary.Chapter> sections = catalog.sections;
            BookLibrary.Chapter section = sections.get(index);
            int part = owningPart(sections, index);
            if (part >= 0) {
                while (index + 1 < sections.size()
                        && !partBoundary(sections.get(index + 1).title)) index++;
                return span(sections, section, sections.get(part).title, part, index);
            }
            String title = section.title;
            int first = index;
            if (title.endsWith(CONTINUED)) {
                String original = title.substring(0, title.length() - CONTINUED.length());
                while (first > 0 && sections.get(first).title.equals(original + CONTINUED)) first--;
                // If the backward walk does not end on the exact original title, the span starts
                // at the current section instead.
                if (!sections.get(first).title.equals(original)) first = index;
                title = original;
            }
            while (index + 1 < sections.size()
                    && sections.get(index + 1).title.equals(title + CONTINUED)) index++;
            return span(sections, section, title, first, index);
        }

        /**
         * Offsets are measured from the start of the first section: earlier is the current start
         * minus that origin, and total runs to the end of the last section.
         */
        private static SectionSpan span(List<BookLibrary.Chapter> sections,
                                        BookLibrary.Chapter current, String title, int first,
                                        int last) {
            int origin = sections.get(first).start;
            BookLibrary.Chapter end = sections.get(last);
            return new SectionSpan(title, current.start - origin, current.length,
                    end.start + end.length - origin, first, last);
        }

        /**
         * Finds the nearest boundary title at or above the index; it counts as the owning part
         * only if it starts with "part ", so a nearer "Book" or "Volume" heading gives -1.
         */
        private static int owningPart(List<BookLibrary.Chapter> sections, int index) {
            for (int candidate = index; candidate >= 0; candidate--) {
                String title = sections.get(candidate).title;
                if (partBoundary(title))
                    return title.regionMatches(true, 0, "part ", 0, 5) ? candidate : -1;
            }
            return -1;
        }

        /**
         * Continuation sections are never boundaries; otherwise a boundary is any title that,
         * lowercased, starts with one of the listed words. "epilogue" and "appendix" need no
         * trailing space.
         */
        private static boolean partBoundary(String title) {
            if (title.endsWith(CONTINUED)) return false;
            String word = title.toLowerCase(Locale.ROOT);
            return word.startsWith("part ") || word.startsWith("book ")
                    || word.startsWith("volume ") || word.startsWith("epilogue")
                    || word.startsWith("appendix");
        }

        /**
         * The offset is clamped to the section length first; earlier 2000, length 1000, total 4000
         * and offset 500 give 62.5.
         */
        float percent(int offset) {
            return 100f * (earlier + Math.max(0, Math.min(length, offset))) / total;
        }
    }
}
