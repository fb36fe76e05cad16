/*
 * Supplies three five-step project courses as static data, one each on reading surveys, testing
 * boundaries and laying out a screen. all() calls the three private builders in a fixed order and
 * wraps their results in a list. Each builder passes its identifying strings to the statically
 * imported course factory, followed by five steps made by check. check reorders its arguments into
 * a lesson call and pins one argument to 3, so each step's text stays inline next to its question
 * and options. No fields hold state, so every call to all() runs every builder again from
 * literals.
 */
package com.quadalio.app;

import static com.quadalio.app.LearningProjects.course;
import static com.quadalio.app.LearningProjects.lesson;

import com.quadalio.app.LearningProjects.Project;
import com.quadalio.app.LearningProjects.Step;
import java.util.Arrays;
import java.util.List;

/** Project courses on reading surveys, testing boundaries, and designing visual hierarchy. */
final class DeeperProjectCourses {
    /**
     * Private and empty, so the class cannot be instantiated from outside; every member is static
     * and is reached through the class name.
     */
    private DeeperProjectCourses() {}

    /**
     * Returns the courses in the order survey reading, boundary testing, visual hierarchy, and
     * callers that show or index them see that order. The list comes from Arrays.asList, so its
     * size is fixed: set works, but add or remove throws UnsupportedOperationException, and a
     * caller that needs to extend it must copy it first.
     */
    static List<Project> all() {
        // Each builder is invoked again on every call; nothing in this class caches an earlier
        // result.
        return Arrays.asList(readSurvey(), boundaryTests(), visualHierarchy());
    }

    /**
     * Takes the options last as varargs so each call site can list its answer choices after the
     * hint and feedback text, while lesson receives them as an array between the question and
     * answerIndex. answerIndex counts from zero through the options in the order written: in the
     * first survey step, 0 picks "All town residents", and in the second boundary step, 2 picks
     * "€49, €50, €51". Every step here passes three options. The index must stay below the option
     * count and must move with its option whenever choices are added, removed or reordered.
     */
    private static Step check(String title, String teaching, String example,
                              String question, int answerIndex, String hint,
                              String feedback, String... options) {
        // The literal 3 goes into the same slot for every step built through this helper, so
        // changing it here changes all fifteen steps in this class at once. Most parameters are
        // Strings, and Java type checking cannot catch two of them being swapped in this
        // forwarding call.
        return lesson(title, 3, teaching, example, question, options,
                answerIndex, hint, feedback);
    }

    /**
     * Builds the survey course under the subject label Math. The steps move from naming the target
     * population, to recruitment, to who replied, to comparing surveys, to a conclusion a reader
     * can check, and later steps use terms set up earlier. The figures in questions, options and
     * feedback must agree. For example, 18 of 20 replies plus 80 unanswered invites make the 100
     * invites in the question, and 30 of 40 gives the 75% stated in the last feedback. The wrong
     * "Ninety percent of invited people" option reuses 18 of 20 but applies it to everyone
     * invited.
     */
    private static Project readSurvey() {
        // The arguments before the steps are, in order: an identifier, a subject label, a title, a
        // summary sentence, a when-to-use sentence, a source title and its link. The five steps
        // follow.
        return course("read-survey-sample", "Math", "Tell what a survey can show",
                "Check who was asked, who answered, and which conclusions the responses can support.",
                "Use this to read percentages in polls, product surveys, or school surveys before treating them as claims about a whole group.",
                "AAPOR’s survey research guidance",
                "https://aapor.org/standards-and-ethics/best-practices/",
                check("Identify the group you want to know about",
                        "A population is the whole group that a claim describes. The people who answered are the respondents you observed.",
                        "To understand every student’s transport needs, the target population is the whole school. A sports club’s replies only describe the people who responded there.",
                        "A headline says most town residents support a later bus. Its survey reached riders on the last bus. Who does the headline make a claim about?",
                        0, "Read the words that name the group in the headline.",
                        "The headline describes all town residents. Last-bus riders are a narrower group than that target population.",
                        "All town residents", "Only people who answered", "Only people riding that last bus"),
                check("Ask how people were invited",
                        "Recruitment affects who gets a chance to answer. A survey link shared by one club can miss people in the wider population even if many club members respond.",
                        "A concert queue is easy to survey about music venues. It may offer very little information about residents who avoid nightlife.",
                        "Which recruitment method gives a better starting point for a claim about all students in a school?",
                        1, "Choose a method that can reach students across the school.",
                        "Sampling from the school’s list gives students beyond one club a chance to be selected. Who actually responds still matters.",
                        "Use an optional link on one team’s group chat.",
                        "Randomly select students from a school-wide list to invite.",
                        "Ask everyone who sits at a single lunch table."),
                check("Check who chose to answer",
                        "Some invited people may respond more often than others. Report how many replied and consider whether a difference in response could affect the result.",
                        "If students who already use the library are more eager to answer a survey on opening hours, the replies may overstate interest.",
                        "Twenty people reply to a random set of 100 invites. Eighteen want a later bus. What can you report directly?",
                        2, "Use the number of replies as the denominator for their preference.",
                        "Eighteen of 20 respondents supported it. A claim about everyone invited would require more information about the 80 who did not reply.",
                        "Ninety percent of invited people support it.", "Eighteen percent of town residents support it.",
                        "Eighteen of 20 respondents support it, with 80 invites unanswered."),
                check("Compare like questions",
                        "A survey result can change when the question wording, sampling method, or target group changes. Check their consistency before treating different results as a time trend.",
                        "A survey asks whether students want a free bus pass. A later survey asks whether they would pay for one. The questions measure different choices.",
                        "Support is 65% in a school-wide survey and 50% in a later survey of one sports team. What would make a comparison more useful?",
                        0, "Keep the target group and measurement alike.",
                        "Matching the target group and question makes it easier to investigate change over time. The two reported percentages refer to different groups.",
                        "Use similar recruitment and the same question across both dates.",
                        "Assume the team mirrors every grade.", "Average the percentages and call that the time trend."),
                check("Write the conclusion a reader can verify",
                        "Report the percentages alongside the counts, the recruitment method, and the scope of the claim.",
                        "Thirty of 50 respondents, or 60%, supported a schedule change in an open online poll. The poll collected self-selected replies.",
                        "An open link shared by one bus club gets 40 replies. Thirty favor a new route. Which summary best explains the result?",
                        1, "Keep the fraction and say where the replies came from.",
                        "Thirty of 40 is 75%. The result describes replies gathered through the club link, with limited basis for describing the town as a whole.",
                        "Seventy-five percent of town residents want the route.",
                        "Thirty of 40 respondents from the club link favored the route.",
                        "Forty percent of club members voted for the route."));
    }

