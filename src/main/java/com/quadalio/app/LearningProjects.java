/*
 * Builds the app's in-memory learning catalog when the class is first used. It holds plain
 * practice projects, grouped by topic from hand-written drafts, and guided courses, gathered from
 * several course lists and grouped the same way. Both are merged into one topic order and one flat
 * list. Static fields run in declaration order: the plain map and the guided map must exist before
 * the topic list is derived, and the topic list must exist before the flat list. Callers read
 * topics, per-topic lists and lookups by id or tutorial. loadAssets can later merge courses from
 * app assets once, replacing the guided map and the flat list. Factory helpers build projects,
 * steps, checks and labs, and reject courses that contain unguided steps.
 */
package com.quadalio.app;

import android.content.res.AssetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holder with only static members. The nested Project, Step, Check, Lab and Draft types have
 * private constructors, which Java lets only code inside LearningProjects call. Other classes
 * therefore get these objects only through the factory methods here (course, lesson, labLesson,
 * extendLesson, extendCourse, p, s) or from the catalog lookups.
 */
final class LearningProjects {
    /**
     * Read and written only inside the synchronized loadAssets, so the class lock guards it and it
     * needs no volatile. It starts false by default. It turns true only when loadAssets reaches
     * its end, including when the asset load returned nothing. If GuidedCourseAssets.load throws,
     * the flag stays false and the next call tries again.
     */
    private static boolean assetCoursesLoaded;
    /**
     * Plain-project catalog, built first because combinedTopics and combineCatalog read it during
     * static initialization. It is an unmodifiable map of unmodifiable lists, and its keys follow
     * loadCatalog's insertion order. No code reassigns it, so forTopic always sees the same
     * class-load content.
     */
    private static final Map<String, List<Project>> BY_TOPIC = loadCatalog();

    /**
     * Guided-course catalog. It is volatile because loadAssets replaces the whole map after class
     * load. Each replacement is fully built and frozen before the single assignment, so a reader
     * on another thread sees either the old map or the complete merged one, never a half-merged
     * state. It must be declared before TOPICS, because combinedTopics reads its keys.
     */
    private static volatile Map<String, List<Project>> guidedByTopic = loadGuidedCatalog();

    /**
     * Computed once at class initialization from the keys of both maps. loadAssets rebuilds
     * guidedByTopic and ALL but does not rebuild this list. The declaration order matters: if this
     * line came after ALL, combineCatalog would iterate a still-null TOPICS and the class would
     * fail to initialize.
     */
    private static final List<String> TOPICS = combinedTopics();

    /**
     * Flat list of every catalog project, which find scans. It is package-visible, non-final and
     * volatile because loadAssets assigns a freshly built list after merging asset courses.
     * Readers always get an unmodifiable list. Code that holds an earlier reference keeps the old
     * snapshot.
     */
    static volatile List<Project> ALL = combineCatalog();

    /**
     * Private constructor, so the class can't be instantiated. Everything is reached statically.
     */
    private LearningProjects() {
    }

    /**
     * Returns the shared unmodifiable list. Topics from the plain catalog come first in
     * loadCatalog's order, starting "Memory", "Exams", "Music". Guided-only topics follow in the
     * order they first appear across the course lists.
     */
    static List<String> topics() {
        return TOPICS;
    }

    /**
     * Plain projects only; guided courses for the same topic come from guidedForTopic. A topic
     * with no entry gets an empty immutable list rather than null, so callers can iterate without
     * a check. Returned lists are unmodifiable, so a caller's add throws instead of changing the
     * catalog.
     */
    static List<Project> forTopic(String topic) {
        return BY_TOPIC.getOrDefault(topic, Collections.emptyList());
    }

    /**
     * Reads the volatile map on each call, so the result can change after loadAssets has merged
     * asset courses. Within a topic, asset courses come after the built-in ones. As with forTopic,
     * a missing topic yields an empty list and any returned list is unmodifiable.
     */
    static List<Project> guidedForTopic(String topic) {
        return guidedByTopic.getOrDefault(topic, Collections.emptyList());
    }

    /**
     * Static synchronized method, so it locks on the class object. Two threads that call it at
     * once cannot both merge, and only the first call to complete does any work. The AssetManager
     * is only handed on to GuidedCourseAssets.load.
     */
    static synchronized void loadAssets(AssetManager assets) {
        // Once-only guard. Repeated calls, for example on each screen creation, return here
        // without reading assets again.
        if (assetCoursesLoaded) return;
        // Each entry pairs a key (the lambda below names it tutorial) with a Project. The key goes
        // to ProjectMap together with that project's id. Iteration order of this map decides where
        // new courses land in the merged lists.
        Map<String, Project> loaded = GuidedCourseAssets.load(assets);
        // When nothing was loaded, the published map, ALL and ProjectMap stay untouched. The flag
        // below is still set, so an empty result is not retried.
        if (!loaded.isEmpty()) {
            // Start from mutable copies, because the existing per-topic lists are unmodifiable and
            // add would throw on them. A LinkedHashMap keeps the current topic order, so built-in
            // topics stay where they were.
            Map<String, List<Project>> merged = new LinkedHashMap<>();
            guidedByTopic.forEach((topic, projects) -> merged.put(topic, new ArrayList<>(projects)));
            // Collects key-to-id pairs for ProjectMap in load order. It is filled in the same pass
            // that places each project.
            Map<String, String> asset = new LinkedHashMap<>();
            loaded.forEach((tutorial, project) -> {
                // computeIfAbsent appends a brand-new topic key at the end of the merged map and
                // reuses an existing list otherwise. An asset course whose topic already has
                // built-in courses is added after them. An asset course with an unseen topic
                // starts a new last entry.
                merged.computeIfAbsent(project.topic, unused -> new ArrayList<>()).add(project);
                asset.put(tutorial, project.id);
            });
            // Freeze every list before publishing, so readers of the new map get the same
            // unmodifiable guarantee as with the class-load map.
            merged.replaceAll((unused, projects) -> Collections.unmodifiableList(projects));
            // One volatile write makes the complete merged catalog visible to other threads.
            guidedByTopic = Collections.unmodifiableMap(merged);
            // This must come after the assignment above, because combineCatalog reads
            // guidedByTopic through guidedForTopic. Rebuilding first would copy the old guided
            // lists into ALL. The rebuild still walks TOPICS, the class-load topic list.
            ALL = combineCatalog();
            // Called last, so by the time ProjectMap learns the new pairs, find and guidedForTopic
            // can already resolve those project ids.
            ProjectMap.publishCourses(asset);
        }
        // Reached on both the empty and the merged path. An exception thrown above skips this line
        // and leaves the flag false.
        assetCoursesLoaded = true;
    }

    /**
     * Linear scan over one snapshot of ALL, returning the first project whose id equals the
     * argument, or null when nothing matches, so callers must handle null. If two projects shared
     * an id, the earlier one would win. Within a topic guided courses come before plain ones, and
     * topics follow TOPICS order. Ids like "math-units" and "course-" ids use different prefixes.
     */
    static Project find(String id) {
        for (Project project : ALL) if (project.id.equals(id)) return project;
        return null;
    }

    /**
     * Finds the guided project that contains a lab step with the given tutorialId. Only
     * guidedByTopic is searched, because plain draft steps are built by s and never carry a lab.
     * The search is a full scan of topics, projects and steps. It stops at the first match in map
     * order, so a tutorialId used by two courses resolves to the earlier one.
     */
    static Project projectForTutorial(String id) {
        // An empty id returns null at once, so it can never match a lab whose tutorialId is also
        // empty. labLesson accepts any string.
        if (id.isEmpty()) return null;
        for (List<Project> projects : guidedByTopic.values()) {
            for (Project project : projects) {
                for (Step step : project.steps) {
                    // Lesson steps carry a Check and no Lab, so the null test skips them before
                    // tutorialId is read.
                    if (step.lab != null && step.lab.tutorialId.equals(id)) return project;
                }
            }
        }
        // No guided project has a lab with this id. Callers get null, not an exception.
        return null;
    }

    /**
     * Flattens both catalogs into one unmodifiable list. For each topic in TOPICS, guided courses
     * come first, then plain projects. With "Memory" first, the list starts with any guided Memory
     * courses, then the eight plain Memory projects, then moves on to "Exams". Only topics present
     * in TOPICS contribute.
     */
    private static List<Project> combineCatalog() {
        List<Project> all = new ArrayList<>();
        for (String topic : TOPICS) {
            all.addAll(guidedForTopic(topic));
            all.addAll(forTopic(topic));
        }
        return Collections.unmodifiableList(all);
    }

    /**
     * Merges both key sets without duplicates. LinkedHashSet keeps the first insertion, so a topic
     * present in both maps keeps its place from BY_TOPIC, and a guided-only topic is appended
     * after all plain topics. The result is copied into a list and wrapped so callers can't change
     * it.
     */
    private static List<String> combinedTopics() {
        LinkedHashSet<String> topics = new LinkedHashSet<>(BY_TOPIC.keySet());
        topics.addAll(guidedByTopic.keySet());
        return Collections.unmodifiableList(new ArrayList<>(topics));
    }

    /**
     * Gathers every built-in guided course and groups it by topic. The order of the all() calls
     * below fixes both the order of new topics and the order of courses within a topic, and that
     * order then flows into TOPICS, ALL and projectForTutorial's first-match rule.
     */
    private static Map<String, List<Project>> loadGuidedCatalog() {
        Map<String, List<Project>> catalog = new LinkedHashMap<>();
        // Copies the first source into a fresh ArrayList, so the following addAll calls can append
        // whatever kind of list that all() returns.
        List<Project> all = new ArrayList<>(CoreProjectCourses.all());
        all.addAll(PracticalProjectCourses.all());
        all.addAll(HandsOnCourses.all());
        all.addAll(HistoryProjectCourses.all());
        all.addAll(BookProjectCourses.all());
        all.addAll(MoneyProjectCourses.all());
        all.addAll(DigitalJudgmentProjectCourses.all());
        all.addAll(DeeperProjectCourses.all());
        all.addAll(HumanitiesExpansionCourses.all());
        all.addAll(PracticalExpansionCourses.all());
        all.addAll(LearningExpansionCourses.all());
        // computeIfAbsent creates a topic's list the first time the topic appears and keeps
        // appending afterwards. Courses from different source classes that share a topic end up in
        // one list, in source order.
        for (Project project : all) {
            catalog.computeIfAbsent(project.topic, unused -> new ArrayList<>()).add(project);
        }
        // Each list is frozen in place, then the map itself is wrapped. Neither readers nor
        // loadAssets can mutate the class-load catalog; loadAssets copies it instead.
        catalog.replaceAll((unused, projects) -> Collections.unmodifiableList(projects));
        return Collections.unmodifiableMap(catalog);
    }

    /**
     * Short form for courses without an external resource. It passes empty strings for the
     * resource label and URL, so Project fields are never null on this path.
     */
    static Project course(String id, String topic, String title, String outcome, String why, Step... steps) {
        return course(id, topic, title, outcome, why, "", "", steps);
    }

    /**
     * Factory for guided courses; the id gets the "course-" prefix below. The varargs steps array
     * is cloned by Project, so a caller reusing the array later cannot change the course.
     */
    static Project course(String id, String topic, String title, String outcome, String why,
                          String resourceLabel, String resourceUrl, Step... steps) {
        // An empty course is rejected at build time, with an IllegalArgumentException, before any
        // Project exists. If this check were removed, Project.guided would return false for the
        // course and estimatedMinutes would be 0.
        if (steps.length == 0) throw new IllegalArgumentException("A course needs lessons");
        // Every step must carry a Check or a Lab. This invariant lets Project.guided inspect only
        // the first step. A plain s step here throws, even if every other step is guided.
        for (Step step : steps) if (!step.guided()) {
            throw new IllegalArgumentException("A course lesson needs a check or exercise");
        }
        // For example, course("fractions", ...) yields id "course-fractions". The prefix keeps
        // course ids apart from draft ids such as "math-units", which start with a topic prefix.
        return new Project("course-" + id, topic, title, outcome, why, resourceLabel, resourceUrl, steps);
    }

    /**
     * Builds a multiple-choice lesson step. The minutes argument is accepted but has no effect:
     * Step sees a non-null Check and replaces it with the reading-time estimate. The Check
     * constructor validates choices and answer, so a bad answer index fails here, when the course
     * is built.
     */
    static Step lesson(String title, int minutes, String instruction, String example, String prompt,
                       String[] choices, int answer, String hint, String explanation) {
        // Step's constructor takes prompt before example, while this method takes example before
        // prompt. The arguments are swapped on purpose so each string lands in the matching field.
        return new Step(title, instruction, prompt, example, minutes,
                new Check(choices, answer, hint, explanation), null);
    }

    /**
     * Copies a lesson, replacing its instruction and attaching a follow-up step and takeaways.
     * Title, prompt, example, check and lab are kept. The takeaways varargs array is wrapped with
     * Arrays.asList and then copied by Step into its own unmodifiable list.
     */
    static Step extendLesson(Step step, String instruction, Step followUp, String... takeaways) {
        // step.minutes is passed through, but when the original has a Check, Step ignores it and
        // re-estimates from the new instruction. A much longer replacement instruction can
        // therefore raise the step's minutes. A lab step without a Check keeps its minutes.
        return new Step(step.title, instruction, step.prompt, step.example, step.minutes,
                step.check, step.lab, followUp, Arrays.asList(takeaways));
    }

    /**
     * Rebuilds a project with a new set of steps while keeping id, topic, texts and resource
     * fields. The id is copied as already prefixed, so a course keeps its single "course-" prefix.
     * estimatedMinutes is recomputed from the new steps. course()'s checks on step count and
     * guidance do not run here.
     */
    static Project extendCourse(Project project, Step... steps) {
        return new Project(project.id, project.topic, project.title, project.outcome, project.why,
                project.resourceLabel, project.resourceUrl, steps);
    }

    /**
     * Builds an exercise step tied to a tutorial id, which projectForTutorial later matches. It
     * has no Check, so the minutes given here are kept as-is. It still counts as guided through
     * its Lab.
     */
    static Step labLesson(String title, int minutes, String instruction, String example,
                          Exercise exercise, String takeaway, String tutorialId) {
        // The prompt is set to an empty string rather than null, so code that reads Step.prompt
        // does not need a null check for lab steps.
        return new Step(title, instruction, "", example, minutes, null,
                new Lab(exercise, takeaway, tutorialId));
    }

