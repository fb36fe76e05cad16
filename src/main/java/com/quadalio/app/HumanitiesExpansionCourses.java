/*
 * Builds four fixed humanities courses (history, literature, reading and memory) as
 * LearningProjects.Project values, each holding four three-choice steps. all() is the only
 * non-private entry point and calls the four private builders in a set order. Each builder passes
 * course text and four check(...) results to LearningProjects.course. The history and memory
 * courses add a source label and a link before their steps, while the literature and reading
 * courses go straight from their description to the steps. check packs its three choices into an
 * array and forwards everything to LearningProjects.lesson.
 */
package com.quadalio.app;

import java.util.Arrays;
import java.util.List;

/** Humanities teaching units built from short excerpts and sample texts. */
final class HumanitiesExpansionCourses {

    /**
     * The private constructor keeps the class from being instantiated; every method here is static
     * and is reached through the class itself.
     */
    private HumanitiesExpansionCourses() {}

    /**
     * Returns the courses in the order history, literature, reading, memory. The builders run
     * again on every call, so each call produces its own list. Arrays.asList gives a fixed-size
     * list: a caller that adds or removes an entry gets UnsupportedOperationException, while set
     * writes through to the backing array.
     */
    static List<LearningProjects.Project> all() {
        // Every builder is private, so a new course needs its own builder and an entry in this
        // call. A builder left out of this list is reachable from nowhere else.
        return Arrays.asList(
                atlanticDeclarations(),
                satire(),
                procedures(),
                elaboration()
        );
    }

    /**
     * Adapts a flat argument list to the order LearningProjects.lesson takes. Here the three
     * choices come last, after the feedback. lesson instead receives them as one array placed
     * right after the question, followed by correctIndex, hint and feedback. Every step built
     * through this method has exactly three choices, so a step with two or four choices cannot be
     * made here without changing the array below.
     */
    private static LearningProjects.Step check(
            String title,
            String explanation,
            String example,
            String question,
            int correctIndex,
            String hint,
            String feedback,
            String firstChoice,
            String secondChoice,
            String thirdChoice) {
        // correctIndex is forwarded unchanged. Every call in this class passes 0, 1 or 2, matching
        // the positions of firstChoice, secondChoice and thirdChoice in the array. For example,
        // the first history step passes 1, which points at secondChoice, "The colonies claimed the
        // powers of independent states." Reordering the choices of a step means updating its index
        // to match. The literal 3 is the same for every step built here.
        return LearningProjects.lesson(title, 3, explanation, example, question,
                new String[] {firstChoice, secondChoice, thirdChoice}, correctIndex, hint, feedback);
    }

