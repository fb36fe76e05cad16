/*
 * Holds a fixed, in-memory catalogue of short learning lessons and looks them up by id. Each
 * Lesson is an object with only final fields, built once in the static ALL array, and find walks
 * that array in order to return the first entry whose id matches, or null. Shared string constants
 * supply the kind and materials values the entries use, and transitFriendly is derived from
 * materials inside the constructor rather than passed in. Lessons that share a private pathway
 * name form an ordered sequence numbered by pathwayStep, while standalone lessons carry an empty
 * pathway and step 0.
 */
package com.quadalio.app;

/** shared lesson catalogue */
final class Lessons {
    /**
     * One of the three values the catalogue stores in Lesson.kind. Every entry in ALL passes READ,
     * WATCH or PRACTICE, never a literal, so code outside this class can compare kind against
     * these constants. For example, history-finland and guitar-tab are READ lessons.
     */
    static final String READ = "Read";
    /**
     * The WATCH kind. In the catalogue, every WATCH entry also has a non-empty resourceLabel and
     * resourceUrl, so each one points somewhere to watch. The constructor does not enforce this
     * pairing, so a new WATCH entry with two empty strings would still build.
     */
    static final String WATCH = "Watch";
    /**
     * The PRACTICE kind, the most common value in ALL. Unlike WATCH, many PRACTICE entries pass
     * empty resourceLabel and resourceUrl, for example cooking-taste and math-balance, so a
     * PRACTICE lesson cannot be assumed to carry a link.
     */
    static final String PRACTICE = "Practice";
    /**
     * Marker text for Lesson.materials that means nothing beyond a phone is needed. The
     * constructor sets transitFriendly by exact, case-sensitive comparison with this string. Any
     * other wording, such as "Guitar", "Course notes" or "Pencil and paper", makes the lesson not
     * transit-friendly. In the current catalogue only four entries use other materials, so the
     * other forty are transit-friendly.
     */
    static final String PHONE = "Phone only";
    /**
     * Equal to the id of the catalogue entry titled "See why a copied formula breaks", so
     * find(SHEET_TUTORIAL) returns that entry. If the id string in ALL is edited and this constant
     * is not, find will return null for it.
     */
    static final String SHEET_TUTORIAL = "video-fixed-cell";
    /**
     * Equal to the id of the "See how a drum pattern takes shape" entry in ALL. Like the other
     * tutorial constants, it only stays useful while the two strings match exactly, because find
     * compares ids with String.equals.
     */
    static final String BEAT_TUTORIAL = "video-build-drum-pattern";
    /**
     * Equal to the id of the "See why one lamp can stay on" entry. find(CIRCUIT_TUTORIAL) scans
     * ALL until it reaches that entry, which sits eighth in the array.
     */
    static final String CIRCUIT_TUTORIAL = "video-circuit-paths";
    /**
     * Pathway name stored verbatim in Lesson.pathway. It groups programming-trace,
     * programming-decide and programming-loop as steps 1, 2 and 3. Because the constant is
     * private, outside code sees only the resulting string on each Lesson.
     */
    private static final String CODE = "Think like a programmer";
    /**
     * Pathway name shared by cooking-taste, cooking-ratio and cooking-dressing, numbered 1 to 3 in
     * that order. The last step is the only one in this group whose materials are not PHONE, so it
     * is the one step here that is not transit-friendly.
     */
    private static final String TASTE = "Cook by taste";
    /**
     * Pathway name shared by retrieve-lesson (step 1, a WATCH lesson), memory-objects (step 2) and
     * space-reviews (step 3). A pathway can therefore mix kinds; the step number, not the kind,
     * gives the order.
     */
    private static final String REMEMBER = "Remember more";
    /**
     * Pathway name for music-beat, music-break and music-loop, steps 1 to 3. The standalone music
     * lessons music-melody and video-build-drum-pattern share the "Music" area but have an empty
     * pathway and step 0, so area and pathway are independent groupings.
     */
    private static final String BEAT = "Make your first beat";
    /**
     * Pathway name for a two-step sequence: math-balance is step 1 and math-distribute is step 2.
     * The third math entry, math-percent, is standalone with an empty pathway.
     */
    private static final String EQUATION = "Solve for x";
    /**
     * Pathway name for art-emphasis, art-compare and art-still-life, steps 1 to 3. The third step
     * needs pencil and paper, so it is the one step in this group whose transitFriendly is false.
     */
    private static final String PICTURE = "Compose a picture";
    /**
     * Pathway name for a two-step sequence: guitar-tab (step 1, phone only) and guitar-notes (step
     * 2, materials "Guitar", so not transit-friendly).
     */
    private static final String GUITAR = "Play your first guitar notes";