    /**
     * Assembles the plain catalog from drafts, one topic per add call. Insertion order here
     * becomes the leading order of TOPICS and of ALL. Nine topics come from methods in this class,
     * and five come from LearningProjectsMindset and LearningProjectsHabits.
     */
    private static Map<String, List<Project>> loadCatalog() {
        Map<String, List<Project>> catalog = new LinkedHashMap<>();
        // Each add derives a project id prefix from the topic text, so renaming a topic string
        // here also changes every id under it, for example "memory-route".
        add(catalog, "Memory", memory());
        add(catalog, "Exams", exams());
        add(catalog, "Music", music());
        add(catalog, "Art", art());
        add(catalog, "Cooking", cooking());
        add(catalog, "History", history());
        add(catalog, "Literature", literature());
        add(catalog, "Math", math());
        add(catalog, "Programming", programming());
        // The remaining topics use lists built in LearningProjectsMindset and
        // LearningProjectsHabits. They are grouped with the same add helper, so their ids follow
        // the same prefix rule.
        add(catalog, "Mindset", LearningProjectsMindset.mindset());
        add(catalog, "Focus", LearningProjectsHabits.focus());
        // "Working memory" contains a space, which add turns into a hyphen, giving ids that start
        // with "working-memory-".
        add(catalog, "Working memory", LearningProjectsMindset.workingMemory());
        add(catalog, "Reading", LearningProjectsHabits.reading());
        add(catalog, "Study planning", LearningProjectsHabits.studyPlanning());
        // Wrapped so the static field cannot be changed. The per-topic lists were already wrapped
        // inside add.
        return Collections.unmodifiableMap(catalog);
    }

    /**
     * Converts drafts for one topic into projects and stores them under that topic. The id is the
     * lower-cased topic with spaces turned into hyphens, then "-", then the draft id. "Study
     * planning" with draft "x" gives "study-planning-x". The prefix keeps short draft ids unique
     * across topics.
     */
    private static void add(Map<String, List<Project>> catalog, String topic, List<Draft> drafts) {
        // Locale.ROOT keeps the lowercasing independent of the device language, so ids stay the
        // same on every device. Only single space characters are replaced.
        String prefix = topic.toLowerCase(Locale.ROOT).replace(' ', '-');
        List<Project> projects = new ArrayList<>();
        // Projects keep the order of the drafts list, which is the order shown for that topic.
        for (Draft draft : drafts) {
            // Uses the six-argument constructor, so plain projects get empty resource fields.
            // Project clones the draft's step array.
            projects.add(new Project(prefix + "-" + draft.id, topic, draft.title,
                    draft.outcome, draft.why, draft.steps));
        }
        // put replaces any earlier list for the same topic. No topic is repeated in loadCatalog,
        // so each call adds a new key at the end.
        catalog.put(topic, Collections.unmodifiableList(projects));
    }

    /**
     * Draft shortcut that supplies a default why sentence for drafts that don't need a custom one.
     */
    static Draft p(String id, String title, String outcome, Step... steps) {
        return p(id, title, outcome, "Apply the technique to a similar task in your own work.", steps);
    }

    /**
     * Packs the draft fields without copying the steps array. The copy happens when add turns the
     * draft into a Project.
     */
    static Draft p(String id, String title, String outcome, String why, Step... steps) {
        return new Draft(id, title, outcome, why, steps);
    }

    /**
     * Plain step with the default duration of 3 minutes. Every step in the topic lists below uses
     * this overload, so a four-step draft estimates 12 minutes.
     */
    static Step s(String title, String instruction, String prompt, String example) {
        return s(3, title, instruction, prompt, example);
    }

    /**
     * Plain step with neither Check nor Lab, so Step.guided is false and the given minutes are
     * kept unchanged. Such steps are refused by course, but allowed in drafts.
     */
    static Step s(int minutes, String title, String instruction, String prompt, String example) {
        return new Step(title, instruction, prompt, example, minutes, null, null);
    }

    /**
     * Eight History drafts with ids such as "history-tram-case". Seven have four 3-minute steps,
     * so each estimates 12 minutes. "museum-label" has sixteen steps, so its estimatedMinutes is
     * 16 × 3 = 48.
     */
    private static List<Draft> history() {
        // Arrays.asList gives a fixed-size list. That is fine here, because add only iterates it
        // and builds its own ArrayList of projects.
        return Arrays.asList(
            p("tram-case", "Investigate a tram dispute",
                    "Write a short account that reconciles conflicting historical sources.",
                "When articles or eyewitnesses disagree, compare what each person could see and when. This helps you write a fair account of a local change.",
                    s("Name the witnesses", "In this invented archive, a council flyer says the new tram made trips quicker. A shopkeeper remembers clients disappearing during construction.", "What did each writer have a reason to notice?", "The council promoted shorter journeys. The shopkeeper noticed disruption and lost trade."),
                    s("Separate the dates", "The flyer describes journeys once the line opened. The interview describes the months before opening.", "Can both stories be true? Explain how.", "Yes. Construction could disrupt shops and the finished line could shorten trips."),
                    s("Test a claim", "A journalist concludes that every shop benefited when service began. Neither source counts customers after opening.", "Request one record that would help you check the claim.", "Monthly receipts from multiple shops before and after opening could show whether their trade changed."),
                    s("Write the exhibit label", "A newcomer wants a two-sentence account of what changed and what remains uncertain.", "Write a label using both sources and make the uncertainty clear.", "The council promoted faster journeys after the opening, while a shopkeeper remembered disruptions during building. We still need later shop records to see who benefited economically.")),
            p("print-routes", "Follow the spread of printing",
                    "Build a three-source comparison about how print circulated.",
                "Follow an idea past the invention itself. The same approach can explain why a cheap book, news story, or new technology reached some people sooner than others.",
                    s("Notice the process", "A carved printing block holds a whole page. Movable type uses separate characters that can be rearranged.", "Which would you choose to print several different short pages, and why?", "Movable type avoids carving an entirely new block for each page."),
                    s("Look beyond speed", "Imagine a print shop must buy paper, keep type organized and find readers who can pay.", "Name one reason a faster press does not guarantee wide access.", "Paper and distribution can still be expensive, and not every reader can afford a copy."),
                    s("Compare two documents", "An invented merchant order records 600 copies of a pamphlet. A reader’s letter says a copy was passed between four friends.", "What does each source tell you about reach?", "The order documents the likely scale of production. The letter gives a specific example of sharing beyond sales."),
                    s("Explain a transmission chain", "Use production, movement and reading as three parts of your explanation.", "Write three linked sentences about how one printed idea might reach someone far from the workshop.", "A press multiplies copies. Sellers and travelers move the copies between towns. Readers buy, borrow or share them.")),
            p("museum-label", "Curate a tiny museum display",
                    "Write a three-object exhibit with a source trail and captions that mark uncertainty.",
                "A museum label has very little room to tell visitors what an object reveals. You’ll practice connecting a claim to evidence and leaving room for uncertainty.",
                    s("Describe one object", "A practice object is a brass key, 7 cm long, with a worn bow and a chipped tooth.", "Write a first sentence using only observable details.", "The 7 cm brass key has a worn bow and a chipped tooth."),
                    s("Separate a guess", "A large iron lock is found near the key. Its keyhole is wider than the key’s shaft.", "Give a possible connection and an alternative.", "They might have belonged to the same property, but the key may have opened a different lock."),
                    s("Add supporting evidence", "A paper tag found with the key reads 'cellar', though its date is unknown.", "Write a caption that uses the tag without treating it as proof.", "A tag labeled 'cellar' suggests a possible use. The date and original door are unknown."),
                    s("Record where each object came from", "The tag and key arrived together from a former bakery cellar. The lock came from a box of parts donated separately.", "Write a three-item source log. Which pair has the strongest recorded link?", "Key and tag share a documented collection location. The lock’s donation record does not link it directly to them."),
                    s("Read an incomplete date", "The bakery opened in 1912, changed owners in 1951 and closed in 1980. None of these dates is engraved on the objects.", "Write one date sentence that avoids assigning an unsupported year to the key.", "The objects were collected from a bakery property used between 1912 and 1980, but the key’s manufacture date is unknown."),
                    s("Compare records", "An invented inventory from 1949 lists 'two cellar keys'. A 1960 insurance sketch labels a rear store room with a single lock symbol.", "What does each source add, and what does it leave unresolved?", "The inventory documents two cellar keys in 1949. The later sketch documents a lock at another date, but neither identifies these objects individually."),
                    s("Flag a tempting mistake", "A volunteer writes 'the first owner’s key, used from 1912 until closure'.", "Give two precise reasons the label goes beyond the records.", "No record names the first owner as the user. The opening and closing dates do not establish an uninterrupted period of use."),
                    s("Read wear carefully", "The key bow is polished where fingers could have touched it. Storage and later handling can also affect a surface.", "Rewrite 'the polished bow proves decades of work' as a fair description.", "The smooth bow is consistent with repeated handling. The length and context of that handling are uncertain."),
                    s("Ask a useful witness question", "A former employee recalls collecting trays from the cellar, but remembers two doors.", "Write two open questions that might help identify the right door.", "Can you describe the route to the cellar? What do you remember about the two doors or how you opened them?"),
                    s("Choose the strongest evidence so far", "You have observed objects, a donation record, inventory, insurance sketch and a memory of work.", "Choose one piece of evidence for the display’s main claim and explain why.", "The separate donation records are strongest when discussing which objects were found together. The inventory provides context for cellar use."),
                    s("Turn evidence into a theme", "A display about access can ask who holds keys and how rooms are used, even when individual owners are unknown.", "Draft a ten-word theme visitors can understand before reading any captions.", "Keys and doors shaped who could get to shared spaces."),
                    s("Arrange the reading order", "How you order items changes what visitors infer. Show the secure link before discussing the other lock.", "Plan an order for the tag, key and lock and give a reason.", "Key and tag first show the recorded association. Place the separate lock third as a comparison."),
                    s("Write captions for different readers", "A long caption can bury the object’s most interesting detail.", "Write a short main label for the tag and a second sentence for curious visitors.", "This tag says 'cellar'. It came with the key, though nobody recorded when the two were put together."),
                    s("Handle a late discovery", "A clear later photo labels a rear door 'Dry Store'. It does not show the lock surface or a cellar entrance.", "Decide what changes in the exhibit and what stays uncertain.", "The photo adds a documented room name. It cannot match this lock to that door or prove which key opened the cellar."),
                    s("Add a source trail", "A short note can point readers to evidence an exhibit relies on.", "Write three source notes and give each a distinct job.", "Donation logs for collection locations, 1949 inventory for cellar keys, later photograph for room signage."),
                    s("Assemble your exhibit", "Put the theme, three objects, evidence and open questions into one short display plan.", "Write your three captions, a source note and one question visitors might investigate.", "Describe the key and tag as found together, and the lock as a comparison. Cite the donation logs. Ask what record could identify the door the key actually opened.")),
            p("helsinki-timeline", "Explain a change with a timeline",
                    "Make a Finnish history timeline you can use to frame a question and identify evidence.",
                "A timeline helps you see which events could have influenced later decisions. Use it to orient yourself before explaining how a country’s role changed.",
                    s("Set an anchor", "Finland declared independence in 1917 and joined the United Nations in 1955.", "Place the two events in order and calculate the gap.", "1917, then 1955. The gap was 38 years."),
                    s("Add another milestone", "Finland joined the European Union in 1995. Membership in an organization describes a different kind of event from declaring independence.", "Add the new date and explain why the labels should use different verbs.", "1917 declared independence. 1955 joined the UN. 1995 joined the EU. The last two are memberships."),
                    s("Turn a gap into a question", "The gap between two dates is a period you can investigate. The 40 years between joining the UN and the EU leave many decisions to explain.", "Ask a question about one decision leading toward EU membership. Name a source that might answer it.", "What reasons did Finnish representatives give for joining? A speech or debate from the period could show the reasons they presented."),
                    s("Make the timeline useful", "A short caption can explain what your chosen dates help a reader see. Use a source request to identify what remains to investigate.", "Write the three entries, a short caption, and the source you would look up next.", "1917 independence, 1955 UN membership, 1995 EU membership. These dates show statehood followed by two forms of cooperation. Read 1990s debate records to explore the case for EU membership.")),
            p("photo-detective", "Read a historical photograph",
                    "Produce a sourced description of a photo while marking what is uncertain.",
                "When a historical photo turns up in a documentary or online, its caption can tell a stronger story than the image supports. Practice checking that gap.",
                    s("Inventory the scene", "Practice photo description: six workers stand by identical machines; a painted sign reads 'Shift B'; the doorway outside the room is bright.", "Write three observations and a separate inference.", "Machines repeat, six people pose, and the sign says Shift B. A second shift is plausible."),
                    s("Look outside the frame", "The manager commissioned the photo for a brochure about the factory.", "Name one thing the photograph may leave out.", "It may omit the noise, inactive machines or workers on a different shift."),
                    s("Check a caption", "A later caption calls them 'the whole workforce'. A payroll sheet lists 40 names on that date.", "How should you revise the caption?", "Say the photo shows six workers. The payroll suggests they are only part of the workforce."),
                    s("Test an independent scene", "Another practice photo shows a street cleaned for a parade and was commissioned by city hall.", "Give one reliable claim, one unsupported claim and one useful follow-up source.", "The photographed street was clean during the parade. It may not have been clean daily. Check ordinary maintenance logs or photos.")),
            p("trade-map", "Trace a trade route",
                    "Sketch a historical trade map in words and explain one chokepoint.",
                "Mapping transfers and bottlenecks makes it easier to explain who was affected when a trade connection failed, from producers to the people buying the goods.",
                    s("Connect the places", "Use a simplified port model: grain goes from inland farm to river dock to sea port. Each leg requires a different carrier.", "Write the route with arrows and name the transfer points.", "Farm → river dock → sea port. Goods change carrier at the dock and port."),
                    s("Find a chokepoint", "Storms close the sea port but farmers keep harvesting.", "Predict where grain might pile up and explain your answer.", "It may build up near the river dock or port if warehouses accept deliveries and ships cannot leave."),
                    s("Add a second path", "A road to a second sea port is slower and can carry half the usual volume.", "Describe one benefit and one limit of that route.", "It preserves some deliveries during closure, but cannot replace full capacity."),
                    s("Explain a fresh route", "Timber moves by river until the river freezes. A road connection can carry small loads.", "Draw the route in text and explain how winter changes who can trade.", "Forest → river town → coast in summer. In winter the road carries fewer shipments, so bundles small enough for it may still reach the coast.")),
            p("oral-history", "Prepare an oral history interview",
                    "Draft and annotate six questions about a place someone remembers.",
                "Use open questions when you interview a relative or neighbor. Specific follow-ups help you capture details you can compare with maps, records, and other accounts.",
                    s("Choose a place and time", "A useful interview has an opening that lets the narrator place themselves in the story.", "Ask a warm-up question about a market, school or station during a period of their life.", "Where did you live when you first started taking the tram, and what was the stop like?"),
                    s("Replace a leading question", "'Did everybody hate the new station?' supplies a conclusion. Open wording invites different experiences.", "Rewrite the question and add one follow-up.", "How did people react to the new station? What did you personally notice change?"),
                    s("Ask for a concrete memory", "Details of a particular day can help a narrator explain what a broad change felt like.", "Write two questions asking for a moment and asking who else was there.", "Can you describe the first day you used it? Who traveled with you that day?"),
                    s("Plan comparison", "Memory provides a viewpoint. A dated map or clipping may corroborate a detail.", "Finish your six-question guide and name two sources you could compare with the interview.", "Guide covers place, first memory, change, reaction, a specific day and people. Compare a transit map and the opening notice.")),
            p("turning-point", "Argue for a historical turning point",
                    "Write a compact argument supported by a before-and-after comparison.",
                "Use a before-and-after comparison to defend a claim about what changed. It gives a history essay a clear argument with evidence a reader can check.",
                    s("Define the change", "In a fictional town, weekly markets become daily after a bridge opens. A larger neighboring market already existed.", "What changed locally, and what stayed the same nearby?", "The town gained daily trading. The neighboring market was already in place."),
                    s("Find a possible mechanism", "The bridge cut the walk from the far bank, and a new lease opened a covered market at about the same time.", "Give two plausible reasons for the shift.", "More people could reach the market, and the covered space could support more frequent trading."),
                    s("Strengthen the evidence", "Keep the claim small enough to test. A dated market schedule tells a different story from a headcount.", "What two records would help assess whether the bridge mattered?", "Compare visitor counts by neighborhood and schedules before and after opening."),
                    s("Write a reasoned claim", "A good claim names the outcome, one piece of evidence and the main uncertainty.", "Write three sentences arguing whether the bridge was a turning point.", "Daily trading began around the opening. Easier access makes the bridge a plausible contributor. The new covered market could also have played a part."))
        );
    }

