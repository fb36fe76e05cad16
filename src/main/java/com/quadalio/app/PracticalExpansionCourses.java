/*
 * Builds four fixed guided projects, on music intervals, recipe scaling, motion graphs and
 * spreadsheet charts, each made of four multiple-choice steps. all() runs the four builders and
 * returns their projects in a fixed order. Each builder hands its texts to
 * LearningProjects.course, with every step made by check, which forwards to
 * LearningProjects.lesson. No state is shared; the class only assembles content.
 */
package com.quadalio.app;

import java.util.Arrays;
import java.util.List;

/** Guided projects for practical skills. */
final class PracticalExpansionCourses {
    /**
     * Private so the class is used only through its static methods.
     */
    private PracticalExpansionCourses() {}

    static List<LearningProjects.Project> all() {
        // The order is music, cooking, physics, spreadsheets; Arrays.asList gives a fixed-size
        // list, so callers cannot add or remove entries.
        return Arrays.asList(melodyIntervals(), scaleRecipes(), motionGraphs(), chartChecks());
    }

    /**
     * Music course whose steps go from reading a tune's shape to counting semitones, telling
     * thirds apart and moving a motif.
     */
    private static LearningProjects.Project melodyIntervals() {
        // Arguments run: id, subject label, title, summary, practical use, source label and source
        // link, then the steps in order. In each step the integer after the question is the
        // zero-based position of the right option: here 1 picks "Down, repeat, up" because A to G
        // falls, G to G repeats and G to B rises; 2 picks "3 semitones" for E → F → F♯ → G; 0
        // picks A and C, three semitones; and 2 picks E–G–A–G, which keeps +3, +2, −2.
        return LearningProjects.course("melody-intervals", "Music",
                "Move a melody to a new starting note",
                "Describe a tune’s shape, count its pitch steps, and move a short motif to a new starting note.",
                "Keep a tune recognizable when you adapt it to a singer’s range or a different part of an instrument.",
                "Intervals · The Open University",
                "https://www.open.edu/openlearn/history-the-arts/music/an-introduction-music-theory/content-section-6.4",
                check("Read the shape of a tune",
                        "A melody’s contour tells you where the notes rise, fall, or repeat. Read the notes in order and compare each one with the previous note.",
                        "In C–E–E–D, all in the same octave, the pitch goes up, stays level, then goes down.",
                        "What is the contour of the sequence A–G–G–B, all in the same octave?", 1,
                        "Compare A with G, then G with G, then G with B.",
                        "A to G falls, G to G repeats, and G to B rises.",
                        "Up, repeat, down", "Down, repeat, up", "Down, down, up"),
                check("Count semitones between notes",
                        "A semitone is a step to the very next piano key, counting both white and black keys. The starting key counts as zero.",
                        "C to E takes four steps: C → C♯ → D → D♯ → E. There is one semitone between E and F because no black key lies between them.",
                        "How many semitones do you go up from E to G?", 2,
                        "Trace the steps E → F → F♯ → G.",
                        "There are three moves. Count the arrows between keys rather than the four keys themselves.",
                        "2 semitones", "4 semitones", "3 semitones"),
                check("Tell major and minor thirds apart",
                        "A third spans three letter names when you count the first and last letters. A minor third has three semitones and a major third has four.",
                        "D to F is a minor third. Keep D and raise F to F♯ and you get a major third. The notes still span D, E, and F by letter name.",
                        "You have a major third from A up to C♯. Which change makes it the minor third above A?", 0,
                        "Keep the same note letters and shrink the distance by one semitone.",
                        "C is one semitone below C♯. A to C spans three semitones and still covers the letters A, B, and C.",
                        "Use A and C", "Use A and D", "Use A and B"),
                check("Move the motif while keeping its intervals",
                        "Transposing a motif means moving its pitches by the same interval. You can rebuild it by starting on the new note and applying the same signed steps.",
                        "C–D–E–D uses +2, +2, −2 semitones. Start on G and those steps give G–A–B–A.",
                        "Move D–F–G–F to start on E. Which sequence keeps the +3, +2, −2 semitone pattern?", 2,
                        "Go three semitones above E, then another two, then down two.",
                        "E to G is three semitones. G to A is two, and A back to G is down two. The motif’s intervals are preserved.",
                        "E–F–G–F", "E–G♯–A–G♯", "E–G–A–G"));
    }

