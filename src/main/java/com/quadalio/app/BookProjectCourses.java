/*
 * Ties reading courses to catalog books and describes the one course defined here. It maps a
 * course id to a book id and builds the Great Gatsby course with its six lessons. For a lesson
 * stage, it finds the first chapter of that stage's reading that ReadingProgress does not report
 * complete. The stage boundaries in GATSBY_READING_END follow the chapter ranges named in the
 * lesson titles, so the table and the lessons must change together.
 */
package com.quadalio.app;

import android.content.Context;

import java.util.Collections;
import java.util.List;

final class BookProjectCourses {
    /**
     * Must equal the id of the bundled Gatsby entry in BookLibrary, or find returns null and no
     * reading chapter is ever reported.
     */
    private static final String GATSBY = "great-gatsby";
    /**
     * The last chapter number of each stage's reading, one entry per lesson. The stages cover
     * chapters 1, 2, 3, 4–5, 6–7 and 8–9.
     */
    private static final int[] GATSBY_READING_END = {1, 2, 3, 5, 7, 9};

    private BookProjectCourses() {
    }

    /**
     * Returns an empty string, never null, for any course without a book.
     */
    static String bookFor(String courseId) {
        if ("course-gatsby".equals(courseId)) return GATSBY;
        if ("course-frankenstein".equals(courseId)) return BookLibrary.FRANKENSTEIN;
        return "";
    }

    /**
     * Returns the first chapter in the stage's range that progress does not mark complete. It
     * returns -1 for other courses, for stages outside 0–5, when the book is missing, or when the
     * whole range is done.
     */
    static int remainingReadingChapter(Context context, String courseId, int stage) {
        // The bounds check also keeps the stage - 1 lookup below from going out of range.
        if (!"course-gatsby".equals(courseId) || stage < 0 || stage >= GATSBY_READING_END.length)
            return -1;
        BookLibrary.Book book = BookLibrary.find(GATSBY);
        if (book == null) return -1;
        // A new ReadingProgress is built on every call, from the Context passed in.
        ReadingProgress progress = new ReadingProgress(context);
        // Each stage starts right after the previous stage ends. For example, stage 3 gives first
        // = 3 + 1 = 4 and checks chapters 4 and 5, while stage 0 starts at 1.
        int first = stage == 0 ? 1 : GATSBY_READING_END[stage - 1] + 1;
        // Chapter numbers are passed as they stand, starting from 1. The search stops at the first
        // incomplete chapter, so earlier unread chapters come before later ones.
        for (int chapter = first; chapter <= GATSBY_READING_END[stage]; chapter++)
            if (!progress.completed(book, chapter)) return chapter;
        return -1;
    }

