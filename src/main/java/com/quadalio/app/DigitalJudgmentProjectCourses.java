/*
 * Holds three five-step courses that share the subject label Digital judgment: checking a claim,
 * tracing an image's context and protecting accounts. all() builds them through private methods in
 * a fixed order and returns them as a list. Each private method hands course its identifying
 * strings and five steps made by the local check helper. check forwards to the imported lesson
 * factory with one argument fixed at 3, moving the answer options from the end of its own
 * parameter list to just after the question. Nothing is stored in fields, so every call rebuilds
 * the courses from literals.
 */
package com.quadalio.app;

import static com.quadalio.app.LearningProjects.course;
import static com.quadalio.app.LearningProjects.lesson;

import com.quadalio.app.LearningProjects.Project;
import com.quadalio.app.LearningProjects.Step;
import java.util.Arrays;
import java.util.List;

/** Project courses on checking online claims, tracing image context, and protecting accounts. */
final class DigitalJudgmentProjectCourses {
    /**
     * The constructor is private and empty, which keeps the class a static container; no instance
     * is needed to reach all().
     */
    private DigitalJudgmentProjectCourses() {}

    /**
     * The order is claim checking, then image tracing, then account protection. Arrays.asList
     * gives a fixed-size list backed by its array. Replacing an element with set is allowed, but
     * add and remove throw UnsupportedOperationException, so a caller that wants to extend the
     * collection must copy it first.
     */
    static List<Project> all() {
        // All three builders are called on every invocation of all(); no result is cached here.
        return Arrays.asList(checkClaim(), traceImage(), protectAccounts());
    }

    /**
     * Options come last as varargs so each step lists its choices after its hint and feedback
     * text. answerIndex is zero-based over those options as written: 2 in the first claim step
     * picks the third choice, the question about route and rider group on Monday. The index and
     * the option strings are separate arguments, so nothing ties them together. Whenever options
     * are added, removed or reordered, the index has to be updated by hand to keep pointing at the
     * intended answer.
     */
    private static Step check(String title, String teaching, String example,
                              String question, int answerIndex, String hint,
                              String feedback, String... options) {
        // lesson receives title, the fixed 3, teaching, example, question, the options array,
        // answerIndex, hint and feedback. This differs from the helper's own parameter order.
        // Since most of these are Strings, Java type checking cannot catch two of them being
        // swapped, and the text would simply land in the wrong place. The 3 is the same for all
        // fifteen steps built here.
        return lesson(title, 3, teaching, example, question, options,
                answerIndex, hint, feedback);
    }

    /**
     * Builds the course on checking an online claim. The steps run from narrowing the claim, to
     * judging the publisher from outside its own site, to finding the underlying document, to
     * independent confirmation, to a scoped conclusion. The last step's correct summary keeps
     * exactly the scope of the notice in the question, Route 4 on two June weekends. The two wrong
     * options widen it to the whole summer or dismiss every mention of free buses, and answerIndex
     * 0 depends on the correct one staying first.
     */
    private static Project checkClaim() {
        // The arguments before the first step are, in order: an identifier, the subject label, a
        // title, a summary sentence, a when-to-use sentence, a source title and its link.
        return course("verify-online-claim", "Digital judgment", "Check an online claim",
                "Trace a post to its evidence and write a conclusion with the right amount of certainty.",
                "Use this before sharing a surprising headline, relying on an announcement, or citing a source for an assignment.",
                "Wineburg and McGrew’s lateral reading study",
                "https://journals.sagepub.com/doi/10.1177/016146811912101102",
                check("Make the claim checkable",
                        "Break broad wording into who, what, where, and when. Check the specific statement that would affect your decision.",
                        "A post says libraries are changing. You need to know whether your branch will close early next Wednesday.",
                        "A clip says a city bus is free now. Which question would establish whether your ride to school is free on Monday?",
                        2, "Name the route, rider group, and effective date.",
                        "A fare change can apply to a specific route, group, or date. Checking those conditions answers your exact question.",
                        "Did the clip get a lot of views?", "Does the city run buses?",
                        "Does the new fare cover my route and rider group on Monday?"),
                check("Look beyond the page",
                        "Read laterally. Open separate sources to check who publishes a site, how it is funded, and what it knows about this claim.",
                        "An unfamiliar education site calls itself independent. An external registry and reporting on its owner can give you more information about its role.",
                        "A website calling itself Transit Research Watch says a route will close. Which step helps you assess the publisher?",
                        0, "Use a source other than the site’s own description.",
                        "Checking the organization independently gives you another basis for evaluating who is making the claim.",
                        "Find independent information about who runs the site",
                        "Count how many transit stories it has published",
                        "Trust its claim because its About page calls it independent"),
                check("Find the evidence behind the headline",
                        "Follow a post’s citations to the document or dataset that can answer the specific claim. Read its date, scope, and exact wording.",
                        "A headline says every branch will close. The linked library notice is about one building during maintenance.",
                        "A screenshot says swimming access is cancelled across a city. The notice it quotes names a single pool. What would you look for next?",
                        1, "Check for an original announcement that explicitly covers the whole pool network.",
                        "A dated citywide update would answer the broader claim. The notice about one pool supports a narrower statement.",
                        "A more heavily shared copy of the screenshot",
                        "The current series of notices from the city’s pool operator",
                        "A commenter describing a pool in a different city"),
                check("Check for independent confirmation",
                        "Two accounts can repeat the same claim from one original source. Look for a source that has checked the details with separate evidence.",
                        "A blog copies a club’s post about an event. An independently maintained venue calendar can add a separate check on the date.",
                        "Two sites repeat a screenshot of a cancelled event. Which additional source helps most?",
                        2, "Find an organization in a position to confirm the schedule directly.",
                        "The venue’s own dated schedule update can independently confirm the event’s status.",
                        "A third site that embeds the same screenshot", "A comment saying the screenshot looks real",
                        "The venue’s own dated schedule update"),
                check("Share a precise conclusion",
                        "Say which part of a claim the evidence supports. Mention missing conditions so the next reader can tell what has been established.",
                        "An operator confirms a weekend test route. You can describe the named route and dates, then say you found no evidence about future weekends.",
                        "A post says all city buses are free all summer. An operator’s notice covers Route 4 on two June weekends. Which summary fits the evidence?",
                        0, "Keep the route and dates from the notice.",
                        "The notice gives a limited change for Route 4. Reporting that scope accurately gives readers a useful check before they travel.",
                        "The operator describes free travel on Route 4 for two June weekends.",
                        "The city has confirmed free buses for the summer.",
                        "There is enough evidence to dismiss every mention of free buses."));
    }

