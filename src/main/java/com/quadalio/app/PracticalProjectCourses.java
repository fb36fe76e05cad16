/*
 * Builds an in-memory catalogue of eleven practice courses from string literals; nothing is read
 * from files and no state is kept between calls. all() invokes one private factory per course and
 * returns their results in a fixed order. Each factory passes five course-level strings and a run
 * of lesson steps to LearningProjects.course. Every step comes from makeLesson, which forwards to
 * LearningProjects.lesson with the constant 3 and moves the answer options into that method's
 * parameter order. Each lesson records its correct option as a zero-based position in its answer
 * list, so option text and index must be edited together.
 */
package com.quadalio.app;

import java.util.Arrays;
import java.util.List;

/**
 * The class is final and cannot be instantiated from outside, so it serves only as a holder for
 * static factory code. Package-private visibility limits all() to callers in com.quadalio.app. It
 * has no fields, so every result depends only on the literals below and on what the
 * LearningProjects factories return.
 */
final class PracticalProjectCourses {
    /**
     * The private no-argument constructor stops code outside this class from creating instances.
     * Nothing in this class calls it, so the empty body is never used here.
     */
    private PracticalProjectCourses() {
    }

    /**
     * Returns all eleven courses, one per factory below, in the order listed. A caller iterating
     * the list sees that order, so inserting a course in the middle shifts the position of every
     * later one. Each call runs every factory again, and so calls LearningProjects.course and
     * lesson anew; nothing is cached in this class.
     */
    static List<LearningProjects.Project> all() {
        // Arrays.asList wraps the argument array in a fixed-size list. set can replace an element,
        // but add or remove throw UnsupportedOperationException, so a caller that wants to extend
        // the catalogue at run time must first copy it into a new list. The eleven factory calls
        // are evaluated left to right before the list is built. An exception thrown inside any one
        // of them therefore stops the whole list from being returned.
        return Arrays.asList(
                retrieval(),
                examEvidence(),
                guitarRiff(),
                keyboardHarmony(),
                paintingLight(),
                emulsions(),
                reasoning(),
                attention(),
                workingMemory(),
                studyPractice(),
                cubeAlgorithms());
    }

    /**
     * Adapts the lesson factory so that the answer options come last as varargs, which lets each
     * course list its three options inline after the explanation. The parameter order here is
     * title, summary, example, question, correct index, hint, explanation, then options. Swapping
     * two adjacent String arguments still compiles, so a wrong order shows up only as misplaced
     * text. Every lesson in this class passes exactly three options with an index of 0, 1 or 2,
     * counted from the first option.
     */
    private static LearningProjects.Step makeLesson(
            String title,
            String summary,
            String example,
            String question,
            int correctAnswerIndex,
            String hint,
            String explanation,
            String... answers) {
        // Java packs the trailing strings into a String[] for answers and passes it to the lesson
        // factory ahead of correctAnswerIndex, the reverse of this method's order. The literal 3
        // is supplied for every lesson built here, so a lesson that needs a different value for
        // that parameter has to call LearningProjects.lesson directly. This method passes the
        // index through unchanged and does not compare it with the array length.
        return LearningProjects.lesson(
                title, 3, summary, example, question, answers, correctAnswerIndex, hint, explanation);
    }

    /**
     * Builds the memory course as five lessons. They move from recognition versus recall, through
     * writing a diagnostic cue, correcting faulty reasoning and checking after a delay, to
     * applying a principle in a new case. Lessons two, three and five share heat-transfer and
     * insulation scenarios, so changing the science in one of them can break continuity with the
     * others.
     */
    private static LearningProjects.Project retrieval() {
        // In the first lesson the correct index 1 selects the second option, "Explain it with the
        // definitions closed", which matches the explanation about producing the meaning without
        // the options; index 0 would select the matching task instead. In the last lesson index 1
        // picks "The better insulated mug loses heat more slowly", the option the hint about
        // energy moving toward the room points to. The first argument is a hyphenated lowercase
        // string and the second a short word; across this class the eleven first arguments are all
        // distinct.
        return LearningProjects.course(
                "recall-to-transfer",
                "Memory",
                "Remember ideas you can apply",
                "Use retrieval, feedback, and fresh examples to check whether you understand an idea.",
                "You can tell which material you can explain under exam conditions and which needs more practice.",
                makeLesson(
                        "Recall and recognition",
                        "Recognition means identifying something you have seen. Recall means producing it from a cue. They answer different questions about what you remember.",
                        "Choosing a definition of evaporation tests recognition. Explaining it with notes closed tests recall.",
                        "Which task checks whether you can produce the meaning of condensation from memory?",
                        1,
                        "Look for a task that withholds the definition.",
                        "Producing the meaning without the options shows what you can recall.",
                        "Match it to a printed definition",
                        "Explain it with the definitions closed",
                        "Read the definition and rate how familiar it looks"),
                makeLesson(
                        "Build a diagnostic cue",
                        "A cue should test the missing idea. If it contains that idea already, a correct answer can be misleading.",
                        "“What process turns a gas into a liquid?” checks a name. “Why do droplets form outside an icy glass?” checks application.",
                        "Which cue checks whether someone can apply the idea of insulation?",
                        2,
                        "Give a case and leave the reasoning to the learner.",
                        "The coat case asks you to connect trapped air with slower heat transfer.",
                        "What is the last letter in insulation?",
                        "True or false: insulation insulates.",
                        "Why might a dry, fluffy coat slow heat loss more than the same coat flattened?"),
                makeLesson(
                        "Correct the reasoning",
                        "Useful feedback names the inaccurate link and explains the mechanism. Simply copying the answer can leave the misconception intact.",
                        "“Cold travels into the mug” reverses the model. Thermal energy moves from warmer surroundings toward cooler ones.",
                        "A learner says a metal spoon feels cool because it must be colder than a wooden one in the same room. Which feedback helps?",
                        0,
                        "Think about how quickly heat leaves your hand.",
                        "Both can start at room temperature. Metal conducts energy from your hand more readily, which affects how it feels.",
                        "They can be at the same temperature. Metal draws heat from your hand faster.",
                        "Metal and wood must feel identical at the same temperature.",
                        "Feeling colder proves the spoon had a lower temperature."),
                makeLesson(
                        "Check during a later session",
                        "After feedback, its wording may still be familiar. A later, closed-notes problem checks whether the idea is available again when you need it.",
                        "Solve a math problem with feedback. The next day, try a related problem before reviewing yesterday’s answer.",
                        "Which result shows you could use yesterday’s lesson independently today?",
                        2,
                        "Look for a new answer made before any help.",
                        "Solving a different problem after a gap checks whether the underlying idea is usable.",
                        "You reread the solution today and it seemed obvious.",
                        "You copied yesterday’s example.",
                        "You solved a fresh problem and explained the same principle before checking."),
                makeLesson(
                        "Transfer the principle",
                        "Take the relationship into a new setting. Name what changes and what the principle predicts.",
                        "An insulated lunch bag slows energy transfer. If it starts cold inside, it can stay cooler longer.",
                        "Two sealed mugs hold the same warm drink. One has thicker insulation. What should you predict over time?",
                        1,
                        "Energy is moving from the drink to the cooler room.",
                        "Insulation slows that transfer, so the drink in that mug tends to stay warmer over time.",
                        "The insulation adds heat to the drink.",
                        "The better insulated mug loses heat more slowly.",
                        "Insulation works only for cold drinks."));
    }

