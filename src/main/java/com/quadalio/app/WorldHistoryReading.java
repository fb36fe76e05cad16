/*
 * Builds a longer version of a course from a given project. Each of the project's first six steps
 * is paired with a reading passage, a multiple-choice check and short closing points, and four
 * case-study steps are built from nothing. All ten steps are then passed to
 * LearningProjects.extendCourse together with the original project. expand is the only entry
 * point, and every other method is a private builder that returns one LearningProjects.Step. Every
 * check, including the first step of each case study, goes through check, which reorders its
 * arguments for LearningProjects.lesson. The class has no fields, so calls share no state and can
 * run in any order.
 */
package com.quadalio.app;

/**
 * Extends the world history course with longer readings, additional checks and
 * case studies.
 */
final class WorldHistoryReading {
    /**
     * Private and empty because the class has only static members, so no instance can be made and
     * callers use expand directly.
     */
    private WorldHistoryReading() {}

    /**
     * Reads the project's steps by position. Entries 0 through 5 go to origins, cities, networks,
     * empires, industry and modern, in that order. A project with fewer than six steps makes one
     * of the get calls fail before extendCourse is reached. This method does not read any step
     * past index 5. The returned project is whatever extendCourse produces from the original
     * project and the ten built steps.
     */
    static LearningProjects.Project expand(LearningProjects.Project project) {
        // Java evaluates arguments left to right. The six rewritten steps are therefore built in
        // course order, then navigation, information, independence and comparison, and only after
        // that does extendCourse run. Each builder's passage is written about one era or theme, so
        // pairing a builder with a different index would attach that text to an unrelated step.
        // Moving the last four arguments changes the order in which extendCourse receives the case
        // studies.
        return LearningProjects.extendCourse(project,
                origins(project.steps.get(0)),
                cities(project.steps.get(1)),
                networks(project.steps.get(2)),
                empires(project.steps.get(3)),
                industry(project.steps.get(4)),
                modern(project.steps.get(5)),
                navigation(), information(), independence(), comparison());
    }

    /**
     * Hands step 0, unchanged and uninspected, to extendLesson along with a three-paragraph
     * reading on evidence from before written records, one check and three closing points. Its
     * only caller is expand.
     */
    private static LearningProjects.Step origins(LearningProjects.Step step) {
        // The three paragraphs sit in one literal, separated by blank-line escapes. In the check,
        // answerIndex 1 counts from zero into the three choices and lands on "Seasonal plants or
        // animals from different points in the year in relevant layers", the option the
        // explanation supports. A value of 0 would instead point at the nearby-stone option, and 2
        // at the single preserved tool.
        return LearningProjects.extendLesson(step, "Most of the human past predates written records. Archaeologists work with tools, bones, seeds, soil and the positions of finds. A stone tool in a dated layer can establish that people were there by a particular time. Finding similar tools elsewhere may suggest a connection, but usefulness alone can lead communities to invent similar designs independently.\n\nFarming did not arrive everywhere at once. Plant and animal domestication emerged in several regions, and communities made different choices about which foods to cultivate, gather or hunt. Seasonal movement and permanent settlement are also separate questions. People could visit a place repeatedly or store resources before depending on farming for most of their food.\n\nTo judge a change, compare dated layers. Repeated evidence of storage, wear on processing tools and changing plant remains gives a fuller account of what people did. Preservation matters, too. Burnt seeds may survive where other food remains disappear, so the surviving record should be treated as a sample.",
                check("Distinguish repeated use from a permanent settlement",
                        "A single deposit documents activity. Several kinds of evidence help infer how often people stayed.",
                        "Fish bones and a hearth suggest food was prepared. Repaired floors, seasonal remains and many phases of rebuilding help investigate how continuously a place was occupied.",
                        "What would most directly help test whether a site was occupied year-round?", 1,
                        "Look for evidence tied to different seasons.",
                        "Remains from multiple seasons, checked against the dated layers, speak more directly to the season of occupation.",
                        "Evidence that the same stone type exists nearby",
                        "Seasonal plants or animals from different points in the year in relevant layers",
                        "One especially well-preserved tool"),
                "Multiple types of evidence can support the same inference.",
                "Farming, foraging and permanent settlement varied by time and place.",
                "Check preservation and dates before treating absence as proof.");
    }

