/*
 * Builds five fixed courses, each of three multiple-choice steps, as plain text and numbers handed
 * to LearningProjects. all() calls the five private builders in a set order. Each builder passes
 * an id, a category, a title, two descriptive sentences and three steps to
 * LearningProjects.course. Each step comes from check, which reorders its arguments for
 * LearningProjects.lesson. No state is kept between calls, so every call to all() runs all five
 * builders again.
 */
package com.quadalio.app;

import java.util.Arrays;
import java.util.List;

/**
 * Holds only static builders. The class is final and its constructor private, so code outside
 * reaches it through all() alone.
 */
final class LearningExpansionCourses {
    /**
     * Never called inside the class, so no instance of this holder is ever made.
     */
    private LearningExpansionCourses() {
    }

    /**
     * Returns the courses in this order: checkpoint, interruptions, feedback, study replanning,
     * exam prompts. Arrays.asList gives a fixed-size list backed by its array, so set works but
     * add or remove throws UnsupportedOperationException; a caller that needs to append must copy
     * it first.
     */
    static List<LearningProjects.Project> all() {
        // The position of each call here is its position in the returned list, so swapping calls
        // changes the course sequence for any code that walks the list.
        return Arrays.asList(resumeTasks(), manageInterruptions(), useFeedback(), adaptStudy(), readExamPrompts());
    }

    /**
     * Takes options last as varargs so each step can list its answers after the explanation.
     * correct is the zero-based position of the right answer in options, and every step below
     * bears this out: the first step of resumeTasks gives 1 and its explanation matches the second
     * option, "Invoices 1–4 confirmed at €80". Nothing here compares correct with options.length,
     * so reordering, adding or removing an option means updating correct to keep it between 0 and
     * options.length - 1.
     */
    private static LearningProjects.Step check(String title, String concept, String example, String prompt,
            int correct, String hint, String explanation, String... options) {
        // Every step built here passes the same constant 3 as the second argument, so it cannot
        // vary per step from this file. The options array goes through in the order the caller
        // wrote it.
        return LearningProjects.lesson(title, 3, concept, example, prompt, options, correct, hint, explanation);
    }

    /**
     * The correct indexes are 1, 0 and 2. In the first step, the prompt's checked €80 plus the
     * unchecked €12 for invoice 5 makes the €92 distractor at index 0, which wrongly counts
     * invoice 5 as confirmed. Index 1 keeps the verified €80 apart from the pending invoice, as
     * the hint asks. In the third step, index 2 checks C before anything is redone, the only
     * option that avoids a duplicate upload.
     */
    private static LearningProjects.Project resumeTasks() {
        // With the id "leave-a-checkpoint" and the category "Working memory", LearningMix.kind
        // returns SHARED: the id has no everyday- prefix and is not named there, and the category
        // is not in any of its lists.
        return LearningProjects.course("leave-a-checkpoint", "Working memory",
                "Resume a multistep task after an interruption",
                "Leave a checkpoint that preserves confirmed results, the next action, and anything unresolved.",
                "Use a short written checkpoint to pick up a calculation, form, or batch of work without holding every step in your head.",
                check("Save the last confirmed result",
                        "A checkpoint records the last state you have checked and can safely build on.",
                        "You verified 14 entries and their subtotal is €63. Write both, so you know what the amount covers when you return.",
                        "You checked invoices 1–4 for a subtotal of €80. Invoice 5 is open and looks like €12, but you have yet to check it. What belongs in the confirmed state?",
                        1, "Keep the uncertain invoice separate from the verified subtotal.",
                        "Mark invoices 1–4 confirmed at €80. Label invoice 5 as pending so its amount is counted only after checking.",
                        "Invoices 1–5 confirmed at €92", "Invoices 1–4 confirmed at €80", "Five invoices left to start"),
                check("Name the next action",
                        "A concrete restart cue says which item to touch and what to do with it.",
                        "'Compare row 15 with the receipt' gives you a faster restart than 'check expenses'.",
                        "You have to stop halfway through reconciling transfers. Which note makes the very next move clear?",
                        0, "Look for a named item and a check you can carry out.",
                        "This specifies both the first unchecked transfer and the reference you need to check it against.",
                        "Match transfer 7 to the May statement.", "Do more banking later.", "Remember to finish transfers."),
                check("Restart without doing a step twice",
                        "Check whether the first pending step already changed the state before you repeat it.",
                        "If you stepped away after printing a label, check the print tray before printing a duplicate.",
                        "Your note says 'A and B saved. Check whether C uploaded, then attach D.' What should you do first when you return?",
                        2, "Which unresolved action could cause a duplicate?",
                        "Check whether C is already present. Upload it if needed, then continue to D while keeping A and B as confirmed.",
                        "Reupload A and B.", "Attach D and assume C is present.", "Check whether C is already attached."));
    }

