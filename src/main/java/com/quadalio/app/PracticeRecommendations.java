/*
 * Picks the next quick question or lesson, builds short lesson rounds and orders review items, all
 * without randomness. Every pick goes through choose, which sums per-activity results by topic. It
 * favours items not seen recently, in preferred areas and off the last item's topic, with an
 * optional LearningMix adjustment. Review ordering looks each id up as a quick question when it
 * carries the quick: prefix and as a lesson otherwise, then interleaves topics round-robin.
 */
package com.quadalio.app;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/** Deterministic session ordering that adapts to recency, results, and local preferences. */
final class PracticeRecommendations {
    private static final String QUICK_PREFIX = "quick:";

    private PracticeRecommendations() {}

    static QuickPractice.Question nextQuick(String lastId, Set<String> preferredAreas, Set<String> recentIds,
            Map<String, Integer> scores) {
        return nextQuick(lastId, preferredAreas, recentIds, scores, null);
    }

    static QuickPractice.Question nextQuick(String lastId, Set<String> preferredAreas, Set<String> recentIds,
            Map<String, Integer> scores, LearningMix learningMix) {
        // Quick ids in scores and recent sets carry the quick: prefix, so a bare id is prefixed to
        // let choose match it and topicForActivity look it up; null or already prefixed ids pass
        // through.
        String scopedLastId = lastId == null || lastId.startsWith(QUICK_PREFIX)
                ? lastId : QUICK_PREFIX + lastId;
        return choose(QuickPractice.QUESTIONS, QuickPractice.Question::activityId,
                question -> question.topic, scopedLastId,
                preferredAreas, recentIds, scores, learningMix);
    }

    static Lessons.Lesson nextLesson(String lastId, Set<String> preferredAreas, Set<String> recentIds,
            Map<String, Integer> scores) {
        return nextLesson(lastId, preferredAreas, recentIds, scores, null);
    }

    static Lessons.Lesson nextLesson(String lastId, Set<String> preferredAreas, Set<String> recentIds,
            Map<String, Integer> scores, LearningMix learningMix) {
        return choose(Lessons.ALL, lesson -> lesson.id, lesson -> lesson.area,
                lastId, preferredAreas, recentIds, scores, learningMix);
    }

    /**
     * Builds a short study round from transit-friendly lessons of at most ten minutes,
     * taking no more than one lesson from each area.
     */
    static List<Lessons.Lesson> shortLessons(String lastId, Set<String> preferredAreas,
            Set<String> recentIds, Map<String, Integer> scores, LearningMix learningMix, int limit) {
        List<Lessons.Lesson> remaining = new ArrayList<>();
        for (Lessons.Lesson lesson : Lessons.ALL) {
            if (lesson.transitFriendly && lesson.minutes <= 10) remaining.add(lesson);
        }
        List<Lessons.Lesson> selected = new ArrayList<>(limit);
        String previousId = lastId;
        // Each pass removes the chosen lesson's whole area, so a round holds at most one lesson
        // per area and can end short of limit: a limit of 3 with eligible lessons in only two
        // areas returns two.
        while (selected.size() < limit && !remaining.isEmpty()) {
            Lessons.Lesson next = choose(remaining.toArray(new Lessons.Lesson[0]),
                    lesson -> lesson.id, lesson -> lesson.area, previousId,
                    preferredAreas, recentIds, scores, learningMix);
            selected.add(next);
            remaining.removeIf(lesson -> lesson.area.equals(next.area));
            // The picked lesson is no longer among the candidates, so it only informs the next
            // pick's LearningMix kind comparison; the same-topic penalty cannot hit because that
            // area is gone.
            previousId = next.id;
        }
        return selected;
    }