    /**
     * Passes step 1 to extendLesson with a reading that separates cities, states and empires. The
     * check's answerIndex 0 selects "People coordinated maintenance over time", which matches the
     * explanation that several kinds of authorities could have organized the repairs. The other
     * two choices claim a single ruler or equal rights, which the repair layers cannot show.
     */
    private static LearningProjects.Step cities(LearningProjects.Step step) {
        return LearningProjects.extendLesson(step, "Increasing settlement density changes what people have to coordinate. Building and maintaining a well, drain, road or storehouse may require shared rules, labor and repair. Even a large shared structure does not tell you exactly who organized the work. Households, religious institutions or rulers may all have played roles.\n\nCities, states and empires describe different things. A city is a concentrated settlement. A state exercises authority over people and territory. An empire extends control across territories or communities with different histories. A city may prosper through exchange without ruling the places that supply its goods. A large state can also govern many rural communities alongside a few large cities.\n\nA useful comparison asks the same question of different evidence. A grain account can show that someone recorded rations, and recurring standardized weights support shared measurement rules. To infer who made or enforced those rules you need stronger evidence, such as where the weights were found, whose names recur on records or how settlement patterns changed.",
                check("Separate coordination from the form of rule",
                        "Public works can show coordinated activity without identifying the institution behind it.",
                        "Repair layers on a canal suggest maintenance over time. To distinguish state officials from local groups, look for orders, payments or distribution patterns.",
                        "What can you reasonably infer from repeated repairs along a shared canal?", 0,
                        "Focus on what the construction physically records.",
                        "The repairs show that the canal was maintained. Several different kinds of authorities could have organized the work.",
                        "People coordinated maintenance over time", "A single emperor ordered all repairs",
                        "Everyone who used it had identical political rights"),
                "City size and territorial power are separate measures.",
                "Accounts, construction and weights record different activities.",
                "Shared infrastructure alone cannot identify the form of government.");
    }

    /**
     * Pairs step 2 with a reading on trade networks, Aksumite coinage and the movement of ideas.
     * The check uses answerIndex 2, the last of three choices, because the first two each claim
     * more than a found coin supports. The explanation draws that same line between the issuer's
     * symbol and the residents of the port. Reordering the choices without updating the index
     * would mark an overreaching claim as correct.
     */
    private static LearningProjects.Step networks(LearningProjects.Step step) {
        return LearningProjects.extendLesson(step, "A network consists of places and the links among them. The Silk Roads were many land and sea routes, not a single road that one merchant traveled end to end. An object might change hands at several markets. Port towns and inland cities could benefit from storage, repair and translation while traders waited for safe conditions or favorable winds.\n\nStates and trade could reinforce one another. A state might tax a port, maintain routes or issue currency. Aksum connected the African interior with Red Sea commerce, and its rulers minted coins. Aksumite coins changed to display Christian symbols after Ezana’s conversion in the fourth century. A coin can therefore carry economic and political information, as well as a public symbol of belief. It cannot show what every person in the kingdom believed.\n\nIdeas move through people, institutions and objects. Buddhist texts, images and practices traveled through networks with merchants, monks and translators. Translation and local sponsorship could change how an idea was understood. Imported ceramics show that goods moved. Local buildings, inscriptions and artworks can give additional evidence about whether people put a new idea into practice.",
                check("Read a coin at two scales",
                        "A coin can signal what its issuer wanted to represent. Its findspot can help trace circulation.",
                        "A cross on a coin says something about the issuer’s public imagery. Finding the coin overseas suggests movement, but the route and beliefs of its owners need other evidence.",
                        "An Aksumite coin with a cross turns up in another Red Sea port. Which statement uses the evidence carefully?",
                        2, "Separate the symbol from the place where the object was found.",
                        "The symbol indicates the issuer used Christian imagery. The find supports circulation without proving the religion of the port’s residents.",
                        "The other port was ruled by Aksum", "Every merchant in the port had converted",
                        "The coin circulated, and its issuer used a Christian symbol"),
                "Trade routes had hubs, intermediaries and many possible paths.",
                "States could shape trade without controlling every place connected to it.",
                "Goods can establish contact. Adoption of ideas needs different evidence.");
    }

