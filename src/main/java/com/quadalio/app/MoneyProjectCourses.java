/*
 * Builds three money courses as LearningProjects.Project values and hands them out through all(),
 * which calls one private factory per course in a fixed order. Each factory passes
 * LearningProjects.course an id, the category "Money", a title, a summary, a usage note, sometimes
 * a reference title and web address, and then five steps. Every step is built through check, which
 * reorders its arguments for LearningProjects.lesson. No fields or shared state exist, so the
 * factories can be called in any order and any number of times. In each step the feedback text
 * works out the answer, and that answer must be the choice at correctIndex.
 */
package com.quadalio.app;

import java.util.Arrays;
import java.util.List;

/**
 * Only holds static course data, so it is final and package-private, and callers reach it through
 * all().
 */
final class MoneyProjectCourses {
    /**
     * Private so that no instance is ever created; every member is static.
     */
    private MoneyProjectCourses() {
    }

    /**
     * Each call runs all three factories again rather than reusing earlier results.
     */
    static List<LearningProjects.Project> all() {
        // Arrays.asList returns a fixed-size list, so add or remove throws
        // UnsupportedOperationException. The list order is the call order: full price, then
        // savings, then borrowing.
        return Arrays.asList(fullPrice(), savingsInterest(), borrowingCosts());
    }

    /**
     * correctIndex is a zero-based position in choices. In the first full-price step, index 1
     * picks "€97", which matches the feedback's 6 × €12 + €25. choices is a varargs parameter, so
     * it has to come last here, and call sites can list the answer strings after the hint and
     * feedback. Reordering choices without updating correctIndex makes a step mark the wrong
     * answer.
     */
    private static LearningProjects.Step check(String title, String explanation, String example, String question,
                                               int correctIndex, String hint, String feedback, String... choices) {
        // Moves choices ahead of correctIndex to fit lesson's parameter order. It also passes the
        // same constant 3 for every step, so changing it here changes all fifteen steps at once.
        return LearningProjects.lesson(title, 3, explanation, example, question,
                choices, correctIndex, hint, feedback);
    }

    /**
     * Five steps that move from adding up one plan's payments to comparing two complete offers
     * over the same period.
     */
    private static LearningProjects.Project fullPrice() {
        // Unlike the other two courses, this call has no reference title or address between the
        // usage note and the steps. When changing a figure, recompute the feedback and keep the
        // right choice at its index. In the last step, A is 3 × €14 + 5 × €21 + €15 = €162 and B
        // is 8 × €18 + €10 = €154, so index 2 ("A costs €162 and B costs €154") is correct. In the
        // first step, "€72" is the total without the joining fee. In the light-and-heavy step,
        // Plan A at five visits is €18 + 3 × €4 = €30, which beats neither level of B's €25 except
        // at two visits, so index 1.
        return LearningProjects.course("compare-full-offer", "Money", "Compare the full price",
                "Compare two offers over the same time period and document the full cost at different levels of use.",
                "Use this when a membership or plan advertises a discount, a small monthly payment, or a long commitment.",
                check("List every payment",
                        "Start with the period you need. Add every required payment during it, including any one-time fee you would have to pay.",
                        "A four-month class pass costs €18 each month and €40 to join. The full cost is 4 × €18 + €40 = €112.",
                        "A six-month pass costs €12 per month and €25 to join. What do you pay in total?",
                        1,
                        "Count six monthly payments and one joining fee.",
                        "Six payments of €12 cost €72. Adding the one-time €25 fee gives €97.",
                        "€72", "€97", "€222"),
                check("Unpack a promotion",
                        "Split a promotion into its introductory period and regular-price period. Then add any one-time charges.",
                        "Two months at €10 and four months at €20 cost €100 before fees. An €8 activation charge makes the six-month cost €108.",
                        "Two months cost €15 each, the next four cost €24 each, and activation is €7. What is the full six-month price?",
                        2,
                        "Multiply each rate by the number of months it applies to.",
                        "2 × €15 + 4 × €24 + €7 = €30 + €96 + €7 = €133.",
                        "€97", "€126", "€133"),
                check("Match the time you need",
                        "Compare the cost for the same service and period. If a plan has a minimum commitment, include the payments it requires even if you stop using it earlier.",
                        "If you need six months of access, a 12-month commitment at €9 costs €108. A monthly pass at €15 that you can stop after six months costs €90.",
                        "You need access for nine months. A plan costs €8 per month with a 12-month commitment. A flexible plan costs €11 per month. Both cover your needs. Which costs less?",
                        0,
                        "Check how many months you actually have to pay for on each plan.",
                        "The required 12 payments cost €96. Nine flexible payments cost €99. The commitment costs €3 less on these terms.",
                        "The 12-month commitment by €3",
                        "The flexible plan by €3",
                        "The 12-month commitment by €27"),
                check("Compare light and heavy use",
                        "An offer with a lower base price can cost more once you exceed what's included. Run the numbers for two plausible amounts of use.",
                        "A €12 plan with two included rentals and €4 per extra rental costs €12 at two rentals and €24 at five.",
                        "Plan A costs €18 with two visits included and €4 per extra visit. Plan B is €25 for unlimited visits. Which is cheaper at two and at five visits?",
                        1,
                        "At five visits, three are extra on Plan A.",
                        "At two visits, A costs €18 and B costs €25. At five visits, A costs €30 and B stays at €25.",
                        "A at both usage levels",
                        "A at two visits and B at five",
                        "B at two visits and A at five"),
                check("Compare complete offers",
                        "A useful comparison names your planned duration, includes required fees, and states the difference in euros.",
                        "Over four months, €16 per month plus €10 totals €74. €19 per month with no fee totals €76. The first costs €2 less.",
                        "You need eight months. A costs €14 for each of the first three months, then €21 per month, plus €15 to join. B costs €18 per month plus €10 to join. Which summary is right?",
                        2,
                        "Add three introductory and five regular payments for A. Count eight payments for B.",
                        "A costs 3 × €14 + 5 × €21 + €15 = €162. B costs 8 × €18 + €10 = €154. On these terms B costs €8 less.",
                        "A costs €127 and B costs €154",
                        "A costs €162 and B costs €144",
                        "A costs €162 and B costs €154")
        );
    }