    /**
     * The correct indexes are 2, 1 and 0. In the first step, only the ride at index 2 has a
     * deadline of two minutes, inside the 12-minute reading block, which answers the hint's
     * question about what becomes impossible if you wait. In the second step, index 1 records a
     * time and an action in one line without starting a second task.
     */
    private static LearningProjects.Project manageInterruptions() {
        // LearningMix.kind returns SHARED for "handle-interruptions" with "Focus", because neither
        // the id nor the category matches any of its rules.
        return LearningProjects.course("handle-interruptions", "Focus",
                "Choose what to act on while you focus",
                "Use a quick urgency test and a return cue to handle interruptions during a study or work session.",
                "Keep time-sensitive issues reachable and choose a deliberate time for everything you can defer.",
                check("Choose a time to check",
                        "Decide when to revisit non-urgent messages. Use the consequences of waiting to judge what needs immediate attention.",
                        "A partner waiting outside in the rain needs a quick reply. A group chat photo can wait until the end of your paragraph.",
                        "You will finish a reading block in 12 minutes. Which message needs attention first?",
                        2, "What gets harder or impossible if you wait 12 minutes?",
                        "The pickup window closes before the block ends. Answer the necessary part now and return to reading.",
                        "A friend sent a funny clip.", "A club sent its schedule for next month.",
                        "Your ride is outside and leaves in two minutes."),
                check("Capture a distraction in one line",
                        "If an interruption can wait, save its next action and a time to check it. Then keep the current task visible.",
                        "'18:00: check if the library has my hold' lets you set the thought aside while finishing a problem.",
                        "A friend asks about Saturday while you are halfway through writing a paragraph. You will finish in eight minutes. What would work?",
                        1, "Give the message a place and time without starting a second task.",
                        "The short note captures what to do and when. You can leave the draft open and pick up where you stopped.",
                        "Open every message and decide what else to answer.",
                        "Write 'after this paragraph: reply about Saturday' and keep writing.",
                        "Start planning Saturday in the draft margins."),
                check("Change one recurring interruption",
                        "Record which interruptions break the task. Try one change, then compare a similar session.",
                        "If optional store updates account for three of four breaks, silence that notification category and count breaks in the next same-length block.",
                        "During three labs, promotional alerts interrupt you six times. Your family still needs to reach you by phone. What change is easiest to test?",
                        0, "Target the recurring source while keeping the needed channel available.",
                        "Leaving calls available preserves access. Counting promotional interruptions in another lab measures the effect of one specific change.",
                        "Silence promotional alerts and count interruptions in the next lab.",
                        "Disable all communication and move the lab outdoors.",
                        "Keep every alert and extend the lab indefinitely."));
    }