    /**
     * Builds the programming course on boundary testing. Its examples reuse one booking rule,
     * sizes 1 through 20 inclusive, so the steps connect. Step four's code uses size < 20, which
     * rejects 20 because 20 < 20 is false, so its correct option is "Size 20 should pass." Step
     * five's correct bundle (reject 0, accept 1, accept 20, reject 21) tests both sides of each
     * bound after the change to size <= 20. If the range changes in one step, the numbers in the
     * others must change to match.
     */
    private static Project boundaryTests() {
        // The correct answers sit at indices 0, 2, 1, 2, 0 across these steps, so each answerIndex
        // must be checked against its own option list when choices are reordered.
        return course("test-boundary-cases", "Programming", "Test boundaries and bad inputs",
                "Turn requirements into checks, find a boundary error, and keep the failing example as a regression test.",
                "Use this when a rule seems to work on the examples you tried but may behave differently at a cutoff, empty input, or unusual value.",
                "Python’s unit testing documentation",
                "https://docs.python.org/3/library/unittest.html",
                check("Begin with a precise rule",
                        "A test compares the program’s result with an expected result from the requirement. Write the rule in plain language first.",
                        "A library renews loans only when they are zero to seven days late, inclusive. Seven gives yes. Eight gives no.",
                        "A booking accepts whole group sizes from 1 through 20, inclusive. What should the result be for size 20?",
                        0, "The word inclusive tells you the limit is allowed.",
                        "A size of 20 is inside the accepted range and should pass.", "Accept", "Reject", "Return an empty value"),
                check("Test immediately around a cutoff",
                        "Use the inputs just below, on, and just above a boundary. The examples reveal whether an implementation included the cutoff by mistake.",
                        "To test a child fare for ages below 12, try 11, 12, and 13 and write the expected result for each.",
                        "A discount applies to spends of €50 or more, in whole euros. Which inputs test the cutoff most directly?",
                        2, "Include €50 and both adjacent values.",
                        "49 and 51 fall on opposite sides of the cutoff. Testing 50 tells you whether the rule included the boundary.",
                        "€10, €20, €30", "€50, €60, €70", "€49, €50, €51"),
                check("Include empty and invalid inputs",
                        "Inputs can be absent or have a different type from the one your rule expects. Decide the outcome for each before treating them as test cases.",
                        "A group size should be a whole number. A blank field or a fractional size can produce a clear validation result.",
                        "A checker must reject a blank group size. Which test case checks the requirement?",
                        1, "Name the input and expected message directly.",
                        "A blank input with an expected validation message checks the case that could be missed by ordinary number tests.",
                        "Size 2 gives an acceptance.", "A blank field returns “Enter a group size.”",
                        "Size 20 gives an acceptance."),
                check("Find the exact boundary bug",
                        "A small difference between greater than and greater than or equal to can be hidden by most examples.",
                        "A minimum age of 16 should include age 16. The expression age > 16 excludes it.",
                        "A rule allows group sizes from 1 through 20 inclusive. Code uses size >= 1 and size < 20. Which test most directly exposes the error?",
                        2, "Test the largest size the rule accepts.",
                        "The requirement says to accept 20. The code rejects it because 20 < 20 is false.",
                        "Size 5 should pass.", "Size 0 should fail.", "Size 20 should pass."),
                check("Keep the example that failed",
                        "After fixing a mistake, save the exact failing example with its expected result. Keep the tests on both sides to catch a change that goes too far.",
                        "After correcting age > 16 to age >= 16, keep a regression test for 16 and a rejection test for 15.",
                        "You fixed the booking rule by changing size < 20 to size <= 20. Which test bundle best checks the fix?",
                        0, "Choose cases that preserve old valid behavior and prove the boundary is now correct.",
                        "The cases cover the lower bound and the corrected upper bound. A saved 20-case catches a return of the same error.",
                        "Reject 0, accept 1, accept 20, reject 21", "Accept 2, 8, 12, and 16",
                        "Reject 20 and accept 21"));
    }

