/*
 * Holds the curriculum as an immutable tree keyed by root subject, and resolves slash-separated
 * topic paths against it. The base tree is built once from nested factory calls that derive node
 * ids from titles and mark course nodes with a "course-" prefixed id. publishCourses derives a
 * fresh tree from that base with extra course ids on leaves and swaps it in whole, so trail and
 * parentPath read whichever tree was published last. Each node caches how many course nodes its
 * subtree holds.
 */
package com.quadalio.app;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Shared curriculum hierarchy for topic navigation and its contextual trail. */
final class ProjectMap {

    /**
     * Built during class initialization and never replaced; each publishCourses call starts again
     * from this tree, so publishing is not cumulative and courses from an earlier publish are
     * dropped.
     */
    private static final Map<String, Node> BASE_SUBJECTS = buildSubjects();
    /**
     * The map served to lookups. It is volatile and changed only by a full reassignment, so a
     * reader sees either the old or the new map, never a partly built one; each trail call reads
     * it once, at the root lookup.
     */
    private static volatile Map<String, Node> subjects = BASE_SUBJECTS;

    private ProjectMap() {}

    /**
     * Resolves a path such as "Math/data-and-chance/statistics" to the root, its child and
     * grandchild, in that order. The first segment matches a root key exactly, which here equals
     * the root's title, such as "Working memory", and later segments match slugged child ids. Any
     * unknown segment yields an empty list rather than a partial trail, so a non-empty result has
     * one node per segment.
     */
    static List<Node> trail(String path) {
        if (path == null || path.isEmpty()) return Collections.emptyList();
        // The limit of -1 keeps trailing empty segments, so "Math/" splits into "Math" and "" and
        // the empty segment must then match a child id instead of being dropped.
        String[] ids = path.split("/", -1);
        // The root lookup is case-sensitive: "math" does not find the "Math" root.
        Node node = subjects.get(ids[0]);
        if (node == null) return Collections.emptyList();
        List<Node> result = new ArrayList<>();
        result.add(node);
        // Each step descends from the node reached so far, so segment order matters and an id
        // counts only among the current node's children.
        for (int i = 1; i < ids.length; i++) {
            node = node.child(ids[i]);
            if (node == null) return Collections.emptyList();
            result.add(node);
        }
        return result;
    }

    /** Returns null when path is absent and an empty path for a root. */
    static String parentPath(String path) {
        // Resolving the whole trail first means a path with an unknown segment, such as
        // "Math/nope", returns null rather than "Math".
        List<Node> trail = trail(path);
        if (trail.isEmpty()) return null;
        int slash = path.lastIndexOf('/');
        // Otherwise the text before the last slash is returned, so
        // "Math/data-and-chance/statistics" gives "Math/data-and-chance".
        return slash < 0 ? "" : path.substring(0, slash);
    }

    /** Attaches published course ids to leaf topics without changing any curriculum edge. */
    static void publishCourses(Map<String, String> courseForTopic) {
        // A LinkedHashMap keeps roots in the base map's order, so the iteration order of subjects
        // survives publishing.
        Map<String, Node> published = new LinkedHashMap<>();
        for (Node root : BASE_SUBJECTS.values()) {
            // Each root's id starts the topic key, so map keys must be full slash paths such as
            // "Math/everyday-numeracy/percentages", the same form trail accepts.
            published.put(root.id, withCourses(root.id, root, courseForTopic));
        }
        // Only this assignment changes state; if withCourses throws, for example on a null map,
        // the previous tree stays in place.
        subjects = Collections.unmodifiableMap(published);
    }

    /**
     * Rebuilds the subtree under node, where topic is node's full slash path; base nodes are never
     * modified. Interior nodes are always copied, even when nothing below them changes, so
     * availableCourses is recounted from the new children.
     */
    private static Node withCourses(String topic, Node node, Map<String, String> courseForTopic) {
        if (node.children.isEmpty()) {
            String courseId = courseForTopic.get(topic);
            // A leaf gains a course only if the map has an entry for its exact path and it has no
            // course yet. The value is stored as given, without the "course-" prefix the builders
            // add: mapping "Cooking/flavor/seasoning" to "x" gives that leaf courseId "x", while
            // "Cooking/techniques/sauce-emulsions" keeps its own course even if mapped.
            return courseId == null || !node.courseId.isEmpty()
                    ? node : new Node(node.id, node.title, courseId, new Node[0]);
        }
        Node[] children = new Node[node.children.size()];
        for (int i = 0; i < children.length; i++) {
            Node child = node.children.get(i);
            // Each level appends the child's id, so the key for a leaf grows one segment per
            // level, matching what trail splits.
            children[i] = withCourses(topic + "/" + child.id, child, courseForTopic);
        }
        // Interior nodes keep their own courseId, so only leaves can gain a published course.
        return new Node(node.id, node.title, node.courseId, children);
    }