    /**
     * Returns an unmodifiable one-element list. The course key "gatsby" differs from the
     * "course-gatsby" id checked in bookFor and remainingReadingChapter.
     */
    static List<LearningProjects.Project> all() {
        // The lessons appear in stage order, matching GATSBY_READING_END. Each option array is
        // followed by an integer naming one of its positions, and these run 1, 2, 0, 1, 2, 0
        // across the six lessons. If options are reordered, that integer must move with them.
        return Collections.singletonList(LearningProjects.course("gatsby", "Literature",
            "Read The Great Gatsby",
            "Read the complete novel in Fresh Scroll and build an interpretation of its narrator, class divisions, and central images.",
            "Follow what the book actually shows before deciding what to make of its characters. The same habit helps with other novels, memoirs, and firsthand accounts.",
            "Source edition at Project Gutenberg", "https://www.gutenberg.org/ebooks/64317",
            LearningProjects.lesson("Chapter I \u00b7 Whose story is this?", 18,
                "A narrator selects what you see and adds judgments about it. Watch for the distinction between an event the narrator witnessed and an opinion he formed.",
                "Nick opens by talking about the advice he received as a young man. That introduction tells you how he wants to present himself before he describes his neighbours.",
                "What is the strongest reason to pay attention to Nick\u2019s opening description of himself?",
                new String[]{
                    "It gives a complete account of Gatsby\u2019s motives.",
                    "It helps you compare how Nick sees himself with how he tells other people\u2019s stories.",
                    "It guarantees that every opinion he gives is correct."
                }, 1,
                "Separate what a narrator claims about himself from what a reader can observe.",
                "Nick is both a participant and the person telling the story. His introduction sets up a useful question about which events and details he emphasizes."),
            LearningProjects.lesson("Chapter II \u00b7 Read the setting as evidence", 18,
                "Setting can tell you about social conditions. Compare who can move freely, who works in a place, and what each character wants from it.",
                "The novel moves from the comfortable homes of the Eggs to the valley of ashes and then to a New York apartment. The places give characters different opportunities to perform status.",
                "Which comparison best uses those settings to make a claim about class?",
                new String[]{
                    "The novel includes three places, so everyone has equal opportunities.",
                    "The apartment scene proves every visible possession belongs to the person using it.",
                    "Movement between the valley and the apartment puts everyday work beside a temporary display of wealth."
                }, 2,
                "Look for what changes when the same people move between two settings.",
                "The change in setting lets us see the difference between material conditions and a performance of status."),
            LearningProjects.lesson("Chapter III \u00b7 What can a rumour tell you?", 19,
                "A scene full of rumours can reveal a crowd\u2019s interests even when the rumours are unreliable. Separate what the guests observe from what they infer.",
                "Guests enjoy the party while repeating incompatible stories about their host. The contradictions are evidence about how his reputation circulates.",
                "What can you conclude from the conflicting rumours themselves?",
                new String[]{
                    "Gatsby attracts fascination and speculation.",
                    "The most dramatic rumour must be the true one.",
                    "Everyone there knows Gatsby well."
                }, 0,
                "Ask what the talk proves about the guests.",
                "Contradictory stories suggest uncertainty and fascination. They tell you how the guests experience Gatsby before they establish any facts about his past."),
            LearningProjects.lesson("Chapters IV\u2013V \u00b7 When a symbol changes", 27,
                "A recurring image can take on different meanings as a character\u2019s situation changes. Follow its earlier use and its new context.",
                "The green light is first seen at a distance. After the reunion, Nick reflects on whether the light can still command the same significance.",
                "Why compare the green light before and after the reunion?",
                new String[]{
                    "To find the single definition every green object in the novel must share.",
                    "To see how distance and longing give an ordinary object its meaning.",
                    "To work out whether the house actually has electricity."
                }, 1,
                "Notice what changes in Gatsby\u2019s experience while the object stays much the same.",
                "The light helps give shape to longing. The reunion changes Gatsby\u2019s relation to what he imagined, which can change what the light means to him."),
            LearningProjects.lesson("Chapters VI\u2013VII \u00b7 An imagined past meets the present", 34,
                "Compare a character\u2019s version of events with scenes where other people can respond. The gap gives you evidence for interpreting the character\u2019s ambition.",
                "Gatsby\u2019s reinvention and his belief that the past can be repeated matter when Daisy is asked to describe her own feelings and history.",
                "What tension does the confrontation bring into view?",
                new String[]{
                    "Daisy\u2019s experience is fully captured by Gatsby\u2019s plan.",
                    "Gatsby has become indifferent to the past.",
                    "Gatsby\u2019s desired version of the past depends on Daisy agreeing to erase parts of hers."
                }, 2,
                "Ask who gets to define what happened.",
                "Gatsby asks Daisy to give a particular account of her past. Her response makes it possible to compare his imagined story with the complexity of another person\u2019s experience."),
            LearningProjects.lesson("Chapters VIII\u2013IX \u00b7 Test an interpretation of the ending", 29,
                "A strong reading connects a detail near the end to a pattern elsewhere in the book. It also leaves room for details that complicate the claim.",
                "Contrast the crowds at the parties with the difficulty Nick has getting people to attend Gatsby\u2019s funeral. Compare that change with Nick\u2019s final reflections on striving.",
                "Which reading best connects evidence from the parties and the funeral?",
                new String[]{
                    "Gatsby\u2019s wealth attracted a crowd, while how few come at the end raises questions about which relationships it built.",
                    "The funeral proves the guests had been pretending to exist.",
                    "The parties and funeral establish that Nick knows every character\u2019s full motives."
                }, 0,
                "Compare what people do while there is something to enjoy with what they do afterward.",
                "Both scenes support a claim about the limits of social attention. Return to Nick\u2019s final image and ask how that local observation becomes part of his wider reflection.")
        ));
    }
}