    /**
     * History course comparing declarations from 1776, 1789 and 1804. Its steps build on one
     * another: find the claim in the 1776 text, separate the 1789 principle from how voting worked
     * in practice, read the 1804 text in its context, then compare all three to frame a question
     * about influence. The correct indices are 1, 2, 0 and 1 in step order, picking the
     * independent-states paraphrase, the voting rules and registers, the question about
     * re-enslavement and the dated notes.
     */
    private static LearningProjects.Project atlanticDeclarations() {
        // Arguments run: a hyphenated key, the subject label, a title, two descriptive sentences,
        // a source label, a link, then the four steps. The strings contain curly quotes and
        // apostrophes, so the file has to be compiled with a source encoding that keeps those
        // characters intact.
        return LearningProjects.course(
                "atlantic-declarations", "History", "Read three Atlantic declarations",
                "Compare what revolutionary texts claimed about authority, rights, and independence.",
                "Use the words and context of a document to explain what changed, who made the claim, and which questions need another source.",
                "Duke University Libraries’ Haitian independence primary sources",
                "https://guides.library.duke.edu/c.php?g=1038475&p=8591549",
                check("Identify what a declaration claims",
                        "In July 1776, the Continental Congress stated that the American colonies were independent of the British Crown. It separated that claim from the grievances used to justify it.",
                        "An accusation about taxation is a grievance. The Congress’s assertion that the colonies can form foreign alliances identifies a power it claims as part of independence.",
                        "Which brief paraphrase identifies the requested political change in the 1776 declaration?",
                        1, "Focus on the relationship between the colonies and the British Crown.",
                        "The delegates asserted that the colonies were independent states that could act on their own.",
                        "The colonies wanted representation in a new royal ministry.",
                        "The colonies claimed the powers of independent states.",
                        "The colonies asked to keep their allegiance until the next election."),
                check("Separate a principle from its implementation",
                        "France’s National Assembly adopted the Declaration of the Rights of Man and of the Citizen in August 1789. It proclaimed equal rights and located sovereignty in the nation. Other records show how authorities put those principles into practice.",
                        "A declaration of legal equality establishes a principle. A voter register and the rules used to compile it can show how electoral participation worked in a particular place.",
                        "You want to know who could vote under an arrangement established after 1789. What would you consult alongside the declaration?",
                        2, "Look for a source that specifies who qualified in a particular election.",
                        "The declaration expresses a principle. Eligibility rules and registers can show how access to elections worked.",
                        "The number of words in Article 1",
                        "A modern illustration of the assembly",
                        "Contemporary voting rules and electoral registers"),
                check("Read a claim in its local context",
                        "Haiti’s 1804 declaration followed a revolution against slavery and colonial rule in French Saint-Domingue. The text proclaimed independence from France and treated freedom from renewed enslavement as a central concern.",
                        "In a speech accompanying the declaration, Jean-Jacques Dessalines linked a break with France to protecting liberty after enslavement and war.",
                        "Which question connects the Haitian declaration’s independence claim to its particular context?",
                        0, "Look for the question about why separation mattered to freedom after slavery.",
                        "The relationship between independence and protection from re-enslavement belongs at the center of this reading of the document.",
                        "Why did the authors see independence as a way to protect freedom from renewed enslavement?",
                        "Which British taxes were the declaration’s main subject?",
                        "How did it decide the organization of France’s National Assembly?"),
                check("Use similarities to pose a research question",
                        "The American, French, and Haitian documents each addressed political authority in a different setting. A shared idea gives you a comparison to investigate. Evidence of how a text circulated helps you establish direct influence.",
                        "If two documents appeal to the people, someone’s dated letter discussing the earlier document would support a claim that its wording reached the later author.",
                        "Two declarations share language about liberty. Which new evidence gives you the strongest starting point for arguing that one influenced the other?",
                        1, "Look for a source connecting a later author with the earlier text.",
                        "A dated note showing that a later author read and discussed the earlier document supports a claim about a possible channel of influence.",
                        "The declarations were printed in similar-sized type.",
                        "A later author’s dated notes quote and discuss the earlier declaration.",
                        "The word liberty appears once in each document."));
    }

    /**
     * Literature course on satire. It uses invented sample texts instead of a cited source. The
     * steps move from spotting the gap between praise and situation, to naming the target, to
     * separating the speaker from the implied criticism, to interpreting a fresh excerpt. The
     * correct indices are 2, 0, 1 and 2, picking the extra request, the self-defeating process,
     * the lost time and the reading about blocked criticism.
     */
    private static LearningProjects.Project satire() {
        // Uses the shorter call form: after the two descriptive sentences the four steps follow
        // directly, with no source label or link. Each question string carries its own sample
        // excerpt, so a revised excerpt has to stay consistent with that step's hint, feedback and
        // correct choice.
        return LearningProjects.course(
                "read-a-satire", "Literature", "Read a satire and its target",
                "Use an original excerpt to explain how irony, exaggeration, and an unreliable speaker expose a target.",
                "When a piece sounds as though it endorses something absurd, use the contrast in its wording to work out which habit or assumption it invites you to question.",
                check("Find the gap",
                        "Satire can let a speaker praise an idea while the situation makes the praise sound hollow. Look for a detail that makes the speaker’s evaluation unstable.",
                        "Sample newsletter: “The club shortened meetings brilliantly. We now use three meetings to decide what belongs in one.” The extra meetings undermine the speaker’s praise.",
                        "Sample review: “The new help desk is wonderfully accessible. To ask it a question, submit a ticket explaining why you need to speak to it.” Which detail creates the irony?",
                        2, "Compare the promised accessibility with what a visitor must actually do.",
                        "The visitor has to justify asking a question before receiving ordinary help. That obstacle undercuts the stated praise.",
                        "The speaker knows what a help desk does.",
                        "The help desk is new.",
                        "Someone must submit another request just to ask a question."),
                check("Name the target precisely",
                        "A satire can describe an invented situation to criticize a recognizable rule or tendency. The target is the idea being made ridiculous.",
                        "An imaginary park bans walking so that the grass will stay pristine. The exaggerated rule targets protecting appearances at the expense of the park’s purpose.",
                        "Sample policy: “The library’s Quiet Committee invites visitors to discuss noise concerns only through a megaphone in the reading room.” What is the clearest target?",
                        0, "Identify which policy contradicts the goal it claims to serve.",
                        "The procedure creates the exact condition it claims to improve. That points to rules that ignore their own purpose.",
                        "A process that undermines its stated goal",
                        "Libraries having reading rooms",
                        "Anyone who has a concern about noise"),
                check("Distinguish the speaker from the implied criticism",
                        "The person speaking inside a piece can express a view the piece invites you to question. Explain how the wording and consequences give a reader that signal.",
                        "A narrator calls a queue a success because the new ticket machine always has people waiting to learn it. The reasoning reveals the narrator’s habit of counting activity as progress.",
                        "Sample speech: “I answer every message within a minute, from the moment I wake up. That leaves me wonderfully free to do nothing else.” What is implied?",
                        1, "Connect the final phrase to the speaker’s claim of freedom.",
                        "The speaker calls the habit freedom while describing how it consumes the day. The wording makes the habit look constraining.",
                        "The speaker has finished all the work they wanted to do.",
                        "Constant availability leaves the speaker little time for other priorities.",
                        "A one-minute reply always contains detailed advice."),
                check("Explain a fresh excerpt",
                        "A good interpretation names the target, cites a detail, and explains why that detail supports the reading.",
                        "If an invented awards ceremony recognizes the best committee for postponing an award, the repeated postponement supports a reading about bureaucracy rewarding its own delays.",
                        "Sample campus report: “To prove it welcomes feedback, the department requires each suggestion to come with three signatures and a filled complaint form. It received none and recorded universal satisfaction.” Which interpretation fits the details?",
                        2, "Connect the difficult procedure with the claim that silence proves satisfaction.",
                        "The procedure makes feedback difficult, then the report treats silence as success. That combination supports this interpretation of its target.",
                        "The report shows three signatures make recommendations more accurate.",
                        "The department learned how to collect anonymous feedback.",
                        "The report satirizes institutions that block criticism and call the resulting silence approval."));
    }