    /**
     * Assembles the root subjects in display order; titles become ids through slug, while the
     * roots and History's branches get explicit ids.
     */
    private static Map<String, Node> buildSubjects() {
        Map<String, Node> nodes = new LinkedHashMap<>();
        for (Node node : Arrays.asList(
                branch("Memory", "Memory",
                        area("Recall and review",
                                course("Recall and transfer", "recall-to-transfer"),
                                area("Retrieval practice", "Free recall", "Practice questions", "Checking recall"),
                                area("Spaced review", "Review timing", "Spacing facts", "Spacing procedures")),
                        area("Encoding",
                                course("Elaboration", "explain-to-remember"),
                                area("Chunking"),
                                area("Imagery and association"),
                                area("Memory palaces")),
                        area("Remembering for life", "Names and faces", "Instructions", "External reminders")),
                branch("Exams", "Exams",
                        area("Working with questions",
                                course("Write an evidence answer", "evaluate-evidence"),
                                area("Question formats", "Multiple choice", "Short answers", "Extended responses"),
                                area("Mark schemes", course("Command words", "answer-exam-command-words"),
                                        area("Partial credit"), area("Checking your work"))),
                        area("Timed practice", "Pacing", "Open-book exams", "Practice papers"),
                        area("After a practice exam", "Error analysis", "Targeted revision", "Resitting a question")),
                branch("Music", "Music",
                        area("Instruments",
                                course("Guitar foundations", "guitar-four-bars"),
                                course("Keyboard foundations", "keyboard-chord-progression"),
                                area("Other instruments", "Voice", "Bass", "Percussion")),
                        area("Production",
                                course("Drum sequencer", "produce-drum-beat"),
                                area("Recording and mixing", "Microphone basics", "Editing", "Balance and EQ")),
                        area("Music theory",
                                area("Rhythm and meter"),
                                course("Melody and intervals", "melody-intervals"),
                                area("Harmony"),
                                area("Notation")),
                        area("Creating and listening", "Songwriting", "Arrangement", "Listening by genre")),
                branch("Art", "Art",
                        area("Drawing and painting",
                                course("Light and form", "paint-light-and-form"),
                                area("Drawing foundations", "Gesture", "Perspective", "Composition"),
                                area("Painting media", "Color mixing", "Watercolor", "Digital painting")),
                        area("Design",
                                area("Typography"),
                                area("Layout"),
                                course("Visual hierarchy", "design-visual-hierarchy")),
                        area("Media and context", "Sculpture", "Photography", "Art across cultures", "Visual analysis")),
                branch("Cooking", "Cooking",
                        area("Techniques",
                                course("Sauce emulsions", "sauce-emulsions"),
                                area("Working with heat", "Roasting", "Sautéing", "Simmering"),
                                area("Working with texture", "Starches", "Doughs", "Custards")),
                        area("Flavor", "Seasoning", "Acidity", "Aromatics", "Tasting and adjustment"),
                        area("Planning meals",
                                course("Portions and scaling", "scale-recipes"),
                                area("Ingredient substitutions"),
                                area("Shopping and leftovers")),
                        area("Kitchen basics", "Prep and organization", "Food labels", "Storage and hygiene")),
                history(),
                branch("Literature", "Literature",
                        area("Fiction",
                                course("Frankenstein", "frankenstein"),
                                course("The Great Gatsby", "gatsby"),
                                area("Fiction forms", "Short stories", "Novels", "World fiction"),
                                area("Literary movements", "Romanticism", "Realism", "Modernism")),
                        area("Poetry and drama", "Poetry forms", "Voice and image", "Theatre and performance"),
                        area("Interpretation",
                                area("Narrative viewpoint"),
                                course("Irony and symbolism", "read-a-satire"),
                                area("Context and comparison"))),
                branch("Math", "Math",
                        area("Everyday numeracy", "Percentages", "Unit prices", "Ratios", "Measurement"),
                        area("Algebra and functions",
                                course("Linear equations and systems", "linear-systems"),
                                area("Pre-calculus", "Function families", "Transformations", "Exponentials and logs", "Trigonometry")),
                        area("Data and chance",
                                course("Conditional probability", "conditional-probability"),
                                area("Statistics", course("Sampling", "read-survey-sample"),
                                        area("Graphs"), area("Variation"), area("Risk"))),
                        area("Shape and change", "Geometry", "Vectors", "Rates of change", "Calculus"),
                        area("Patterns and puzzles",
                                course("Rubik’s Cube algorithms", "cube-algorithms"),
                                area("Discrete math", "Logic", "Combinatorics", "Networks"))),
                branch("Programming", "Programming",
                        area("Writing programs",
                                course("Python functions", "python-functions"),
                                area("Programming foundations", "Variables", "Control flow", "Collections")),
                        area("Testing and reasoning", area("Traces"), area("Debugging"),
                                course("Tests and edge cases", "test-boundary-cases")),
                        area("Building things", "Small automations", "Web pages", "Data projects", "File handling")),
                branch("Mindset", "Mindset",
                        area("Checking judgments",
                                course("Test a belief", "test-your-judgment"),
                                area("Reasoning habits", "Assumptions", "Counterexamples", "Revising a claim")),
                        area("Learning from feedback",
                                course("Specific feedback", "turn-feedback-into-practice"),
                                area("Mistakes as evidence"), area("Practice choices")),
                        area("Decisions and reflection", "Choices under uncertainty", "Perspective-taking", "Reviewing a decision")),
                branch("Focus", "Focus",
                        area("Attention",
                                course("Task switching", "attention-switches"),
                                area("Staying with a task", "Distractions", "Cues", "Starting and restarting")),
                        area("Attention environments",
                                course("Phone notifications", "handle-interruptions"),
                                area("Shared workspaces"), area("Single-task arrangements")),
                        area("Practice and recovery", "Breaks", "Finding a return point", "Tracking patterns")),
                branch("Working memory", "Working memory",
                        area("Reduce mental load",
                                course("Track a complicated problem", "state-under-load"),
                                area("Offloading tools", "Scratchpads", "Checklists", "Visual layouts")),
                        area("Handle multistep tasks",
                                area("Chunking"),
                                area("Interim results"),
                                course("Interruptions", "leave-a-checkpoint")),
                        area("Spot overload", "Too many variables", "Instruction design", "Task switching")),
                branch("Reading", "Reading",
                        area("Evidence and claims",
                                course("Read a study behind a headline", "read-evidence"),
                                area("Evaluate a source", "Headline and body", "Corroboration", "Uncertainty")),
                        area("Everyday documents",
                                course("Instructions", "read-a-procedure"),
                                area("Forms"),
                                area("Terms and conditions")),
                        area("Reading to learn", "Purpose and structure", "Annotation", "Summary and synthesis")),
                branch("Study planning", "Study planning",
                        area("Plan practice",
                                course("Build a practice plan", "design-practice-series"),
                                area("Design a routine", "Scope", "Sessions", "Reminders")),
                        area("Mix and adapt", "Interleaving", "Spacing", "Practice levels"),
                        area("Review progress",
                                area("Measure retention"),
                                area("Spot weak material"),
                                course("Adjust your plan", "adjust-study-from-results"))),
                branch("Physics", "Physics",
                        area("Electricity",
                                course("DC circuits", "simple-circuits"),
                                area("Electrical ideas", "Charge and fields", "Power", "Electromagnetism")),
                        area("Mechanics",
                                course("Motion", "read-motion-graphs"),
                                area("Forces"), area("Energy"), area("Momentum")),
                        area("Matter and waves", "Heat", "Fluids", "Sound", "Light"),
                        area("Modern physics", "Atoms", "Relativity", "Astronomy")),
                branch("Spreadsheets", "Spreadsheets",
                        area("Formulas",
                                course("References and calculations", "spreadsheet-formulas"),
                                area("Functions and checks", "SUM and AVERAGE", "Conditional formulas", "Formula errors")),
                        area("Organize data", "Tables", "Sort and filter", "Data cleaning"),
                        area("Understand data",
                                course("Charts", "spreadsheet-chart-check"),
                                area("Pivot tables"), area("Comparison models")),
                        area("Practical workbooks", "Budgets", "Hours and rates", "Inventory", "Project tracking")),
                branch("Money", "Money",
                        area("Everyday spending",
                                area("Compare offers", course("Full prices and fees", "compare-full-offer"),
                                        area("Unit pricing"), area("Recurring bills")),
                                area("Plan spending", "Fixed and flexible costs", "Set a savings goal")),
                        area("Saving",
                                area("Interest and balances",
                                        course("Savings and compound interest", "follow-savings-interest"),
                                        area("Access and fees")),
                                area("Protect purchasing power", "Prices over time")),
                        area("Borrowing",
                                area("Understand an offer",
                                        course("Interest, APR and total cost", "compare-borrowing-costs"),
                                        area("Repayment schedules")),
                                area("Borrowing choices", "Payment timing", "Credit terms"))),
                branch("Digital judgment", "Digital judgment",
                        area("Information and evidence",
                                area("News and claims", course("Check a claim", "verify-online-claim"),
                                        area("Coverage and independence")),
                                area("Images and video", course("Check image context", "trace-image-context"),
                                        area("Short clips"))),
                        area("Account safety",
                                area("Protect access", course("Passwords, sign-in and recovery", "protect-accounts"),
                                        area("Device updates"), area("Security alerts")),
                                area("Respond to suspicious requests", "Unfamiliar links", "Verify a request")),
                        area("Digital decisions",
                                area("Sharing", "Private information", "Before forwarding"),
                                area("Attention online", "Notifications", "Recommendation feeds"))))) {
            // Roots are keyed by id; a later root with the same id would replace the earlier one's
            // node but keep its position in the map.
            nodes.put(node.id, node);
        }
        // Read-only, so lookups cannot alter the base tree that each publish starts from.
        return Collections.unmodifiableMap(nodes);
    }