    /**
     * Builds the exam course as five lessons on evidence answers. They cover telling an
     * observation from a claim, choosing evidence that fits the question, spotting what else
     * changed between measurements, reconciling two sources, and writing a qualified conclusion.
     * Several lessons reuse traffic, crossing and cycling counts, so the scenarios read as one
     * connected case.
     */
    private static LearningProjects.Project examEvidence() {
        // The first lesson's arithmetic ties several fields together: 42 − 30 = 12, which is why
        // the explanation says "higher by 12" and index 2 selects "The second count was twelve
        // higher." Changing either visitor count means changing the explanation and the option
        // text as well. The closing lesson's example quotes waits falling from 40 to 25 seconds.
        // Its answer at index 2 is the only option limited to the studied street, matching the
        // hint about making the conclusion only as broad as the measures.
        return LearningProjects.course(
                "evaluate-evidence",
                "Exams",
                "Write a stronger evidence answer",
                "Evaluate two sources, qualify a claim, and choose a conclusion that follows from the evidence.",
                "Useful for history, social studies, or science questions that assess how well you explain the evidence and its limits.",
                makeLesson(
                        "Separate observation from claim",
                        "An observation reports what was measured. A claim interprets it. One observation can support several explanations.",
                        "When cyclist counts rise from 18 to 30, “the count rose” reports data. “The new lane caused it” interprets the change.",
                        "A park counts 30 visitors on a morning before a sign and 42 on another morning after. Which sentence sticks to the observation?",
                        2,
                        "Choose the answer that the counts alone establish.",
                        "The second count was higher by 12. Explaining why requires more evidence.",
                        "The sign brought twelve people.",
                        "The sign is the best way to increase visits.",
                        "The second count was twelve higher."),
                makeLesson(
                        "Choose evidence for the question",
                        "A source can be useful for one question and weak for another. Consider what it records directly and whose viewpoint it represents.",
                        "A shop owner’s letter shows the owner's experience of road closures. A repeated count is stronger for how many vehicles passed.",
                        "Which evidence best shows whether queues now take longer at the same crossing?",
                        0,
                        "Look for comparable direct observations of waiting time.",
                        "Timed waits measure the outcome. Several comparable observations make the comparison more useful.",
                        "Timed waits on comparable days before and after the change",
                        "A campaign poster about better traffic",
                        "One driver’s memory of a long wait"),
                makeLesson(
                        "Check what changed",
                        "Different timing, weather or people can mix the outcome you want to explain with another influence.",
                        "Comparing a dry Saturday with a rainy school day confuses multiple changes with any effect of a new lane.",
                        "First crossings were counted in the morning. After a change, they were counted at school closing. What matters?",
                        1,
                        "Look at when the two measurements happened.",
                        "School closing can alter how many people cross. Comparable times would make the effect of the crossing change easier to separate.",
                        "Different counts make both invalid.",
                        "Time of day changed and could influence the counts.",
                        "Using the same crossing makes timing irrelevant."),
                makeLesson(
                        "Combine two sources",
                        "Sources can appear to disagree because they measure different outcomes. Name the difference before weighing the evidence.",
                        "Vehicle queues can grow at the same time that pedestrians get a safer crossing. Waiting time and safety are separate effects.",
                        "One report shows fewer near misses. Another shows longer waits. What can you conclude?",
                        1,
                        "Ask what each report measures.",
                        "Lower near-miss counts and longer waits can coexist. Each informs a different part of the policy decision.",
                        "Only one report can be true.",
                        "Both findings can be true because they cover different effects.",
                        "The number of near misses must equal the change in waits."),
                makeLesson(
                        "Write a qualified conclusion",
                        "Connect the conclusion to what was measured and name the key uncertainty. Offer evidence that would narrow it.",
                        "“Comparable morning waits fell from 40 to 25 seconds at this junction. Evening waits would tell us whether it improved beyond mornings.”",
                        "Bicycle counts rose after new lanes opened on one street. Nearby streets weren’t counted. Which conclusion fits?",
                        2,
                        "Make the conclusion as broad as the measures support.",
                        "The observed rise is local. Wider counts could distinguish an overall increase from people choosing another route.",
                        "The lanes increased cycling citywide.",
                        "One street gives no usable evidence.",
                        "The count rose on the studied street. Wider counts would clarify the citywide effect."));
    }