    /**
     * Pairs step 3 with a reading on Atlantic connections after 1492 and forced migration. The
     * check's answerIndex 0 points at the option combining ship records across years with
     * testimony. The hint ("evidence suited to each scale") and the explanation both describe that
     * first choice, so it has to stay first unless the index changes with it.
     */
    private static LearningProjects.Step empires(LearningProjects.Step step) {
        return LearningProjects.extendLesson(step, "After 1492, Atlantic connections accelerated movements of crops, animals, pathogens and people. These changes affected populations and food production on both sides of the ocean. The routes involved both voluntary travel and coercion. Treating all movement as ordinary exchange obscures conquest, displacement and enslavement.\n\nIn several American colonies, sugar and other exports depended on plantation labor and the forced transportation of enslaved Africans. Ship records can help trace routes and numbers, but reflect what officials or merchants recorded. Testimony, letters, archaeological evidence and records of resistance address questions about daily life that those lists cannot answer on their own.\n\nThere was no single history of empire in this period. Indian Ocean ports and Asian states were already connected to regional markets; growing Atlantic commerce changed those relationships in different ways. Compare what moved, who benefited, who bore the costs, and how much control different people had over their movement.",
                check("Read forced migration records with attention to whose voices survive",
                        "Administrative records help count movements. People’s accounts can reveal coercion, resistance or losses that records did not track.",
                        "A port manifest may document a route and departure date. A personal account can add evidence of forced separation and conditions during the journey.",
                        "Which comparison would best support an explanation of both the scale and experience of forced migration?",
                        0, "Choose evidence suited to each scale.",
                        "Repeated documents can establish patterns in movement. Testimony supplies evidence about what those events meant in people’s lives.",
                        "Ship records across years and testimony from people subjected to the trade",
                        "A map of currents and a modern port brochure", "One shipment total alone"),
                "Atlantic contact changed plants, disease patterns and human movement.",
                "Export growth and the human cost require different sources.",
                "Compare Atlantic changes with networks that already existed elsewhere.");
    }

    /**
     * Pairs step 4 with a reading that separates political revolution from industrialization and
     * uses the Haitian Revolution as a case. The check's answerIndex 1 picks "Workers' wages and
     * prices for a comparable basket of goods". Both the hint and the explanation name wages and
     * prices, while the other two choices measure only buildings or output.
     */
    private static LearningProjects.Step industry(LearningProjects.Step step) {
        return LearningProjects.extendLesson(step, "Political revolution changes claims to authority. Industrialization changes how work is organized, powered and paid. These changes can overlap, yet one may advance without the other. Revolutionary declarations can state expansive rights while laws or practices continue to exclude parts of the population. Comparing wording, enforcement and who took part reveals the difference.\n\nThe Haitian Revolution began in a plantation colony built on slavery and led to Haitian independence in 1804. It shows why the rights described in Atlantic revolutions have to be examined alongside slavery and empire. Independence and the conditions in which a new state entered international trade are also different questions.\n\nFactories brought tasks together under new schedules, often with machinery and power that made production faster. The effects on workers varied with pay, hours, control over work and household obligations. Rising output is excellent evidence for production change. It is weak evidence for wages or leisure unless those measures are also present.",
                check("Test a claim about living standards during industrialization",
                        "Higher production and improved living standards measure different outcomes.",
                        "If factory output doubles but pay and prices differ across occupations, compare purchasing power and time worked before drawing a conclusion about households.",
                        "What additional evidence is most useful to test whether workers could buy more after a factory expanded?",
                        1, "Look for what workers earned and what their purchases cost.",
                        "Wages and prices should be compared together. Their relationship describes purchasing power better than output alone.",
                        "The size of the factory building", "Workers’ wages and prices for a comparable basket of goods",
                        "The number of products made"),
                "Revolutions and industrialization can occur at different speeds.",
                "Rights on paper and rights in practice need separate evidence.",
                "Assess work through pay, hours, prices and conditions as well as production.");
    }