    /**
     * Unlike the other roots, History is itself a course node, and overview is also used for
     * interior nodes so they carry a course while still having children; these nest down to d-day,
     * reached by "History/20th-century/world-war-ii/normandy/d-day". Each such node adds one to
     * the availableCourses of every ancestor. Branch ids here are written out, for example
     * "early-states", instead of being slugged from titles that contain dates and dashes.
     */
    private static Node history() {
        return overview("History", "History", "world-history",
                branch("origins", "Human origins and early settlements",
                        area("Human origins", "Archaeological evidence", "Migration into new regions"),
                        area("Early societies", "Foraging", "Farming in different regions", "Settlements and trade")),
                branch("early-states", "First cities and states",
                        area("An interconnected West Asia and northeast Africa", "Mesopotamia", "Egypt", "Nubia"),
                        area("Early Asian societies", "The Indus Valley", "Early China"),
                        area("Early American societies", "Mesoamerica", "The Andes")),
                branch("classical-worlds", "Regional powers and belief systems",
                        area("Mediterranean and West Asia", "Persian empires", "Greek societies", "Rome"),
                        area("South and East Asia", "Maurya and Gupta India", "Qin and Han China", "Early Buddhism"),
                        area("Africa and the Americas", "Aksum and trade", "Maya cities", "Andean societies")),
                branch("networks", "Networks and kingdoms, c. 600–1450",
                        area("Trade across land and sea", "Silk Roads", "Mongol rule",
                                "Indian Ocean trade", "West Africa and the Swahili coast"),
                        area("Political and religious worlds", "Islamic worlds", "Tang and Song China",
                                "Byzantium", "Medieval Europe"),
                        area("The Americas and the Pacific", "Maya regions", "Andean states", "Pacific voyaging")),
                branch("connected-empires", "Connected empires, c. 1450–1750",
                        area("Atlantic worlds", "Indigenous empires", "Conquest and resistance",
                                "Forced migration and plantation economies"),
                        area("Empires in Asia", "Ottoman, Safavid and Mughal worlds", "Ming and Qing China",
                                "Tokugawa Japan", "Indian Ocean commerce"),
                        area("Ideas and exchange", "Printing and circulation", "Religious change", "Scientific exchange")),
                branch("revolutions-and-industry", "Revolutions and industry, c. 1750–1900",
                        area("Revolutions and nation-building", course("Atlantic revolutions", "atlantic-declarations"),
                                area("Haitian Revolution"), area("Latin American independence"), area("Nationalism")),
                        area("Industry and social change", "Factories and urban life", "Labor movements",
                                "Abolition and emancipation"),
                        area("Empire and resistance", "Colonial expansion", "Indigenous sovereignty", "Meiji Japan")),
                overview("20th-century", "1900–1999", "history-1900-1999",
                        area("The early century", "Empires and trade", "Migration and cities", "Mass politics"),
                        overview("world-war-i", "World War I", "world-war-i",
                                area("Causes and the July Crisis", "Imperial rivalries", "The assassination in Sarajevo",
                                        "Alliances and mobilization", "Government decisions in July and August"),
                                area("Fronts and empires",
                                        area("Western Front", "The 1914 advance and the Marne", "Trench warfare",
                                                "Verdun and the Somme", "The fighting in 1918"),
                                        area("Eastern Front", "Tannenberg and early campaigns", "The Brusilov Offensive",
                                                "Revolution and Russian withdrawal"),
                                        area("Ottoman fronts", "Gallipoli", "Mesopotamia", "Sinai and Palestine", "The Arab Revolt"),
                                        area("Africa, Asia and the Pacific", "East Africa", "West Africa",
                                                "East Asian and Pacific campaigns")),
                                area("War and society", area("Home fronts", "Wartime work", "Shortages and rationing", "Propaganda"),
                                        area("Civilian persecution and displacement", "Refugees", "The Armenian genocide"),
                                        area("Empire and service", "Colonial troops", "Carriers and laborers", "Returning home")),
                                area("The end and its aftermath",
                                        area("The war ends", "American entry", "Armistices", "Demobilization"),
                                        area("Postwar settlements", "Paris Peace Conference", "Mandates", "New states and borders"))),
                        area("The interwar world",
                                area("Rebuilding and borders", "Postwar migration", "New states and minorities", "The League of Nations"),
                                area("The Depression", "Banking and trade", "Unemployment", "Policy responses"),
                                area("Changing societies", "Mass media and culture", "Fascism and authoritarian rule",
                                        "Labor and independence movements")),
                        overview("world-war-ii", "World War II", "world-war-ii",
                                area("Origins",
                                        area("Europe in the 1930s", "The rise of Nazi Germany", "Expansion and diplomacy", "The invasion of Poland"),
                                        area("Japanese expansion and war in China", "Manchuria", "War in China from 1937")),
                                area("The war across regions",
                                        area("Eastern Front", "Germany invades the Soviet Union", "Siege of Leningrad", "Stalingrad", "Soviet offensives"),
                                        area("North Africa and the Mediterranean", "North African campaigns", "Supply and sea routes", "Sicily and Italy"),
                                        area("China, Southeast Asia and the Pacific", "Chinese resistance",
                                                "Japanese occupation in Southeast Asia", "The naval war in the Pacific", "Allied advances and liberation"),
                                        area("Western Europe and the Atlantic", "The defeat and occupation of France",
                                                "The Battle of Britain", "The Atlantic convoys", "Liberation of Western Europe")),
                                area("Occupation and civilian life",
                                        area("The Holocaust and Nazi persecution", "Exclusion and antisemitic laws",
                                                "Genocide and mass persecution", "Jewish life and resistance", "Survivor testimony"),
                                        area("Resistance and collaboration", "Underground press", "Rescue networks", "Occupation authorities"),
                                        area("Displacement and home fronts", "Wartime work and rationing", "Forced labor", "Refugees and evacuation")),
                                overview("normandy", "Normandy", "normandy-campaign",
                                        overview("d-day", "D-Day landings", "d-day-landings",
                                                area("Landing areas", "Utah", "Omaha", "Gold", "Juno", "Sword"),
                                                area("Evidence from the day", "Maps", "Military reports", "Eyewitness accounts")),
                                        area("The campaign inland", "Cherbourg", "Caen", "Falaise"),
                                        area("Civilian experiences", "Occupation", "Displacement", "Liberation and remembrance")),
                                area("The end of the war", "Germany’s surrender", "Japan’s surrender", "Displaced people",
                                        "Postwar trials and rebuilding")),
                        area("Cold War and decolonization",
                                area("Cold War in Europe", "The division of Germany", "Competing alliances", "The end of the Soviet Union"),
                                area("Decolonization", "South Asian independence and partition", "African independence movements",
                                        "The Bandung Conference and non-alignment"),
                                area("Cold War beyond Europe", "Korea", "Vietnam", "The Cuban Missile Crisis", "Afghanistan")),
                        area("Life in the twentieth century",
                                area("Rights and work", "Civil rights movements", "Women’s rights", "Labor movements"),
                                area("Public health and urban life", "Sanitation", "Public health systems", "Changes in transport"),
                                area("Media and computing", "Radio and television", "Personal computing", "The early web"),
                                area("Movement and migration", "Refugees after war", "Labor migration", "Urbanization")),
                        area("European cooperation", course("European integration", "european-integration"),
                                area("Shared institutions", "Postwar reconstruction", "Enlargement"))),
                branch("since-2000", "Since 2000",
                        area("Connected societies", "Digital media", "Global supply chains", "Migration"),
                        area("Recent history", "Environmental change", "Oral history", "Changing borders and institutions")),
                area("Themes across eras", course("Inflation and everyday prices", "inflation-everyday-prices"),
                        area("Trade, work and money", "Trade networks", "Labor and technology", "Changing prices"),
                        area("How history is written", "Maps and timelines", "Written and oral sources", "Conflicting accounts")));
    }