    /**
     * Builds the image-context course. The steps separate what the photo shows from what the
     * caption asserts, then cover earlier copies, matching details, page versus capture dates, and
     * a final statement the reader can verify. The second and last steps reach the same kind of
     * conclusion: an earlier verified copy shows the image predates the claimed event. The last
     * step also leaves the location open, so the wording of both should stay consistent if either
     * is edited.
     */
    private static Project traceImage() {
        // The correct answers sit at indices 1, 0, 2, 1, 0 across these five steps, so each
        // answerIndex must be read against its own option list, not assumed from a pattern.
        return course("trace-image-context", "Digital judgment", "Check an image’s context",
                "Check whether a photo supports the place, date, and event asserted in its caption.",
                "Use this when a striking image makes a post feel convincing before you know where the image came from.",
                "How the Associated Press verifies images",
                "https://www.ap.org/solutions/verify/",
                check("Separate the photo from the caption",
                        "An image can show a scene without establishing where or when it happened. Write down the caption’s specific claims so you can check each one.",
                        "A photo visibly shows water in a street. A caption adds that it happened downtown this morning.",
                        "A photo shows snow around a bus. A post says it shows your town today. Which part is visible in the image alone?",
                        1, "Pick an observation you can make without knowing the location or date.",
                        "Snow around a bus is visible. The town and date need evidence outside the caption.",
                        "The bus is in your town.", "Snow is visible around a bus.", "The photo was taken this morning."),
                check("Look for earlier copies",
                        "A reverse image search looks for the same or similar images. An earlier dated copy can show that the image already existed before a later event.",
                        "A photo posted as new in November matches a photo in an article stamped September. Compare enough details to confirm you are looking at the same image.",
                        "You confirm that a dated article from 2021 published the exact photo someone attributes to yesterday’s event. What has this established?",
                        0, "Focus on what the verified earlier publication establishes.",
                        "The photo was already published in 2021. The earlier article may also give leads about where it was taken.",
                        "The image predates yesterday’s event.", "The 2021 publication was the first one to publish it.",
                        "The articles came from the same photographer."),
                check("Check details together",
                        "Landmarks, signs, terrain, and other details can narrow the location. Require clues that fit together and compare them with a source you can check.",
                        "One bus stop name appears in several cities. Matching the road layout and a nearby building makes a location check more informative.",
                        "An image has a street name that exists in two towns. What can help you tell which town it shows?",
                        2, "Look for a combination of features with the same arrangement.",
                        "A matching junction, sign, and building arrangement give stronger evidence than a shared street name.",
                        "The caption’s comment count", "The color of the nearest parked car",
                        "A map matching the junction, sign position, and nearby buildings"),
                check("Distinguish publish and capture dates",
                        "A page usually shows when the photo was posted there. Look for a credited original caption, a dated report, or other evidence for when it was taken.",
                        "A museum can post a 1970s photo on a page updated today. The update date applies to the page.",
                        "A newspaper page shows a current update date and credits its photo as an image from its archive. Which check would best establish the photo’s date?",
                        1, "Look up information attached to the original source of the image.",
                        "The original archive entry may identify the capture date. The article update date alone records a change to the page.",
                        "Use the page’s update time.", "Look for the original caption or archive entry.",
                        "Use the date the page appeared in your feed."),
                check("Write what you can verify",
                        "State what you established and which parts remain uncertain. Missing matches leave an open question, since a search can miss an image.",
                        "If you find a prior verified publication but no clear capture location, report the prior date and leave the location open.",
                        "A photo said to show a flood today matches a verified older post. Neither post identifies the location in a way you can verify. What is the strongest conclusion?",
                        0, "The earlier publication establishes timing. Keep the location separate.",
                        "You can show that the photo predates today and say the location remains unconfirmed.",
                        "The image predates today's flood claim and its location is unconfirmed.",
                        "The image is recent and its location is confirmed.",
                        "The date and place of the original photo are established."));
    }