    /**
     * Builds the guitar course as six lessons that teach tab reading in stages: string order,
     * frets as semitones, beat positions, crossing strings, stacked notes, and finally a whole
     * four-bar riff. Later lessons depend on note names set up earlier, such as low E fret 3 being
     * G and A fret 2 being B. Those facts must stay consistent across every lesson's text.
     */
    private static LearningProjects.Project guitarRiff() {
        // The semitone lesson derives notes by counting up from the open string: on A, fret 0 is
        // A, fret 2 is B, and one more fret gives C at fret 3, so index 2 ("Fret 3") is correct.
        // The final lesson's example embeds \n escapes so that each of the four bars sits on its
        // own line within one string. Bar 3 reads E0 E3 A3 A2, which decodes to E, G, C, B, the
        // option at index 0. The ♯ sign and curly quotes are non-ASCII characters, so the source
        // must be compiled with the encoding it is saved in.
        return LearningProjects.course(
                "guitar-four-bars",
                "Music",
                "Read and play a four-bar guitar riff",
                "Read standard guitar tab, follow a beat, and work through an original four-bar riff.",
                "Tab shows where to put your fingers. This course teaches you to turn those instructions into music. The checks work on a phone. Use a guitar to play the riff.",
                makeLesson(
                        "Find the strings in a tab",
                        "From top to bottom, standard guitar tab shows high e, B, G, D, A, and low E. The top line represents the thinnest string.",
                        "A 2 on the A line means fret 2 on the A string. A 0 means play the string open.",
                        "What does a 3 on the bottom line show?",
                        1,
                        "Bottom on the page is the thickest string in standard tab.",
                        "Play low E at fret 3. Its position on the page identifies the string.",
                        "High e, fret 3",
                        "Low E, fret 3",
                        "Third string, open"),
                makeLesson(
                        "Move by frets",
                        "Each fret raises pitch one semitone. Low E starts E (0), F (1), F♯ (2), G (3), G♯ (4), A (5).",
                        "Low E at fret 0, 3, and 5 sounds E, G, and A.",
                        "On the A string, A is fret 0 and B is fret 2. Where is C?",
                        2,
                        "B to C is one semitone.",
                        "One more fret after B at fret 2 gives C at fret 3.",
                        "Fret 1",
                        "Fret 4",
                        "Fret 3"),
                makeLesson(
                        "Read the beat as well as the fret",
                        "Tab gives the string and fret. For this riff, beat numbers separately indicate timing. Count four evenly spaced beats and leave a rest silent.",
                        "E0 on beat 1, E3 on beat 2, then rests on 3 and 4 gives two notes followed by silence for two beats.",
                        "A bar has E0, rest, E3, E5 in order. When does the G sound?",
                        0,
                        "Find fret 3 on low E within the four beat positions.",
                        "E3 is G and appears at the third beat, after a one-beat rest.",
                        "Beat 3",
                        "Beat 2",
                        "Beat 4"),
                makeLesson(
                        "Cross strings in time",
                        "Read events left to right by time. A different tab line means you change strings. If the switch is hard, slow the count and isolate those two notes.",
                        "Low E 3 followed by A 2 sounds G followed by B. The second note is on A even though its fret number is smaller.",
                        "Which pitches do A 3 and low E 5 give, in that order?",
                        1,
                        "A3 is C. Low E at fret 5 is A.",
                        "Read each fret on its own string. The notes are C and A.",
                        "G, then B",
                        "C, then A",
                        "A, then C"),
                makeLesson(
                        "Read two simultaneous notes",
                        "Notes aligned at the same horizontal position in tab sound together. Notes spaced along a line sound at different moments.",
                        "A 2 directly over low E 0 on beat 1 means B and E together. With the 2 on the next beat, play E and then B.",
                        "A0 and D2 are stacked on beat 1. Low E 3 is on beat 2. What sounds?",
                        2,
                        "The notes on beat 1 share a time.",
                        "A0 and D2 produce A and E at once. Low E 3 gives a G on the next beat.",
                        "A first, then E, then G in three beats",
                        "G first, then A and E together",
                        "A and E together, then G"),
                makeLesson(
                        "Read the whole riff",
                        "Use one event per beat. E0 means low E open, A2 means fret 2 on the A string, and ‘rest’ means one silent beat.",
                        "1: E0 E3 E5 rest\n2: E0 E3 A2 rest\n3: E0 E3 A3 A2\n4: E5 E3 E0 rest\nWith a guitar, try one bar at a time until each fits a steady count.",
                        "What sounds in bar 3, in order?",
                        0,
                        "Decode each string and fret before looking at the options.",
                        "E0 is E, E3 is G, A3 is C and A2 is B. That gives the four notes in order.",
                        "E, G, C, B",
                        "E, G, B, C",
                        "E, F, C, A"));
    }

    /**
     * Builds the piano course as six lessons. They go from numbering scale degrees in C major to
     * stacking thirds, telling major from minor by semitone counts, inverting a chord, keeping a
     * common note between chords, and ending on V to I. Each lesson reuses chords built in an
     * earlier one; for example, F–A–C from the thirds lesson reappears in the inversion lesson.
     */
    private static LearningProjects.Project keyboardHarmony() {
        // The major/minor answer follows from interval order: D to F is three semitones and F to A
        // is four, and three-then-four is minor, so index 0 ("D minor") is correct. In the
        // inversion lesson, A is the third of F–A–C, and moving A to the bottom gives A–C–F at
        // index 2. The last example voices the G chord as B–D–G, an inversion that stays close to
        // the preceding C–F–A while its root is still G. The marks between note names are en-dash
        // characters, not hyphens.
        return LearningProjects.course(
                "keyboard-chord-progression",
                "Music",
                "Build a chord progression on piano",
                "Decode chord symbols and choose comfortable piano voicings for a four-bar progression.",
                "Turn a chord chart into notes you can play and understand why some chord changes feel easier.",
                makeLesson(
                        "Find scale degrees",
                        "From C to the next C, the white keys read C D E F G A B C. Number the notes starting at 1.",
                        "C is degree 1, D is 2 and G is 5.",
                        "What is degree 4 in C major?",
                        2,
                        "Count C as 1.",
                        "C D E F gives F as the fourth degree.",
                        "E",
                        "G",
                        "F"),
                makeLesson(
                        "Stack thirds",
                        "In the C major scale, build a triad by choosing a root, skipping a letter to take the third, and skipping another to take the fifth.",
                        "Starting at F gives F–A–C. Wrap above B back to C.",
                        "Which notes make the triad on G in C major?",
                        1,
                        "Skip one scale note between the notes you use.",
                        "From G skip A to B, then skip C to D. That gives G–B–D.",
                        "G–A–B",
                        "G–B–D",
                        "G–C–E"),
                makeLesson(
                        "Build major and minor",
                        "The distance between adjacent keys is a semitone. Major triads rise by four semitones then three. Minor triads rise by three then four.",
                        "C to E is four, E to G is three. A to C is three, C to E is four.",
                        "D to F is three and F to A is four. Name D–F–A.",
                        0,
                        "Which chord shape uses the smaller interval first?",
                        "Three then four makes a minor triad, and D is its root.",
                        "D minor",
                        "D major",
                        "A minor"),
                makeLesson(
                        "Reorder a chord",
                        "An inversion changes the lowest note while retaining the same three pitch names. In first inversion, the third is in the bass.",
                        "C–E–G is C major in root position. E–G–C has E lowest and is first inversion.",
                        "Which is first inversion of F major?",
                        2,
                        "Build F–A–C, then move the third to the bottom.",
                        "A is the third of F major. A–C–F puts A in the bass.",
                        "F–A–C",
                        "C–F–A",
                        "A–C–F"),
                makeLesson(
                        "Keep a common note",
                        "When switching chords, keep a common note in place when you can. Move the other voices to nearby notes.",
                        "From C–E–G to C–E–A, only G has to move. The result is A minor with C lowest.",
                        "Which F major voicing keeps the same C in C–E–G?",
                        1,
                        "Keep the low C and use F and A above it.",
                        "C–F–A keeps the bass and moves the other two voices a short distance.",
                        "F–A–C above the original voicing",
                        "C–F–A with the same low C",
                        "D–F–A"),
                makeLesson(
                        "Resolve a progression",
                        "In C major, C is I, F is IV and G is V. A familiar ending is V to I. You can use inversions to keep the notes close.",
                        "Play one chord per bar: C–E–G | C–F–A | B–D–G | C–E–G. Their roots are C, F, G and C.",
                        "After the C and F chords, which roots give V to I in C major?",
                        0,
                        "Find degree 5 and then return to degree 1.",
                        "G is the fifth degree. G to C moves from V to I.",
                        "G, then C",
                        "A, then F",
                        "C, then G"));
    }

