/*
 * Builds a fixed catalogue of seven courses entirely from literal data, handed to the
 * LearningProjects.course and LearningProjects.lesson factories. all() calls one private factory
 * per course and puts the results in a list in a fixed order. Each factory is a single course call
 * whose trailing arguments are lesson calls, so the lessons' order in the source is the order they
 * are passed. No state is kept: every call to all() runs all seven factories again. Every lesson
 * pairs a three-option question with the zero-based position of its correct option, so the options
 * array and the index must be edited together.
 */
package com.quadalio.app;

import java.util.Arrays;
import java.util.List;

/**
 * Package-private and final, with only static members, so it is reachable only from code in
 * com.quadalio.app and is used by calling its static all() method rather than by subclassing or
 * creating instances.
 */
final class CoreProjectCourses {
    /**
     * A private no-argument constructor stops any instance being created, even from elsewhere in
     * the package. The class holds no fields, so an instance would have nothing to carry; every
     * method here is static and reads only its own literals.
     */
    private CoreProjectCourses() {}

    /**
     * Returns the seven courses in this order: algebra, conditional probability, inflation,
     * European integration, Frankenstein, reading evidence, Python. Position in the list follows
     * the order of the arguments below, so a caller that shows or indexes courses by position sees
     * this sequence. Each call evaluates all seven factory methods again and keeps nothing between
     * calls, so two calls never share a list.
     */
    static List<LearningProjects.Project> all() {
        // Arrays.asList wraps the seven results in a fixed-size list backed by an array. set
        // replaces an element, but add and remove throw UnsupportedOperationException, so a caller
        // that needs to grow or shrink the catalogue must copy it first. To add a course, write a
        // new private factory in the same style and add its call here. Otherwise it is never
        // reached.
        return Arrays.asList(algebra(), probability(), inflation(), europeanUnion(), frankenstein(),
                readEvidence(), python());
    }

    /**
     * Builds the "linear-systems" course under the "Math" label with seven lessons, one more than
     * every other course here. The lessons go from one-variable equations through slope to
     * substitution and elimination, and end with a word problem that uses both totals. The
     * argument after each options array is the zero-based position of the correct option. In the
     * first lesson it is 1, which picks "4x = 19 + 9" from {"4x = 19 − 9", "4x = 19 + 9", "x = 19
     * ÷ 4 + 9"}. That matches the lesson's own answer text, which adds 9 to both sides.
     */
    private static LearningProjects.Project algebra() {
        // The course call takes five leading strings: an id, a subject label, a title and two
        // descriptive sentences. The lesson calls follow them. Each lesson passes nine arguments
        // in a fixed order: a title, an integer (4 or 5 in this course), an explanation, a worked
        // example, a question, a three-element options array, the correct option's index, a hint
        // and an answer explanation. Because the arguments are positional and most are Strings,
        // swapping two text arguments still compiles. Check the order when editing. The correct
        // indexes here run 1, 2, 0, 2, 1, 0, 2, so the right answer is not always in the same
        // slot.
        return LearningProjects.course(
                "linear-systems",
                "Math",
                "Algebra from equations to systems",
                "Solve a two-variable word problem by writing, solving, and checking two equations.",
                "Use algebra to recover unknown quantities from totals and compare situations that change at different rates.",
                LearningProjects.lesson(
                        "Keep both sides equal",
                        4,
                        "An equation says both sides have the same value. Undo the operations around the variable in reverse order. Apply each operation to both sides so the equality still holds.",
                        "For 3x + 7 = 22, subtract 7 from both sides to get 3x = 15. Divide both sides by 3 to get x = 5. Checking it gives 3 × 5 + 7 = 22.",
                        "Which line correctly starts solving 4x − 9 = 19?",
                        new String[] {"4x = 19 − 9", "4x = 19 + 9", "x = 19 ÷ 4 + 9"},
                        1,
                        "Undo the subtraction before undoing multiplication.",
                        "Add 9 to both sides to get 4x = 28. Then divide by 4. If you divide first, every term on each side must be divided."),
                LearningProjects.lesson(
                        "Open brackets without losing a sign",
                        4,
                        "Distributing a factor means multiplying every term inside the brackets. A negative factor changes the sign of each product. This matters when a subtraction hides a group of terms.",
                        "In 2(3x − 4) = 16, the left is 6x − 8. Add 8, then divide by 6, to get x = 4. Dividing both sides by 2 before opening the brackets also works.",
                        "What is x in 3(2x − 5) = 21?",
                        new String[] {"x = 8", "x = 4", "x = 6"},
                        2,
                        "Divide both sides by 3 first, then solve the smaller equation.",
                        "Dividing gives 2x − 5 = 7. Adding 5 gives 2x = 12, so x = 6."),
                LearningProjects.lesson(
                        "Collect variables from both sides",
                        4,
                        "Treat all occurrences of x as the same number. To collect terms, add or subtract the same variable expression on both sides. Clear a denominator first if that makes the comparison easier.",
                        "For 5x − 2 = 2x + 10, subtract 2x from both sides to leave 3x − 2 = 10. Add 2 and divide by 3 to get x = 4.",
                        "Solve (x + 3) ÷ 2 = x − 4.",
                        new String[] {"x = 11", "x = 7", "x = −1"},
                        0,
                        "Multiplying the right side by 2 changes both terms.",
                        "Multiplying by 2 gives x + 3 = 2x − 8. Subtract x and add 8, so x = 11. Both original sides then equal 7."),
                LearningProjects.lesson(
                        "Describe a line from two points",
                        5,
                        "For a straight line, slope is change in y divided by change in x. Use the same order for both differences. After finding the slope m, substitute one point in y = mx + b to find the starting value b.",
                        "From (1, 5) to (4, 11), slope = (11 − 5) ÷ (4 − 1) = 2. Substituting the first point gives 5 = 2 × 1 + b, so the line is y = 2x + 3.",
                        "Which line passes through (2, 9) and (5, 3)?",
                        new String[] {"y = 2x + 5", "y = −2x + 11", "y = −2x + 13"},
                        2,
                        "y drops by 6 while x increases by 3. Substitute x = 2 and y = 9 after finding m.",
                        "The slope is −2. At (2, 9), 9 = −4 + b, so b = 13. At x = 5 the same expression gives 3."),
                LearningProjects.lesson(
                        "Substitute one equation into another",
                        5,
                        "A solution to two equations must satisfy both. When one equation already gives a variable in terms of the other, replace that variable in the second equation with the equal expression.",
                        "For x + y = 9 and y = x + 1, replace y with x + 1. This gives 2x + 1 = 9, so x = 4 and y = 5. Check the pair in both equations.",
                        "Find r and t when r + t = 19 and t = 2r + 1.",
                        new String[] {"r = 7 and t = 12", "r = 6 and t = 13", "r = 9 and t = 10"},
                        1,
                        "Replace t in r + t = 19, then combine both r terms.",
                        "r + 2r + 1 = 19 gives 3r = 18, so r = 6. Then t = 13. The other choices add to 19 but do not satisfy the second equation."),
                LearningProjects.lesson(
                        "Eliminate a variable on purpose",
                        5,
                        "Adding equal left-hand expressions and equal right-hand expressions makes another true equation. Choose an addition or subtraction that cancels one variable. Use an original equation to recover the other variable.",
                        "For x + y = 11 and 2x − y = 7, add to get 3x = 18, so x = 6. The first equation then gives y = 5.",
                        "Solve 2x + 3y = 19 and 4x − 3y = 11.",
                        new String[] {"x = 5 and y = 3", "x = 3 and y = 5", "x = 5 and y = 5"},
                        0,
                        "The y terms already have opposite signs and equal magnitude.",
                        "Adding gives 6x = 30, so x = 5. The first equation becomes 10 + 3y = 19, so y = 3. The second checks as 20 − 9 = 11."),
                LearningProjects.lesson(
                        "Model and verify a new problem",
                        5,
                        "Name your variables with units before writing equations. A total count gives one constraint and the weighted total gives another. An answer is useful only if it satisfies both totals and makes sense in context.",
                        "A venue sells 11 passes for €75. Adult passes cost €9 and student passes €3. With a + s = 11, subtract 3(a + s) = 33 from 9a + 3s = 75. Then 6a = 42, so there are 7 adult and 4 student passes.",
                        "A different show sells 18 tickets for €112. Full price is €8 and reduced price is €4. What was sold?",
                        new String[] {"8 full-price and 10 reduced", "14 full-price and 4 reduced", "10 full-price and 8 reduced"},
                        2,
                        "If all tickets were reduced, the show would take €72. Each full-price ticket adds €4.",
                        "The difference is €40, so ten tickets were full price. The remaining eight were reduced. The total is 18 tickets and 10 × €8 + 8 × €4 = €112."));
    }