    /**
     * Eight Music drafts, prefixed "music-". "first-beat" has five steps and so estimates 15
     * minutes; each of the others has four steps and estimates 12.
     */
    private static List<Draft> music() {
        // Every draft here passes its own why text as the fourth string, which selects the
        // five-argument p overload rather than the default sentence.
        return Arrays.asList(
                p("first-beat", "Make a beat", "Create and explain a two-bar rhythm you can tap.","Counting and writing where sounds land gives you a way to save an idea you tapped out and share it with someone else. Try it before opening a music app.",
                    s("Keep a steady count", "A bar here has four equally spaced beats. K is a low tap, S is a sharp tap and a dot is a rest.", "Copy K . S . and tap or silently count it twice.", "Count 1 2 3 4. Play K on 1 and S on 3."),
                    s("Change one bar", "A repeated rhythm feels connected. A small change in the next bar can mark its ending.", "Keep K . S . as bar one and move or add a tap in bar two. Type both bars.", "K . S . | K . S K adds a final tap and keeps the repeated opening."),
                    s("Divide the count", "Count 1-and 2-and 3-and 4-and. Eight positions allow a tap between beats.", "Rewrite one four-position bar with eight positions, adding exactly one tap on an 'and'.", "K . . . S . . K places the added tap on the and after 4."),
                    s("Find the groove again", "Silently count both bars at the same tempo. A rest takes the same time as a tap position.", "Make an eight-position variation for your second bar and mark where you want emphasis.", "K . . K S . . . adds an offbeat before the strong S. Keep the count steady."),
                    s("Create a beat from scratch", "Use two eight-position bars. Keep one feature the same and plan one contrast.", "Write and save your original two-bar loop. Explain one choice.", "K . . . S . . . | K . . K S . . K keeps S on beat 3 and adds offbeats in bar two.")),
            p("melody-ending", "Write a four-note melody", "Design a tiny melody with a phrase that feels finished.","When a short tune feels unfinished, change its last note and listen again. This gives you a practical way to shape a melody you’re singing or writing.",
                    s("Choose a home note", "Imagine C is home. Moving D → C gives a short example of moving back to home.", "Pick a starting note from C, D and E. Write a four-note phrase that ends on C.", "E D E C uses C as the last note."),
                    s("Build a question phrase", "A pair of phrases can end first away from home and then on home.", "Write a second four-note phrase that ends away from C.", "C D E D ends on D, so it can lead into a following phrase."),
                    s("Match the shape", "Variation can keep the opening notes and change the last two.", "Make a question and answer pair with the same first two notes.", "C D E D | C D D C repeats C D and gives the second phrase a return."),
                    s("Finish a new pair", "Use C D E F G and only four notes per phrase.", "Write an original pair and explain how the last notes create contrast.", "D E G G | D E D C reuses the opening and lands on C only in the answer.")),
            p("bass-line", "Write a bass line for two chords", "Build an eight-note bass idea that clearly follows C and G chords.","A bass part helps listeners hear a chord change. Start with the notes that name each chord so you can write a simple accompaniment to a tune.",
                    s("Find the roots", "The root is the note that names the chord. Use C for C major and G for G major.", "Write four repeated root notes for each of the two bars.", "C C C C | G G G G"),
                    s("Leave a gap", "A bass line can be sparse and still mark the chord change clearly.", "Replace two notes in each bar with rests, keeping the first root.", "C . C . | G . G ."),
                    s("Connect the roots", "A note just before the next bar can lead toward the new root. F is one scale step below G.", "Add a passing note late in the C bar.", "C . C F | G . G . leads into the G opening."),
                    s("Design a loop", "Use G as bar one and C as bar two. Each bar starts on its own root.", "Write two alternative bass lines and choose one for a quiet verse.", "G . . . | C . . . is spacious. G . G B | C . C D is busier. Either choice works with a reason.")),
            p("guitar-tab", "Get comfortable reading guitar tab", "Turn a six-note phrase into playable single-string tab.","Single-string tab lets you work out where your fingers go before you pick up a guitar. It’s a way into reading a riff someone wrote down.",
                    s("Identify a fret", "In a line labeled e, 0 means open high E string and 3 means press the third fret.", "Describe what e|0-3-0| asks you to do.", "Play the high E string open, then at fret 3, then open again."),
                    s("Change string", "Here B is the second string and e is the first string. Read left to right.", "Describe e|2-0| followed by B|1-3|.", "High E fret 2, high E open, B fret 1, B fret 3."),
                    s("Make one readable line", "For this exercise, all notes are on the e line. Position marks mark time order.", "Write tab for open, fret 3, fret 5, fret 3, fret 0.", "e|0-3-5-3-0|"),
                    s("Write your own phrase", "Limit yourself to six notes and frets 0, 2, 3 and 5. Give the two groups the same opening so a listener can follow your variation.", "Write a phrase on the e string. Describe the six actions someone playing it would take, and check them against the tab.", "e|0-2-3-0-2-5| means open, fret 2, fret 3, open, fret 2, fret 5. If you have a guitar, play one note per tap and listen for the repeated opening.")),
            p("song-map", "Map out a short song", "Outline an eight-section song with a recognizable chorus.","Knowing where a song repeats helps you learn it, rehearse it with someone else, or turn your own verse and chorus ideas into a full draft.",
                    s("Name the jobs", "A verse can move a story forward; a chorus often repeats its central line.", "Write one sentence each for a verse and chorus about missing a train.", "Verse: I left my keys upstairs and saw the train doors close. Chorus: There’s always another way home."),
                    s("Add an opening", "An intro can introduce a rhythm before words arrive.", "Plan a brief intro that hints at the chorus rhythm.", "Use four beats matching the cadence of 'another way home'."),
                    s("Give the bridge a contrast", "A bridge is a contrasting section between familiar sections.", "Write one line for a bridge that changes the point of view.", "Someone on the platform says they miss that train every Friday."),
                    s("Lay out eight sections", "Use the same chorus at least twice and locate the greatest contrast late in the song.", "Type your eight-section map and say why the next-to-last section belongs where it is.", "Intro, verse, chorus, verse, chorus, bridge, chorus, outro. Returning to the chorus makes the bridge’s contrast resolve.")),
            p("rhythm-reading", "Read rhythms off a grid", "Decode a sixteen-position rhythm into beats and offbeats.","A beat grid lets you see where a tap should fall between counts. You can use it to read a simple drum pattern or find why your part keeps coming in early.",
                    s("Read quarter notes", "Four positions represent 1 2 3 4. X means sound and . means wait.", "Name the beat numbers in X . . X.", "Play on beats 1 and 4."),
                    s("Read eighth notes", "Eight positions represent 1 & 2 & 3 & 4 &.", "Name each hit in X . . X X . . X.", "1, the & after 2, 3, and the & after 4."),
                    s("Read subdivisions", "Four positions per beat are 1 e & a, then 2 e & a. The second position is 'e'.", "Read . X . . | X . X . as hits in the first two beats.", "Play on 1 e, 2, and 2 &."),
                    s("Create your own grid", "A sixteen-position grid has four groups of four. Put at least one sound between numbered beats.", "Write your rhythm and translate every hit back into syllables.", "X . . . | . . X . | X . . . | . . . X is 1, 2 &, 3 and 4 a.")),
            p("variation", "Turn one musical idea into three", "Produce three distinct written variations of a musical pattern.","When a loop starts sounding repetitive, vary its ending, timing, or one note. That gives you versions for different parts of a song that still sound related.",
                    s("Name a motif", "A motif is a short recognizable idea. Use C D C as a simple note motif.", "Write the motif twice and choose one feature to keep constant.", "C D C | C D C keeps the same shape."),
                    s("Move it", "A motif can keep its rise and fall while starting one scale note higher.", "Move C D C one scale note higher.", "D E D has the same up-then-down contour."),
                    s("Change the rhythm", "A note can be held. An underscore here means keep holding the previous note.", "Spread a three-note idea across a four-beat bar without adding a new note.", "C _ D C holds the first note across two beats."),
                    s("Put three variations together", "Pick a new three-note motif from C, D, E, F and G.", "Write the motif, a transposed version and a lengthened version. Name what makes them related.", "D E F, E F G, and D _ E F keep the rising shape.")),
            p("ensemble-plan", "Arrange a tiny duet", "Write a two-part rhythm with enough room for both parts.","Planning where each part plays or leaves space helps two people keep a shared pulse. Try it when arranging a beat with a friend.",
                    s("Name two parts", "Part A can mark the counted beats. Part B can add fragile details between them.", "Write two four-beat lines, with A on beats 1 and 3 and B on 2 and 4.", "A X . X .; B . X . X."),
                    s("Put two hits together", "A shared accent can give the parts a point of agreement.", "Change B so the two parts sound together only on beat 1.", "A X . X .; B X . . X."),
                    s("Create space", "A full beat of shared silence can separate sections.", "Rewrite B so both parts rest on beat 4.", "A X . X .; B X X . . both leave beat 4 open."),
                    s("Arrange a second section", "Write an eight-beat duet using two four-beat bars. Let the same player start both bars.", "Write both lines and identify the busiest beat and a silent beat.", "A X . X . | X . . . and B . X X . | . X . X. Beat 3 in bar one overlaps and beat 4 is silent."))
        );
    }

