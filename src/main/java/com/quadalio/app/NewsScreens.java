/*
 * Fetches news headlines for each enabled source on a four-thread pool, keeps the latest
 * successful edition of each source, and builds the News Brief screen with country and world
 * sections of expandable highlight cards. show() builds the widgets and calls refresh(), which
 * queues fetch() for sources that are not already loading and, unless the refresh is manual, were
 * not tried in the last 15 minutes. fetch() parses off the UI thread and then posts its result
 * back through runOnUiThread, where it updates the editions, loading and failed state, re-renders
 * the brief and runs the deck callback. The settings dialog edits a CountryDraft and writes to
 * NewsSettings only when Save is pressed. After close(), pending results and further refreshes are
 * ignored.
 */
package com.quadalio.app;

import android.app.Dialog;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParserException;

final class NewsScreens {
    /**
     * Stories and edition times are formatted with this pattern in the device's current time zone
     * (see format()).
     */
    private static final DateTimeFormatter STORY_DATE =
            DateTimeFormatter.ofPattern("d MMM \u00b7 HH:mm");
    // Minimum time between automatic fetches of one source.
    private static final long REFRESH_INTERVAL_MS = 15L * 60L * 1_000L;
    /**
     * Fill colour for whichever period button is not selected.
     */
    private static final int PERIOD_SECONDARY = 0xFF225447;
    // Limits for the feed excerpt shown in the app.
    private static final int MAX_PREVIEW_WORDS = 25;
    /**
     * A preview stops at whichever limit it reaches first.
     */
    private static final int MAX_PREVIEW_CHARS = 180;

    /**
     * Last successful edition per source. A later failed fetch does not remove it, so old
     * headlines stay visible with a "Refresh failed" note.
     */
    private final MainActivity app;
    private final NewsSettings settings;
    private final ExecutorService requests = Executors.newFixedThreadPool(4);
    private final EnumMap<NewsBrief.Source, Edition> editions = new EnumMap<>(NewsBrief.Source.class);
    /**
     * Time of the last queued fetch per source, from elapsedRealtime, so changes to the wall clock
     * do not affect the refresh interval.
     */
    private final EnumMap<NewsBrief.Source, Long> lastAttempt = new EnumMap<>(NewsBrief.Source.class);
    /**
     * Sources with a fetch queued or running. refresh() skips them, so a source gets no second
     * fetch until its result is posted back.
     */
    private final EnumSet<NewsBrief.Source> loading = EnumSet.noneOf(NewsBrief.Source.class);
    /**
     * Sources whose most recent fetch failed. The flag is cleared when that source is queued
     * again.
     */
    private final EnumSet<NewsBrief.Source> failed = EnumSet.noneOf(NewsBrief.Source.class);
    /**
     * Keys of expanded cards and lists. The set outlives the views, so renderBrief() can rebuild
     * them with the same open state.
     */
    private final Set<String> expanded = new HashSet<>();
    /**
     * Set by refreshForDeck() and run after every fetch result.
     */
    private Runnable deckChanged;

    /**
     * Country whose section is shown. It is re-read from settings in show(), after Save, and in
     * refreshForDeck() when still null.
     */
    private NewsBrief.Country country;
    private boolean weekly;
    /**
     * Set by close(). It turns refresh() and any late fetch results into no-ops.
     */
    private boolean closed;
    /**
     * These views stay null until show() builds them. Rendering checks body before using them.
     */
    private LinearLayout body;
    private LinearLayout periodControls;
    private TextView status;
    private Button refresh;

    NewsScreens(MainActivity app) {
        this.app = app;
        this.settings = new NewsSettings(app);
    }

    /**
     * enabledSources() reads country, so country is filled before refreshing. With force true, the
     * 15-minute interval is skipped.
     */
    void refreshForDeck(Runnable update, boolean force) {
        deckChanged = update;
        if (country == null) country = settings.country();
        refresh(force);
    }

