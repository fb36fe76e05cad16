/*
 * Builds the view trees for a learning app's project area by adding labels, cards and buttons into
 * a caller-supplied vertical page. There are four screens: a hub that sorts saved projects into
 * active, paused and finished lists around a subject grid; a branch view that walks one path of
 * the subject map; a project detail page with start and pause controls and a pace forecast; and a
 * lesson page for the current step. Navigation never happens here: each screen only calls the
 * Runnable and Consumer callbacks it was given, so the caller decides what to render next.
 * Progress lives in the shared ProjectProgress store. Quiz picks, typed responses and lab state
 * are saved there as drafts keyed by project id and step index. A step is committed only through
 * finishStep, and only when completeStep accepts it.
 */
package com.quadalio.app;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.quadalio.app.ProjectProgress.State;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.function.Consumer;

/** Builds the project hub, course paths, and lesson views. */
final class ProjectScreens {
    /**
     * Host activity. Every builder here uses it for view factories such as label, card, action and
     * leadingRow, for spacing through add, and for dp conversion.
     */
    private final MainActivity app;
    /**
     * Store of per-project State objects. Screens read it while building and write drafts, starts,
     * pauses and completed steps back into it from click handlers.
     */
    private final ProjectProgress projects;
    private final LearningProgress learning;
    private final Profile profile;

    /**
     * Keeps references only. Nothing is built until one of the show methods runs, and each show
     * call appends to whatever page it is given.
     */
    ProjectScreens(MainActivity app, ProjectProgress projects, LearningProgress learning,
                   Profile profile) {
        this.app = app;
        this.projects = projects;
        this.learning = learning;
        this.profile = profile;
    }

