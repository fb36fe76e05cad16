/*
 * Chooses what a project step teaches and which step with a check goes with it. takeaways prefers
 * the step's own list and otherwise cuts sentences from its instruction. related falls back from
 * an explicit follow-up, to nearby steps in the same project, to the ProjectMap tree around the
 * project's course node, and finally to other guided projects on the same topic.
 */
package com.quadalio.app;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Derives lesson takeaways and related check steps for project steps. */
final class ProjectLessonContext {
    private ProjectLessonContext() {}

    static List<String> takeaways(LearningProjects.Step step) {
        if (!step.takeaways.isEmpty()) return step.takeaways;
        ArrayList<String> values = new ArrayList<>();
        BreakIterator boundary = BreakIterator.getSentenceInstance(Locale.ENGLISH);
        boundary.setText(step.instruction);
        // Take up to three non-empty sentences from the instruction.
        for (int start = boundary.first(), end = boundary.next(); end != BreakIterator.DONE && values.size() < 3;
                start = end, end = boundary.next()) {
            String sentence = step.instruction.substring(start, end).trim();
            if (!sentence.isEmpty()) values.add(sentence);
        }
        // The lab takeaway is added after the sentence limit, so the result can hold four entries:
        // three sentences plus the lab line.
        if (step.lab != null) values.add(step.lab.takeaway);
        return values;
    }

    /**
     * index must be a valid position in project.steps, since get throws otherwise; null is
     * returned when no stage finds a step with a check.
     */
    static LearningProjects.Step related(LearningProjects.Project project, int index) {
        LearningProjects.Step step = project.steps.get(index);
        if (step.followUp != null) return step.followUp;
        // The nearest earlier checked step wins over any later one; with checks at steps 1 and 5
        // and index 3, step 1 is returned.
        for (int i = index - 1; i >= 0; i--) {
            if (project.steps.get(i).check != null) return project.steps.get(i);
        }
        for (int i = index + 1; i < project.steps.size(); i++) {
            if (project.steps.get(i).check != null) return project.steps.get(i);
        }

        List<ProjectMap.Node> trail = ProjectMap.trail(project.topic);
        List<ProjectMap.Node> path = new ArrayList<>();
        // findPath searches from the topic's root subject for the first node whose courseId equals
        // project.id; an unknown topic or a missing node skips this whole tree stage.
        if (!trail.isEmpty() && findPath(trail.get(0), project.id, path)) {
            LearningProjects.Step local = firstRelated(path.get(path.size() - 1), project.id);
            if (local != null) return local;
            // The search widens one ancestor at a time, trying each sibling subtree at that level
            // and skipping the branch already searched below it.
            for (int i = path.size() - 2; i >= 0; i--) {
                for (ProjectMap.Node child : path.get(i).children) {
                    if (child == path.get(i + 1)) continue;
                    LearningProjects.Step candidate = firstRelated(child, project.id);
                    if (candidate != null) return candidate;
                }
            }
        }
        for (LearningProjects.Project candidate : LearningProjects.guidedForTopic(project.topic)) {
            if (candidate.id.equals(project.id)) continue;
            LearningProjects.Step check = firstCheck(candidate);
            if (check != null) return check;
        }
        return null;
    }

    private static boolean findPath(ProjectMap.Node node, String courseId, List<ProjectMap.Node> path) {
        // path works as a stack: a node is pushed before its subtree is searched and popped on
        // failure, so on success it holds exactly the nodes from the start to the match.
        path.add(node); if (node.courseId.equals(courseId)) return true;
        for (ProjectMap.Node child : node.children) if (findPath(child, courseId, path)) return true;
        path.remove(path.size() - 1);
        return false;
    }

    private static LearningProjects.Step firstRelated(ProjectMap.Node node, String currentId) {
        // Nodes without a course, or with the current project's id, are skipped, but their
        // children are still searched in preorder.
        if (!node.courseId.isEmpty() && !node.courseId.equals(currentId)) {
            LearningProjects.Project project = LearningProjects.find(node.courseId);
            LearningProjects.Step step = project == null ? null : firstCheck(project);
            if (step != null) return step;
        }
        for (ProjectMap.Node child : node.children) {
            LearningProjects.Step step = firstRelated(child, currentId);
            if (step != null) return step;
        }
        return null;
    }

    private static LearningProjects.Step firstCheck(LearningProjects.Project project) {
        for (LearningProjects.Step candidate : project.steps) {
            if (candidate.check != null) return candidate;
        }
        return null;
    }
}