    /**
     * Builds the drawing course as five lessons. They cover value as separate from hue, form
     * versus cast shadows, gradual transitions on curved surfaces, shadow edges set by the size of
     * the light source, and steering attention with contrast. The first lesson defines a 0-to-9
     * value scale, with 0 black and 9 white, and its question depends on that scale.
     */
    private static LearningProjects.Project paintingLight() {
        // On that 0-to-9 scale, raising the ground from 5 to 8 opens a gap of three steps while
        // the blue shape stays at 5, so index 1 is correct. The other two options leave both
        // values equal (5 and 5, or 6 and 6), which gives zero difference in grayscale. In the
        // shadow-edge lesson, index 2 picks the large diffuser, the only option that enlarges the
        // apparent source as the hint asks.
        return LearningProjects.course(
                "paint-light-and-form",
                "Art",
                "Read and draw form with light",
                "Use value, shadow and edges to read a convincing three-dimensional drawing.",
                "You’ll learn to diagnose a flat-looking sketch and see how artists direct your attention through lighting.",
                makeLesson(
                        "Separate value from hue",
                        "Value is the lightness or darkness of a patch. On a scale from 0 (black) to 9 (white), two different colors can share the same value.",
                        "A red area and an olive area can both be around value 5. Their boundary may be hard to see in grayscale.",
                        "A blue shape and yellow ground are both value 5. Which adjustment makes the shape clearer in grayscale?",
                        1,
                        "Change a lightness, regardless of color.",
                        "The stronger difference in values makes the shape easier to see in grayscale.",
                        "Change one color but keep both at 5",
                        "Raise the ground to value 8",
                        "Raise both to value 6"),
                makeLesson(
                        "Locate a cast shadow",
                        "A form shadow belongs to the side of an object facing away from light. A cast shadow appears on another surface the object blocks light from reaching.",
                        "With a lamp to the left of a mug, the mug’s darker half is form shadow. The dark shape on the table is cast shadow.",
                        "What is the cast shadow of a lit sphere on paper?",
                        0,
                        "The surface receiving the shadow is outside the object.",
                        "The sphere blocks the lamp’s rays from part of the paper. The sphere’s darker half is its own form shadow.",
                        "The dark patch on the paper",
                        "The sphere’s darker half",
                        "The bright strip across the sphere"),
                makeLesson(
                        "Describe a curved surface",
                        "A curved surface gradually turns away from a light. Flat planes meeting at a corner can show a more sudden change.",
                        "A rounded cylinder can use a gradual change from light to dark. Adjacent cube faces can meet at a sharper break.",
                        "A bottle looks like two flat panels divided by a hard stripe. Which edit suggests its rounded side?",
                        2,
                        "Make the transition between light and shadow more gradual.",
                        "Intermediate values suggest a surface turning continuously. Two solid, sharply divided patches suggest flatter panels.",
                        "Outline the stripe in black",
                        "Use the same color across both flat panels",
                        "Blend intermediate values through the rounded side"),
                makeLesson(
                        "Control the edge of a shadow",
                        "A small light source tends to cast a clearer shadow edge. A broader source can light around the obstruction from more directions, softening the boundary.",
                        "A small bare bulb and a big window can give similarly bright lit sides and very different shadow edges.",
                        "How can you soften a cast shadow while keeping roughly the same direction of light?",
                        2,
                        "Change the apparent size of the source.",
                        "Bouncing or diffusing light across a larger area softens the border between lit surface and shadow.",
                        "Use a darker object",
                        "Use a smaller exposed light at the same distance",
                        "Use a large lit diffuser at the same side"),
                makeLesson(
                        "Direct the eye with contrast",
                        "A sharp edge or a strong jump in value can direct attention. Supporting details can keep a narrower range of values.",
                        "A lit face against a dark corner stands out. If every wallpaper detail is equally sharp, more areas compete for attention.",
                        "A lit cup and a detailed background have equal contrast. How can you emphasize the cup while keeping its form?",
                        0,
                        "Protect the cup’s strongest changes and quiet its surroundings.",
                        "Softer background edges and a tighter range reduce competition while preserving the cup’s useful lighting.",
                        "Soften background edges and narrow its range of values",
                        "Make every background edge as sharp as the cup’s",
                        "Flatten the cup to one mid-value"));
    }