    /**
     * Shorthand for an area whose children are all plain leaves: area("Flavor", "Seasoning",
     * "Acidity") yields a "flavor" node with leaves "seasoning" and "acidity".
     */
    private static Node area(String title, String... children) {
        Node[] nodes = new Node[children.length];
        // Each child title goes through the one-argument area, so leaves get slugged ids, an empty
        // courseId and no children.
        for (int i = 0; i < nodes.length; i++) nodes[i] = area(children[i]);
        return area(title, nodes);
    }

    /**
     * A call with only a title picks this overload over both varargs forms, because Java tries
     * non-varargs matches first; area("Harmony") builds a childless, courseless node with id
     * "harmony".
     */
    private static Node area(String title) {
        return branch(slug(title), title);
    }

    /**
     * Chosen whenever the arguments after the title are nodes, as when courses and nested areas
     * are mixed.
     */
    private static Node area(String title, Node... children) {
        return branch(slug(title), title, children);
    }

    /**
     * Builds a childless course leaf whose id comes from the title and whose courseId is prefixed:
     * course("Sampling", "read-survey-sample") gives id "sampling" and courseId
     * "course-read-survey-sample".
     */
    private static Node course(String title, String id) {
        return overview(slug(title), title, id);
    }

    /**
     * An empty string, not null, marks a node without a course; the isEmpty checks in Node,
     * withCourses and ProjectLessonContext.firstRelated rely on that, and a null would make them
     * throw.
     */
    private static Node branch(String id, String title, Node... children) {
        return new Node(id, title, "", children);
    }

