/*
 * Builds the swipeable card decks and the list screens for skills, media, games and history, and
 * keeps the deck state that outlives any one screen. mount creates a root column holding a
 * SwipeDeckView whose Pager callbacks (canTurn, buildPage, finishTurn) read and advance breakIndex
 * or mixIndex according to mountedPage, building each card lazily as a Page and turning it into a
 * panel. News arrives asynchronously through refreshNews and onNewsChanged, which splice stories
 * into the mix queue or the break deck and wait while the pager is still moving. save and restore
 * carry the deck state through a Bundle, and checkpoint must run before the pager reference is
 * dropped so the mix scroll offset is recorded.
 */
package com.quadalio.app;

import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.quadalio.planner.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntFunction;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The deck lists, indexes and answers live on this object and survive unmount, which clears only
 * view references, so remounting a page continues from the same position.
 */
final class ScrollScreens {
    /**
     * Packed ARGB colour ints reused as page surfaces, icon tints and pressed states across the
     * screens below.
     */
    private static final int BLUE = -4267528, GOLD = -203077, CREAM = -331033,
            MINT = -2230571, FOREST = -16366026, LILAC = -1648905;
    /**
     * A page's position in this list is also its index into breakGames; NEWS_PAGES and SKILL_PAGES
     * map to breakStories and breakLessons the same way, so the orders must stay aligned.
     */
    private static final List<BreakPage> GAME_PAGES = Arrays.asList(BreakPage.GAME_ONE,
            BreakPage.GAME_TWO, BreakPage.GAME_THREE);
    private static final List<BreakPage> NEWS_PAGES = Arrays.asList(BreakPage.NEWS,
            BreakPage.NEWS_TWO, BreakPage.NEWS_THREE);
    private static final List<BreakPage> SKILL_PAGES = Arrays.asList(BreakPage.SKILL_ONE,
            BreakPage.SKILL_TWO, BreakPage.SKILL_THREE);

    /**
     * Collaborators passed in by the activity; the four helpers on the following lines are created
     * by the constructor and owned here.
     */
    private final MainActivity app; private final Profile profile; private final BookScreens books;
    private final NewsScreens news; private final MediaMonitor monitor;
    private final DailyMix mix; private final DailyGames games; private final GameBrowser gameBrowser;
    private final ArticlePhotos photos;
    /**
     * These view references are non-null only between mount and unmount; help holds the open rules
     * popup, if any.
     */
    private SwipeDeckView pager; private LinearLayout root; private View systemNavigationArea;
    private PopupWindow help; private final List<BreakPage> breakPages = new ArrayList<>();
    private final List<DailyGames.Game> breakGames = new ArrayList<>(); private final List<String> breakLessons = new ArrayList<>();
    private final List<DailyMix.Card> breakStories = new ArrayList<>();
    /**
     * answers maps a mix card id to the option index the user picked; it is saved and restored,
     * and a missing entry is treated as -1, meaning unanswered.
     */
    private final List<DailyMix.Card> mixCards = new ArrayList<>(); private final Map<String, Integer> answers = new HashMap<>();
    /**
     * mixIndex may equal mixCards.size(), which is the caught-up page; mountedPage is -1 when
     * nothing is mounted; resumedMixId holds a restored card id only until loadMix consumes it.
     */
    private String breakApp = "", historyId = "", resumedMixId = ""; private int breakIndex, mixIndex, breakLimit = 5, mountedPage = -1;
    /**
     * gameOrigin is the page the game screen navigates back to; newsChangedWhileMoving records a
     * news update that arrived mid-swipe so finishTurn can apply it after the pager settles.
     */
    private int pageColor, gameOrigin = 22; private boolean darkPage, buttonNavigation, mixLoaded, newsChangedWhileMoving;
    private DailyGames.Game currentGame = DailyGames.Game.WORDLE; private DailyMix.Reaction historyTab = DailyMix.Reaction.SAVED;

    /**
     * Only stores references and creates helpers; no views exist until mount runs.
     */
    ScrollScreens(MainActivity app, Profile profile, BookScreens books, NewsScreens news, MediaMonitor monitor) {
        this.app = app; this.profile = profile; this.books = books; this.news = news; this.monitor = monitor;
        mix = new DailyMix(app); games = new DailyGames(app); gameBrowser = new GameBrowser(app); photos = new ArticlePhotos(app);
    }

    /**
     * Rebuilds the break deck from scratch: three game pages, one skill page per lesson
     * (SKILL_PAGES.subList requires at most three), then book, project and quick practice,
     * shuffled; NEWS goes in at index min(4, size), and START and END bracket the deck. With two
     * lessons the shuffled eight pages take NEWS at index 4, START shifts it to 5, and the deck
     * has eleven pages. Stories are cleared so news pages fill in again later.
     */
    void beginBreak(String target, int limit) {
        breakApp = target; breakLimit = limit; breakIndex = 0; breakGames.clear(); breakGames.addAll(DailyGames.featured());
        breakLessons.clear(); for (Lessons.Lesson lesson : app.scrollBreakLessons()) breakLessons.add(lesson.id); breakStories.clear();
        breakPages.clear(); breakPages.addAll(GAME_PAGES); breakPages.addAll(SKILL_PAGES.subList(0, breakLessons.size()));
        breakPages.addAll(Arrays.asList(BreakPage.BOOK, BreakPage.PROJECT, BreakPage.QUICK)); Collections.shuffle(breakPages);
        breakPages.add(Math.min(4, breakPages.size()), BreakPage.NEWS);
        breakPages.add(0, BreakPage.START); breakPages.add(BreakPage.END);
    }

    /**
     * Appends into the current lists without clearing them, and uses Enum.valueOf throughout, so
     * an unrecognised stored name throws IllegalArgumentException.
     */
    void restore(Bundle saved) {
        ArrayList<String> names = saved.getStringArrayList("scrollBreakPages");
        if (names != null) for (String name : names) {
            // Stored page names WORDLE and CHESS are translated to the first two game slots so
            // valueOf can parse them.
            if (name.equals("WORDLE")) name = "GAME_ONE";
            if (name.equals("CHESS")) name = "GAME_TWO";
            breakPages.add(BreakPage.valueOf(name));
        }
        breakIndex = saved.getInt("scrollBreakIndex");
        breakLimit = saved.getInt("scrollBreakLimit", 5); breakApp = saved.getString("scrollBreakApp", "");
        resumedMixId = saved.getString("dailyMixCard", ""); historyId = saved.getString("dailyMixHistoryCard", "");
        historyTab = DailyMix.Reaction.valueOf(saved.getString("dailyMixHistoryTab", DailyMix.Reaction.SAVED.name()));
        currentGame = DailyGames.Game.valueOf(saved.getString("scrollGame", DailyGames.Game.WORDLE.name()));
        gameOrigin = saved.getInt("scrollGameOrigin", 22);
        ArrayList<String> gameNames = saved.getStringArrayList("scrollBreakGames");
        // Without a stored game list, the game choice is rebuilt from two single-game keys plus
        // TRAVLE as the third slot.
        if (gameNames == null) gameNames = new ArrayList<>(Arrays.asList(
                saved.getString("scrollBreakGameOne", DailyGames.Game.WORDLE.name()),
                saved.getString("scrollBreakGameTwo", DailyGames.Game.CHESS.name()), "TRAVLE"));
        for (String name : gameNames) breakGames.add(DailyGames.Game.valueOf(name));
        ArrayList<String> lessonIds = saved.getStringArrayList("scrollBreakLessons"); if (lessonIds != null) breakLessons.addAll(lessonIds);
        ArrayList<String> newsRecords = saved.getStringArrayList("scrollBreakStories");
        // Each story is a JSON array whose first element is passed as the card id; a record that
        // fails to parse, or that restoreNews rejects with null, is skipped.
        if (newsRecords != null) for (String record : newsRecords) try {
            JSONArray value = new JSONArray(record); DailyMix.Card card = DailyMix.restoreNews(value.optString(0), value);
            if (card != null) breakStories.add(card);
        } catch (JSONException ignored) {}
        Bundle restored = saved.getBundle("dailyMixAnswers");
        if (restored != null) for (String id : restored.keySet()) answers.put(id, restored.getInt(id));
    }

    /**
     * checkpoint runs first so the mix scroll offset for the visible card is stored before the
     * Bundle is written.
     */
    void save(Bundle out) {
        checkpoint();
        ArrayList<String> names = new ArrayList<>(breakPages.size());
        for (BreakPage page : breakPages) names.add(page.name());
        out.putStringArrayList("scrollBreakPages", names); out.putInt("scrollBreakIndex", breakIndex);
        out.putInt("scrollBreakLimit", breakLimit); out.putString("scrollBreakApp", breakApp);
        // When the mix was never loaded or the user is on the caught-up page there is no active
        // card, so the id that came from restore is written back unchanged.
        DailyMix.Card active = currentMixCard(); out.putString("dailyMixCard", active == null ? resumedMixId : active.id);
        out.putString("dailyMixHistoryCard", historyId); out.putString("dailyMixHistoryTab", historyTab.name());
        out.putString("scrollGame", currentGame.name()); out.putInt("scrollGameOrigin", gameOrigin);
        ArrayList<String> gameNames = new ArrayList<>(breakGames.size());
        for (DailyGames.Game game : breakGames) gameNames.add(game.name());
        out.putStringArrayList("scrollBreakGames", gameNames);
        out.putStringArrayList("scrollBreakLessons", new ArrayList<>(breakLessons));
        ArrayList<String> newsRecords = new ArrayList<>(breakStories.size());
        // Each story is written through its newsRecord, the same JSON form restore reads back with
        // restoreNews.
        for (DailyMix.Card story : breakStories) newsRecords.add(story.newsRecord(story.id).toString());
        out.putStringArrayList("scrollBreakStories", newsRecords);
        Bundle answersOut = new Bundle(); for (Map.Entry<String, Integer> answer : answers.entrySet()) answersOut.putInt(answer.getKey(), answer.getValue());
        out.putBundle("dailyMixAnswers", answersOut);
    }