    /**
     * The whole catalogue, in the order find scans it. Entries that end after resourceUrl use the
     * fifteen-argument constructor and get an empty acceptedAnswers; entries with one more
     * trailing string use the full constructor. Within each pathway, the steps appear in
     * increasing order of pathwayStep, though other lessons may sit between pathways. When both
     * resourceLabel and resourceUrl are passed as empty strings the lesson has no link; in this
     * array the two are always empty together. Text fields may contain "\n" line breaks, for
     * example the code listings in the programming lessons.
     */
    static final Lesson[] ALL = {
            new Lesson("everyday-compare-plans", "Compare the full cost of two plans", "Money", PRACTICE, 5, PHONE, "",
                    0, "Add recurring charges and one-off fees before choosing.",
                    "Compare costs over the same period. A service that charges €18 per month for six months and €12 "
                            + "to start costs 6 × €18 + €12 = €120. A plan with no setup fee at €20 per month also costs "
                            + "€120 over six months.",
                    "Compare a €150 upfront option with six €26 payments and a €10 setup fee.",
                    "How much more does the six-payment option cost?",
                    "The payment plan costs 6 × €26 + €10 = €166. That's €16 more than €150 upfront.",
                    "", "", "16|16 euros|€16|16 more|16 euros more"),
            new Lesson("everyday-check-a-message", "Check a payment message independently", "Digital judgment",
                    PRACTICE, 5, PHONE, "", 0, "Use an independent channel to check a suspicious request.",
                    "Imagine a delivery message asks you for a small fee and sends a time-limited link. The name in "
                            + "the message resembles the delivery company. Open the service through a known app or a web "
                            + "address you already trust. Compare the reference number and status there.",
                    "Apply the same reasoning to a text claiming your bank will freeze your account unless you respond.",
                    "Where can you check the status of the real account?",
                    "Open the bank's official app or use a contact number found independently, for example on the back "
                            + "of your card. Check whether the request appears there.", "", ""),
            new Lesson("everyday-read-a-notice", "Find the action in an important notice", "Reading", READ, 5, PHONE,
                    "", 0, "Spot what is required, when it is due, and how to respond.",
                    "Read this fictional notice. ‘To keep your Wednesday appointment, confirm by 17:00 on Monday using "
                            + "the booking portal. If you need to reschedule, call the office.’ Mark the action, its "
                            + "deadline, and where it happens.",
                    "Make a three-line checklist for someone who wants to keep their appointment.",
                    "What should they do by 17:00 on Monday?",
                    "Confirm the appointment in the booking portal. Calling the office is for rescheduling.", "", ""),
            new Lesson("everyday-read-a-price-index", "Understand what an inflation headline says", "History",
                    PRACTICE, 5, PHONE, "", 0, "Distinguish higher prices from a higher rate of inflation.",
                    "Imagine a basket costs €100, then €105 a year later. That's a 5% rise. It costs €107.10 the "
                            + "following year. The second rise was 2% of €105. The basket became more expensive in both "
                            + "years even though the annual rate slowed.",
                    "Compare €100 → €108 → €111.24. Work out the percentage change in each step.",
                    "Did the basket get cheaper in the final year?",
                    "No. It went from €108 to €111.24, a 3% increase. The earlier increase was 8%, so the rate slowed.",
                    "", "", "no|no it got more expensive|it got more expensive"),
            new Lesson("focus-start", "Start with five minutes", "Focus", PRACTICE, 5, PHONE, "", 0,
                    "Choose one clear action and give it a short timer.",
                    "Try this attention exercise. Find one object near you and notice three details: its color, its "
                            + "edge and the way light falls on it. The next time your attention drifts, return to the "
                            + "object and look for one detail you missed.",
                    "Repeat with two objects. When a different task comes to mind, briefly name it in your head and go back "
                            + "to the current object.",
                    "What do you do when you remember another task mid-session?",
                    "Name it or jot down a brief reminder, then return to the one thing you're doing.", "", ""),
            new Lesson("video-use-confusion", "Use confusion to find your next question", "Study planning", WATCH, 11,
                    PHONE, "", 0, "Watch Justin Sung turn confusion into a guide for what to learn next.",
                    "When you get stuck, locate the exact gap. Suppose you can find 20% of €50 but struggle when €50 "
                            + "is the price after a 20% discount. Knowing how to multiply by 0.20 isn't the gap. The gap is "
                            + "identifying which price the percentage refers to.",
                    "Pick something that confused you in class. Write one thing you can already explain and one question "
                            + "that would resolve the gap. You can also use the price example here.",
                    "For the discount example, what question would help you get unstuck?",
                    "Ask ‘What percentage of the original price is €50?’ It is the 80% left after the discount. Divide "
                            + "€50 by 0.80 to find the original €62.50.",
                    "Watch Justin Sung", "https://www.youtube.com/watch?v=nIABz0Z4IRA"),
            new Lesson("video-practice-zone", "Make time to practise one weak spot", "Mindset", WATCH, 14, PHONE, "", 0,
                    "Watch Eduardo Briceño explain the difference between practice and performance.",
                    "When you give a real presentation, your goal is to communicate. In practice, you can stop, try a "
                            + "different opening, listen back and try again. Feedback on one small part tells you what to "
                            + "change next.",
                    "Choose an activity you care about. Write a two-minute practice round with a specific target and a way "
                            + "to tell whether your second attempt improved. Try it once if you have time.",
                    "If your slides are ready but you tend to rush the opening, how could you practise that part?",
                    "Record the first two sentences, listen for a pause between them, then record again with that change. "
                            + "Two short takes give you feedback on the exact thing you want to improve.",
                    "Watch Eduardo Briceño at TED",
                    "https://www.ted.com/talks/eduardo_briceno_how_to_get_better_at_the_things_you_care_about"),
            new Lesson("video-circuit-paths", "See why one lamp can stay on", "Physics", WATCH, 8, PHONE, "", 0,
                    "Watch a simulation compare lamps on one loop and on separate branches.",
                    "In series, there is one path through both lamps. Removing a lamp opens that path. In parallel, "
                            + "each lamp has its own branch across the battery, so removing one lamp can leave the other "
                            + "branch complete.",
                    "As you watch, trace a path from one battery terminal to the other. Repeat after a lamp is removed "
                            + "and see whether you can still make that journey through a lamp.",
                    "Two lamps are wired in parallel. One is disconnected. What happens to the other lamp if its branch "
                            + "remains complete?",
                    "It stays lit. Its branch still connects across the two battery terminals.",
                    "Watch the Khan Academy demo",
                    "https://www.khanacademy.org/science/physics/circuits-2/series-and-parallel-circuits/"
                            + "v/series-and-parallel-circuits",
                    "lit|stays lit|it stays lit|it stays on|stays on|it remains lit|it remains on|remains lit|remains on|"
                            + "on|still on|still lit|it keeps shining"),
            new Lesson("video-build-drum-pattern", "See how a drum pattern takes shape", "Music", WATCH, 8, PHONE, "", 0,
                    "Watch a producer put drum hits on a grid and hear the pattern loop.",
                    "In Ableton's demo, watch the pattern from 2:37 to 5:50. On any step grid, filled cells tell a drum "
                            + "when to play. In a basic backbeat in four, the kick hits 1 and 3 and the snare marks 2 and 4.",
                    "Count ‘1 & 2 & 3 & 4 &’. Tap your thumb on 1 and 3 like a kick. On the next round, add a finger tap "
                            + "like a snare on 2 and 4.",
                    "Which numbered beats get the snare in this backbeat?",
                    "Beats 2 and 4. Kick hits on 1 and 3 give you another sound to alternate with those accents.",
                    "Watch Ableton from 2:37",
                    "https://www.youtube.com/watch?v=eji6fRuVNUw&t=157s",
                    "2 and 4|2 4|2, 4|beats 2 and 4|two and four"),
            new Lesson("video-fixed-cell", "See why a copied formula breaks", "Spreadsheets", WATCH, 6, PHONE, "", 0,
                    "Watch a shared cell stay fixed while the rest of a formula moves.",
                    "When you copy =A2*B2 down one row, it becomes =A3*B3. If every row should use the same value from "
                            + "B2, write =A2*$B$2. The dollar signs keep both the column and the row fixed.",
                    "Imagine each row has a number of hours in column A and one shared hourly rate in B2. Predict what "
                            + "happens when you copy the formula from row 2 down to row 4.",
                    "Which cell still supplies the hourly rate after copying =A2*$B$2 down to row 4?",
                    "B2. A2 moves to A4, but both parts of $B$2 stay fixed.",
                    "Watch the Exceljet tutorial",
                    "https://exceljet.net/videos/whats-an-absolute-reference", "b2"),
            new Lesson("retrieve-lesson", "Recall one lesson", "Memory", WATCH, 10, PHONE, REMEMBER, 1,
                    "Practise answering from memory before you look anything up.",
                    "Retrieval practice starts with an attempt to remember. Check afterward so you can correct errors. "
                            + "Use these facts for your first round. A hexagon has six sides. A heptagon has seven. An octagon "
                            + "has eight.",
                    "Look away and try matching each name to its number of sides. Check and fix any mix-up. If you have a "
                            + "connection, Dr. Megan Sumeracki's video gives more ways to practise this with school material.",
                    "How many sides does a heptagon have?",
                    "Seven. A hexagon has six and an octagon has eight.",
                    "Watch The Learning Scientists", "https://www.youtube.com/watch?v=jfREWvtd_DM",
                    "7|seven|7 sides|seven sides"),
            new Lesson("memory-objects", "Remember five things by location", "Memory", PRACTICE, 8, PHONE, REMEMBER, 2,
                    "Use a familiar route as a set of memory cues.", "Follow an imaginary walk from your front door to the tram stop, past the stairs, bike rack and corner shop. "
                    + "Picture a giant lemon at the door, keys hanging from the stairs, a scarf on the bike rack, a book in the shop window, and a balloon tied to the tram stop.",
                    "Pick five objects and picture each at a stop along your own route, or use the example. "
                            + "Write the pairings in your notes, then look away and walk the route backward. "
                            + "Make any image you forgot larger or stranger and try again.",
                    "Which two objects stood out on your route, and where did you put them?",
                    "Compare your answer with the route you pictured. In the example, the scarf was at the bike rack "
                            + "and the book was in the shop window. Your own pairings can be different.",
                    "", ""),
            new Lesson("space-reviews", "Space out your reviews", "Memory", PRACTICE, 10, PHONE, REMEMBER, 3,
                    "Put short recall attempts on different days.",
                    "Imagine you learn a fact Monday, answer a question about it Tuesday, then answer again "
                            + "Thursday. Start each review with a question and bring the answer to mind before you check it.",
                    "Use a fact from your first recall session, or try this one. A dodecagon has twelve sides. "
                            + "Look away and reconstruct the fact. Choose tomorrow and one day later in the week "
                            + "to recall it again.",
                    "If you learn a fact Monday, give two days when you could review it.",
                    "Tuesday and Thursday are one good option. Different days give you a chance to practise remembering it again.",
                    "Read the spaced-practice guide", "https://www.learningscientists.org/blog/2016/7/21-1"),
            new Lesson("working-memory", "Write down the moving parts", "Working memory", PRACTICE, 10, PHONE, "", 0,
                    "Solve a simple train puzzle one piece at a time.",
                    "A train leaves at 08:42 and takes 18 minutes. The next train leaves at 09:07. The walk between "
                            + "platforms takes four minutes. Split the puzzle into arrival time, platform time and minutes left.",
                    "Work out the first number before holding the others in mind. If you like, type 08:42 + 18 in your "
                            + "phone's notes. Once you have the arrival time, add the walk. Compare the result with 09:07.",
                    "After the walk between platforms, how long do you have before the next train?",
                    "Three minutes. You arrive at 09:00 and reach the next platform at 09:04.",
                    "Read a study on using notes as memory aids", "https://pubmed.ncbi.nlm.nih.gov/26092219/",
                    "3|three|3 min|3 minutes|three minutes"),
            new Lesson("reading-recall", "Read a little and explain it", "Reading", READ, 8, PHONE, "", 0,
                    "Read a short story here and explain its turning point from memory.",
                    "On the way to school, Leena passed the same bakery every morning. A paper sign in the window "
                            + "said OPEN AT SEVEN, even on days the lights stayed off. Instead of reading the sign, she "
                            + "learned to look for flour on the black apron by the door. If it was hanging there, "
                            + "someone was already making bread. On Thursday the sign was gone, the lights were off, "
                            + "and the apron was dusted white. Leena waited. A minute later, the baker turned the key.",
                    "Look away and retell the story in three sentences. Describe what Leena usually saw, how she knew "
                            + "the baker was there, and what happened Thursday.",
                    "Which clue made Leena wait on Thursday? Why did she trust it?",
                    "The flour-dusted apron. Experience had taught her that it meant the baker was already at work.",
                    "Explore the book Make It Stick", "https://www.makeitstick.com/"),
            new Lesson("reading-problem", "Read and try the method", "Reading", PRACTICE, 8, PHONE, "", 0,
                    "Borrow a worked example to make mental multiplication easier.",
                    "Try splitting 15 into 10 and 5. The worked example is "
                            + "18 × 15 = 18 × (10 + 5) = 180 + 90 = 270.",
                    "Cover the worked example with your hand or scroll past it. "
                            + "Try 16 × 15. Then try 24 × 15. "
                            + "Check both by describing how you split 15.",
                    "What are 16 × 15 and 24 × 15, in that order?",
                    "240 and 360. The pieces are 160 + 80 and 240 + 120.",
                    "Explore the book A Mind for Numbers",
                    "https://www.penguinrandomhouse.com/books/314056/a-mind-for-numbers-by-barbara-oakley-phd/",
                    "240 360|240 and 360|240 then 360|240, 360"),
            new Lesson("change-strategy", "Try a different strategy", "Mindset", WATCH, 15, PHONE, "", 0,
                    "Turn a frustrating mistake into a specific practice step.",
                    "Carol Dweck calls attention to the difference between saying you can't do something and saying "
                            + "you can't do it yet. To make that distinction useful, pair it with an action you can try. "
                            + "For example, if playing four notes feels hard, slow down and practise the two notes you keep mixing up.",
                    "A student makes a mistake and writes 2(x + 3) = 2x + 3. Point to the exact step they could "
                            + "practise. Then name a tiny version of one skill you would like to try next.",
                    "How could the student change their approach?",
                    "Multiply both terms inside the brackets by 2. Practise that step by expanding another "
                            + "expression such as 2(x + 4).",
                    "Watch Carol Dweck at TED",
                    "https://www.youtube.com/watch?v=_X0mgOOSpLU"),
            new Lesson("practice-better", "Slow down one tricky move", "Mindset", WATCH, 10, PHONE, "", 0,
                    "Practise a small movement with feedback you can feel.",
                    "Practising a whole sequence can hide the one move that needs work. Annie Bosler and Don Greene "
                            + "recommend slowing down and putting attention on the difficult part. Use your fingertips for a small experiment.",
                    "On your leg or a table, tap your thumb, index finger, ring finger and middle finger in "
                            + "that order. Repeat four times slowly. If you get stuck between two fingers, practise "
                            + "just that transition three times, then try the whole sequence.",
                    "If you keep tapping the middle finger right after the index finger, which move would you "
                            + "isolate?",
                    "The move from index to ring finger. Get that pair comfortable before repeating the whole sequence.",
                    "Watch the TED-Ed lesson",
                    "https://www.youtube.com/watch?v=f2O6mQkFiiw",
                    "index to ring|index to ring finger|index finger to ring finger|the index finger to the ring finger|"
                            + "index and ring|index ring|from index to ring|from index finger to ring finger"),
            new Lesson("plan-study", "Give your next gap a job", "Study planning", PRACTICE, 5, PHONE, "", 0,
                    "Write a plan you can start the moment you sit down.",
                    "When I sit on the tram, I will open the mental math lesson and solve the first problem. "
                            + "If my stop is close, I'll solve just the first step.",
                    "Pick one skill and finish these two sentences. When I ___, I'll open ___ and do ___. "
                            + "If I'm short on time, I'll only ___. Include a clear action with an end.",
                    "Which is easier to start? A: improve my maths. B: solve one equation when I sit on the tram.",
                    "B gives you a cue and a small action you know how to finish.", "", "",
                    "b|the second|second|option b|solve one equation|solving one equation|solve one equation when i sit on the tram"),
            new Lesson("exam-two-questions", "Try a two-question exam", "Exams", PRACTICE, 8, PHONE, "", 0,
                    "Practise showing your work and citing evidence.",
                    "Read this for question two. The library moved its returns desk next to the entrance. "
                            + "A week later, the average queue was shorter. The same week, fewer people visited.",
                    "Answer both before revealing the solutions. 1. Solve 3x + 2 = 17 and show each step. "
                            + "2. Name one reason other than the new desk location that the queue may have shortened.",
                    "What is x, and why doesn't a shorter queue prove that moving the desk helped?",
                    "x = 5. Subtract 2 from both sides, then divide by 3. There were also fewer visitors, so "
                            + "moving the desk is only one possible explanation.", "", ""),
            new Lesson("exam-question", "Work through one exam question", "Exams", PRACTICE, 15, "Course notes", "",
                    0, "Use a question from your course to decide exactly what to revise.",
                    "Before checking your notes, answer a question as if the marks depended on the steps. Then compare "
                            + "your answer to a worked solution. If you can't find a past paper, take a heading in your notes "
                            + "and ask yourself how or why.",
                    "Spend up to five minutes answering. Mark each step you're sure of. Open your notes, find the first "
                            + "incorrect or missing step, and redo it without looking. Try a new example with the same method.",
                    "If you know the final answer but left out the justification, what should you practise?",
                    "Practise explaining the reason or showing the missing intermediate step, then check that someone "
                            + "could follow it.",
                    "Read the retrieval-practice guide",
                    "https://www.learningscientists.org/blog/2016/6/23-1"),
            new Lesson("music-beat", "Tap out your first beat", "Music", PRACTICE, 5, PHONE, BEAT, 1,
                    "Make a simple four-beat drum pattern with your fingertips.",
                    "Count 1, 2, 3, 4 evenly and repeat. Imagine a low kick and a sharp clap. On beats 1 and 3, "
                            + "tap your thumb on your leg for the kick. On beats 2 and 4, tap two fingers together for the clap. "
                            + "You can also mime the taps silently.",
                    "Loop the pattern four times without pausing between bars. Then count quietly in your head "
                            + "and keep the same hand pattern. If you have internet and headphones, compare it with "
                            + "Ableton's browser drum grid.",
                    "On what beats does the clap land?",
                    "Beats 2 and 4. The kicks land on beats 1 and 3.",
                    "Try Ableton's beat grid",
                    "https://learningmusic.ableton.com/make-beats/play-with-beats.html",
                    "2 and 4|2 4|2, 4|two and four|beats 2 and 4|beat 2 and beat 4"),
            new Lesson("music-break", "Make a beat with a gap", "Music", PRACTICE, 6, PHONE, BEAT, 2, "Keep the pulse steady even when you leave a beat silent.",
                    "Count 1-and-2-and-3-and-4-and evenly. The numbers are the beats, and each “and” comes "
                            + "halfway between two beats. Tap on 1, 2, the and after 2, and 4. Keep beat 3 silent.",
                    "Tap the pattern slowly while counting all eight positions silently. Repeat the full pattern "
                            + "four times. Now tap a simple 1, 2, 3, 4 and feel how the two patterns differ.",
                    "How many taps are in the first pattern?", "There are four taps. You still count beat 3, but "
                    + "you don't tap it.", "", "", "4|four|4 taps|four taps"),
            new Lesson("music-loop", "Build a two-bar drum loop", "Music", PRACTICE, 10, PHONE, BEAT, 3,
                    "Create variation by changing one sound in your second bar.",
                    "In bar A, play kick, clap, kick, clap. In bar B, play kick, clap, silence, clap. Each sound "
                            + "or silence takes one beat. Keep counting from 1 to 4 as you move from A to B, then start at A again.",
                    "Tap A–B twice. Change just one beat in bar B and decide whether you like the result. "
                            + "If you have headphones and a connection, copy your version into the browser grid and listen.",
                    "Which numbered beat is silent in the starting bar B?",
                    "Bar B leaves beat 3 silent, where bar A has a kick.",
                    "Open Ableton's music playground",
                    "https://learningmusic.ableton.com/the-playground",
                    "3|three|beat 3|beat three|the third beat|third beat"),
            new Lesson("music-melody", "Give a melody an ending", "Music", PRACTICE, 8, PHONE, "", 0,
                    "Write a short tune using three pitches and one small variation.",
                    "Imagine three pitches, low, middle and high. Try low–middle–high–middle, then "
                            + "low–middle–high–low. The two phrases share their first three notes and differ at the end. "
                            + "You can follow the pitch with your hand without making sound.",
                    "Make two four-note phrases of your own. Keep the start of both phrases the same and give each "
                            + "a different last note. Trace them twice. If you have internet, try playing your phrases "
                            + "with three notes in Ableton's browser lesson.",
                    "What is the last pitch of the second phrase: low, middle or high?",
                    "It ends on low instead of middle. The first three notes repeat.",
                    "Play with melody in your browser",
                    "https://learningmusic.ableton.com/make-melodies/make-melodies.html",
                    "low|low pitch|low note|the low note|the low pitch|it ends on low"),
            new Lesson("guitar-tab", "Read four guitar notes", "Music", READ, 7, PHONE, GUITAR, 1,
                    "Decode guitar tablature before you pick up an instrument.",
                    "A guitar tab has one line per string. The top line represents the thinnest string, high E. A number tells you "
                            + "which fret to press. Zero tells you to play the string open. Read these numbers left to right on "
                            + "the top line.\n\nHigh E   0 — 3 — 1 — 0",
                    "Say which string and fret you would play for each note. Then imagine moving the whole pattern one "
                            + "line lower. Name what changes and what stays the same.",
                    "Which fret do you press when the tab shows a 0?",
                    "None. Zero means play the open string. The other three notes in the example are fret 3, fret 1, and "
                            + "the open string again.",
                    "Read Fender's guitar tab guide",
                    "https://www.fender.com/articles/techniques/how-to-read-tabs",
                    "none|no fret|open|open string|0|zero|you dont press a fret"),
            new Lesson("guitar-notes", "Play four notes on one string", "Music", PRACTICE, 12, "Guitar", GUITAR, 2,
                    "Play a short pattern cleanly before trying to speed up.",
                    "Use the thinnest string. Play it once with your fretting hand off the neck. Place a finger just behind the third "
                            + "fret, towards the headstock, and play that note. Repeat just behind the first fret. Finish on the open string.",
                    "Play 0–3–1–0 four times, slowly enough for each note to ring. If one note buzzes, move your finger "
                            + "closer to the fret without resting on the metal, and compare the sound before repeating.",
                    "If a fretted note buzzes, should your fingertip sit on the fret wire or just behind it?",
                    "Place it just behind the fret wire and press only as firmly as needed for a clean sound.",
                    "Read Fender's first notes guide",
                    "https://www.fender.com/articles/techniques/how-top-play-notes-on-guitar",
                    "just behind|behind|behind it|just behind it|behind the fret|behind the wire|"
                            + "behind the fret wire|just behind the fret wire|just behind the fret"),
            new Lesson("art-emphasis", "Make one shape stand out", "Art", PRACTICE, 5, PHONE, PICTURE, 1,
                    "Practise choosing where the eye looks first.",
                    "Compare these imaginary posters. A has six identical pale circles. B has five pale circles "
                            + "and a dark circle in the same positions. Difference in light and dark makes the one dark circle "
                            + "easy to spot. An artist could also change size, shape, or spacing.",
                    "Look at an object near you and imagine a poster built around its shape. Try a large shape among "
                            + "small ones, a dark shape among pale ones, and a shape by itself.",
                    "What makes the dark circle the easiest place to look first in poster B?",
                    "The light–dark contrast. It looks different from all the other circles.",
                    "See examples from the Getty",
                    "https://www.getty.edu/education/teachers/building_lessons/formal_analysis2.html"),
            new Lesson("art-compare", "Compare two still lifes", "Art", WATCH, 12, PHONE, PICTURE, 2,
                    "Practise noticing what changes when objects move inside the frame.",
                    "Imagine the same objects in two photographs. Picture A has a ceramic mug, an orange and a "
                            + "spoon grouped in the centre. Picture B has the mug left, a large empty area and the orange "
                            + "near the right edge. The spoon points towards the orange.",
                    "Describe where you look first in each picture and where your eyes travel next. Now imagine "
                            + "removing the spoon from B. Think about how a diagonal object can guide your eyes. "
                            + "With a connection, try the same questions with two real artworks in the Getty's video.",
                    "Which element in picture B gives the eye a direction to follow?",
                    "The spoon. Its diagonal points towards the orange.",
                    "Watch the Getty Museum compare two artworks",
                    "https://www.youtube.com/watch?v=kxALpig_Cac", "spoon|the spoon|the diagonal spoon|diagonal spoon"),
            new Lesson("art-still-life", "Draw a mug from three shapes", "Art", PRACTICE, 15, "Pencil and paper",
                    PICTURE, 3,
                    "Build a recognisable sketch without starting with details.",
                    "A mug can be drawn as an oval (the rim), two lines curving into the base (the body) and a C "
                            + "(the outside of the handle). Put the handle on one side and draw a smaller C inside it to show the opening.",
                    "Set a mug in front of you. Sketch it in 60 seconds using the big shapes. Look at the rim "
                            + "from a higher angle and draw it again. Shade one side lightly and leave the other side white.",
                    "From higher up, does the rim look more circular or flatter?",
                    "More circular. From nearer the level of the rim it appears as a narrower oval.",
                    "", "", "more circular|circular|rounder|more round|more like a circle|a circle|circle"),
            new Lesson("cooking-taste", "Fix a flat-tasting soup", "Cooking", PRACTICE, 5, PHONE, TASTE, 1,
                    "Plan a small taste test to tell which change helps.",
                    "Imagine a vegetable soup that tastes dull. Set aside three spoonfuls. Leave A as it is, "
                            + "give B a small pinch of salt, and give C a few drops of lemon. Compare each with A. A brings "
                            + "you back to the same starting taste.",
                    "For each sample, predict what might change. Then imagine B makes the vegetables taste more "
                            + "distinct, while C mostly makes the soup sour. Decide which change you would try in the pot first.",
                    "Why leave sample A alone?",
                    "It gives you the original taste for comparison, so you can tell what each change actually did.",
                    "", ""),
            new Lesson("cooking-ratio", "Scale a dressing in your head", "Cooking", PRACTICE, 6, PHONE, TASTE, 2,
                    "Work from a simple recipe ratio and scale it up or down.",
                    "A starting dressing uses 3 parts olive oil to 1 part lemon juice. You can use any consistent "
                            + "measure. A teaspoon batch uses 3 teaspoons oil and 1 teaspoon lemon and makes 4 teaspoons in total.",
                    "Work out the quantities for 2 teaspoons total and for 8 teaspoons total. Then decide which "
                            + "ingredient you would add a little more of for a sharper result.",
                    "To make 8 teaspoons at the same ratio, how many teaspoons of oil and lemon juice do you need, in that order?",
                    "Use 6 teaspoons olive oil and 2 teaspoons lemon juice. For 2 teaspoons total, use 1½ teaspoons oil and ½ teaspoon lemon.",
                    "", "",
                    "6 2|6 and 2|6 then 2|six and two|"
                            + "6 oil 2 lemon|6 oil and 2 lemon|6 tsp oil 2 tsp lemon|6 teaspoons oil and 2 teaspoons lemon|"
                            + "6 teaspoons of oil and 2 teaspoons of lemon juice"),
            new Lesson("cooking-dressing", "Mix and adjust a dressing", "Cooking", PRACTICE, 12, "Olive oil, lemon, bowl and spoon",
                    TASTE, 3, "Make a small dressing and taste your way to a result.",
                    "Put 1 teaspoon lemon juice in a bowl. Add 3 teaspoons olive oil and whisk with a fork or stir vigorously "
                            + "with a spoon. Taste a little. Add a little more lemon or oil to one spoonful at a time so you "
                            + "can compare with the original.",
                    "Choose the version you prefer. If you have a salad ingredient to try it on, taste a bite with each "
                            + "version, then write down what you would make next time.",
                    "If your sample is sharper than you want, which ingredient can soften it?",
                    "A little more olive oil lowers the proportion of lemon juice. Start with a few drops and compare.",
                    "", "", "oil|olive oil|more oil|more olive oil|a little oil|a little olive oil|add olive oil|add more olive oil"),
            new Lesson("history-finland", "Put three dates in Finnish history in order", "History", READ, 8, PHONE, "", 0,
                    "Connect three dates to three changes in Finland's government.",
                    "In 1809, Finland became an autonomous grand duchy within the Russian Empire. In 1906, "
                            + "parliamentary reform established a single-chamber parliament with broad and equal voting rights. "
                            + "On 6 December 1917, Parliament approved the declaration of independence. The reform and the "
                            + "declaration were different events.",
                    "Look away and rebuild the timeline from grand duchy, parliament and independence. For each "
                            + "event, explain what changed in one phrase.",
                    "In what year did parliamentary reform establish the new parliament?",
                    "Parliamentary reform in 1906. Independence was declared in December 1917.",
                    "Read the Finnish Parliament's history",
                    "https://www.eduskunta.fi/en/parliament-and-its-activities/brief-history-of-parliament", "1906|in 1906"),
            new Lesson("history-printing", "Trace two early printed books", "History", READ, 8, PHONE, "", 0,
                    "Compare two histories of movable metal type in one timeline.",
                    "Jikji, a Korean Buddhist work printed in 1377, is the oldest surviving book known to have "
                            + "been printed with movable metal type. Johannes Gutenberg printed his Bible in Mainz around 1455. "
                            + "Movable type uses separate characters that a printer can rearrange into a new page.",
                    "Imagine setting the letters of READ into a line, printing several copies, then rearranging "
                            + "the same pieces to print DEAR. Explain how that differs from carving the whole word as one piece.",
                    "Which surviving book is older?",
                    "Jikji is older. The printer can rearrange the same pieces to make new words or pages.",
                    "Explore the Library of Congress collection",
                    "https://blogs.loc.gov/preservation/2023/05/jikji-gutenberg/", "jikji|the jikji|korean book|the korean book"),
            new Lesson("history-sources", "Read two sides of a tram story", "History", READ, 7, PHONE, "", 0,
                    "Decide what a pair of sources support together.",
                    "Two fictional accounts report that a new tram line opened on the same day. The town "
                            + "newspaper says, “Hundreds came to greet the first tram.” A shopkeeper writes in their diary, "
                            + "“I stayed at the door all afternoon and saw only a small group.” We don't know where either "
                            + "person watched from.",
                    "Name one claim both accounts support and one point they disagree about. Think of a third "
                            + "source you could look for to check the crowd size.",
                    "Can both accounts be accurate even though their crowd estimates differ?",
                    "Yes. They may describe different stops or times. Both say the line opened. A dated photo tied "
                            + "to one stop could add evidence about that location.", "", ""),
            new Lesson("literature-austen", "Spot irony in one sentence", "Literature", READ, 8, PHONE, "", 0,
                    "Compare what the opening of Pride and Prejudice says with what the neighbours actually do.",
                    "The narrator opens with “It is a truth universally acknowledged, that a single man in "
                            + "possession of a good fortune must be in want of a wife.”\n\nIn everyday English, the sentence says "
                            + "that everyone knows a rich unmarried man must want a wife. “In want of” means wanting or needing.\n\n"
                            + "The next paragraph says the families barely know what the man feels. When the wealthy Mr. "
                            + "Bingley rents a house nearby, Mrs. Bennet hopes he will marry one of her daughters. She urges "
                            + "her husband to visit him. Mr. Bennet asks whether Bingley moved there for that purpose. Mrs. "
                            + "Bennet can only say that he might fall in love.",
                    "Finish two sentences in your head: “The narrator makes it sound as if ___ wants a marriage.” "
                            + "“The person we actually see pushing for one is ___.” Then ask what the grand opening makes "
                            + "the neighbours sound like.",
                    "Who clearly wants Mr. Bingley to marry one of the daughters in this scene?",
                    "Mrs. Bennet. She hopes for a match and urges her husband to visit. Mr. Bingley hasn't said "
                            + "what he wants.",
                    "Read Chapter I at Project Gutenberg",
                    "https://www.gutenberg.org/files/1342/1342-h/1342-h.htm",
                    "mrs bennet|mrs. bennet|mrs bennett|mrs. bennett|missus bennet|the mother|the girls mother|their mother|"
                            + "elizabeths mother|the daughters mother"),
            new Lesson("literature-poem", "Collect the images in a poem", "Literature", READ, 7, PHONE, "", 0,
                    "See how a few words can make a landscape move.",
                    "William Wordsworth starts a poem with “I wandered lonely as a cloud”. Soon the speaker "
                            + "sees golden daffodils near a lake and describes them as “Fluttering and dancing in the breeze.” "
                            + "He has moved from comparing himself to a cloud to describing flowers as if they were dancers.",
                    "Picture the first moment and the second. Decide what changes in the scene and invent a fresh "
                            + "comparison for something near you, such as a window reflection or a swinging bag.",
                    "Which action gives the daffodils a human quality?",
                    "They are described as dancing. That makes the flowers seem lively and changes the feeling of the scene.",
                    "Read Wordsworth at Project Gutenberg",
                    "https://www.gutenberg.org/ebooks/12383",
                    "dancing|they dance|they are dancing|dance|the dancing|dancing in the breeze|the flowers are dancing|fluttering and dancing"),
            new Lesson("math-balance", "Balance a simple equation", "Math", PRACTICE, 5, PHONE, EQUATION, 1, "Find the number that makes both sides equal.",
                    "Imagine an equation as a balanced scale. In 2x + 4 = 14, remove 4 from both sides to get 2x = 10. "
                            + "Split both sides in half and find x = 5. You can check by putting 5 back in the original equation.",
                    "Try 3x + 5 = 20 and 4x − 3 = 13. Reverse the addition or subtraction, then divide both sides "
                            + "by the coefficient. Substitute to check.",
                    "What are the two values of x, in order?",
                    "For the first equation x = 5. For the second x = 4. Check 3 × 5 + 5 = 20 and 4 × 4 − 3 = 13.",
                    "", "", "5 and 4|5 4|5, 4|5 then 4|x = 5 and x = 4|x=5 x=4"),
            new Lesson("math-distribute", "Open the brackets and solve", "Math", PRACTICE, 8, PHONE, EQUATION, 2,
                    "Expand a bracket, then undo the operations to solve for x.",
                    "In 3(x + 2), the 3 multiplies x and 2. We get 3x + 6. In 3(x + 2) = 21, that becomes "
                            + "3x + 6 = 21. Subtract 6 from both sides and divide by 3 to find x = 5.",
                    "Solve 2(x + 4) = 18 and 4(x − 1) = 20. Say what each bracket becomes before solving, then "
                            + "put each result into the original equation.",
                    "What are the two values of x, in order?",
                    "The first becomes 2x + 8 = 18, so x = 5. The second becomes 4x − 4 = 20, so x = 6.", "", "",
                    "5 and 6|5 6|5, 6|5 then 6|x = 5 and x = 6|x=5 x=6"),
            new Lesson("math-percent", "Find percentages without a calculator", "Math", PRACTICE, 7, PHONE, "", 0,
                    "Find quick percentages by combining 10%, 5% and 1%.",
                    "To find 15% of 60, start with 10% of 60, which is 6. Half of that is 3, so 5% is 3. "
                            + "Add them to get 9. A 15% discount therefore reduces €60 to €51.",
                    "Try a 15% discount on €80. Then estimate a 12% discount on €50 by splitting 12 into 10 and two "
                            + "1s. Before checking, ask whether both final prices should be lower than the original.",
                    "What prices do you pay after the two discounts, in order?",
                    "€68 after €12 off €80. €44 after €6 off €50.", "", "",
                    "68 and 44|68 44|68, 44|68 then 44|€68 €44|€68 and €44|68 euros and 44 euros"),
            new Lesson("programming-trace", "Follow a variable line by line", "Programming", PRACTICE, 5, PHONE,
                    CODE, 1, "Predict what a tiny Python program prints before running it.",
                    "A variable is a name for a value. In an assignment, work out the value on the right "
                            + "of the equal sign, then store it under the name on the left. Read this top to bottom.\n\n"
                            + "points = 4\npoints = points + 3\npoints = points * 2\nprint(points)",
                    "Track the value after every line. Run the same program in your head again with 5 in the "
                            + "first line. Then change one number to make the original program print 16.",
                    "What does the program print as written, and what if it starts with 5?",
                    "It prints 14, from 4 → 7 → 14. Starting with 5 makes it print 16.", "", "", "14 and 16|14 16|14, 16|14 then 16"),
            new Lesson("programming-decide", "Write a rule for your commute", "Programming", PRACTICE, 8, PHONE,
                    CODE, 2, "Turn an everyday decision into a condition a computer can evaluate.",
                    "Imagine instructions that say “If minutes_left is at least 10, choose a memory lesson. Otherwise, "
                            + "choose five-minute focus.” The boundary is explicit. At 10 minutes, the first rule applies.",
                    "Predict the result for 4, 9, 10 and 12 minutes. Add a separate case for fewer than five "
                            + "minutes, and put that check before choosing a session that takes five.",
                    "Which option does the original rule choose at exactly 10 minutes?",
                    "The memory lesson. At least 10 means 10 or more.", "", "",
                    "memory|memory lesson|a memory lesson|the memory lesson|choose a memory lesson"),
            new Lesson("programming-loop", "Count the short gaps", "Programming", PRACTICE, 9, PHONE,
                    CODE, 3, "Trace a loop that counts gaps a lesson fits into.",
                    "This Python program visits each gap once. It adds one to count whenever the gap is at least 10 minutes.\n\n"
                            + "gaps = [5, 10, 15, 9]\ncount = 0\nfor minutes in gaps:\n    if minutes >= 10:\n        count = count + 1\nprint(count)",
                    "Trace the count after each of the four gaps. Then change the condition to minutes > 10 and do it again.",
                    "What is printed before and after that change?",
                    "The original prints 2, for 10 and 15 minutes. The changed rule prints 1, for 15 minutes only.", "", "", "2 and 1|2 1|2, 1|2 then 1")
    };