    /**
     * The given id is prefixed, so overview("world-war-i", "World War I", "world-war-i") stores
     * courseId "course-world-war-i" while the node id stays "world-war-i".
     */
    private static Node overview(String id, String title, String courseId, Node... children) {
        return new Node(id, title, "course-" + courseId, children);
    }

    /**
     * Lower-cases with Locale.ROOT so ids do not depend on the default locale, collapses each run
     * of characters outside a-z and 0-9 into one hyphen, and drops a single trailing hyphen.
     * "Rubik’s Cube algorithms" becomes "rubik-s-cube-algorithms" and "Sautéing" becomes
     * "saut-ing", since é is outside a-z; a leading hyphen is kept.
     */
    private static String slug(String title) {
        return title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("-$", "");
    }

    /**
     * Immutable tree node built bottom-up: a parent is constructed only after its children, which
     * lets the constructor total their course counts.
     */
    static final class Node {
        final String id;
        final String title;
        /**
         * Empty for nodes without a course; otherwise "course-" plus the builder's id, or a value
         * from publishCourses as given.
         */
        final String courseId;
        final List<Node> children;
        /**
         * Counts this node if it has a course, plus every course node below it, so a root's value
         * is the number of courses in its subject.
         */
        final int availableCourses;

        private Node(String id, String title, String courseId, Node[] children) {
            this.id = id;
            this.title = title;
            this.courseId = courseId;
            // Cloning the array before wrapping it keeps later writes to the caller's array out of
            // the list, and the unmodifiable wrapper blocks changes through children.
            this.children = Collections.unmodifiableList(Arrays.asList(children.clone()));
            int total = courseId.isEmpty() ? 0 : 1;
            // Each child already holds its own subtree total, so one pass over direct children is
            // enough: "Working with questions" under Exams counts 1 for its evidence-answer course
            // plus 1 from "Mark schemes", which holds the command-words course, giving 2.
            for (Node child : children) total += child.availableCourses;
            this.availableCourses = total;
        }

        private Node child(String id) {
            // A linear scan returns the first child with a matching id, or null, which ends a
            // trail lookup; duplicate ids among siblings would hide all but the first.
            for (Node child : children) if (child.id.equals(id)) return child;
            return null;
        }
    }
}