    /**
     * Cooking course covering the yield multiplier, weighing fractions, pan area and judging
     * doneness.
     */
    private static LearningProjects.Project scaleRecipes() {
        // Here 1 picks 500 mL, since 750 × 4 ÷ 6 = 500; 2 picks 32 g, because 48 ÷ 3 = 16 and two
        // parts make 32; 0 picks 240 g, as a 15 × 20 cm pan has 300 cm², half of 600 cm², and half
        // of 480 g is 240 g; and 2 picks keeping the temperature and watching doneness cues, the
        // one option that does no arithmetic on heat or time.
        return LearningProjects.course("scale-recipes", "Cooking",
                "Scale a recipe without guessing",
                "Convert ingredient quantities to a new yield and use pan area when the thickness of a bake matters.",
                "Adapt a recipe to the people and equipment you have, and decide what needs to be checked as you cook.",
                "Reducing a recipe · King Arthur Baking",
                "https://www.kingarthurbaking.com/blog/2020/11/23/how-to-reduce-a-recipe",
                check("Work out the multiplier",
                        "Divide the yield you want by the recipe’s original yield to get the multiplier. Apply it to each ingredient amount in its original unit.",
                        "A recipe makes four portions and uses 200 g of oats. Six portions use 6 ÷ 4 = 1.5 times as much, or 300 g.",
                        "A soup recipe uses 750 mL of stock for six portions. How much stock makes four portions at the same ratio?", 1,
                        "Multiply the original amount by 4 ÷ 6.",
                        "750 ÷ 6 gives 125 mL per portion. Four portions use 500 mL.",
                        "375 mL", "500 mL", "1,125 mL"),
                check("Measure fractions by weight",
                        "For mixtures that can be stirred evenly, weigh the whole mixture and portion out the mass you need. Zero the scale with the empty bowl on it first.",
                        "If a whisked egg weighs 54 g without its shell, you can measure 27 g when half a beaten egg is called for.",
                        "A dough uses one beaten egg. You are making two-thirds of the dough. The beaten egg weighs 48 g. How much do you use?", 2,
                        "Divide the weight by three and take two parts.",
                        "48 ÷ 3 = 16 g. Two of those parts give 32 g, with white and yolk distributed through the portion.",
                        "16 g", "24 g", "32 g"),
                check("Match the amount to the pan area",
                        "With straight-sided pans of a similar type, keeping batter depth roughly the same means scaling the amount with the area of the base. For a rectangle, multiply the inside width and length.",
                        "A 20 × 20 cm pan has 400 cm² of base area. A 20 × 30 cm pan has 600 cm², so 1.5 times the batter gives roughly the same depth.",
                        "A tray bake uses 480 g of batter in a 20 × 30 cm pan. How much gives the same depth in a 15 × 20 cm pan?", 0,
                        "The new pan has half the base area of the old one.",
                        "300 ÷ 600 is 0.5. Half of 480 g is 240 g, so the depth is similar.",
                        "240 g", "360 g", "480 g"),
                check("Use the recipe’s signs of doneness",
                        "Ingredient amounts and cooking time respond to different things. The depth of batter, the pan material, and your oven can all change how fast a bake sets.",
                        "When halving a brownie recipe in a smaller pan with similar batter depth, keep the recipe temperature and start checking near the early end of its range. Use the recipe’s cues, such as set edges and the specified center texture.",
                        "You made half a batch of a tray bake in a pan with half the area. What is a sensible first plan?", 2,
                        "The area changed with the amount. Estimate the time from the depth and use the recipe’s cues.",
                        "The batter depth is similar, so the original temperature and timing range are useful starting points. Check how it looks and feels rather than halving the time by arithmetic.",
                        "Halve the oven temperature", "Set the timer for exactly half the time",
                        "Keep the recipe temperature and check for its doneness cues"));
    }

