/*
 * Tests that run MainActivity end to end: onboarding answers saved to Profile, movement between
 * dock pages with back, the scroll break's fixed sequence of pages, answering and saving Daily Mix
 * cards, progress pages built from recorded LearningProgress time, and the media subpages. Most
 * tests start from a ready profile and assert on the combined screen text after each tap, so each
 * step depends on the page the previous step left open.
 */
package com.quadalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void onboardingSavesTheProfileAndLeadsHome() {
        // A fresh install has no profile, so the onboarding page with "Get started" comes up
        // first.
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity app = activity.get();
        assertTrue(Screens.texts(app).contains("Get started"));
        Screens.tap(app, "Working");
        Screens.type(app, "Subject (optional)", "Biology");
        Screens.tap(app, "Math");
        Screens.tap(app, "Everyday");
        // A rotation recreates the activity; the answers stay.
        app = activity.recreate().get();
        // Lets the recreated activity finish its restore before the test taps "Get started".
        Screens.idle();
        Screens.tap(app, "Get started");
        assertTrue(Screens.texts(app).contains("Take a scroll break"));
        // A new Profile instance reads back what onboarding saved.
        Profile profile = new Profile(app);
        assertTrue(profile.ready());
        assertEquals(Profile.WORK, profile.role());
        assertEquals("Biology", profile.subject());
        assertTrue(profile.priorityTopics().contains("Math"));
        assertEquals(LearningMix.EVERYDAY, profile.learningMix());
        // A second launch skips onboarding, because the saved profile is ready.
        assertTrue(Screens.texts(Screens.start()).contains("Take a scroll break"));
    }

    @Test
    public void dockAndBackMoveBetweenPages() {
        MainActivity app = Screens.startReady();
        Screens.tap(app, "Skills");
        assertTrue(Screens.texts(app).contains("Explore skills"));
        Screens.tap(app, "Media");
        assertTrue(Screens.texts(app).contains("Media Center"));
        Screens.tap(app, "Games");
        assertTrue(Screens.texts(app).contains("Completions logged"));
        Screens.tap(app, "Wordle");
        // Back retraces the path: the Wordle detail, then Games, then Media, then Home.
        app.onBackPressed();
        assertTrue(Screens.texts(app).contains("Completions logged"));
        app.onBackPressed();
        assertTrue(Screens.texts(app).contains("Media Center"));
        app.onBackPressed();
        assertTrue(Screens.texts(app).contains("Take a scroll break"));
    }

    @Test
    public void scrollBreakSwipesFromStartToEnd() {
        MainActivity app = Screens.startReady();
        Screens.tap(app, "Start a break");
        assertTrue(Screens.texts(app).contains("Swipe up to browse"));
        int turns = 0;
        // Capped at 12 turns so a break that never ends fails the count instead of hanging.
        while (!Screens.texts(app).contains("Keep going?") && turns < 12) { assertTrue(Screens.swipe(app)); turns++; }
        // START, three games, three lessons, the book, project, quick practice and news pages, then END.
        assertEquals(11, turns);
        app.onBackPressed();
        assertTrue(Screens.texts(app).contains("Take a scroll break"));
    }

    @Test
    public void dailyMixAnswersLikesAndSaves() {
        MainActivity app = Screens.startReady();
        Screens.tap(app, "Daily Mix");
        while (!Screens.texts(app).contains("Spot the missing source")) assertTrue(Screens.swipe(app));
        // The wrong choice first gets the retry prompt, and the right choice then shows the
        // explanation.
        Screens.tap(app, "The comments");
        assertTrue(Screens.texts(app).contains("Try another answer."));
        Screens.tap(app, "The original source");
        assertTrue(Screens.texts(app).contains("The original source can show the full wording, who issued it, and when it takes effect. A screenshot can leave out all three."));
        Screens.tap(app, "Like card");
        Screens.tap(app, "Save card");
        // Once saved, the card's control offers removal instead.
        assertTrue(Screens.find(app, "Remove saved card") != null);
        Screens.tap(app, "History");
        // History now lists the saved card instead of its empty-state text.
        assertFalse(Screens.texts(app).contains("No saved cards yet"));
        Screens.tap(app, "Liked");
        assertFalse(Screens.texts(app).contains("No liked cards yet"));
    }

    @Test
    public void progressPagesShowTimeCategoriesAndGames() {
        // Time is recorded before the app starts, so the progress pages are built from it: 120_000
        // ms is 2 min of lesson time, while the 60_000 ms of Wordle is game time.
        LearningProgress learning = new LearningProgress(RuntimeEnvironment.getApplication());
        learning.recordLearningTime("retrieve-lesson", LocalDate.now(), 120_000);
        learning.recordLearningTime(DailyGames.Game.WORDLE.activityId(), LocalDate.now(), 60_000);
        MainActivity app = Screens.startReady();
        Screens.tap(app, "Progress");
        assertTrue(Screens.texts(app).contains("All-time learning"));
        // Only the lesson's 2 min appear under Memory. Nothing was marked done, hence "0 done".
        assertTrue(Screens.texts(app).contains("By skill\nMemory\n2 min · 0 done"));
        Screens.tap(app, "Skills");
        assertTrue(Screens.texts(app).contains("Lessons by skill\nMemory\n2 min · 0 done"));
        app.onBackPressed();
        Screens.tap(app, "Games");
        Screens.tap(app, "Wordle");
        assertTrue(Screens.texts(app).contains("Wordle"));
        assertTrue(Screens.texts(app).contains("All-time game stats"));
        app.onBackPressed();
        // Two backs leave the Wordle detail and the Games page and land on Progress.
        app.onBackPressed();
        assertTrue(Screens.texts(app).contains("All-time learning"));
    }

    @Test
    public void mediaOpensBooksNewsAndProjects() {
        MainActivity app = Screens.startReady();
        Screens.tap(app, "Media");
        Screens.tap(app, "Book library");
        assertTrue(Screens.texts(app).contains("All books"));
        // The book library returns through its own "‹ Back" control.
        Screens.tap(app, "‹ Back");
        Screens.tap(app, "News Brief");
        assertTrue(Screens.texts(app).contains("News settings"));
        Screens.tap(app, "Compare two news accounts");
        assertTrue(Screens.texts(app).contains("Read two sides of a tram story"));
        // Back from the comparison story lands on the News Brief page, and the next back leaves
        // it.
        app.onBackPressed();
        assertTrue(Screens.texts(app).contains("News settings"));
        app.onBackPressed();
        Screens.tap(app, "Skills");
        Screens.tap(app, "Projects");
        assertTrue(Screens.texts(app).contains("Edit interests"));
    }
}
