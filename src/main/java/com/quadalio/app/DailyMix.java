/*
 * Builds the Daily mix card feed from three sources, persisting the reader's place in it across
 * three SharedPreferences files. The sources are built-in editorial cards, cards generated from
 * QuickPractice questions and phone-only lessons, and news stories. The constructor fills an
 * ordered in-memory catalog. restoreQueue rebuilds the saved queue from it and appends catalog
 * cards that are not yet queued, while saveQueue, rememberPosition and viewed write back the
 * queue, the resume position and the seen set. News cards never enter the catalog, so wherever
 * they are stored, in the queue or as a reaction, their text and link go with them as a JSON
 * record that restoreNews rebuilds.
 */
package com.quadalio.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.quadalio.planner.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Persists and queues the mixed card types shown in Daily mix.
 */
final class DailyMix {
    /**
     * The id prefix tells the kinds apart. Editorial ids contain no ':', while generated ones
     * start with "quiz:", "lesson:" or "news:", and orderedCatalog and isNews rely on this. target
     * holds a lesson id for lesson cards and the article URL for news cards. The shorter
     * constructors default context and photoUrl to empty strings.
     */
    static final class Card {
        final String id;
        final String topic;
        final String title;
        final String copy;
        final int art;
        final String target;
        final QuickPractice.Question quiz;
        final String context;
        final String photoUrl;
        private Card(String id, String topic, String title, String copy, int art, String target,
                QuickPractice.Question quiz) {
            this(id, topic, title, copy, art, target, quiz, "");
        }
        private Card(String id, String topic, String title, String copy, int art, String target,
                QuickPractice.Question quiz, String context) {
            this(id, topic, title, copy, art, target, quiz, context, "");
        }
        private Card(String id, String topic, String title, String copy, int art, String target,
                QuickPractice.Question quiz, String context, String photoUrl) {
            this.id = id;
            this.topic = topic;
            this.title = title;
            this.copy = copy;
            this.art = art;
            this.target = target;
            this.quiz = quiz;
            this.context = context;
            this.photoUrl = photoUrl;
        }

        boolean isNews() {
            return id.startsWith("news:");
        }

        /**
         * Fixed layout [first, title, copy, target, photoUrl], whose slots 1 to 4 restoreNews
         * reads by index. The first slot is whatever the caller passes: saveQueue stores the card
         * id there for restoreQueue, and toggle stores the reaction time for reactionTime.
         */
        JSONArray newsRecord(Object savedAt) {
            return new JSONArray().put(savedAt).put(title).put(copy).put(target).put(photoUrl);
        }
    }

    /**
     * Each reaction is a separate key, prefix + card id, in the reactions file, so one card can be
     * both saved and liked.
     */
    enum Reaction {
        SAVED("saved:"),
        LIKED("liked:");

        final String prefix;

        Reaction(String prefix) {
            this.prefix = prefix;
        }
    }

