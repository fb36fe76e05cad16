/*
 * Tests that go through MainActivity's screens for the skills library, lesson recall checks and
 * notes, quick practice from a scroll break, the weekly review and lesson recommendations. Results
 * are confirmed on screen and then read back from LearningProgress, SharedPreferences or
 * QuickPractice.QUESTIONS. openLesson reaches a lesson through Skills and Explore skills. answer
 * fills the field with the given hint at an index and clicks the view that follows it in the same
 * parent. shown works out which quick-practice question is on screen by matching its prompt.
 */
package com.quadalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LessonsTest {
    @Test
    public void skillsLibraryListsTheLessonsAndComesBack() {
        MainActivity app = Screens.startReady();
        Screens.tap(app, "Skills");
        Screens.tap(app, "Explore skills");
        String texts = Screens.texts(app);
        // Every lesson in Lessons.ALL must appear, and the failure message names the missing
        // title.
        for (Lessons.Lesson lesson : Lessons.ALL) assertTrue(lesson.title, texts.contains(lesson.title));
        // A lesson row lists skill, format and length, then its path and step number on the next
        // line.
        assertTrue(texts.contains("Memory · Watch · 10 min\nRemember more · Step 1"));
        Screens.tap(app, "Recall one lesson");
        assertTrue(Screens.texts(app).contains("How many sides does a heptagon have?"));
        Screens.tap(app, "Explore skills");
        Screens.tap(app, "Skills");
        // Going back to the Skills tab shows the hub again, where "Project stats" is listed.
        assertTrue(Screens.texts(app).contains("Project stats"));
    }

    @Test
    public void lessonChecksRecallKeepsNotesAndMarksDone() {
        MainActivity app = openLesson("Recall one lesson");
        // A wrong answer reveals the model answer. The next attempt, "Seven sides " with an extra
        // word and a trailing space, is still accepted.
        answer(app, "Your answer", 0, "six");
        assertTrue(Screens.texts(app).contains("Not quite. The model answer: Seven."));
        answer(app, "Your answer", 0, "Seven sides ");
        assertTrue(Screens.texts(app).contains("Right! Seven."));
        // Index 1 is the second answer field on the page, the follow-up question.
        answer(app, "Your answer", 1, "8");
        assertTrue(Screens.texts(app).contains("Right! Eight."));
        Screens.field(app, "Notes", 0).setText("hexa six, hepta seven");
        Screens.tap(app, "Helpful");
        Screens.tap(app, "Explore skills");
        Screens.tap(app, "Recall one lesson");
        // The notes typed before leaving the lesson are still there after reopening it.
        assertEquals("hexa six, hepta seven", Screens.field(app, "Notes", 0).getText().toString());
        SharedPreferences responses = app.getSharedPreferences("lesson_responses", Context.MODE_PRIVATE);
        // Responses are stored under "<lesson id>.<field>", here the follow-up answer "8".
        assertEquals("8", responses.getString("retrieve-lesson.followUp", null));
        Screens.field(app, "Notes", 0).setText("");
        // Clearing the notes field removes the key instead of keeping an empty value.
        assertFalse(responses.contains("retrieve-lesson.notes"));
        // The "Helpful" tap is stored as a rating of 1.
        assertEquals(1, new LearningProgress(app).rating("retrieve-lesson"));
        Screens.tap(app, "Mark as done");
        assertTrue(new LearningProgress(app).hasCompleted("retrieve-lesson"));
        Screens.tap(app, "Explore skills");
        assertTrue(Screens.texts(app).contains("Done · Memory · Watch"));
        app.onBackPressed();
        Screens.tap(app, "Skill stats");
        // One completed lesson today gives a 1-day streak. No scroll break was taken, so the break
        // count is 0.
        assertTrue(Screens.texts(app).contains("1-day streak · 0 scroll breaks"));
    }

    @Test
    public void recallIgnoresCaseAndApostrophes() {
        MainActivity app = openLesson("Read four guitar notes");
        // The answer uses a typographic apostrophe, and only the "Right! " prefix is checked, not
        // the echoed answer.
        answer(app, "Your answer", 0, "You don’t press a fret");
        assertTrue(Screens.texts(app).contains("Right! "));
    }

    @Test
    public void quickQuestionFromTheBreakShowsTheExplanationAndGoesBack() {
        MainActivity app = Screens.startReady();
        Screens.tap(app, "Start a break");
        while (!Screens.texts(app).contains("Start practice")) assertTrue(Screens.swipe(app));
        Screens.tap(app, "Start practice");
        QuickPractice.Question question = shown(app);
        // (correct + 1) % length always picks another option and wraps at the end: with four
        // options and correct = 3 it taps option 0.
        Screens.tap(app, question.options[(question.correct + 1) % question.options.length]);
        assertTrue(Screens.texts(app).contains("Not quite. Try another answer."));
        Screens.tap(app, question.options[question.correct]);
        assertTrue(Screens.texts(app).contains(question.explanation));
        // A right answer records the question as completed under its activity id, beyond showing
        // the explanation.
        assertTrue(new LearningProgress(app).hasCompleted(question.activityId()));
        Screens.tap(app, "Another question");
        assertFalse(Screens.texts(app).contains(question.prompt));
        Screens.tap(app, "Scroll break");
        assertTrue(Screens.texts(app).contains("Start practice"));
    }

    @Test
    public void reflectiveQuickQuestionTakesAnyAnswer() {
        MainActivity app = Screens.startReady("Literature");
        app.openQuickQuestion(false);
        Screens.idle();
        // At most QUESTIONS.length taps on "Another question" are made while looking for a
        // reflective question, so the loop always ends. The check below fails if none turned up.
        for (int i = 0; i < QuickPractice.QUESTIONS.length && !shown(app).reflective(); i++) Screens.tap(app, "Another question");
        QuickPractice.Question chips = shown(app);
        assertTrue(chips.reflective());
        // Any option of a reflective question is accepted, so the second one shows the explanation
        // straight away.
        Screens.tap(app, chips.options[1]);
        assertTrue(Screens.texts(app).contains(chips.explanation));
    }

    @Test
    public void weeklyReviewAsksThisWeeksLessonsAndMarksTheWeek() {
        MainActivity app = openLesson("Recall one lesson");
        Screens.tap(app, "Mark as done");
        // 300_000 ms is 5 min, which appears as "This week: 5 min · 1 done" alongside the lesson
        // marked done above.
        new LearningProgress(app).recordLearningTime("retrieve-lesson", LocalDate.now(), 300_000);
        Screens.tap(app, "Explore skills");
        Screens.tap(app, "Weekly review");
        assertTrue(Screens.texts(app).contains("This week: 5 min · 1 done\nSkills · 5 min"));
        assertTrue(Screens.texts(app).contains("Without looking back, how many sides does an octagon have?"));
        answer(app, "Your answer", 0, "eight");
        assertTrue(Screens.texts(app).contains("Right! Eight."));
        Screens.tap(app, "Finish review");
        assertTrue(Screens.texts(app).contains("Reviewed this week"));
        // The review is stored per week, under "weekReviewed:" plus that week's start date.
        assertTrue(app.getSharedPreferences("quick_practice", Context.MODE_PRIVATE)
                .getBoolean("weekReviewed:" + LearningProgress.weekStart(LocalDate.now()), false));
    }

    @Test
    public void breakAndSkillsRecommendLessonsThatOpen() {
        MainActivity app = Screens.startReady("Math");
        Screens.tap(app, "Start a break");
        int lessons = 0;
        while (!Screens.texts(app).contains("Keep going?")) {
            if (Screens.texts(app).contains("Try this skill")) {
                lessons++;
                // The third line of screen text is taken as the recommended lesson's title.
                String title = Screens.texts(app).split("\n")[2];
                Screens.tap(app, "Try this skill");
                // Adding "\n" requires the title to end a line on the lesson page, not just appear
                // inside longer text.
                assertTrue(Screens.texts(app).contains(title + "\n") && Screens.texts(app).contains("Mark as done"));
                Screens.tap(app, "Scroll break");
                assertTrue(Screens.texts(app).contains(title));
            }
            assertTrue(Screens.swipe(app));
        }
        // The break must offer at least one lesson and no more than three.
        assertTrue(lessons > 0 && lessons <= 3);
        app.onBackPressed();
        Screens.tap(app, "Skills");
        assertTrue(Screens.texts(app).contains("Recommended for you"));
        String[] lines = Screens.texts(app).split("\n");
        // The recommended item is the line that follows the "Recommended for you" heading.
        String title = lines[java.util.Arrays.asList(lines).indexOf("Recommended for you") + 1];
        Screens.tap(app, title);
        assertTrue(Screens.texts(app).contains("Mark as done"));
        Screens.tap(app, "Skills");
        assertTrue(Screens.texts(app).contains("Recommended for you"));
    }

    private static QuickPractice.Question shown(MainActivity app) {
        // Returns the first question whose prompt is on screen. If none is, it fails with the
        // whole screen text.
        for (QuickPractice.Question question : QuickPractice.QUESTIONS)
            if (Screens.texts(app).contains(question.prompt)) return question;
        throw new AssertionError(Screens.texts(app));
    }

    private static MainActivity openLesson(String title) {
        MainActivity app = Screens.startReady();
        Screens.tap(app, "Skills");
        Screens.tap(app, "Explore skills");
        Screens.tap(app, title);
        return app;
    }

    /**
     * This assumes the button that checks an answer is the next child after its field in the same
     * parent. If the field is the last child, getChildAt returns null and the click throws.
     */
    private static void answer(MainActivity app, String hint, int index, String text) {
        EditText field = Screens.field(app, hint, index);
        field.setText(text);
        ViewGroup card = (ViewGroup) field.getParent();
        card.getChildAt(card.indexOfChild(field) + 1).performClick();
        Screens.idle();
    }
}