    /**
     * Pairs step 5 with a reading on decolonization, the Cold War and everyday change. The check's
     * answerIndex 2 selects "Comparable school records from several regions over time". The hint
     * asks for records comparing places before and after, and only that third choice offers both
     * regions and dates.
     */
    private static LearningProjects.Step modern(LearningProjects.Step step) {
        return LearningProjects.extendLesson(step, "The twentieth century reshaped borders, citizenship and international institutions. Global wars challenged imperial authority and produced movements of refugees and displaced people. After World War II, many Asian and African territories achieved independence. The routes were diverse, including negotiations, mass campaigns and prolonged conflicts. National sovereignty did not remove every dependency on former imperial powers.\n\nThe Cold War linked military alliances and ideological competition to development finance, diplomacy and local politics. Newly independent states also pursued their own priorities, sometimes organizing outside the main blocs. Looking only at relations between the largest powers can hide what local movements, governments and communities were trying to do.\n\nChanges in daily life can have a different timetable than political turning points. Mass schooling and radio could expand participation in national life, while new transport created opportunities for migration. Compare national laws, local budgets or school records and personal accounts to see who experienced a change and when.",
                check("Compare a national turning point with local changes",
                        "Agreement on a date does not establish that a policy reached every locality at the same time.",
                        "A new language policy can be dated from legislation. School records and interviews show when classes, books or staffing changed in particular towns.",
                        "What evidence best tests whether schooling changed soon after independence across several regions?", 2,
                        "Find records that can compare locations both before and after.",
                        "Comparable records across regions and dates can show what changed and how quickly. A legal date alone cannot capture local timing.",
                        "The wording on a single monument", "The date of independence on a map",
                        "Comparable school records from several regions over time"),
                "Decolonization took different political and economic paths.",
                "Local actors had priorities distinct from superpower competition.",
                "Compare the timing of legal changes with the timing of everyday effects.");
    }

    /**
     * Unlike the six builders above, this one takes no input step. It first creates a fresh step
     * with check, then feeds that step back into extendLesson with a second check and three
     * closing points. The case study is therefore assembled from two checks, and the same
     * two-stage pattern repeats in information, independence and comparison.
     */
    private static LearningProjects.Step navigation() {
        // Here the long reading travels in check's summary slot, not as extendLesson's text
        // argument. The scenario acts as the worked case. answerIndex 0 picks the storage, trade
        // and credit choice, which the explanation ties to the predictable wait for the return
        // wind.
        LearningProjects.Step step = check("Case study: Indian Ocean ports and monsoon travel",
                "Seasonal monsoon winds helped shape sailing schedules in the Indian Ocean. Sailors drew on knowledge of recurring wind patterns, but conditions still varied and travelers had to plan for uncertainty. Waiting for a return passage meant that ports were places of exchange for longer than a brief stop at a dock. Traders could use warehouses, brokers, credit, translation and repair services.\n\nThe Swahili coast joined African inland routes and maritime exchange. Kilwa and other coastal towns participated in networks linking Africa to Arabia, South Asia and farther east. Goods discovered together at a port might have arrived with different traders and from different places. Local makers, traders and rulers shaped exchange by deciding what to purchase, produce and tax. Look at both imported objects and traces of the city’s own institutions before assigning credit for its prosperity.",
                "A group of merchants arrives with cloth when prevailing winds favor the outward passage. Local storage and agents let them sell gradually, buy return goods and wait for the next sailing season. A port can prosper by making these transactions possible.",
                "A port grows even though many merchants spend months waiting to sail back. Which explanation fits both facts?",
                0, "Consider what merchants need while they wait.",
                "A predictable delay creates demand for storage, credit, supplies and brokerage. The delay can support the very services that make the port important.",
                "The port offers storage, trade and credit while sailors wait",
                "The port grew because all ships left as soon as they arrived",
                "Seasonal winds prevented merchants from exchanging anything");
        // step.instruction is read back from the step just built and passed as the text argument,
        // so this call adds no new passage of its own. The second check's answerIndex 1 selects "A
        // contemporaneous ship record identifying both stops". The explanation contrasts that
        // direct route claim with an object that shows only an eventual connection.
        return LearningProjects.extendLesson(step, step.instruction, check("Check whether imported objects establish direct trade",
                "Objects can pass through multiple intermediaries.",
                "A ceramic made in China may have been bought and resold at several ports before reaching East Africa.",
                "Which find would most strengthen an inference of a direct voyage between two named ports?", 1,
                "Look for evidence that identifies an itinerary.",
                "A voyage record mentioning both ports provides a direct route claim, whereas the object alone shows an eventual connection.",
                "A similar vessel at a museum", "A contemporaneous ship record identifying both stops",
                "A map drawn centuries later with no voyage details"),
                "Recurring sailing conditions helped organize trade schedules.",
                "Port economies grew through services as well as goods.",
                "An object’s origin and the route it followed are separate claims.");
    }