    /**
     * Builds the "conditional-probability" course, also labelled "Math", with six lessons. The
     * lessons cover choosing the denominator, false alarms, base rates, dependent clues,
     * comparisons within groups, and the difference between catch rate and alert reliability. The
     * numbers in each lesson's answer text must match its options. For example, the second
     * lesson's index 2 selects "30/78", and the answer text gets 78 as 30 true alerts plus 48
     * false ones. The final lesson's index 0 picks the option giving 18/20 = 90% caught and 18/45
     * = 40% genuine.
     */
    private static LearningProjects.Project probability() {
        // The correct-option indexes run 1, 2, 0, 1, 2, 0 across the six lessons, cycling through
        // all three slots twice. Each options array has exactly three entries, so any index must
        // stay within 0 to 2. If options are reordered or one is inserted, the index must move
        // with the correct text, or the lesson will mark a wrong choice as right. The integer
        // after each lesson title is 4 or 5 here.
        return LearningProjects.course(
                "conditional-probability",
                "Math",
                "Conditional probability and misleading alarms",
                "Calculate how much to trust an alert, including when an event is uncommon or clues overlap.",
                "The same reasoning helps you interpret recommendation systems, quality checks, and headlines about risk.",
                LearningProjects.lesson(
                        "Pick the right denominator",
                        4,
                        "A conditional probability asks about a group already narrowed by some information. The condition determines the denominator. Reversing the condition often changes the answer.",
                        "Out of 20 bike deliveries and 30 van deliveries, 12 bikes and 6 vans are late. Among bike deliveries, 12/20 are late. Among late deliveries, 12/18 are bikes.",
                        "A club has 24 indoor and 16 outdoor sessions. Six indoor and two outdoor sessions were cancelled. Among the cancelled sessions, what fraction were indoor?",
                        new String[] {"6/24", "6/8", "6/40"},
                        1,
                        "The group you know you are in is the cancelled sessions.",
                        "There were 8 cancelled sessions, 6 of them indoor, so the answer is 6/8. The fraction 6/24 answers the reversed question."),
                LearningProjects.lesson(
                        "Count hits and false alarms",
                        5,
                        "An alert can be correct because it flags a real event, or false because it flags an ordinary case. To find the chance an alert is real, compare true alerts with all alerts. Write down counts before interpreting rates.",
                        "Suppose 10 of 100 components are faulty. A scanner catches 8 faults and flags 9 sound components. Among 17 alerts, only 8 are faults.",
                        "Out of 1,000 parts, 40 are faulty. A scanner flags 30 of the faulty parts and 48 sound parts. What share of alerts are actual faults?",
                        new String[] {"30/40", "30/1,000", "30/78"},
                        2,
                        "Count all the flagged parts, including the sound ones.",
                        "There are 30 true alerts and 48 false alerts. So 30/78, about 38%, are actual faults. The 30/40 figure measures how many actual faults the scanner catches."),
                LearningProjects.lesson(
                        "See why the starting rate matters",
                        5,
                        "The base rate is how common something is before you get a new clue. A test with the same catch rate and false-alarm rate can produce more reliable alerts in a group where faults are more common.",
                        "A sensor catches 90% of faults and flags 10% of sound items. In 100 items with 10 faults, expect 9 correct and 9 false alerts. With 50 faults, expect 45 correct and 5 false alerts.",
                        "The same sensor is moved from a line with many faults to one with very few faults. What can happen even if the sensor’s performance stays the same?",
                        new String[] {"A smaller share of alerts are real faults", "A larger share of alerts must be real faults", "An alert stays equally informative on both lines"},
                        0,
                        "Imagine the share of ordinary items grows large. Each one still has some chance of being flagged.",
                        "Ordinary parts now dominate the starting pool, so their false alerts can outnumber true alerts. The alert's reliability depends on both the sensor and the population it checks."),
                LearningProjects.lesson(
                        "Notice when a second clue is a repeat",
                        4,
                        "For independent events, the chance both happen is the product of their separate chances. Independence means knowing the first occurred does not change the chance of the second. Sharing a cause can make the events dependent.",
                        "Two independent devices each have a 1-in-5 chance of a random false ping in an hour. The chance both give a false ping is 1/5 × 1/5 = 1/25.",
                        "A display shows the same stored sensor reading twice, and both displays flag it. Can you square the false-alert rate to find the chance of two flags?",
                        new String[] {"Yes, two separate displays make independence automatic.", "No, the two flags use the same underlying reading.", "Yes, if the sensor has been calibrated."},
                        1,
                        "Ask whether the second display collects any new evidence.",
                        "The two displays repeat a single reading. A false first flag makes the second likely or certain, so treating them as independent would overstate the strength of the evidence."),
                LearningProjects.lesson(
                        "Compare like with like",
                        5,
                        "An overall rate depends on the mixture of groups. A group that does more difficult work can look worse overall even when it performs better at each difficulty. Compare within groups before drawing a conclusion.",
                        "Team A finishes 9/10 easy tasks and 60/100 hard tasks. Team B finishes 80/100 easy tasks and 5/10 hard tasks. A has the better rate in each group, while B has the larger overall completion rate because it handles far more easy tasks.",
                        "A reviewer finds B's overall rate is higher. Which analysis best checks whether B performed better on comparable tasks?",
                        new String[] {"Compare only the total number of tasks finished.", "Give the team with more easy tasks credit for efficiency.", "Compare easy tasks with easy tasks and hard tasks with hard tasks."},
                        2,
                        "Changing the mix can change the overall rate while leaving each group's rate unchanged.",
                        "Compare rates within a difficulty group. A raw overall rate blends the team's performance with the kind of work it happened to receive."),
                LearningProjects.lesson(
                        "Interpret an unfamiliar alert system",
                        5,
                        "When reporting an alert system, answer two different questions. The catch rate tells you how many real cases it finds. The reliability of a flag tells you how many of the flagged cases are real. A working alert system can have different values for those two measures.",
                        "A filter catches 8 of 10 genuine problems and flags 12 ordinary cases. The catch rate is 8/10 = 80%, while only 8/20 = 40% of alerts are genuine.",
                        "A library tests 200 returns. Of 20 damaged items the scanner flags 18. It also flags 27 undamaged items. Which report is correct?",
                        new String[] {"It catches 90% of damage, and 40% of its alerts are real.", "It catches 40% of damage, and 90% of its alerts are real.", "It catches 90% of damage, and 9% of its alerts are real."},
                        0,
                        "Use 20 as the denominator for finding damage, and 18 + 27 for judging alerts.",
                        "18/20 = 90% of damaged returns are caught. The scanner flags 45 returns and only 18 are damaged, so 18/45 = 40% of flags are genuine."));
    }