    /**
     * Reading course on following instructions. The steps cover who must act, when a condition
     * switches the instruction, how a later notice overrides part of an earlier guide, and how to
     * write a handoff that keeps an exception beside its action. The correct indices are 0, 2, 1
     * and 2. In the third step the guide gives Room 2 at 14:00 and the notice changes only Group
     * B's room, so the answer is Room 6 at 14:00.
     */
    private static LearningProjects.Project procedures() {
        // Also uses the shorter call form, with no source label or link. The last step combines
        // two rules: a renewal on Tuesday meets the Wednesday cutoff and moves the due date to the
        // following Friday, and the name-label rule applies to all items. That is why only
        // thirdChoice, with both the new date and the label, is marked correct.
        return LearningProjects.course(
                "read-a-procedure", "Reading", "Read instructions and exceptions",
                "Turn a short procedure into a timeline or checklist and carry its exceptions into a new case.",
                "Use this for course submissions, lending rules, or everyday instructions where a condition changes what you have to do.",
                check("Find who has to act",
                        "Identify the person, their action, and its deadline before turning instructions into a checklist. Look for labels that assign distinct responsibilities.",
                        "“Each team captain submits one roster by Monday. Players confirm their details to their captain first.” The captain submits. Players have an earlier task.",
                        "A workshop says: “Each group sends one signup. Its lead confirms the group’s time by Thursday. Participants bring their own name cards.” Who confirms the time?",
                        0, "Find the role immediately before the confirmation instruction.",
                        "The lead has the confirmation task. The group sends one signup and participants bring name cards.",
                        "The group’s lead",
                        "Every participant separately",
                        "Whoever prints the name cards"),
                check("Apply a condition to the right case",
                        "Words such as if, unless, and only when tell you when a different instruction applies. Read what remains true after you use the exception.",
                        "“Return all items by Friday. If the desk is closed Friday, return them Thursday.” The Thursday deadline applies in that one situation.",
                        "A borrower reads: “Return kits to the main desk. When the desk is closed, leave kits in the staffed workshop.” The main desk closes early and the workshop is staffed. Where does the procedure direct the borrower?",
                        2, "Match the desk’s current condition to the alternative.",
                        "The desk is closed, so the staffed workshop is the specified way to return the kit.",
                        "The main desk as usual",
                        "Any unoccupied room",
                        "The staffed workshop"),
                check("Reconcile two versions",
                        "A later notice can change one part of an instruction while keeping the rest. Check its audience, date, and the exact change.",
                        "A revised schedule moves Group B to Room 4 on Tuesday only. It leaves the time and other groups’ rooms as listed.",
                        "A general guide says both groups start at 14:00 in Room 2. Today’s notice says Group B uses Room 6 today and keeps the same start time. What applies to B today?",
                        1, "Apply the named change and carry the old start time forward.",
                        "The notice changes the room for Group B today. It explicitly preserves the 14:00 start.",
                        "Room 2 at 14:00",
                        "Room 6 at 14:00",
                        "Room 6 at any time"),
                check("Make the handoff clear",
                        "Build a short checklist that someone else can use. Keep any exception next to the action it changes, and identify the contact or next step if something remains open.",
                        "A teammate-friendly handoff could say “Bring your form Tuesday. If your form is still pending, message the coordinator before you arrive.”",
                        "A club says: “Return the item before Friday closes. If you renewed by Wednesday, return it the following Friday. All returned items need a name label.” A friend renewed Tuesday. What should the handoff say?",
                        2, "Use the new deadline and keep the requirement that applies to all items.",
                        "Tuesday is before Wednesday’s cutoff. The renewed item is due the following Friday and still needs its name label.",
                        "Return it this Friday with a name label.",
                        "Return it the following Friday with any label.",
                        "Return it the following Friday with a name label."));
    }