    /**
     * Builds the cooking course as five lessons. They cover reading a part ratio, what whisking
     * does to oil and vinegar, the role of an emulsifier, telling a flavour imbalance from a
     * texture problem, and rebuilding a separated dressing. Two lessons contain ratio arithmetic
     * whose numbers appear in the question, the explanation and an option, so all three must
     * change together.
     */
    private static LearningProjects.Project emulsions() {
        // Ratio trace for the first lesson: 3:1 makes four parts and 80 / 4 = 20 mL per part, so
        // oil is 3 × 20 = 60 mL and vinegar 20 mL, matching index 2. In the balance lesson the
        // target oil is 3 × 25 = 75 mL; with 50 mL already present the extra is 75 − 50 = 25 mL,
        // which is index 2. The "75 mL" option at index 1 is the total, not the addition. The
        // example follows the same rule: 30 mL to 15 mL is 2:1, and 3:1 needs 3 × 15 = 45 mL.
        return LearningProjects.course(
                "sauce-emulsions",
                "Cooking",
                "Understand how an emulsion works",
                "Scale a vinaigrette, explain why it separates, and choose how to bring it back together.",
                "The same skills help you read dressing and sauce recipes and diagnose what to change when the texture goes wrong.",
                makeLesson(
                        "Read a ratio",
                        "A sauce described as 3 parts oil to 1 part vinegar has four parts total. The unit can be millilitres or spoonfuls as long as the same unit is used for both.",
                        "For 40 mL at 3:1, each part is 10 mL. Use 30 mL oil and 10 mL vinegar.",
                        "How much oil and vinegar make 80 mL at that ratio?",
                        2,
                        "Divide the total into four equal parts.",
                        "Each part is 20 mL. Three parts are 60 mL oil and one part is 20 mL vinegar.",
                        "50 mL oil and 30 mL vinegar",
                        "40 mL each",
                        "60 mL oil and 20 mL vinegar"),
                makeLesson(
                        "See what mixing does",
                        "Vinegar is mostly water. When you whisk oil into it, the oil can break into small droplets dispersed through the watery part. The resulting mixture is an emulsion.",
                        "A freshly shaken oil-and-vinegar jar can look uniformly cloudy. Left alone, droplets can join up and form a visible oil layer.",
                        "A layer of oil appears above a dressing after it sits. What does that show?",
                        0,
                        "Think of the small dispersed droplets joining back up.",
                        "Oil that was dispersed has collected into a separate layer. The ingredients are still there in the same amounts.",
                        "The emulsion separated.",
                        "The amount of oil increased.",
                        "Whisking permanently dissolved the oil."),
                makeLesson(
                        "Understand what an emulsifier does",
                        "An emulsifier helps droplets stay dispersed. Mustard can help stabilize an oil-and-vinegar dressing, along with the action of whisking.",
                        "Whisk vinegar and a little mustard, then add oil slowly while whisking. This lets each portion of oil spread into droplets before more arrives.",
                        "What action best supports small droplets as the dressing comes together?",
                        1,
                        "Add only as much oil at once as you can disperse.",
                        "A thin stream with whisking breaks the oil into droplets as it enters, rather than asking you to break up a whole layer at once.",
                        "Pour the oil in a pool and let it sit",
                        "Slowly whisk the oil into the vinegar and mustard",
                        "Heat the vinegar until the oil becomes soluble"),
                makeLesson(
                        "Diagnose balance before texture",
                        "A flavor problem and a texture problem are different. Fix a ratio by changing measured amounts. Fix loose separation by redistributing droplets.",
                        "A dressing made with 30 mL oil and 15 mL vinegar is 2:1. To move to 3:1 with the same vinegar, use 45 mL oil in total.",
                        "You have 25 mL vinegar and 50 mL oil, and want 3:1. How much additional oil gets you there?",
                        2,
                        "Find three times the amount of vinegar, then subtract the oil already in the bowl.",
                        "The target is 75 mL oil. With 50 mL present, add 25 mL.",
                        "10 mL",
                        "75 mL",
                        "25 mL"),
                makeLesson(
                        "Recover a separated dressing",
                        "Restart with a small amount of watery base and emulsifier, then slowly beat in the separated mixture. Keep checking whether the added oil disperses.",
                        "Start in a clean bowl with a teaspoon of vinegar and a little mustard, then add the broken dressing in a thin stream while whisking. Taste after the extra vinegar.",
                        "A balanced dressing has separated and needs to hold together again. Which approach targets the texture while keeping the whole batch?",
                        1,
                        "Build a small stable mixture before incorporating the rest.",
                        "Adding the separated batch gradually to a small whisked base gives it a chance to disperse again. You can taste and adjust at the end.",
                        "Discard the oil layer",
                        "Whisk the batch gradually into a small vinegar-and-mustard base",
                        "Add extra oil to the layer that has separated"));
    }

    /**
     * Builds the reasoning course as five lessons. They cover turning an opinion into a testable
     * prediction, looking for a rival explanation, deciding in advance what would count against a
     * claim, ignoring sunk costs, and adjusting confidence by degree. The questions use study and
     * travel scenarios that can be answered from the text alone.
     */
    private static LearningProjects.Project reasoning() {
        // The sunk-cost lesson compares only future effort: one more hour for the alternative
        // against three more for the current method. The two hours already spent belong to both
        // choices, so index 2 ("Choose by the remaining effort and expected results") is correct.
        // In the rival-explanation lesson, index 0 is right because the playlist is used only on
        // earlier-start days, so the two factors cannot be separated from those results. The euro
        // sign in the example is a non-ASCII character in the literal.
        return LearningProjects.course(
                "test-your-judgment",
                "Mindset",
                "Test a belief against evidence",
                "Make a prediction, separate rival explanations, and update a conclusion as evidence changes.",
                "Use it when you need to decide whether an explanation deserves your confidence and what would change your mind.",
                makeLesson(
                        "Turn an opinion into a prediction",
                        "A testable prediction names an observable result and a comparison. A value judgment can matter without being testable in the same way.",
                        "“The earlier bus is better” is vague. “The earlier bus gets me to class on time more often over ten comparable days” can be checked.",
                        "Which claim can you test with a record of twenty comparable study sessions?",
                        2,
                        "Choose the claim with an outcome you could record.",
                        "Correct answers on a first attempt can be counted and compared across the sessions.",
                        "Everyone ought to study mathematics.",
                        "Study is intrinsically worthwhile.",
                        "This exercise leads to more correct first attempts than the alternative."),
                makeLesson(
                        "Look for a rival explanation",
                        "Two things changing together leave several explanations open. Look for a factor that could influence both.",
                        "Students who revise in the library score higher, but students who choose the library may already spend more minutes studying.",
                        "A new playlist is used only on days you study earlier. You finish more problems on those days. Which rival explanation should you test?",
                        0,
                        "Identify what else changes together with the playlist.",
                        "Study time of day could matter. Comparing playlists at similar times would help isolate the difference.",
                        "Starting earlier could explain part of the result.",
                        "The playlist is proven to be the cause.",
                        "A difference in problems finished always means a change in skill."),
                makeLesson(
                        "Decide what would change your mind",
                        "Choose in advance which result would count against your claim. Look for a fair test even if you like your original explanation.",
                        "If you claim morning revision improves next-day recall, equally good recall after evening sessions should lower your confidence in a large morning advantage.",
                        "You think a shortcut is faster. What observation would most directly count against that belief?",
                        1,
                        "Compare the options over similar trips.",
                        "Comparable trips with equal or longer times on the shortcut weaken the claim that it saves time.",
                        "It worked once when traffic was unusually low.",
                        "Repeated matched trips show equal or longer times on the shortcut.",
                        "A friend also expects the shortcut to be faster."),
                makeLesson(
                        "Ignore an unrecoverable cost",
                        "A sunk cost is already paid and cannot be recovered. For the next decision, compare the future costs and benefits of the options you still have.",
                        "You paid €8 for a notebook app. If switching now would help and costs less going forward, the €8 is the same under either choice.",
                        "You already spent two hours on an approach. A tested alternative will finish just as well in one more hour, or the current method needs three more. What matters for the next choice?",
                        2,
                        "The first two hours are gone whichever option you choose.",
                        "Compare one future hour with three future hours for the same result. The past time belongs to both choices.",
                        "The current method deserves three hours because it already took two.",
                        "Choose solely by the effort you’ve already put in.",
                        "Choose by the remaining effort and expected results."),
                makeLesson(
                        "Update the strength of a claim",
                        "An observation can justify a modest change in confidence without resolving the question. Check the size of the sample, conditions, and alternatives.",
                        "If a new library routine helps on one quiet afternoon, you have a useful observation. A mix of ordinary days gives a better test.",
                        "Two matched trials favor a new method. A third gives the same result for both methods. Which conclusion fits?",
                        1,
                        "Make your claim fit the small set of observations.",
                        "The early evidence favors the method some of the time. It leaves uncertainty about how often it would help.",
                        "The method works every time.",
                        "I have some evidence it helps in these conditions and should test it further.",
                        "An equal result makes the other two observations meaningless."));
    }