    /**
     * Eight Math drafts, prefixed "math-", each with four 3-minute steps and so 12 estimated
     * minutes. The step texts are display strings only; no code here computes with the numbers
     * inside them.
     */
    private static List<Draft> math() {
        // The order of these drafts is the order of the "Math" list returned by forTopic.
        return Arrays.asList(
                p("percent-shopping", "Compare sales prices", "Work out the cash price when discounts stack, and explain the saving.","Stores can describe two deals in different ways. Calculate both final prices so you know which checkout total is smaller.",
                    s("Find one discount", "Ten percent is a tenth. A 10% discount on €80 is €8.", "What is the final price of an €80 item with 25% off?", "€60. A quarter of €80 is €20."),
                    s("Apply a second discount", "The second store discount applies to the new price.", "Take 10% off €60. How much have you saved from the original €80?", "€54. The total saved is €26."),
                    s("Compare two offers", "Percentages are applied to their own base prices.", "Which is cheaper for an €80 item, 30% off or 25% off followed by 10% off?", "30% off costs €56. The stacked offer costs €54."),
                    s("Explain an unfamiliar sale", "A store offers either 20% off €150, or €15 off followed by 10% off.", "Calculate both prices and explain your recommendation.", "€120 versus €121.50. Choose 20% off.")),
            p("graph-check", "Spot misleading graphs", "Explain how a chart’s design can inflate a modest difference.","A chart in an ad or news article can make a small change look dramatic. Read the axis and explain the actual size of the difference.",
                    s("Read the axis", "A bar chart shows 40% for A and 44% for B. The vertical scale starts at 36%.", "What are the real gap and the visible bar heights?", "The gap is 4 percentage points. Visible heights are 4 and 8."),
                    s("Separate height and amount", "The height ratio 8 to 4 measures the part above 36%.", "Explain why 'B is double A' misreads the chart.", "44 is only 1.1 times 40. The picture’s baseline magnifies the difference."),
                    s("Redesign the chart", "For bar lengths comparing quantities, a zero baseline makes lengths proportional to values.", "Sketch in words a clearer chart for 40% versus 44%.", "Use 0%–50% with labeled equal intervals and print both percentages."),
                    s("Check an unfamiliar chart", "A chart comparing 98 and 100 starts at 96.", "Write a two-sentence correction to 'the second value doubled'.", "The values rose by 2, roughly 2% of 98. Only the displayed heights doubled, from 2 to 4.")),
            p("balance", "Solve a two-step equation", "Solve a simple bracket equation and verify the solution.","Equations help you work backward from a total or a rule to an unknown quantity. Substitution gives you a way to check the answer yourself.",
                    s("Undo one operation", "An equation is balanced if you do the same operation to both sides.", "Solve x + 7 = 12 and check it.", "x = 5. Both sides become 12."),
                    s("Undo two operations", "Start by undoing the outer addition, then undo multiplication.", "Solve 3x + 4 = 19 in two lines.", "3x = 15, then x = 5."),
                    s("Open brackets", "Multiplying a group means multiplying each term in it.", "Expand and solve 2(x + 4) = 26.", "2x + 8 = 26, 2x = 18, x = 9. Substituting gives 26."),
                    s("Solve and verify independently", "A school club needs x kits. Two are donated, each of the others costs €4, and the order has a €1 fee. The bill is €17.", "Use 4(x − 2) + 1 = 17 to find the total number of kits. Then check which kits actually appear on the bill.", "4(x − 2) = 16, so x − 2 = 4 and x = 6. Four kits are paid for, giving 4 × €4 + €1 = €17. The other two are donated.")),
            p("budget-comparison", "Find the break-even point", "Compare two subscription plans and find when each is cheaper.","Use a break-even point to decide when a membership, phone plan, or travel pass is worth its fee for the amount you actually use it.",
                    s("Identify the fixed fee", "Plan A charges €3 each visit. Plan B charges €8 plus €1 each visit.", "Write the cost of each plan for n visits.", "A = 3n. B = 8 + n."),
                    s("Test small and large", "Compare costs at two different visit counts.", "Compare 2 visits and 6 visits.", "At 2, A = €6 and B = €10. At 6, A = €18 and B = €14."),
                    s("Find the crossing", "The break-even point makes the costs equal.", "Solve 3n = 8 + n and interpret the answer.", "2n = 8, n = 4. Both cost €12 at four visits."),
                    s("Advise a new customer", "A different studio charges €4 each visit, or €15 plus €1 each visit.", "Find the break-even point and recommend a plan for three visits.", "Equal at five visits. At three visits the first plan costs €12 instead of €18.")),
            p("units", "Compare unit prices", "Pick the better value after converting unlike package sizes.","When the bigger bag also has a higher price, compare the cost of the same amount. That tells you which option gives more for your budget.",
                    s("Choose a shared unit", "A 1 kg bag holds 1,000 g.", "How many 200 g portions does 1 kg contain?", "Five portions."),
                    s("Divide price by quantity", "A 250 g pack costs €3. Divide by 2.5 to get cost per 100 g.", "Compare it to a 500 g pack at €5.", "€1.20 versus €1 per 100 g. The 500 g pack is cheaper per unit."),
                    s("Consider waste", "A household will use only 250 g. The rest would spoil.", "Which package is better for this household, and why?", "Buying the €3 pack costs less in total because they will not use the extra 250 g."),
                    s("Make a fresh comparison", "Compare 750 ml for €2.70 with 1.2 L for €4.20.", "Calculate both prices per litre and name one reason to choose the smaller pack.", "€3.60/L versus €3.50/L. Choose 750 ml if the rest would go unused.")),
            p("mental-products", "Multiply by splitting numbers", "Choose and explain a mental method for an awkward multiplication.","Break a price or distance calculation into parts you can check in your head when you need a quick total.",
                    s("Split around ten", "18 × 15 can be 18 × 10 + 18 × 5.", "Work out 16 × 15 using the same split.", "160 + 80 = 240."),
                    s("Split around a round number", "A number just below 20 can be written as 20 minus a small amount.", "Use 20 − 1 to find 19 × 14.", "280 − 14 = 266."),
                    s("Double and halve", "Doubling one factor and halving the other preserves the product.", "Use the rule to make 25 × 36 easier.", "50 × 18 = 100 × 9 = 900."),
                    s("Pick a method yourself", "Try 49 × 18 and 125 × 32.", "Give both products and a clear mental method for each.", "50 × 18 − 18 = 882. 125 × 8 × 4 = 1,000 × 4 = 4,000.")),
            p("percent-changes", "Read percentage changes", "Distinguish percentage points, relative growth and repeated change.","Rates in headlines and bills may use the same percent symbol for two different comparisons. You’ll practice identifying what number the change is measured against.",
                    s("Report the gap", "A rate rises from 20% to 30%. A percentage-point gap is subtraction.", "How many points did the rate rise?", "10 percentage points."),
                    s("Use the starting value", "A relative increase compares the gap to the original value.", "What is the relative increase from 20% to 30%?", "10 divided by 20 = 50%."),
                    s("Handle a reversal", "A return from 30% to 20% is now measured relative to 30%.", "What is the relative decrease?", "10 ÷ 30 = about 33.3%. The gap is still 10 points."),
                    s("Write a precise sentence", "A survey response rises from 50% to 60%.", "Write a statement giving both changes without ambiguity.", "The response rose by 10 percentage points, a 20% increase relative to its original level.")),
            p("time-connections", "Plan a tight connection", "Work backwards from a departure time and allow for a delay.","Work backward from a departure or start time to decide when to leave. A buffer gives you a clear decision if the first part runs late.",
                    s("Add across an hour", "A train leaves at 08:42 and takes 18 minutes.", "When does it arrive?", "09:00."),
                    s("Include the walk", "It takes 4 minutes to reach the next platform. The train goes at 09:07.", "How much buffer is left?", "3 minutes after reaching the platform at 09:04."),
                    s("Work backwards", "A tram departs at 10:12. You want 3 minutes of buffer and need a 7-minute walk.", "What is your latest arrival time at the station?", "10:02, since you need 10 minutes for the walk and buffer."),
                    s("Choose a new itinerary", "Options arrive at 14:46 or 14:53. The bus leaves at 15:00. Walking takes 5 minutes and delays of 4 minutes are possible.", "Pick the safer connection and calculate the remaining buffer if delayed.", "14:46. Arrival at the bus stop after 4 + 5 minutes is 14:55, leaving 5 minutes."))
        );
    }

    /**
     * Eight Programming drafts, prefixed "programming-". "states" has sixteen steps, giving an
     * estimate of 48 minutes. The other seven have four steps each and estimate 12.
     */
    private static List<Draft> programming() {
        // Drafts keep this order through add, so "programming-trace" comes first among the plain
        // Programming projects in ALL.
        return Arrays.asList(
                p("trace", "Trace a small program", "Predict output and explain how variable values change.","Following variables line by line helps you read someone else’s code or pinpoint where a result begins to differ from what you expected.",
                    s("Follow an assignment", "Start with count = 2. Then run count = count + 3.", "Write the value after each line.", "2, then 5."),
                    s("Track two names", "Run a = 2, b = a + 4, a = 9. Earlier results are stored as their own values.", "What do a and b hold at the end?", "a = 9, b = 6."),
                    s("Use a trace table", "Run total = 0, then add 2, add 3, subtract 1. Write the updated total each time.", "Write the values as a row.", "0, 2, 5, 4."),
                    s("Predict an unfamiliar program", "Run x = 3, y = x × 2, x = y + x, y = x − 1.", "Predict the final x and y, with intermediate values.", "y first becomes 6. x becomes 9. y becomes 8.")),
            p("decisions", "Design a decision rule", "Write a rule with exact boundaries and test it on edge cases.","Use exact boundaries when writing a discount, eligibility, or game rule. Test the values on either side so people get the expected result.",
                    s("Use a condition", "A trip is early if the wait is under 5 minutes. 'Under' excludes 5.", "Classify waits of 4 and 5 minutes.", "4 minutes is early. 5 minutes is not."),
                    s("Choose two labels", "Rules often use if and else when there are two possible results.", "Write a rule for waits under 5 labeled 'soon', and all other waits labeled 'later'.", "If minutes < 5 then soon, else later."),
                    s("Check a boundary", "You add an 'already here' label for 0 minutes. Order matters when conditions overlap.", "Place the three checks in order and classify 0, 4 and 9.", "Check 0 first, then < 5, else later. Labels are already here, soon, later."),
                    s("Handle an unfamiliar rule", "A library is open from 09:00 up to but excluding 18:00.", "Write a rule and test 08:59, 09:00 and 18:00.", "Open if time >= 09:00 and time < 18:00. The cases are closed, open, closed.")),
            p("count-gaps", "Write a loop that counts", "Count only items that match a condition and test different inputs.","Turn a question like “How many entries meet this condition?” into a reusable procedure. The same pattern works for scores, inventory, and survey answers.",
                    s("Name the initial value", "A transit log records gaps of 4, 8, 6, and 2 minutes. You want to count the gaps that exceed a five-minute target.", "Start at zero. Work through the log and write the count after each gap.", "0, 1, 2, 2. The 8- and 6-minute gaps both exceed the target."),
                    s("Write a loop in plain words", "Repeated steps can be expressed as 'for each item'. Use the same instructions regardless of how many gaps are in the log.", "Write a three-line plan a program could use to count gaps above 5.", "Set count to 0. For each gap, add 1 only if gap > 5. Return count."),
                    s("Test zero and equality", "A correct loop should handle an empty list and values at the boundary.", "Give results for empty, then 5, 5 and 6.", "Empty gives 0. The second example gives 1."),
                    s("Change the task independently", "Count prices at or below €5 in 3, 7, 5, 9, 2.", "Write the new condition, predict the count and give a boundary case.", "price <= 5. Count is 3. A single €5 price yields 1.")),
            p("search", "Find an item efficiently", "Explain linear and binary search using a sorted set.","Sorted lists let you discard whole groups of possibilities. Learning when you can do that helps you choose a search for unfamiliar data.",
                    s("Try one at a time", "Linear search checks items in order until a match or the end.", "Find 9 in 4, 2, 9, 7. How many checks?", "Three checks."),
                    s("Split a sorted list", "In sorted order, the middle can tell you which half to ignore.", "Find 12 in 2, 4, 6, 8, 10, 12, 14. Start at 8.", "Ignore the lower half and check 12, the middle of the upper half."),
                    s("Handle a missing value", "If the remaining search region empties, the target is absent.", "Look for 11 in 2, 4, 6, 8, 10, 12, 14. Describe the final gap.", "11 belongs between 10 and 12. Neither is 11 and no elements remain between them."),
                    s("Choose a method", "Compare finding 7 in 9, 7, 1, 6 with finding 35 in 5, 10, 15, 20, 25, 30, 35.", "Choose a method for each and explain the requirement for binary search.", "Linear search for the unsorted list. Binary search for the sorted list, because comparisons can safely eliminate one half.")),
            p("debug", "Find and explain a small bug", "Turn a broken input-example pair into a fix and regression test.","Use an example that reliably triggers a mistake before changing code. Keep it as a test so you can tell if the same bug returns later.",
                    s("Reproduce an error", "A total starts at 1, adds each item and returns 6 for 2 and 3.", "What did you expect and what is the smallest example that can show the bug?", "Expected 5. An empty list should return 0 but returns 1."),
                    s("Identify the wrong line", "The counter starts before any item has been seen.", "Change one line and explain why it works.", "Start total at 0, since no amounts have been added yet."),
                    s("Protect a boundary", "Another loop uses n < 5 for a rule called 'five or fewer'.", "Give one test that exposes the issue and a corrected condition.", "n = 5 should count. Change n < 5 to n <= 5."),
                    s("Debug a fresh example", "A score rule says 'pass at 60 or higher' but checks score > 60.", "Give observed and expected results for 60, the fix, and two checks around it.", "60 fails but should pass. Use >= 60. Then test 59 fails and 61 passes.")),
            p("list-sort", "Sort numbers with an explicit method", "Explain one sorting method and run it by hand on a short list.","Writing the steps of a sort in plain words lets you predict what code should do and check that values, including repeats, stay accounted for.",
                    s("Find a minimum", "Selection sort finds the smallest remaining value for the next place.", "Choose the first item from 7, 2, 9, 4.", "2 is smallest."),
                    s("Move the next minimum", "Lock 2 in the first place, then inspect only 7, 9 and 4.", "Choose the next item and write the full sorted list.", "Next is 4. Then 7 and 9. Result is 2, 4, 7, 9."),
                    s("Keep duplicates", "Every item must survive sorting, even if equal values repeat.", "Sort 5, 1, 5, 2 and explain what happens to both 5s.", "1, 2, 5, 5. Both are still present."),
                    s("Trace an unfamiliar list", "Use selection sort and show the growing result after every choice.", "Sort 4, 0, 4, −1, 2.", "−1, then −1 0, then −1 0 2, then −1 0 2 4, then −1 0 2 4 4.")),
            p("states", "Model a ticket machine", "Design a four-state process with valid and invalid transitions.","Apps, ticket machines, and games behave differently depending on what just happened. A state model helps you plan normal actions and handle cancellations.",
                    s("Name a state", "A state describes what the machine is waiting for. At first it needs a destination.", "Name a state before and after selecting a destination.", "Choosing destination, then waiting for payment."),
                    s("Add a transition", "A successful payment moves the machine to printing. A declined one leaves it waiting for payment.", "Write both transitions in words.", "Waiting + accepted → printing. Waiting + declined → waiting."),
                    s("Handle cancel", "After printing, the machine should go back to choosing. Cancel while waiting also goes back.", "Add both transitions and describe what cancel before selecting should do.", "Printing + done → choosing. Waiting + cancel → choosing. Choosing + cancel leaves it choosing."),
                    s("Record the selected destination", "The destination is data associated with a choice. The machine still has the same list of states for every destination.", "Write one destination change that leaves the machine in the same state.", "While waiting for payment, replacing A with B updates the selected destination and leaves the state as waiting."),
                    s("Check an invariant", "An invariant must be true whenever a state is reached.", "Write one invariant for printing and one for choosing.", "Printing requires a successful payment and a selected destination. The fresh choosing state holds no previous destination."),
                    s("Treat an unexpected event", "A cancel request should be handled differently after an accepted purchase.", "Decide how to handle cancel during printing without accidentally clearing a paid ticket.", "Leave it in printing and explain that the ticket is being prepared."),
                    s("Handle re-delivery", "An accepted-payment notice can arrive twice. Reacting twice may print twice.", "Write a rule for a second notice arriving during printing.", "Since the state is already printing for that purchase, ignore the repeated accepted notice."),
                    s("Add a recovery state", "Suppose the printer runs out of paper after payment. The user still needs their ticket.", "Add one state and a transition out of it when printing becomes possible.", "Printing + no paper → waiting to resume. Waiting to resume + paper loaded → printing for the same purchase."),
                    s("Reject inconsistent new selections", "A paid ticket uses the destination approved at payment. The destination cannot change while printing.", "Give two transitions for the same selection event in different states.", "Waiting + select B updates destination. Printing + select B leaves the paid destination unchanged."),
                    s("Separate messages and state", "The displayed message is an action. Some different messages leave the machine in the same state.", "Provide different messages for payment declined and selection needed. Name both continuing states.", "Waiting: 'Payment declined. Try again.' Choosing: 'Choose a destination before paying.'"),
                    s("Write a transition table", "A table can list current state, event, next state and action.", "Write three entries for accepted, declined and cancel while waiting.", "Accepted → printing, prepare ticket. Declined → waiting, show error. Cancel → choosing, clear selection."),
                    s("Walk a successful trace", "Write one machine state after each event in sequence.", "Trace choose A, decline, accept, no paper, paper loaded, printed.", "Waiting, waiting, printing, waiting to resume, printing, choosing."),
                    s("Write an edge-case test", "A useful test names a start state, events and what must hold at the end.", "Design a test for two accepted notices after choosing A.", "Start choosing. Select A, accept the payment, repeat the same notice. Verify there is still only one ticket for A."),
                    s("Test a cancellation", "A canceled selection must clear old data without counting as a purchase.", "Trace choose A, cancel, choose B, accept, printed. Which destination appears on the only ticket?", "The cancel returns to choosing and discards A. One ticket prints for B."),
                    s("Review the transitions", "Every active state should have a plausible return to choosing, even if it needs operator help.", "Check your four states. Write one alternate incident and a documented recovery route.", "If paper never arrives, request staff assistance while retaining the paid purchase. The actual recovery should preserve the ticket or record a confirmed cancellation, then return to choosing."),
                    s("Build a different machine", "A takeaway order starts empty, then has a basket, then is paid and collected.", "Write four states and at least four events, including one invalid payment or cancellation.", "Empty, basket, paid, collected. Add item, pay, collect, cancel from basket to empty. Payment from empty is rejected.")),
            p("validation", "Validate sign-up input", "Give rules and tests for a small sign-up form.","Clear input rules and example tests help you catch bad data at the door. It’s useful for building forms that tell users how to fix an entry.",
                    s("Separate allowed values", "An account name must have 3 to 12 characters, inclusive.", "Classify lengths 2, 3, 12 and 13.", "Reject 2 and 13. Accept 3 and 12."),
                    s("Choose error wording", "The goal is a useful message that tells someone how to fix what they typed.", "Write an error message for a two-character name.", "Use between 3 and 12 characters."),
                    s("Combine rules", "The code must be exactly four digits. Both name and code rules must pass.", "Test name 'fox' with codes '0073' and '4ab2'.", "Accept 0073, which includes leading zeroes. Reject 4ab2 because it includes letters."),
                    s("Test a new form", "A library ID needs two letters followed by four digits.", "Give a rule, two valid examples, and two that should fail.", "Check length six, letters in the first two places, digits after them. AB0001 and XY9845 pass. A12345 and AB12C4 fail."))
        );
    }