    /**
     * Builds the Skills list: two large tiles, stats shortcuts, a Continue section only when
     * projects are active, and recommendations only for a suggestion that is not null.
     */
    void showSkills(LinearLayout view) {
        app.add(view, heading("Skills", 40, -15455968), 0);
        List<ProjectProgress.State> active = app.activeProjects();
        app.add(view, skillTile("pencil", "Explore skills",
                "Short lessons you can practice, watch, or read.", Lessons.ALL.length + " lessons to explore", FOREST, -1, app::openSkillsLibrary), 13);
        app.add(view, skillTile("project", "Projects", "Build a skill one chapter at a time.",
                active.isEmpty() ? "Browse guided courses" : active.size() + " active", LILAC, -15455968, () -> app.openProjects(20)), 10);
        LinearLayout stats = app.horizontal(); app.sideBySide(stats,
                app.iconAction("trend", "Skill stats", false, () -> app.openSkillStats(20)),
                app.iconAction("trend", "Project stats", false, () -> app.openProjectStats(20)));
        app.add(view, stats, 10);
        if (!active.isEmpty()) {
            app.add(view, heading("Continue", 22, -15455968), 16);
            for (ProjectProgress.State state : active) app.add(view, app.continueProjectRow(state), 7);
        }
        Lessons.Lesson lesson = app.suggestedLesson(); LearningProjects.Project project = app.suggestedProject();
        if (lesson != null || project != null) app.add(view, heading("Recommended for you", 22, -15455968), 19);
        if (lesson != null) app.add(view, shelfRow(app.topicIcon(lesson.area), lesson.title, "Lesson · " + lesson.kind + " · About " + lesson.minutes + " min",
                -3675660, -1642253, () -> app.openMixLesson(lesson.id, 20)), 8);
        if (project != null) app.add(view, shelfRow(app.topicIcon(project.topic), project.title, "Project · " + project.topic + " · " + project.steps.size() + " steps",
                -2769938, LILAC, () -> app.openProjectDetail(project.id, 20)), 8);
    }

    /**
     * Builds the Media screen: a Daily Mix card, shelf rows for news, books and games, and a row
     * of shortcuts for today's featured puzzles.
     */
    void showMedia(LinearLayout view) {
        app.add(view, heading("Media Center", 40, -15455968), 0);
        LinearLayout dailyMix = app.card(FOREST); dailyMix.setPadding(app.dp(15), app.dp(15), app.dp(15), app.dp(15));
        LinearLayout top = app.horizontal();
        top.addView(symbolTile("feed", MINT, -14655926, 72, 43), new LinearLayout.LayoutParams(app.dp(72), app.dp(80)));
        LinearLayout copy = app.column(); app.add(copy, heading("Daily Mix", 27, Color.WHITE), 0);
        app.add(copy, app.label("Swipe through short reads, puzzles, and headlines.", 15, MINT, false), 5);
        LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(0, -2, 1f); copyParams.setMarginStart(app.dp(13));
        top.addView(copy, copyParams); app.add(dailyMix, top, 0);
        // The same open action is handed both to the button and to pressable, which also supplies
        // the pressed colour.
        Button start = app.action("Open Daily Mix", false, () -> app.openDailyMix(21)); app.pressable(start, MINT, 25, () -> app.openDailyMix(21));
        app.add(dailyMix, start, 12); app.add(view, dailyMix, 13);
        app.add(view, shelfRow("news", "News Brief", "Today and this week", -5976082, BLUE, () -> app.openNews(21)), 9);
        app.add(view, shelfRow("book", "Book library", "Find your next read", -604297, GOLD, () -> app.openBooks(21)), 7);
        app.add(view, shelfRow("gamepad", "Games", DailyGames.Game.values().length + " daily puzzles · " + games.today() + " done today",
                -3296532, LILAC, () -> app.navigate(22)), 7);

        app.add(view, heading("Today’s puzzles", 22, -15455968), 19);
        LinearLayout puzzles = app.horizontal(); puzzles.setBaselineAligned(false); puzzles.setGravity(Gravity.TOP);
        for (DailyGames.Game game : DailyGames.featured()) {
            // Each shortcut takes an equal share of the width; only shortcuts after the first get
            // a start margin, so the row stays flush at both edges.
            LinearLayout.LayoutParams puzzleParams = new LinearLayout.LayoutParams(0, -1, 1f);
            if (puzzles.getChildCount() != 0) puzzleParams.setMarginStart(app.dp(7));
            puzzles.addView(gameShortcut(game), puzzleParams);
        }
        app.add(view, puzzles, 8);
    }