    /**
     * Builds the "inflation-everyday-prices" course under the "History" label with six lessons.
     * The lessons cover price level versus rate, weighted baskets, purchasing power, the path of a
     * rate change, supply and demand shocks, and reading a headline. The arithmetic in the text is
     * self-contained. In the weighted-basket lesson, a €100 basket split €60/€30/€10 changes by
     * +€3, +€3 and −€1 to €105. So index 1 selects "5% up" rather than "About 1.7% up" or "15%
     * up".
     */
    private static LearningProjects.Project inflation() {
        // Uses the same five leading course strings and nine-argument lessons as the other
        // factories, with no extra link arguments. The correct indexes cycle 0, 1, 2, 0, 1, 2. The
        // purchasing-power lesson's index 2 picks "falls by roughly 2.8%", which its answer text
        // derives as 1.03 ÷ 1.06 ≈ 0.972. Any change to the percentages in the question has to be
        // carried through to the options, the hint and that answer text together.
        return LearningProjects.course(
                "inflation-everyday-prices",
                "History",
                "Why prices rise and what interest rates do",
                "Read an inflation headline and explain what changed, who might notice, and what interest rates can influence.",
                "Learn why falling inflation can coexist with expensive groceries and why a rate change reaches people at different speeds.",
                LearningProjects.lesson(
                        "Separate the price level from inflation",
                        4,
                        "The price level tells you how much a basket costs. Inflation is the percentage change in that cost over a period. Slower positive inflation means prices are rising more slowly. A falling price level requires negative inflation over the period.",
                        "A basket costs €100, then €105 a year later, then €107.10 a year after that. Inflation slows from 5% to 2%, even though the basket costs more in each year.",
                        "A basket moves from €100 to €110, then €115.50 the next year. What happened in the second year?",
                        new String[] {"Inflation fell to 5% and prices rose.", "Prices fell by 5%.", "Inflation stayed at 10%."},
                        0,
                        "Compare the last €5.50 increase with the €110 price at the start of that year.",
                        "€5.50 ÷ €110 = 5%. The inflation rate fell from 10% to 5%, while the basket rose in price."),
                LearningProjects.lesson(
                        "Build a weighted price basket",
                        5,
                        "A price index represents many purchases. Changes in expensive or frequently bought items matter more because they account for more of the original spending. In a simple fixed basket, each change contributes its initial spending share times its price change.",
                        "If rent accounts for 70% of an illustrative basket and goes up 10%, while everything else is unchanged, the basket rises 7%. Two equally sized line items would give a different result.",
                        "A basket is 60% housing, 30% food and 10% transport. Housing rises 5%, food rises 10%, and transport falls 10%. What is the change in the basket?",
                        new String[] {"About 1.7% up", "5% up", "15% up"},
                        1,
                        "Use a €100 starting basket, so the starting segments cost €60, €30 and €10.",
                        "Housing adds €3, food adds €3, and transport subtracts €1. The basket costs €105. Your own experience can differ because you may spend in different proportions."),
                LearningProjects.lesson(
                        "Calculate purchasing power",
                        4,
                        "A nominal change is measured in euros. A real change is measured in how much those euros buy. Divide the new income multiplier by the price multiplier to compare purchasing power.",
                        "If your income rises 10% while prices rise 10%, the ratio is 1.10 ÷ 1.10 = 1. You have more euros and can afford the same amount of the basket.",
                        "An allowance rises 3% while the recipient’s typical prices rise 6%. What happens to its purchasing power?",
                        new String[] {"It rises 3%.", "It stays constant because both measures rise.", "It falls by roughly 2.8%."},
                        2,
                        "Convert +3% and +6% into multipliers, then divide the income multiplier by the price multiplier.",
                        "1.03 ÷ 1.06 ≈ 0.972. The same allowance buys around 97.2% as much as it used to, so purchasing power falls."),
                LearningProjects.lesson(
                        "Follow a rate change through the economy",
                        5,
                        "A central bank’s policy rate influences what banks and financial markets charge. When borrowing becomes more expensive, households and businesses can postpone purchases or investment. This can cool spending pressure over time, with uncertain timing and size.",
                        "Suppose a shop planned an expansion using a loan. A higher loan rate increases the monthly cost. The expansion may be shelved even though the shop can still operate as before.",
                        "Which sequence describes a plausible way higher policy rates can slow inflation?",
                        new String[] {"Borrowing gets costlier, some spending is delayed, and price pressure eases over time.", "The central bank sets every shop’s prices lower immediately.", "Public spending rises automatically until every price falls."},
                        0,
                        "Look for a change in decisions made by borrowers, followed by a slower effect on prices.",
                        "Higher rates can alter financing and saving decisions first. Changes in spending and price pressure can follow after a delay. A central bank does not set each retail price."),
                LearningProjects.lesson(
                        "Separate shocks to supply from shocks to demand",
                        5,
                        "Supply shocks change how much can be produced or what it costs. Demand shocks change how much buyers want at a given price. Both can raise prices, but they suggest different mechanisms. Higher rates can affect spending without fixing the original supply disruption.",
                        "A poor harvest gives shops less fruit to sell. A flush of extra spending can also raise fruit prices. The rise alone cannot tell you which story is right.",
                        "A shipping disruption makes imported goods scarce and expensive. What is a sensible limit of monetary policy in that case?",
                        new String[] {"The central bank can restore shipping capacity through a rate increase.", "A rate change may affect wider spending but will not directly clear the shipping blockage.", "It cannot affect any prices because the first change came from supply."},
                        1,
                        "Separate the physical problem from the spending behavior interest rates affect.",
                        "Rates cannot remove the supply bottleneck. They can still affect broader demand and how price pressures spread, so the source of the shock matters for interpreting policy."),
                LearningProjects.lesson(
                        "Read a new headline accurately",
                        5,
                        "When a headline mentions inflation, ask which prices it measures and which period it uses for comparison. Check whether the number is a price level or its rate of change. Keep explanations tied to evidence.",
                        "An index rises from 120 to 123 over a year. The index level is 123, and that year's inflation rate is 3 ÷ 120 = 2.5%. A headline about the rate cannot tell you whether every part of the basket rose.",
                        "A report says annual inflation slowed from 6% to 3%, rents rose sharply, and rate increases took place earlier. Which summary follows?",
                        new String[] {"The average price basket is cheaper now than a year ago.", "The rate increases alone explain exactly why inflation slowed.", "The basket still got more expensive, more slowly. Rents may differ, and rate changes are one possible influence."},
                        2,
                        "A positive rate still means a rise. Separate that fact from claims about cause.",
                        "The average basket was 3% higher than a year earlier. Individual prices can change differently, and these numbers alone do not isolate the effect of rate increases."));
    }