    /**
     * Position stored when there is no current card. resumeIndex then resumes at the first unseen
     * card.
     */
    private static final String END_OF_FEED = "@end";
    /**
     * Upper limit on the news cards that saveQueue keeps in the stored queue.
     */
    private static final int MAX_RECENT_HEADLINES = 120;
    /**
     * orderedCatalog keeps these cards first and in this order. Each quiz() entry lists its
     * correct option first, and quiz() moves it.
     */
    private static final Card[] EDITORIAL = {
            read("harbor", "History", "Why harbor cities grew fast",
                    "Ships carried more cargo than wagons. Ports grew where sea routes met roads and rivers.",
                    R.drawable.daily_harbor,
                    "A good harbor was only half the advantage. Roads and rivers let traders move cargo inland after it came ashore."),
            read("ice", "Physics", "Why ice floats",
                    "Water molecules spread into an open structure as they freeze. That makes ice less dense than liquid water, so it floats.",
                    R.drawable.daily_ice,
                    "This is why lakes freeze from the surface. The ice slows heat loss from the liquid water below."),
            quiz("missing-source", "Digital judgment", "Spot the missing source",
                    "A screenshot claims a new rule is in effect. Where should you check first?",
                    "The original source can show the full wording, who issued it, and when it takes effect. A screenshot can leave out all three.",
                    R.drawable.daily_source, "The original source", "The comments"),
            read("memory-retrieval", "Memory", "Try recalling it before rereading",
                    "After a paragraph, look away and write down one point you remember. Then check the text to find exactly what you missed.",
                    0),
            quiz("mix-unit-price", "Money", "Which pack is cheaper per kilo?",
                    "A 750 g bag costs €3. A 1 kg bag costs €3.80. Which has the lower unit price?",
                    "€3 ÷ 0.75 kg is €4 per kilo. The larger bag costs €3.80 per kilo.",
                    R.drawable.scroll_practice, "The 1 kg bag", "The 750 g bag"),
            read("time-zone", "History", "Why railways standardized clocks",
                    "Local time once followed the sun. As rail journeys linked many towns on a single timetable, a common clock made departure and arrival times easier to coordinate.",
                    0),
            read("sound-echo", "Physics", "Why an empty room sounds louder",
                    "Hard walls reflect sound. Curtains, rugs, and soft furniture absorb some of those reflections, so a voice stops echoing sooner.",
                    0),
            read("reading-voice", "Literature", "Who is telling the story?",
                    "A narrator chooses what to reveal. When a character remembers a quarrel, compare their words with what other people in the scene actually say.",
                    0),
            quiz("mix-percent", "Math", "A rise and a fall",
                    "A €100 item goes up by 20%, then down by 20%. What does it cost now?",
                    "After the rise it costs €120. The fall is 20% of €120, which is €24, so the new price is €96.",
                    0, "€96", "€100"),
            read("cooking-browning", "Cooking", "Dry the surface for better browning",
                    "The water on wet food has to evaporate before the surface can heat up enough to brown well. Pat mushrooms dry and leave room between them in the pan.",
                    0),
            read("music-syncopation", "Music", "Feel the space between beats",
                    "Count “one and two and three and four and.” Clap only on each “and.” Accenting the offbeats gives a simple rhythm a different feel.",
                    0),
            quiz("headline-graph", "Digital judgment", "Check the missing denominator",
                    "One town reports 200 cases and another reports 80. Which extra number would help compare how common the cases are?",
                    "Divide the number of cases by the population of each town. The relative rate can tell a different story from the raw counts.",
                    0, "Each town’s population", "The year each town was founded"),
            read("photo-angle", "Art", "Move the camera, change the picture",
                    "If you move closer to your subject, the near parts look larger relative to the far parts. Back away before zooming for a flatter-looking perspective.",
                    0),
            read("spreadsheet-anchor", "Spreadsheets", "Make a cell reference stay put",
                    "When you copy =A2*$B$1 down, A2 changes to A3 and then A4. The dollar signs keep the multiplier anchored to B1.",
                    0),
            read("program-trace", "Programming", "Trace a loop by hand",
                    "Start with total = 0. Add 3, 5, and 2 one at a time. Writing the intermediate values 3, 8, and 10 helps you see where a loop goes wrong.",
                    0),
            quiz("condensation", "Physics", "Where did those droplets come from?",
                    "Water beads appear on the outside of a cold glass. Where were the water molecules before they formed droplets?",
                    "Water vapor in the air cools next to the glass and condenses into liquid droplets.", R.drawable.daily_ice,
                    "In the surrounding air", "Inside the glass"),
            read("history-evidence", "History", "What a port ledger can tell you",
                    "A ledger might show what arrived, how much it cost, and who handled it. Compare it with letters or objects from the port to learn about people the ledger barely mentions.",
                    R.drawable.scroll_project),
            read("exam-errors", "Exams", "Keep a short error log",
                    "When you miss an exam question, write one line about the mistake and one line about what you’ll check next time. Test the new check on a similar question the next day.",
                    0),
            read("study-spacing", "Study planning", "Put time between practice rounds",
                    "Try a question today, then answer a similar one tomorrow without the notes. If it feels too easy, leave a longer gap before the next check.",
                    0),
            read("cooking-balance", "Cooking", "Compare two spoonfuls",
                    "Split a little soup into two spoonfuls. Add a drop of lemon to one, then taste both. Comparing them side by side shows what acidity changes.",
                    0)
    };