    /**
     * Eight Art drafts, prefixed "art-", each with four steps and a 12-minute estimate.
     */
    private static List<Draft> art() {
        // Like the other topic methods, this returns drafts only. add turns them into Projects
        // with the topic name "Art".
        return Arrays.asList(
                p("compose", "Compose a picture", "Plan an original composition with a clear focal point.","Choose what should get attention first in a drawing, poster, or photo. Size, placement, and empty space can guide the eye toward it.",
                    s("Choose the first glance", "A single bright shape among muted shapes usually attracts attention.", "Describe a poster using one bright circle and five muted circles. Where should the eye go first?", "The eye goes to the yellow circle centered among gray ones."),
                    s("Change spacing", "A separated object can draw attention even when all colors match.", "Place six equal circles to highlight just one using spacing.", "Cluster five on the left and put the sixth on its own on the right."),
                    s("Guide the next glance", "Repeated diagonals can lead the eye toward an object.", "Draw a text plan with a focal point and two supporting directions.", "Point two rows of small triangles inward toward one large circle."),
                    s("Plan a fresh scene", "The subject is a bird on a crowded platform. Use two design choices from earlier.", "Describe a composition and explain what the viewer sees first and next.", "Put the bird against a clear light patch. A row of dark bench edges can lead toward it.")),
            p("values", "Design with light and dark", "Plan a readable three-tone illustration.","Light and dark shapes can help a design read at a glance. This is useful when a poster, illustration, or app graphic needs to stay clear at thumbnail size.",
                    s("Reduce to three values", "Use light, medium and dark. Think in big shapes before tiny details.", "Assign a value to the sky, building and doorway in a noon scene.", "Light sky, medium building and dark doorway."),
                    s("Protect the focal edge", "A small strong contrast looks clear next to a neighboring value.", "Change one value to emphasize a lit window.", "Put one light window against a dark building."),
                    s("Test the silhouette", "Imagine the subject shown as one flat shape. Overlapping shapes can hide it.", "How would you make a person readable against a dark doorway?", "Place the dark figure partly in front of the lighter wall."),
                    s("Design a night scene", "Use only black, gray and white in a station scene.", "Plan three large shapes and explain whose details stay visible.", "Dark platform, gray building, white train windows. A dark figure against a white window reads clearly.")),
            p("thumbnail", "Make three poster thumbnails", "Write a layout plan that balances a headline, image and details.","Sketching a few cheap layouts helps you decide what needs the most space before spending time polishing a poster or slide.",
                    s("Choose a hierarchy", "A transit notice must show the service change before readers see small details.", "Rank 'Station closed', 'April 6', 'use east entrance'.", "Station closed first, use east entrance second, April 6 third."),
                    s("Design the image-led option", "An entrance arrow can communicate direction at a glance.", "Describe an image-led layout with a headline, arrow and details.", "Wide central arrow, headline above, date and instructions grouped beneath."),
                    s("Design the text-led option", "A strong headline can leave more space for supporting information.", "Describe a layout using large type and a compact arrow.", "Large 'Station closed' at top, subheading with arrow next to east entrance, small date below."),
                    s("Choose a plan for a new notice", "A library will close for one afternoon, with an online option.", "Give three small layout plans and pick one for readers walking past.", "Options could put the headline, closing hours or online option first. Headline first makes the reason quick to scan.")),
            p("color-palette", "Build a limited color palette", "Choose three colors that support a mood and use them consistently.","Assign each color a job, such as background, text, or emphasis. That makes it easier to build a page where headings and actions are easy to find.",
                    s("Give each color a job", "A simple palette can have a background, a text color and one accent.", "Pick colors for a calm early-morning walk poster.", "Pale blue background, dark navy text, warm orange sunrise accent."),
                    s("Test a use for the accent", "If the accent appears everywhere it cannot signal a special item.", "Pick two places for orange and one where you would avoid it.", "Orange on the sun and small time marker. Use navy for the text block."),
                    s("Check contrast", "Pale gray on a nearly white background is hard to distinguish.", "Describe a stronger foreground choice for a very light background.", "A dark navy or charcoal would stand apart."),
                    s("Pick a fresh palette", "Plan a poster for an evening outdoor concert.", "Choose three colors and describe where each appears.", "Dark navy background, off-white title and labels, coral accent for the performer’s name.")),
            p("shape", "Build an object from shapes", "Break an everyday object into parts you can sketch from memory.","Looking for familiar shapes gives you a starting point for sketching a new object and a way to check that its proportions look right.",
                    s("See the main forms", "A mug can be simplified to a cylinder and an attached curve.", "Name the two main forms and one detail you could omit.", "Cylinder with a C-shaped handle. Omit the brand mark."),
                    s("Describe overlaps", "When something is in front, it covers part of an edge behind it.", "What outline is hidden when a mug is in front of a plate?", "The mug interrupts the rear outline of the plate."),
                    s("Choose proportions", "Compare width and height before refining an outline.", "Describe a wide mug and a tall mug using approximate ratios.", "Wide mug could be 1.3 times as wide as it is tall. Tall mug is narrower than its height."),
                    s("Transfer to a new object", "Imagine a desk lamp with a low base, a tall stem and a wide shade. Work from the largest shapes before adding an outline or details.", "Write a sketch plan for the lamp. Give each part a form and explain which line disappears where parts overlap.", "Start with a flattened ellipse base, then a narrow column and a wide cone-like shade. Stop drawing the column where the shade covers it. Try sketching the plan if you have a place to draw.")),
            p("perspective", "Plan a room in one-point perspective", "Describe how an interior’s edges recede toward one point.","A vanishing point gives you a reference when the edges of a room or a street look hard to draw. It helps the scene feel like it occupies space.",
                    s("Place the eye level", "The horizon represents your eye level, even indoors.", "Where would eye level appear if you sat low near the floor?", "Lower on the drawing than when standing."),
                    s("Assign only depth edges", "Edges that recede into the distance aim for the vanishing point. In this simple setup, verticals stay vertical.", "Name which edges of a straight hallway recede toward the point.", "The side walls’ ceiling and floor lines go toward it. Door frames stay upright."),
                    s("Move an object deeper", "Equal objects appear smaller farther away in a perspective drawing.", "How would identical doorways change at different distances?", "Farther doors look shorter and narrower."),
                    s("Plan a new view", "Imagine looking straight down an aisle between two seat rows.", "Describe a vanishing point, two converging edges and how to mark three rows.", "Place the point near the aisle center. Seat-row edges aim there, with closer rows spaced farther apart on the page.")),
            p("game-icons", "Design an icon set", "Create three icons with a shared shape style and distinct meanings.","A viewer needs to distinguish icons quickly, even when they share the same visual style. Try checking whether the outline still communicates the action at small sizes.",
                    s("Shrink the idea", "An icon should remain understandable at small sizes.", "Reduce 'train station' to one main shape and one detail.", "A rectangular front of a train with two round headlights."),
                    s("Pick a visual convention", "A consistent style helps icons feel related.", "Choose two conventions for icons for train, cafe and exit.", "Use rounded outlines and one interior mark per icon."),
                    s("Check a conflict", "A cafe cup and water cup look similar unless a detail separates them.", "Add a detail to distinguish the cafe icon.", "Give it a handle or add one steam curl."),
                    s("Build a fresh set", "Design for a library app: saved, search and recent.", "Write three icon descriptions and say what makes them a set.", "Bookmark, magnifier and clock. Each uses the same round stroke weight and one prominent shape.")),
            p("storyboard", "Storyboard a short scene", "Lay out four panels that make a moment easy to follow.","Before you film or draw a full scene, use a few panels to decide what the viewer must see and in what order.",
                    s("Establish location", "A wide panel can show where a character stands.", "Describe a wide view of someone arriving at a station.", "Wide view shows the station sign, platform and a traveler crossing the entrance."),
                    s("Cut to a detail", "A close-up can point the reader toward one important clue.", "Pick a detail that suggests the traveler is worried.", "Phone displaying an imminent departure time."),
                    s("Show the response", "A reaction panel links the clue to a decision.", "What would the next panel show?", "The traveler looks from the phone to the stairs and starts running."),
                    s("Design a different scene", "Someone notices their forgotten bag as a tram pulls away.", "Write a four-panel storyboard with a setting, clue, reaction and consequence.", "Station view, bag visible through the window, traveler freezes, then photographs the tram number to report it."))
        );
    }

    /**
     * Eight Cooking drafts, prefixed "cooking-". Draft id "order" becomes "cooking-order", so it
     * does not collide with ids from other topics.
     */
    private static List<Draft> cooking() {
        // Each draft has four plain steps; none carries a Check or Lab, so none counts as guided.
        return Arrays.asList(
                p("dressing", "Design and adjust a dressing", "Choose a simple dressing ratio and explain adjustments by tasting.","A starting ratio gives you an easy way to make dressing with ingredients you already have. Change one part while tasting to judge what each ingredient does.",
                    s("Start with a ratio", "Three parts oil to one part vinegar is one starting balance.", "How much oil goes with 2 teaspoons of vinegar?", "6 teaspoons."),
                    s("Scale up a batch", "Multiplying every ingredient by the same number keeps a ratio.", "Scale 3 spoons oil and 1 spoon vinegar to make eight spoons.", "6 spoons oil and 2 spoons vinegar."),
                    s("Diagnose an imbalance", "If a dressing tastes too acidic, you can try more oil in a small portion.", "Propose a small adjustment before changing the full batch.", "Mix 1 teaspoon of oil into a spoonful of dressing and compare."),
                    s("Plan a fresh variation", "You want six tablespoons made at two parts oil to one part lemon juice.", "Write a recipe and one change if the result is sharper than you like.", "4 tbsp oil and 2 tbsp lemon. Test adding oil or a very small amount of sweetness.")),
            p("soup-taste", "Diagnose a flat-tasting soup", "Plan an ordered taste test for salt, acid and dilution.","Taste a small sample before changing the whole pot. Testing one adjustment at a time helps you tell which change actually improves the flavor.",
                    s("Check the basics", "Use small samples so a mistake does not affect the pot. Add each seasoning gradually.", "How could you test whether bland soup needs salt?", "Try a pinch in one spoonful and compare against an unchanged spoonful."),
                    s("Test acidity", "A little lemon can lift a dull flavor, though it is a different adjustment from salt.", "How can you test acid and salt separately?", "Prepare a plain sample, a lightly salted sample and a sample with a drop of lemon."),
                    s("Handle too much salt", "Adding an unsalted liquid or other ingredients spreads the existing salt through more food.", "Suggest how to test a fix for salty soup.", "Dilute a small sample with unsalted stock and taste before scaling."),
                    s("Write a tasting plan", "The new soup tastes both heavy and hard to taste clearly.", "List a three-sample plan and what result would make you pick each change.", "Control, a drop of acid, and a pinch of salt. Compare the samples with the original before adjusting.")),
            p("recipe-math", "Scale a small recipe", "Rewrite a recipe for a different number of portions with clear quantities.","Scale portions while keeping the ingredient ratios and usable measurements clear. It helps when you cook for a different number of people.",
                    s("Find a scale factor", "A recipe for four multiplied by 1.5 serves six.", "Scale 200 g tomato and 80 g onion from four to six portions.", "300 g tomato and 120 g onion."),
                    s("Scale down", "Two portions is half a four-portion recipe.", "Scale 1.5 teaspoons of spice from four to two.", "0.75 teaspoon."),
                    s("Treat seasoning gradually", "Strong seasoning often benefits from small additions and tasting where appropriate.", "What would you do with a strongly flavored sauce if making a double batch?", "Scale the base, then add strong seasoning in increments and sample."),
                    s("Rewrite the whole recipe", "A two-portion salad uses 100 g cucumber, 80 g tomato and 1 tbsp dressing.", "Write all three quantities for five portions.", "250 g cucumber, 200 g tomato, 2.5 tbsp dressing.")),
            p("texture-plan", "Design a balanced lunch bowl", "Plan a bowl with deliberate contrasts in flavor and texture.","Think about crunch, softness, freshness, and seasoning when putting leftovers into a meal. Small contrasts can make the ingredients work together.",
                    s("Choose a base", "A base can provide volume and tie other ingredients together.", "Pick a base and one ingredient that gives contrast.", "Rice with crunchy cucumber."),
                    s("Add a bright element", "Tart or fresh elements can contrast rich ones.", "Add a bright flavor to a bowl of rice and creamy beans.", "Lemon dressing or a few quick-pickled onions."),
                    s("Plan a finishing touch", "Wet and crunchy ingredients can be packed separately to keep texture.", "Pick one topping to add right before eating.", "Toasted seeds or crispy chickpeas."),
                    s("Design a fresh bowl", "Use potatoes as the base. Add a soft component, crunch and bright flavor.", "Write one combination and explain the contrasts.", "Potatoes, soft white beans, radish slices and lemon. The radish adds crunch and lemon adds brightness.")),
            p("shopping", "Build a flexible shopping list", "Turn three planned meals into an organized ingredient list with one fallback.","Plan around ingredients that can serve two meals and a fallback for anything unavailable. That helps you get out of the shop with a usable plan.",
                    s("Combine ingredients", "Look across dishes before listing duplicate ingredients.", "Combine salad with tomato and cucumber, and sandwiches with cucumber and cheese.", "Tomato, cucumber and cheese. Choose enough cucumber for both."),
                    s("Plan a substitute", "A useful substitute serves a similar role and is easy to find.", "Name a crunchy substitute if cucumber is sold out.", "Radish or bell pepper."),
                    s("Use ingredients twice", "Choose foods that can appear across meals to help use the whole package.", "Give a second meal for an open pack of plain yogurt.", "Use it in overnight oats or a dressing."),
                    s("Make a three-meal list", "Plan your own sandwich, bowl and snack. Choose one shared food and a fallback.", "Organize the result by produce and pantry or fridge.", "Produce: apple, cucumber, tomatoes. Pantry: wraps and rice. Fridge: hummus and yogurt. Substitute bell pepper for cucumber.")),
            p("order", "Sequence meal prep", "Work backward from serving time to coordinate three preparation tasks.","Plan backward so chopping, heating, and resting fit before serving. The same reasoning helps when one person or one stove has to do several jobs.",
                    s("Name the finish", "When two things must be ready together, write the target time first.", "A planned meal is needed at 18:30 and the last plating step takes 5 minutes. When should components be ready?", "18:25."),
                    s("Find the longest task", "A grain needs 22 minutes, chopping salad takes 8 and mixing dressing takes 3.", "What should start first if all must be ready by 18:25?", "Start the grain by 18:03."),
                    s("Overlap quiet tasks", "Some preparation occupies hands for only part of its duration.", "Where could the chopping and dressing fit while the grain cooks?", "Chop at 18:10–18:18, then mix dressing by 18:21."),
                    s("Plan a new meal", "Serve at 19:00. A warming task lasts 14 minutes, slicing takes 6 and plating takes 4.", "Write the latest time to begin each task and give one buffer.", "Warm by 18:42, slice by 18:50, plate at 18:56. Start warming 2 minutes earlier if uncertain.")),
            p("herb-pairing", "Build a flavor pairing guide", "Propose three distinct flavor combinations and explain why you chose them.","Choose the effect you want first, such as brightness or warmth. That gives you a way to substitute a different herb when a recipe’s exact ingredient is unavailable.",
                    s("Recognize a role", "Lemon zest can contribute aroma without as much liquid as juice.", "Describe one use where zest would suit better than juice.", "Use zest in a dry spice blend or over vegetables when you want aroma without extra liquid."),
                    s("Pair fresh with mild", "Mild bases give room for stronger accents.", "Pair a herb with plain yogurt and add one contrasting taste.", "Dill and lemon make a bright accent."),
                    s("Choose an earthy direction", "Try cumin with roasted carrots. A small amount can season a test portion.", "What kind of flavor change would you compare against the control?", "Compare the sweetness of carrots alone with the earthy, warm note from cumin."),
                    s("Make a pocket guide", "Choose a pairing for peas, potatoes and yogurt, using distinct accents.", "Write all three with one sentence about taste or aroma.", "Peas + mint for freshness, potatoes + rosemary for a woodsy aroma, yogurt + lemon for a brighter tang.")),
            p("menu", "Plan a meal with constraints", "Design a meal someone can actually make from a small set of ingredients.","Choose dishes that suit the time, equipment, and ingredients you have. These are the decisions that turn a recipe idea into dinner you can actually make.",
                    s("Start with what is available", "Your practice pantry offers canned beans, rice, carrots, lemon and oil.", "Name one main idea using three or more ingredients.", "Rice and beans with shredded carrots and lemon dressing."),
                    s("Limit the work", "The meal must use one bowl and a previously cooked grain.", "Choose which preparation steps still fit.", "Mix the precooked rice, drained beans and grated carrot, then toss with dressing."),
                    s("Give a fallback", "One constraint changes: there is no lemon. Vinegar is available.", "Choose how to adjust the plan.", "Swap in a little vinegar, tasting the dressing as you add it."),
                    s("Build a new menu", "Choose a simple lunch from tortillas, hummus, cucumber, beans and an apple.", "Write what you would serve, three prep steps, and a substitution for cucumber.", "Hummus and bean wrap with cucumber, apple on the side. Spread, fill, fold. Use shredded carrot for cucumber."))
        );
    }