    /**
     * Builds the attention course as five lessons. They cover choosing an outcome to measure,
     * reading a switching cost from a pair of times, writing a return cue, balancing a comparison
     * by task, time and order, and weighing speed against errors. Two lessons carry subtraction
     * that their options and explanations depend on.
     */
    private static LearningProjects.Project attention() {
        // Switching-cost trace: 49 − 35 = 14 seconds, which is index 0; the distractors are the
        // repeat time itself and the sum 49 + 35 = 84. In the final lesson, correct work is
        // attempts minus errors: 12 − 4 = 8 and 10 − 1 = 9. The second block therefore wins by 1
        // (index 1), while "The first, by 2" reflects only the attempt difference of 12 − 10. The
        // example uses the same rule: 10 − 4 = 6 and 8 − 1 = 7.
        return LearningProjects.course(
                "attention-switches",
                "Focus",
                "Measure the cost of task switching",
                "Read a small attention experiment and design a fair comparison of work with and without interruptions.",
                "You can make more informed choices about notifications and study setup by measuring the real effect on your work.",
                makeLesson(
                        "Define the work you’ll measure",
                        "Pick an outcome that reflects the actual task. Time with a book open can include reading or checking messages. A correct-answer count gives a second view.",
                        "Compare finishing ten equations and counting mistakes with simply counting ten minutes at a desk.",
                        "Which measure best answers whether you solved more accurately during a fixed work block?",
                        2,
                        "Check completed work and its quality.",
                        "The number of correct answers over the same time measures useful output. Screen-on time could include other activity.",
                        "Total time the phone was on",
                        "How fast the block felt",
                        "Correct items completed in the block"),
                makeLesson(
                        "Find a switching cost in a table",
                        "A switching cost is the difference between a matched switched case and a repeated case. Compare like tasks and units.",
                        "If the next problem takes 20 seconds after a repeat and 32 seconds after a switch, the observed difference is 12 seconds.",
                        "A matched editing task takes 35 seconds after staying with it and 49 seconds after switching back. What’s the observed difference?",
                        0,
                        "Subtract the repeat time from the switch time.",
                        "49 − 35 = 14 seconds. That is the difference in these two cases.",
                        "14 seconds",
                        "35 seconds",
                        "84 seconds"),
                makeLesson(
                        "Identify a usable return cue",
                        "A cue records where to restart and which rule or action comes next. This reduces the amount of context you have to reconstruct.",
                        "“Draft” says little about the next move. “Paragraph 2: after the quote, add how it supports the claim” points to a place and a next action.",
                        "You pause while fixing a spreadsheet error. Which note helps you resume?",
                        1,
                        "Pick the note that records the location and unfinished action.",
                        "The exact column and what remains to check let you return to the interrupted reasoning.",
                        "Continue spreadsheet",
                        "Row 12: check whether column D includes delivery",
                        "Remember not to get distracted"),
                makeLesson(
                        "Design a fair comparison",
                        "Use similar tasks, equal time, and alternate the order. Otherwise one condition may always get the easier problems or the benefit of going second.",
                        "Compare notifications on and off using two equally difficult worksheets. Next time reverse which condition comes first.",
                        "Which comparison best tests whether chat alerts affect paragraph editing?",
                        2,
                        "Change the alerts while holding task and time roughly steady.",
                        "Matched passages and reversed order make differences in passage difficulty and warm-up less likely to explain the result.",
                        "Compare alerts while reading today with no alerts while running tomorrow.",
                        "Use an easy paragraph with alerts off and a difficult one with alerts on.",
                        "Use similar passages, equal time, and reverse which alert setting comes first."),
                makeLesson(
                        "Read the result cautiously",
                        "Use both speed and quality. More items in less time can look good even if errors also increase.",
                        "Finishing 10 items with 4 errors gives 6 correct. Finishing 8 with 1 error gives 7 correct.",
                        "Two equal blocks yield 12 attempts with 4 errors and 10 attempts with 1 error. Which produced more correct work?",
                        1,
                        "Subtract the mistakes from each attempt count.",
                        "The first produced 8 correct. The second produced 9, even though it attempted fewer.",
                        "The first, by 2",
                        "The second, by 1",
                        "They produced the same number correct"));
    }