    private final SharedPreferences seenStore;
    private final SharedPreferences reactions;
    private final SharedPreferences feed;
    /**
     * Insertion order is editorial, then questions, then lessons. A later card with an existing id
     * replaces the earlier one but keeps its position.
     */
    private final Map<String, Card> catalog = new LinkedHashMap<>();
    private final Set<String> seen;

    DailyMix(Context context) {
        seenStore = context.getSharedPreferences("daily_mix_seen", Context.MODE_PRIVATE);
        reactions = context.getSharedPreferences("daily_mix_reactions", Context.MODE_PRIVATE);
        feed = context.getSharedPreferences("daily_mix_feed", Context.MODE_PRIVATE);
        // Copied into a new set because the set that getStringSet returns must not be modified.
        seen = new HashSet<>(seenStore.getStringSet("seen", Collections.emptySet()));
        for (Card card : EDITORIAL) catalog.put(card.id, card);
        for (QuickPractice.Question question : QuickPractice.QUESTIONS) {
            Card card = new Card("quiz:" + question.id, question.topic,
                    question.reflective() ? "Read between the lines" : "Quick question",
                    question.prompt,
                    question.id.equals("chips") ? R.drawable.daily_chips : 0,
                    "", question);
            catalog.put(card.id, card);
        }
        // Only lessons marked "Phone only" that have a summary become cards, with the lesson id as
        // their target.
        for (Lessons.Lesson lesson : Lessons.ALL)
            if ("Phone only".equals(lesson.materials) && !lesson.summary.isEmpty()) {
                Card card = new Card("lesson:" + lesson.id, lesson.area, lesson.title,
                        lesson.summary, 0, lesson.id, null);
                catalog.put(card.id, card);
            }
    }