    /**
     * Eight Literature drafts, prefixed "literature-", each with four steps and a 12-minute
     * estimate.
     */
    private static List<Draft> literature() {
        // Draft order here sets the order of the Literature entries in ALL, after any guided
        // Literature courses.
        return Arrays.asList(
                p("irony", "Spot irony in a new passage", "Explain how a writer makes a claim and its implied meaning pull apart.","A character’s words can mean something different from what the situation suggests. Spotting the clues helps you explain the humor or tension in an unfamiliar passage.",
                    s("Find the clue", "Fictional scene: the waiter drops three plates. 'Exactly the quiet evening I hoped for,' said Pim.", "What does 'quiet evening' mean literally, and what does the situation suggest?", "Literally no noisy events. The crash shows Pim actually thinks the evening is noisy."),
                    s("Use the context", "An honest 'Wonderful work' sounds different after the microphone dies during a speech.", "Give two contexts for the phrase, one sincere and one ironic.", "After a smooth speech it can be praise. After the broken microphone and a long silence it can convey annoyance."),
                    s("Try an example without speech", "A village holds a parade to celebrate its reliable new bridge. The parade is delayed because the bridge will not open.", "Explain what expectation is reversed.", "A celebration of reliability is held up by unreliability, so the event undermines its own purpose."),
                    s("Explain an unfamiliar line", "Story: Mara brags she never takes wrong turns. Ten minutes later, she leads the group back to the same bakery: 'See? I planned a sightseeing loop.'", "Write two lines explaining the mismatch and quote one clue.", "Her claim of planning conflicts with the accidental return. 'Never takes wrong turns' sets up the brag that the scene undercuts.")),
            p("close-reading", "Read a passage closely", "Write a paragraph that supports an interpretation with specific words.","When someone asks what in the text supports your interpretation, point to a word or phrase and explain what it contributes to the effect.",
                    s("Begin with what happens", "Practice text: 'The bus slipped past. Ina folded the ticket smaller, then smaller again.'", "Summarize what happens in one literal sentence.", "Ina misses or watches the bus go by and repeatedly folds her ticket."),
                    s("Find a telling detail", "Writers can imply feelings through repeated motion.", "Which phrase suggests tension? Give one possible reading.", "'Smaller, then smaller again' suggests restless, repetitive movement."),
                    s("Test two readings", "The same movement could mean anxiety or quiet thoughtfulness.", "Give a different possible reading and say what extra detail would help.", "Repetition could signal thinking. A later sentence about her breathing or plans could help distinguish it from anxiety."),
                    s("Write an evidence paragraph", "Text: 'At closing, Lin washed the cup twice and put it back on the hook labeled DAD.'", "Write a three-sentence interpretation grounded in details.", "Washing twice suggests care. The labeled hook ties it to a routine involving Dad. The line may show affection or a way to keep a memory present.")),
            p("poem-images", "Write an image-led poem", "Draft a four-line poem that conveys a mood through concrete details.","Concrete images help a reader picture a scene and sense its mood. Practice making that effect on the page while using very few lines.",
                    s("Name a concrete detail", "The line 'I felt lonely' names an emotion. 'One cup cooled beside two chairs' gives a scene to infer from.", "Write a detail that might imply nervousness without naming it.", "A thumb wore a small white crease in the edge of the ticket."),
                    s("Mix senses", "Imagery can involve sound and touch as well as sight.", "Give one sound and one physical feeling on a cold platform.", "A hiss from the brakes and the cold metal edge of a bench."),
                    s("Cut an explanation", "A concrete line can suggest a mood without a second sentence explaining it.", "Rewrite 'It was very gloomy and we felt sad' as one image.", "The rain gathered in the vacant seat beside me."),
                    s("Draft a new poem", "Give the reader a scene after the last train. Choose at least two senses.", "Write four short lines and note the detail that carries your mood.", "A vending machine hums / the rails shine blank / warm air leaves my sleeve / one light stays on. The hum makes the empty station feel still.")),
            p("narrator", "Test how much to trust a narrator", "Use a contradiction to explain why a fictional narrator may be unreliable.","Compare what a narrator says with what the story shows. The gap can explain why the reader doubts an account or sees an event differently.",
                    s("Find what the narrator claims", "Fictional text: 'Everyone wanted me to lead, I could tell. They never said so, of course.'", "Quote the claim and the evidence offered for it.", "'Everyone wanted me to lead' is the claim. The narrator says they did not say so, so no direct evidence is given."),
                    s("Compare another viewpoint", "A friend asks, 'Did you give anyone else a chance to speak?'", "How does the friend’s line complicate the narrator’s certainty?", "The others’ silence could come from being interrupted, not agreement."),
                    s("Distinguish facts and guesses", "A first-person narrator can honestly report actions while misreading motives.", "Write one claim we can directly accept and one tentative claim.", "The narrator took charge. Whether everyone wanted that remains uncertain."),
                    s("Analyze an unfamiliar narrator", "Fictional line: 'I had a perfect sense of direction, though the receptionist kept finding me at the same elevator.'", "Give the narrator’s claim, contradictory detail and a fair conclusion.", "They claim perfect navigation. Repeatedly appearing at the same elevator suggests they are lost, or at least overconfident.")),
            p("rewrite", "Rewrite a moment from another viewpoint", "Tell the same event from two perspectives without changing the underlying action.","Changing who tells a scene gives you a practical way to show the same action in different lights. It can help when a draft’s characters all sound alike.",
                    s("Choose shared facts", "Two friends see a train leave without them. One wanted to catch it, one wanted more time together.", "List three facts both could report.", "Two friends were there, doors closed, train departed."),
                    s("Write one attention pattern", "Someone in a rush might notice the closing doors and the time on the board.", "Describe the event in two sentences from that person’s view.", "The clock turned to 08:41 as the doors slid shut. I imagined the empty seat in my first class."),
                    s("Switch perspective", "The other friend could notice more time available and a nearby bakery.", "Write two sentences from that friend’s view.", "The train was gone. The bakery down the stairs was finally open, and we still had time to talk."),
                    s("Keep facts stable in a new scene", "Use two people watching an unexpected snowfall before a match.", "Write two two-sentence views with the same event and different meanings.", "A player worries the match will be canceled. A groundskeeper is relieved the hard grass might thaw later. Both see the first flakes fall before kickoff.")),
            p("argument", "Back an interpretation with a quote", "Write a claim, choose evidence and explain what the words show.","A reader should be able to see how a quotation supports your claim. Practice explaining the important words so the evidence has a clear job.",
                    s("Make a specific claim", "Fictional line: 'Noor checked the doorway three times before she opened the envelope.'", "Give a small, testable claim about Noor’s mood.", "Noor seems wary of someone seeing her open the envelope."),
                    s("Choose a short quote", "Good evidence narrows attention to the exact words that support a claim.", "Choose a phrase under six words that supports wariness.", "'checked the doorway three times.'"),
                    s("Explain the connection", "Evidence becomes useful when the response explains what the detail implies.", "Write the reasoning that links the repeated look to the claim.", "Once could be casual. Three repeated checks suggest she expects or fears an interruption."),
                    s("Build the argument yourself", "Line: 'The list of names was folded at her brother’s name, the paper thin at the crease.'", "Write a three-sentence claim, quote and explanation.", "She has revisited the list often. The paper is 'thin at the crease.' Wear at that exact name suggests repeated folding and unfolding there.")),
            p("character-change", "Track a character’s turning point", "Compare two moments and support a claim about what changed.","Comparing a character’s choices at two points helps you say what changed and which moment makes a convincing turning point.",
                    s("Establish the opening", "In an invented story, Jay deletes a teammate’s request for help so he can finish early.", "Describe what his choice prioritizes.", "His own time and ease, since he avoids responding."),
                    s("Find the contrasting action", "Later Jay stays after practice to show the teammate a move.", "Explain the specific behavioral change.", "He gives up time to offer direct help instead of avoiding the request."),
                    s("Look for a trigger", "Between those moments, a coach sits with Jay until he learns a move that had embarrassed him.", "Suggest a connection without overstating motives.", "Experiencing patient help may have changed his idea of what teammates owe each other."),
                    s("Analyze a new scene pair", "First, Ali hides a letter from home. Later, Ali reads it aloud to a friend before a difficult meeting.", "Write what changed and one absent detail that would help explain why.", "Ali goes from hiding the letter to trusting a friend with it. A scene showing how the friend responds to earlier confidence would explain the change better.")),
            p("dialogue", "Write dialogue with subtext", "Write four lines that imply a conflict through what people avoid saying.","People often avoid saying the thing they care about. Practice writing a conversation where the reader can infer that concern from each reply.",
                    s("Find the surface meaning", "Near the last bus: 'Do you know what time it is?' could simply ask for the hour.", "Give one situation where it implies frustration instead.", "Someone has been waiting a long time for a friend who promised to be early."),
                    s("Write the hidden goal", "Good subtext has a clear purpose underneath an ordinary line.", "Write a line about a cold meal that implies someone should have called.", "'I turned the oven off an hour ago.'"),
                    s("Let the answer evade", "An evasive answer can show tension without explaining it directly.", "Reply without apologizing or discussing the delay directly.", "'Did you leave the hall light on?'"),
                    s("Write a new conversation", "Two people disagree about who should return a borrowed book. Neither says 'It’s your job.'", "Draft four lines and then name the hidden disagreement.", "'It’s still on the table.' 'My bus leaves in five.' 'You go past the library.' 'Not this morning.' Each wants the other to return it."))
        );
    }