    /**
     * Reads the country from settings instead of the field. Takes up to 8 stories from each loaded
     * source, using the daily window (weekly false), and mixes them into at most 20. Sources with
     * no edition yet add nothing.
     */
    List<NewsBrief.Story> deckStories() {
        NewsBrief.Country selected = settings.country();
        EnumSet<NewsBrief.Source> configured = settings.sources(selected);
        configured.addAll(settings.sources(null));
        List<List<NewsBrief.Story>> sources = new ArrayList<>();
        Instant now = Instant.now();
        for (NewsBrief.Source source : configured) {
            Edition edition = editions.get(source);
            if (edition != null) sources.add(NewsBrief.select(edition.stories, now, false, 8));
        }
        return NewsBrief.mix(sources, 20);
    }

    /**
     * True while any fetch is pending, including fetches for sources that are no longer enabled.
     */
    boolean deckLoading() {
        return !loading.isEmpty();
    }

    void show(LinearLayout content, String backLabel, Runnable back, Runnable practice) {
        LinearLayout head = app.horizontal();
        head.addView(app.action("\u2039  " + backLabel, false, back), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        View filler = new View(app);
        // The filler has weight 1, so it takes the spare width and pushes the settings icon to the
        // end of the header.
        head.addView(filler, new LinearLayout.LayoutParams(0, 0, 1));
        head.addView(app.iconAction("settings", "News settings", false, this::pickSettings),
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        app.add(content, head, 0);

        app.add(content, heading("News Brief", 32), 12);
        // Re-read on every show so the screen uses the current settings.
        country = settings.country();

        LinearLayout periodRow = app.card(0xFF113F35);
        periodRow.setPadding(app.dp(8), app.dp(8), app.dp(8), app.dp(8));
        periodControls = app.horizontal();
        app.add(periodRow, periodControls, 0);
        app.add(content, periodRow, 12);
        renderPeriods();

        LinearLayout statusRow = app.horizontal();
        status = app.label("", 14, 0xFF435C50, false);
        // A polite live region lets screen readers announce status changes without interrupting.
        status.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        statusRow.addView(status, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        refresh = app.action("Refresh", false, () -> refresh(true));
        statusRow.addView(refresh, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        app.add(content, statusRow, 8);

        body = new LinearLayout(app);
        body.setOrientation(LinearLayout.VERTICAL);
        app.add(content, body, 4);

        // A null practice action leaves out the lesson link.
        if (practice != null) {
            LinearLayout bridge = app.leadingRow("book", 0xFFD8E6D6,
                    app.titleDetail("Compare two news accounts", "Try a short lesson on checking claims"), "next");
            bridge.setPadding(app.dp(14), app.dp(12), app.dp(12), app.dp(12));
            app.pressable(bridge, 0xFFFCFDF9, 20, practice);
            app.add(content, bridge, 16);
        }
        // Runs last, because rendering needs body, status and refresh to exist already.
        refresh(false);
    }

    /**
     * Country choices go into the draft and source checkboxes change the draft's per-country sets
     * and global. settings.save() is called only by Save, and Cancel just dismisses the dialog.
     */
    private void pickSettings() {
        Dialog dialog = app.newThemedDialog();
        LinearLayout panel = app.card(0xFFFCFDF9);
        app.add(panel, heading("News settings", 24), 0);
        LinearLayout scrollable = addDialogList(panel);
        app.add(scrollable, heading("News country", 18), 0);
        // A null manual country means Automatic, which falls back to the detected country.
        CountryDraft draft = new CountryDraft(settings.manualCountry(), settings.detectedCountry());
        LinearLayout countryList = column();
        LinearLayout sourceList = column();
        // The country list stays closed until the summary button is pressed
        // and closes again after a country is chosen.
        Button countryButton = app.iconAction("explore", draft.label(), false, null);
        countryButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        app.add(scrollable, countryButton, 5);
        app.add(scrollable, countryList, 4);
        countryList.setVisibility(View.GONE);
        app.add(scrollable, sourceList, 0);

        // computeIfAbsent loads a country's sources once per dialog. Checks made for one country
        // are therefore kept when the user switches to another and back.
        Runnable refreshSources = () -> {
            countryButton.setText(draft.label());
            sourceList.removeAllViews();
            NewsBrief.Country selected = draft.country();
            EnumSet<NewsBrief.Source> local = draft.sources.computeIfAbsent(
                    selected, settings::sources);
            addSourceChoices(sourceList, selected.label + " sources", selected, local);
        };
        // Rebuilt each time the list opens, so the highlighted button matches the current
        // draft.manual.
        Runnable refreshCountries = () -> {
            countryList.removeAllViews();
            app.add(countryList, app.label("Automatic uses your mobile network or device region.",
                    14, 0xFF435C50, false), 3);
            // A null choice stands for Automatic.
            addCountryChoice(countryList, draft, null, "Automatic \u00b7 " + draft.automatic.label, refreshSources);
            for (NewsBrief.Country choice : NewsBrief.Country.values()) {
                addCountryChoice(countryList, draft, choice, choice.label, refreshSources);
            }
        };
        refreshSources.run();
        countryButton.setOnClickListener(view -> {
            if (countryList.getVisibility() == View.VISIBLE) {
                countryList.setVisibility(View.GONE);
            } else {
                refreshCountries.run();
                countryList.setVisibility(View.VISIBLE);
            }
        });

        // The world section uses null as its country key, both here and in Save.
        EnumSet<NewsBrief.Source> global = settings.sources(null);
        addSourceChoices(scrollable, "World sources", null, global);

        LinearLayout actions = app.horizontal();
        app.sideBySide(actions,
                app.action("Cancel", false, dialog::dismiss),
                app.action("Save", true, () -> {
                    // The draft map holds only the countries viewed in this dialog. global carries
                    // the world checkbox changes.
                    settings.save(draft.manual, draft.sources, global);
                    country = settings.country();
                    dialog.dismiss();
                    // Not forced: newly enabled sources are fetched, while sources tried within
                    // the interval are skipped.
                    refresh(false);
                }));
        app.add(panel, actions, 12);
        app.showThemedDialog(dialog, panel, 570);
    }

    private void addCountryChoice(LinearLayout list, CountryDraft draft,
                                  NewsBrief.Country choice, String label, Runnable refreshSources) {
        // Identity comparison. When no manual country is set, null == null, so Automatic is the
        // button shown as selected.
        boolean selected = choice == draft.manual;
        Button button = app.action(label, selected, () -> {
            draft.manual = choice;
            // Picking a country closes the list and rebuilds the source checkboxes for it.
            list.setVisibility(View.GONE);
            refreshSources.run();
        });
        button.setSelected(selected);
        app.add(list, button, 5);
    }

    private LinearLayout addDialogList(LinearLayout panel) {
        ScrollView scroll = new ScrollView(app);
        // Width -1 matches the parent. Height 0 with weight 1 lets the scroll area fill the
        // leftover panel height, which keeps the action buttons below it visible.
        scroll.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1));
        LinearLayout scrollable = column();
        scroll.addView(scrollable);
        app.add(panel, scroll, 8);
        return scrollable;
    }

    /**
     * Each checkbox adds or removes its source directly in selected, so the caller's set reflects
     * the ticks at once.
     */
    private void addSourceChoices(LinearLayout list, String label,
                                  NewsBrief.Country section, EnumSet<NewsBrief.Source> selected) {
        app.add(list, heading(label, 18), 10);
        for (NewsBrief.Source source : NewsBrief.Source.forCountry(section)) {
            CheckBox check = new CheckBox(app);
            check.setText(source.publisher + " \u00b7 " + source.edition);
            check.setTextColor(0xFF142920);
            check.setTextSize(15);
            check.setMinHeight(app.dp(48));
            check.setChecked(selected.contains(source));
            check.setOnCheckedChangeListener((button, isChecked) -> {
                if (isChecked) selected.add(source);
                else selected.remove(source);
            });
            app.add(list, check, 2);
        }
    }

    /**
     * Rebuilt whenever the period changes, so each button's colours and selected state are set
     * again.
     */
    private void renderPeriods() {
        periodControls.removeAllViews();
        app.sideBySide(periodControls,
                periodButton("today", "Today", false),
                periodButton("calendar", "This week", true));
    }

    private Button periodButton(String icon, String label, boolean forWeekly) {
        // The button is selected when its period matches the current weekly flag.
        boolean selected = forWeekly == weekly;
        Button button = app.action(label, false, null);
        button.setSelected(selected);
        // Selected: dark ink on a light fill. Unselected: white ink on the dark secondary fill.
        int ink = selected ? 0xFF244F42 : 0xFFFFFFFF;
        int fill = selected ? 0xFFD8E6D6 : PERIOD_SECONDARY;
        button.setTextColor(ink);
        // The icon keeps the choice readable without relying on color alone.
        android.graphics.drawable.Drawable image = new Icons(icon, ink);
        image.setBounds(0, 0, app.dp(18), app.dp(18));
        button.setCompoundDrawablesRelative(image, null, null, null);
        button.setCompoundDrawablePadding(app.dp(6));
        app.pressable(button, fill, 14, () -> setWeekly(forWeekly));
        return button;
    }

    /**
     * Tapping the current period does nothing. Switching periods re-renders the same editions with
     * a different time window, without fetching again.
     */
    private void setWeekly(boolean enabled) {
        if (weekly == enabled) return;
        weekly = enabled;
        renderPeriods();
        renderBrief();
    }

    /**
     * The enabled set is the union of the current country's sources and the world sources.
     */
    private EnumSet<NewsBrief.Source> enabledSources() {
        EnumSet<NewsBrief.Source> sources = settings.sources(country);
        sources.addAll(settings.sources(null));
        return sources;
    }

    /**
     * manual is true only for the Refresh button and forced deck refreshes.
     */
    private void refresh(boolean manual) {
        if (closed) return;
        long now = SystemClock.elapsedRealtime();
        EnumSet<NewsBrief.Source> toFetch = enabledSources();
        toFetch.removeAll(loading);
        // Example: last attempt at 0 and an automatic refresh at 10 minutes gives 600,000 <
        // 900,000, so the source is skipped. At 16 minutes it is fetched again.
        if (!manual) toFetch.removeIf(source -> {
            Long last = lastAttempt.get(source);
            return last != null && now - last < REFRESH_INTERVAL_MS;
        });
        // Marked as loading before rendering, so the status lines show "Loading" and the button
        // shows "Refreshing…".
        loading.addAll(toFetch);
        failed.removeAll(toFetch);
        if (body != null && body.isAttachedToWindow()) renderBrief();
        for (NewsBrief.Source source : toFetch) {
            // The time is recorded when the fetch is queued, not when it succeeds. A failed source
            // therefore also waits the full interval before an automatic retry.
            lastAttempt.put(source, now);
            // Sources are fetched in parallel and each result is shown as it arrives.
            requests.execute(() -> fetch(source));
        }
    }

    /**
     * Runs on a pool thread. IOException, XmlPullParserException and SecurityException become a
     * null result; other exceptions are not caught here.
     */
    private void fetch(NewsBrief.Source source) {
        Edition loaded;
        try {
            loaded = new Edition(NewsBrief.fetch(source), Instant.now());
        } catch (IOException | XmlPullParserException | SecurityException ignored) {
            loaded = null;
        }
        // An effectively final copy so the UI-thread lambda can capture it.
        final Edition result = loaded;
        app.runOnUiThread(() -> {
            // Results that arrive after close() are dropped.
            if (closed) return;
            loading.remove(source);
            // On failure the previous edition, if any, is kept and shown as stale.
            if (result == null) failed.add(source);
            else editions.put(source, result);
            if (body != null && body.isAttachedToWindow()) renderBrief();
            if (deckChanged != null) deckChanged.run();
        });
    }

    /**
     * Clears the body and rebuilds it completely each time. The expanded keys bring back which
     * cards were open.
     */
    private void renderBrief() {
        EnumSet<NewsBrief.Source> sources = enabledSources();
        // Only enabled sources count as busy. Refresh is disabled while any of them loads, or when
        // none is enabled.
        boolean busy = !Collections.disjoint(loading, sources);
        refresh.setEnabled(!busy && !sources.isEmpty());
        refresh.setText(busy ? "Refreshing\u2026" : "Refresh");
        status.setText(weekly ? "Past seven days" : "Past 24 hours");

        body.removeAllViews();
        Instant now = Instant.now();
        showSection(country.label + " news", settings.sources(country), now);
        showSection("World news", settings.sources(null), now);
    }

    private void showSection(String title, EnumSet<NewsBrief.Source> sources, Instant now) {
        app.add(body, heading(title, 22), 12);
        if (sources.isEmpty()) {
            app.add(body, app.label("Choose a source to see headlines here.", 14, 0xFF435C50, false), 5);
            return;
        }

        List<List<NewsBrief.Story>> lists = new ArrayList<>();
        int boundedTotal = 0;
        NewsBrief.Story summary = null;
        for (NewsBrief.Source source : sources) {
            Edition edition = editions.get(source);
            // Each source gets its own status line, even when it has no edition yet.
            app.add(body, app.label(editionStatus(source, edition), 13, 0xFF435C50, false), 3);
            if (edition == null) continue;
            // Passing the list size as the limit means no cap; only the day or week window filters
            // the stories.
            List<NewsBrief.Story> selected = NewsBrief.select(
                    edition.stories, now, weekly, edition.stories.size());
            // In weekly mode, the first YLE weekly roundup becomes the recap card and is removed
            // from the normal stories.
            if (weekly && source == NewsBrief.Source.YLE) {
                NewsBrief.Story found = findRoundup(selected);
                if (found != null) {
                    summary = found;
                    selected.remove(found);
                }
            }
            lists.add(selected);
            // The sum of all list sizes is passed to mix() as its limit, so no story is cut.
            boundedTotal += selected.size();
        }
        List<NewsBrief.Story> merged = NewsBrief.mix(lists, boundedTotal);
        // The "no headlines" note appears only when at least one source has an edition and none of
        // this section's sources is still loading. Otherwise the status lines explain the empty
        // section.
        if (merged.isEmpty() && summary == null && !lists.isEmpty() && Collections.disjoint(sources, loading)) {
            app.add(body, app.label(weekly
                            ? "No headlines from the past seven days."
                            : "No headlines from the past 24 hours. Try This week.",
                    14, 0xFF435C50, false), 6);
        }
        if (merged.isEmpty() && summary == null) return;
        app.add(body, heading("Key stories", 16), 10);
        // For example "week/World news/". It keeps expansion state separate per period and
        // section.
        String sectionKey = (weekly ? "week/" : "day/") + title + "/";
        if (summary != null) {
            app.add(body, highlightCard(new NewsBrief.Highlight(summary), true, sectionKey), 6);
        }
        // Up to 5 highlights per week or 3 per day, drawn from the mixed stories.
        List<NewsBrief.Highlight> highlights = NewsBrief.highlights(merged, weekly ? 5 : 3);
        // Stories already shown in a highlight are left out of the extra headlines.
        Set<NewsBrief.Story> consumed = new HashSet<>();
        for (NewsBrief.Highlight highlight : highlights) {
            consumed.addAll(highlight.reports);
            app.add(body, highlightCard(highlight, false, sectionKey), 6);
        }
        // Removal relies on Story equality, the same as the HashSet above.
        merged.removeAll(consumed);
        if (!merged.isEmpty()) addMoreHeadlines(merged, sectionKey);
    }

    /**
     * No edition: loading or unavailable. Edition with a failed last fetch: stale with its time.
     * Otherwise: updated with its time.
     */
    private String editionStatus(NewsBrief.Source source, Edition edition) {
        String publisher = source.publisher + " \u00b7 ";
        if (edition == null) {
            return publisher + (loading.contains(source)
                    ? "Loading headlines\u2026" : "Headlines unavailable. Try Refresh.");
        }
        String when = format(edition.retrieved);
        if (failed.contains(source)) return publisher + "Refresh failed \u00b7 Showing " + when;
        return publisher + "Updated " + when;
    }

    /**
     * The recap card uses the tinted fill. Its kicker adds "Weekly recap" and, when more than one
     * publisher reported the story, the outlet count.
     */
    private View highlightCard(NewsBrief.Highlight highlight, boolean summary, String sectionKey) {
        int base = summary ? 0xFFD8E6D6 : 0xFFFCFDF9;
        LinearLayout card = app.card(base);
        card.setPadding(app.dp(12), app.dp(6), app.dp(12), app.dp(6));
        LinearLayout row = app.horizontal();
        row.setPadding(app.dp(4), app.dp(8), app.dp(4), app.dp(8));
        LinearLayout text = column();
        NewsBrief.Story lead = highlight.lead;
        String kicker = storyCredit(lead);
        if (summary) kicker += " \u00B7 Weekly recap";
        if (highlight.publishers.size() > 1) {
            kicker += " \u00B7 " + highlight.publishers.size() + " outlets";
        }
        app.add(text, app.label(kicker, 13, 0xFF244F42, true), 0);
        app.add(text, app.label(lead.title, 17, 0xFF142920, true), 3);
        row.addView(text, new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        ImageView chevron = new ImageView(app);
        chevron.setImageDrawable(new Icons("next", 0xFF244F42));
        // Hidden from screen readers because the row's description already says whether it is
        // open.
        chevron.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        LinearLayout.LayoutParams chevronParams = new LinearLayout.LayoutParams(
                app.dp(18), app.dp(18));
        chevronParams.setMarginStart(app.dp(10));
        row.addView(chevron, chevronParams);
        app.add(card, row, 0);
        LinearLayout detail = column();
        detail.setPadding(app.dp(4), 0, app.dp(4), app.dp(6));
        app.add(card, detail, 3);
        // The key includes the section, so the same story expands separately
        // in each section and period.
        String storyKey = sectionKey + NewsBrief.articleKey(lead);
        Runnable render = () -> {
            boolean open = expanded.contains(storyKey);
            if (open && detail.getChildCount() == 0) addHighlightDetail(detail, highlight);
            detail.setVisibility(open ? View.VISIBLE : View.GONE);
            // The same chevron is rotated -90° when open and 90° when closed.
            chevron.setRotation(open ? -90 : 90);
            row.setContentDescription(lead.title + ". " + storyCredit(lead)
                    + (open ? ". Collapse details." : ". Expand details."));
        };
        // Details are built only when the card is first expanded.
        app.pressable(row, base, 14, () -> {
            // add() returns false if the key was already there, so the same call works as a
            // toggle.
            if (!expanded.add(storyKey)) expanded.remove(storyKey);
            render.run();
        });
        render.run();
        return card;
    }

    /**
     * Shows the lead's excerpt and a link, then reports at indexes 1 to 3 as related links. With 6
     * reports, that means indexes 1, 2 and 3.
     */
    private void addHighlightDetail(LinearLayout detail, NewsBrief.Highlight highlight) {
        NewsBrief.Story lead = highlight.lead;
        addPreview(detail, lead);
        app.add(detail, app.action("Read at " + lead.source.publisher + " \u2197", false,
                () -> app.openResource(lead.url)), 5);
        boolean previewAdded = false;
        for (int index = 1; index < Math.min(4, highlight.reports.size()); index++) {
            NewsBrief.Story report = highlight.reports.get(index);
            if (index == 1) app.add(detail, heading("Related reports", 15), 10);
            app.add(detail, headlineLink(report), 5);
            // At most one more excerpt, taken from a report on a different host.
            if (!previewAdded && !report.source.articleHost.equals(lead.source.articleHost)) {
                // previewAdded becomes true only when an excerpt was actually added. A report with
                // an empty description lets a later one try.
                previewAdded = addPreview(detail, report);
            }
        }
    }

    /**
     * Returns whether an excerpt was added. Nothing is added when the cleaned description is
     * empty.
     */
    private boolean addPreview(LinearLayout detail, NewsBrief.Story story) {
        String preview = preview(story.description);
        if (preview.isEmpty()) return false;
        String credit = story.source.publisher + " \u00b7 Feed excerpt";
        if (!story.author.isEmpty()) credit += " \u00b7 " + story.author;
        app.add(detail, app.label(credit, 12, 0xFF435C50, true), 4);
        app.add(detail, app.label(preview, 15, 0xFF142920, false), 3);
        return true;
    }

    static String preview(String description) {
        if (description.isEmpty()) return "";
        // HTML becomes plain text. Object-replacement characters left by images are removed and
        // runs of whitespace collapse to single spaces.
        String plain = Html.fromHtml(description, Html.FROM_HTML_MODE_COMPACT)
                .toString()
                .replace("\uFFFC", "")
                .replaceAll("\\s+", " ")
                .trim()
                // Drop a trailing "Continue reading" or "Read more" prompt.
                .replaceFirst("(?i)\\s+(?:Continue reading|Read more)[. \u2026]*$", "");
        StringBuilder preview = new StringBuilder();
        int words = 0;
        // Each next length counts the separating space. If the very first word is over 180
        // characters, nothing is kept and the result is empty.
        for (String word : plain.split(" ")) {
            int nextLength = preview.length() + word.length() + (words == 0 ? 0 : 1);
            if (words == MAX_PREVIEW_WORDS || nextLength > MAX_PREVIEW_CHARS) break;
            if (words > 0) preview.append(' ');
            preview.append(word);
            words++;
        }
        // Adds an ellipsis only when words were dropped. Example: 30 short words stop at 25 and
        // end with "…".
        if (words > 0 && words < plain.split(" ").length) preview.append('\u2026');
        return preview.toString();
    }

    /**
     * The list is built only on first expansion and capped at 18 headlines per week or 10 per day.
     */
    private void addMoreHeadlines(List<NewsBrief.Story> stories, String sectionKey) {
        String storyKey = sectionKey + "headlines";
        LinearLayout more = column();
        Button button = app.iconAction("news", "More headlines", false, null);
        Runnable render = () -> {
            boolean open = expanded.contains(storyKey);
            if (open && more.getChildCount() == 0) {
                int limit = weekly ? 18 : 10;
                // stories is the merged list after highlight stories were removed. The cap is
                // applied on the first expansion.
                for (NewsBrief.Story story : stories.subList(0, Math.min(limit, stories.size()))) {
                    app.add(more, headlineLink(story), 6);
                }
            }
            more.setVisibility(open ? View.VISIBLE : View.GONE);
            button.setText(open ? "Hide more headlines" : "More headlines");
        };
        button.setOnClickListener(view -> {
            if (!expanded.add(storyKey)) expanded.remove(storyKey);
            render.run();
        });
        app.add(body, button, 8);
        app.add(body, more, 0);
        render.run();
    }

    private View headlineLink(NewsBrief.Story story) {
        LinearLayout row = app.leadingRow("news", 0xFFD8E6D6,
                app.titleDetail(story.title, storyCredit(story)), "next");
        row.setPadding(app.dp(10), app.dp(9), app.dp(10), app.dp(9));
        app.pressable(row, 0xFFFCFDF9, 14, () -> app.openResource(story.url));
        return row;
    }

    /**
     * Publisher and publication time, formatted in the device's time zone.
     */
    private static String storyCredit(NewsBrief.Story story) {
        return story.source.publisher + " \u00B7 " + format(story.published);
    }

    private LinearLayout column() {
        LinearLayout view = new LinearLayout(app);
        view.setOrientation(LinearLayout.VERTICAL);
        return view;
    }

    private TextView heading(String text, int sp) {
        TextView view = app.label(text, sp, 0xFF142920, true);
        // setAccessibilityHeading exists only from API 28, so older devices get a plain label.
        if (Build.VERSION.SDK_INT >= 28) view.setAccessibilityHeading(true);
        return view;
    }

    /**
     * Returns the first weekly roundup in list order, or null if there is none.
     */
    private static NewsBrief.Story findRoundup(List<NewsBrief.Story> stories) {
        for (NewsBrief.Story story : stories) if (story.isWeeklyRoundup()) return story;
        return null;
    }

    /**
     * One successful fetch. retrieved is the time shown in the source's status line.
     */
    private static final class Edition {
        final List<NewsBrief.Story> stories;
        final Instant retrieved;

        Edition(List<NewsBrief.Story> stories, Instant retrieved) {
            this.stories = stories;
            this.retrieved = retrieved;
        }
    }

    /**
     * Dialog-only copy of the country choice and of per-country source sets, so nothing is
     * persisted before Save.
     */
    private static final class CountryDraft {
        final NewsBrief.Country automatic;
        final EnumMap<NewsBrief.Country, EnumSet<NewsBrief.Source>> sources =
                new EnumMap<>(NewsBrief.Country.class);
        NewsBrief.Country manual;

        CountryDraft(NewsBrief.Country manual, NewsBrief.Country automatic) {
            this.manual = manual;
            this.automatic = automatic;
        }

        NewsBrief.Country country() {
            return manual == null ? automatic : manual;
        }

        String label() {
            return manual == null ? "Automatic \u00b7 " + automatic.label : manual.label;
        }
    }

    private static String format(Instant instant) {
        return STORY_DATE.withZone(ZoneId.systemDefault()).format(instant);
    }

    /**
     * shutdownNow interrupts fetches in progress. Together with closed, this means no result
     * touches the views after closing.
     */
    void close() {
        closed = true;
        requests.shutdownNow();
        editions.clear();
        body = null;
    }
}