    /**
     * Saved entries are either bare catalog ids or news records whose slot 0 is the id. Ids that
     * have left the catalog, news records that restoreNews rejects and repeated ids are dropped,
     * and unparsable JSON restores nothing. Catalog cards not yet queued are appended in
     * orderedCatalog order. When nothing was restored, they are first stably sorted so
     * already-seen cards come before unseen ones. The queue is written back only when cards were
     * appended.
     */
    List<Card> restoreQueue(Set<String> recentTopics) {
        List<Card> ordered = new ArrayList<>();
        Set<String> included = new HashSet<>();
        try {
            JSONArray saved = new JSONArray(feed.getString("queue", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                Object value = saved.opt(i);
                Card card = value instanceof JSONArray
                        ? restoreNews(((JSONArray) value).optString(0), (JSONArray) value)
                        : catalog.get(value);
                if (card != null && included.add(card.id)) ordered.add(card);
            }
        } catch (JSONException ignored) {
        }
        List<Card> fresh = orderedCatalog(recentTopics);
        fresh.removeIf(card -> included.contains(card.id));
        if (ordered.isEmpty())
            fresh.sort(Comparator.comparing(card -> !seen.contains(card.id)));
        ordered.addAll(fresh);
        if (!fresh.isEmpty()) saveQueue(ordered, null);
        return ordered;
    }

    /**
     * Editorial cards keep their declared order at the front. Generated cards are shuffled and
     * then stably sorted, so those whose topic is in recentTopics come first and keep their
     * shuffled order within each group.
     */
    private List<Card> orderedCatalog(Set<String> recentTopics) {
        List<Card> editorial = new ArrayList<>(), generated = new ArrayList<>();
        for (Card card : catalog.values())
            if (card.id.indexOf(':') >= 0) generated.add(card);
            else editorial.add(card);
        Collections.shuffle(generated);
        generated.sort(Comparator.comparing(card -> !recentTopics.contains(card.topic)));
        editorial.addAll(generated);
        return editorial;
    }

    /**
     * Uses the stored position, or seenResume when no position is stored. An END_OF_FEED position,
     * or an id not found in the list, resumes at the first unseen card. If every card is seen, the
     * result is cards.size(), one past the last index.
     */
    int resumeIndex(List<Card> cards, String seenResume) {
        String id = feed.getString("position", seenResume);
        if (END_OF_FEED.equals(id)) {
            for (int i = 0; i < cards.size(); i++)
                if (!seen.contains(cards.get(i).id)) return i;
            return cards.size();
        }
        for (int i = 0; i < cards.size(); i++)
            if (cards.get(i).id.equals(id)) return i;
        for (int i = 0; i < cards.size(); i++)
            if (!seen.contains(cards.get(i).id)) return i;
        return cards.size();
    }

    /**
     * The stored offset belongs only to the card stored as the position. Any other card, or null,
     * gets 0.
     */
    int savedOffset(Card card) {
        return card != null && card.id.equals(feed.getString("position", "")) ? feed.getInt("offset", 0) : 0;
    }

    /**
     * A null card records END_OF_FEED, and a negative offset is stored as 0.
     */
    void rememberPosition(Card card, int offset) {
        feed.edit().putString("position", card == null ? END_OF_FEED : card.id)
                .putInt("offset", Math.max(0, offset)).apply();
    }

    /**
     * Non-news cards are stored as ids. News cards are stored as full records, because the catalog
     * cannot rebuild them. When there are more than MAX_RECENT_HEADLINES news cards, the excess is
     * dropped from the front of the list and current is skipped so it is kept: with 125 news
     * cards, the first five that are not current are left out.
     */
    void saveQueue(List<Card> cards, Card current) {
        int newsOverflow = Math.max(0, (int) cards.stream().filter(Card::isNews).count()
                - MAX_RECENT_HEADLINES);
        JSONArray ids = new JSONArray();
        for (Card card : cards) {
            if (!card.isNews()) {
                ids.put(card.id);
            } else if (newsOverflow > 0 && card != current) {
                newsOverflow--;
            } else {
                ids.put(card.newsRecord(card.id));
            }
        }
        feed.edit().putString("queue", ids.toString()).apply();
    }

    /**
     * Keeps the input order, skipping stories already seen and any whose id repeats earlier in the
     * same batch.
     */
    List<Card> unseenNews(List<NewsBrief.Story> stories) {
        List<Card> cards = new ArrayList<>();
        Set<String> added = new HashSet<>();
        for (NewsBrief.Story story : stories) {
            Card card = news(story);
            if (!seen.contains(card.id) && added.add(card.id)) cards.add(card);
        }
        return cards;
    }

    /**
     * Writes only when the id is new, storing a fresh copy of the whole set.
     */
    void viewed(Card card) {
        if (seen.add(card.id)) seenStore.edit().putStringSet("seen", new HashSet<>(seen)).apply();
    }

    boolean reacted(Card card, Reaction reaction) {
        return reactions.contains(reaction.prefix + card.id);
    }

    /**
     * Flips the reaction and returns the new state. Adding stores a JSON array with the current
     * time in slot 0. A news card stores its full record there, so find and history can rebuild it
     * after it leaves the queue.
     */
    boolean toggle(Card card, Reaction reaction) {
        String key = reaction.prefix + card.id;
        SharedPreferences.Editor editor = reactions.edit();
        if (reactions.contains(key)) {
            editor.remove(key).apply();
            return false;
        }
        long now = System.currentTimeMillis();
        JSONArray value = card.isNews() ? card.newsRecord(now) : new JSONArray().put(now);
        editor.putString(key, value.toString()).apply();
        return true;
    }

    /**
     * Returns the cards for one reaction, newest first by stored time. An entry whose time cannot
     * be read counts as 0 and sorts last. Entries that restore() cannot turn into a card are
     * skipped.
     */
    List<Card> history(Reaction reaction) {
        List<Map.Entry<String, ?>> entries = new ArrayList<>(reactions.getAll().entrySet());
        entries.removeIf(entry -> !entry.getKey().startsWith(reaction.prefix));
        entries.sort(Comparator.comparingLong(DailyMix::reactionTime).reversed());
        List<Card> cards = new ArrayList<>(entries.size());
        for (Map.Entry<String, ?> entry : entries) {
            String id = entry.getKey().substring(reaction.prefix.length());
            Card card = restore(id, entry.getValue());
            if (card != null) cards.add(card);
        }
        return cards;
    }

    /**
     * A catalog card wins. Otherwise the card is rebuilt from a stored reaction record, with saved
     * checked before liked, and null comes back when neither yields a card.
     */
    Card find(String id) {
        Card builtIn = catalog.get(id);
        if (builtIn != null) return builtIn;
        for (Reaction reaction : Reaction.values()) {
            Card restored = restore(id, reactions.getString(reaction.prefix + id, ""));
            if (restored != null) return restored;
        }
        return null;
    }

    /**
     * The id comes from NewsBrief.articleKey, which is what unseenNews and the seen set compare.
     * copy is the publisher alone, or "publisher · preview" when the preview is non-empty.
     */
    static Card news(NewsBrief.Story story) {
        String source = story.source.publisher, preview = NewsScreens.preview(story.description);
        return new Card("news:" + NewsBrief.articleKey(story), "News", story.title,
                preview.isEmpty() ? source : source + " · " + preview, 0, story.url,
                null, "", story.imageUrl);
    }

    /**
     * For a catalog id, the stored value is ignored. Otherwise only a news id with a string value
     * is parsed, and bad JSON gives null.
     */
    private Card restore(String id, Object value) {
        Card builtIn = catalog.get(id);
        if (builtIn != null) return builtIn;
        if (!id.startsWith("news:") || !(value instanceof String)) return null;
        try {
            return restoreNews(id, new JSONArray((String) value));
        } catch (JSONException ignored) {
            return null;
        }
    }

    /**
     * Returns null unless the id has the news prefix and the URL in slot 3 parses with an http or
     * https scheme and a host. Slots 1, 2 and 4 become title, copy and photo URL, and optString
     * gives empty text for a missing slot.
     */
    static Card restoreNews(String id, JSONArray record) {
        if (!id.startsWith("news:")) return null;
        String url = record.optString(3);
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null || (!"https".equals(uri.getScheme()) && !"http".equals(uri.getScheme())))
            return null;
        return new Card(id, "News", record.optString(1), record.optString(2), 0, url,
                null, "", record.optString(4));
    }