    /**
     * Five steps on how a savings balance grows. As the first explanation states, they assume a
     * fixed rate, interest paid once a year, and no tax.
     */
    private static LearningProjects.Project savingsInterest() {
        // Passes a reference title and web address after the usage note and before the steps. In
        // the compounding step, €1,000 × 1.03 = €1,030 and €1,030 × 1.03 = €1,060.90, so index 0
        // is correct. "€1,060.00" is what simple interest of €30 a year would give. In the fee
        // step, A is €800 + €24 − €12 = €812 and B is €800 + €16 = €816, so index 1 ("B by €4").
        // In the deadline step, C is ruled out by its two-year lock even though €600 × 1.05 =
        // €630. A leaves €600 + €24 − €15 = €609 and B leaves €618, so index 1.
        return LearningProjects.course("follow-savings-interest", "Money", "Work out how savings grow",
                "Calculate balances in worked savings examples and compare rates, fees, and access dates.",
                "Use this to interpret a rate on an account and work out what it means in euros for money you plan to use.",
                "CFPB guide to compound interest", "https://www.consumerfinance.gov/ask-cfpb/how-does-compound-interest-work-en-1683/",
                check("Turn a rate into euros",
                        "Multiply the balance by the annual rate as a decimal to find one year's interest. These examples use fixed rates, annual interest, and no taxes.",
                        "€800 at 2.5% earns €800 × 0.025 = €20 in one year. The balance becomes €820.",
                        "€600 earns 4% for one year and has no fee. What is the closing balance?",
                        2,
                        "Use 0.04 × €600, then add the principal.",
                        "Four percent of €600 is €24. €600 + €24 = €624.",
                        "€24", "€604", "€624"),
                check("Apply interest to the new balance",
                        "With annual compounding, the second year's interest is calculated on the balance after year one. The earlier interest can earn interest too.",
                        "€1,000 at 4% becomes €1,040. Four percent of €1,040 is €41.60, so the balance after year two is €1,081.60.",
                        "What is the balance after two years if €1,000 earns 3% per year, compounded annually?",
                        0,
                        "The second year's 3% is based on €1,030.",
                        "The first year earns €30 and the second earns €30.90. The final balance is €1,060.90.",
                        "€1,060.90", "€1,060.00", "€1,030.90"),
                check("Subtract a fee",
                        "Compare how many euros you keep. A fixed annual fee can offset the extra interest from a higher rate.",
                        "On €500, 3% earns €15 before fees. After a €10 fee, you keep €5.",
                        "On €800, account A earns 3% and charges a €12 annual fee. Account B earns 2% and charges no fee. Which leaves a larger balance?",
                        1,
                        "Compare €24 minus €12 to 2% of €800.",
                        "A leaves €812. B leaves €816. B leaves €4 more in the first year.",
                        "A by €8",
                        "B by €4",
                        "They leave the same balance"),
                check("Compare the balance with a goal",
                        "A growing balance can still fall short if the cost of your goal rises faster. Compare the closing balance with the expected purchase price.",
                        "A €200 balance that earns 2% grows to €204. If a €200 course rises by 5%, it costs €210 and the gap is €6.",
                        "Savings of €400 earn 3% with no fees. The item you need rises in price from €400 to €420. How much extra will you need?",
                        2,
                        "Add €12 interest before comparing.",
                        "The balance rises to €412. The €420 item costs €8 more than you have.",
                        "€20", "€12", "€8"),
                check("Pick an offer for a deadline",
                        "Compare rates with fees and when the funds become available. Count only offers that let you meet your stated deadline.",
                        "If a course fee is due in six months, an account that locks the money for one year misses the deadline even with a higher quoted rate.",
                        "You must use €600 in one year. A pays 4% annually, has a €15 fee, and allows access. B pays 3%, has no fee, and allows access. C pays 5% with no fee and locks the money for two years. Which leaves the most you can use on time?",
                        1,
                        "First set C aside. Then compare €24 minus €15 with €18.",
                        "A leaves €609. B leaves €618. C locks the funds past your deadline. B leaves the most available at the end of the year.",
                        "A at €609",
                        "B at €618",
                        "C at €630")
        );
    }