    /**
     * The correct indexes are 2, 1 and 0. Each right answer names the single change the step
     * teaches: the missing menu, slow repetition of bars three to four, and the moment the topic
     * is named. The distractors change something else, such as the font, file size or number of
     * edits.
     */
    private static LearningProjects.Project useFeedback() {
        // The category "Mindset" is on LearningMix.kind's EVERYDAY list and the id matches no
        // earlier rule, so kind returns EVERYDAY. LearningMix.preference then gives 23 under
        // EVERYDAY, 0 under SCHOOL, and under BALANCED 5, 0 or 9, depending on the second kind
        // passed.
        return LearningProjects.course("turn-feedback-into-practice", "Mindset",
                "Turn feedback into a better second attempt",
                "Pick one observable change, practice the difficult part, and compare two attempts using the same criterion.",
                "Use this when feedback feels vague or when repeating a whole performance keeps producing the same mistake.",
                check("Turn a comment into an action",
                        "Translate feedback into one change you can see or hear in a second attempt.",
                        "'Your examples are confusing' becomes 'introduce each example by naming the point it illustrates.'",
                        "A classmate says your instructions skip a step between opening a file and finding a setting. What should you change?",
                        2, "Locate the exact gap they identified.",
                        "Naming the menu and then checking the instructions with a new reader targets the gap they observed.",
                        "Double the length of the introduction.", "Change the font throughout.",
                        "Add the menu to open, then watch someone follow the instructions."),
                check("Practice the difficult transition",
                        "Isolate the point where the error happens, reduce difficulty while practicing it, and put it back into the whole task.",
                        "If a keyboard part breaks when the left hand changes chord, play the bars on either side slowly. Rejoin them to the piece once they are stable.",
                        "Your rhythm slips between bars three and four at full speed. What would give you the most direct practice?",
                        1, "Which action gives repeated chances to work on the exact switch?",
                        "Repeating the transition slowly gives you several chances to hear and correct the timing. Then test it in the full phrase.",
                        "Play only bar one at full speed.", "Repeat bars three to four slowly, then try the full phrase.",
                        "Listen to the whole recording once more."),
                check("Compare two attempts fairly",
                        "Use the same criterion and a comparable challenge to check if your change helped.",
                        "To test whether clearer instructions help, ask two fresh readers to do the same task. Count where each needs extra help.",
                        "You revised a video introduction so it names the topic earlier. What comparison best checks the revision?",
                        0, "Measure the specific change you intended to make.",
                        "Counting the seconds until the viewer hears the topic directly measures the change. A viewer can also tell you whether they understood it.",
                        "Compare when each version names the topic.", "Compare total file sizes.",
                        "Judge the improvement by the number of edits."));
    }

    /**
     * The correct indexes are 1, 2 and 0. In the first step, the scores 4/5, 2/5 and 5/5 for
     * factoring, trig identities and functions leave gaps of 1, 3 and 0. The largest gap is trig,
     * but the options list Functions, Trig identities, Factoring, so the answer is index 1 and not
     * the prompt's order. When editing either the scores or the option order, recompute this
     * index.
     */
    private static LearningProjects.Project adaptStudy() {
        // "Study planning" is on LearningMix.kind's SCHOOL list, so this course scores 23 under
        // the SCHOOL mix and -18 under EVERYDAY in LearningMix.preference.
        return LearningProjects.course("adjust-study-from-results", "Study planning",
                "Replan a study week using practice results",
                "Use a short closed-notes check to prioritize weak material, select practice, and adjust when a session disappears.",
                "Give more of your available hours to the mistakes blocking your next step and keep a later slot to check retention.",
                check("Use a sample to pick a priority",
                        "A small set of closed-notes problems gives you evidence about what to work on first. Include questions that use distinct skills.",
                        "With scores of 5/5 on simplifying, 1/5 on graphing, and 4/5 on proportions, graphing deserves the first focused slot.",
                        "Your test is equally weighted across factoring, trig identities, and functions. You scored 4/5, 2/5, and 5/5 respectively. What should get the first focused slot?",
                        1, "Look for the largest gap under similar test weights.",
                        "Trig identities show the largest gap in this sample. Inspect which steps went wrong before choosing exercises.",
                        "Functions", "Trig identities", "Factoring"),
                check("Match the practice to the error",
                        "When you cannot explain the setup, compare a worked example with your attempt. When you know the setup, practice recalling and using it with fresh problems.",
                        "If you calculated a rate correctly but always forget the units, practice a few rate problems and explicitly label the quantity each time.",
                        "Three wrong answers come from choosing which expression to factor. Calculations after the choice are correct. What should you practice?",
                        2, "Find a way to practice the exact decision where the error happens.",
                        "Contrasting factorizable and non-factorizable examples gives you a reason for the choice. Test the choice on new expressions afterward.",
                        "Do unrelated arithmetic quickly.", "Reread the chapter without solving anything.",
                        "Compare examples and practice choosing which expression to factor."),
                check("Reschedule without losing the check",
                        "When time shrinks, keep an early repair session and a delayed closed-notes check. Compress lower-priority review first.",
                        "After losing Wednesday, move the weak-topic exercises to Thursday. Keep Saturday for a fresh mixed question so you can see what stuck.",
                        "You have Monday and Friday after Wednesday is cancelled. Trig identities are weak and graphing is already strong. Which plan gives you the clearest evidence of improvement?",
                        0, "Separate the repair attempt from the later check.",
                        "Repairing trig on Monday and trying fresh questions Friday shows what you can recall and apply after a delay.",
                        "Repair trig on Monday and test it on Friday.", "Review graphing twice and postpone trig.",
                        "Read the same trig solution on both days and skip the questions."));
    }

