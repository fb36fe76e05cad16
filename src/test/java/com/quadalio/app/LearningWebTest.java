/*
 * Tests that drive LearningWebActivity the way MainActivity launches it, then check that
 * completions, tracked time and recovery from a failed page reach the app's stored progress and
 * screens. openedFrom pops the intent MainActivity last started, checks that it targets
 * LearningWebActivity and sets that activity up with the same intent. page finds its WebView, and
 * load fires the client's start and finish callbacks. Each test then plays the page: it supplies a
 * title through the JavaScript callback, window focus, a touch and idle time. MainActivity is
 * paused while the web activity is in front and resumed only after that activity is torn down, and
 * the main-screen assertions come after that resume.
 */
package com.quadalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

import com.android.internal.view.menu.MenuBuilder;

/** LearningWebActivity as MainActivity opens it; the test plays the web page's part. */
@RunWith(RobolectricTestRunner.class)
public class LearningWebTest {
    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call returns the
     * next launch. If nothing was started, the intent is null and the component lookup throws a
     * NullPointerException before the assertion message can help.
     */
    private static ActivityController<LearningWebActivity> openedFrom(MainActivity app) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LearningWebActivity.class.getName(), started.getComponent().getClassName());
        // The activity is built from the very intent MainActivity sent, so any extras that choose
        // the resource reach it unchanged.
        ActivityController<LearningWebActivity> web = Robolectric.buildActivity(LearningWebActivity.class, started).setup();
        Screens.idle();
        return web;
    }

    /**
     * Looked up again after each change, because a retry can put a different WebView in the window
     * (see the retry test).
     */
    private static WebView page(ActivityController<LearningWebActivity> web) {
        return Screens.first(web.get().getWindow().getDecorView(), WebView.class);
    }

    /** Robolectric's WebView loads nothing: the page starts and finishes here, as a real one would. */
    private static void load(WebView view) {
        // The URL is taken from the activity's last loadUrl call, so this must run after the
        // activity has loaded something; otherwise both callbacks receive null.
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        Screens.idle();
    }

    @Test
    public void gameOpensOnItsUrlAndMarkingItDoneShowsOnTheGamePage() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity app = main.get();
        app.navigate(MainActivity.GAMES);
        Screens.tap(app, "Wordle");
        Screens.tap(app, "Play on NYT");
        ActivityController<LearningWebActivity> web = openedFrom(app);
        assertEquals(DailyGames.Game.WORDLE.url, shadowOf(page(web)).getLastLoadedUrl());
        // The launcher is paused for as long as the web page is in front, matching the real
        // lifecycle.
        main.pause();
        Screens.tap(web.get(), "Mark complete");
        // Once marked, the page's control reads "Done today · Undo", which shows the toggle has
        // switched state.
        assertTrue(Screens.texts(web.get()).contains("Done today · Undo"));
        web.pause().stop().destroy();
        // The game page's "Done today" is checked only after this resume, once the web activity
        // has been destroyed.
        main.resume();
        assertTrue(Screens.texts(app).contains("Done today"));
    }

    @Test
    public void timeOnALessonResourceCountsInTheOverview() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity app = main.get();
        app.openMixLesson("space-reviews", MainActivity.HOME);
        Screens.tap(app, "Read the spaced-practice guide");
        ActivityController<LearningWebActivity> web = openedFrom(app);
        WebView view = page(web);
        assertEquals(Lessons.find("space-reviews").resourceUrl, shadowOf(view).getLastLoadedUrl());
        main.pause();
        // Window focus, a loaded page, a title and a touch are all supplied before any time
        // passes, so the activity sees an active visit.
        web.windowFocusChanged(true);
        load(view);
        // evaluateJavascript delivers its result JSON-encoded, which is why the title arrives
        // wrapped in its own quotes.
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Spaced practice\"");
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Nine 10-second steps, each followed by a user interaction, add up to 90 s. That is the
        // "1:30" the skill overview must show.
        for (int i = 0; i < 9; i++) {
            Screens.idleFor(Duration.ofSeconds(10));
            web.get().onUserInteraction();
        }
        web.pause().stop().destroy();
        main.resume();
        app.openSkillStats(MainActivity.HOME);
        // The message argument prints every screen text when the time is missing.
        assertTrue(Screens.texts(app), Screens.texts(app).contains("1:30"));
    }

    @Test
    public void aPageTriedAgainAfterItClosedShowsItsTrackedTime() {
        MainActivity app = Screens.start();
        app.openMixLesson("space-reviews", MainActivity.HOME);
        Screens.tap(app, "Read the spaced-practice guide");
        ActivityController<LearningWebActivity> web = openedFrom(app);
        WebView closed = page(web);
        // A render-process loss with a null detail stands in for the page closing mid-load. One
        // second of idle time then lets the error text appear.
        shadowOf(closed).getWebViewClient().onRenderProcessGone(closed, null);
        Screens.idleFor(Duration.ofSeconds(1));
        assertTrue(Screens.texts(web.get()).contains("The page closed while it was loading."));
        Screens.tap(web.get(), "Try again");
        // Fetched again instead of reusing `closed`, because the retry may have put a new WebView
        // in place.
        WebView view = page(web);
        web.windowFocusChanged(true);
        load(view);
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Spaced practice\"");
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Screens.idleFor(Duration.ofSeconds(10));
        // After 10 tracked seconds, the label's minutes field is still 0.
        assertTrue(Screens.texts(web.get()), Screens.texts(web.get()).contains("Time tracked · 0:"));
    }

    @Test
    @Config(instrumentedPackages = "com.quadalio.app") // the app reads the host's simulated wall clock
    public void timeInTheBrowserIsCreditedOnReturn() {
        MainActivity app = Screens.startReady();
        app.openLearningResource(LearningResource.lesson(Lessons.find("space-reviews")));
        ActivityController<LearningWebActivity> web = openedFrom(app);
        Screens.tap(web.get(), "Resource options");
        MenuBuilder menu = (MenuBuilder) ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Finds the menu entry by its title and performs its action with no flags. An entry with
        // another title is left alone.
        for (int i = 0; i < menu.size(); i++) if ("Open in browser".contentEquals(menu.getItem(i).getTitle())) menu.performItemAction(menu.getItem(i), 0);
        // A VIEW intent is the hand-off to an external browser.
        assertEquals(Intent.ACTION_VIEW, shadowOf(web.get()).getNextStartedActivity().getAction());
        web.pause().stop();
        // The web activity stays stopped for six minutes of simulated time between leaving and
        // returning.
        Screens.idleFor(Duration.ofMinutes(6));
        web.restart().resume();
        assertTrue(Screens.texts(web.get()).contains("Suggested 6 min based on when you left and returned."));
        Screens.tap(web.get(), "Yes");
        Screens.tap(web.get(), "Save");
        assertTrue(web.get().isFinishing());
        // Six minutes is 6 × 60 × 1000 = 360_000 ms credited to the lesson once the suggestion is
        // accepted and saved.
        assertEquals(360_000, new LearningProgress(app).learningMillis("space-reviews"));
        assertTrue(new LearningProgress(app).hasCompleted("resource:space-reviews"));
    }

    @Test
    public void aYouTubeLessonLoadsThePlayerPageWithItsVideo() {
        MainActivity app = Screens.start();
        app.openMixLesson("video-use-confusion", MainActivity.HOME);
        Screens.tap(app, "Watch Justin Sung");
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page(openedFrom(app))).getLastLoadDataWithBaseURL();
        // The player page is loaded as inline data under this base URL, not fetched from a remote
        // address.
        assertEquals("https://com.quadalio.planner/", loaded.baseUrl);
        assertTrue(loaded.data.contains("videoId: 'nIABz0Z4IRA'"));
        // The generated HTML must contain the lesson's video id and no double underscore anywhere.
        assertFalse(loaded.data.contains("__"));
    }

    @Test
    public void aPlainHttpResourceIsRefused() {
        MainActivity app = Screens.start();
        app.openLearningResource(LearningResource.book(BookLibrary.find("great-gatsby"), "http://www.gutenberg.org/ebooks/64317"));
        // LearningResource.safeUrl takes https only: the activity closes before it loads anything.
        assertTrue(openedFrom(app).get().isFinishing());
    }
}