    /**
     * Builds the "european-integration" course, also labelled "History", with six lessons in date
     * order. They move from the 1950 coal and steel proposal through the common market and the
     * single market to Maastricht, Schengen and the two Councils, and end with a lesson that joins
     * the stages into one account. The last lesson's correct option (index 0) summarises the
     * earlier five in the same order, so reordering or removing an earlier lesson also changes
     * what that closing question assumes.
     */
    private static LearningProjects.Project europeanUnion() {
        // The correct-option indexes cycle 1, 2, 0, 1, 2, 0. In the lesson on the two Councils,
        // index 2 selects "The Council of the European Union" from an array whose first entry is
        // "The European Council". The two strings differ only by a few words, so a slip when
        // editing either the array or the index would invert the lesson's point without any
        // compile error. The integers after the lesson titles are 4 or 5.
        return LearningProjects.course(
                "european-integration",
                "History",
                "How Europe built a union",
                "Explain which problems the early European communities, single market, and treaties were meant to solve.",
                "Follow European news by distinguishing economic integration, common rules, border arrangements, and political institutions.",
                LearningProjects.lesson(
                        "Start with the postwar problem",
                        4,
                        "In 1950 the Schuman proposal called for joint oversight of coal and steel production. Both industries supplied the means of rebuilding and of fighting wars. The idea was to make cooperation practical and add mutual oversight in a sector that mattered.",
                        "The early coal and steel community gave members a shared authority over those industries. It was a concrete commitment about resources rather than a general promise of friendship.",
                        "Why did the founders begin with coal and steel?",
                        new String[] {"They were the only products traded in Europe.", "They were crucial industries where shared oversight could connect recovery and security.", "They could be managed without making any common rules."},
                        1,
                        "Which industries did rebuilding and heavy industry depend on?",
                        "Coal and steel mattered economically and strategically. Pooling them made the postwar reconciliation project concrete and testable."),
                LearningProjects.lesson(
                        "Move from one sector to a common market",
                        4,
                        "The coal and steel community covered a narrow set of industries. The Treaties of Rome created a wider European Economic Community, with a common-market objective. Moving from a single sector to a larger market changes what countries need to coordinate.",
                        "Eliminating a tariff on steel is useful to steel producers. Extending such cooperation across goods makes transport, standards, and trading rules between members matter for many more businesses.",
                        "Which example best shows the change from a sector agreement to the wider market goal?",
                        new String[] {"Expand coal and steel rules to a second steel alloy.", "Replace national capitals with one city.", "Lower barriers for businesses trading many types of goods across member countries."},
                        2,
                        "Compare the scope of economic activity that each agreement covers.",
                        "The common-market objective went beyond cooperating in certain heavy industries. It involved reducing barriers across much wider economic activity."),
                LearningProjects.lesson(
                        "See what a tariff cannot fix",
                        5,
                        "A tariff is a charge on imported goods. Removing it does not remove all barriers. Divergent rules or limits on providing services can still stop cross-border business. The single market, launched in 1993, was designed around movement of goods, people, services, and capital.",
                        "A business may face no tariff on a product but still struggle if every market requires duplicating product checks. Common rules or mutual recognition can make that trade easier.",
                        "Country A charges no tax at the border but bans a qualified firm in B from offering a service to its customers. Which issue remains?",
                        new String[] {"A barrier to movement of services", "An internal tariff on imported goods", "A disagreement over coin designs"},
                        0,
                        "Would a physical product or a service cross the border in this case?",
                        "The firm wants to provide a service. A restriction on that activity can persist even when there are no tariffs on goods."),
                LearningProjects.lesson(
                        "Distinguish the union, currency, and border rules",
                        5,
                        "The Maastricht Treaty, in force from 1993, established the European Union and set the path toward economic and monetary union. Schengen arrangements deal with border checks. These are distinct institutional commitments with different purposes.",
                        "A news item about countries coordinating a shared currency addresses monetary union. A news item about checks on people travelling across an internal border addresses the Schengen system.",
                        "A headline announces that an internal border will stop routinely checking travellers’ identity documents. Which part of cooperation is it primarily about?",
                        new String[] {"Monetary union", "Border arrangements under Schengen", "The removal of tariffs on goods"},
                        1,
                        "Are people, goods, or monetary transactions being checked?",
                        "Checks on travellers at internal borders are a Schengen issue. Changes in those checks do not themselves change a country's currency or tariffs."),
                LearningProjects.lesson(
                        "Tell the two Councils apart",
                        4,
                        "The European Council brings together national leaders and sets the Union’s broad political direction. The Council of the European Union brings together national ministers by policy area. In the ordinary legislative procedure it adopts laws together with the European Parliament.",
                        "Heads of government meet to set a shared priority on energy. Later, energy ministers in the Council of the EU negotiate a proposal, and the European Parliament is also involved in adopting a law.",
                        "National environment ministers are negotiating the text of an ordinary EU law with the European Parliament. Which body do the ministers represent?",
                        new String[] {"The European Council", "The European Central Bank", "The Council of the European Union"},
                        2,
                        "Separate a meeting of national leaders from a meeting of ministers responsible for one area.",
                        "The Council of the EU is where the national ministers work on legislation. The European Council gives overall direction and is composed of national leaders."),
                LearningProjects.lesson(
                        "Explain the change over time",
                        5,
                        "Connect an earlier problem, a specific response, and what expanded later. Use the dates to show when each arrangement took effect and explain what changed.",
                        "The original coal and steel community targeted one economic and security problem. A wider common market later targeted trade across sectors. The EU treaties introduced additional shared institutions and policy commitments.",
                        "Which statement captures the development most accurately?",
                        new String[] {"Europe moved from joint rules for key industries to wider market integration, then to broader treaty-based cooperation.", "A single decision in 1950 immediately ended tariffs, introduced the euro, and changed border checks.", "Each new treaty replaced the idea of economic cooperation with an unrelated plan."},
                        0,
                        "Look for a story that explains how the scope broadened without collapsing all the steps into one event.",
                        "Cooperation changed in scope and purpose over time. The common market, political union, common currency, and border arrangements arose through separate steps."));
    }

