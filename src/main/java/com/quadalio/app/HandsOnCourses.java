/*
 * Supplies three built-in courses written directly in code: simple circuits, drum beats and
 * spreadsheet formulas. Each private builder calls LearningProjects.course with an ID, a subject,
 * a title, an outcome, a reason and three lessons from LearningProjects.labLesson, and all gathers
 * them in a fixed order. Each lesson passes a title, a minute count, a concept, a worked example,
 * an Exercise kind, a completion summary, and a last string that is either empty or a key
 * beginning with "video-".
 */
package com.quadalio.app;

import java.util.Arrays;
import java.util.List;

/**
 * Holds no state; its builders pass only literal text, numbers and Exercise constants to
 * LearningProjects.
 */
final class HandsOnCourses {
    private HandsOnCourses() {
    }

    /**
     * Calls every builder again on each call instead of caching. Arrays.asList gives a fixed-size
     * list, so callers can replace elements but not add or remove them. The order is circuits,
     * beats, spreadsheets.
     */
    static List<LearningProjects.Project> all() {
        return Arrays.asList(circuits(), beats(), spreadsheets());
    }

    /**
     * These IDs have no "map-" prefix, so they cannot equal an ID that GuidedCourseAssets derives
     * from a map path, because those always start with "map-".
     */
    private static LearningProjects.Project circuits() {
        // All three lessons use the CIRCUIT exercise. The completion summaries describe closing a
        // switch, opening the only series path and opening one parallel branch. Lessons run 3, 4
        // and 4 minutes, 11 in total, and only the series lesson has a video key.
        return LearningProjects.course("simple-circuits", "Physics",
                "Build and test simple circuits",
                "Close a working circuit and predict what happens when you break a connection in series or in parallel.",
                "Use a live diagram to trace current paths. The same reasoning helps you find why a light turns off or why other devices on a separate branch keep working.",
                LearningProjects.labLesson("Light a lamp", 3,
                        "A battery can drive current through a lamp when there is a complete path back to the battery. A closed switch joins its two contacts. An open switch leaves a gap.",
                        "Think of a flashlight. When its switch is off, the battery can still supply a voltage, but the break in the path stops current through the bulb.",
                        LearningProjects.Exercise.CIRCUIT,
                        "Closed the switch to complete the path through the battery and lamp.", ""),
                LearningProjects.labLesson("Trace one path in series", 4,
                        "Components in series share one path. The same current passes through each component on that path. Opening the path at any point stops current everywhere in the loop.",
                        "Imagine two lamps on a single loop with a switch between them. Open that switch and you lose the only complete route through either lamp.",
                        LearningProjects.Exercise.CIRCUIT,
                        "Tested what happens when the only path in a series circuit is opened.",
                        "video-circuit-paths"),
                LearningProjects.labLesson("Test two branches in parallel", 4,
                        "Parallel branches connect across the same two points. Each branch can complete its own path through the battery when the main switch is closed.",
                        "Two reading lamps share a supply but sit on separate branches. Switching one lamp off breaks its branch. You can still trace a complete loop through the other lamp.",
                        LearningProjects.Exercise.CIRCUIT,
                        "Opened one branch in parallel and showed why the other lamp stayed on.", ""));
    }

    /**
     * Every lesson uses the BEAT exercise; minutes 4, 4 and 5 add up to 13, and only the first
     * lesson has a video key.
     */
    private static LearningProjects.Project beats() {
        // The texts assume eight steps per bar, four counts split in two, so "1 & 2 & 3 & 4 &"
        // names all eight. A, A, A, B played twice gives 4 + 4 = 8 bars, with B ending every
        // fourth bar.
        return LearningProjects.course("produce-drum-beat", "Music",
                "Produce your first drum beat",
                "Program a backbeat, add a variation, and play an eight-bar arrangement in a step sequencer.",
                "Hear how small timing choices change the feel of a beat. You can apply the same grid and bar structure in a music production app later.",
                LearningProjects.labLesson("Program a backbeat", 4,
                        "A step sequencer plays the sounds you mark on a grid. This grid splits each of four counts into two steps, so the ‘&’ falls halfway between the numbered beats.",
                        "Count ‘1 & 2 & 3 & 4 &’. Tap a low sound on 1 and 3 and a sharp sound on 2 and 4. The sharp accents on 2 and 4 make the backbeat.",
                        LearningProjects.Exercise.BEAT,
                        "Programmed a kick and snare backbeat in a step sequencer.",
                        "video-build-drum-pattern"),
                LearningProjects.labLesson("Make a variation you can hear", 4,
                        "A second pattern can keep the pulse of the first and add a pickup just before it loops. Leave the main accents in place so listeners can still follow the beat.",
                        "Try counting a plain bar, a second bar with an extra clap on the ‘&’ after 4, and then the plain bar again. Listen for how the late hit leads into the next 1.",
                        LearningProjects.Exercise.BEAT,
                        "Kept the backbeat and added a snare pickup to pattern B.", ""),
                LearningProjects.labLesson("Arrange eight bars", 5,
                        "An arrangement decides when each pattern plays. A repeated pattern establishes a groove, and a variation at a predictable point helps mark the end of a phrase.",
                        "Count A, A, A, B twice. You get eight bars, and B signals the end of every fourth bar. An offbeat hi-hat in A adds motion between the main beats.",
                        LearningProjects.Exercise.BEAT,
                        "Built an eight-bar beat with an offbeat hi-hat and a snare pickup.", ""));
    }

    /**
     * Every lesson uses the SPREADSHEET exercise; minutes 3, 4 and 5 add up to 12, and only the
     * last lesson has a video key.
     */
    private static LearningProjects.Project spreadsheets() {
        // The worked numbers agree: =A5*B5 gives 4 × 20 = 80 and then 4 × 25 = 100. Copied down
        // one row it becomes =A6*B6, while $F$2 stays put because both its column and its row are
        // fixed.
        return LearningProjects.course("spreadsheet-formulas", "Spreadsheets",
                "Build formulas that update themselves",
                "Build a reading log that calculates page totals and estimated reading time as inputs change.",
                "Learn how to copy one reliable calculation across rows while keeping a shared input fixed. The same technique works for budgets, grades, and schedules.",
                LearningProjects.labLesson("Multiply two cell values", 3,
                        "A formula starts with an equals sign. A cell address gives its column and row, and the asterisk multiplies two values.",
                        "If A5 holds 4 and B5 holds 20, =A5*B5 calculates 80. Change B5 to 25 and the same formula calculates 100.",
                        LearningProjects.Exercise.SPREADSHEET,
                        "Wrote a formula that recalculates the page total from two input cells.", ""),
                LearningProjects.labLesson("Fill a formula down", 4,
                        "Relative addresses move with the formula. When you copy a formula one row down, row references with no dollar signs move one row down with it.",
                        "Copy =A5*B5 down one row. It becomes =A6*B6, so it reads the inputs from the new row.",
                        LearningProjects.Exercise.SPREADSHEET,
                        "Copied a formula down so each row uses its own inputs.", ""),
                LearningProjects.labLesson("Keep one input fixed", 5,
                        "Sometimes each row needs a different quantity and the same multiplier. Put a dollar sign before both parts of the address to keep that cell fixed when you copy the formula.",
                        "Copy =B5*$F$2 into the row below. It becomes =B6*$F$2. The first input moves to the new row while the shared cell stays fixed.",
                        LearningProjects.Exercise.SPREADSHEET,
                        "Fixed a shared spreadsheet reference and checked that changing it updated every row.",
                        "video-fixed-cell"));
    }
}