    /**
     * An empty trail shows the root hub; a path that resolves to map nodes is handed to
     * showBranch. The hub order is back button, title, guide line with Edit interests, stats link,
     * active projects, subject grid, then paused and finished lists. Callbacks only forward
     * project ids or map paths.
     */
    void showHub(LinearLayout page, String path, Consumer<String> openPath,
            Consumer<String> openProject, Runnable back, Runnable editInterests,
            Runnable showProjectStats, boolean showAllSubjects, Runnable toggleSubjectScope) {
        // Any resolved node sends control to the branch view and returns, so none of the hub below
        // is built for that path.
        java.util.List<ProjectMap.Node> trail = ProjectMap.trail(path);
        if (!trail.isEmpty()) {
            showBranch(page, path, trail, openPath, openProject);
            return;
        }
        addBack(page, "Back", back);
        LinearLayout titleGroup = new LinearLayout(app);
        titleGroup.setOrientation(LinearLayout.VERTICAL);
        // The title sits in its own vertical group so leadingRow can place the project icon beside
        // it.
        app.add(titleGroup, app.label("Projects", 35, -15455968, true), 0);
        app.add(page, app.leadingRow("project", -2562346, titleGroup, null), 12);
        LinearLayout guide = app.horizontal();
        // Zero width with weight 1 lets the guide text take the leftover width, so the Edit button
        // keeps its natural size at the end of the row.
        guide.addView(app.label("Build longer-term skills with guided courses.", 14,
                -12362672, false), new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button edit = app.action("Edit interests", false, editInterests);
        edit.setTextSize(13);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editParams.setMarginStart(app.dp(8));
        guide.addView(edit, editParams);
        app.add(page, guide, 3);
        app.add(page, app.iconAction("trend", "Project stats", false, showProjectStats), 8);

        java.util.List<State> active = new java.util.ArrayList<>();
        java.util.List<State> paused = new java.util.ArrayList<>();
        java.util.List<State> completed = new java.util.ArrayList<>();
        // Each state goes into exactly one bucket, tested in the order finished, active, paused,
        // so a finished state never shows as active. States whose project id no longer resolves
        // are dropped here, so the find calls below get only known ids.
        for (State state : projects.states()) {
            if (LearningProjects.find(state.projectId) == null) continue;
            if (state.finished()) completed.add(state);
            else if (state.active()) active.add(state);
            else paused.add(state);
        }
        if (!active.isEmpty()) {
            app.add(page, app.label("In progress", 24, -15455968, true), 14);
            // The limit of three in this text matches the activeCount() < 3 check that enables the
            // start button in addProjectControls.
            app.add(page, app.label(active.size() + " of 3 active projects", 14,
                    -12362672, false), 3);
            // The first active state gets the larger featured card, and the others from index 1
            // get compact progress rows. With one active project, subList(1, 1) is empty and no
            // extra rows are added.
            State featured = active.get(0);
            LearningProjects.Project project = LearningProjects.find(featured.projectId);
            app.add(page, featuredProject(project, featured,
                    () -> openProject.accept(project.id)), 8);
            addSavedProjects(page, active.subList(1, active.size()), openProject);
        }

        // The subject grid always appears, placed between current work and the paused and finished
        // lists.
        app.add(page, subjectPanel(openPath, showAllSubjects, toggleSubjectScope), 16);

        if (!paused.isEmpty()) {
            app.add(page, app.label("Paused projects", 23, -15455968, true), 17);
            addSavedProjects(page, paused, openProject);
        }
        if (!completed.isEmpty()) {
            app.add(page, app.label("Finished projects", 23, -15455968, true), 17);
            addSavedProjects(page, completed, openProject);
        }
    }

    /**
     * Renders one node of the project map. trail runs from the subject at index 0 to the current
     * topic at the end. For a three-level path, the back button is labelled with the middle node's
     * title and the eyebrow reads Projects › subject › middle node.
     */
    private void showBranch(LinearLayout page, String path,
            java.util.List<ProjectMap.Node> trail, Consumer<String> openPath,
            Consumer<String> openProject) {
        String subject = trail.get(0).title;
        ProjectMap.Node topic = trail.get(trail.size() - 1);
        // At the subject level (a trail of one node) back returns to the hub and is labelled
        // Projects. Deeper down it names the parent node.
        String backLabel = trail.size() == 1 ? "Projects" : trail.get(trail.size() - 2).title;
        addBack(page, backLabel, () -> openPath.accept(ProjectMap.parentPath(path)));
        java.util.List<String> location = new java.util.ArrayList<>();
        location.add("Projects");
        // The loop stops before the last node because the current topic is shown as the large
        // title, not in the breadcrumb.
        for (int i = 0; i < trail.size() - 1; i++) location.add(trail.get(i).title);
        app.add(page, projectHeading(subject, String.join(" \u203a ", location),
                topic.title, 32), 10);

        // A node can link a course directly. When find returns a project for the node's courseId,
        // that course is shown before anything else on the branch.
        LearningProjects.Project linked = LearningProjects.find(topic.courseId);
        if (linked != null) {
            // A leaf's course is the whole topic, while a node with children treats its own course
            // as an overview of the branch.
            String heading = topic.children.isEmpty() ? "Course" : "Overview course";
            app.add(page, app.label(heading, 20, -15455968, true), 12);
            State state = projects.state(linked.id);
            Runnable open = () -> openProject.accept(linked.id);
            // A null state means the course was never started, so it shows as an idea row with its
            // description; otherwise it shows as a progress row with counts and status.
            app.add(page, state == null ? ideaRow(linked, open) : progressRow(linked, state, open),
                    7);
        }
        // Only the subject level lists every startable course found anywhere below it. Deeper
        // levels show just their direct children.
        if (trail.size() == 1) showAvailableCourses(page, topic, openProject);

        if (!topic.children.isEmpty()) {
            app.add(page, app.label("Explore this branch", 23, -15455968, true), 15);
            for (ProjectMap.Node child : topic.children) {
                // A leaf child with a course id is shown as that course instead of a branch row.
                // If find does not resolve the id, the child falls back to a plain branch row.
                boolean singleCourse = child.children.isEmpty() && !child.courseId.isEmpty();
                LearningProjects.Project course = singleCourse
                        ? LearningProjects.find(child.courseId) : null;
                if (course != null) {
                    State state = projects.state(course.id);
                    Runnable open = () -> openProject.accept(course.id);
                    app.add(page, state == null ? ideaRow(course, open)
                            : progressRow(course, state, open), 7);
                } else {
                    addBranchRow(page, subject, child,
                            () -> openPath.accept(path + "/" + child.id));
                }
            }
        } else if (linked == null) {
            app.add(page, app.label("Course planned", 17, -12362672, false), 9);
        }
    }

    /**
     * Collects the courses of all descendants depth-first, shows the first one directly and puts
     * the rest behind a toggle. The walk starts at the children, so the topic's own courseId is
     * not collected again after showBranch has already shown it as the linked course.
     */
    private void showAvailableCourses(LinearLayout page, ProjectMap.Node topic,
            Consumer<String> openProject) {
        java.util.List<LearningProjects.Project> courses = new java.util.ArrayList<>();
        for (ProjectMap.Node child : topic.children) collectCourses(child, courses);
        if (courses.isEmpty()) return;

        app.add(page, app.label("Courses you can start", 23, -15455968, true), 15);
        // The first collected course follows the map's child order, not progress or popularity.
        LearningProjects.Project firstCourse = courses.get(0);
        State firstState = projects.state(firstCourse.id);
        Runnable open = () -> openProject.accept(firstCourse.id);
        app.add(page, firstState == null ? ideaRow(firstCourse, open)
                : progressRow(firstCourse, firstState, open), 8);

        // A single course needs no expander, so no toggle or hidden container is added.
        if (courses.size() == 1) return;
        LinearLayout extraCourses = new LinearLayout(app);
        extraCourses.setOrientation(LinearLayout.VERTICAL);
        Button browse = app.action("Show " + (courses.size() - 1) + " more courses", false,
                null);
        // Rows for the extra courses are built only on the first expand and then kept, so later
        // presses just change visibility. With four collected courses the button reads Show 3 more
        // courses and then Show fewer courses.
        browse.setOnClickListener(current -> {
            boolean expanding = extraCourses.getVisibility() == View.GONE;
            if (expanding && extraCourses.getChildCount() == 0) {
                for (LearningProjects.Project course : courses.subList(1, courses.size())) {
                    State state = projects.state(course.id);
                    Runnable openCourse = () -> openProject.accept(course.id);
                    app.add(extraCourses, state == null ? ideaRow(course, openCourse)
                            : progressRow(course, state, openCourse), 7);
                }
            }
            extraCourses.setVisibility(expanding ? View.VISIBLE : View.GONE);
            browse.setText(expanding ? "Show fewer courses"
                    : "Show " + (courses.size() - 1) + " more courses");
        });
        app.add(page, browse, 7);
        // Starting as GONE makes the first press an expand, which is when the rows are built.
        extraCourses.setVisibility(View.GONE);
        app.add(page, extraCourses, 0);
    }

    /**
     * Pre-order walk: a node's own course is added before its children's courses, so the order
     * follows the map. If two nodes link the same course id, that course is added twice.
     */
    private void collectCourses(ProjectMap.Node node,
            java.util.List<LearningProjects.Project> courses) {
        LearningProjects.Project course = LearningProjects.find(node.courseId);
        if (course != null) courses.add(course);
        for (ProjectMap.Node child : node.children) collectCourses(child, courses);
    }

    /**
     * Picks the detail text in this order: a leaf reads Course planned; otherwise the node's
     * availableCourses count is used; otherwise the number of direct children. For example, 0
     * available with 4 children gives 4 planned subtopics, and 1 available gives the singular 1
     * course available.
     */
    private void addBranchRow(LinearLayout page, String subject, ProjectMap.Node node,
            Runnable open) {
        boolean hasChildren = !node.children.isEmpty();
        String detail;
        if (!hasChildren) {
            detail = "Course planned";
        } else if (node.availableCourses > 0) {
            detail = node.availableCourses == 1 ? "1 course available"
                    : node.availableCourses + " courses available";
        } else {
            detail = node.children.size() + " planned subtopics";
        }
        // The same fill value is passed to pressable below so the pressed state matches the card.
        LinearLayout row = app.card(-197127);
        app.add(row, app.leadingRow(app.topicIcon(subject), app.topicColor(subject),
                app.titleDetail(node.title, detail), hasChildren ? "next" : null), 0);
        // Only rows with children are pressable and carry the next icon; a leaf row is
        // informational.
        if (hasChildren) app.pressable(row, -197127, 20, open);
        app.add(page, row, 7);
    }

    /**
     * Chooses which subjects to show and lays them out in a grid of 2 or 3 equal columns.
     * Filtering is offered only when the profile's priority topics match some but not all
     * subjects. In that case showAllSubjects chooses between the two lists, and the scope button
     * asks the caller to flip it.
     */
    private View subjectPanel(Consumer<String> openPath, boolean showAllSubjects,
            Runnable toggleSubjectScope) {
        java.util.List<String> allSubjects = LearningProjects.topics();
        // Filtering a copy keeps the catalogue order and leaves the list returned by topics()
        // unmodified.
        java.util.List<String> prioritySubjects = new java.util.ArrayList<>(allSubjects);
        prioritySubjects.retainAll(profile.priorityTopics());
        // If no priority topic matches, the filtered list would be empty. If all match, it would
        // equal the full list. In both cases no scope button appears.
        boolean canFilter = !prioritySubjects.isEmpty()
                && prioritySubjects.size() < allSubjects.size();
        boolean filtered = canFilter && !showAllSubjects;
        java.util.List<String> visibleSubjects = filtered ? prioritySubjects : allSubjects;
        int width = app.getResources().getConfiguration().screenWidthDp;
        float fontScale = app.getResources().getConfiguration().fontScale;
        // Three columns need at least 350dp of width and a font scale of at most 1.25. For
        // example, 360dp at scale 1.3 falls back to two columns.
        int columns = width >= 350 && fontScale <= 1.25f ? 3 : 2;

        LinearLayout panel = app.card(-15646923);
        panel.setPadding(app.dp(12), app.dp(14), app.dp(12), app.dp(12));
        // The title reads Your subjects only when the filtered list is actually being shown.
        TextView title = app.label(filtered ? "Your subjects" : "Browse subjects", 22,
                Color.WHITE, true);
        title.setPadding(app.dp(3), 0, app.dp(3), 0);
        if (canFilter) {
            Button scope = app.action(filtered ? "All subjects" : "My subjects", false,
                    toggleSubjectScope);
            scope.setTextSize(13);
            // With three columns there is room for the scope button beside the title; narrower
            // layouts stack it under the title.
            if (columns == 3) {
                LinearLayout titleLine = app.horizontal();
                titleLine.addView(title, new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                LinearLayout.LayoutParams scopeParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                scopeParams.setMarginStart(app.dp(8));
                titleLine.addView(scope, scopeParams);
                app.add(panel, titleLine, 0);
            } else {
                app.add(panel, title, 0);
                app.add(panel, scope, 6);
            }
        } else {
            app.add(panel, title, 0);
        }
        // Rows advance by the column count. For example, 7 subjects in 3 columns give rows of 3, 3
        // and 1 tiles.
        for (int start = 0; start < visibleSubjects.size(); start += columns) {
            LinearLayout row = app.horizontal();
            row.setGravity(Gravity.TOP);
            // Baseline alignment is off so tiles with labels of different line counts stay
            // top-aligned instead of shifting to match text baselines.
            row.setBaselineAligned(false);
            for (int column = 0; column < columns; column++) {
                int index = start + column;
                // Empty cells in the last row are filled with Space views so every tile keeps the
                // same weighted width as those in full rows.
                View tile = index < visibleSubjects.size()
                        ? subjectTile(visibleSubjects.get(index), openPath)
                        : new Space(app);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                if (column > 0) params.setMarginStart(app.dp(8));
                row.addView(tile, params);
            }
            // The first row gets a larger gap to separate the grid from the title or scope button.
            app.add(panel, row, start == 0 ? 10 : 8);
        }
        return panel;
    }

    /**
     * Builds a button with the topic icon above the label and wraps it in SubjectTile for its
     * near-square sizing. Pressing it opens the subject name itself as the top-level map path.
     */
    private View subjectTile(String subject, Consumer<String> openPath) {
        Button tile = app.action(subject, false, null);
        tile.setTextColor(-15455968);
        tile.setTextSize(14);
        tile.setGravity(Gravity.CENTER);
        tile.setPadding(app.dp(5), app.dp(8), app.dp(5), app.dp(8));
        // Single-word labels at normal font scales are held to one line and auto-sized from 14sp
        // down to 11sp in 1sp steps. Multi-word labels and large font scales keep normal wrapping.
        if (!subject.contains(" ") && app.getResources().getConfiguration().fontScale <= 1.25f) {
            tile.setMaxLines(1);
            tile.setAutoSizeTextTypeUniformWithConfiguration(11, 14, 1,
                    TypedValue.COMPLEX_UNIT_SP);
        }
        Icons glyph = new Icons(app.topicIcon(subject), -14397630);
        // Explicit bounds are required because setCompoundDrawablesRelative uses the drawable's
        // own bounds rather than sizing it.
        glyph.setBounds(0, 0, app.dp(27), app.dp(27));
        tile.setCompoundDrawablesRelative(null, glyph, null, null);
        tile.setCompoundDrawablePadding(app.dp(7));
        app.pressable(tile, app.topicColor(subject), 16, () -> openPath.accept(subject));
        return new SubjectTile(app, tile);
    }

    /** Visual cue for the current multiple-choice answer. */
    private RippleDrawable selectionBackground(int fill, boolean selected) {
        // A new drawable is built on each call, so each option button owns its background.
        // Selected options get a 2dp stroke in a distinct color; others get 1dp.
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fill);
        shape.setCornerRadius(app.dp(14));
        shape.setStroke(app.dp(selected ? 2 : 1),
                selected ? -14397630 : -2957357);
        return new RippleDrawable(ColorStateList.valueOf(539250498), shape, null);
    }

    /**
     * Every listed state gets a progress row, never an idea row. States whose project is missing
     * are skipped.
     */
    private void addSavedProjects(LinearLayout page, java.util.List<State> states,
            Consumer<String> openProject) {
        for (State state : states) {
            LearningProjects.Project project = LearningProjects.find(state.projectId);
            if (project != null) {
                app.add(page, progressRow(project, state,
                        () -> openProject.accept(project.id)), 7);
            }
        }
    }

    /**
     * Row for a course shown without progress. Only the first step decides the lesson word: no lab
     * gives guided, a lab gives interactive. For example, 5 steps with a lab on the first and 40
     * estimated minutes gives 5 interactive lessons · About 40 min. The project needs at least one
     * step for get(0).
     */
    private LinearLayout ideaRow(LearningProjects.Project project, Runnable open) {
        int steps = project.steps.size();
        String detail = steps + (project.steps.get(0).lab == null
                ? " guided lesson" : " interactive lesson")
                + (steps == 1 ? "" : "s") + " \u00b7 About "
                + project.estimatedMinutes + " min";
        // The card, its long-press and its pressed state all use the same fill value.
        LinearLayout row = app.card(-197127);
        app.add(row, app.leadingRow(app.topicIcon(project.topic),
                app.topicColor(project.topic), app.titleDetail(project.title, detail),
                "next"), 0);
        app.add(row, app.label(project.why, 14, -12362672, false), 8);
        app.pressable(row, -197127, 20, open);
        State state = projects.state(project.id);
        if (state != null && state.active()) allowPause(row, project);
        return row;
    }

    /**
     * completedSteps is clamped to the step count, so a saved count of 8 on a 7-step project reads
     * 7 of 7. A finished state with fewer completed steps than the project now has reads More
     * lessons available. Unfinished states read Active or Paused. The end icon is check only when
     * every step is done.
     */
    View progressRow(LearningProjects.Project project, State state, Runnable open) {
        int steps = project.steps.size();
        int completed = Math.min(state.completedSteps, steps);
        String status = state.finished() ? completed < steps
                ? "More lessons available" : "Finished"
                : state.active() ? "Active" : "Paused";
        String detail = completed + " of " + steps + " steps complete \u00b7 " + status;
        LinearLayout row = app.card(-197127);
        app.add(row, app.leadingRow(app.topicIcon(project.topic),
                app.topicColor(project.topic), app.titleDetail(project.title, detail),
                completed == steps ? "check" : "next"), 0);
        addProgress(row, completed, steps, false);
        app.pressable(row, -197127, 20, open);
        if (state.active()) allowPause(row, project);
        return row;
    }

    /**
     * Larger card for the first active project. The hub features only active states, so it always
     * gets the pause long-press without checking state.
     */
    private View featuredProject(LearningProjects.Project project, State state, Runnable open) {
        int steps = project.steps.size();
        int completed = Math.min(state.completedSteps, steps);
        LinearLayout card = app.card(-197127);
        LinearLayout details = new LinearLayout(app);
        details.setOrientation(LinearLayout.VERTICAL);
        app.add(details, app.label(project.title, 21, -15455968, true), 0);
        app.add(details, app.label(completed + " of " + steps + " steps complete", 14,
                -12362672, false), 3);
        app.add(card, app.leadingRow(app.topicIcon(project.topic),
                app.topicColor(project.topic), details, "next"), 0);
        addProgress(card, completed, steps, false);
        app.pressable(card, -197127, 20, open);
        allowPause(card, project);
        return card;
    }

    /** Keeps Pause behind a deliberate press-and-hold confirmation. */
    private void allowPause(View view, LearningProjects.Project project) {
        // Confirmation and the actual pause are left to the activity's confirmProjectPause, so
        // nothing changes on a long-press alone.
        app.longPressAction(view, "Remove project from in progress",
                () -> app.confirmProjectPause(project));
    }

    /** Builds the dark header card with a small line of text above the title. */
    private LinearLayout projectHeading(String subject, String eyebrow, String title,
            int titleSize) {
        // The eyebrow line carries breadcrumbs on branch pages, topic and step count on project
        // pages, and project title plus progress on step pages.
        LinearLayout hero = app.card(-15646923);
        LinearLayout text = new LinearLayout(app);
        text.setOrientation(LinearLayout.VERTICAL);
        app.add(text, app.label(eyebrow, 14, -1773601, false), 0);
        app.add(text, app.label(title, titleSize, Color.WHITE, true), 3);
        app.add(hero, app.leadingRow(app.topicIcon(subject), app.topicColor(subject),
                text, null), 0);
        return hero;
    }

    /**
     * Detail page for one project. It shows a header with progress and logged practice time, a
     * card with the start, continue or pause controls, optional book and resource links, a pace
     * forecast and the full step list. An unknown id shows only the back button and an unavailable
     * notice.
     */
    void showProject(LinearLayout page, String projectId, String parentLabel,
            Runnable back, Runnable started, Runnable paused) {
        addBack(page, parentLabel, back);
        LearningProjects.Project project = LearningProjects.find(projectId);
        if (project == null) { showMissingProject(page); return; }
        State state = projects.state(project.id);
        int steps = project.steps.size();
        // With no saved state nothing counts as done, so every step below is listed as not
        // completed.
        int completed = state == null ? 0 : state.completedSteps;
        // A project counts as complete only when it is finished and every current step is done. A
        // finished project with new steps still pending is treated as open, so its controls come
        // back.
        boolean completedProject = state != null && state.finished() && completed >= steps;
        // Guided projects say lesson and others say step, in every count and button label below.
        String unit = project.guided() ? "lesson" : "step";
        // The plural is added for any count other than one: 1 step gives 1 lesson, 6 give 6
        // lessons.
        String stepCount = completedProject ? "Project complete"
                : steps + " " + unit + (steps == 1 ? "" : "s");

        LinearLayout hero = projectHeading(project.topic, project.topic + " \u00b7 " + stepCount,
                project.title, 30);
        app.add(hero, app.label(project.outcome, 17, Color.WHITE, false), 12);
        if (state != null) {
            app.add(hero, app.label(completed + " of " + steps + " " + unit + "s complete",
                    16, Color.WHITE, true), 14);
            addProgress(hero, completed, steps, true);
            // Logged time is looked up by the project's activity id. Zero or less hides the line.
            long loggedMillis = learning.learningMillis(
                    LearningProgress.projectActivityId(project.id));
            if (loggedMillis > 0) {
                app.add(hero, app.label(app.minutes(loggedMillis) + " of practice logged",
                        14, -1773601, false), 7);
            }
        }
        app.add(page, hero, 10);

        LinearLayout why = app.card(-197127);
        app.add(why, app.label("Where you\u2019ll use it", 16, -15455968, true), 0);
        app.add(why, app.label(project.why, 16, -15455968, false), 4);
        // Completed projects replace the controls with a link to the saved work dialog.
        if (completedProject) {
            String action = project.guided() ? "Review your lessons"
                    : "View your saved work";
            app.add(why, app.iconAction("book", action, true,
                    () -> showSavedWork(project, state)), 13);
        } else addProjectControls(why, project, state, started, paused);
        app.add(page, why, 11);
        // An empty book id means no book is linked. When a book exists, the resource link below is
        // relabelled as the source edition so the two links are told apart.
        String bookId = BookProjectCourses.bookFor(project.id);
        if (!bookId.isEmpty()) {
            app.add(page, quietAction("book", "Read the book in Fresh Scroll",
                    () -> app.openBookFromProject(bookId)), 8);
        }
        if (!project.resourceUrl.isEmpty()) {
            String label = bookId.isEmpty() ? project.resourceLabel
                    : "View the source edition";
            app.add(page, quietAction("book", label,
                    () -> app.openLearningResource(LearningResource.project(
                            project, label))), 8);
        }
        // The pace card and review link appear only while steps remain. The review link also needs
        // at least one completed step.
        if (!completedProject) {
            showPace(page, project, state);
            if (completed > 0) {
                String label = project.guided() ? "Review completed lessons"
                        : "View your saved work";
                app.add(page, quietAction("book", label,
                        () -> showSavedWork(project, state)), 8);
            }
        }

        app.add(page, app.label(project.guided() ? "Lessons" : "Project steps", 22,
                -15455968, true), 16);
        LinearLayout roadmap = app.card(-197127);
        for (int index = 0; index < steps; index++) {
            LearningProjects.Step step = project.steps.get(index);
            // A step below completed is marked Completed, the step at index completed gets a Next
            // prefix, and the rest show only their time. For example, completed 2 marks steps 1
            // and 2 done and shows step 3 as Next · About 10 min when that step is ten minutes.
            String status = index < completed ? "Completed"
                    : (index == completed ? "Next \u00b7 " : "") + "About " + step.minutes + " min";
            app.add(roadmap, app.leadingRow(
                    index < completed ? "check" : "edit",
                    app.topicColor(project.topic),
                    app.titleDetail((index + 1) + ". " + step.title, status), null),
                    index == 0 ? 0 : 10);
        }
        app.add(page, roadmap, 7);
    }

    /**
     * Active projects get Continue and Pause buttons; any other state gets one start button.
     * Continue names the next one-based step, so completedSteps 2 gives Continue to lesson 3.
     * started runs only after a successful start; a rejected start runs paused instead.
     */
    private void addProjectControls(LinearLayout card, LearningProjects.Project project,
            State state, Runnable started, Runnable paused) {
        if (state != null && state.active()) {
            String unit = project.guided() ? "lesson" : "step";
            app.add(card, app.iconAction("next", "Continue to " + unit + " "
                    + (state.completedSteps + 1), true, started), 11);
            app.add(card, quietAction("clock", "Pause project", () -> {
                // paused runs only when the store accepts the pause, so a failed pause leaves the
                // page unchanged.
                if (projects.pause(project.id)) paused.run();
            }), 7);
            return;
        }
        // With three projects already active, the start button is disabled and dimmed, and a note
        // says how to free a slot.
        boolean roomAvailable = projects.activeCount() < 3;
        // No state means never started. A finished state here has pending added lessons, since
        // fully completed projects never reach this method. Anything else is a paused project.
        String action = state == null ? "Start project" : state.finished()
                ? "Continue added lessons" : "Resume project";
        Button start = app.iconAction("next", action, true, () -> {
            if (projects.start(project.id)) started.run(); else paused.run();
        });
        start.setEnabled(roomAvailable);
        start.setAlpha(roomAvailable ? 1f : 0.58f);
        app.add(card, start, 11);
        if (!roomAvailable) {
            app.add(card, app.label("Pause or finish an active project to make space.", 14,
                    -12362672, false), 5);
        }
    }

    /**
     * Forecast card built from ProjectProgress.pace. When there is no one-a-day finish date
     * nothing is drawn. Otherwise it shows the one-a-day finish, the user's own pace when an
     * estimate exists, the next checkpoint when it falls inside the project, a yearly figure for
     * long projects, and the remaining minutes.
     */
    private void showPace(LinearLayout page, LearningProjects.Project project, State state) {
        int steps = project.steps.size();
        ProjectProgress.Pace pace = projects.pace(state, steps);
        if (pace.onePerDayFinish == null) return;

        LinearLayout card = app.card(-197127);
        app.add(card, app.label("At one step a day", 19, -15455968, true), 0);
        // Singular only for exactly one day; 0 reads 0 practice days.
        String days = pace.onePerDayDays + (pace.onePerDayDays == 1
                ? " practice day" : " practice days");
        app.add(card, app.label(days + " \u00b7 Finish around "
                + date(pace.onePerDayFinish), 16, -15455968, false), 5);
        if (pace.estimatedFinish != null) {
            app.add(card, app.label("At your pace so far \u00b7 about "
                    + duration(pace.estimatedDays) + " to finish ("
                    + date(pace.estimatedFinish) + ")",
                    14, -12362672, false), 5);
        }
        // milestoneStep is one-based, so its title is at index milestoneStep - 1. It must be
        // before the last step to show, because the finish date already covers the last step.
        if (pace.milestoneStep > 0 && pace.milestoneStep < steps
                && pace.milestoneFinish != null) {
            String checkpoint = project.steps.get(pace.milestoneStep - 1).title;
            app.add(card, app.label("Next checkpoint \u00b7 " + checkpoint,
                    16, -15455968, true), 10);
            app.add(card, app.label("Step " + pace.milestoneStep + " \u00b7 "
                    + date(pace.milestoneFinish) + " at one step a day",
                    14, -12362672, false), 3);
        }
        if (steps > 14 || pace.estimatedDays > 14) {
            // Shown for projects over 14 steps or over 14 estimated days. For example, 600
            // estimated minutes over 20 steps averages 30 minutes, and 30 × 365 / 60 = 182.5
            // rounds to 183 hours.
            int averageMinutes = Math.round((float) project.estimatedMinutes / steps);
            long yearlyHours = Math.round(averageMinutes * 365.0 / 60.0);
            app.add(card, app.label(averageMinutes + " min of practice a day adds up to about "
                    + yearlyHours + " hours in a year.", 14, -15455968, false), 9);
        }
        // The remaining steps are taken as the last remainingSteps steps. For example, 10 steps
        // with 4 remaining sums the minutes of indices 6 to 9.
        int remainingStart = steps - pace.remainingSteps;
        int remainingMinutes = 0;
        for (int index = remainingStart; index < steps; index++) {
            remainingMinutes += project.steps.get(index).minutes;
        }
        String remaining = "About " + remainingMinutes + " min of practice "
                + (pace.remainingSteps == steps ? "in total." : "left.");
        app.add(card, app.label(remaining, 14, -12362672, false), 5);
        app.add(page, card, 9);
    }

    /**
     * Lesson page for the next unfinished step of an active project. An unread linked book chapter
     * shows a reading gate instead. Otherwise the page shows the instructions, optional extra
     * practice and takeaways, then one of three exercise kinds: a multiple-choice check, a written
     * response, or an interactive lab. Each exercise ends in finishStep, which runs stepDone on
     * success or projectChanged when the store rejects the step.
     */
    void showStep(LinearLayout page, String projectId, String parentLabel,
            Runnable back, Runnable projectChanged, Runnable stepDone) {
        addBack(page, parentLabel, back);
        LearningProjects.Project project = LearningProjects.find(projectId);
        if (project == null) { showMissingProject(page); return; }
        State state = projects.state(projectId);
        // With no state, a paused project or all steps done there is no current step, so only the
        // title and a pointer to the details page appear.
        if (state == null || !state.active() || state.completedSteps >= project.steps.size()) {
            app.add(page, app.label(project.title, 33, -15455968, true), 9);
            app.add(page, app.label("Open the project details to see your progress.", 16,
                    -12362672, false), 6);
            return;
        }
        // completedSteps counts finished steps from the start, so it is also the index of the step
        // to do now.
        int stepIndex = state.completedSteps;
        int stepCount = project.steps.size();
        LearningProjects.Step step = project.steps.get(stepIndex);
        // The eyebrow holds the project title and this progress line on two lines, for example
        // Lesson 3 of 8 · About 12 min.
        String progress = new StringBuilder()
                .append(step.guided() ? "Lesson " : "Step ").append(stepIndex + 1)
                .append(" of ").append(stepCount).append(" \u00b7 About ")
                .append(step.minutes).append(" min").toString();
        app.add(page, projectHeading(project.topic, project.title + "\n" + progress,
                step.title, 30), 10);

        LinearLayout instructions = app.card(-197127);
        // A chapter of zero or more means assigned reading is still due, so the page offers that
        // chapter and returns before any exercise is built. A negative value lets the lesson
        // continue.
        int requiredChapter = BookProjectCourses.remainingReadingChapter(
                app, project.id, stepIndex);
        if (requiredChapter >= 0) {
            app.add(instructions, app.label("Next up in the book \u00b7 Chapter "
                    + requiredChapter, 17, -15455968, true), 0);
            app.add(instructions, app.label("Finish the assigned reading in Fresh Scroll "
                            + "to open this lesson.", 16, -12362672, false), 5);
            app.add(instructions, app.iconAction("book",
                    "Read Chapter " + requiredChapter, true,
                    () -> app.openProjectReadingChapter(BookProjectCourses.bookFor(
                            project.id), requiredChapter)), 11);
            app.add(page, instructions, 10);
            return;
        }
        // Takeaways are built here so the jump button can refer to them, even though they are
        // added to the page after the instructions and extra practice.
        LinearLayout reviewPoints = buildTakeaways(step);
        // Only instructions with a blank-line paragraph break get the jump shortcut.
        if (step.instruction.contains("\n\n")) {
            app.add(page, quietAction("book", "Jump to key takeaways", () -> reviewPoints
                    .requestRectangleOnScreen(new Rect(0, 0, reviewPoints.getWidth(),
                            reviewPoints.getHeight()))), 8);
        }
        app.add(instructions, app.label(step.instruction, 17, -15455968, false), 0);
        if (step.guided()) {
            app.add(instructions, app.label("Worked example", 18, -15455968, true), 14);
            app.add(instructions, app.label(step.example, 16, -15455968, false), 5);
        }
        app.add(page, instructions, 10);
        // Extra practice opens expanded when the step has a follow-up or the project has a single
        // step; otherwise it starts collapsed.
        LearningProjects.Step continuedStep
                = ProjectLessonContext.related(project, stepIndex);
        if (continuedStep != null) app.add(page, extraPractice(continuedStep,
                step.followUp != null || project.steps.size() == 1), 10);
        app.add(page, reviewPoints, 10);

        // A step without a lab uses its check when it has one, otherwise a free-text response.
        if (step.lab == null) {
            if (step.check != null) {
                showGuidedExercise(page, project, state, step, projectChanged, stepDone);
            } else {
                showWrittenExercise(page, project, state, step, projectChanged, stepDone);
            }
        } else {
            // When the lab's tutorial id resolves to a lesson, a link to that lesson's resource is
            // added above the lab.
            Lessons.Lesson videoLesson = Lessons.find(step.lab.tutorialId);
            if (videoLesson != null) {
                app.add(page, quietAction("watch", videoLesson.resourceLabel,
                        () -> app.openLearningResource(
                                LearningResource.lesson(videoLesson))), 8);
            }
            // The lab saves its own drafts for this step index. On completion the keyboard is
            // hidden and the lab's takeaway text is stored as the step's response.
            app.add(page, createLab(step.lab.exercise, stepIndex, state.draft,
                    draft -> projects.setDraft(project.id, stepIndex, draft), () -> {
                        app.hideLessonKeyboard();
                        finishStep(project, stepIndex, step.lab.takeaway, projectChanged, stepDone);
                    }), 10);
        }
        // From the second step on, a link opens the saved work of earlier steps.
        if (stepIndex > 0) {
            app.add(page, quietAction("book", step.guided() ? "Review earlier lessons"
                    : "View earlier work", () -> showSavedWork(project, state)), 8);
        }
    }


    /** Lists the step's key takeaways as bullet points. */
    private LinearLayout buildTakeaways(LearningProjects.Step step) {
        LinearLayout card = app.card(-2562346);
        app.add(card, app.label("Key takeaways", 20, -15455968, true), 0);
        for (String point : ProjectLessonContext.takeaways(step)) {
            LinearLayout row = app.horizontal();
            row.setGravity(Gravity.TOP);
            // A fixed 18dp bullet column keeps wrapped takeaway lines indented past the bullet.
            row.addView(app.label("\u2022", 16, -14397630, true),
                    new LinearLayout.LayoutParams(app.dp(18), LinearLayout.LayoutParams.WRAP_CONTENT));
            row.addView(app.label(point, 15, -15455968, false),
                    new LinearLayout.LayoutParams(0,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            app.add(card, row, 6);
        }
        return card;
    }

    /** Shows a related practice lesson, collapsed unless expanded is set. */
    private View extraPractice(LearningProjects.Step step, boolean expanded) {
        LinearLayout card = app.card(-197127);
        app.add(card, app.label("Extra practice", 20, -15455968, true), 0);
        LinearLayout content = new LinearLayout(app);
        content.setOrientation(LinearLayout.VERTICAL);
        // The title button toggles the hidden content, so extra practice can be opened and closed
        // any number of times.
        Button toggle = app.action(step.title, false, () -> content.setVisibility(
                content.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        toggle.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        app.add(card, toggle, 7);
        app.add(content, app.label(step.instruction, 16, -15455968, false), 0);
        app.add(content, app.label("Worked example", 16, -15455968, true), 10);
        app.add(content, app.label(step.example, 15, -15455968, false), 4);
        app.add(content, app.label(step.prompt, 16, -15455968, true), 11);

        LearningProjects.Check check = step.check;
        // A null draft starts an empty attempt, and no pick is ever passed to setDraft, so extra
        // practice answers live only in this view and do not affect the step.
        GuidedAttempt answer = new GuidedAttempt(null, check);
        TextView feedback = app.label("", 15, -15455968, false);
        feedback.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        Button checkAnswer = app.action("Check extra answer", false, null);
        // The check stays disabled until an option is picked, so option is never -1 when it is
        // pressed.
        checkAnswer.setEnabled(false);
        java.util.List<Button> optionButtons = new java.util.ArrayList<>();
        for (int index = 0; index < check.options.length; index++) {
            int option = index;
            Button button = app.action(check.options[index], false, () -> {
                answer.option = option;
                updateAnswers(optionButtons, answer);
                checkAnswer.setEnabled(true);
            });
            button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            optionButtons.add(button);
            app.add(content, button, 6);
        }
        checkAnswer.setOnClickListener(current -> {
            // A wrong pick shows the hint and leaves the button active for another try. A right
            // pick shows the explanation, locks the options through updateAnswers and disables the
            // button.
            answer.correct = answer.option == check.correctIndex;
            setFeedback(feedback, answer.correct ? check.explanation : check.hint);
            updateAnswers(optionButtons, answer);
            if (answer.correct) checkAnswer.setEnabled(false);
        });
        app.add(content, checkAnswer, 8);
        app.add(content, feedback, 6);
        feedback.setVisibility(View.GONE);
        app.add(card, content, 9);
        content.setVisibility(expanded ? View.VISIBLE : View.GONE);
        return card;
    }

    /**
     * Maps the exercise kind to its lab factory. Each lab gets the step index, saved draft, a
     * draft saver and a completion callback. Any other kind throws, so a new kind needs a case
     * here.
     */
    private View createLab(LearningProjects.Exercise exercise, int stepIndex, String savedDraft,
            Consumer<String> saveDraft, Runnable completed) {
        return switch (exercise) {
            case CIRCUIT -> CircuitLab.create(app, stepIndex, savedDraft, saveDraft, completed);
            case BEAT -> BeatLab.create(app, stepIndex, savedDraft, saveDraft, completed);
            case SPREADSHEET -> SpreadsheetLab.create(app, stepIndex, savedDraft,
                    saveDraft, completed);
            default -> throw new IllegalArgumentException("Unknown exercise: " + exercise);
        };
    }

    /**
     * Multiple-choice exercise whose progress survives reopening. Each pick is saved as a choice
     * draft and a confirmed answer as a correct draft, both through GuidedAttempt. The main button
     * first checks the answer; once the answer is correct it is relabelled and, on the next press,
     * commits the chosen option's text as the step's response.
     */
    private void showGuidedExercise(LinearLayout page, LearningProjects.Project project,
            State state, LearningProjects.Step step, Runnable projectChanged, Runnable stepDone) {
        int stepIndex = state.completedSteps;
        LearningProjects.Check check = step.check;
        // Restores the saved pick and whether it was already confirmed. A malformed or
        // out-of-range draft gives no pick.
        GuidedAttempt savedAttempt = new GuidedAttempt(state.draft, check);
        LinearLayout practice = app.card(-197127);
        app.add(practice, app.label("Try it yourself", 22, -15455968, true), 0);
        app.add(practice, app.label(step.prompt, 17, -15455968, true), 7);

        java.util.List<Button> answers = new java.util.ArrayList<>();
        TextView feedback = app.label("", 16, -15455968, false);
        feedback.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        // The last step says Finish project. For example, with 4 steps only stepIndex 3 qualifies.
        String completionLabel = stepIndex + 1 == project.steps.size()
                ? "Finish project" : "Save lesson";
        Button complete = app.action("Check answer", true, null);
        LearningProjects.Check guidedCheck = check;
        // The hint button only reveals text; it never changes the attempt or the draft.
        Button hint = quietAction("bolt", "Show a hint",
                () -> setFeedback(feedback, guidedCheck.hint));
        for (int index = 0; index < check.options.length; index++) {
            int option = index;
            Button answer = app.action(check.options[index], false, () -> {
                // Once the answer is confirmed correct, picks are ignored so it can't change
                // before it is saved.
                if (savedAttempt.correct) return;
                savedAttempt.option = option;
                projects.setDraft(project.id, stepIndex, savedAttempt.draft());
                updateAnswers(answers, savedAttempt);
                complete.setEnabled(true);
                complete.setAlpha(1f);
            });
            answer.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            answers.add(answer);
            app.add(practice, answer, 7);
        }
        app.add(practice, hint, 8);
        app.add(practice, feedback, 7);
        feedback.setVisibility(View.GONE);
        // Paints the restored pick before any press, so a reopened lesson shows the earlier
        // choice.
        updateAnswers(answers, savedAttempt);
        // The button stays disabled and faded until there is a pick, including one restored from
        // the draft.
        complete.setEnabled(savedAttempt.option >= 0);
        complete.setAlpha(complete.isEnabled() ? 1f : .6f);
        // Reopening after a confirmed answer goes straight to the ready-to-save state with the
        // explanation shown.
        if (savedAttempt.correct) {
            hint.setVisibility(View.GONE);
            complete.setText(completionLabel);
            setFeedback(feedback, "Correct. " + check.explanation);
        }
        complete.setOnClickListener(current -> {
            if (savedAttempt.option < 0) return;
            // A second press after confirmation commits the step, using the chosen option's text
            // as the saved response.
            if (savedAttempt.correct) {
                finishStep(project, stepIndex, check.options[savedAttempt.option],
                        projectChanged, stepDone);
                return;
            }
            // Correctness is written to the draft at once, so leaving and returning keeps the step
            // ready to save.
            if (savedAttempt.option == check.correctIndex) {
                savedAttempt.correct = true;
                projects.setDraft(project.id, stepIndex, savedAttempt.draft());
                hint.setVisibility(View.GONE);
                complete.setText(completionLabel);
                setFeedback(feedback, "Correct. " + check.explanation);
                updateAnswers(answers, savedAttempt);
                return;
            }
            // A wrong answer keeps the pick and only shows the hint; the draft keeps the choice
            // form.
            setFeedback(feedback, "Try again. " + check.hint);
        });
        app.add(page, practice, 10);
        // The main button sits outside the practice card, directly below it on the page.
        app.add(page, complete, 11);
    }

    /** Sets the feedback text and shows it. */
    private void setFeedback(TextView view, String message) {
        view.setText(message);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Repaints every option from the attempt. The picked index gets the selected background, and
     * all options are disabled once the attempt is correct. option -1 marks nothing as selected.
     */
    private void updateAnswers(java.util.List<Button> answers, GuidedAttempt state) {
        for (int index = 0; index < answers.size(); index++) {
            Button answer = answers.get(index);
            boolean selected = index == state.option;
            answer.setSelected(selected);
            answer.setBackground(selectionBackground(
                    selected ? -2562346 : -197127, selected));
            answer.setEnabled(!state.correct);
        }
    }

    /**
     * Free-text exercise. The field saves its text as the step's draft through lessonField's
     * callback, and an example card can be toggled for comparison. The save button rejects blank
     * or whitespace-only text, then calls finishStep with the text as typed.
     */
    private void showWrittenExercise(LinearLayout page, LearningProjects.Project project,
            State state, LearningProjects.Step step, Runnable projectChanged, Runnable stepDone) {
        int stepIndex = state.completedSteps;
        LinearLayout practice = app.card(-197127);
        app.add(practice, app.label("Your turn", 22, -15455968, true), 0);
        app.add(practice, app.label(step.prompt, 17, -15455968, true), 7);
        // The field starts from the saved draft, so a partial answer is still there after leaving
        // and returning.
        EditText response = app.lessonField("Type your response", state.draft, 3000,
                value -> projects.setDraft(project.id, stepIndex, value));
        app.add(practice, response, 10);

        LinearLayout modelAnswer = app.card(-2562346);
        app.add(modelAnswer, app.label("Example or checklist", 18, -15455968, true), 0);
        TextView answer = app.label(step.example, 16, -15455968, false);
        answer.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        app.add(modelAnswer, answer, 6);
        modelAnswer.setVisibility(View.GONE);
        Button reveal = app.iconAction("book", "Compare with an example", false, null);
        app.pressable(reveal, -197127, 14, () -> {
            // Toggles the example card and relabels the button to match its new state.
            boolean expanding = modelAnswer.getVisibility() != View.VISIBLE;
            modelAnswer.setVisibility(expanding ? View.VISIBLE : View.GONE);
            reveal.setText(expanding ? "Hide example" : "Compare with an example");
        });
        app.add(practice, reveal, 7);
        app.add(practice, modelAnswer, 8);
        app.add(page, practice, 10);

        String completionLabel = stepIndex + 1 == project.steps.size()
                ? "Finish project" : "Save step";
        app.add(page, app.iconAction("check", completionLabel, true, () -> {
            String reflection = response.getText().toString();
            // Only blank or whitespace-only input is rejected. The focus and error mark point the
            // user at the field, and nothing is saved.
            if (reflection.trim().isEmpty()) {
                response.requestFocus();
                response.setError("Write a response first");
                return;
            }
            app.hideLessonKeyboard();
            finishStep(project, stepIndex, reflection, projectChanged, stepDone);
        }), 11);
    }

    /**
     * Commits a step through completeStep, passing the index the page was built for, the current
     * step count and the response. On false it shows a toast and runs fallback so the caller can
     * render the current step.
     */
    private void finishStep(LearningProjects.Project project, int stepIndex, String response,
            Runnable fallback, Runnable completed) {
        if (projects.completeStep(project.id, stepIndex, project.steps.size(), response)) {
            completed.run();
        } else {
            Toast.makeText(app, "Your project changed. Open the current step.",
                    Toast.LENGTH_SHORT).show();
            fallback.run();
        }
    }

    private void addBack(LinearLayout page, String parentLabel, Runnable back) {
        // The ‹ prefix is added only when the label doesn't already start with it, so a label that
        // carries it is not prefixed twice.
        String itemLabel = parentLabel.startsWith("\u2039") ? parentLabel : "\u2039  " + parentLabel;
        Button backButton = app.action(itemLabel, false, null);
        app.pressable(backButton, -197127, 14, back);
        // Wrap-content params keep the back button from stretching across the page.
        backButton.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        app.add(page, backButton, 0);
    }

    /**
     * Secondary button: iconAction gets no handler, then pressable sets both the press action and
     * the pressed background.
     */
    private Button quietAction(String icon, String label, Runnable action) {
        Button button = app.iconAction(icon, label, false, null);
        app.pressable(button, -197127, 14, action);
        return button;
    }

    /**
     * Dialog listing saved responses for completed steps. Steps with no saved response or an empty
     * one are skipped. For check steps the prompt and explanation appear around the saved option
     * text.
     */
    private void showSavedWork(LearningProjects.Project project, State state) {
        app.hideLessonKeyboard();
        Dialog dialog = app.newThemedDialog();
        LinearLayout panel = app.card(-197127);
        app.add(panel, app.label(project.guided() ? "Completed lessons" : "Your project work", 24,
                -15455968, true), 0);
        ScrollView scroller = new ScrollView(app);
        LinearLayout list = new LinearLayout(app);
        list.setOrientation(LinearLayout.VERTICAL);
        // Bounded by both completedSteps and the current step count, so a count above the step
        // list cannot index past it.
        for (int index = 0; index < state.completedSteps && index < project.steps.size(); index++) {
            String saved = state.response(index);
            if (saved == null || saved.isEmpty()) continue;
            LearningProjects.Step step = project.steps.get(index);
            app.add(list, app.label(step.title, 16, -15455968, true),
                    index == 0 ? 0 : 13);
            if (step.check != null) {
                app.add(list, app.label(step.prompt, 16, -15455968, false), 4);
            }
            TextView response = app.label(saved, 16, -12362672, false);
            response.setTextIsSelectable(true);
            app.add(list, response, 4);
            if (step.check != null) {
                app.add(list, app.label(step.check.explanation, 15, -12362672, false), 4);
            }
        }
        scroller.addView(list);
        // Zero height with a weight lets the list fill the remaining dialog space and scroll.
        scroller.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        app.add(panel, scroller, 12);
        // Close only dismisses; nothing in the dialog writes to the store.
        app.add(panel, app.action("Close", true, dialog::dismiss), 11);
        app.showThemedDialog(dialog, panel, 460);
    }

    /**
     * Horizontal bar with its maximum set to the step count. Hero bars use different tints for the
     * dark header. With 0 steps both maximum and progress are 0.
     */
    private void addProgress(LinearLayout card, int completed, int total, boolean hero) {
        ProgressBar progress = new ProgressBar(app, null,
                android.R.attr.progressBarStyleHorizontal);
        // The maximum is set first because setProgress clamps to the current maximum, whose
        // default is 100.
        progress.setMax(total);
        progress.setProgress(completed);
        progress.setProgressTintList(ColorStateList.valueOf(
                hero ? -1773601 : -14397630));
        progress.setProgressBackgroundTintList(ColorStateList.valueOf(
                hero ? -9729152 : -2562346));
        // Text already describes completion; the bar is decorative.
        progress.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        progress.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, app.dp(7)));
        app.add(card, progress, 7);
    }

    private void showMissingProject(LinearLayout page) {
        app.add(page, app.label("This project is unavailable.", 18, -15455968, true), 12);
    }

    private String date(LocalDate value) {
        // Weekday, abbreviated month and day of month in the default locale. The formatter is
        // built again on every call.
        return value.format(DateTimeFormatter.ofPattern("EEE, MMM d", Locale.getDefault()));
    }

    private String duration(int days) {
        // Singular only for exactly one day.
        return days == 1 ? "1 day" : days + " days";
    }

    /** Keeps each tile at least as tall as it is wide, up to a height limit. */
    private static final class SubjectTile extends FrameLayout {
        /**
         * Height cap in pixels, converted from 152dp once at construction.
         */
        private final int heightLimit;

        SubjectTile(MainActivity activity, Button button) {
            super(activity);
            heightLimit = activity.dp(152);
            addView(button, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int widthLimit = Math.min(getMeasuredWidth(), heightLimit);
            int desiredHeight = Math.max(getMeasuredHeight(), widthLimit);
            int height = resolveSize(desiredHeight, heightMeasureSpec);
            // The second measure runs only when the height actually grows. EXACTLY makes the
            // match-parent button fill the taller frame.
            if (height > getMeasuredHeight()) {
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                        height, MeasureSpec.EXACTLY));
            }
        }
    }

    /**
     * One multiple-choice attempt and its draft form: a prefix plus the option index, for example
     * choice:2 for a pending pick or correct:2 once confirmed. option -1 means nothing is picked.
     */
    static final class GuidedAttempt {
        private static final String CORRECT = "correct:";
        private static final String CHOICE = "choice:";

        int option = -1;
        boolean correct;

        /**
         * Anything without a known prefix, a non-numeric index, or an index outside the options
         * leaves the attempt empty. A correct: draft counts as correct only if its index still
         * equals correctIndex; correct:1 against correctIndex 2 restores option 1 as a plain pick.
         */
        GuidedAttempt(String draft, LearningProjects.Check check) {
            if (draft == null || (!draft.startsWith(CORRECT) && !draft.startsWith(CHOICE))) return;
            boolean wasCorrect = draft.startsWith(CORRECT);
            try {
                int saved = Integer.parseInt(draft.substring(
                        wasCorrect ? CORRECT.length() : CHOICE.length()));
                if (saved < 0 || saved >= check.options.length) return;
                option = saved;
                correct = wasCorrect && saved == check.correctIndex;
            } catch (NumberFormatException ignored) {
                // Ignore a malformed draft.
            }
        }

        /**
         * With no pick this gives choice:-1, which the constructor reads back as no pick because
         * the index is negative.
         */
        String draft() {
            return (correct ? CORRECT : CHOICE) + option;
        }
    }
}