    /**
     * Returns the first Lesson in ALL whose id equals the argument, or null when none does. The
     * scan is linear, so its cost grows with the array: finding programming-loop, the last entry,
     * checks all 44 ids. Matching is exact and case-sensitive, so find("music-break") returns the
     * BEAT step 2 lesson while find("Music-Break") returns null.
     */
    static Lesson find(String id) {
        // The catalogue id is the receiver of equals, so a null argument does not throw here;
        // equals(null) is false for every entry and the loop falls through to return null. This
        // holds only while every id in ALL is non-null, which the constructor does not check.
        // Returning inside the loop means that, if two entries ever shared an id, the earlier one
        // in ALL would always win.
        for (Lesson lesson : ALL) if (lesson.id.equals(id)) return lesson;
        // Reached for unknown ids, mistyped ids and null. Callers must check the result before
        // using it, for example before reading fields through one of the tutorial id constants.
        return null;
    }

    /**
     * Blocks instantiation, since every member of Lessons is static and the class exists only as a
     * holder for the catalogue and find.
     */
    private Lessons() {}

    /** one lesson in the catalogue */
    static final class Lesson {
        /**
         * The lookup key used by find, written in ALL as a lowercase hyphenated string such as
         * "everyday-compare-plans". Each id in the current catalogue is distinct, and three of
         * them are also exposed as the tutorial constants above.
         */
        final String id;
        /**
         * Short human-readable heading for the lesson, separate from id; changing a title does not
         * affect find.
         */
        final String title;
        /**
         * Free-text subject label such as "Money", "Music" or "History". It is not tied to
         * pathway: the "History" area contains both the standalone inflation lesson and the
         * Finnish history lesson, and "Music" spans both a pathway and standalone lessons.
         */
        final String area;
        /**
         * Holds READ, WATCH or PRACTICE in every catalogue entry. The constructor stores whatever
         * it receives, so the restriction to these three values comes only from how ALL is
         * written.
         */
        final String kind;
        /**
         * Estimated duration in minutes. Catalogue values run from 5 to 15; the constructor
         * accepts any int, including zero or negatives, without checks.
         */
        final int minutes;
        /**
         * Either the PHONE marker or a free-text list of what is needed, such as "Olive oil,
         * lemon, bowl and spoon". The exact text decides transitFriendly.
         */
        final String materials;
        /**
         * A pathway name, or the empty string for a standalone lesson. Lessons in the same pathway
         * carry the identical string, so grouping them means comparing this field with equals.
         */
        final String pathway;
        /**
         * One-based position inside the pathway, for example 2 for memory-objects. Standalone
         * lessons use 0. The constructor does not check that step and pathway agree, so a
         * non-empty pathway with step 0 would still build.
         */
        final int pathwayStep;
        /**
         * Not a constructor argument: it is true exactly when materials equals the PHONE string,
         * so it cannot drift from materials once the object is built.
         */
        final boolean transitFriendly;
        /**
         * One-sentence statement of what the lesson teaches, separate from the longer content
         * text.
         */
        final String summary;
        /**
         * Main teaching text. It may contain "\n" and "\n\n" breaks, as in the tablature line of
         * guitar-tab and the Python listings of the programming lessons, so anything showing it
         * must keep those breaks for the layout to make sense.
         */
        final String content;
        /**
         * The exercise the learner does after reading content. In several lessons it refers back
         * to a worked example in content, for example trying 16 × 15 after the 18 × 15 example.
         */
        final String practice;
        /**
         * The check question whose model reply is stored in answer. Where acceptedAnswers is
         * non-empty, its variants answer this question, for example "How many sides does a
         * heptagon have?" with "7|seven|7 sides|seven sides".
         */
        final String recall;
        /**
         * Full model answer in sentences, often with the working shown, such as "It prints 14,
         * from 4 → 7 → 14". It is prose, not a short answer list; the short forms are in
         * acceptedAnswers.
         */
        final String answer;
        /**
         * Link text for an outside resource, or the empty string when the lesson has none. In ALL
         * it is empty exactly when resourceUrl is empty.
         */
        final String resourceLabel;
        /**
         * Address of the outside resource, or the empty string. A few include a time offset in the
         * address, such as the drum-pattern video, which starts the link partway through.
         */
        final String resourceUrl;
        /**
         * Short answers to the recall question, separated by "|", or the empty string when the
         * fifteen-argument constructor was used. In the catalogue the variants are written in
         * lowercase, often with apostrophes dropped, for example "you dont press a fret" or "the
         * girls mother". Multi-part answers list their parts in the order the question asks for,
         * as in "14 and 16|14 16|14, 16|14 then 16".
         */
        final String acceptedAnswers;