    /**
     * Memory course on self-explanation. The first two steps use the pattern a × (b + c) = a × b +
     * a × c. The third adds an item that only one station needs and is counted once. The last step
     * asks for an answer together with its reason. The correct indices are 1, 2, 0 and 1.
     */
    private static LearningProjects.Project elaboration() {
        // Passes a source label and link, as the history course does. The numbers in each step
        // must agree with that step's feedback and choices. For example, 3 × (5 + 2) gives 15 + 6,
        // four tables with two pencils and one form give eight pencils and four forms, and five
        // groups give 5 × 3 = 15 signs, 5 × 2 = 10 clips and one shared label. Editing one
        // quantity means updating every string that repeats it.
        return LearningProjects.course(
                "explain-to-remember", "Memory", "Explain a step so you can use it later",
                "Build a short explanation that connects a worked example to a rule you can apply in a different example.",
                "When notes feel familiar, use a “why” question to find the missing link between a result and the rule that made it happen.",
                "Chi and colleagues’ research on self-explanations",
                "https://onlinelibrary.wiley.com/doi/abs/10.1207/s15516709cog1302_1",
                check("Find the rule behind a step",
                        "A worked example shows the move someone made. A self-explanation describes why that move follows from the rule.",
                        "The result 2 × (4 + 3) = 8 + 6 follows because there are two groups, and each group contains four plus three items.",
                        "Your notes show 3 × (5 + 2) = 15 + 6. Which explanation helps you rebuild the result on your own?",
                        1, "Explain what each of the three groups contains.",
                        "There are three groups of five and three groups of two. Explaining both parts shows how the two products relate to the original expression.",
                        "The teacher has written 15 + 6 on the page.",
                        "Each group contains five and two, so both amounts occur three times.",
                        "The numbers five and two both appear inside brackets."),
                check("Connect a new example to the same rule",
                        "Look for the relationship that stays the same even when the surface story changes. Name each part of the example as you explain it.",
                        "Three bags each hold four apples and one pear. Multiplying the contents per bag by three gives 12 apples and three pears.",
                        "A community event gives four tables two pencils and one form apiece. Which explanation applies the same rule?",
                        2, "Count each supply once per table.",
                        "Each of the four tables gets two pencils and a form. Multiply both amounts by four to get eight pencils and four forms.",
                        "Only pencils count because they are listed first.",
                        "Every event needs four items total.",
                        "There are four copies of each table’s supplies, so you need eight pencils and four forms."),
                check("Check where your explanation stops working",
                        "A rule has conditions. Ask which part of the example would have to stay the same before reusing your shortcut.",
                        "Multiplying by three worked because each bag contained the same quantities. If one bag changes, count the changed bag separately.",
                        "Three workstations each need two markers. Only the first station needs a ruler. What part of the original ‘multiply everything by three’ explanation must change?",
                        0, "Separate the repeated supply from the single exception.",
                        "The two markers repeat at each station. The one ruler belongs to a single station and is counted once.",
                        "Multiply the marker count by three and add one ruler separately.",
                        "Multiply both amounts by three anyway.",
                        "Count the markers only once and multiply the ruler by three."),
                check("Recall the rule and use it again",
                        "Try a new case after a short break, before looking at your earlier example. Give your answer and a reason that would help you catch a missed condition.",
                        "A transfer answer explains which parts repeat and which part happens once. That explanation can guide a quick check when the numbers change.",
                        "For five groups, you set out three signs per group, two clips per group, and one shared label. Which answer includes a reason you could reuse in a new case?",
                        1, "Count signs and clips for each group. Count the shared label once.",
                        "Five × three gives 15 signs, five × two gives 10 clips, and the label is shared. The reason explains how to handle each kind of item.",
                        "There are 15 signs, 10 clips, and five labels because every number gets multiplied.",
                        "There are 15 signs, 10 clips, and one label. Per-group supplies repeat and the shared label is counted once.",
                        "There are six items because you add the quantities described."));
    }
}