    /**
     * Builds the working-memory course as five lessons. They cover separating fixed inputs from
     * changing state, saving intermediate results, branching on a current value, checking by
     * undoing steps, and tracking two quantities against a two-part condition. Each question
     * states every number needed to reach its answer, so the arithmetic can be checked from the
     * text.
     */
    private static LearningProjects.Project workingMemory() {
        // In the route lesson, 72 − 28 = 44 km remain and 44 + 9 = 53 km after the diversion,
        // which is index 1. In the branching lesson the package weighs 12 − 3 = 9 kg, below the
        // "at least 10" threshold, so it goes to bay A at index 2. Undoing ×3 then +5 from 27
        // gives 27 / 3 = 9 and 9 − 5 = 4, which is index 0. The club ends with 23 − 6 = 17 seats,
        // one short of 18, and €60 − 25 + 10 = €45, above €40, so index 1. The example's 83 − 27
        // saves 56.
        return LearningProjects.course(
                "state-under-load",
                "Working memory",
                "Keep track of a complicated problem",
                "Use a running record to solve a multistep problem with branching rules and changing values.",
                "This helps when a solution has several quantities or rules that are easy to mix up, from algebra to travel and logistics.",
                makeLesson(
                        "Separate facts from state",
                        "Facts and rules may stay fixed. State changes as you apply them. Keep a short running record of only the quantities you need.",
                        "A lift starts at floor 2. The route says up 4, down 1. Current floor is state. The route and start are the problem inputs.",
                        "An event has 24 seats. After each reservation you subtract from the seats left. What should update on each reservation?",
                        0,
                        "Which quantity changes as bookings arrive?",
                        "The remaining seats change. The original capacity and subtraction rule remain fixed.",
                        "Seats left",
                        "Original seating capacity",
                        "The rule for subtracting a reservation"),
                makeLesson(
                        "Preserve an intermediate result",
                        "Write a value at the point you derive it, then reuse it. This keeps the earlier arithmetic separate from the next rule.",
                        "83 − 27 + 6 is easier to track if you save 56 before adding 6.",
                        "A route is 72 km and you have travelled 28 km. A diversion adds 9 km to what remains. Which record makes the steps easy to verify?",
                        1,
                        "Find the remaining distance before adding the diversion.",
                        "72 − 28 = 44 km remained before the diversion. Adding 9 gives 53 km.",
                        "72 + 28 = 100, then 100 − 9",
                        "44 remaining before the diversion, 53 after",
                        "28 travelled, then 37 remaining"),
                makeLesson(
                        "Branch on the current state",
                        "A conditional rule chooses one action based on a test. Evaluate the condition using the current value.",
                        "If the cart is over 5 kg, send it to the large lift. A cart at exactly 5 does not meet ‘over 5’.",
                        "Packages weighing at least 10 kg go to bay B, the rest to A. A 12 kg package loses a 3 kg attachment first. Which bay?",
                        2,
                        "Use the weight after the attachment is removed.",
                        "The current weight is 9 kg, below the 10 kg threshold. It goes to bay A.",
                        "B, because it originally weighed 12 kg",
                        "Both bays, since the two weights differ",
                        "A, because it now weighs 9 kg"),
                makeLesson(
                        "Check a result by undoing changes",
                        "Undoing a reversible calculation can help find the step where an error entered. Work backwards, one inverse action at a time.",
                        "If a total was multiplied by 2 and then increased by 4, undo by subtracting 4 before dividing by 2.",
                        "A number increased by 5, then tripled, gives 27. What was the original?",
                        0,
                        "Undo the last operation first.",
                        "Divide 27 by 3 to get 9, then subtract 5. The original number was 4.",
                        "4",
                        "7",
                        "9"),
                makeLesson(
                        "Track two values at once",
                        "When a rule checks more than one value, keep the values on separate lines. Apply an event only to the value it changes, then test the full rule.",
                        "A group needs 18 seats and €40. A cancelled reservation can free seats without returning any money.",
                        "A club has 23 seats and €60. It gives away 6 seats, spends €25, then gains €10. A trip needs at least 18 seats and €40. What remains true?",
                        1,
                        "Keep seat count and cash on separate lines.",
                        "Seats fall to 17. Money falls to €35 then rises to €45. The money condition is met, the seat condition is not.",
                        "Both conditions are met.",
                        "The club has enough money, and lacks one seat.",
                        "It has enough seats, and lacks €5."));
    }

    /**
     * Builds the study-planning course as five lessons. They cover writing an observable target,
     * putting a prerequisite first, leaving a gap before a delayed check, mixing similar problem
     * types, and shifting practice toward repeated errors. The first lesson's question refers back
     * to the source-evaluation skill taught by the exam course, but the two courses are built
     * separately and share no objects here.
     */
    private static LearningProjects.Project studyPractice() {
        // In the spacing lesson only Monday, Thursday and Sunday are available. Index 2 is the one
        // option that uses Thursday for a closed-notes attempt after a gap and keeps Sunday for
        // repairs. In the mixing lesson index 1 is correct, because an unlabelled mix of zero and
        // nonzero intercepts forces a decision about each line, while labelled or repeated items
        // give the answer away. The correct indices here run 1, 0, 2, 1, 0, so the right option
        // does not sit in the same slot in every lesson.
        return LearningProjects.course(
                "design-practice-series",
                "Study planning",
                "Build a practice plan you can test",
                "Choose practice tasks and intervals that fit a deadline, then adjust the plan using the results.",
                "Useful for turning a pile of exercises into a sequence that shows what you can solve independently by test day.",
                makeLesson(
                        "Set an observable target",
                        "Start from a task you must perform. A target that names an output and conditions lets you select practice that directly helps.",
                        "“Understand ratios” is broad. “Choose and use a ratio method to solve an unfamiliar word problem with notes closed” tells you what to test.",
                        "Which is the clearest preparation target for an exam question about sources?",
                        1,
                        "Choose an independent task you could check against the exam criteria.",
                        "A supported conclusion and qualification give you visible parts to check.",
                        "Have history notes open for an hour",
                        "Use two unseen sources to support and qualify a conclusion",
                        "Read three pages before bed"),
                makeLesson(
                        "Put a prerequisite first",
                        "Ask what the target task depends on. Place a missing prerequisite before the exercises that use it.",
                        "For equations with brackets, first check whether you can distribute a factor across both terms. Then practice solving the equations.",
                        "You need to interpret a scatter plot. You can read both axes but can’t tell positive from negative association. What goes first?",
                        0,
                        "Start with the missing idea the interpretation depends on.",
                        "Learning to read the direction of a relationship helps you interpret a more complicated plot when you meet one.",
                        "Practice identifying the direction of association on simple plots",
                        "Write a full report on outliers before looking at direction",
                        "Practice choosing a font for plot labels"),
                makeLesson(
                        "Make room for a later check",
                        "Separate learning from the occasion when you test whether it stuck. The right gap depends on how long the knowledge needs to last and what you can still recall.",
                        "For a Friday test, teach a new idea on Monday and try an independent question on Wednesday, while there is still time to use the feedback.",
                        "You have only Monday, Thursday and Sunday to prepare for Monday’s exam. Which plan tests recall after a gap and still leaves time to fix errors?",
                        2,
                        "Leave the later session available to act on the first delayed result.",
                        "Thursday follows a gap after Monday. Its results can guide Sunday’s repair and final practice.",
                        "Repeat the original answer three times on Monday.",
                        "Read the notes on every available day.",
                        "Learn Monday, try without notes Thursday, then address misses on Sunday."),
                makeLesson(
                        "Mix similar problem types",
                        "When every example uses the same method, the set itself gives away which method to choose. Mix similar-looking problems after you learn the basics to practice choosing the method.",
                        "Mix direct proportion and fixed-fee problems. They can look similar, but the fixed fee means doubling one quantity does not double the total.",
                        "Which set best tests whether you can decide when a line passes through the origin?",
                        1,
                        "Give yourself cases where the appropriate decision changes.",
                        "A mixed set requires noticing and interpreting the starting value, rather than assuming it from the heading.",
                        "Six labeled proportional lines",
                        "A mixture of zero and nonzero intercepts without headings",
                        "The same worked example repeated with its answer"),
                makeLesson(
                        "Use results to allocate practice",
                        "An independent miss points to a gap. A correct answer after a hint still needs a fresh check. Repeated independent success is a reason to spend less time there.",
                        "If fractions repeatedly work and signs after expansion do not, review the sign rule and try unfamiliar problems that use it.",
                        "You have one short session left. On similar problems you can choose the right method but keep misreading the endpoints. What should you practice?",
                        0,
                        "Put time into the cause of the repeated error.",
                        "A short lesson and new problems on endpoints target the pattern that still costs accuracy.",
                        "Review endpoint notation, then check it on unfamiliar cases",
                        "Spend the whole session re-reading the method you already choose",
                        "Practice only items whose answers you already remember"));
    }