    private static <T> T choose(T[] candidates, Function<T, String> id, Function<T, String> topic,
            String lastId, Set<String> preferredAreas, Set<String> recentIds,
            Map<String, Integer> scores, LearningMix learningMix) {
        Map<String, Integer> topicScores = new HashMap<>();
        for (Map.Entry<String, Integer> score : scores.entrySet()) {
            String scoredTopic = topicForActivity(score.getKey());
            // Results are summed per topic; ids whose question or lesson cannot be found are
            // dropped.
            if (scoredTopic != null) topicScores.merge(scoredTopic, score.getValue(), Integer::sum);
        }
        T previous = null;
        int start = 0;
        for (int i = 0; i < candidates.length; i++) {
            // Finding the last item makes the scan begin just after it and wrap around; a null or
            // unknown lastId starts at index 0 and excludes nothing.
            if (id.apply(candidates[i]).equals(lastId)) {
                previous = candidates[i];
                start = (i + 1) % candidates.length;
                break;
            }
        }
        String lastTopic = topicForActivity(lastId);
        LearningMix.Kind lastKind = LearningMix.kind(lastId, lastTopic);
        T best = null;
        int bestScore = Integer.MIN_VALUE;
        for (int offset = 0; offset < candidates.length; offset++) {
            T candidate = candidates[(start + offset) % candidates.length];
            if (candidate == previous) continue;
            String candidateId = id.apply(candidate);
            String candidateTopic = topic.apply(candidate);
            int activityScore = scores.getOrDefault(candidateId, 0);
            // The topic total is clamped to −2..2 and doubled, so it moves the score by at most 4.
            // With a topic total of 7, not recent, in a preferred area, an own result of 1 and a
            // new topic, the score is 4 + 8 + 2 + 1 = 15; on the last item's topic it would be 10.
            int score = Math.max(-2, Math.min(2, topicScores.getOrDefault(candidateTopic, 0))) * 2;
            if (!recentIds.contains(candidateId)) score += 8;
            if (preferredAreas.contains(candidateTopic)) score += 2;
            if (activityScore > 0) score += 1;
            if (candidateTopic.equals(lastTopic)) score -= 5;
            if (learningMix != null) {
                score += learningMix.preference(LearningMix.kind(candidateId, candidateTopic), lastKind);
            }
            // Minus 100 outweighs the largest sum of the other fixed bonuses, 15, so an item with
            // a negative result loses to any item without one unless LearningMix makes up the gap.
            if (activityScore < 0) score -= 100;
            // The strict comparison keeps the first of equal scores in scan order, so ties go to
            // the item soonest after the last one.
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        // previous is returned only when it was the sole candidate; an empty array yields null.
        return best != null ? best : previous;
    }

    private static String topicForActivity(String activityId) {
        if (activityId == null) return null;
        if (activityId.startsWith(QUICK_PREFIX)) {
            QuickPractice.Question question = QuickPractice.find(activityId.substring(QUICK_PREFIX.length()));
            return question == null ? null : question.topic;
        }
        Lessons.Lesson lesson = Lessons.find(activityId);
        return lesson == null ? null : lesson.area;
    }

    static List<ReviewTarget> reviewTargets(Iterable<String> activityIds) {
        Set<String> seen = new HashSet<>();
        Map<String, ArrayDeque<ReviewTarget>> targetsByTopic = new LinkedHashMap<>();
        for (String activityId : activityIds) {
            // Nulls and repeated ids are skipped, so each id keeps its first position.
            if (activityId == null || !seen.add(activityId)) continue;
            ReviewTarget target = reviewTarget(activityId);
            if (target != null) {
                targetsByTopic.computeIfAbsent(target.topic, ignored -> new ArrayDeque<>()).add(target);
            }
        }

        List<ReviewTarget> targets = new ArrayList<>();
        ArrayDeque<ArrayDeque<ReviewTarget>> topics = new ArrayDeque<>(targetsByTopic.values());
        // Round-robin across topics in first-seen order: a1 and a2 in topic A with b1 in topic B
        // come out as a1, b1, a2.
        while (!topics.isEmpty()) {
            ArrayDeque<ReviewTarget> topic = topics.removeFirst();
            targets.add(topic.removeFirst());
            if (!topic.isEmpty()) topics.addLast(topic);
        }
        return targets;
    }

    private static ReviewTarget reviewTarget(String activityId) {
        if (activityId.startsWith(QUICK_PREFIX)) {
            QuickPractice.Question question = QuickPractice.find(
                    activityId.substring(QUICK_PREFIX.length()));
            if (question == null) return null;
            // Quick items get a title built from their topic and an empty accepted-answers string.
            return new ReviewTarget(activityId, question.topic, question.topic + " quick practice",
                    question.prompt, question.explanation, "", null, question);
        }

        Lessons.Lesson lesson = Lessons.find(activityId);
        if (lesson == null) return null;
        LessonCoach.Guide guide = LessonCoach.forLesson(lesson);
        // The coach's follow-up is used only when both its question and answer are non-empty;
        // otherwise the lesson's own recall prompt and answer are used.
        if (guide != null && !guide.followUpQuestion.isEmpty() && !guide.followUpAnswer.isEmpty()) {
            return new ReviewTarget(activityId, lesson.area, lesson.title,
                    guide.followUpQuestion, guide.followUpAnswer,
                    guide.followUpAcceptedAnswers, lesson, null);
        }
        return new ReviewTarget(activityId, lesson.area, lesson.title,
                lesson.recall, lesson.answer, lesson.acceptedAnswers, lesson, null);
    }

    /**
     * One review item; the constructor is private, and each call in reviewTarget sets either
     * lesson or question and leaves the other null.
     */
    static final class ReviewTarget {
        final String activityId;
        final String topic;
        final String title;
        final String prompt;
        final String answer;
        final String acceptedAnswers;
        final Lessons.Lesson lesson;
        final QuickPractice.Question question;

        private ReviewTarget(String activityId, String topic, String title, String prompt,
                String answer, String acceptedAnswers, Lessons.Lesson lesson, QuickPractice.Question question) {
            this.activityId = activityId;
            this.topic = topic;
            this.title = title;
            this.prompt = prompt;
            this.answer = answer;
            this.acceptedAnswers = acceptedAnswers;
            this.lesson = lesson;
            this.question = question;
        }
    }
}