    /**
     * Physics course that reads slopes on position and velocity graphs and separates distance from
     * displacement.
     */
    private static LearningProjects.Project motionGraphs() {
        // Here 2 picks 4 m/s from (30 − 10) ÷ (7 − 2) = 20 ÷ 5; 1 picks velocity −3 m/s with speed
        // 3 m/s from (3 − 15) ÷ 4 = −3; 0 picks 18 m and +2 m, since the legs are 10 m and 8 m and
        // the net change is 4 − 2; and 2 picks a constant 5 m/s, because a level velocity line
        // means zero acceleration rather than standing still.
        return LearningProjects.course("read-motion-graphs", "Physics",
                "Read a motion graph",
                "Extract speed, direction, and acceleration from simple motion data and explain how the axes determine what a slope means.",
                "Translate a tracker’s numbers into an account of when a trip was moving, stopped, or heading back.",
                "Position and time graphs · OpenStax",
                "https://openstax.org/books/physics/pages/2-3-position-vs-time-graphs",
                check("Read speed from a position graph",
                        "On a position–time graph, slope equals change in position divided by elapsed time. For a straight segment moving forward, this is both its velocity and its speed.",
                        "A cart moves from 4 m at 1 s to 16 m at 5 s in a straight line on the graph. Its velocity is (16 − 4) ÷ (5 − 1) = 3 m/s.",
                        "A scooter moves steadily from 10 m at 2 s to 30 m at 7 s. What is its speed?", 2,
                        "Divide the change in position by the change in time, rather than using the final coordinates as a ratio.",
                        "The position changes by 20 m during 5 s, so the speed is 4 m/s.",
                        "3 m/s", "5 m/s", "4 m/s"),
                check("Tell return motion from a stop",
                        "A falling position–time line means position is decreasing along the chosen axis. The object is stopped on a horizontal segment. The steepness gives speed, regardless of sign.",
                        "A cyclist moves steadily from 90 m to 60 m in 10 s. Velocity is −3 m/s and speed is 3 m/s. A cyclist staying at 90 m over those ten seconds would have zero speed.",
                        "A runner moves steadily from 15 m to 3 m in 4 s. Which pair fits that move?", 1,
                        "The position drops by 12 m. Speed is the size of the resulting velocity.",
                        "Velocity is −12 ÷ 4 = −3 m/s. Speed is 3 m/s because it reports how fast the runner moves.",
                        "Velocity +3 m/s, speed 3 m/s", "Velocity −3 m/s, speed 3 m/s",
                        "Velocity 0 m/s, speed 3 m/s"),
                check("Separate distance and change in position",
                        "Distance adds the length of each leg of a trip. Displacement is the signed change from the first position to the last.",
                        "Going from 5 m to 25 m and back to 18 m covers 20 + 7 = 27 m. The final position is 13 m ahead of the start, so displacement is +13 m.",
                        "A dog goes from 2 m to 12 m, then returns to 4 m. What are its distance and displacement?", 0,
                        "Add both leg lengths for distance. Subtract the start from the finish for displacement.",
                        "The legs are 10 m and 8 m, for 18 m total. The change from 2 m to 4 m is +2 m.",
                        "18 m and +2 m", "2 m and +18 m", "18 m and −2 m"),
                check("Check the axes before reading a slope",
                        "On a velocity–time graph the vertical axis already reports velocity. Its slope gives acceleration, measured in meters per second per second.",
                        "When velocity rises steadily from 2 to 8 m/s over 3 s, its change is 6 m/s. Divide by 3 s to get an acceleration of 2 m/s².",
                        "On a velocity–time graph, a level segment stays at 5 m/s for 4 s. What is the object doing?", 2,
                        "Read the graph’s height for velocity and the slope for acceleration.",
                        "Its velocity stays at 5 m/s. The change in velocity is zero, so acceleration is zero during the segment.",
                        "Standing still", "Speeding up by 5 m/s each second", "Moving at a constant 5 m/s"));
    }