    /**
     * Builds the "frankenstein" course under the "Literature" label with six lessons that follow
     * the novel's frame. They start with Walton's letters, then Victor's narration, the creation
     * scene, the creature's own account and its allusions, and they end with Walton's choice. The
     * final lesson is the only one in this course whose integer is 6; the other five use 5. The
     * correct indexes cycle 1, 2, 0, 1, 2, 0. The ending lesson's index 0 selects the reading that
     * keeps both Walton's turning back and his disappointment, as its hint asks.
     */
    private static LearningProjects.Project frankenstein() {
        // Unlike every other course here, this call passes seven leading strings: after the two
        // descriptive sentences come a button-style label and a web address for the full text, and
        // only then the lesson calls. The course factory therefore accepts both a five-string and
        // a seven-string form. If the two extra strings were dropped or moved, the first lesson
        // call would land where a String is expected, and Java would report a type error rather
        // than silently shifting the text.
        return LearningProjects.course(
                "frankenstein",
                "Literature",
                "Read Frankenstein with a critical eye",
                "Read six selected scenes and use their evidence to compare ambition, responsibility, and competing narrators.",
                "The scenes from Mary Shelley’s 1818 novel teach you to distinguish an event from the way a character explains it. Readings include later plot events.",
                "Open the full 1818 text",
                "https://www.gutenberg.org/ebooks/41445",
                LearningProjects.lesson(
                        "Enter through Walton’s letters",
                        5,
                        "A frame narrative contains another story inside it. Frankenstein begins with Robert Walton, an explorer writing letters to his sister Margaret. Before Victor appears, Walton’s voice makes ambition and its risks part of the story.",
                        "In Letter I, Walton imagines the Arctic as a place of “beauty and delight”. He expects his voyage to benefit others. His enthusiasm reveals how he imagines the journey, and the reader can compare that with his later experience.",
                        "In Letter II Walton writes that he has hired a ship and insists he will act prudently when responsible for others. What does this establish for the reader to test later?",
                        new String[] {"Victor has already narrated the novel’s ending.", "Walton sees himself as both adventurous and responsible for his crew.", "The narrator has already proven that the voyage will be safe."},
                        1,
                        "Read what the promise reveals about Walton’s self-image, then separate it from what has happened.",
                        "Walton wants to explore and presents himself as careful with other lives. Because this is a letter before the voyage, his actions under pressure will test that self-description."),
                LearningProjects.lesson(
                        "Notice a narrator doing two things at once",
                        5,
                        "Victor tells his story after its consequences, as Walton listens. A narrator can recount an event and also try to make sense of it for a particular listener. Look for the gap between the younger character’s goals and the older narrator’s judgment.",
                        "Victor recalls years of intense scientific work. Speaking to Walton, he treats his younger zeal as dangerous and withholds the details of his discovery. The past action and the present warning belong to different moments.",
                        "Victor notices that Walton wants to know his secret but asks him to hear the consequences first. What is the strongest reading?",
                        new String[] {"He is still speaking before making the discovery.", "The frame has ended and the novel is being told by the creature.", "His hindsight shapes what he tells Walton and in what order."},
                        2,
                        "Who is listening, and what does the storyteller know now that his younger self did not?",
                        "Victor chooses how to tell the story after learning what followed his discovery. His priority in this moment is to warn Walton, so the consequences matter more to him than sharing the technique."),
                LearningProjects.lesson(
                        "Read the creation scene as a reversal",
                        5,
                        "A reversal brings an outcome that goes against the character’s expectation. To analyze it, identify the earlier goal, the moment it is achieved, and what the character then does.",
                        "In the creation scene Victor’s long work succeeds when the creature opens its eye. Victor has chosen features he thought beautiful, yet he experiences them together as horrifying and rushes out of the room.",
                        "Which interpretation best uses the contrast between success and flight?",
                        new String[] {"The experiment succeeds, but Victor is unprepared for a relationship with what he has created.", "Victor flees because his experiment has failed to bring anything to life.", "Victor's choice of attractive features proves the creature is harmless."},
                        0,
                        "Separate bringing the creature to life from taking responsibility for it.",
                        "The eye opening signals that one goal has been reached. Victor’s flight makes a different problem visible, what he will do for the living being now that it exists."),
                LearningProjects.lesson(
                        "Compare two accounts of one beginning",
                        5,
                        "Changing who tells a story changes which details matter. Victor sees the living creature first as the result of his work. When the creature tells its own story, it remembers sensations and needs that Victor could not describe from outside.",
                        "The creature describes discovering a fire. Its warmth is welcome, but touching it brings pain. The creature wonders how the same thing can have opposite effects and works out which materials can keep it alive.",
                        "Why does the novel give space to the creature’s encounter with the fire?",
                        new String[] {"It confirms that Victor watched and understood all the creature’s early experiences.", "It shows the creature learning from experience and gives it an inner life beyond Victor’s description.", "It establishes that the creature knows how to live independently from its first moment."},
                        1,
                        "Look at the creature’s process of noticing, making a mistake, and thinking about it.",
                        "The creature learns through trial and reflection. That account adds a viewpoint absent from Victor’s creation scene and makes the reader consider what the new being experienced."),
                LearningProjects.lesson(
                        "Explain an allusion with evidence",
                        5,
                        "An allusion asks a reader to bring another story into the current scene. Explain what is being compared and which part of the older story matters here.",
                        "Addressing his creator, the creature says “I ought to be thy Adam” before comparing himself to a “fallen angel”. Adam is a created being, and the fallen angel is cast out. The paired images contrast an expected relationship with the exclusion the creature describes.",
                        "Which reading explains why the creature uses both figures?",
                        new String[] {"It is mainly naming the scientists who influenced Victor.", "It is reporting that the events in the novel occur before the biblical creation story.", "It is arguing that its creator owes it care and that it has instead been driven away."},
                        2,
                        "Ask what the creature expects from a creator when it names Adam.",
                        "The two allusions are part of an appeal to Victor. The creature describes a gap between the care it thinks creation should bring and the way it has been treated."),
                LearningProjects.lesson(
                        "Use the ending to test an interpretation",
                        6,
                        "A useful interpretation explains evidence across the novel, including details that complicate it. Compare a choice a character makes early with a different choice under pressure near the end.",
                        "Walton begins by imagining the discovery his expedition could make. When ice endangers the ship and sailors ask to return, he agrees to turn back if they can escape. He still writes that he feels disappointed.",
                        "Which reading best relates Walton’s choice to Victor’s account?",
                        new String[] {"The novel can question ambition pursued at others’ expense while still showing why abandoning a goal hurts.", "Walton comes to believe exploration never has any value.", "Walton’s disappointment proves that the duty to his crew played no part in his decision."},
                        0,
                        "Use both details. Walton changes course and still regrets giving up the goal.",
                        "The ending shows an ambitious character setting a limit when other people are in danger. His disappointment keeps that decision difficult. The tension supports a more precise reading than a ban on curiosity."));
    }