    /**
     * Builds the art course on visual hierarchy for a mobile screen. The contrast step compares
     * measured ratios with 4.5:1. 5:1 is above it and 3:1 below, so answerIndex 0 selects the 5:1
     * version and the "Both meet 4.5:1" option is wrong. The first two steps share the paused file
     * transfer example, so editing that scenario in one means checking the other. The steps end
     * with a whole-screen check whose correct option combines a clear heading, one emphasized
     * action and quieter alternatives from the earlier steps.
     */
    private static Project visualHierarchy() {
        // Across this class the three courses use different subject labels: Math, Programming and
        // Art.
        return course("design-visual-hierarchy", "Art", "Design a clear action screen",
                "Create a hierarchy for a mobile screen and check whether the key message and action are easy to find.",
                "Use this when a page shows everything at once and people have trouble seeing what happened or choosing what to do next.",
                "W3C guidance on readable contrast",
                "https://www.w3.org/WAI/WCAG22/Understanding/contrast-minimum.html",
                check("Decide what to notice first",
                        "A screen has a job. Put the message needed to make the next decision first in reading order, and give it a clear heading.",
                        "A course with an unsaved draft should tell you that the draft is unsaved before telling you when you joined.",
                        "A file transfer has stopped because the phone went offline. Which heading helps the person recover?",
                        1, "Name what happened and the condition that matters now.",
                        "“Transfer paused. You’re offline.” tells the reader why the transfer stopped and what to check.",
                        "Your account overview", "Transfer paused. You’re offline.", "File transfer details"),
                check("Show the next important action",
                        "Give the main next action a distinct visual treatment. Quiet alternatives should still have a readable label and enough room to tap.",
                        "If reconnecting is required, make “Retry transfer” visually stronger than “View file details” once a connection is available.",
                        "A form needs one required correction. What would help the person move forward?",
                        2, "Make the main action and the needed correction easy to locate.",
                        "A clear message near the field explains what needs fixing. One clearly emphasized action shows what to do after the fix.",
                        "Give settings, help, and continue identical dark buttons.",
                        "Put the correction instructions at the bottom of the page.",
                        "Show the correction beside the field and emphasize the Continue button."),
                check("Use enough contrast to read labels",
                        "Readability depends on contrast between the text and its background. For web content, WCAG gives 4.5:1 as the minimum ratio for most regular text.",
                        "If a contrast checker reports 2.5:1 for small gray text on a background, darkening the text can increase the ratio.",
                        "Your small status label measures 3:1. Another version of the same label measures 5:1. Which better meets the regular-text contrast target?",
                        0, "Compare both numbers with 4.5:1.",
                        "A ratio of 5:1 exceeds the 4.5:1 regular-text target. The higher contrast can help the label stay legible.",
                        "The 5:1 version", "The 3:1 version", "Both meet 4.5:1"),
                check("Give states more than a color",
                        "Pair color with words, icons, or another visible cue so someone can understand the meaning even when hues are hard to distinguish.",
                        "A selected topic chip can use a checkmark and a selected state in addition to a darker background.",
                        "Two files are labeled only with amber and green dots. What change would clarify their states?",
                        2, "Add an indicator that communicates through a second channel.",
                        "Words such as “Uploading” and “Ready” explain what the dots stand for and remain useful when colors look similar.",
                        "Use two brighter dots.", "Change both dots to squares.", "Use readable labels like “Uploading” and “Ready” beside the dots."),
                check("Test the whole screen at a glance",
                        "Ask someone to identify the main message and next action after seeing the screen briefly. A mistaken first action shows which elements compete for attention.",
                        "If testers notice “Upgrade” before “Payment failed,” reserve stronger styling for the urgent issue and its retry action.",
                        "A learning app needs to explain that a session ended and let someone start a lesson. Which screen gives the clearest route?",
                        0, "Choose the layout with one clear message and a visible next action.",
                        "The clear heading establishes the new state. The main button provides an immediate next step while the remaining options stay readable.",
                        "A “Session ended” heading, one emphasized “Start a lesson” button, and quieter alternatives.",
                        "Large colorful cards for every menu item, with the status in small text.",
                        "A row of unlabeled icons with the status only indicated by a color."));
    }
}