        /**
         * Constructor for lessons that have no short accepted answers, such as open-ended
         * reflection tasks. It takes every field except acceptedAnswers.
         */
        Lesson(String id, String title, String area, String kind, int minutes, String materials,
               String pathway, int pathwayStep, String summary, String content, String practice, String recall,
               String answer, String resourceLabel, String resourceUrl) {
            // Delegates to the full constructor with an empty acceptedAnswers, so field assignment
            // and the transitFriendly rule live in one place and both constructors always produce
            // the same kind of object.
            this(id, title, area, kind, minutes, materials, pathway, pathwayStep, summary,
                    content, practice, recall, answer, resourceLabel, resourceUrl, "");
        }

        /**
         * Full constructor used for lessons whose recall question has short answers to compare
         * against. Arguments follow the field order, except that transitFriendly is computed
         * rather than passed.
         */
        Lesson(String id, String title, String area, String kind, int minutes, String materials,
               String pathway, int pathwayStep, String summary, String content, String practice, String recall,
               String answer, String resourceLabel, String resourceUrl, String acceptedAnswers) {
            // No argument is checked for null. find depends on id being non-null, and every
            // catalogue entry passes a literal.
            this.id = id;
            this.title = title;
            this.area = area;
            this.kind = kind;
            // Stored as given; the range from 5 to 15 in the catalogue is a convention of ALL, not
            // a rule enforced here.
            this.minutes = minutes;
            this.materials = materials;
            // Stored without checking against pathwayStep; keeping the pair consistent (empty with
            // 0, or a name with a step from 1) is up to whoever writes the entry.
            this.pathway = pathway;
            this.pathwayStep = pathwayStep;
            // PHONE is the receiver of equals, so a null materials yields false instead of
            // throwing. The match is exact: "Phone only" gives true, while "phone only" or "Phone
            // only, headphones" give false.
            transitFriendly = PHONE.equals(materials);
            this.summary = summary;
            this.content = content;
            this.practice = practice;
            // recall and answer are set together and are meant to be read as a question and its
            // reply.
            this.recall = recall;
            this.answer = answer;
            // Label and URL are stored independently; nothing here requires one to be empty when
            // the other is.
            this.resourceLabel = resourceLabel;
            this.resourceUrl = resourceUrl;
            // Stored as the raw pipe-separated string, without splitting or changing case, so any
            // parsing happens wherever this field is read.
            this.acceptedAnswers = acceptedAnswers;
        }
    }
}