    /**
     * Builds the "read-evidence" course under the "Reading" label with six lessons. They go from
     * separating a claim from its measurement, through percentage points versus relative change,
     * self-selection and random assignment, to limiting conclusions and writing a fair headline.
     * The second lesson's numbers are tied together: 12 in 100 falling to 9 in 100 is 3 percentage
     * points and 3 ÷ 12 = 25% relative. So index 2 selects "It fell 3 percentage points and 25%
     * relative to the original rate".
     */
    private static LearningProjects.Project readEvidence() {
        // Uses the five-string course form with nine-argument lessons. The correct indexes cycle
        // 1, 2, 0, 1, 2, 0, as in three other courses here. The final lesson's worked example and
        // question refer to the same volunteer study. Its index 0 picks the headline that names
        // self-selection, so an edit to that example's design (for instance, making assignment
        // random) would also change which headline counts as fair.
        return LearningProjects.course(
                "read-evidence",
                "Reading",
                "Read a study behind the headline",
                "Read an unfamiliar report and say exactly what its design and numbers allow you to conclude.",
                "Use this method to evaluate articles about school, sports, social media, and technology without relying on the headline.",
                LearningProjects.lesson(
                        "Find the claim and the measurement",
                        4,
                        "A claim is what a writer wants you to believe. A measurement is what someone actually counted or recorded. Ask whether the measurement matches the claim. A precise description of the measurement is often narrower than the headline.",
                        "An article says a study playlist improves learning. In the study, students said the sessions felt shorter. The measurement tells us about their experience of time. It does not tell us how well they could recall the material.",
                        "A headline says a tool doubles focus. The report counted how often users opened the tool. What was measured?",
                        new String[] {"How long users stayed focused", "How often the tool was opened", "How much users remembered"},
                        1,
                        "Look for the thing the researchers counted, rather than the label the headline gave it.",
                        "Opening a tool measures use. Inferring how much focus improved would require a separate, relevant measure."),
                LearningProjects.lesson(
                        "Translate large percentages into counts",
                        4,
                        "A difference in percentage points subtracts the two rates. A relative percentage change divides that difference by the original rate. Both may be correct, but they answer different questions.",
                        "Going from 4 to 2 missed assignments per 100 lowers the rate by 2 percentage points, a 50% relative drop. The counts give context for the large percentage.",
                        "A report says a late-submission rate fell from 12 in 100 to 9 in 100. Which description is correct?",
                        new String[] {"It fell 3 percentage points and 3% relative to the original rate.", "It fell 25 percentage points and 3% relative to the original rate.", "It fell 3 percentage points and 25% relative to the original rate."},
                        2,
                        "The rate fell by 3 in 100. Compare that change to the original 12 in 100 for the relative figure.",
                        "12% − 9% is 3 percentage points. The relative change is 3 ÷ 12 = 25%. Keeping both makes the result easier to interpret."),
                LearningProjects.lesson(
                        "Look for a difference that came first",
                        5,
                        "A comparison can be distorted when participants choose their own group. This is self-selection. If the people choosing one option already differ in something that affects the outcome, that difference can offer another explanation.",
                        "Students who choose quiet study rooms score better than students elsewhere. They might study longer, choose harder subjects, or already prefer studying alone. The comparison does not tell us which explanation matters most.",
                        "Volunteers who try a practice app finish more problems. Which extra fact would particularly weaken the claim that the app caused the difference?",
                        new String[] {"Volunteers finished more problems than other students before the app was introduced.", "Both groups worked from the same exercise book.", "The study recorded completed problems rather than opinions about them."},
                        0,
                        "Find a difference between the groups that existed before either group used the app.",
                        "The same difference was present before exposure to the app. Some or all of the later gap could reflect prior habits instead of a new effect."),
                LearningProjects.lesson(
                        "Ask what random assignment can change",
                        5,
                        "Random assignment places people into groups by chance. It reduces systematic differences in who gets each option. A good comparison still needs the same measurement, reasonably comparable conditions, and attention to people who drop out.",
                        "To test a reminder, researchers can randomly assign volunteers to receive it or not receive it. Both groups receive the same practice task and deadline, so assignment to the reminder is the planned difference.",
                        "Which design best tests whether a reminder changes how many questions people finish?",
                        new String[] {"Give a reminder to the students who ask for one and compare them with everyone else.", "Randomly give or withhold the reminder, then count finished questions under the same conditions.", "Give everyone a reminder and ask who liked receiving it."},
                        1,
                        "Look for assignment independent of the participant’s habits, with a measure that answers the question.",
                        "Random assignment reduces self-selection and the shared conditions make completion counts comparable. An opinion survey could answer a different question about preferences."),
                LearningProjects.lesson(
                        "Keep the conclusion within the evidence",
                        5,
                        "A study supports conclusions about what it measured, under its conditions. An outcome can be useful without proving effects on a different group, a longer period, or a different ability. Name those boundaries explicitly.",
                        "A trial finds that a new worksheet helps one class recognize more symbols on the same day. It did not test remembering them a week later or using them in a different problem.",
                        "A two-week study measures whether participants finish more weekly exercises after a reminder. What follow-up would directly test a claim about memory?",
                        new String[] {"Count how many participants saw the reminder notification.", "Ask participants whether they think their memory improved.", "Give both groups a test on the material after a delay."},
                        2,
                        "Think of a measurement that tests the claimed ability rather than activity or opinion.",
                        "A delayed test measures what participants retain. Completing exercises and saying you remember well are different measurements."),
                LearningProjects.lesson(
                        "Write a defensible headline",
                        5,
                        "For a new report, inspect the assignment, the outcome, and the time window. A strong summary names the actual comparison, then separates it from stronger claims that would need more evidence.",
                        "A club compares students who voluntarily sign up for a new practice tool with those who do not. In one week the volunteers finish 30% more practice tasks. The result is an association between volunteering and completed tasks under those conditions.",
                        "Which headline gives the fairest summary of that report?",
                        new String[] {"Students who chose the tool completed more practice in one week.", "Tool proven to raise exam scores by 30%.", "Students assigned to the tool learned 30% faster."},
                        0,
                        "Who chose each group, and what did the club count?",
                        "The first statement accurately describes both the outcome and selection. The other options turn self-selection into random assignment or claim results on learning and exams that were never measured."));
    }