    /**
     * Spreadsheet course on choosing a chart type, bar baselines, source ranges and accurate
     * titles.
     */
    private static LearningProjects.Project chartChecks() {
        // Here 0 picks the line chart, since hourly readings have an order to follow; 1 picks
        // starting the axis at zero with labels, so bars of 42 and 46 keep their full lengths; 2
        // picks A1:B11, which keeps the headers and reaches the new row 11; and 0 picks the title
        // naming the one junction and the days observed, as the other two claim a whole city or
        // month.
        return LearningProjects.course("spreadsheet-chart-check", "Spreadsheets",
                "Make a chart someone can trust",
                "Turn a small table into a clearly labeled chart and audit its scale and source range before sharing it.",
                "Make patterns easier to see and catch misleading charts in reports you write or read.",
                "Chart design guidance · UK Government Analysis Function",
                "https://analysisfunction.civilservice.gov.uk/policy-store/data-visualisation-charts/",
                check("Match the chart to the question",
                        "Use bars for comparing separate categories at a point in time. Use a line when the order of measurements shows a pattern over time.",
                        "Compare sales across four shops with bars. Follow one shop’s sales across twelve consecutive months with a line.",
                        "How would you show how the same room’s temperature changed every hour from 08:00 to 18:00?", 0,
                        "The order of the hours is part of what the chart needs to show.",
                        "Put the hours in chronological order and connect the temperature readings with a line. This makes changes between successive readings easier to follow.",
                        "A line chart with hour and temperature axes", "A pie chart with one slice per hour",
                        "A bar chart sorted by temperature"),
                check("Check where the bars start",
                        "Bar length represents the amount. Starting the value axis above zero removes part of each bar’s length and can exaggerate small differences.",
                        "If the values are 80 and 90 but the axis starts at 70, the visible lengths are 10 and 20. The second bar looks twice as long even though 90 is only 12.5% higher than 80.",
                        "Two bars compare scores of 42 and 46, with the axis starting at 40. How should you fix this bar chart?", 1,
                        "Think about the baseline needed for a bar’s whole length to represent its value.",
                        "Start at zero. The full lengths then correspond to 42 and 46, and direct labels make the four-point difference clear.",
                        "Start the axis at 42", "Start the axis at zero and label the values", "Keep 40 and use narrower bars"),
                check("Verify the range against the table",
                        "A chart can keep its original range when you append data. Check which cells the chart reads before changing its appearance.",
                        "A chart uses A1:B6, including its headers. The new measurement is in row 7, so the chart will miss it until the range includes A1:B7.",
                        "Your category chart reads A1:B9. You add two categories in rows 10 and 11, with names in A and values in B. What range includes them and the original rows?", 2,
                        "Keep both columns and extend the final row to cover the new entries.",
                        "A1:B11 preserves the headers and original rows while including both new names and values.",
                        "A10:B11", "A1:B10", "A1:B11"),
                check("Write a title that can stand on its own",
                        "Tell readers what was measured, which groups or time period are shown, and what unit to use. Keep a claim as narrow as the data supports.",
                        "A transit chart labeled ‘Average weekday boarding counts by route, April’ says which observations were averaged. A separate axis label can specify ‘boardings per weekday.’",
                        "You counted bicycle crossings at North Junction each day from May 4 to May 8. Which title describes this chart accurately?", 0,
                        "Report the place, measure, and time window actually represented by the rows.",
                        "The title identifies one junction and one observed week. It does not generalize a narrow sample to the whole city or month.",
                        "Daily cycle crossings at North Junction, May 4–8", "Cycling is growing across the city",
                        "All cycle trips in May"));
    }

    /**
     * Options come last as varargs so each call lists its answers inline, and correct must index
     * into them. Judging by the texts passed, incorrect carries a nudge toward the method, and why
     * carries the worked reasoning for the right option.
     */
    private static LearningProjects.Step check(String title, String explanation, String example,
            String question, int correct, String incorrect, String why, String... options) {
        // Reorders the arguments for LearningProjects.lesson, putting options before correct, and
        // passes the same value 3 for every step built here.
        return LearningProjects.lesson(title, 3, explanation, example, question, options, correct,
                incorrect, why);
    }
}