    /**
     * Follows the same two-stage pattern as navigation. Its final extendLesson call, however,
     * passes only two closing points where the other builders pass three. extendLesson must
     * therefore accept either count, whether through varargs or through an overload.
     */
    private static LearningProjects.Step information() {
        // The first check's answerIndex 2 selects "More copies circulated, with access
        // concentrated in some areas". The other two choices claim that every resident or every
        // new family was reached. The subscriber records in the question, concentrated in a few
        // streets, rule those two claims out.
        LearningProjects.Step step = check("Case study: printing, telegraphs and the speed of information",
                "Different technologies affect different parts of communication. Printing can reduce the cost of making many copies, but printed items still have to reach readers. A telegraph sends messages electronically over lines. Its connection can make news, shipping instructions and prices travel much faster than physical cargo. Neither change automatically reaches everyone. Literacy, access, costs, regulations and the routes in use all shape who benefits.\n\nExperiments with woodblock printing and movable type appeared in East Asia before printing with movable metal type spread in fifteenth-century Europe. Rather than treating printing as one invention with one immediate effect, compare local production and distribution. A rise in print runs says copies increased. School attendance, book ownership, translation and lending records help explain who could read the results.",
                "Suppose newspapers in two towns begin receiving identical telegraph reports. Both editors can print a report quickly, but only one town has reliable delivery into the countryside. The same transmission speed does not guarantee the same access for readers.",
                "In one town, printed copies grow but subscriber records are concentrated in a few streets. What is the strongest inference?",
                2, "Distinguish the number of copies from who had access.",
                "Production grew. The concentration of subscribers provides reason to investigate whether the new copies reached a wider readership.",
                "All residents started reading newspapers", "Every copy reached a new family",
                "More copies circulated, with access concentrated in some areas");
        // The hint is phrased as a question ("What travels on the wire?"). answerIndex 0 points at
        // "Quicker exchange of shipping instructions", matching the explanation that the line
        // carries messages while ships and cargo keep their own schedules.
        return LearningProjects.extendLesson(step, step.instruction, check("Distinguish message speed from delivery speed",
                "Orders, people and goods can travel at different speeds.",
                "Merchants can receive price information by wire before a ship carrying supplies reaches port.",
                "Which change follows most directly from adding a telegraph line between two ports?", 0,
                "What travels on the wire?", "The line carries messages. Ships and cargo retain their own schedules.",
                "Quicker exchange of shipping instructions", "Quicker travel for every cargo ship",
                "A larger port workforce by definition"),
                "Copying, transmitting and delivering information are separate processes.",
                "New technology changes what is possible. Access determines who benefits.");
    }

    /**
     * Another two-stage case study, this one on independence, citizenship and new borders, with
     * the 1947 partition as its example. The first check's answerIndex 1 selects the combined
     * railway usage, crossing requirements and traveller evidence. The explanation says only that
     * combination separates a legal barrier from transport or economic causes.
     */
    private static LearningProjects.Step independence() {
        LearningProjects.Step step = check("Case study: independence and contested borders",
                "Independence creates new questions about citizenship, boundaries, language and the distribution of public resources. A constitution may say who has rights while administration determines how people obtain documents or services. Where a new border divides older transport networks, labor markets or communities, daily movement can change abruptly even when the geography is the same.\n\nThe 1947 partition accompanying British withdrawal from India created India and Pakistan and led to mass displacement and violence. Two maps can show how borders changed, but property records, transport logs and testimonies illuminate the process at a different scale. The experience of that partition should not be treated as a universal account of independence elsewhere. Compare the kinds of political negotiations, how borders were drawn, and which communities were able to move or remain.",
                "A railway that had provided local jobs spans a new border. A legal map locates the change. Ticket data may show fewer journeys, while interviews can explain why families stopped traveling and whether new documentation played a role.",
                "Which set of evidence best explains why journeys fell after the border moved?", 1,
                "A reduction in travel is a pattern. Explanations need evidence about specific obstacles.",
                "Combining route records, new crossing rules and accounts can distinguish a legal barrier from several possible transport or economic causes.",
                "Only a map of national capitals", "Railway usage, crossing requirements and evidence from travelers",
                "The number of towns printed on a map");
        // Reuses the built step's instruction as the text, as the other case studies do. The
        // second check's answerIndex 2 picks "Compare legal change and local evidence consistently
        // in each place". The hint asks for the same questions in both places, which only the
        // third choice does.
        return LearningProjects.extendLesson(step, step.instruction, check("Check which comparison is fair across two movements",
                "A comparison is stronger when its questions and evidence are consistent across cases.",
                "Ask how citizenship rules changed and how they reached rural districts in both places rather than comparing a national figure in one with a single interview in the other.",
                "Which plan best compares two transitions to independence?", 2,
                "Use the same questions in both places.",
                "Comparable questions and local sources highlight how two processes differed without assuming an identical path.",
                "Compare whichever two dates are easiest to find", "Assume one experience applies to both",
                "Compare legal change and local evidence consistently in each place"),
                "Independence dates and lived changes describe different scales.",
                "A new border can rearrange travel, rights and public services.",
                "Use evidence from both sides of a comparison.");
    }

