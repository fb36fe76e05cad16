/*
 * Builds the screen for adding revision questions and turns typed text into draft cards before
 * saving them to the deck. show lays out one text box with two buttons: one ranks built-in
 * practice questions against the text with find, the other splits pasted Q:/A: pairs with
 * parsePairs. Either result replaces drafts and redraws the review area through showDrafts, where
 * each draft can be edited or unchecked before saving. The fields topic, source, status and drafts
 * live on the instance, so input and previews survive a later call to show until a save clears
 * them.
 */
package com.quadalio.app;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RevisionWorkshop {
    /**
     * Editable preview of one question; score orders find results, while question, answer and
     * selected change as the user edits the row.
     */
    static final class Draft {
        final String topic;
        String question, answer;
        final int score;
        boolean selected = true;
        Draft(String topic, String question, String answer, int score) {
            this.topic = topic; this.question = question; this.answer = answer; this.score = score;
        }
    }

    private static final int MAX_RESULTS = 8;
    /**
     * Matches a line that starts with q, question, a or answer in any case, then a colon; group 1
     * is the label and group 2 the rest, so "Answer: 4" gives 4.
     */
    private static final Pattern FIELD = Pattern.compile(
            "(?i)^\\s*(q(?:uestion)?|a(?:nswer)?)\\s*:\\s*(.*)$");
    /**
     * Filler words removed from a search before ranking, so they never count as matches.
     */
    private static final Set<String> COMMON = new HashSet<>(Arrays.asList("i",
            "am", "my", "we", "are", "doing", "in", "on", "for", "the", "a", "and",
            "high", "school", "student", "please", "need", "some", "with",
            "learning", "study", "questions", "question", "topic", "practice",
            "about", "course", "at", "level"));

    private final MainActivity app;
    private final RevisionDeck deck;
    private String topic;
    private String source = "";
    private String status = "";
    private List<Draft> drafts = Collections.emptyList();

    RevisionWorkshop(MainActivity app, RevisionDeck deck) {
        this.app = app;
        this.deck = deck;
    }

    void show(LinearLayout root, String suggestedTopic, Runnable openMyRevision, Runnable openAdd) {
        // Only the first call takes the suggested topic; later calls keep what the user typed.
        if (topic == null) topic = suggestedTopic;
        app.add(root, app.action("‹  My revision", false, openMyRevision), 0);
        app.add(root, app.label("Add questions", 35, -15455968, true), 10);
        LinearLayout finder = app.card(-197127);
        app.add(finder, app.label("Find practice by topic", 21, -15455968, true), 0);
        app.add(finder, app.label("Describe what you’re studying to search Fresh Scroll’s question library. To bring your own questions, paste pairs marked Q: and A:.", 15, -12362672, false), 6);
        // The callback keeps source in step with the field, so both buttons read the latest text.
        EditText request = app.lessonField("E.g. High-school pre-calculus, graph transformations", source, 12000, value -> source = value);
        app.add(finder, request, 8);
        LinearLayout buttons = app.horizontal();
        Button find = app.iconAction("search", "Find questions", true, null);
        Button importPairs = app.action("Import Q&A", false, null);
        app.sideBySide(buttons, find, importPairs);
        app.add(finder, buttons, 8);
        app.add(finder, app.action("Write one question", false, openAdd), 6);
        app.add(root, finder, 10);

        // Holds the status message and drafts; each button refills it through showDrafts without
        // rebuilding the input card.
        LinearLayout reviewArea = new LinearLayout(app);
        reviewArea.setOrientation(LinearLayout.VERTICAL);
        app.add(root, reviewArea, 7);
        find.setOnClickListener(click -> {
            app.hideLessonKeyboard();
            drafts = find(source);
            status = drafts.isEmpty()
                    ? "No matches. Try a narrower topic or paste your own Q&A pairs."
                    : "";
            showDrafts(reviewArea, openMyRevision);
        });
        importPairs.setOnClickListener(click -> {
            app.hideLessonKeyboard();
            drafts = parsePairs(source);
            status = drafts.isEmpty()
                    ? "Put Q: before a question and A: before its answer, each on its own line."
                    : "Previewing up to eight complete Q&A pairs.";
            showDrafts(reviewArea, openMyRevision);
        });
        showDrafts(reviewArea, openMyRevision);
    }

    private void showDrafts(LinearLayout reviewArea, Runnable openRevision) {
        reviewArea.removeAllViews();
        if (!status.isEmpty()) {
            TextView message = app.label(status, 15, -12362672, false);
            message.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
            app.add(reviewArea, message, 6);
        }
        if (drafts.isEmpty()) return;
        app.add(reviewArea, app.label("Review before saving", 23, -15455968, true), 7);
        app.add(reviewArea, app.lessonField("Deck topic (optional)", topic, 100, value -> topic = value), 6);
        for (Draft draft : drafts) {
            LinearLayout row = app.card(draft.selected ? -2562346 : -197127);
            CheckBox include = new CheckBox(app);
            include.setText(draft.selected ? "Include question" : "Question skipped");
            include.setTextColor(-15455968);
            include.setButtonTintList(ColorStateList.valueOf(-14397630));
            include.setChecked(draft.selected);
            // Writes straight to the draft, so the choice survives the next redraw and is what the
            // save action reads.
            include.setOnCheckedChangeListener((button, selected) -> {
                draft.selected = selected;
                button.setText(selected ? "Include question" : "Question skipped");
            });
            app.add(row, include, 0);
            app.add(row, app.lessonField("Question", draft.question, 600, value -> draft.question = value), 4);
            app.add(row, app.lessonField("Answer and explanation", draft.answer, 1500,
                    value -> draft.answer = value), 5);
            app.add(reviewArea, row, 7);
        }
        app.add(reviewArea, app.iconAction("check", "Save selected questions", true, () -> {
            // Loaded once and extended with each saved card, so the duplicate check also catches
            // repeats within this batch.
            List<RevisionDeck.Card> existing = deck.cards();
            int saved = 0;
            String commonTopic = topic.trim();
            for (Draft draft : drafts) {
                String question = draft.question.trim(), answer = draft.answer.trim();
                // A non-blank deck topic overrides each draft's own topic, and duplicates are
                // judged against whichever topic is used.
                String draftTopic = commonTopic.isEmpty() ? draft.topic : commonTopic;
                if (!draft.selected || question.isEmpty() || answer.isEmpty()) continue;
                // Same topic ignoring case and the same question after normalization, so "What is
                // 2+2?" counts as a repeat of "what is 2 2".
                boolean duplicate = existing.stream().anyMatch(card ->
                        card.topic.equalsIgnoreCase(draftTopic)
                                && normalized(card.question).equals(normalized(question)));
                if (duplicate) continue;
                existing.add(deck.save(null, draftTopic, question, answer));
                saved++;
            }
            Toast.makeText(app, saved == 0 ? "Choose a complete question to save that isn’t already in your deck."
                            : saved + (saved == 1 ? " question saved." : " questions saved."),
                    Toast.LENGTH_SHORT).show();
            // State is cleared only after a save, so a result with nothing saved leaves the drafts
            // on screen.
            if (saved > 0) {
                app.hideLessonKeyboard();
                source = "";
                status = "";
                drafts = Collections.emptyList();
                openRevision.run();
            }
        }), 10);
    }

    static List<Draft> find(String source) {
        // Example: "High-school pre-calculus, graph transformations" normalizes to "high school
        // pre calculus graph transformations", which sets math; dropping COMMON words and terms
        // under three letters leaves pre, calculus, graph and transformations.
        String text = normalized(source);
        boolean math = text.contains("precalculus") || text.contains("pre calculus")
                || text.contains("trigon") || text.contains("transform") || text.contains("function");
        Set<String> terms = new HashSet<>(Arrays.asList(text.split(" ")));
        terms.removeAll(COMMON);
        terms.removeIf(term -> term.length() < 3);
        if (terms.isEmpty()) return Collections.emptyList();
        List<Draft> found = new ArrayList<>();
        for (QuickPractice.Question question : QuickPractice.QUESTIONS) {
            boolean precalculus = question.id.equals("function-shift") || question.id.equals("rational-domain");
            // The two listed question ids get 18 extra points for a math request, putting them
            // above most term matches.
            int score = rank(terms, question.id + " " + question.topic + " " + question.prompt, question.topic)
                    + (math && precalculus ? 18 : 0);
            if (score > 0) {
                found.add(new Draft(precalculus ? "Pre-calculus" : question.topic,
                        question.prompt, question.explanation, score));
            }
        }
        if (math) {
            // Normalization has already turned apostrophes into spaces, hence "haven t".
            boolean trig = text.contains("trig") && !text.contains("no trig") && !text.contains("without trig")
                    && !text.contains("haven t started trig") && !text.contains("have not started trig");
            // These drafts are added for every math request, whatever the terms scored.
            found.add(new Draft("Pre-calculus", "If f(x) = 3x − 6, find the inverse function.",
                    "Write y = 3x − 6. Add 6, then divide by 3 to get x = (y + 6)/3. Replace y with the inverse's input, so f⁻¹(x) = (x + 6)/3.", 17));
            found.add(new Draft("Pre-calculus", "What happens to the graph y = x² when you replace it with y = −(x + 1)²?",
                    "The +1 inside moves the graph one unit left. The minus sign outside reflects the result across the x-axis.", 17));
            if (trig) {
                found.add(new Draft("Pre-calculus", "On the unit circle, what are cos(π/2) and sin(π/2)?",
                        "At π/2 the point is (0, 1). Cosine is the horizontal coordinate, and sine is the vertical coordinate.", 19));
            }
            // A math request keeps only Pre-calculus drafts, dropping matches from other topics.
            found.removeIf(draft -> !draft.topic.equals("Pre-calculus"));
        }
        // Highest score first; List.sort is stable, so ties keep the order they were added.
        found.sort((left, right) -> Integer.compare(right.score, left.score));
        return new ArrayList<>(found.subList(0, Math.min(MAX_RESULTS, found.size())));
    }

    /**
     * Each term earns 6 if it is a word of the topic, otherwise 1 if it is a word of the id, topic
     * or prompt; terms {math, graph} against topic "Math" and a prompt containing graph score 6 +
     * 1 = 7.
     */
    private static int rank(Set<String> terms, String text, String topic) {
        Set<String> fields = new HashSet<>(Arrays.asList(normalized(text).split(" ")));
        Set<String> fieldTopic = new HashSet<>(Arrays.asList(normalized(topic).split(" ")));
        int score = 0;
        for (String term : terms) {
            if (fieldTopic.contains(term)) score += 6;
            else if (fields.contains(term)) score++;
        }
        return score;
    }

    static List<Draft> parsePairs(String source) {
        List<Draft> drafts = new ArrayList<>();
        StringBuilder question = new StringBuilder();
        StringBuilder answer = new StringBuilder();
        StringBuilder active = null;
        // Lines before the first Q: line are ignored because active is still null.
        for (String line : source.split("\\r?\\n")) {
            Matcher match = FIELD.matcher(line);
            if (match.matches()) {
                // A question line closes the previous pair before starting a new one.
                if (match.group(1).toLowerCase(Locale.ROOT).startsWith("q")) {
                    addPair(drafts, question, answer);
                    // Stops once eight pairs are collected, leaving later lines unread.
                    if (drafts.size() == MAX_RESULTS) return drafts;
                    question.setLength(0);
                    answer.setLength(0);
                    active = question;
                } else if (question.length() > 0) {
                    active = answer;
                }
                if (active != null) active.append(match.group(2));
            } else if (active != null) {
                // Unlabelled lines continue the current field on a new line, so multi-line answers
                // are kept.
                active.append('\n').append(line);
            }
        }
        // Flushes the last pair, which no following Q: line closed.
        addPair(drafts, question, answer);
        return drafts;
    }

    private static void addPair(List<Draft> drafts, StringBuilder question, StringBuilder answer) {
        String q = question.toString().trim(), a = answer.toString().trim();
        // Pairs missing a side or over the 600 and 1500 character limits of the review fields are
        // dropped without notice.
        if (!q.isEmpty() && !a.isEmpty() && q.length() <= 600 && a.length() <= 1500) {
            drafts.add(new Draft("General", q, a, 0));
        }
    }

    private static String normalized(String value) {
        // Lowercases, applies NFKC and turns each run of characters that are not letters or digits
        // into one space, so "Pre-Calculus!" becomes "pre calculus".
        return Normalizer.normalize(value.toLowerCase(Locale.ROOT), Normalizer.Form.NFKC)
                .replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

}
