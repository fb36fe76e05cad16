/*
 * Holds a fixed array of multiple-choice and reflective practice questions and picks which one to
 * offer next. find looks a question up by its plain id, while next checks completion through
 * activityId, which adds a "quick:" prefix, so the completed set given to next must hold those
 * prefixed forms. next walks the array once in circular order, starting after the current
 * question, and keeps the first candidate with the highest score.
 */
package com.quadalio.app;

import java.util.Set;

/**
 * Fixed bank of quick practice questions. Every question has a stable identifier.
 */
final class QuickPractice {
    /**
     * One practice item: a prompt, three answer options in every entry of QUESTIONS, the index of
     * the right option, and an explanation of the answer.
     */
    static final class Question {
        /**
         * Plain identifier, distinct across QUESTIONS; find and next compare it with equals, so it
         * is case-sensitive.
         */
        final String id;
        /**
         * Category label that next matches exactly against recentTopics; several questions share
         * one, such as "Math" and "Reading".
         */
        final String topic;
        final String prompt;
        /**
         * Reasoning behind the answer; for the reflective entry it weighs the options instead of
         * naming one.
         */
        final String explanation;
        /** Zero-based answer index, or -1 for a reflective prompt. */
        final int correct;
        /**
         * Answer texts in display order; correct indexes into this array, which is stored as
         * passed by the varargs call.
         */
        final String[] options;

        Question(String id, String topic, String prompt, String explanation, int correct,
                 String... options) {
            this.id = id;
            this.topic = topic;
            this.prompt = prompt;
            this.explanation = explanation;
            this.correct = correct;
            this.options = options;
        }

        /**
         * Prefixed form, e.g. "quick:equation", which next looks up in the completed-id set.
         */
        String activityId() { return "quick:" + id; }
        /**
         * Any negative correct marks a reflective question; in QUESTIONS only "chips" uses -1,
         * leaving none of its options marked right.
         */
        boolean reflective() { return correct < 0; }
    }