    /**
     * Slot 0 of the stored array is the reaction time. A value that does not parse as a JSON array
     * gives 0.
     */
    private static long reactionTime(Map.Entry<String, ?> entry) {
        try {
            return new JSONArray(String.valueOf(entry.getValue())).optLong(0);
        } catch (JSONException ignored) {
            return 0;
        }
    }

    private static Card read(String id, String topic, String title, String copy, int art) {
        return new Card(id, topic, title, copy, art, "", null);
    }

    private static Card read(String id, String topic, String title, String copy, int art,
            String context) {
        return new Card(id, topic, title, copy, art, "", null, context);
    }

    /**
     * Expects the correct answer as the first option and swaps it to index floorMod(id.hashCode(),
     * options.length), so the position depends only on the id. "missing-source" keeps its answer
     * at 0. With two options, index 1 gives [wrong, right] and correct = 1, while index 0 swaps
     * the answer with itself. floorMod keeps the index non-negative for negative hash codes.
     */
    private static Card quiz(String id, String topic, String title, String prompt,
            String explanation, int art, String... options) {
        int correct = id.equals("missing-source") ? 0 : Math.floorMod(id.hashCode(), options.length);
        String correctOption = options[0];
        options[0] = options[correct];
        options[correct] = correctOption;
        return new Card(id, topic, title, prompt, art, "",
                new QuickPractice.Question(id, topic, prompt, explanation, correct, options));
    }
}