    /**
     * Five steps on comparing loan offers through their total repayment, the quoted APR, and a
     * monthly budget limit.
     */
    private static LearningProjects.Project borrowingCosts() {
        // Like the savings course, this passes a reference title and address before the steps. The
        // first step separates the total paid from the cost: 8 × €54 + €8 = €440, minus the €400
        // borrowed leaves €40, so index 0. In the whole-term step, A is 10 × €32 = €320 and B is
        // 15 × €24 = €360, so B is €8 lower each month and €40 higher overall, at index 2. The APR
        // step and the request step involve no arithmetic. In the budget step, C's €40 installment
        // breaks the €35 limit, so it is excluded even though its €280 total is the lowest. A is 8
        // × €35 + €10 = €290 and B is €300, so index 2 ("A at €290").
        return LearningProjects.course("compare-borrowing-costs", "Money", "Compare two borrowing offers",
                "Read a repayment schedule, interpret APR, and compare total cost and payment dates.",
                "Use this to ask better questions when an installment offer emphasizes the amount due each month.",
                "Finnish Competition and Consumer Authority guide to credit prices", "https://www.kkv.fi/en/consumer-affairs/credit-and-payments/credit/price-of-credit/",
                check("Distinguish cost from amount repaid",
                        "Add the scheduled installments and any required charges paid separately. The amount paid above the amount borrowed is the cost of borrowing in these examples.",
                        "If you borrow €250 and pay five installments of €56 plus a €10 fee, you repay €290. The borrowing cost is €40.",
                        "You borrow €400 and repay eight installments of €54 plus a separate €8 fee. Which calculation is correct?",
                        0,
                        "First add the installments and fee. Then subtract €400.",
                        "8 × €54 + €8 = €440 total paid. The amount above the sum borrowed is €40.",
                        "€440 total paid and €40 borrowing cost",
                        "€432 total paid and €32 borrowing cost",
                        "€440 total paid and €440 borrowing cost"),
                check("Compare the whole term",
                        "Each month may cost less on a longer offer. Multiply by the number of months and include fees to see what changes overall.",
                        "Twelve payments of €24 total €288. Eighteen payments of €18 total €324. With equal amounts borrowed and no extra fees, the lower installment costs €36 more overall.",
                        "Both offers lend €280. A asks for 10 payments of €32. B asks for 15 payments of €24. There are no other fees. What trade-off does B make?",
                        2,
                        "Compare €320 with €360.",
                        "B reduces the monthly payment by €8. Its full repayment is €360, which is €40 more than A.",
                        "It costs €8 less per month and €40 less overall",
                        "It costs €8 more each month",
                        "It costs €8 less per month and €40 more overall"),
                check("Read the quoted APR",
                        "The annual percentage rate of charge, often called APR, expresses borrowing cost as an annual rate that accounts for applicable charges. Read quoted APRs alongside the total repaid in euros.",
                        "Two loans for the same amount and term can have different APRs if one includes higher fees. The nominal interest rate alone leaves those fees out.",
                        "Two offers lend the same amount for the same term. A quotes a 6% interest rate and 8.8% APR. B quotes a 7% interest rate and 7.6% APR. Which offer has the lower quoted annual borrowing cost?",
                        1,
                        "Compare the quoted APRs, using the same type of figure for both.",
                        "B's 7.6% APR is lower than A's 8.8% APR. Ask for the total amount repayable to see the difference in euros.",
                        "A, because its nominal rate is 6%",
                        "B, because its APR is 7.6%",
                        "They cost the same because the terms match"),
                check("Ask what changes the cost",
                        "A payment schedule describes the stated terms. If payments can vary or a fee applies only in some circumstances, make those conditions a separate question.",
                        "If the summary shows €300 total and the terms describe an optional early repayment fee, check when that fee applies before estimating the early-close cost.",
                        "An ad says €20 each month. Which request would give you the most useful comparison information?",
                        0,
                        "Ask for the full schedule, comparable rate, and charges.",
                        "The term, quoted APR, required fees, and total amount repayable make the offer comparable.",
                        "Please show the term, APR, fees, and total amount repayable.",
                        "Please confirm the first payment is €20.",
                        "Please show a second copy of the ad."),
                check("Check a budget and the total",
                        "Filter using a stated constraint, such as the maximum monthly payment. Then choose among the remaining options using their complete scheduled costs.",
                        "If a budget allows at most €30 each month, a €35 installment exceeds it even when the full repayment is smaller.",
                        "Assume all three lend the same amount, your monthly limit is €35, and you can cover any one-time fee separately. A is 8 × €35 plus €10. B is 10 × €30. C is 7 × €40. Which eligible offer costs least?",
                        2,
                        "C exceeds the monthly limit. Compare the full totals of A and B.",
                        "A fits and costs €290. B fits and costs €300. C costs €280 and exceeds the €35 monthly limit.",
                        "C at €280",
                        "B at €300",
                        "A at €290")
        );
    }
}