    /**
     * Builds the "python-functions" course under the "Programming" label with six lessons. They
     * build up from assignment, the >= boundary, loops, and return versus print to a boundary test
     * and a return placed inside a loop. Several questions embed Python source in Java strings
     * using \n for line breaks and literal spaces for indentation. The spaces carry meaning: in
     * the last question, the return line's eight leading spaces put it inside the for loop, which
     * is the fault the lesson asks about. Changing that indentation changes the correct answer.
     */
    private static LearningProjects.Project python() {
        // The correct indexes are 0, 1, 1, 2, 0, 2, not a strict cycle. The loop lesson's index 1
        // selects "33": of [12, 3, 10, 11], only 3 fails minutes >= 10, so 12 + 10 + 11 = 33, and
        // the option "3" is the count of qualifying items rather than their sum. The final
        // lesson's answer text traces [12, 3, 10] to 22 and [] to 0, so those figures must stay
        // consistent with the code string in its question. The integers after the titles range
        // from 4 to 6.
        return LearningProjects.course(
                "python-functions",
                "Programming",
                "Trace and test a Python function",
                "Read a tiny function, find an off-by-one bug, and choose a test that proves the fix.",
                "Learn how to turn code into a predictable result, a skill you can use in scripts, games, and apps.",
                LearningProjects.lesson(
                        "Track what an assignment changes",
                        4,
                        "A variable names a value. In an assignment, Python evaluates the expression on the right using the current values, then stores the result under the name on the left.",
                        "Start with total = 8. After total = total + 3, total is 11. After total = total * 2, it is 22. Trace one line at a time using the current value each time.",
                        "What is minutes after these lines?\n\nminutes = 12\nminutes = minutes - 5\nminutes = minutes + 9",
                        new String[] {"16", "12", "26"},
                        0,
                        "Use the value left by the previous line, and write it beside that line.",
                        "The initial 12 becomes 7 after subtraction. Adding 9 to that updated value gives 16."),
                LearningProjects.lesson(
                        "Test the boundary of a condition",
                        4,
                        "The expression >= includes the boundary value. The expression > excludes it. When a rule says “at least”, check the exact boundary before testing larger values.",
                        "If valid = minutes >= 5, valid is True when minutes is 5 or 6, and False when minutes is 4.",
                        "A practice session is counted when it lasts at least 10 minutes. Which expression matches the rule?",
                        new String[] {"minutes > 10", "minutes >= 10", "minutes <= 10"},
                        1,
                        "A session lasting exactly 10 minutes needs to pass.",
                        "minutes >= 10 accepts both the boundary and any larger value. Using > would skip an exact 10."),
                LearningProjects.lesson(
                        "Trace a loop over a list",
                        5,
                        "A for loop repeats its indented body once per item in a list. A counter starts at zero and grows when an item matches. A running total grows by the value of the item instead.",
                        "To sum sessions at least 5 minutes long, start total at 0 and add the current item when it qualifies. In [4, 5, 8], skip 4, add 5, then add 8 for a total of 13.",
                        "What is the final total?\n\ntotal = 0\nfor minutes in [12, 3, 10, 11]:\n    if minutes >= 10:\n        total = total + minutes",
                        new String[] {"3", "33", "36"},
                        1,
                        "Check each value against the condition before adding it. An exact 10 passes.",
                        "3 is the only value below 10. The total is 12 + 10 + 11 = 33. A result of 3 would be the number of qualifying items, not their sum."),
                LearningProjects.lesson(
                        "Separate return values from printed output",
                        5,
                        "A function parameter receives a value when you call the function. A return statement hands the result back to the caller. Printing displays text and does not substitute for returning a value.",
                        "If add_five(n) returns n + 5, then total = add_five(7) stores 12. You can use that value in another expression even if the function never prints anything.",
                        "Which body lets a caller save the result as doubled = double(9)?",
                        new String[] {"print(n * 2)", "n = n * 2", "return n * 2"},
                        2,
                        "The caller needs a value handed back to its own expression.",
                        "return n * 2 hands back 18. Printing it or changing the local parameter does not give the caller that result."),
                LearningProjects.lesson(
                        "Catch an off-by-one bug with one test",
                        5,
                        "A useful test has an input and an expected output. To distinguish two conditions, choose an input for which they behave differently. Include an empty list to check the initial result if nothing is processed.",
                        "A function should total sessions at least 5 minutes long. If it accidentally uses > instead of >=, the test [5] with expected result 5 fails. [6] passes in both versions and would miss that bug.",
                        "Which test catches a rule that mistakenly uses minutes > 10 instead of minutes >= 10?",
                        new String[] {"Input [10], expected total 10", "Input [11], expected total 11", "Input [], expected total 0"},
                        0,
                        "Try the exact boundary separating the two rules.",
                        "The correct function includes 10, while the buggy function skips it. The other examples still help test other behavior, but both versions give the same answers for those inputs."),
                LearningProjects.lesson(
                        "Fix a function that returns too early",
                        6,
                        "A return inside a loop exits the function as soon as that line runs. If a result needs every item, put return after the loop. Indentation shows where the loop body ends.",
                        "If a function returns immediately after adding the first value, its result for [6, 8] is 6. Moving return to the same indentation as the for statement lets both values be processed, yielding 14.",
                        "This function should total sessions at least 10 minutes long. Which change fixes it and leaves [] returning 0?\n\ndef qualifying_total(sessions):\n    total = 0\n    for minutes in sessions:\n        if minutes >= 10:\n            total = total + minutes\n        return total",
                        new String[] {"Move return inside the if block.", "Replace return with print and leave its indentation unchanged.", "Move return out of the loop, to the same indentation as for."},
                        2,
                        "Where must the final result live so it is returned after the loop, including when the loop runs zero times?",
                        "Dedent return so it runs when the loop has finished. For [12, 3, 10], the result is 22. For [], total is still its initial value of 0."));
    }
}