    /**
     * Eight Exams drafts, prefixed "exams-". Draft "compare-answers" becomes
     * "exams-compare-answers", separate from Memory's "memory-compare".
     */
    private static List<Draft> exams() {
        // All drafts here have four steps, so each estimates 12 minutes.
        return Arrays.asList(
                p("recall-pack", "Build a five-question recall pack", "Create five usable questions on one exam topic and a clear answer key.","A small question set gives you a way to find gaps before an exam and a ready-made exercise for a short practice session on the move.",
                    s("Choose a narrow topic", "A prompt like 'everything about cells' gives no clear stopping point.", "Choose one topic and write a question that can be answered in one sentence.", "Topic: cell membranes. Question: What does selective permeability mean?"),
                    s("Avoid writing the answer in the prompt", "A good question leaves the needed information to retrieve.", "Replace 'Is the selectively permeable membrane picky?' with a stronger prompt.", "What property of a cell membrane lets some substances cross more easily?"),
                    s("Add a use case", "One question should ask you to use the idea in a situation.", "Write a scenario question for your topic and answer it.", "If a membrane lets oxygen through more easily than ions, is its permeability uniform? No."),
                    s("Finish a clean pack", "Mix short facts, an explanation and an application.", "Write five prompts, then a separate answer key you can cover when practicing.", "Check each prompt has a clear scope and that the answers are separate and specific.")),
            p("timed-answer", "Plan a short timed answer", "Write a well-structured answer under a short practice time limit.","Dividing a short answer into a claim, evidence, and explanation helps you spend limited exam time on the parts that communicate your reasoning.",
                    s("Read the command word", "A prompt that says 'explain' wants a reason or mechanism after the claim.", "What would 'explain why schedules matter on a railway' require?", "Give a reason connecting planned departures to coordinated use of tracks or connections."),
                    s("Make a quick outline", "Use one main claim and two supporting points before drafting.", "Write a three-point outline for 'Explain why knowing the exam format helps'.", "Claim: it guides preparation. Practice the needed answer types. Allocate time by marks or section."),
                    s("Allocate time", "For a 5-minute practice answer, reserve the last minute to check the question and details.", "Allocate the other four minutes between planning and writing.", "About one minute for a plan and three to write."),
                    s("Test a fresh answer", "Use your phone clock if convenient. Prompt: 'Explain why review at different times can help you notice what you have forgotten.'", "Draft a short answer, giving one example and a mechanism.", "A later attempt makes me retrieve the idea after it is less fresh. A missed term on Tuesday shows what I should practice before Friday.")),
            p("repair", "Turn mistakes into an exam plan", "Build a short error log and pick a targeted fix for each mistake type.","A wrong answer can come from different problems, such as a missing fact or a rushed calculation. Keeping track helps you pick the right kind of practice.",
                    s("Name a concrete error", "A broad note like 'bad at math' will not tell you what to do next.", "A student reads 3(x + 2) as 3x + 2. Label the error in one short phrase.", "The 3 was not applied to both terms."),
                    s("Separate reading and knowledge errors", "Sometimes the method is known and the prompt was misread.", "A question asks for the change in euros. An answer gives the new price. Describe the error.", "It answered the wrong quantity. Subtract the original price from the new one to find the change."),
                    s("Pick a repair case", "A new example tells you whether a repair transfers.", "Write one practice problem that checks the first error without repeating it.", "Expand 4(y + 3). Correct result is 4y + 12."),
                    s("Build an error log for your topic", "Use one old mistake, or invent one with the supplied structure.", "Save expected answer, actual error, likely cause and a new test.", "Check your new test would expose the same error and has a distinct answer.")),
            p("compare-answers", "Compare two practice answers", "Use a three-part checklist to diagnose which response is stronger.","Comparing two answers against the same criteria helps you spot what earns credit. Use the differences to decide what to improve in your own response.",
                    s("Match the question", "Prompt: 'Give two ways to reduce plastic use at school.' Answer A: 'Plastic pollution is bad.' Answer B: 'Provide refill stations and use reusable lunchboxes.'", "Which answers the actual prompt? Why?", "B gives two concrete ways. A gives an opinion without methods."),
                    s("Check the evidence", "For 'why', name a link between the proposed method and its impact.", "Explain how one method from B could help.", "Refill points give students a way to refill reusable bottles instead of buying new ones."),
                    s("Find a limit", "A specific limitation makes long answers more balanced when the question asks for evaluation.", "Name one barrier for reusable lunchboxes and one mitigation.", "People may forget them. The school could offer a borrow-and-return option."),
                    s("Score two new answers", "Prompt: 'Explain how a timetable can help study.' A says 'it makes studying better.' B schedules two 10-minute reviews so weak topics return.", "Write a three-part checklist and compare A and B.", "Check direct answer, concrete example and link to benefit. B names time, action and reason, while A gives a claim without details.")),
            p("teach-topic", "Teach an exam idea simply", "Give a short explanation and a fresh example in your own words.","Explaining an idea and applying it to a fresh example can reveal a gap that familiar textbook wording made easy to miss.",
                    s("Pick one idea", "A short explanation works best with tight scope.", "Choose one concept you can describe in two sentences. State its name and purpose.", "Example: reverse percentages let you find the original price from a sale price."),
                    s("Use an example", "Numbers or concrete events can clarify a definition.", "Give one worked example of your concept.", "If €80 is 80% of the original, divide by 0.8 to get €100."),
                    s("Find the slippery part", "A good explanation should address a likely confusion.", "Name a detail a beginner could mix up and add a sentence to clarify it.", "The sale price is the remaining part. Divide by 0.8 rather than adding 20% of €80."),
                    s("Teach to a new listener", "Use your own topic or explain why subtracting a negative can increase a value.", "Write a plain-language explanation with a new example, then check it contains no undefined terms.", "Owing someone €5 lowers your balance by €5. Removing that debt raises your balance by €5.")),
            p("blank-page", "Recall a chapter on a blank page", "Use a memory map to find gaps in one chapter and pick what to revisit.","A blank page lets you see what you can remember independently. Use the gaps to choose which parts of a chapter deserve another look during exam prep.",
                    s("Write the anchors", "Try naming the main ideas before opening the notes.", "Choose a chapter and list three headings you can recall, or use a chapter on weather and list wind, clouds and rain.", "Capture rough headings from memory. Exact formatting can wait."),
                    s("Add the links", "A map gains meaning when you show a relationship between two headings.", "Link two ideas with a because statement.", "Upward-moving moist air cools and can form clouds, because cooler air reaches saturation."),
                    s("Mark what is missing", "An empty spot is information about where to practice next.", "Mark one missing fact or weak link and write a question for it.", "How does condensation differ from evaporation?"),
                    s("Check from a fresh start", "Try the heading map again later and expand one weak link.", "Rebuild your three-anchor map and answer yesterday’s missing question.", "Your result should include three ideas, one meaningful link and a clear answer. Verify with your school material when available.")),
            p("spacing", "Build a three-day review sequence", "Create a short review routine that revisits weak material deliberately.","A plan for short follow-ups helps you return to material that was hard to explain. You can adjust the next session based on what you remember after a break.",
                    s("Choose one target", "A narrow target keeps a review short enough to use regularly.", "Pick one topic and two questions, one fact and one application.", "Fractions: What is a common denominator? How would you add 1/3 and 1/4?"),
                    s("Plan the first check", "Attempt answers before looking at your material.", "Describe how you will mark each question after trying it.", "Mark independently correct, needed a hint, or wrong, then write a correction."),
                    s("Schedule the return", "Make the next attempt concrete, such as the next trip or tomorrow afternoon.", "Choose two later occasions to revisit questions with a new example on the second return.", "Next ride redo the missed question. Two days later add 1/5 and 1/2."),
                    s("Test the sequence", "Review your questions at the planned returns. Reschedule if an occasion changes.", "Write what you could retrieve and which question you will take forward.", "Record the answer you produced without help and keep the one that still needs a cue.")),
            p("rubric", "Create a rubric for an essay", "Make a short marking guide and try it on a sample response.","Turn broad feedback like “explain more” into a checklist you can apply to a new draft. It gives you a specific revision to try before an essay is due.",
                    s("Match what the task asks", "Prompt: 'Evaluate a proposal to add a later tram.' Evaluation asks for a judgment supported by reasons.", "Give two types of evidence that would help.", "Ridership demand, plus the cost and availability of staff and vehicles."),
                    s("Allocate criteria", "A small rubric can distinguish claim, evidence and reasoning.", "Allocate six points across those categories.", "2 claim and judgment, 2 relevant evidence, 2 reasoning tying the evidence to the judgment."),
                    s("Try the rubric", "Sample: 'Add the tram because 60 residents signed a petition.' No costs given.", "Assign scores and say what would improve it.", "Clear support earns claim credit. The petition is one demand signal. A cost comparison and reasoning about actual trips would strengthen it."),
                    s("Make a fresh rubric", "Choose an essay prompt from your course or 'Should a library open on Sundays?'.", "Write a six-point rubric and mark one three-sentence sample answer.", "Use observable criteria. State one specific revision justified by the score."))
        );
    }

    /**
     * Eight Memory drafts, prefixed "memory-". "school-review" has sixteen steps, giving 48
     * estimated minutes. Memory is the first key in loadCatalog, so these lead the plain part of
     * TOPICS.
     */
    private static List<Draft> memory() {
        // Arrays.asList keeps the written order, which becomes the order of the Memory list
        // returned by forTopic.
        return Arrays.asList(
                p("route", "Remember steps with a familiar route", "Create a six-stop memory route for the points in a handover or short talk.","Use a familiar walk to cue the next point in a talk or handover. Keep a written checklist for work where a missed step could cause a problem.",
                    s("Choose six stops", "A memory route uses a place you know to organize points you want to recall in order. Choose stops you can picture clearly.", "Write six landmarks in order on a familiar walk, such as the walk to your bus stop.", "Door, stairs, bike rack, shop, crossing, shelter."),
                    s("Turn three points into pictures", "Start a handover with the goal, what’s finished, and what’s blocking the work. Picture each point as an action happening at one of your first three stops.", "Write one scene at each of those stops to cue the goal, the finished work, and the blocker.", "A target swings on the door, a giant check mark slides down the stairs, and a padlock jams the bike rack."),
                    s("Rehearse the handover in order", "Use the same route for six points: goal, finished work, blocker, proposed fix, person responsible, and next check-in. Give each point its own scene.", "Walk the route in your head once. Look away and say the six points aloud or silently, then write the order you recalled and improve one cue.", "At the shop a tool is fixing a window, at the crossing someone wears a huge name tag, and at the shelter a clock rings. The full route cues goal, finished work, blocker, fix, person, check-in."),
                    s("Use the route for your own outline", "Write points for a short talk, handover, or explanation you might give. Use the same landmarks with new scenes, or choose a second route if the previous scenes get in the way.", "Build a six-point outline, attach the points to your route, then rehearse it in order and check against your outline.", "A talk on safer crossings could cover the location, the problem, who it affects, one example, a proposed change, and a question for the audience.")),
            p("names", "Remember names with cues", "Practice retrieving four fictional names from distinct context cues.","A detail you noticed while meeting someone can give you a cue for their name when you see them again. Distinctive details help when two names or people are easy to mix up.",
                    s("Notice distinct details", "The fictional group: Iida has a blue backpack, Otso repairs bikes, Nina sketches birds and Sam grows basil.", "Write four name-to-detail pairs.", "Iida–blue backpack, Otso–bikes, Nina–birds, Sam–basil."),
                    s("Turn details into retrieval prompts", "Start from the detail and say the name before checking.", "Without rereading, write your answers for birds, basil, bikes and backpack.", "Nina, Sam, Otso, Iida."),
                    s("Compare similar details", "Another fictional person, Aino, also bikes. She rides a red cargo bike. Otso repairs bikes at a stand.", "Write more precise cues for both names.", "Aino rides the red cargo bike. Otso fixes bikes at the stand."),
                    s("Try a different pair", "Fictional delivery team: Elin checks maps, Emil records times and Jo loads boxes.", "Make a distinct cue for each name, then answer 'who checks maps and who records times?'", "Elin checks maps. Emil records times. A route drawing and stopwatch can help separate them.")),
                p("talk", "Remember a talk outline", "Reconstruct a short talk from its three signposts.","A short outline helps you give a clear update or presentation without reading every sentence. If you lose your place, the next signpost gives you a way back in.",
                    s("Find three sections", "A short talk about safer crossings could cover visibility, speed and directions.", "Give each section a one-word cue.", "See, slow, signs."),
                    s("Attach one example", "Remember one detail under each heading before adding more.", "Supply one example per cue.", "See: better street lighting. Slow: raised crossings. Signs: mark the safest route."),
                    s("Try a retrieval pass", "Look away from your outline and rebuild each section from cue words.", "Write the three cues and examples in order. Change a cue that misled you.", "The aim is three correct sections and one specific detail each."),
                    s("Prepare a fresh talk", "Explain how to care for a borrowed book in three parts.", "Write three cues, a detail for each and then try a 30-second retelling.", "Handle with clean hands, transport in a dry bag, return by the due date. Tell it without rereading.")),
            p("number-chunks", "Read out a long reference number", "Break a long number into short groups and verify it digit by digit.","Familiar groupings are useful when reading out a long tracking number or copying a public reference. Check digits against the source before submitting.",
                    s("Group the string", "A chunk lets several items act as one unit. Use sample numbers rather than private codes.", "Group 72946185 into four chunks of two.", "72 94 61 85."),
                    s("Try meaningful groupings", "A date-like pair or a repeated pattern can give a group structure.", "Group 2024141420 two different ways and pick one.", "2024 14 14 20 highlights the repeated 14. 20 24 14 14 20 is another option."),
                    s("Distinguish two close strings", "72946185 and 72941685 have the same beginning but a pair reverses.", "Name the exact chunk where they differ.", "Third chunk: 61 vs 16."),
                    s("Relay and check a reference", "Imagine reading a sample parcel reference aloud over the phone. Group 4409197206 in a way that makes it easy to repeat and check.", "Say or picture each group, then write it from memory. Check the groups against the reference and mark any digit that needs correcting.", "44 09 1972 06 preserves both zeroes. Ask the listener to repeat it group by group and compare each group with the original.")),
            p("compare", "Separate facts you mix up", "Build a contrast cue and use it to distinguish two commonly confused facts.","When you repeatedly swap two definitions or labels, make a cue for the difference you actually need to recall. Try it on a pair from your own notes.",
                    s("Name the shared feature", "Hexagon and heptagon both start with 'he' and both name polygons.", "Write which has six sides and which has seven.", "Hexagon has six. Heptagon has seven."),
                    s("Give an identifying cue", "A comparison question forces you to use a difference.", "Write a cue for each and a question that tests both.", "Hex and six both end with an x sound. Ask 'which has seven sides?' Heptagon."),
                    s("Practice in a mixed order", "Add octagon with eight sides. Pull the names from quantities rather than reciting them in order.", "Give the terms in order eight, six, seven, six.", "Octagon, hexagon, heptagon, hexagon."),
                    s("Build a fresh comparison", "Stalactites hang from ceilings and stalagmites grow upward from the ground.", "Write a cue and a two-part question that separates them.", "'C' in stalactite can cue ceiling, 'g' in stalagmite can cue ground. Which starts above and which starts below?")),
            p("chains", "Use a story to remember an ordered list", "Make a short linked story and use it to recall the order for setting up a station.","A short connected story can cue the order of a few items for a practical task, such as supplies laid out along a route. Check the written list for anything essential.",
                    s("Start with an action", "A surprising action can connect two items. Example: a ball rolls into a boot.", "Link an apple to a kite in one sentence.", "An apple hangs from a kite’s tail, weighing it down."),
                    s("Attach each successor", "The last item in the previous event can start the next event.", "Add a spoon, bell and scarf to the apple–kite chain, in order.", "Kite drags a spoon; spoon rings a bell; bell gets tucked into a scarf."),
                    s("Recover missing items", "When the chain stalls, choose a stronger connection at that point.", "Try to recall what comes between kite and bell, then improve the connection.", "Spoon. Picture the kite towing a gigantic shiny spoon across the sky."),
                    s("Use a chain to set up a station", "Someone arriving at a club table sees a welcome sign, takes a blank label, uses a marker, reads a schedule, and puts a donation in a box.", "Link those five objects. Look away and say the order back, then decide which link was easiest to forget.", "A sign sticks to a blank label, the label wraps a marker, the marker circles the schedule, and the schedule folds into a donation box.")),
                p("cue-cards", "Create better memory cues", "Turn three broad prompts into specific cues and test them both ways.","A specific cue tells you exactly what you’re trying to recall. Use focused questions to turn class notes into cards you can actually test.",
                    s("Define the target", "A good prompt identifies a single fact or relationship.", "Rewrite 'Geometry?' as a question that retrieves a clear answer.", "How many sides does an octagon have? Eight."),
                    s("Reverse a useful cue", "You can also start from the answer and retrieve the name.", "Write the reverse prompt for your octagon card.", "What is an eight-sided polygon called? Octagon."),
                    s("Avoid false matches", "A cue like 'starts with h' matches two polygon names, so add a distinct feature.", "Replace it with two narrow prompts.", "What has six sides? Hexagon. What has seven? Heptagon."),
                    s("Make and test three cards", "Use a topic of yours, or build one card each for hexagon, heptagon and octagon.", "Write three pairs and answer each in a shuffled order before you check.", "Check each cue has a distinct response and a short answer you can verify.")),
                p("school-review", "Build a reusable school review pack", "Create, test and refine a nine-question pack on a topic you choose.","A pack that checks facts, relationships, and new examples gives you a reusable way to prepare for a test and see what still needs practice.",
                    s("Name a narrow topic", "A topic small enough to summarize makes a practical review pack. A geometry example is polygons.", "Choose a topic and list three terms or ideas.", "Polygons: triangle, quadrilateral, hexagon. Your school topic works too."),
                    s("Recall a definition", "Try retrieving the definition before looking it up. Give an example with it.", "Explain your first term in one sentence and give one example.", "A triangle is a polygon with three sides, such as an equilateral triangle."),
                    s("Distinguish neighbors", "Two things can have the same main feature but differ in a useful way.", "Compare the second and third terms. Give one shared feature and one difference.", "Quadrilaterals and hexagons are both polygons. Quadrilaterals have four sides and hexagons have six."),
                    s("Write three fact cues", "The questions should be short enough that you can tell whether you have answered them.", "Write one direct recall question for each term and the separate answers.", "How many sides? Triangle 3, quadrilateral 4, hexagon 6."),
                    s("Try a recall-only round", "Cover the answers and try all three cues in a reordered list.", "Record correct, needed a hint, or missed for the three cues.", "Useful logs separate independent retrieval from recognition."),
                    s("Improve the weakest cue", "A weak response can mean the question is vague or its answer is unfamiliar.", "Rewrite one weak cue and give a more precise check.", "Change 'Describe the six one' into 'Name the polygon with exactly six sides'."),
                    s("Write three relationship cues", "Ask how ideas connect, differ or can belong in groups.", "Add three questions that each use two of your terms.", "Which of triangle and hexagon has more sides? What is true of both a triangle and a quadrilateral? Which has exactly two more sides than a quadrilateral?"),
                    s("Test a misconception", "A good question can include a plausible error you must correct.", "Write a false claim on your topic and correct it with a reason.", "'Every four-sided polygon has equal sides' is false. A rectangle can have unequal adjacent sides."),
                    s("Build an applied case", "Prepare a new example rather than relying on a definition alone.", "Write two application questions and answer them.", "A frame with four edges joined end to end is a quadrilateral. A tile with six edges joined this way is a hexagon."),
                    s("Try a different application", "Give a fresh source of evidence for applying one of your terms.", "Write your ninth distinct prompt and an example answer.", "If a square garden plot is rotated on a map, why is it still a quadrilateral? Rotating it leaves the same four sides."),
                    s("Mix the formats", "An ordered list can act as a hint. Mix recall, relationship and application modes.", "Write a mixed running order for your nine cues.", "For example 4, 1, 7, 5, 2, 8, 6, 3, 9. Keep the answer key separately."),
                    s("Take a cold round", "Return after some time away and try all nine with no hints first.", "Record which three answers were slowest or least certain.", "Write the cue IDs or short labels and mark any on which you looked at the answer."),
                    s("Strengthen three weak answers", "Make corrections precise. A short counterexample can prevent an overbroad rule.", "Rewrite three uncertain answers with one short example each.", "For example, include an ordinary rectangle as a four-sided polygon with unequal adjoining sides."),
                    s("Try an unseen case", "A new example shows whether a principle travels beyond the original answer.", "Invent one new scenario and explain which of your terms applies and why.", "A six-edged road sign in a puzzle could model a hexagon because the polygon outline contains six segments."),
                    s("Test it again later", "A separate attempt can show which earlier corrections are still useful.", "Recall the three previously least certain answers without looking and make a new confidence note.", "Use 'could explain independently', 'needed example' or 'need to revisit' for each, based on what happened."),
                    s("Save a reusable pack", "A useful pack has clear questions, a checkable key and a way back to difficult items.", "Save the nine prompts and answers. Mark two to revisit and explain one new example in your own words.", "Your pack is ready if it fits your topic, has three fact cues, three relationship cues, three application cues and a separate checkable key."))
        );
    }

