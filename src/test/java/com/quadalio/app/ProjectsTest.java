/*
 * Tests for guided projects: multiple-choice steps and their timed practice, the circuit,
 * drum-beat and spreadsheet labs, a reading step that opens a book chapter, the active-project
 * limit with pausing, project stats, recommendations, interests, and the revision deck. State is
 * mostly set up or checked through ProjectProgress, LearningProgress, RevisionDeck and Profile,
 * while steps are driven by tapping screen text. openCourse reaches a course from the Skills tab,
 * course picks a subject and title inside the hub, and toHub backs out of a project page with two
 * back presses. ShortAudioTrack is installed only for the lab test, so the beat can play under
 * Robolectric.
 */
package com.quadalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {
    /**
     * Course ids shared across tests, passed to ProjectProgress and to
     * LearningProgress.projectActivityId.
     */
    private static final String ALGEBRA = "course-linear-systems", CIRCUITS = "course-simple-circuits",
            BEATS = "course-produce-drum-beat", SHEETS = "course-spreadsheet-formulas";

    @Test
    public void multipleChoiceStepIsCheckedThenRecordedWithItsTime() {
        MainActivity app = Screens.startReady("Math");
        openCourse(app, "Math", "Algebra from equations to systems");
        Screens.tap(app, "Start project");
        // A wrong option gets a hint, and the second attempt picks the right one.
        Screens.tap(app, "4x = 19 − 9");
        Screens.tap(app, "Check answer");
        assertTrue(Screens.texts(app).contains("Try again. Undo the subtraction before undoing multiplication."));
        Screens.tap(app, "4x = 19 + 9");
        Screens.tap(app, "Check answer");
        // Focus and an interaction come before the 30 s of idle time. The check below asks for at
        // least 20_000 ms, leaving slack below the full 30 s.
        app.onWindowFocusChanged(true);
        app.onUserInteraction();
        Screens.idleFor(Duration.ofSeconds(30));
        Screens.tap(app, "Save lesson");
        // Saving the lesson moves the course on to its next lesson.
        assertTrue(Screens.texts(app).contains("Continue to lesson 2"));
        LearningProgress learning = new LearningProgress(app);
        assertTrue(learning.hasCompleted(LearningProgress.projectActivityId(ALGEBRA)));
        assertTrue(learning.learningMillis(LearningProgress.projectActivityId(ALGEBRA)) >= 20_000);
    }

    /** Robolectric's AudioTrack takes bytes only; BeatLab writes 16-bit samples. */
    @Implements(android.media.AudioTrack.class)
    public static class ShortAudioTrack extends ShadowAudioTrack {
        /**
         * Reports every sample as written without doing anything, so BeatLab's 16-bit writes
         * succeed and playback runs its course.
         */
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) { return size; }
    }

    @Test
    @Config(shadows = ShortAudioTrack.class)
    public void labsAreCheckedInsideTheirSteps() {
        MainActivity app = Screens.startReady();
        openCourse(app, "Physics", "Build and test simple circuits");
        Screens.tap(app, "Start project");
        // The switch is closed before the circuit is checked.
        Screens.tap(app, "Close switch");
        Screens.tap(app, "Check circuit");
        Screens.tap(app, "Save lesson");
        toHub(app);
        course(app, "Music", "Production");
        Screens.tap(app, "Produce your first drum beat");
        Screens.tap(app, "Start project");
        // Pads are found by their accessibility labels, which read "off" before each tap. The taps
        // set kick on beats 1 and 3 and snare on beats 2 and 4.
        for (String pad : new String[] {"Kick, beat 1, off", "Kick, beat 3, off", "Snare, beat 2, off", "Snare, beat 4, off"})
            Screens.tap(app, pad);
        Screens.tap(app, "Play the beat");
        // While playing, the button reads "Stop playback", and it reverts after 5 s of idle time.
        assertTrue(Screens.texts(app).contains("Stop playback"));
        Screens.idleFor(Duration.ofSeconds(5));
        assertTrue(Screens.texts(app).contains("Play the beat"));
        Screens.tap(app, "Check pattern");
        Screens.tap(app, "Save lesson");
        toHub(app);
        // One more back than after the circuit lab before the spreadsheet course is chosen.
        app.onBackPressed();
        course(app, "Spreadsheets", "Build formulas that update themselves");
        Screens.tap(app, "Start project");
        // The formula is built from cell A2, a multiplication sign and cell B2, then checked and
        // saved.
        for (String key : new String[] {"Insert cell A2", "Insert multiplication sign", "Insert cell B2", "Check formula", "Save lesson"})
            Screens.tap(app, key);
        ProjectProgress store = new ProjectProgress(app);
        // Each of the three labs must have exactly its first step recorded.
        for (String id : new String[] {CIRCUITS, BEATS, SHEETS}) assertEquals(1, store.state(id).completedSteps);
    }

    @Test
    public void readingGateOpensTheAskedChapter() {
        MainActivity app = Screens.startReady();
        // The course is started through the store, so it shows up under Skills without going
        // through the hub.
        new ProjectProgress(app).start("course-gatsby");
        Screens.tap(app, "Skills");
        Screens.tap(app, "Read The Great Gatsby");
        Screens.tap(app, "Continue to lesson 1");
        Screens.tap(app, "Read Chapter 1");
        // Opening the chapter records chapter 1 as the book's reading place.
        assertEquals(1, new ReadingProgress(app).place(BookLibrary.find("great-gatsby")).chapter);
        app.onBackPressed();
        assertTrue(Screens.texts(app).contains("Read Chapter 1"));
    }

    @Test
    public void pauseIsConfirmedAndMakesRoomForAFourthProject() {
        MainActivity app = Screens.startReady("Math");
        ProjectProgress store = new ProjectProgress(app);
        // Three projects start successfully, which leaves the fourth, Algebra, unable to start
        // from both the UI and the store.
        for (String id : new String[] {CIRCUITS, BEATS, SHEETS}) assertTrue(store.start(id));
        openCourse(app, "Math", "Algebra from equations to systems");
        assertFalse(Screens.find(app, "Start project").isEnabled());
        assertFalse(store.start(ALGEBRA));
        toHub(app);
        Screens.find(app, "Build and test simple circuits").performLongClick();
        // Choosing "Keep going" in the dialog leaves the project active. Only "Pause" deactivates
        // it.
        Screens.tapInDialog("Keep going");
        assertTrue(store.state(CIRCUITS).active());
        Screens.find(app, "Build and test simple circuits").performLongClick();
        Screens.tapInDialog("Pause");
        assertFalse(store.state(CIRCUITS).active());
        assertTrue(Screens.texts(app).contains("Paused projects"));
        course(app, "Math", "Algebra from equations to systems");
        // With Circuits paused, Algebra can now start.
        Screens.tap(app, "Start project");
        assertTrue(store.state(ALGEBRA).active());
    }

    @Test
    public void projectStatsShowStatesPaceAndTime() {
        MainActivity app = Screens.startReady();
        ProjectProgress store = new ProjectProgress(app);
        store.start(ALGEBRA);
        // One Algebra step is completed, so the stats read "1 of 7 steps", and 7 − 1 gives the "6
        // steps left".
        store.completeStep(ALGEBRA, 0, 7, "4x = 19 + 9");
        store.start(CIRCUITS);
        store.pause(CIRCUITS);
        // 300_000 ms of Algebra time appears as 5 min for the whole practice total and for that
        // project.
        new LearningProgress(app).recordLearningTime(LearningProgress.projectActivityId(ALGEBRA), LocalDate.now(), 300_000);
        Screens.tap(app, "Skills");
        Screens.tap(app, "Project stats");
        String texts = Screens.texts(app);
        assertTrue(texts.contains("1 active · 1 paused · 0 finished"));
        assertTrue(texts.contains("5 min of project practice"));
        assertTrue(texts.contains("Active · 1 of 7 steps · 5 min"));
        assertTrue(texts.contains("Paused · 0 of 3 steps · 0 min"));
        assertTrue(texts.contains("6 steps left · at one a day"));
        Screens.tap(app, "Skills");
        assertTrue(Screens.texts(app).contains("Explore skills"));
    }

    @Test
    public void skillsContinueAndSuggestProjects() {
        MainActivity app = Screens.startReady("Math");
        new ProjectProgress(app).start(CIRCUITS);
        Screens.tap(app, "Skills");
        String texts = Screens.texts(app);
        // A started project appears under "Continue" with its step count and state, next to the
        // recommendations.
        assertTrue(texts.contains("Continue") && texts.contains("0 of 3 steps complete · Active"));
        assertTrue(texts.contains("Recommended for you") && texts.contains("Algebra from equations to systems"));
        Screens.tap(app, "Algebra from equations to systems");
        Screens.tap(app, "Start project");
        app.onBackPressed();
        app.onBackPressed();
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // occurrences: "a T b" gives 2 pieces, that is 1. Once started, Algebra must appear
        // exactly once on the hub.
        assertEquals(1, Screens.texts(app).split("Algebra from equations to systems", -1).length - 1);
        Screens.tap(app, "Build and test simple circuits");
        assertTrue(Screens.texts(app).contains("Continue to lesson 1"));
    }

    @Test
    public void editingInterestsChangesTheHub() {
        MainActivity app = Screens.startReady("Math");
        Screens.tap(app, "Skills");
        Screens.tap(app, "Projects");
        // Before the edit, no Music entry is on the hub for this Math profile.
        assertFalse(Screens.texts(app).contains("Music"));
        Screens.tap(app, "Edit interests");
        Screens.tap(app, "Music");
        Screens.tap(app, "Done");
        assertTrue(Screens.texts(app).contains("Music"));
        // The added interest is saved to the profile, not only shown.
        assertTrue(new Profile(app).priorityTopics().contains("Music"));
    }

    @Test
    public void revisionQuestionsAreAddedReviewedAndDeleted() {
        MainActivity app = Screens.startReady();
        Screens.tap(app, "Skills");
        Screens.tap(app, "My revision");
        Screens.tap(app, "Add questions");
        // Two Q/A pairs are pasted in and imported together.
        Screens.type(app, "E.g. High-school pre-calculus, graph transformations", "Q: 2 + 2?\nA: 4\nQ: Capital of France?\nA: Paris");
        Screens.tap(app, "Import Q&A");
        Screens.tap(app, "Save selected questions");
        Screens.tap(app, "Add questions");
        Screens.tap(app, "Write one question");
        // Saving with empty fields stays on the form.
        Screens.tap(app, "Save question");
        assertTrue(Screens.texts(app).contains("Write one question"));
        Screens.type(app, "Question", "Boiling point of water?");
        Screens.type(app, "Answer and explanation", "100 °C at sea level");
        Screens.tap(app, "Save question");
        RevisionDeck deck = new RevisionDeck(app);
        // Two imported cards plus the one written by hand.
        assertEquals(3, deck.cards().size());
        String first = deck.cards().get(0).question, second = deck.cards().get(1).question;
        Screens.tap(app, "Show answer");
        Screens.tap(app, "Recalled");
        Screens.tap(app, "Show answer");
        Screens.tap(app, "Missed it");
        List<RevisionDeck.Card> cards = deck.cards();
        // After the first card is recalled and the second missed, the first card moves to the end
        // and the second keeps index 1.
        assertEquals(first, cards.get(2).question);
        assertEquals(second, cards.get(1).question);
        assertTrue(Screens.texts(app).contains("General · Due tomorrow"));
        // Delete removes the card now first in the deck, and its question leaves the screen.
        Screens.tap(app, "Delete");
        assertEquals(2, deck.cards().size());
        assertFalse(Screens.texts(app).contains(cards.get(0).question));
    }

    @Test
    public void editingAQuestionKeepsItsScheduleOnlyWhileTheTextStays() {
        MainActivity app = Screens.startReady();
        RevisionDeck deck = new RevisionDeck(app);
        // The card is reviewed as recalled right away, so it is due tomorrow.
        deck.review(deck.save(null, "Math", "7 × 8?", "56"), true);
        Screens.tap(app, "Skills");
        Screens.tap(app, "My revision");
        Screens.tap(app, "Edit");
        Screens.type(app, "Deck topic (optional)", "Times tables");
        Screens.tap(app, "Save question");
        RevisionDeck.Card card = deck.cards().get(0);
        assertEquals("Times tables", card.topic);
        // Changing only the topic keeps the schedule, so the card is still due tomorrow.
        assertEquals(LocalDate.now().plusDays(1).toEpochDay(), card.dueDay);
        Screens.tap(app, "Edit");
        Screens.type(app, "Answer and explanation", "56, since 7 × 8 = 56");
        Screens.tap(app, "Save question");
        assertEquals(1, deck.cards().size());
        // Changing the answer updates the same card (there is still one) and makes it due today
        // again.
        assertEquals(LocalDate.now().toEpochDay(), deck.cards().get(0).dueDay);
    }

    private static void openCourse(MainActivity app, String subject, String title) {
        Screens.tap(app, "Skills");
        Screens.tap(app, "Projects");
        course(app, subject, title);
    }

    /**
     * Taps the subject, then the course title, from the projects hub.
     */
    private static void course(MainActivity app, String subject, String title) {
        Screens.tap(app, subject);
        Screens.tap(app, title);
    }

    /** From a project page back to the hub's top. */
    private static void toHub(MainActivity app) {
        app.onBackPressed();
        app.onBackPressed();
    }
}