    /**
     * Lists every game with today's completion state; each row opens the game screen with origin
     * 22, so that screen's back action returns here.
     */
    void showGames(LinearLayout view) {
        app.add(view, app.iconAction("back", "Media", false, () -> app.navigate(21)), 0);
        app.add(view, heading("Games", 36, -15455968), 11);
        LinearLayout progress = app.card(MINT); LinearLayout stats = app.horizontal(); app.sideBySide(stats,
                app.titleDetail(games.today() + " today", "Daily puzzles finished"),
                app.titleDetail(games.total() + " total", "Completions logged"));
        app.add(progress, stats, 0);
        app.add(progress, app.iconAction("trend", "All-time stats", true, () -> app.openGameStats(null, 22)), 11);
        app.add(view, progress, 10);
        for (DailyGames.Game game : DailyGames.Game.values()) {
            LinearLayout row = app.horizontal(); row.setPadding(app.dp(9), app.dp(9), app.dp(12), app.dp(9));
            row.addView(art(game.art, 68, false), new LinearLayout.LayoutParams(app.dp(99), app.dp(68)));
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, -2, 1); textParams.setMarginStart(app.dp(12));
            row.addView(app.titleDetail(game.title, game.category + (games.doneToday(game) ? " · Done today" : "")), textParams);
            row.addView(app.icon(games.doneToday(game) ? "check" : "next", -14397630),
                    new LinearLayout.LayoutParams(app.dp(22), app.dp(22)));
            app.pressable(row, -197127, 22, () -> openGame(game, 22));
            app.add(view, row, 11);
        }
    }

    /**
     * currentGame and gameOrigin have to be set before navigate(23), because building that page
     * reads both.
     */
    private void openGame(DailyGames.Game game, int origin) {
        currentGame = game; this.gameOrigin = origin; app.navigate(23);
    }

    /**
     * Read by the activity to decide where the game screen returns.
     */
    int gameOrigin() { return gameOrigin; }

    /**
     * Shortcuts on the Media screen pass origin 21, which makes the game page's back label read
     * "Back to Media".
     */
    private LinearLayout gameShortcut(DailyGames.Game game) {
        LinearLayout shortcut = app.card(game.color);
        shortcut.setPadding(app.dp(10), app.dp(11), app.dp(10), app.dp(12));
        app.add(shortcut, art(game.art, 59, false), 0);
        app.add(shortcut, heading(game.title, 16, -15455968), 8);
        app.add(shortcut, app.label(games.doneToday(game) ? "Done today" : game.category, 12,
                -12362672, true), 4);
        app.pressable(shortcut, game.color, 20, () -> openGame(game, 21));
        return shortcut;
    }

    /**
     * Only a FOREST background counts as light-on-dark: it gets a MINT icon and detail text, while
     * any other background gets a FOREST icon on a pale tile.
     */
    private LinearLayout skillTile(String icon, String title, String summary, String detail,
                                   int background, int text, Runnable action) {
        LinearLayout tile = app.horizontal(); tile.setPadding(app.dp(14), app.dp(14), app.dp(14), app.dp(14));
        boolean light = background == FOREST;
        tile.addView(symbolTile(icon, light ? MINT : FOREST, light ? -14655926 : -2769938, 63, 40),
                new LinearLayout.LayoutParams(app.dp(63), app.dp(74)));
        LinearLayout copy = app.column(); app.add(copy, heading(title, 24, text), 0);
        app.add(copy, app.label(summary, 14, text, false), 3); app.add(copy, app.label(detail, 13, light ? MINT : -14397630, true), 7);
        LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(0, -2, 1); copyParams.setMarginStart(app.dp(13));
        tile.addView(copy, copyParams); tile.addView(app.icon("next", text), new LinearLayout.LayoutParams(app.dp(20), app.dp(20)));
        app.pressable(tile, background, 22, action); return tile;
    }

    private LinearLayout shelfRow(String icon, String title, String detail, int avatar, int pressed, Runnable action) {
        LinearLayout row = app.leadingRow(icon, avatar, app.titleDetail(title, detail), "next");
        row.setPadding(app.dp(12), app.dp(4), app.dp(12), app.dp(4));
        app.pressable(row, pressed, 19, action); return row;
    }

    /**
     * Shows either the saved or the liked cards; switching tab re-navigates to page 25 instead of
     * updating in place, so the whole list is rebuilt.
     */
    void showHistory(LinearLayout view) {
        app.add(view, app.iconAction("back", "Daily Mix", false, () -> app.navigate(24)), 0);
        app.add(view, heading("History", 38, -15455968), 10);
        LinearLayout picker = app.horizontal(); Button saved = app.iconAction("bookmark", "Saved", historyTab == DailyMix.Reaction.SAVED, () -> selectHistory(DailyMix.Reaction.SAVED));
        saved.setSelected(historyTab == DailyMix.Reaction.SAVED);
        Button liked = app.iconAction("heart", "Liked", historyTab == DailyMix.Reaction.LIKED, () -> selectHistory(DailyMix.Reaction.LIKED));
        liked.setSelected(historyTab == DailyMix.Reaction.LIKED);
        app.sideBySide(picker, saved, liked);
        app.add(view, picker, 11);
        List<DailyMix.Card> cards = mix.history(historyTab);
        if (cards.isEmpty()) {
            boolean saving = historyTab == DailyMix.Reaction.SAVED;
            LinearLayout empty = app.card(-197127); app.add(empty, heading(saving ? "No saved cards yet" : "No liked cards yet", 20, -15455968), 0);
            app.add(empty, app.label(saving ? "Bookmark a Daily Mix card to find it here." : "Tap the heart on a Daily Mix card to find it here.",
                    15, -12362672, false), 4);
            app.add(view, empty, 13);
        }
        for (DailyMix.Card card : cards) {
            int background = mixColor(card);
            // Tapping a card stores its id in historyId before navigating, because buildMixPage
            // looks the card up by that id on page 26.
            app.add(view, app.coloredChoice(app.topicIcon(card.topic), card.title, card.topic, background, -197127,
                    () -> { historyId = card.id; app.navigate(26); }), 8);
        }
    }

    /**
     * Setting the tab before navigating lets the rebuilt screen read the new value.
     */
    private void selectHistory(DailyMix.Reaction reaction) { historyTab = reaction; app.navigate(25); }

    /**
     * Mounts one of the deck pages. When resuming the same page whose root is still attached, the
     * existing views are kept and only news is re-checked on the break and mix decks; every other
     * case tears down and rebuilds.
     */
    void mount(int page, boolean resume) {
        if (resume && mountedPage == page && root != null && root.isAttachedToWindow()) {
            if (page == 11 || page == 24) refreshNews(false);
            return;
        }
        // Entering the break deck with no pages, such as on a cold start, builds a fresh deck with
        // no target app and the monitor's current limit.
        unmount(); mountedPage = page; if (page == 11 && breakPages.isEmpty()) beginBreak("", monitor.limitMinutes());
        if (page == 24) loadMix();
        root = app.column(); systemNavigationArea = new View(app);
        systemNavigationArea.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Only insets delivered to root itself are handled. On API 30 and later the side and top
        // bars become padding, while the bottom bar height goes to systemNavigationArea so that
        // strip can be painted in the page colour.
        root.setOnApplyWindowInsetsListener((container, inserts) -> {
            if (container != root) return inserts;
            if (Build.VERSION.SDK_INT >= 30) {
                Insets bars = inserts.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout());
                // Button navigation is assumed when the tappable bottom inset is at least 40dp;
                // gesture navigation reports a much thinner area.
                buttonNavigation = inserts.getInsets(WindowInsets.Type.tappableElement()).bottom >= app.dp(40);
                container.setPadding(bars.left, bars.top, bars.right, 0);
                // New layout params are set only when the height changes, which avoids requesting
                // another layout on every inset dispatch.
                if (systemNavigationArea.getLayoutParams().height != bars.bottom)
                    systemNavigationArea.setLayoutParams(new LinearLayout.LayoutParams(-1, bars.bottom));
                paintSystemBars();
            } else {
                container.setPadding(inserts.getSystemWindowInsetLeft(), inserts.getSystemWindowInsetTop(),
                        inserts.getSystemWindowInsetRight(), 0);
            }
            return inserts;
        });
        // The pager asks canTurn before a swipe, loadAdjacent to build the neighbouring card by
        // relative offset, and settled with the net offset once the motion ends.
        pager = new SwipeDeckView(app, new SwipeDeckView.Pager() {
            @Override public boolean canMove(int delta) { return canTurn(delta); }
            @Override public SwipeDeckView.Panel loadAdjacent(int delta) {
                return buildPage(delta).panel();
            }
            @Override public void settled(int offset) { finishTurn(offset); }
        });
        // The pager takes all remaining height thanks to weight 1 and at most 560dp of width on
        // wide screens.
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(centeredWidth(560), 0, 1);
        pagerParams.gravity = Gravity.CENTER_HORIZONTAL; root.addView(pager, pagerParams);
        // The break deck has no navigation bar; every other deck page gets the app's bottom nav.
        if (page != 11) {
            LinearLayout.LayoutParams navParams = new LinearLayout.LayoutParams(centeredWidth(548), -2);
            navParams.gravity = Gravity.CENTER_HORIZONTAL;
            navParams.setMargins(app.dp(12), app.dp(2), app.dp(12), app.dp(6));
            root.addView(app.buildNav(), navParams);
        }
        // showCurrent(true) renders the current card and, on the mix deck, scrolls it back to its
        // stored offset.
        root.addView(systemNavigationArea, new LinearLayout.LayoutParams(-1, 0)); showCurrent(true);
        // requestApplyInsets makes the listener run against the new root so padding and the bottom
        // strip are sized at once.
        app.setContentView(root); root.requestApplyInsets();
        if (page == 11 || page == 24) refreshNews(false);
    }

    /**
     * checkpoint must run before pager is nulled, since it reads the pager's scroll position.
     */
    void unmount() {
        checkpoint(); dismissHelp(); mountedPage = -1; root = null; systemNavigationArea = null; pager = null;
        newsChangedWhileMoving = false;
    }
    /**
     * Also releases the photo loader; unmount alone keeps it for the next mount.
     */
    void close() { unmount(); photos.close(); }
    /**
     * Records the position only on the mix deck with a live pager; other pages keep nothing.
     */
    void checkpoint() { if (mountedPage == 24 && pager != null) mix.rememberPosition(currentMixCard(), pager.scrollPosition()); }
    /**
     * Rebuilds the visible card when a game is on screen, either on the game page or as a break
     * game card, so its completion state is current.
     */
    void refreshGamePage() {
        boolean embedded = mountedPage == 11 && breakIndex < breakPages.size()
                && GAME_PAGES.contains(breakPages.get(breakIndex));
        if (pager != null && (mountedPage == 23 || embedded)) showCurrent(false);
    }

    /**
     * Example: on a 600dp-wide screen with max 560, 600 > 584 gives 560dp; on a 580dp screen the
     * view matches its parent.
     */
    private int centeredWidth(int maxContentDp) {
        int available = app.getResources().getConfiguration().screenWidthDp;
        return available > maxContentDp + 24 ? app.dp(maxContentDp) : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * The queue is restored only the first time; resumeIndex places the user on the saved card,
     * and resumedMixId is then cleared so save reports the live card instead. New news is merged
     * on every call.
     */
    private void loadMix() {
        if (!mixLoaded) {
            mixLoaded = true; mixCards.addAll(mix.restoreQueue(profile.priorityTopics()));
            mixIndex = mix.resumeIndex(mixCards, resumedMixId); resumedMixId = "";
        }
        addNews();
    }

    /**
     * Unseen stories are spread through the queue: the first goes in at min(size, max(3, mixIndex
     * + 3)) and each later one five slots after the previous. With mixIndex 10 and 30 cards,
     * stories land at 13, then 18, then 23. The known set skips ids already queued or already
     * added in this batch.
     */
    private void addNews() {
        int before = mixCards.size();
        Set<String> known = new HashSet<>(); for (DailyMix.Card card : mixCards) known.add(card.id);
        int pendingAt = Math.min(mixCards.size(), Math.max(3, mixIndex + 3));
        for (DailyMix.Card story : mix.unseenNews(news.deckStories())) if (known.add(story.id)) {
            mixCards.add(pendingAt, story);
            pendingAt = Math.min(mixCards.size(), pendingAt + 5);
        }
        // The queue is persisted only when something was inserted.
        if (before != mixCards.size()) mix.saveQueue(mixCards, currentMixCard());
    }

    /**
     * Applies fresh news to whichever deck is mounted. Mid-swipe the update is only flagged,
     * because inserting pages would shift the indexes the pager is animating between.
     */
    private void onNewsChanged() {
        if (pager == null) return;
        if (pager.isMoving()) { newsChangedWhileMoving = true; return; }
        if (mountedPage == 24) {
            // If the user was on the caught-up page, the current card is re-rendered so a new
            // story can replace it; otherwise only the neighbouring panels are rebuilt and
            // preloaded.
            boolean needCurrent = currentMixCard() == null; addNews();
            if (needCurrent) showCurrent(false); else { pager.invalidateNeighbors(); pager.warmAdjacent(); }
        } else if (mountedPage == 11) {
            // A NEWS page still showing its placeholder offer has to be redrawn once stories
            // arrive.
            boolean current = breakPages.get(breakIndex) == BreakPage.NEWS && breakStories.isEmpty();
            if (addBreakNews()) {
                if (current) showCurrent(false); else { pager.invalidateNeighbors(); pager.warmAdjacent(); }
            }
        }
    }

    /**
     * Starts a refresh with onNewsChanged as its callback, and also calls it right away so stories
     * that are already available apply without waiting.
     */
    private void refreshNews(boolean explicit) {
        news.refreshForDeck(this::onNewsChanged, explicit); onNewsChanged();
    }

    /**
     * Fills up to three break stories from the news highlights and adds a page for each. It
     * returns false when the deck is already full, has no NEWS page, gains no new story, or has no
     * stories while the deck is loading and the user is still more than one page before NEWS.
     */
    private boolean addBreakNews() {
        int before = breakStories.size();
        if (before == NEWS_PAGES.size()) return false;
        int newsPageAt = breakPages.indexOf(BreakPage.NEWS);
        if (newsPageAt < 0 || (before == 0 && breakIndex + 1 < newsPageAt && news.deckLoading())) return false;
        Set<String> known = new HashSet<>();
        for (DailyMix.Card story : breakStories) known.add(story.id);
        for (NewsBrief.Highlight highlight : NewsBrief.highlights(news.deckStories(), 20)) {
            if (breakStories.size() == NEWS_PAGES.size()) break;
            boolean covered = false;
            // A highlight is skipped when any of its reports matches a story already taken, so two
            // stories never cover the same event.
            for (NewsBrief.Story report : highlight.reports)
                if (known.contains("news:" + NewsBrief.articleKey(report))) { covered = true; break; }
            if (covered) continue;
            DailyMix.Card story = DailyMix.news(highlight.lead);
            breakStories.add(story); known.add(story.id);
        }
        if (breakStories.size() == before) return false;
        // When the first stories arrive after the user has passed NEWS, NEWS is moved to just
        // after the current card. Example: NEWS at 5 and breakIndex 7; removing it makes the
        // current card index 6, so breakIndex becomes 6 and NEWS goes back in at 7.
        if (before == 0 && newsPageAt < breakIndex && breakPages.get(breakIndex) != BreakPage.END) {
            breakPages.remove(newsPageAt); breakIndex--;
            newsPageAt = breakIndex + 1; breakPages.add(newsPageAt, BreakPage.NEWS);
        }
        // Extra story pages go after both NEWS and the current card, and never after END because
        // of the size - 1 clamp. Index 0 is NEWS itself, so the loop starts at 1. With NEWS at 5,
        // breakIndex 2 and three stories, NEWS_TWO lands at 6 and NEWS_THREE at 7.
        int at = Math.max(newsPageAt + 1, breakIndex + 1);
        for (int storyIndex = Math.max(1, before); storyIndex < breakStories.size(); storyIndex++)
            if (!breakPages.contains(NEWS_PAGES.get(storyIndex))) {
                at = Math.min(at, breakPages.size() - 1); breakPages.add(at, NEWS_PAGES.get(storyIndex));
                // An insertion at or before the current card shifts it, so breakIndex moves with
                // it to keep the same card on screen.
                if (at <= breakIndex) breakIndex++; at++;
            }
        return true;
    }

    /**
     * Returns null on the caught-up page, where mixIndex equals the queue size, and before the
     * queue is loaded.
     */
    private DailyMix.Card currentMixCard() { return mixCardAt(mixIndex); }

    private DailyMix.Card mixCardAt(int index) {
        return index >= 0 && index < mixCards.size() ? mixCards.get(index) : null;
    }

    /**
     * The break deck can move between its first and last page; the mix deck allows one step past
     * the last card, onto the caught-up page. Every other page returns false, so it never turns.
     */
    private boolean canTurn(int direction) {
        int index = mountedPage == 11 ? breakIndex + direction : mountedPage == 24 ? mixIndex + direction : 0;
        return mountedPage == 11 ? index >= 0 && index < breakPages.size()
                : mountedPage == 24 && index >= 0 && index <= mixCards.size();
    }

    /**
     * A zero offset means the swipe snapped back or a choice was committed without moving, so
     * indexes, colours and announcements stay unchanged.
     */
    private void finishTurn(int offset) {
        if (offset != 0 && mountedPage == 11) breakIndex += offset;
        if (offset != 0 && mountedPage == 24) { mixIndex += offset; rememberMix(0); }
        if (offset != 0) {
            // Break pages in FOREST, meaning START and END, are painted dark.
            int surface = mountedPage == 24 ? mixSurface(currentMixCard()) : breakColor(breakPages.get(breakIndex));
            paintPage(surface, mountedPage == 11 && surface == FOREST);
            pager.announceForAccessibility(mountedPage == 24 && currentMixCard() != null ? currentMixCard().title
                    : mountedPage == 11 ? "Scroll break, card " + (breakIndex + 1) + " of " + breakPages.size()
                            : "You’re caught up");
        }
        // Reaching the caught-up page starts a news refresh. Otherwise a deferred update is
        // applied, and every break turn re-checks news so the wait in addBreakNews is re-evaluated
        // as NEWS comes closer.
        boolean exhausted = offset != 0 && mountedPage == 24 && currentMixCard() == null;
        boolean deferredNews = newsChangedWhileMoving; newsChangedWhileMoving = false;
        if (exhausted) refreshNews(false);
        else if (deferredNews || (offset != 0 && mountedPage == 11)) onNewsChanged();
    }

    /**
     * Marks the current card as viewed, persists the queue when that card is a news story, and
     * stores the given scroll offset, which may be for a null card on the caught-up page.
     */
    private void rememberMix(int offset) {
        DailyMix.Card current = currentMixCard();
        if (current != null) { mix.viewed(current); if (current.isNews()) mix.saveQueue(mixCards, current); }
        mix.rememberPosition(current, offset);
    }

    /**
     * Used by the tappable swipe hints; it does nothing once unmounted.
     */
    private void forward() { if (pager != null) pager.turn(1); }

    /**
     * Jumps back to index 1, the first card after START, without rebuilding the deck;
     * finishTurn(0) only applies any deferred news, and warmAdjacent prepares the next card.
     */
    private void repeatBreak() {
        breakIndex = 1; int surface = breakColor(breakPages.get(breakIndex));
        paintPage(surface, surface == FOREST); finishTurn(0); pager.warmAdjacent();
    }

    /**
     * Rewinds to the first mix card; showCurrent(false) records offset 0 for it.
     */
    private void restartMix() { mixIndex = 0; showCurrent(false); }

    /**
     * Any open rules popup is closed first, since it is anchored to views on the panel being
     * replaced. Only a call with saved true, as from mount, restores the stored mix offset; other
     * calls reset it to 0.
     */
    private void showCurrent(boolean saved) {
        dismissHelp(); Page page = buildPage(0); paintPage(page.color, page.dark); pager.show(page.panel());
        if (mountedPage == 24) { int offset = saved ? mix.savedOffset(currentMixCard()) : 0; rememberMix(offset); restoreOffset(page, offset); }
    }

    /**
     * The scroll waits for the first layout, because ScrollView clamps scrollTo to the content
     * height and before layout that height is 0. The listener removes itself so it fires once.
     */
    private void restoreOffset(Page page, int offset) {
        if (offset <= 0) return;
        page.viewport.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                                 int oldLeft, int oldTop, int oldRight, int oldBottom) {
                view.removeOnLayoutChangeListener(this); page.viewport.scrollTo(0, offset);
            }
        });
    }

    /**
     * The offset is relative to the current index on both decks. The game page is built only at
     * offset 0, since canTurn never lets it move.
     */
    private Page buildPage(int offset) {
        if (mountedPage == 11) return buildBreak(breakIndex + offset);
        if (mountedPage == 23) {
            Page page = new Page(currentGame.color);
            page.header = bar("Games", -15455968, "back", gameOrigin == 21 ? "Back to Media" : "Back to Games", () -> app.navigate(gameOrigin));
            showGame(page, currentGame); return page;
        }
        return buildMixPage(mixIndex + offset, mountedPage == 26);
    }

    /**
     * In history mode the card comes from historyId, and a card no longer in history yields null
     * and a removal notice; in the deck, null past the end yields the caught-up page.
     */
    private Page buildMixPage(int index, boolean history) {
        DailyMix.Card card = history ? mix.find(historyId) : mixCardAt(index);
        Page page = new Page(mixSurface(card));
        page.header = history ? bar("Daily Mix", -15455968, "back", "Back to History", () -> app.navigate(25))
                : bar("Daily Mix", -15455968, "historyClock", "History", () -> app.navigate(25));
        if (card != null) {
            showMixCard(page, card, history);
            if (!history) page.footer = swipeHint("Swipe up for more", -15455968);
        } else if (history) app.add(page.body, heading("This card was removed from History", 28, -15455968), 18);
        else showCaughtUp(page.body);
        return page;
    }

    /**
     * START has its own header with Daily Mix and Home actions. START and END are the dark pages,
     * and END offers choices instead of a swipe hint.
     */
    private Page buildBreak(int index) {
        BreakPage kind = breakPages.get(index); boolean dark = kind == BreakPage.START || kind == BreakPage.END;
        Page page = new Page(breakColor(kind)); page.dark = dark;
        if (kind == BreakPage.START) {
            LinearLayout header = brandRow("Scroll break", MINT);
            header.addView(verticalAction("cards", "Daily Mix", MINT, () -> app.openDailyMix(11)));
            header.addView(verticalAction("home", "Home", MINT, () -> app.navigate(0)));
            page.header = header; showBreakStart(page.body); page.footer = swipeHint("Swipe up to browse", MINT);
            return page;
        }
        page.header = bar("Scroll break", dark ? MINT : -15455968, "closeCircle", "Return home", () -> app.navigate(0));
        switch (kind) {
            case QUICK: showOffer(page, "Quick practice", "Try a quick question",
                    "Take a minute to answer a question and see how it works.", "Start practice", "pencil",
                    R.drawable.scroll_practice, () -> app.openQuickQuestion(true)); break;
            case BOOK: showBreakBook(page); break;
            case PROJECT: showBreakProject(page); break;
            case GAME_ONE: case GAME_TWO: case GAME_THREE:
                // The game shown is whichever breakGames entry sits at this page's slot.
                showGame(page, breakGames.get(GAME_PAGES.indexOf(kind))); break;
            case NEWS: case NEWS_TWO: case NEWS_THREE:
                showBreakNews(page, NEWS_PAGES.indexOf(kind)); break;
            case SKILL_ONE: case SKILL_TWO: case SKILL_THREE:
                showBreakSkill(page, SKILL_PAGES.indexOf(kind)); break;
            case END: showBreakEnd(page); break;
        }
        if (!dark) page.footer = swipeHint("Swipe up for more", -15455968);
        return page;
    }

    /**
     * Stores the colour and darkness so paintSystemBars can run again when insets change.
     */
    private void paintPage(int color, boolean dark) {
        pageColor = color; darkPage = dark;
        root.setBackgroundColor(pageColor);
        paintSystemBars();
    }

    /**
     * With button navigation on a dark page the bottom strip uses a separate colour; the last
     * argument is true only for dark pages under gesture navigation.
     */
    private void paintSystemBars() {
        int background = buttonNavigation && darkPage ? -2562346 : pageColor;
        systemNavigationArea.setBackgroundColor(background);
        app.setSystemBarStyle(background, darkPage, darkPage && !buttonNavigation);
    }

    /**
     * The Space views at both ends share leftover height equally, centring the content vertically.
     */
    private void showBreakStart(LinearLayout view) {
        spacer(view);
        app.add(view, centered(heading("Take a\nscroll break", compact(46, 56), Color.WHITE)), 14);
        if (!breakApp.isEmpty()) {
            app.add(view, centered(app.label(breakApp + " hit your " + breakLimit + "-minute limit.",
                    compact(17, 20), Color.WHITE, false)), 6);
        }
        long pauseRemaining = monitor.pauseRemainingMillis();
        if (pauseRemaining > 0L) {
            // Minutes are rounded up: 1ms remaining shows 1 min and 60,001ms shows 2 min.
            long remainingMinutes = (pauseRemaining + 59_999L) / 60_000L; LinearLayout pause = app.horizontal();
            pause.setGravity(Gravity.CENTER); pause.setBackground(app.rounded(MINT, 25, 0));
            pause.setPadding(app.dp(10), app.dp(8), app.dp(10), app.dp(8));
            pause.addView(app.icon("pauseCircle", FOREST), new LinearLayout.LayoutParams(app.dp(20), app.dp(20)));
            TextView label = app.label("Selected apps paused for " + remainingMinutes + " min",
                    compact(13, 16), FOREST, true);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2); labelParams.setMarginStart(app.dp(6));
            pause.addView(label, labelParams);
            LinearLayout.LayoutParams placeParams = new LinearLayout.LayoutParams(-2, -2);
            placeParams.gravity = Gravity.CENTER_HORIZONTAL; pause.setLayoutParams(placeParams);
            app.add(view, pause, 12);
        }
        app.add(view, art(R.drawable.scroll_break_hero, imageHeight(0.390f, 308), true), 10);
        spacer(view);
    }

    /**
     * The two choices are registered on the page for the pager: Repeat previews the first card
     * after START and commits through repeatBreak, while Keep scrolling previews the mix and opens
     * Daily Mix on commit. Tapping either one runs pager.choose, the same path as swiping.
     */
    private void showBreakEnd(Page page) {
        LinearLayout view = page.body; app.add(view, centered(heading("Keep going?", compact(41, 52), Color.WHITE)), 14);
        app.add(view, centered(app.label("You’ve reached the end of Scroll Break.", 18, MINT, false)), 7); spacer(view);
        app.add(view, art(R.drawable.scroll_finish_hero, imageHeight(0.300f, 244), true), 10); spacer(view);
        app.add(view, centered(app.label("Swipe up from either choice", 14, MINT, true)), 5);
        LinearLayout choices = app.horizontal(); LinearLayout repeat = endChoice("arrowLoop", "repeat", "Repeat\nScroll Break");
        LinearLayout continueView = swipeCue("Keep scrolling", MINT, 17); continueView.setContentDescription("Keep scrolling");
        SwipeDeckView.Choice repeatAction = new SwipeDeckView.Choice(repeat, () -> buildBreak(1).panel(), this::repeatBreak, false);
        SwipeDeckView.Choice continueAction = new SwipeDeckView.Choice(continueView, this::previewDailyMix,
                () -> app.openDailyMix(11), true);
        // continueAction is also stored as the page's forwardChoice for the pager.
        page.choices.add(repeatAction); page.choices.add(continueAction); page.forwardChoice = continueAction;
        app.pressable(repeat, LILAC, 22, () -> pager.choose(repeatAction));
        app.pressable(continueView, Color.TRANSPARENT, 14, () -> pager.choose(continueAction));
        choices.addView(repeat, new LinearLayout.LayoutParams(0, -2, 1));
        LinearLayout.LayoutParams continueParams = new LinearLayout.LayoutParams(0, -1, 1);
        continueParams.setMarginStart(app.dp(7)); choices.addView(continueView, continueParams);
        app.add(view, choices, 10);
    }

    /**
     * Loads the mix, so queued news is merged, and builds the current mix card with the navigation
     * dock attached, scrolled to its stored offset.
     */
    private SwipeDeckView.Panel previewDailyMix() {
        loadMix(); Page page = buildMixPage(mixIndex, false); page.previewDock = true;
        restoreOffset(page, mix.savedOffset(currentMixCard())); return page.panel();
    }

    private LinearLayout endChoice(String gesture, String finger, String label) {
        LinearLayout choice = app.column(); choice.setGravity(Gravity.CENTER);
        choice.setPadding(app.dp(7), app.dp(12), app.dp(7), app.dp(13));
        choice.addView(app.icon(gesture, FOREST), new LinearLayout.LayoutParams(app.dp(21), app.dp(21)));
        LinearLayout.LayoutParams fingerParams = new LinearLayout.LayoutParams(app.dp(45), app.dp(45)); fingerParams.topMargin = app.dp(6);
        choice.addView(app.icon(finger, FOREST), fingerParams);
        app.add(choice, centered(heading(label, compact(18, 22), -15455968)), 6); return choice;
    }

    /**
     * Lays out a game card shared by the game page and break game pages; the stats control is
     * added only on the game page itself.
     */
    private void showGame(Page page, DailyGames.Game game) {
        LinearLayout view = page.body;
        FrameLayout topRow = new FrameLayout(app);
        TextView category = centered(app.label(game.category + " · Daily", 16, -15455968, true));
        category.setPadding(app.dp(46), 0, app.dp(46), 0);
        topRow.addView(category, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
        FrameLayout rulesButton = iconButton("help", "How to play " + game.title, -15455968, 23);
        topRow.addView(rulesButton, new FrameLayout.LayoutParams(app.dp(48), app.dp(48), Gravity.END));
        rulesButton.setOnClickListener(anchor -> showHelp(anchor, game));
        app.add(view, topRow, 6);
        app.add(view, centered(heading(game.title, compact(40, 50), -15455968)), 0); spacer(view);
        int artHeight = imageHeight(0.300f, 262);
        ImageView image = art(game.art, artHeight, false); app.add(view, image, 9);
        page.viewport.fitArtwork(image, app.dp(86)); spacer(view);
        app.add(view, centered(app.label(game.objective, 17, -15455968, false)), 8);
        app.add(view, centered(app.label(game.publisher, 13, -12362672, true)), 4);
        // For browser-account games a second button turns that mode off for the game and then
        // opens it.
        boolean usesBrowserAccount = gameBrowser.usesBrowserAccount(game);
        String buttonText = usesBrowserAccount ? "Play with browser account" : game == DailyGames.Game.WORDLE ? "Play on NYT"
                : game == DailyGames.Game.CHESS ? "Play on Lichess" : "Play today’s puzzle";
        app.add(view, pillButton(buttonText, "next", () -> app.openLearningResource(LearningResource.game(game))), 10);
        if (usesBrowserAccount) app.add(view, app.action("Play in Fresh Scroll", false, () -> {
            gameBrowser.useBrowserAccount(game, false); app.openLearningResource(LearningResource.game(game));
        }), 6);
        // The completion button toggles: if done today it clears the mark, otherwise it records
        // completion with today's time spent on the game, then relabels itself.
        Button complete = app.iconAction("check", "", false, null); updateGameCompletion(complete, game);
        complete.setOnClickListener(source -> {
            if (games.doneToday(game)) games.setDoneToday(game, false);
            else games.finishTimedPuzzle(game, app.gameTimeToday(game));
            updateGameCompletion(complete, game);
        });
        if (mountedPage == 23) {
            LinearLayout controls = app.horizontal();
            app.sideBySide(controls, complete, app.iconAction("trend", "Game stats", false,
                    () -> app.openGameStats(game, 23)));
            app.add(view, controls, 7);
        } else app.add(view, complete, 7);
    }

    private void updateGameCompletion(Button button, DailyGames.Game game) {
        boolean done = games.doneToday(game);
        button.setText(done ? "Done today · Undo" : "Mark complete");
        button.setSelected(done);
        button.setContentDescription(done ? "Undo today’s completion" : "Log today’s puzzle as complete");
    }

    /**
     * Only one popup exists at a time. It is focusable and closes on an outside touch, and it is
     * 298dp wide at most, narrowing to the pager width minus 35dp.
     */
    private void showHelp(View anchor, DailyGames.Game game) {
        dismissHelp();
        LinearLayout content = app.column(); content.setPadding(app.dp(15), app.dp(12), app.dp(15), app.dp(14));
        LinearLayout heading = app.horizontal();
        heading.addView(app.icon("help", FOREST), new LinearLayout.LayoutParams(app.dp(21), app.dp(21)));
        LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(-2, -2); headingParams.setMarginStart(app.dp(7));
        heading.addView(heading("How to play", 16, FOREST), headingParams);
        app.add(content, heading, 0);
        app.add(content, app.label(game.help, 15, -15455968, false), 6);
        // The game colour is blended 63% toward white, its alpha bits are cleared, and the 0xf4
        // alpha is added back when the background is drawn.
        int popupBackground = blend(game.color, Color.WHITE, 0.63f) & 0xffffff;
        int popupWidth = Math.min(app.dp(298), pager.getWidth() - app.dp(35));
        help = new PopupWindow(content, popupWidth, -2, true);
        help.setBackgroundDrawable(app.rounded(popupBackground | 0xf4000000, 13, 2104663176)); help.setElevation(app.dp(7));
        help.setOutsideTouchable(true); help.showAsDropDown(anchor, -app.dp(3), app.dp(5), Gravity.END);
        content.announceForAccessibility(game.help);
    }

    /**
     * Linear per-channel mix: amount 0 returns from and 1 returns to. Example: a red of 100
     * blended toward 255 at 0.63 gives 100 × 0.37 + 255 × 0.63 = 197.65, rounded to 198. Color.rgb
     * makes the result opaque.
     */
    private static int blend(int from, int to, float amount) {
        float keep = 1f - amount;
        return Color.rgb(Math.round(Color.red(from) * keep + Color.red(to) * amount),
                Math.round(Color.green(from) * keep + Color.green(to) * amount),
                Math.round(Color.blue(from) * keep + Color.blue(to) * amount));
    }

    private void dismissHelp() { if (help != null) { help.dismiss(); help = null; } }

    /**
     * Until a story exists for this slot the page offers the News Brief instead, which lets NEWS
     * appear in the deck before any story has loaded.
     */
    private void showBreakNews(Page page, int storyIndex) {
        LinearLayout view = page.body;
        if (storyIndex >= breakStories.size()) {
            showOffer(page, "News Brief", "Catch up on the news", "See today’s headlines and the week’s big stories.",
                    "Open News Brief", "news", 0, () -> app.openNews(11)); return;
        }
        DailyMix.Card story = breakStories.get(storyIndex);
        app.add(view, centered(app.label("In the news", 15, -15455968, true)), 8);
        app.add(view, heading(story.title, compact(25, 32), -15455968), 7);
        View artwork = newsArt(story, imageHeight(0.280f, 245)); app.add(view, artwork, 9);
        page.viewport.fitArtwork(artwork, app.dp(86));
        app.add(view, app.label(story.copy, 15, -15455968, false), 8);
        app.add(view, pillButton("Read the story", "arrowOut", () -> app.openResource(story.target)), 8);
    }

    /**
     * With no book in progress the page offers the library; otherwise it resumes the continuing
     * book, with its cover loaded lazily.
     */
    private void showBreakBook(Page page) {
        BookLibrary.Book book = books.continuingBook();
        if (book == null) showOffer(page, "Books", "Find your next read", "Browse the library and pick up a book on your phone.",
                "Open book library", "book", 0, () -> app.openBooks(11));
        else showOffer(page, "Continue reading", book.title, book.author + " · " + books.readingPosition(book),
                "Resume reading", "book", i -> bookArt(book, i), () -> app.openBook(book.id, 11));
    }

    /**
     * Only the first active project is shown. The step index is clamped to the last step, so five
     * completed steps of five still show step index 4.
     */
    private void showBreakProject(Page page) {
        List<ProjectProgress.State> active = app.activeProjects();
        if (active.isEmpty()) showOffer(page, "Projects", "Learn something over time", "Choose a course and tackle its first chapter.",
                "Browse projects", "project", R.drawable.scroll_project, () -> app.openProjects(11));
        else {
            ProjectProgress.State state = active.get(0); LearningProjects.Project project = LearningProjects.find(state.projectId);
            LearningProjects.Step step = project.steps.get(Math.min(state.completedSteps, project.steps.size() - 1));
            showOffer(page, "Continue your project", project.title, step.title + " · About " + step.minutes + " min",
                    "Continue project", "project", ScrollCardArt.forTopic(project.topic), () -> app.openProjectStep(project.id, 11));
        }
    }

    /**
     * A missing lesson id, or a slot past the lesson list, falls back to a generic skills offer.
     */
    private void showBreakSkill(Page page, int skillIndex) {
        Lessons.Lesson lesson = skillIndex < breakLessons.size() ? Lessons.find(breakLessons.get(skillIndex)) : null;
        if (lesson == null) showOffer(page, "Try a skill", "Explore skills", "Choose a lesson you can practice, watch, or read.",
                "Explore skills", "pencil", R.drawable.scroll_practice, app::openSkillsLibrary);
        else showOffer(page, lesson.area + " · " + lesson.kind + " · " + lesson.minutes + " min", lesson.title, lesson.summary,
                "Try this skill", app.topicIcon(lesson.area), ScrollCardArt.forTopic(lesson.area), () -> app.openMixLesson(lesson.id, 11));
    }

    /**
     * An artwork id of 0 draws the symbol on a translucent tile instead of an image.
     */
    private void showOffer(Page page, String kicker, String title, String summary, String button,
                           String symbol, int artwork, Runnable action) {
        showOffer(page, kicker, title, summary, button, symbol,
                height -> artwork == 0 ? topicArt(symbol, height, 0x44ffffff) : art(artwork, height, false), action);
    }

    /**
     * Titles longer than 38 characters get a smaller heading and a shorter image fraction, so the
     * card still fits on screen.
     */
    private void showOffer(Page page, String kicker, String title, String summary, String button,
                           String symbol, IntFunction<View> artwork, Runnable action) {
        LinearLayout view = page.body;
        app.add(view, centered(app.label(kicker, 16, -15455968, true)), 12);
        int titleBase = title.length() > 38 ? 27 : 33, titleMax = title.length() > 38 ? 35 : 42;
        app.add(view, centered(heading(title, compact(titleBase, titleMax), -15455968)), 7); spacer(view);
        int maxHeight = imageHeight(title.length() > 38 ? 0.250f : 0.330f, 275);
        View image = artwork.apply(maxHeight); app.add(view, image, 10); page.viewport.fitArtwork(image, app.dp(86));
        spacer(view);
        app.add(view, centered(app.label(summary, 17, -15455968, false)), 10);
        app.add(view, pillButton(button, symbol, action), 10);
    }

    /**
     * Builds a mix card. Text and image sizes step down on short screens; the image height depends
     * on whether the card is news, a quiz, has context or has a target; the action is a quiz, a
     * story link or a lesson link.
     */
    private void showMixCard(Page page, DailyMix.Card card, boolean history) {
        LinearLayout view = page.body;
        TextView chip = app.label(card.topic, 14, -15455968, true); int padV = app.dp(compact(3, 5));
        chip.setPadding(app.dp(13), padV, app.dp(13), padV);
        // The card with id "harbor" gets its own chip colour.
        chip.setBackground(app.rounded(card.id.equals("harbor") ? -77689 : 0x66ffffff, 16, 0));
        chip.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        app.add(view, chip, compact(3, 5));
        app.add(view, heading(card.title, compact(card.isNews() ? 24 : 32, card.isNews() ? 34 : 41), -15455968), compact(5, 7));
        boolean plain = card.quiz == null && !card.isNews();
        int artHeight = card.isNews() ? imageHeight(0.260f, 235) : card.quiz != null ? compact(95, imageHeight(0.235f, 222))
                : !card.context.isEmpty() ? compact(118, imageHeight(0.310f, 287)) : imageHeight(card.target.isEmpty() ? 0.360f : 0.310f, 330);
        // Artwork order: the card's own drawable, then the topic's, then a topic symbol tile when
        // both are 0; news cards always use the photo frame.
        int artwork = card.art != 0 ? card.art : ScrollCardArt.forTopic(card.topic);
        View heroArtwork = card.isNews() ? newsArt(card, artHeight) : artwork == 0
                ? topicArt(app.topicIcon(card.topic), artHeight, 0x44ffffff) : art(artwork, artHeight, false);
        app.add(view, heroArtwork, compact(6, 10));
        // History cards keep the image at full height instead of shrinking it to fit the viewport.
        if (!history) page.viewport.fitArtwork(heroArtwork, app.dp(86));
        LinearLayout copyRow = app.horizontal(); copyRow.setGravity(Gravity.TOP);
        TextView copy = app.label(card.copy, plain ? compact(17, 22) : compact(15, 18), -15455968, false);
        copy.setLineSpacing(app.dp(plain ? compact(2, 4) : 2), 1f);
        copyRow.addView(copy, new LinearLayout.LayoutParams(0, -2, 1));
        FrameLayout liked = reactionButton(card, DailyMix.Reaction.LIKED), saved = reactionButton(card, DailyMix.Reaction.SAVED);
        LinearLayout.LayoutParams likedParams = new LinearLayout.LayoutParams(app.dp(48), app.dp(48)); likedParams.setMarginStart(app.dp(1));
        copyRow.addView(liked, likedParams); copyRow.addView(saved, new LinearLayout.LayoutParams(app.dp(48), app.dp(48)));
        app.add(view, copyRow, plain ? compact(8, 13) : 7);
        if (!card.context.isEmpty()) {
            LinearLayout lesson = app.card(0x66ffffff); int lessonPadH = app.dp(compact(14, 17)), lessonPadV = app.dp(compact(8, 15));
            lesson.setPadding(lessonPadH, lessonPadV, lessonPadH, lessonPadV);
            app.add(lesson, app.label(card.topic.equals("Physics") ? "Why it matters" : "Look closer", 14, -14397630, true), 0);
            app.add(lesson, app.label(card.context, compact(15, 18), -15455968, false), compact(4, 5));
            app.add(view, lesson, compact(6, 13));
        }
        if (card.quiz != null) showMixQuiz(view, card); else if (!card.target.isEmpty()) {
            app.add(view, card.isNews() ? pillButton("Read the story", "arrowOut", () -> app.openResource(card.target))
                    : pillButton("Open lesson", "next", () -> app.openMixLesson(card.target, history ? 26 : 24)), 8);
        }
    }

    /**
     * Answer buttons share one status line. Each click records the answer in answers, so it
     * survives page rebuilds and saved state, and then redraws every button.
     */
    private void showMixQuiz(LinearLayout view, DailyMix.Card card) {
        QuickPractice.Question question = card.quiz;
        TextView status = app.label("", 14, -15455968, false); status.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        status.setPadding(app.dp(10), app.dp(7), app.dp(10), app.dp(7));
        List<Button> choices = new ArrayList<>(question.options.length);
        for (int index = 0; index < question.options.length; index++) {
            int capturedIndex = index;
            Button choice = pillButton(question.options[index], null, () -> {
                answers.put(card.id, capturedIndex); updateMixAnswer(question, choices, status, capturedIndex);
                // The status is scrolled into view after the next layout, once its size is known,
                // and only while it is still attached.
                status.post(() -> { if (status.isAttachedToWindow()) status.requestRectangleOnScreen(
                        new Rect(0, 0, status.getWidth(), status.getHeight()), false); });
            });
            choices.add(choice); app.add(view, choice, 4);
        }
        // The initial redraw reuses a stored answer, so a revisited card shows its earlier choice;
        // -1 hides the status line.
        app.add(view, status, 5); updateMixAnswer(question, choices, status, answers.getOrDefault(card.id, -1));
    }

    /**
     * Reflective questions accept any choice; otherwise only question.correct is accepted. The
     * chosen button turns MINT when accepted and a separate colour when not, and the other buttons
     * stay FOREST.
     */
    private void updateMixAnswer(QuickPractice.Question question, List<Button> choices, TextView status, int answer) {
        boolean accepted = question.reflective() || answer == question.correct;
        for (int choice = 0; choice < choices.size(); choice++) {
            Button button = choices.get(choice); button.setSelected(choice == answer);
            button.setTextColor(choice == answer && accepted ? FOREST : Color.WHITE);
            button.setBackground(app.rounded(choice == answer ? accepted ? MINT : -10271368 : FOREST, 22, 0));
        }
        status.setVisibility(answer < 0 ? View.GONE : View.VISIBLE);
        if (answer >= 0) {
            status.setBackground(app.rounded(accepted ? MINT : 0x88ffffff, 11, 0));
            status.setText(accepted ? question.explanation : "Try another answer.");
        }
    }

    /**
     * The button starts with an empty symbol and updateReaction sets its image right away; each
     * click uses the state returned by toggle.
     */
    private FrameLayout reactionButton(DailyMix.Card card, DailyMix.Reaction reaction) {
        FrameLayout button = iconButton("", "", FOREST, 27);
        updateReaction(button, reaction, mix.reacted(card, reaction));
        button.setOnClickListener(source -> updateReaction(button, reaction, mix.toggle(card, reaction)));
        return button;
    }

    /**
     * The image to update is child 0, which is where iconButton places its icon.
     */
    private void updateReaction(FrameLayout button, DailyMix.Reaction reaction, boolean active) {
        boolean liked = reaction == DailyMix.Reaction.LIKED;
        String symbol = liked ? "heart" : "bookmark";
        ((ImageView) button.getChildAt(0)).setImageDrawable(new Icons(symbol + (active ? "Filled" : ""), FOREST));
        button.setSelected(active); button.setContentDescription(liked ? active ? "Unlike card" : "Like card"
                : active ? "Remove saved card" : "Save card");
    }

    /**
     * The heading and the refresh button reflect loading only at build time; onNewsChanged redraws
     * this page when news arrives.
     */
    private void showCaughtUp(LinearLayout view) {
        boolean refreshing = news.deckLoading(); spacer(view);
        FrameLayout doneTile = symbolTile("feedDone", FOREST, -3675710, compact(104, 151), compact(64, 91));
        LinearLayout.LayoutParams doneParams = new LinearLayout.LayoutParams(app.dp(compact(104, 151)), app.dp(compact(110, 150)));
        doneParams.gravity = Gravity.CENTER_HORIZONTAL;
        doneTile.setLayoutParams(doneParams); app.add(view, doneTile, 0);
        app.add(view, centered(heading(refreshing ? "Checking for new stories…" : "You’re caught up",
                36, -15455968)), 20);
        app.add(view, centered(app.label("Revisit the mix or find your saved and liked cards in History.",
                17, -12362672, false)), 8);
        app.add(view, pillButton("Back to start", "chevronUp", this::restartMix), 20);
        app.add(view, app.iconAction("historyClock", "Open History", false, () -> app.navigate(25)), 8);
        Button refresh = app.iconAction("repeat", "Check for new cards", false, () -> refreshNews(true));
        refresh.setEnabled(!refreshing);
        app.add(view, refresh, 7); spacer(view);
    }

    /**
     * The "History" action is drawn as an inline labelled row; every other action is a 48dp icon
     * button.
     */
    private LinearLayout bar(String title, int color, String symbol, String description, Runnable action) {
        LinearLayout bar = brandRow(title, color);
        if (description.equals("History"))
            bar.addView(inlineAction(symbol, description, color, action));
        else {
            FrameLayout button = iconButton(symbol, description, color, 26);
            button.setOnClickListener(source -> action.run());
            bar.addView(button, new LinearLayout.LayoutParams(app.dp(48), app.dp(48)));
        }
        return bar;
    }

    private LinearLayout brandRow(String title, int color) {
        LinearLayout row = app.horizontal(); row.setMinimumHeight(app.dp(51));
        // The icon created from the symbol has its drawable replaced by the app logo resource.
        ImageView logo = app.icon("sparkle", color); logo.setImageResource(R.drawable.ic_fresh_scroll);
        row.addView(logo, new LinearLayout.LayoutParams(app.dp(28), app.dp(28)));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, -2, 1); titleParams.setMarginStart(app.dp(8));
        row.addView(heading(title, compact(18, 21), color), titleParams); return row;
    }

    private LinearLayout inlineAction(String symbol, String description, int color, Runnable action) {
        LinearLayout row = app.horizontal(); row.setMinimumHeight(app.dp(48)); row.setPadding(app.dp(6), 0, 0, 0);
        row.addView(app.icon(symbol, color), new LinearLayout.LayoutParams(app.dp(22), app.dp(22)));
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-2, -2); labelParams.setMarginStart(app.dp(5));
        row.addView(app.label(description, 14, color, true), labelParams); row.setContentDescription(description);
        app.pressable(row, Color.TRANSPARENT, 15, action); return row;
    }

    private LinearLayout verticalAction(String symbol, String description, int color, Runnable action) {
        LinearLayout button = app.column(); button.setGravity(Gravity.CENTER);
        button.setMinimumWidth(app.dp(description.equals("Home") ? 58 : 78)); button.setMinimumHeight(app.dp(58));
        button.addView(app.icon(symbol, color), new LinearLayout.LayoutParams(app.dp(28), app.dp(28)));
        app.add(button, centered(app.label(description, 14, color, true)), 1);
        button.setContentDescription(description); app.pressable(button, Color.TRANSPARENT, 14, action); return button;
    }

    /**
     * The FrameLayout is focusable and has a content description, so screen readers treat it as a
     * single button.
     */
    private FrameLayout iconButton(String symbol, String description, int color, int size) {
        FrameLayout button = new FrameLayout(app);
        button.addView(app.icon(symbol, color), new FrameLayout.LayoutParams(app.dp(size), app.dp(size), Gravity.CENTER));
        button.setContentDescription(description); button.setFocusable(true);
        button.setBackground(app.rounded(0, 24, 0)); return button;
    }

    /**
     * Tapping the hint turns one card forward, just like a swipe up.
     */
    private LinearLayout swipeHint(String label, int color) {
        LinearLayout hint = swipeCue(label, color, 13);
        hint.setContentDescription("Next card. " + label);
        app.pressable(hint, Color.TRANSPARENT, 14, this::forward);
        return hint;
    }

    private LinearLayout swipeCue(String label, int color, int labelSize) {
        LinearLayout cue = app.column(); cue.setMinimumHeight(app.dp(44)); cue.setGravity(Gravity.CENTER);
        cue.addView(app.icon("chevronUp", color), new LinearLayout.LayoutParams(app.dp(22), app.dp(19)));
        app.add(cue, centered(app.label(label, labelSize, color, true)), 0); return cue;
    }

    /**
     * A null symbol gives a plain text button; otherwise a white end icon of 17dp is attached.
     */
    private Button pillButton(String label, String symbol, Runnable action) {
        Button button = symbol == null ? app.action(label, true, action) : app.iconAction(symbol, label, true, action);
        button.setTextColor(Color.WHITE); button.setTextSize(compact(14, 16));
        if (symbol != null) {
            Icons icon = new Icons(symbol, Color.WHITE); icon.setBounds(0, 0, app.dp(17), app.dp(17));
            button.setCompoundDrawablesRelative(null, null, icon, null);
        }
        app.pressable(button, FOREST, 24, action); return button;
    }

    /**
     * The topic tile stays under the image, so a placeholder shows until the photo is bound.
     */
    private View newsArt(DailyMix.Card card, int height) {
        FrameLayout frame = topicArt("news", height, 0x66ffffff);
        ImageView image = art(0, height, false); frame.addView(image, new FrameLayout.LayoutParams(-1, -1));
        photos.bind(image, card); return frame;
    }

    private View bookArt(BookLibrary.Book book, int height) {
        FrameLayout frame = topicArt("book", height, 0x44ffffff);
        ImageView image = art(0, height, false); frame.addView(image, new FrameLayout.LayoutParams(-1, -1));
        books.bindScrollCover(image, book); return frame;
    }

    /**
     * fit true scales the whole image in with no background; false crops to fill and clips to the
     * rounded background. Either way the image is hidden from accessibility and spans full width
     * at the given height.
     */
    private ImageView art(int resource, int height, boolean fit) {
        ImageView image = new ImageView(app); image.setImageResource(resource);
        image.setScaleType(fit ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        if (!fit) {
            image.setBackground(app.rounded(0x33ffffff, 19, 0));
            image.setClipToOutline(true);
        }
        image.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        image.setLayoutParams(new LinearLayout.LayoutParams(-1, app.dp(height))); return image;
    }

    private FrameLayout topicArt(String symbol, int height, int fill) {
        FrameLayout frame = new FrameLayout(app); frame.setBackground(app.rounded(fill, 20, 0x45ffffff));
        frame.addView(app.icon(symbol, -14397630), new FrameLayout.LayoutParams(app.dp(88), app.dp(88), Gravity.CENTER));
        frame.setLayoutParams(new LinearLayout.LayoutParams(-1, app.dp(height))); return frame;
    }

    /**
     * The corner radius is a quarter of the width with a minimum of 12: width 72 gives 18, while
     * width 40 gives 12.
     */
    private FrameLayout symbolTile(String symbol, int color, int surface, int width, int iconSize) {
        FrameLayout tile = new FrameLayout(app); tile.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        tile.setBackground(app.rounded(surface, Math.max(12, width / 4), 0));
        tile.addView(app.icon(symbol, color),
                new FrameLayout.LayoutParams(app.dp(iconSize), app.dp(iconSize), Gravity.CENTER));
        return tile;
    }

    /**
     * On API 28 and later the heading is also marked as an accessibility heading.
     */
    private TextView heading(String text, int size, int color) {
        TextView value = app.label(text, size, color, true); value.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        value.setIncludeFontPadding(false); value.setLineSpacing(0f, 0.970f);
        if (Build.VERSION.SDK_INT >= 28) value.setAccessibilityHeading(true);
        return value;
    }

    private static TextView centered(TextView text) { text.setGravity(Gravity.CENTER); return text; }

    private void spacer(LinearLayout view) {
        view.addView(new Space(app), new LinearLayout.LayoutParams(0, 0, 1));
    }

    /**
     * Screens at least 730dp tall use the normal size; shorter ones use the compact size.
     */
    private int compact(int compactSize, int normalSize) {
        return app.getResources().getConfiguration().screenHeightDp >= 730 ? normalSize : compactSize;
    }

    /**
     * A share of the screen height, clamped between 118dp and maxDp. Example: 800dp × 0.390 = 312
     * is capped at 308, while 250dp × 0.390 rounds to 98 and is raised to 118.
     */
    private int imageHeight(float screenFraction, int maxDp) {
        int available = app.getResources().getConfiguration().screenHeightDp;
        return Math.max(118, Math.min(maxDp, Math.round(available * screenFraction)));
    }

    /**
     * The caught-up page, where the card is null, uses MINT.
     */
    private int mixSurface(DailyMix.Card card) { return card == null ? MINT : mixColor(card); }

    private int mixColor(DailyMix.Card card) {
        return switch (card.topic) {
            case "Physics" -> BLUE; case "History" -> GOLD; case "News" -> -2166043;
            case "Digital judgment" -> LILAC; default -> app.topicColor(card.topic);
        };
    }

    /**
     * Skill pages take their lesson's topic colour when the lesson resolves, and LILAC otherwise;
     * game pages take the colour of the game in their slot.
     */
    private int breakColor(BreakPage page) {
        switch (page) {
            case START: case END: return FOREST;
            case NEWS: case NEWS_TWO: case NEWS_THREE: return BLUE;
            case BOOK: return MINT;
            case PROJECT: return GOLD;
            case SKILL_ONE: case SKILL_TWO: case SKILL_THREE:
                int skillIndex = SKILL_PAGES.indexOf(page); Lessons.Lesson lesson = skillIndex < breakLessons.size() ? Lessons.find(breakLessons.get(skillIndex)) : null;
                return lesson != null ? app.topicColor(lesson.area) : LILAC;
            case QUICK: return LILAC;
            case GAME_ONE: case GAME_TWO: case GAME_THREE:
                return breakGames.get(GAME_PAGES.indexOf(page)).color;
            default: return CREAM;
        }
    }

    /**
     * Constant names are written by save and parsed with valueOf by restore, so renaming one makes
     * saved decks fail to restore.
     */
    private enum BreakPage {
        START, GAME_ONE, GAME_TWO, GAME_THREE, NEWS, NEWS_TWO, NEWS_THREE, BOOK, PROJECT, SKILL_ONE, SKILL_TWO, SKILL_THREE, QUICK, END
    }

    /** Card scroller that shrinks its artwork, down to a minimum height, so the card fits without scrolling. */
    private static final class CardScrollView extends ScrollView {
        /**
         * artwork is null until fitArtwork is called, and without it onMeasure does no resizing.
         */
        private View artwork; private int preferredHeight, minimumHeight;

        CardScrollView(MainActivity activity) { super(activity); }

        /**
         * preferredHeight is read from the view's current layout params, so the view must already
         * carry a fixed height, as art and topicArt set.
         */
        void fitArtwork(View view, int minimum) {
            artwork = view; preferredHeight = view.getLayoutParams().height; minimumHeight = minimum;
        }

        @Override protected void onMeasure(int widthSpec, int heightSpec) {
            // Resetting to the preferred height on every pass lets the image grow back when more
            // room becomes available.
            if (artwork != null) resizeArtwork(preferredHeight);
            super.onMeasure(widthSpec, heightSpec);
            // Under an UNSPECIFIED height there is no limit to fit into, so the first measurement
            // stands.
            if (artwork == null || View.MeasureSpec.getMode(heightSpec) == View.MeasureSpec.UNSPECIFIED) return;
            int overflow = getChildAt(0).getMeasuredHeight() - getMeasuredHeight();
            if (overflow <= 0) return;
            // Example: content of 900px in an 800px viewport overflows by 100, so a 300px image
            // shrinks to 200 unless that is below the minimum; a second measure then applies the
            // new height.
            int adjusted = Math.max(minimumHeight, preferredHeight - overflow);
            if (adjusted < preferredHeight) {
                resizeArtwork(adjusted); super.onMeasure(widthSpec, heightSpec);
            }
        }

        private void resizeArtwork(int height) {
            if (artwork.getLayoutParams().height == height) return;
            // Both the image and the scroller's child are marked for layout so the second measure
            // pass sees the new height.
            artwork.getLayoutParams().height = height; artwork.forceLayout(); getChildAt(0).forceLayout();
        }
    }

    /**
     * Collects the parts of one card before panel() assembles them. Every builder in this class
     * sets header, since panel() adds it without a null check.
     */
    private final class Page {
        final int color;
        final LinearLayout body;
        final CardScrollView viewport;
        final List<SwipeDeckView.Choice> choices = new ArrayList<>(2);
        SwipeDeckView.Choice forwardChoice; View header, footer; boolean dark, previewDock;

        Page(int color) {
            this.color = color; body = app.column();
            body.setPadding(app.dp(17), app.dp(2), app.dp(17), app.dp(7));
            // fillViewport stretches the body to the viewport height, so the weighted spacers can
            // spread short content.
            viewport = new CardScrollView(app); viewport.setFillViewport(true);
            viewport.setVerticalScrollBarEnabled(false); viewport.setOverScrollMode(View.OVER_SCROLL_NEVER);
            viewport.addView(body, new FrameLayout.LayoutParams(-1, -2));
        }

        /**
         * Stacks header, scrolling body, optional footer and optional dock in the page colour; the
         * viewport takes the remaining height, and the choices and forwardChoice travel with the
         * panel to the pager.
         */
        SwipeDeckView.Panel panel() {
            LinearLayout panel = app.column(); panel.setBackgroundColor(color);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
            headerParams.setMargins(app.dp(17), app.dp(2), app.dp(17), 0);
            panel.addView(header, headerParams);
            panel.addView(viewport, new LinearLayout.LayoutParams(-1, 0, 1));
            if (footer != null) {
                LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(-1, -2);
                footerParams.setMargins(app.dp(17), 0, app.dp(17), app.dp(3));
                panel.addView(footer, footerParams);
            }
            // The dock is added only for the Daily Mix preview shown from the end of the break
            // deck.
            if (previewDock) {
                LinearLayout.LayoutParams dockParams = new LinearLayout.LayoutParams(-1, -2);
                dockParams.setMargins(app.dp(12), app.dp(2), app.dp(12), app.dp(6));
                panel.addView(app.buildNav(21), dockParams);
            }
            return new SwipeDeckView.Panel(panel, viewport, choices, forwardChoice);
        }
    }
}
