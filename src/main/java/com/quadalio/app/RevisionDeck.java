/*
 * Stores revision flashcards as one JSON array string in private shared preferences and schedules
 * them with a fixed ladder of review gaps. Each change reads the whole list through cards(), edits
 * it in memory and writes all of it back through write(). Cards are matched only by id.
 */
package com.quadalio.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RevisionDeck {
    /**
     * Immutable card: dueDay is an epoch day count from LocalDate.toEpochDay, and correctReviews
     * picks the next gap in REVIEW_GAPS.
     */
    static final class Card {
        final String id, topic, question, answer;
        final long dueDay;
        final int correctReviews;
        Card(String id, String topic, String question, String answer, long dueDay, int correctReviews) {
            this.id = id; this.topic = topic; this.question = question; this.answer = answer;
            this.dueDay = dueDay; this.correctReviews = correctReviews;
        }
    }

    /**
     * Days until the next review after a recall, picked by correctReviews: 0 gives 1 day, 1 gives
     * 3, 2 gives 7, and 3 or more gives 14.
     */
    private static final int[] REVIEW_GAPS = {1, 3, 7, 14};
    private final SharedPreferences prefs;

    RevisionDeck(Context context) {
        prefs = context.getSharedPreferences("revision", Context.MODE_PRIVATE);
    }

    List<Card> cards() {
        List<Card> out = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString("cards", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject c = array.optJSONObject(i);
                // Entries that are not objects or have no id are skipped; a missing field in any
                // other entry throws, which ends the loop with the cards read so far.
                if (c == null || c.optString("id").isEmpty()) continue;
                out.add(new Card(c.getString("id"), c.getString("topic"), c.getString("question"),
                        c.getString("answer"), c.getLong("dueDay"), c.getInt("correctReviews")));
            }
        } catch (JSONException ignored) {}
        // Earliest due card first; the sort is stable, so cards due the same day keep their stored
        // order.
        out.sort(Comparator.comparingLong(card -> card.dueDay));
        return out;
    }

    Card save(Card existing, String topic, String question, String answer) {
        // Keeps the schedule only when the question and answer text are unchanged.
        boolean editedText = existing != null && existing.question.equals(question) && existing.answer.equals(answer);
        Card card = new Card(existing == null ? UUID.randomUUID().toString() : existing.id, topic, question,
                answer, editedText ? existing.dueDay : LocalDate.now().toEpochDay(),
                editedText ? existing.correctReviews : 0);
        upsert(card);
        return card;
    }

    void delete(Card card) {
        List<Card> cards = cards();
        cards.removeIf(existing -> existing.id.equals(card.id));
        write(cards);
    }

    void review(Card card, boolean recalled) {
        int previousIndex = Math.max(0, Math.min(REVIEW_GAPS.length - 1, card.correctReviews));
        int days = recalled ? REVIEW_GAPS[previousIndex] : 0;
        // Example: correctReviews 2 and recalled gives a 7-day gap and a new count of 3; at 4 the
        // gap is 14 and Math.min keeps the count at 4; a miss makes the card due today with the
        // count reset to 0.
        upsert(new Card(card.id, card.topic, card.question, card.answer,
                LocalDate.now().plusDays(days).toEpochDay(), recalled
                        ? Math.min(REVIEW_GAPS.length, previousIndex + 1) : 0));
    }

    private void upsert(Card card) {
        List<Card> cards = cards();
        cards.removeIf(existing -> existing.id.equals(card.id));
        cards.add(card);
        write(cards);
    }

    private void write(List<Card> cards) {
        JSONArray array = new JSONArray();
        try {
            for (Card c : cards) {
                array.put(new JSONObject().put("id", c.id).put("topic", c.topic)
                        .put("question", c.question).put("answer", c.answer)
                        .put("dueDay", c.dueDay).put("correctReviews", c.correctReviews));
            }
        } catch (JSONException shouldNotHappen) { throw new IllegalStateException(shouldNotHappen); }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following cards() call already sees this list.
        prefs.edit().putString("cards", array.toString()).apply();
    }
}