    /**
     * Order matters: next searches from the position after the current question, so among equal
     * scores the entries just after it win. Each correct index names the option the explanation
     * supports, e.g. "equation" gives x = 5 at index 1 and "everyday-payment-plan" gives 12 × 25 +
     * 15 − 240 = 75 at index 1.
     */
    static final Question[] QUESTIONS = {
            new Question("tram-change", "Math",
                    "Your tram leaves at 08:42 and takes 18 minutes. It takes 4 minutes to walk to your next stop. Can you catch the 09:07 bus?",
                    "You arrive at 09:00 and finish walking at 09:04, three minutes before the bus leaves.", 2,
                    "No, I would be 1 minute late", "Yes, with 7 minutes to spare",
                    "Yes, with 3 minutes to spare"),
            new Question("blank-page", "Memory",
                    "You studied a definition yesterday. What's a good first move to see whether you remember it?",
                    "Trying to produce the definition before you look gives you a useful test. Compare your version with the original afterward.", 1,
                    "Reread it twice", "Explain it from memory", "Copy the definition word for word"),
            new Question("chips", "Literature",
                    "You buy a bag of chips. A hungry friend says, \u201CEveryone knows people buy chips because they want to share.\u201D How would you read the remark?",
                    "It could be an indirect request, a joke, or a bit of both. The friend\u2019s hunger makes the request plausible. Their tone and your relationship could change how the line comes across.", -1,
                    "An indirect request", "A playful joke", "It depends on the tone"),
            new Question("dressing", "Cooking",
                    "A dressing uses 3 parts oil to 1 part lemon juice. You have 2 teaspoons of lemon juice. How much oil keeps the same ratio?",
                    "Doubling the lemon juice means doubling the oil too. Two groups of three teaspoons give six teaspoons.", 2,
                    "3 teaspoons", "5 teaspoons", "6 teaspoons"),
            new Question("desk-beat", "Music",
                    "You count a four-beat bar aloud: 1, 2, 3, 4. You tap only on beats 2 and 4. Which pattern describes what you hear?",
                    "Keep counting the silent beats. Your taps land in positions two and four, so each silent beat is followed by a tap.", 1,
                    "Tap, rest, tap, rest", "Rest, tap, rest, tap", "Rest, rest, tap, tap"),
            new Question("focus-point", "Art",
                    "You want people to notice the subject of your drawing first. Which detail is most likely to draw the eye to it?",
                    "A strong light\u2013dark contrast gives the eye a clear place to land. Quieting the surrounding detail makes that choice easier to see.", 2,
                    "Add equally sharp detail everywhere", "Make the background busier than the subject",
                    "Give the subject the strongest contrast"),
            new Question("boundary-check", "Programming",
                    "A program charges for the train if age is 12 or older. Which set of ages best tests the boundary?",
                    "Ages 11 and 12 test the two sides of the cutoff. Age 13 helps confirm the rule applies above it as well.", 0,
                    "11, 12 and 13", "3, 4 and 5", "19, 20 and 21"),
            new Question("old-photo", "History",
                    "You find a photograph of a crowded tram stop. What would help you tell if it shows the route's opening day?",
                    "A trusted record of the date and place can connect the image to that specific event. A busy stop could have been photographed on many other days.", 1,
                    "How crowded it looks", "A reliable date and location", "Whether the photo looks old"),
            new Question("review-error", "Exams",
                    "You missed an exam practice question because you used the right formula on the wrong quantity. What is the most useful next exercise?",
                    "A nearby example tests your specific gap: recognizing which quantity fits the formula. Check your reasoning afterward.", 2,
                    "Memorize the formula again", "Reread the whole chapter", "Identify the right quantity in a similar question"),
            new Question("scratchpad", "Working memory",
                    "You need to juggle three train times, two platforms, and a walking time. What can free up attention for comparing routes?",
                    "A short written list keeps those details available, so you can use your attention to compare instead of rehearsing them.", 0,
                    "Write the times and platforms down", "Repeat every number faster", "Guess which route is shortest first"),
            new Question("change-approach", "Mindset",
                    "You've tried the same fingering on a guitar chord five times and it keeps buzzing. What would make the next attempt more useful?",
                    "Changing one detail and comparing the sound gives you feedback you can use on the next attempt.", 1,
                    "Try the exact same thing faster", "Move one finger closer to the fret and listen",
                    "Assume the whole chord is beyond you"),
            new Question("main-idea", "Reading",
                    "A paragraph says the street trees keep pavements cooler, give birds shelter, and catch some rain. Which summary captures the main idea?",
                    "All three details describe ways street trees help their surroundings. A summary groups those details under that shared idea.", 2,
                    "Birds live in trees", "Rain falls on pavements", "Street trees help their surroundings in several ways"),
            new Question("attention-reset", "Focus",
                    "You're reading a page and remember a chore that can wait. What lets you come back to the page with the least friction?",
                    "Writing a short cue makes it easier to return to the chore later. You can leave your place in the reading intact.", 0,
                    "Jot down a cue for the chore", "Switch apps and deal with the chore",
                    "Restart reading from the beginning"),
            new Question("equation", "Math", "Solve 3x + 5 = 20. What is x?",
                    "Subtract 5 from both sides to get 3x = 15. Divide both sides by 3. Substituting 5 gives 3 \u00d7 5 + 5 = 20.", 1,
                    "3", "5", "8"),
            new Question("function-shift", "Math",
                    "A point on the graph of f is (2, 5). Where does that point move on the graph of f(x \u2212 3) + 2?",
                    "The same input to f is now reached at x = 5 because 5 \u2212 3 = 2. Adding 2 raises the output from 5 to 7.", 1,
                    "(-1, 7)", "(5, 7)", "(5, 3)"),
            new Question("rational-domain", "Math",
                    "Which input is excluded from the domain of f(x) = (x + 5)/(x \u2212 2)?",
                    "At x = 2, the denominator is zero. A zero numerator is allowed when the denominator is nonzero.", 0,
                    "2", "\u22125", "5"),
            new Question("everyday-unit-price", "Math",
                    "One 400 g bag costs \u20AC2.40. An 800 g bag costs \u20AC4.40. Which costs less for the same weight?",
                    "Two 400 g bags cost \u20AC4.80 for 800 g. The large bag supplies that weight for \u20AC4.40.", 2,
                    "The 400 g bag", "Same price per gram", "The 800 g bag"),
            new Question("everyday-payment-plan", "Money",
                    "A phone costs \u20AC240 upfront or \u20AC25 per month for 12 months plus a \u20AC15 setup fee. How much more is the payment plan?",
                    "Twelve payments total \u20AC300. Add the \u20AC15 fee, then subtract the \u20AC240 upfront price. The difference is \u20AC75.", 1,
                    "\u20AC60", "\u20AC75", "\u20AC315"),
            new Question("everyday-verify-message", "Digital judgment",
                    "A text says your parcel is held until you pay a fee through its link. What can you check first?",
                    "Open the delivery company's website or app independently and check the tracking number there. The text itself doesn't establish who sent it.", 2,
                    "Whether it uses a familiar logo", "Whether the link has a padlock", "Your shipment in the official app"),
            new Question("everyday-letter", "Reading",
                    "A letter says you can reply within 14 days of its date. It was sent on the 3rd and arrived on the 8th. Which date starts the stated period?",
                    "The sentence says to count from the letter's date, the 3rd. The arrival date is separate information in this example.", 0,
                    "The 3rd", "The 8th", "The day you open it"),
            new Question("everyday-inflation", "History",
                    "The inflation rate drops from 5% to 2%, with both rates measured over the previous year. Are prices in the measured basket lower than a year ago?",
                    "An annual rate of 2% means the measured basket costs about 2% more than a year ago. Its annual rate of increase is lower.", 1,
                    "Yes, by 3%", "No, the basket is still more expensive", "Every item now costs the same"),
            new Question("everyday-graph", "Reading",
                    "A chart compares 98 with 100 using bars that start at 97. What should you check before deciding the difference is large?",
                    "Read the values and units. The axis makes the bars look like lengths of 1 and 3, even though the values differ by only 2.", 1,
                    "The colour of the tallest bar", "The scale and the actual values", "Which bar was drawn first")
    };