    /**
     * Immutable catalog entry. All fields are final, and steps is an unmodifiable copy, so a
     * Project can be shared across threads and lists without defensive copying. The constructors
     * are private, so instances come only from add, course and extendCourse.
     */
    static final class Project {
        /**
         * Either "<topic-prefix>-<draft id>" for plain projects or "course-<id>" for courses. find
         * and ProjectMap rely on this string.
         */
        final String id;
        /**
         * Key under which the project is grouped in BY_TOPIC or guidedByTopic.
         */
        final String topic;
        final String title;
        final String outcome;

        /**
         * Explanatory text. Drafts built with the short p overload get the default sentence from
         * p.
         */
        final String why;
        /**
         * Empty string, not null, when no resource was given, which is the case for all plain
         * projects and for the short course overload.
         */
        final String resourceLabel;
        final String resourceUrl;
        /**
         * Unmodifiable list built from a clone of the constructor's array.
         */
        final List<Step> steps;
        /**
         * Sum of step minutes, fixed at construction. A project with sixteen plain 3-minute steps
         * holds 48. Lesson steps contribute their reading-time estimates instead.
         */
        final int estimatedMinutes;

        /**
         * Used by add and by nothing that passes resources. It delegates with empty resource
         * strings.
         */
        private Project(String id, String topic, String title, String outcome, String why, Step[] steps) {
            this(id, topic, title, outcome, why, "", "", steps);
        }

        /**
         * Full constructor. The steps array must be non-null; an empty array yields an empty step
         * list and 0 minutes.
         */
        private Project(String id, String topic, String title, String outcome, String why,
                        String resourceLabel, String resourceUrl, Step[] steps) {
            this.id = id;
            this.topic = topic;
            this.title = title;
            this.outcome = outcome;
            this.why = why;
            this.resourceLabel = resourceLabel;
            this.resourceUrl = resourceUrl;
            // Cloning before wrapping means that later writes to the caller's array, such as a
            // Draft's steps or a varargs array, cannot change this project's steps.
            this.steps = Collections.unmodifiableList(Arrays.asList(steps.clone()));
            int total = 0;
            // Reads minutes from each Step after the Step has resolved its own value. For lessons
            // with a Check this is already the estimate, not the number passed to lesson.
            for (Step step : steps) total += step.minutes;
            estimatedMinutes = total;
        }

        /**
         * True when the project has at least one step and its first step has a Check or Lab.
         * Courses built by course() are all-guided by construction, so the first step stands for
         * the whole course. Plain draft projects start with an s step and return false. An empty
         * step list returns false instead of throwing on get(0).
         */
        boolean guided() {
            return !steps.isEmpty() && steps.get(0).guided();
        }
    }

    /**
     * Immutable step. Exactly how a step teaches depends on which optional parts are set: a Check
     * makes it a quiz lesson, a Lab ties it to an exercise and tutorial, and neither makes it
     * plain reading with a prompt.
     */
    static final class Step {
        final String title;
        /**
         * Main body text. For lessons it also feeds the reading-time estimate.
         */
        final String instruction;
        /**
         * Question or task shown to the learner. It is empty for lab steps. It is counted in the
         * estimate when a Check exists.
         */
        final String prompt;
        final String example;
        /**
         * Non-null only for steps made by lesson or copied from one by extendLesson. When set, it
         * decides minutes through estimateMinutes.
         */
        final Check check;
        /**
         * Non-null only for lab steps. projectForTutorial matches its tutorialId.
         */
        final Lab lab;
        /**
         * Null unless set through extendLesson.
         */
        final Step followUp;
        /**
         * Empty unless set through extendLesson. It is always an unmodifiable copy.
         */
        final List<String> takeaways;
        /**
         * Either the given duration or, when a Check exists, the reading-time estimate, at least
         * 1.
         */
        final int minutes;

        /**
         * Short form used by lesson, labLesson and s. It sets no follow-up and no takeaways.
         */
        private Step(String title, String instruction, String prompt, String example, int minutes,
                     Check check, Lab lab) {
            this(title, instruction, prompt, example, minutes, check, lab, null, Collections.emptyList());
        }

        /**
         * Full constructor. The fields are assigned before minutes on purpose, because
         * estimateMinutes reads instruction, example, prompt and check from this object.
         */
        private Step(String title, String instruction, String prompt, String example, int minutes,
                     Check check, Lab lab, Step followUp, List<String> takeaways) {
            this.title = title;
            this.instruction = instruction;
            this.prompt = prompt;
            this.example = example;
            this.check = check;
            this.lab = lab;
            this.followUp = followUp;
            // Copies the takeaways into a new list, so the Arrays.asList view created by
            // extendLesson, or any caller list, no longer affects the step.
            this.takeaways = Collections.unmodifiableList(new ArrayList<>(takeaways));
            // Lessons with a check derive their duration from reading length.
            this.minutes = check != null ? estimateMinutes() : minutes;
        }

        /**
         * A step counts as guided with either a quiz Check or a Lab. course requires this of every
         * step, and Project.guided tests it on the first step.
         */
        boolean guided() {
            return check != null || lab != null;
        }

        /**
         * Estimate in whole minutes from the words a learner reads: instruction, example, prompt
         * and every answer option. Title, hint and explanation are not counted. It is called only
         * when check is non-null, which the constructor guarantees.
         */
        private int estimateMinutes() {
            // The three texts are counted separately, then added. An empty prompt or example
            // contributes 0.
            int words = wordCount(instruction) + wordCount(example) + wordCount(prompt);
            // Options come from the Check's cloned array, so the count matches what the learner
            // sees.
            for (String option : check.options) words += wordCount(option);
            // Reads at 225 words per minute plus a fixed third of a minute, rounded up. For 100
            // words: 0.444 + 0.333 = 0.78, so 1 minute. For 300 words: 1.333 + 0.333 = 1.67, so 2.
            // For 500 words: 2.22 + 0.33 = 2.56, so 3. Zero words still gives ceil(0.333) = 1, so
            // the result is never below 1.
            return Math.max(1, (int) Math.ceil(words / 225.0 + 1.0 / 3.0));
        }

        /**
         * Counts whitespace-separated tokens. An empty string returns 0 without splitting, so
         * empty fields add nothing.
         */
        private static int wordCount(String value) {
            // trim comes first so leading spaces don't add an empty first token. For " a  b ",
            // trim gives "a  b", and splitting on runs of whitespace gives 2 words.
            return value.isEmpty() ? 0 : value.trim().split("\\s+").length;
        }
    }

    /**
     * Immutable link from a step to an exercise kind, a closing takeaway and a tutorial id.
     */
    static final class Lab {
        final Exercise exercise;
        final String takeaway;
        /**
         * Key that projectForTutorial compares with equals. An empty value there is never matched,
         * because that method returns null for an empty id first.
         */
        final String tutorialId;

        private Lab(Exercise exercise, String takeaway, String tutorialId) {
            this.exercise = exercise;
            this.takeaway = takeaway;
            this.tutorialId = tutorialId;
        }
    }

    /**
     * Immutable multiple-choice question. The constructor rejects bad input, so a stored Check
     * always has at least two options and a correct index that points at one of them.
     */
    static final class Check {
        /**
         * A private copy of the caller's array, so editing the original array later does not
         * change the question.
         */
        final String[] options;
        /**
         * Always within 0 to options.length − 1 after construction. With three options the valid
         * values are 0, 1 and 2.
         */
        final int correctIndex;
        final String hint;
        final String explanation;

        /**
         * Built only by lesson, so an invalid choice set fails while a course is being assembled.
         */
        private Check(String[] options, int correctIndex, String hint, String explanation) {
            // Rejects fewer than two options, a negative index, and an index equal to or past the
            // length. Choices {"a", "b", "c"} with answer 3 throw, and answer 2 is accepted. A
            // null options array would throw a NullPointerException on length instead.
            if (options.length < 2 || correctIndex < 0 || correctIndex >= options.length) {
                throw new IllegalArgumentException("Invalid lesson choices");
            }
            // Cloned after validation, so the stored array is the checked contents.
            this.options = options.clone();
            this.correctIndex = correctIndex;
            this.hint = hint;
            this.explanation = explanation;
        }
    }

    /**
     * Exercise kinds a Lab can carry. labLesson passes one in as given.
     */
    enum Exercise {CIRCUIT, BEAT, SPREADSHEET}

    /**
     * Temporary holder for a plain project before its topic is known. add turns it into a Project
     * with the topic prefix, and the Draft itself is not kept.
     */
    static final class Draft {
        final String id;
        final String title;
        final String outcome;
        final String why;
        /**
         * Holds the caller's array without copying. Project's constructor makes the defensive copy
         * when add converts the draft.
         */
        final Step[] steps;

        /**
         * Only p calls this. It stores the values as given, without checks.
         */
        private Draft(String id, String title, String outcome, String why, Step[] steps) {
            this.id = id;
            this.title = title;
            this.outcome = outcome;
            this.why = why;
            this.steps = steps;
        }
    }
}