    /**
     * Builds the account-protection course. Its steps cover unique passwords, a second sign-in
     * check, planning recovery before a phone change, verifying an unexpected message, and a
     * combined checklist. The last step's correct option restates the first three: unique
     * password, second sign-in check and a separate recovery method. Changing the advice in an
     * earlier step therefore means revising that checklist and its feedback too.
     */
    private static Project protectAccounts() {
        // The correct answers sit at indices 2, 0, 1, 2, 1. Each wrong option contradicts a rule
        // taught in its own step, such as reusing one password or keeping the only recovery copy
        // on the device at risk.
        return course("protect-accounts", "Digital judgment", "Protect your accounts",
                "Build a password, sign-in, and recovery checklist and practice responding to a suspicious account message.",
                "Use this for email or other important accounts, especially when setting up a new phone or receiving an unexpected sign-in alert.",
                "CISA’s four ways to stay safer online",
                "https://www.cisa.gov/sites/default/files/2024-09/Secure-Our-World-4-Easy-Ways-Stay-Safe-Online-Tip-Sheet.pdf",
                check("Reduce password reuse",
                        "Use a strong, unique password for each account. A password manager can generate and keep track of separate passwords so you have fewer to memorize.",
                        "If a password reused for two services is exposed at one, replacing it with two distinct passwords reduces what that shared secret can unlock.",
                        "Two important accounts share a password. You want to reduce the effect of either service exposing it. What would you do?",
                        2, "Give each account its own strong credential.",
                        "Unique passwords keep a password exposed at one service from also being the right password at the other.",
                        "Use one longer password on both.", "Keep the same password and change one username.",
                        "Use a password manager to generate and save a different strong password for each."),
                check("Add a second sign-in check",
                        "Multifactor authentication asks for another way to confirm it is you. Open the service’s own Security settings and review the sign-in methods it supports.",
                        "A service may let you approve sign-ins with an authenticator or register a security key. Set it up through the site or app you normally use.",
                        "Where is the safest place to enable another sign-in check for an account you already use?",
                        0, "Start through a path you already trust.",
                        "Opening your usual app or known site lets you reach the real account settings directly.",
                        "The app or known site’s own Security settings",
                        "A link in an unexpected text asking you to secure your account",
                        "A form sent by an account claiming to offer support"),
                check("Plan a way back in",
                        "Before switching phones, review the account’s recovery options. If the service provides recovery codes, keep them somewhere private that you can reach without the old phone.",
                        "Keeping codes only on the phone you plan to trade in makes them hard to reach after the switch. Keep a separate private copy and check how to transfer your authenticator.",
                        "You use a phone authenticator and will trade in the phone. What should you do first?",
                        1, "Plan recovery while you can still sign in on the old device.",
                        "Check the service’s recovery and transfer steps, and verify access on the new device before giving up the old one.",
                        "Trade it in and rely on remembering the password.",
                        "Check the transfer and recovery options and test the new sign-in setup.",
                        "Place your recovery codes in a public note so you can find them later."),
                check("Verify an unexpected message",
                        "An alert can be genuine or can imitate a real service. Use an independent route to verify it before entering information or approving a request.",
                        "If an unexpected message says a payment failed, open the service’s own app or use contact information you already trust.",
                        "A message claims your email account will be locked and asks you to re-enter your password through its link. What is the safest next step?",
                        2, "Check the account directly from your usual sign-in path.",
                        "Opening the email app or known site lets you check alerts without trusting the message’s link.",
                        "Reply with part of the password so they can verify you.",
                        "Use the link if the logo looks familiar.",
                        "Open the email app or known site directly and check its security alerts."),
                check("Choose a practical checklist",
                        "Bundle the actions you can verify today. Keep one unique password per account, add a sign-in check where supported, and keep your recovery route usable.",
                        "For a new device, open the real account settings, confirm the extra sign-in check works, and store any backup codes privately away from that device.",
                        "Which checklist best prepares your main email account for a future lost phone?",
                        1, "Choose the plan that protects access and preserves a recovery option.",
                        "A separate password, a second sign-in check, and a private backup method cover access and recovery.",
                        "Reuse the same password everywhere so it is easier to remember.",
                        "Set a unique password, enable a second sign-in check, and verify a separate recovery method.",
                        "Save your only recovery copy on the device you might lose."));
    }
}