    /**
     * Private constructor; the class is used only through its static array and methods.
     */
    private QuickPractice() {}

    /**
     * Linear scan returning the first question whose id matches, or null; a null or unknown id
     * yields null because no id equals it.
     */
    static Question find(String id) {
        for (Question question : QUESTIONS) if (question.id.equals(id)) return question;
        return null;
    }

    /**
     * Chooses a question other than the current one, searching from the one after it. Questions not
     * yet completed rank first, then questions whose topic is in {@code recentTopics}; ties go to the
     * earliest in search order.
     */
    static Question next(String currentId, Set<String> recentTopics, Set<String> completedIds) {
        // The search starts one past the current question, wrapping from the last entry to index
        // 0; a null or unknown currentId leaves the offset at 0, so the search starts at the first
        // question.
        int offset = 0;
        for (int i = 0; i < QUESTIONS.length; i++) if (QUESTIONS[i].id.equals(currentId)) offset = (i + 1) % QUESTIONS.length;
        Question best = null;
        // Starts below every possible score, so the first candidate that isn't the current
        // question is always taken.
        int bestScore = -1;
        // Visits each index exactly once, in circular order from offset.
        for (int step = 0; step < QUESTIONS.length; step++) {
            Question candidate = QUESTIONS[(offset + step) % QUESTIONS.length];
            if (candidate.id.equals(currentId)) continue;
            // An uncompleted question adds 2 and a topic in recentTopics adds 1, so scores run
            // from 0 to 3 and any uncompleted question outranks every completed one whatever its
            // topic.
            int score = (completedIds.contains(candidate.activityId()) ? 0 : 2)
                    + (recentTopics.contains(candidate.topic) ? 1 : 0);
            // Strict comparison keeps the earliest candidate among equal scores. Example: current
            // "chips" at index 2 gives offset 3; with "quick:dressing" completed and "Music"
            // recent, "dressing" scores 0 and "desk-beat" scores 3, and since nothing can score
            // higher, "desk-beat" is returned.
            if (score > bestScore) {
                best = candidate;
                bestScore = score;
            }
        }
        // best stays null only if every visited question has currentId as its id; then the
        // question at the offset is returned.
        return best == null ? QUESTIONS[offset] : best;
    }
}