    /**
     * Builds the cube course as five lessons: face-turn notation, inverting a sequence, cancelling
     * adjacent turns, setup moves in the form A B A⁻¹, and commutators A B A⁻¹ B⁻¹. The notation
     * uses a plain letter for a clockwise quarter turn, a prime for counterclockwise and 2 for a
     * half-turn. Every later lesson relies on those three forms.
     */
    private static LearningProjects.Project cubeAlgorithms() {
        // Inverse trace for R U F2: reverse the order to F2 U R, then invert each turn, leaving F2
        // as its own inverse, which gives F2 U' R' at index 1. For cancellation, R U U' R2 drops U
        // U', and R followed by R2 makes three clockwise quarter turns, equal to R' at index 0.
        // The setup lesson appends R' U', the inverse of U R, giving U R F2 R' U' at index 2. The
        // superscript ⁻¹ and the apostrophe used for primes are plain characters in the strings.
        return LearningProjects.course(
                "cube-algorithms",
                "Math",
                "Understand Rubik’s Cube algorithms",
                "Read and invert move sequences, then build setup moves and commutators.",
                "If you already solve a cube, this explains how to adapt an algorithm to another position and undo a sequence without memorizing a second one.",
                makeLesson(
                        "Read a face turn",
                        "R, U and F are the right, upper and front faces. A plain letter means a clockwise quarter turn when looking directly at that face. A prime means counterclockwise. A 2 means a half-turn.",
                        "U' is a counterclockwise quarter-turn viewed from above. R2 turns the right face halfway around.",
                        "Which notation turns the front face a quarter-turn counterclockwise as you look at it?",
                        2,
                        "Use the front face letter and the reverse-turn mark.",
                        "F names the front face and the prime reverses the quarter-turn.",
                        "F",
                        "F2",
                        "F'"),
                makeLesson(
                        "Undo a sequence",
                        "Undo a sequence by reversing its order and replacing each turn with its inverse. A half-turn is its own inverse.",
                        "After R U, first undo U with U', then undo R with R'. The inverse is U' R'.",
                        "What undoes R U F2?",
                        1,
                        "Undo the last move first. The half-turn stays a half-turn.",
                        "Reverse the order and invert each move. The result is F2 U' R'.",
                        "R' U' F2",
                        "F2 U' R'",
                        "F2 U R"),
                makeLesson(
                        "Cancel adjacent turns",
                        "A move followed immediately by its inverse cancels. The cancellation only applies when no other non-commuting moves sit between them.",
                        "R U U' becomes R because U and U' touch. R U R' generally cannot be reduced by removing both R moves.",
                        "Simplify R U U' R2.",
                        0,
                        "Cancel the two upper-face turns, then combine the two right-face turns.",
                        "U U' cancels. R followed by R2 makes three clockwise quarter-turns, the same as R'.",
                        "R'",
                        "R2",
                        "U"),
                makeLesson(
                        "Use a setup move",
                        "A setup temporarily puts pieces in a position your algorithm can handle. Apply the algorithm there, then undo the setup. If setup is A and the move sequence is B, the pattern is A B A⁻¹.",
                        "With setup U and sequence R2, write U R2 U'. The last move undoes the setup turn.",
                        "If your setup is U R and you apply F2, which full sequence also undoes the setup?",
                        2,
                        "The last two moves must undo R, then U.",
                        "The inverse of U R is R' U'. The result is U R F2 R' U'.",
                        "U R F2 U' R'",
                        "U R F2 U R",
                        "U R F2 R' U'"),
                makeLesson(
                        "Build a commutator",
                        "The pattern A B A⁻¹ B⁻¹ is called a commutator. Its effect comes from A and B interacting in a different order. It can be useful for changing selected pieces.",
                        "With A = R and B = U, it is R U R' U'. Moving U to the beginning would change the pattern.",
                        "Which is the commutator with A = F and B = U2?",
                        1,
                        "Place A, B, the inverse of A, then the inverse of B.",
                        "F inverts to F'. U2 inverts to itself. Read the pattern as F U2 F' U2.",
                        "F U2 U2 F'",
                        "F U2 F' U2",
                        "F U F' U'"));
    }
}
