/*
 * Turns a lesson into six coaching strings: a hint, an explanation, a worked example, a follow-up
 * question, its model answer and a "|"-separated list of accepted answers. The only entry point,
 * forLesson, reads just the lesson's id and picks a hand-written Guide by exact string match. Any
 * id without a case falls back to a Guide built from three of the lesson's own fields, with the
 * follow-up parts empty. Guide holds the strings and has no behaviour, so callers read its fields
 * directly. No state is shared between calls, and each call builds a new Guide.
 */
package com.quadalio.app;

/**
 * Has only static members. It is final and has a private constructor, so it is never subclassed or
 * instantiated, and forLesson is its only operation.
 */
final class LessonCoach {
    /**
     * Empty and private, so the class is used only through the static forLesson.
     */
    private LessonCoach() {
    }

    /**
     * Returns a new Guide on every call and caches nothing, so two calls for the same lesson give
     * equal content in distinct objects. A null lesson throws NullPointerException at the field
     * access. A null id throws it when the String switch hashes the value. Ids match
     * case-sensitively and in full, so "Focus-start", or "focus-start" with a trailing space,
     * falls to the default branch.
     */
    static Guide forLesson(Lessons.Lesson lesson) {
        // A String switch compares by hashCode and then equals, so an id must equal a case label
        // exactly. Every case returns, so no case falls through to the next. Each hand-written
        // case passes six arguments in Guide's constructor order: hint, explanation, example,
        // follow-up question, follow-up answer, accepted answers. All six are Strings, so the
        // compiler cannot catch two of them given in the wrong order.
        switch (lesson.id) {
            // The accepted-answers argument is empty here, so this follow-up comes with no list of
            // exact responses. The model answer itself says the particular word can change.
            case "focus-start":
                return new Guide(
                        "Find a way to acknowledge the thought in one word.",
                        "Suppose you think of laundry while studying a spot of light on the window. Calling it “laundry” acknowledges the thought. Look back at the spot and notice its edges. The skill is the return, which you can practise each time your attention moves.",
                        "While reading, the thought “check the weather” comes up. Name it “weather”, then put your eyes back on the sentence.",
                        "You notice you started planning dinner during the exercise. What will you do next?",
                        "You could think “dinner”, then return to the object and notice a new detail. The particular word can change.",
                        ""
                );
            // The accepted list is one string whose alternatives are separated by "|". Here it
            // holds six ways of giving the octagon answer, from "8" to "it has eight sides". This
            // class stores the string as given and never splits it, so the list only has to agree
            // with the model answer "Eight".
            case "retrieve-lesson":
                return new Guide(
                        "The number is between those for a hexagon and an octagon.",
                        "First, give the name a little time to bring up a number. Then check it. A heptagon has seven sides. If you guessed six, you now know exactly what to practise again. Correcting the mix-up finishes that attempt at retrieval.",
                        "Think of how many days are in a leap year, then check. A leap year has 366 days. Try again later with the question alone.",
                        "Without looking back, how many sides does an octagon have?",
                        "Eight. The prefix oct- can remind you of the eight arms on an octopus.",
                        "8|eight|8 sides|eight sides|it has 8 sides|it has eight sides"
                );
            // The accepted list is empty again. The follow-up asks which image was hardest to
            // recall, and the model answer is phrased as an example rather than one expected
            // reply.
            case "memory-objects":
                return new Guide(
                        "Replay the route you imagined and pause at each stop. Look for an object interacting with that place.",
                        "Compare the objects and stops you remembered with the pairings in your notes. In the example, the scarf tangles around the bike rack and the book sits in the shop window. An unusual image at a distinct place makes a useful cue for whichever object you chose.",
                        "Picture a giant spoon on your doormat and a tomato perched on the stair rail. Walk through those two spots mentally and see which items appear.",
                        "Which image on your route was hardest to recall? How could you make it more memorable?",
                        "For example, picture a balloon so large it pulls the tram stop sign into the air. Make your own tricky pairing move or interact with the landmark.",
                        ""
                );
            // Text-only case with no accepted answers. The example moves the schedule (learn
            // Thursday, try Friday and Sunday), so the explanation's two-review pattern reappears
            // with different days.
            case "space-reviews":
                return new Guide(
                        "Give yourself two separate chances to remember the fact after Monday.",
                        "Learn the fact on Monday and cover it. Try to recall it Tuesday, check your answer, then give it another go later in the week. On Thursday you can see what stayed with you. The days are flexible. A review that feels hard can move sooner.",
                        "Learn Thursday that a dodecagon has twelve sides. Try answering that question Friday and Sunday.",
                        "You learned something on Tuesday. Choose two later review days and say what you'll do first at each review.",
                        "For example, try Wednesday and Saturday. Start each time by answering without looking, then check and correct your answer.",
                        ""
                );
            // The explanation's timing chain runs 08:42 plus 18 minutes to 09:00, plus a
            // four-minute walk to 09:04, leaving three minutes before 09:07. The follow-up changes
            // the walk to five minutes, so 09:00 + 5 = 09:05 and 09:07 − 09:05 = 2. That 2 matches
            // every entry in the accepted list ("2", "two", "2 min" and so on).
            case "working-memory":
                return new Guide(
                        "Find arrival time before thinking about the walk or second train.",
                        "From 08:42 to 09:00 is 18 minutes, so the train arrives at 09:00. The four-minute walk ends at 09:04. The difference between 09:04 and 09:07 is three minutes. Solving those pieces one at a time gives you one result to hold at each step.",
                        "If a bus arrives at 10:01 and the walk takes five minutes, you're at the next stop at 10:06. A bus leaving at 10:09 gives you three minutes there.",
                        "Using the original train, how many minutes would you have if the walk took five minutes?",
                        "Two minutes. You reach the second platform at 09:05 and the train leaves at 09:07.",
                        "2|two|2 min|2 minutes|two minutes"
                );
            // No accepted answers. The follow-up asks why an event matters to the story, and the
            // model answer gives a reason rather than a single token.
            case "reading-recall":
                return new Guide(
                        "The sign and the apron gave Leena different kinds of information.",
                        "The sign expresses a schedule. Leena has seen the sign up when the bakery stayed dark, so she learned to look for a sign of work actually happening. The flour on the apron is evidence that the baker is there. Even with the lights off and the sign gone, that evidence gives her a reason to wait.",
                        "A library poster lists its opening hours. After seeing a window light come on each time the librarian arrives, you start using the light as a clue.",
                        "Why does the baker turning the key matter to the story?",
                        "It confirms Leena's expectation. The clue gave her a good reason to wait, and the baker's arrival shows what that choice led to.",
                        ""
                );
            // The split for multiplying by 15 is n × 10 plus half of that. For the follow-up, 14 ×
            // 10 = 140 and half of it is 70, so 140 + 70 = 210. The accepted list has the bare
            // number, two spelled-out forms and the full sentence "140 plus 70 equals 210".
            case "reading-problem":
                return new Guide(
                        "Multiply by 10 first. Half of that product is what you get from multiplying by 5.",
                        "For 16 × 15, split 15 into 10 + 5. Sixteen tens are 160 and sixteen fives are 80, for 240. With 24, the same pieces are 240 and 120, for 360. Both problems use the same split, and only the number being multiplied changes.",
                        "To find 12 × 15, add 120 and 60 to get 180.",
                        "Use the same split to work out 14 × 15.",
                        "210. Adding 140 and 70 gives the full product.",
                        "210|two hundred ten|two hundred and ten|140 plus 70 equals 210"
                );
            // Because 2(x + 4) expands to 2x + 8 and addition commutes, the accepted list covers
            // both term orders, "2x+8" and "8 + 2x", with spacing and worded variants. Each
            // alternative is a literal string, so a form such as "2x+ 8" matches none of them.
            case "change-strategy":
                return new Guide(
                        "Check which terms the outside 2 has reached.",
                        "The brackets group x and 3. The instruction is to double the whole group, so double x and double 3, giving 2x + 6. The original slip happened at the 3. A useful next attempt is to practise applying the multiplier to each term in a different set of brackets.",
                        "In 3(x + 2), make one product for x and one for 2. The result is 3x + 6.",
                        "Expand 2(x + 4) using that strategy.",
                        "2x + 8. The 2 multiplies x and 4.",
                        "2x+8|2x + 8|2x plus 8|2 x plus 8|8+2x|8 + 2x|8 plus 2x"
                );
            // The model answer picks the pair that follows ring in the explanation's pattern
            // thumb, index, ring, middle. The accepted list names that ring-to-middle pair in six
            // phrasings, including "from ring to middle".
            case "practice-better":
                return new Guide(
                        "Check the first step where your tapping differs from the target.",
                        "The pattern goes thumb, index, ring, middle. Index is already in the right place. The next tap should be ring, so repeat the index-to-ring change several times slowly. When those two taps feel clear, add the other fingers back and see whether the full pattern improves.",
                        "If a melody often jumps from note 2 to note 4, slow down and practise note 2 followed by note 3 a few times.",
                        "Suppose index to ring is easy now, but you get stuck after ring. Which new pair would you practise?",
                        "Ring to middle. It targets the new place where the pattern breaks.",
                        "ring to middle|ring finger to middle finger|ring and middle|ring finger and middle finger|ring middle|from ring to middle"
                );
            // No accepted answers. The follow-up asks learners to write their own plan, and the
            // model answer gives one sample plan with a cue and an action.
            case "plan-study":
                return new Guide(
                        "Look for the plan that tells you what to do at a specific moment.",
                        "When you sit down on the tram you already know to solve a single equation. You also know when it's done. A broad aim like improving your maths still leaves you to pick a task when the time comes.",
                        "“After I plug in my phone tonight, I'll recall one thing from today's history lesson.” A clear cue and one action make it easy to try.",
                        "Write a plan for the start of your next break. Include a cue and one action.",
                        "For example, when I put down my bag at lunch, I'll tap the four-beat pattern once. Check that your own plan says when to begin and what to do.",
                        ""
                );
            // The explanation traces the equation: 3x + 2 = 17, subtract 2 to get 3x = 15, divide
            // by 3 to get x = 5. The follow-up asks only about the queue evidence, so no accepted
            // list is given.
            case "exam-two-questions":
                return new Guide(
                        "Undo the +2 in the equation. For the queue, look for something else that changed.",
                        "Subtract 2 from both sides of 3x + 2 = 17 to get 3x = 15, then divide by 3. That gives x = 5. For the queue, the desk did move first, but fewer visitors can also mean a shorter queue. To isolate the effect of the location, compare times with similar visitor numbers.",
                        "If café queues shrink in the same week that the café adds a till and fewer people visit, both changes could explain shorter queues.",
                        "What evidence would make the case for moving the desk stronger?",
                        "You could compare queue lengths on similar days with roughly the same visitor numbers before and after the move. This makes the two situations easier to compare.",
                        ""
                );
            // Text-only case. The example shows the missing step for 2x = 10 as "divide both sides
            // by 2" before x = 5.
            case "exam-question":
                return new Guide(
                        "Imagine showing the work to someone who only knows your final answer.",
                        "When the question asks you to justify a result, the reader needs to see what connects it to the facts or the rule you started from. Find the first step that feels like a jump. State what you did and why it works, then try that step again on another question.",
                        "For 2x = 10, add “divide both sides by 2” before x = 5. That one line explains the move.",
                        "You wrote the right date on a history question asking why an event mattered. What should you add?",
                        "Explain what changed and link the change to the event. For example, a reform can change who gets represented or who gets to vote.",
                        ""
                );
            // The explanation counts one bar as kick on 1 and 3 and clap on 2 and 4. After beat 4
            // the loop returns to beat 1, which all six accepted forms name, from "1" to "first
            // beat".
            case "music-beat":
                return new Guide(
                        "Say four even numbers while alternating kick and clap, starting with a kick.",
                        "Count through one bar. One is kick, two is clap, three is kick, and four is clap. Start the next bar at one and keep the same gap between four and one that you had between any two beats. The beat tells you when the sound lands.",
                        "Try clapping on two and four while your foot keeps all four beats. Your foot marks the steady pulse between claps as well.",
                        "Which beat comes immediately after beat 4 when the pattern loops?",
                        "Beat 1 of the next bar. The loop keeps moving at the same pace.",
                        "1|one|beat 1|beat one|the first beat|first beat"
                );
            // Taps on 1 and 3 in a four-beat bar give two sounds. The accepted list allows "2" and
            // "two", alone or followed by "sounds" or "taps".
            case "music-break":
                return new Guide(
                        "Say each count aloud and pick out just the places with a tap.",
                        "The taps land on 1, 2, the and after 2, and 4. That's four sounds. Beat 3 still takes its place in the count. Keeping that slot helps you come in on 4 at the right time.",
                        "Tap on 1 and 4 only. Count through 2 and 3 as usual so the two taps stay three beats apart.",
                        "If you tap only on 1 and 3, how many sounds are in one bar?",
                        "Two. You count all four beats and make a sound on just two of them.",
                        "2|two|2 sounds|two sounds|2 taps|two taps"
                );
            // The follow-up refers to the example's bars, kick–clap–kick–clap and
            // kick–clap–kick–kick, which differ only on beat 4. So the accepted forms all name
            // beat 4, not beat 3, where the explanation's own bars A and B differ.
            case "music-loop":
                return new Guide(
                        "Compare the bars one beat at a time.",
                        "The first, second and fourth sounds stay the same. On beat 3, A has a kick and B has a silent beat. Leave the whole beat's worth of space before the final clap. That small change adds variation and keeps both bars the same length.",
                        "Try kick–clap–kick–clap followed by kick–clap–kick–kick. Both bars have four beats, and the last sound changes.",
                        "In the new example, which beat changes sound between the two bars?",
                        "Beat 4. A ends with a clap and B ends with a kick.",
                        "4|four|beat 4|beat four|the fourth beat|fourth beat"
                );
            // The example's second phrase, high–middle–low–high, ends on high. The accepted list
            // has "high" with "note" and "pitch" variants, with and without "the".
            case "music-melody":
                return new Guide(
                        "Keep the two endings apart by reciting just their last pitches.",
                        "Say low, middle, high twice. The first time continue to middle. The second time continue all the way to low. Repeating the first three pitches lets the ear recognise the pattern. Changing its last pitch gives the second phrase a different ending.",
                        "Compare high–middle–low–middle and high–middle–low–high. These share the beginning and offer two endings of their own.",
                        "In that example, which pitch ends the second phrase?",
                        "High. The first phrase ends on middle.",
                        "high|high note|high pitch|the high note|the high pitch"
                );
            // The tab 2–0 means fret 2, then the open string, so the second note is open high E.
            // At ten alternatives this is the longest accepted list. It includes the digit "0" and
            // "zero" as well as phrases that name the string.
            case "guitar-tab":
                return new Guide(
                        "The line chooses a string. What does the smallest number ask your fretting hand to do?",
                        "Stay on high E because all four numbers are on its line. Play the first note without pressing a fret. Next press at fret 3, then at fret 1. Lift your finger for the last note so the string can ring open again.",
                        "Tab on the B string reading 1–0 means press fret 1 on B, then lift your finger and play B open.",
                        "Read the pattern 2–0 on high E. What do you play second?",
                        "Play the high E string open. Zero always means that string is open.",
                        "open|open e|open high e|high e open|the open string|open string|open high e string|high e string open|0|zero"
                );
            // In 0–3–1–0 the open string is played at the first and last positions, so the count
            // is two. "twice" and "2 times" are accepted alongside the numeric and spelled forms.
            case "guitar-notes":
                return new Guide(
                        "Aim for the wood near the metal fret wire.",
                        "The fret wire marks the point where the string needs to stop. With your finger on the headstock side close to the wire, a modest amount of pressure can hold it there. Try one note with your finger farther away and again a little closer. Keep the position that rings clearly.",
                        "On fret 1, place your finger just to the headstock side of the first wire. Listen, then move your finger a tiny amount and listen again.",
                        "In the pattern 0–3–1–0, how many notes are played with the string open?",
                        "Two. The first and final zeros both call for the open string.",
                        "2|two|2 notes|two notes|2 times|twice"
                );
            // The follow-up sets one square apart by its position, so the accepted answers cover
            // spacing, space, distance, isolation and position, with and without articles.
            case "art-emphasis":
                return new Guide(
                        "Compare the one circle with the five around it.",
                        "The circles have the same shape and roughly the same size. In B, one has a different degree of lightness. That difference gives your eye a place to land. A designer can choose that spot by changing just one feature and holding the others steady.",
                        "Among five equally dark triangles, make one much larger. Size becomes the clue that singles it out.",
                        "Six squares are the same size and colour, but one is placed alone on the far right. Which feature draws attention to it?",
                        "Spacing. Giving the square more room makes it stand out from the group.",
                        "spacing|space|the space|isolation|its position|position|the spacing|the distance|distance"
                );
            // Rotating the spoon to point at the mug makes the mug the end of its line. The four
            // accepted forms add "the" and "ceramic" to "mug".
            case "art-compare":
                return new Guide(
                        "Which object in B can you imagine tracing like an arrow?",
                        "The mug and orange are separated by blank space in B. The spoon introduces a line across part of that space. Follow the line from handle to tip and it leads toward the orange. If you remove it, blank space still separates the objects and the eye has a different path.",
                        "A pencil angled toward a book can act as a line leading your gaze to the title.",
                        "If you rotate the spoon so it points toward the mug, which object becomes the likely end of that path?",
                        "The mug. The spoon's angle changes where its line leads.",
                        "mug|the mug|ceramic mug|the ceramic mug"
                );
            // Lowering your eye toward the rim flattens the oval. The eight accepted answers are
            // variants of shallower, including "less tall" and "more shallow".
            case "art-still-life":
                return new Guide(
                        "Imagine looking down at the mug from directly above.",
                        "From above you see most of the opening. As you lower your eyes toward its edge, the front and back of the rim appear closer together. Keep the width and make the oval shallower. That change lets the sketch show your viewing angle.",
                        "Look at a plate from the side and then from above. Its circle appears narrow from the side and closer to a circle from above.",
                        "If you lower your eye level close to the rim, should the oval become taller or shallower?",
                        "Shallower. The front and back edges appear closer together.",
                        "shallower|flatter|narrower|thinner|shorter|a shallower oval|more shallow|less tall"
                );
            // Text-only case. The explanation keeps sample A unchanged as the reference and
            // changes one ingredient in each of B and C, so each comparison with A shows a single
            // effect.
            case "cooking-taste":
                return new Guide(
                        "Consider what you can learn by tasting an unchanged spoonful again.",
                        "Sample A lets you remember what the original soup tastes like right now. Compare B to A to find the effect of a little salt. Compare C to A to find the effect of a little lemon. When B makes the vegetables clearer and C adds too much sourness, B gives you a useful first adjustment to try.",
                        "Take three small portions of yogurt. Keep one plain, add syrup to the second and cinnamon to the third. Compare each new flavour to the plain yogurt.",
                        "Why add one ingredient per test spoonful?",
                        "Then each difference has one clear explanation. Adding both at once combines their effects.",
                        ""
                );
            // Three parts oil to one part lemon makes four parts. For 12 teaspoons each part is 3,
            // giving 9 of oil and 3 of lemon. For the follow-up's 16 teaspoons each part is 4, so
            // lemon is 4. The accepted list includes unit forms such as "4 tsp" and "4 teaspoons
            // of lemon juice".
            case "cooking-ratio":
                return new Guide(
                        "The whole batch has four equal parts, and you want twice that amount.",
                        "Three measures of oil plus one of lemon makes four. To make eight while preserving the balance, double both ingredients. Oil becomes six measures and lemon becomes two. Six plus two is eight, and six is still three times two.",
                        "For twelve teaspoons total, each of the four parts is worth three teaspoons. That gives nine teaspoons oil and three teaspoons lemon.",
                        "How many teaspoons of lemon juice would you use for 16 teaspoons of dressing at that ratio?",
                        "Four. There are four equal parts in the whole recipe, and one of them is lemon.",
                        "4|four|4 teaspoons|four teaspoons|4 tsp|4 tsp lemon|4 teaspoons of lemon juice"
                );
            // The example's shares: 1 lemon in 3 + 1 = 4 parts is a quarter, and one extra
            // teaspoon of oil makes it 1 in 5. The follow-up asks for a sharper taste instead, so
            // the accepted answers name lemon or lemon juice.
            case "cooking-dressing":
                return new Guide(
                        "Which ingredient reduces the fraction of the sample that is lemon?",
                        "If a spoonful is too sharp, a little more oil makes the lemon a smaller share of the same spoonful. Stir the changed sample and taste it alongside the original to check whether the adjustment helped. Start small so you can keep control of the balance.",
                        "At three teaspoons oil to one lemon, lemon is one quarter of the total. With one extra teaspoon of oil, lemon is one fifth.",
                        "Which ingredient would you add a few drops of for a sharper taste?",
                        "Lemon juice. Start with a few drops, stir, and compare it with the original.",
                        "lemon|lemon juice|more lemon|more lemon juice|a little lemon juice"
                );
            // The year gap is 1917 − 1906 = 11, accepted as "11" or "eleven", alone or followed by
            // "years".
            case "history-finland":
                return new Guide(
                        "The new parliament belongs between the start of the grand duchy and independence.",
                        "In 1809 Finland became an autonomous grand duchy in the Russian Empire. The reform in 1906 changed how Finland chose its parliament and who could vote, while Finland was still part of the Empire. The 1917 declaration changed Finland's status as a country. Connect each date to the kind of change it marks.",
                        "Think of two labels on a timeline. One marks a change to who elects representatives. The other marks a country declaring independence. They answer different questions.",
                        "How many years separate the year of parliamentary reform and the year of the independence declaration?",
                        "Eleven years. Subtract 1906 from 1917.",
                        "11|eleven|11 years|eleven years"
                );
            // The follow-up contrasts separate letter stamps with a stamp carved as one word. All
            // seven accepted phrasings name the separate stamps.
            case "history-printing":
                return new Guide(
                        "Check which of the dates comes first.",
                        "Jikji was printed in 1377. The Gutenberg Bible was printed around 1455, nearly eight decades later. Both are examples of movable metal type. Jikji is the oldest surviving book known to be made with it. The word surviving matters because this tells us about known books we still have.",
                        "Four separate stamps for R, E, A and D can print READ today and DEAR tomorrow. A stamp carved as one word keeps its letters in one order.",
                        "Which is easier to reuse for a new word, four separate letter stamps or a stamp carved as the word READ?",
                        "The separate letter stamps. You can lift each piece and move it into a new position.",
                        "letter stamps|separate stamps|separate letter stamps|four separate letter stamps|individual stamps|the separate stamps|the separate letter stamps"
                );
            // No accepted answers. The model answer describes what to look for, a reliable date
            // and location, rather than giving one word.
            case "history-sources":
                return new Guide(
                        "Ask what each person could actually see from where they stood.",
                        "Both sources say there was an opening. Their crowd sizes differ, but their views may cover different places and times. The shopkeeper reports what they saw from the doorway during one afternoon. The newspaper may refer to the busiest stop. Compare accounts of the same place and time before judging whether they disagree about the same crowd.",
                        "You see a quiet platform at 14:00, and a friend sees that platform full at 17:00. The two observations can fit one day.",
                        "You find a picture of a crowded stop without a date or address. What detail would you look for before using it?",
                        "Look for a reliable date and location, such as a photographer's caption, before linking the photo to a particular part of the tram opening.",
                        ""
                );
            // This is the only case whose explanation embeds "\n\n", separating three numbered
            // steps into paragraphs when the text is shown as is. The accepted list is written
            // entirely in lower case, though the model answer capitalises the name it contains.
            case "literature-austen":
                return new Guide(
                        "Watch who speaks up in the scene. Whose wish do we actually hear?",
                        "1. Read the opening at face value. It says the rich unmarried man wants a wife, and it presents this as something everyone knows.\n\n2. Check that against the scene. The families barely know his wishes. Mrs. Bennet hears about his money, imagines a match for one of her daughters and urges her husband to visit. The person doing the hoping is Mrs. Bennet.\n\n3. Put those readings side by side. The narrator attributes the wish to the man. The scene reveals the family's wish. That reversal is the irony. Austen, the author, gives the narrator an air of absolute confidence so readers can hear how the neighbours turn their own hopes into supposed facts.",
                        "You buy a bag of chips for yourself. A hungry friend says to the table, “Everybody knows someone who buys chips is desperate to share.” On the surface the line is about what you want. The friend is the one who wants chips. The mismatch makes the line ironic.",
                        "A narrator says, “Anyone with a window seat is surely longing to swap.” Leah is reading happily by the window. Sam, sitting by the aisle, keeps asking to trade. Who actually wants to swap?",
                        "Sam wants to swap. The narrator made it sound like Leah's wish, while the scene shows Sam asking. This is the same reversal in a new setting.",
                        "sam|sam does|sam wants to swap|sam wants to trade|the person in the aisle|the person in the aisle seat|the aisle passenger"
                );
            // Option A is the personification. The accepted answers are "a", "option a", the
            // quoted sentence with or without "the", and its verb "winked", all in lower case like
            // the other lists.
            case "literature-poem":
                return new Guide(
                        "Think of a verb in the poem that you would also use for a person moving to music.",
                        "Wind makes the daffodils sway. Choosing the word dancing brings people and rhythm to mind. Describing a nonhuman thing with a human action is a kind of personification. Earlier the speaker compares himself to a cloud, which is a simile. Each description lets you imagine the movement in a different way.",
                        "“The curtains waved hello” gives the curtains a human gesture. “The curtains moved like sails” compares their motion to the motion of sails.",
                        "Which example gives an object a human action? A: The windows winked. B: The windows shone like coins.",
                        "A. Winking is a human action given to the windows. B uses a comparison to describe their shine.",
                        "a|option a|the windows winked|windows winked|winked"
                );
            // For the follow-up, add 2 to 5x − 2 = 18 to get 5x = 20, then divide by 5 to get x =
            // 4. Accepted forms include the bare number, the spelled number and several ways of
            // writing x = 4.
            case "math-balance":
                return new Guide(
                        "Move the constant out of the way by applying its inverse on both sides.",
                        "Start with 3x + 5 = 20. Subtract 5 on both sides and you're left with 3x = 15, so division by 3 gives x = 5. In 4x − 3 = 13, add 3 on both sides to get 4x = 16, then divide by 4. To check, replace x with the result in each original equation.",
                        "Solve 2x + 6 = 14 by subtracting 6 to get 2x = 8, then dividing by 2 to get x = 4.",
                        "Now solve 5x − 2 = 18. What is x?",
                        "x = 4. Add 2 to both sides to get 5x = 20. Divide by 5 and check that 20 minus 2 is 18.",
                        "4|four|x4|x 4|x = 4|x equals 4|x equals four"
                );
            // 5(x − 2) = 35 expands to 5x − 10 = 35. Adding 10 gives 45, and dividing by 5 gives
            // 9, which matches the accepted list's bare, spelled and x-prefixed forms.
            case "math-distribute":
                return new Guide(
                        "Apply the multiplier to both terms inside each bracket.",
                        "The first equation expands to 2x + 8 = 18. Subtract 8 and divide by 2 to get x = 5. The second expands to 4x − 4 = 20 because four times minus one is minus four. Add 4 and divide by 4 to get x = 6. Try substituting one value into the unexpanded equation.",
                        "In 3(x − 2) = 12, expanding gives 3x − 6 = 12. Adding 6 gives 3x = 18 and division gives x = 6.",
                        "Try 5(x − 2) = 35. What is x?",
                        "x = 9. Five multiplies x and minus two, giving 5x − 10 = 35. After adding 10, divide 45 by 5.",
                        "9|nine|x9|x 9|x = 9|x equals 9|x equals nine"
                );
            // The discounts are built from 10% pieces: 15% of €80 is 8 + 4 = 12, leaving €68. For
            // the follow-up, 10% of €45 is €4.50, doubled to €9, and €45 − €9 = €36. The accepted
            // list has no euro sign, only "36" and worded forms.
            case "math-percent":
                return new Guide(
                        "First calculate how much you save. Then subtract the saving from the original price.",
                        "Ten percent of €80 is €8. Five percent is half of that, €4. The €12 saving leaves €68. For €50, ten percent is €5 and one percent is 50 cents. Two lots of 50 cents add €1, so the €6 saving leaves €44.",
                        "For 15% off €40, combine €4 and €2. You save €6 and pay €34.",
                        "What do you pay for a €45 item with 20% off?",
                        "€36. Ten percent is €4.50, so twenty percent is €9. Subtract €9 from €45.",
                        "36|36 euros|36 euro|thirty-six euros|thirty six euros|thirty-six|thirty six"
                );
            // Each assignment replaces the old value. Starting at 6, points + 3 stores 9 and then
            // points × 2 stores 18, the value the list accepts.
            case "programming-trace":
                return new Guide(
                        "After each assignment, replace the old value with the new one.",
                        "Points starts as 4. Evaluate points + 3 using that 4 and store 7. Then evaluate points × 2 using 7 and store 14. Printing reads the latest value. With 5 the same updates give 8, then 16.",
                        "Start with points = 10 and then set points = points − 1. Printing points now shows 9.",
                        "What would the original program print if it started with 6?",
                        "18. Add 3 to get 9, then double 9.",
                        "18|eighteen|prints 18|it prints 18"
                );
            // This is a boundary case. With the new first check, fewer than five minutes means
            // skip, and four is below five, so the session is skipped. Eight phrasings of skipping
            // or doing nothing are accepted.
            case "programming-decide":
                return new Guide(
                        "Check whether ten itself meets the condition.",
                        "The rule asks whether the time is greater than or equal to ten minutes. Exactly ten passes, so the memory lesson is selected. Times below ten go to the second branch. To handle very short gaps, first check whether there's time for even the shortest session.",
                        "If a game says “at least 5 points to advance”, someone with exactly 5 points advances.",
                        "Add the new first check. If there are fewer than five minutes, skip. What should now happen with exactly four minutes?",
                        "Skip the learning session for this gap. Four meets the first condition, so the remaining choices are left for other gaps.",
                        "skip|skip it|skip the session|skip learning|skip the learning session|no session|do nothing|skip this gap"
                );
            // The inclusive rule counts gaps of at least ten, so for 5, 10, 15, 9 it counts 10 and
            // 15, giving 2. Appending another 10 adds one, so the program prints 3, accepted as
            // "3", "three" or with "prints".
            case "programming-loop":
                return new Guide(
                        "Compare what happens to the gap of exactly ten minutes under each rule.",
                        "The list visits 5, 10, 15 and 9. With the inclusive rule, the count goes 0, 1, 2, 2. With the strict rule, it goes 0, 0, 1, 1. Ten is the only item for which the test changes.",
                        "Try the same two rules on 8, 10 and 11. The inclusive one counts both 10 and 11, and the strict one counts only 11.",
                        "Restore the original rule and append one more gap of exactly 10 minutes. What would the program print?",
                        "3. Both ten-minute gaps count, as does the fifteen-minute gap.",
                        "3|three|prints 3|it prints 3"
                );
            // Any id without a case, including a new lesson, lands here instead of raising an
            // error. A new lesson therefore gets a Guide without any change to this class, though
            // only from its own fields.
            default:
                // Maps lesson.practice to hint, lesson.answer to explanation and lesson.content to
                // example, and leaves the three follow-up fields as empty strings. The constructor
                // stores values as given, so a null in any of those lesson fields becomes a null
                // in the matching Guide field.
                return new Guide(lesson.practice, lesson.answer, lesson.content, "", "", "");
        }
    }

    /**
     * A plain value holder: all six fields are final and assigned once in the constructor, so a
     * Guide never changes after it is built. The fields are package-private and read directly; the
     * class declares no accessors, equals or hashCode.
     */
    static final class Guide {
        final String hint;
        final String explanation;
        final String example;
        final String followUpQuestion;
        final String followUpAnswer;
        /**
         * Holds all accepted alternatives as one "|"-separated string, not as a list. Cases with
         * no list pass an empty string here.
         */
        final String followUpAcceptedAnswers;

        /**
         * Stores each argument as given, with no check for null or empty values. Every case in
         * forLesson depends on this parameter order, and nothing detects swapped arguments.
         */
        Guide(String hint, String explanation, String example, String followUpQuestion, String followUpAnswer, String followUpAcceptedAnswers) {
            this.hint = hint;
            this.explanation = explanation;
            this.example = example;
            this.followUpQuestion = followUpQuestion;
            this.followUpAnswer = followUpAnswer;
            this.followUpAcceptedAnswers = followUpAcceptedAnswers;
        }
    }
}