    /**
     * The correct indexes are 0, 1 and 2. In the describe step, index 0 restates both figures, 200
     * in May and 260 in August, with the direction "rose". This is the direction, values and
     * period that the example sentence about attendance growing from 80 to 120 calls for.
     */
    private static LearningProjects.Project readExamPrompts() {
        // The category "Exams" is on LearningMix.kind's SCHOOL list and the id
        // "answer-exam-command-words" matches no earlier rule, so kind returns SCHOOL for this
        // course.
        return LearningProjects.course("answer-exam-command-words", "Exams",
                "Write the answer an exam prompt asks for",
                "Turn describe, explain, and evaluate prompts into answers with the details, mechanisms, or judgments they require.",
                "Use the wording to decide what earns space in your answer. Check your exam’s mark scheme for subject-specific expectations.",
                check("Describe what the evidence shows",
                        "A describe prompt typically asks for a clear account of what is shown. For a graph, cite a direction and the relevant figures.",
                        "If attendance increased from 80 to 120 between April and June, give the direction, both values, and the time period.",
                        "A graph shows ridership at 200 in May and 260 in August. Which sentence describes the change?",
                        0, "Stay with what you can read from the graph.",
                        "The answer states the direction, starting value, ending value, and period using the provided evidence.",
                        "Ridership rose from 200 in May to 260 in August.", "More people must have wanted cheaper travel.",
                        "Use a bigger bus next year."),
                check("Explain how or why",
                        "An explanation connects a cause or mechanism to the result. Say what changed and how that produced the observation.",
                        "Opening another ticket desk lets two lines serve customers at once, so the same number of people can be served sooner.",
                        "Two checkout lanes reduce a queue. Which answer explains how?",
                        1, "Look for a link between the extra lane and the shorter wait.",
                        "Parallel service lets two customers be checked out at once, so the queue can move faster when there is enough staff.",
                        "There were two lanes and the queue got shorter.",
                        "Two cashiers could serve customers simultaneously, increasing the service rate.",
                        "The old queue was described as long."),
                check("Evaluate and justify your judgment",
                        "An evaluation weighs the evidence against a criterion and gives a qualified judgment. A limitation can narrow the claim.",
                        "A new route reached more homes, but the data cover one week. Say what it achieved and how much evidence you have about sustained benefit.",
                        "A library claims weekend hours helped all readers. Weekend visits rose, but weekday access and reader demographics were unmeasured. Which conclusion is best supported?",
                        2, "Combine the observed improvement with what the evidence leaves open.",
                        "The visits support higher weekend use. Wider benefits depend on who could visit and what changed for other readers.",
                        "The change helped everyone equally.", "There is no evidence of any change.",
                        "Weekend use rose, while benefits for all readers are still uncertain."));
    }
}