    /**
     * Closing case study on comparisons across eras, again built in two stages. The reading sets
     * an Indian Ocean port beside a modern container port. The first check's answerIndex 0 selects
     * the choice that keeps the shared storage function while allowing different causes of
     * waiting, as the explanation describes.
     */
    private static LearningProjects.Step comparison() {
        LearningProjects.Step step = check("Build a comparison across eras",
                "A useful world history comparison starts with a question that can be asked in more than one period. For example, how do transport delays affect where trade concentrates? For an Indian Ocean port, look at prevailing winds, waiting time and storage. For a recent container port, look at shipping routes, schedules, rail connections, storage and contracts. Both depend on coordinated travel, but the institutions and technologies differ.\n\nCollect evidence at similar scales before deciding whether patterns are comparable. Shipping totals concern a port or a route. A trader’s account concerns one actor or voyage. If you only have evidence at different scales, state that limitation. End by explaining one similarity, one meaningful difference and one piece of evidence that would test your conclusion.",
                "A warehouse expands beside an early river landing. A modern depot grows near a railway and a port. Both let traders hold goods between journeys. To explain their growth precisely, compare how shipping time and resale arrangements worked in each setting.",
                "Which claim would support a careful cross-era comparison?", 0,
                "Keep the shared function while explaining different circumstances.",
                "Both provide storage between movements, but the timetable, transport and trade rules can differ. That claim can be tested with records from both places.",
                "Both supplied storage during transfers, while the main causes of waiting may have differed",
                "The two depots were identical because they served trade",
                "Modern depots are larger, so early storage was unimportant");
        // The second check's answerIndex 1 selects "Tax, fee and wage evidence from both ports".
        // The explanation asks where revenue went and how work was paid, which neither coastline
        // length nor ship names addresses. The three closing points start on the same line as the
        // check's final argument.
        return LearningProjects.extendLesson(step, step.instruction, check("Connect a comparison to the next research question",
                "A limitation can guide a better research question.",
                "If you know volumes but not who benefited, look for evidence of taxes, fees, wages or investment before making the next claim.",
                "Two ports increased trade. What would help compare who gained most from the growth?", 1,
                "Total activity does not reveal how proceeds were distributed.",
                "Compare sources showing where revenue went and how work was paid in both places.",
                "The length of each coastline", "Tax, fee and wage evidence from both ports",
                "The names of the largest ships"), "Start comparisons with a shared, testable question.",
                "Compare evidence at comparable scales.",
                "Name the limits of your evidence and what you would check next.");
    }

    /**
     * Lets every builder in this class write the choices last, as varargs, while
     * LearningProjects.lesson receives them as an array placed before answerIndex. answerIndex
     * counts from zero into choices. Each call in this class passes exactly three choices and an
     * index from 0 to 2 naming the one the explanation supports. This method does not check the
     * index against the array length. A call with no choices would pass an empty array, not null.
     */
    private static LearningProjects.Step check(String title, String summary, String scenario,
            String question, int answerIndex, String hint, String explanation, String... choices) {
        // Every step built through this helper gets the same fixed value 1 as lesson's second
        // argument. title, summary, scenario and question are forwarded unchanged and in their
        // original order, while hint and explanation move behind choices and answerIndex.
        return LearningProjects.lesson(title, 1, summary, scenario, question, choices, answerIndex, hint, explanation);
    }
}
