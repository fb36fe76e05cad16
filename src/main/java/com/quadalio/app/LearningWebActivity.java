/*
 * Shows one learning resource (a web page, a page with a video, or a video in a bundled player
 * page) inside a WebView, tracks the time spent on it, and handles hand-off to an outside browser
 * with a review screen on return. onCreate reads the resource and builds the progress, timer and
 * video clocks, then either builds the player or leaves the screen empty so onResume can show the
 * review for a matching pending external session. A main-thread heartbeat every SAMPLE_MS reads
 * video playback through JavaScript, probes game pages for a score and refreshes the status line.
 * The ready, started and pageFailed flags gate all timing. Page time counts only after a touch on
 * a ready page, and a load that never becomes ready shows a problem panel after LOAD_TIMEOUT.
 */
package com.quadalio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every path after onCreate assumes resource is non-null; when the intent carries no usable
 * resource the activity finishes before timer is created, and later callbacks return early on a
 * null timer.
 */
public final class LearningWebActivity extends Activity {
    /**
     * Intent extra key for the resource bundle; open() writes it and onCreate reads it back
     * through LearningResource.fromBundle.
     */
    private static final String REQUEST = "learning_resource";
    /**
     * SAMPLE_MS is the heartbeat period; LOAD_TIMEOUT is how long a load may stay not-ready before
     * the slow-load message appears, re-armed by loadPage and by each onResume while not ready.
     */
    private static final long SAMPLE_MS = 850, LOAD_TIMEOUT = 22_000;
    /**
     * Runs in the page and picks the first player element, or else the first visible video; it
     * returns null when none exists, which readPlayback ignores. A window-level WeakMap attaches
     * one seeking listener per element, so the seek count survives between samples. State 0 means
     * ended, 1 means playing with enough data (readyState at least 3) and not seeking, 2 means
     * anything else.
     */
    private static final String PAGE_VIDEO_SAMPLE =
        "(() => {"
            + "const v=document.querySelector('mux-player')||[...document.querySelectorAll('video,mux-player')]"
            + ".find(x=>x.offsetWidth>0&&x.offsetHeight>0);if(!v)return null;"
            + "const ready=v.readyState>=1||(v.localName==='mux-player'&&Number.isFinite(v.currentTime));"
            + "const playing=!v.paused&&v.readyState>=3;"
            + "const players=window.freshScrollPlayers||(window.freshScrollPlayers=new WeakMap());"
            + "if(!players.has(v)){const seeks={count:0};players.set(v,seeks);"
            + "v.addEventListener('seeking',()=>seeks.count++);}"
            + "return {ready,error:v.error?1:0,seeks:players.get(v).count,"
            + "state:v.ended?0:playing&&!v.seeking?1:2,position:v.currentTime,"
            + "rate:v.playbackRate};})()"
        ,
        PAGE_PLAYERS = "document.querySelectorAll('video,mux-player')";
    /**
     * ARGB colors with full alpha: the page background, the duration panel and the problem panel.
     */
    private static final int PAPER = 0xffedf1e8, GREEN_SURFACE = 0xffe0f2e5, WARNING_SURFACE = 0xfffaedd4;

    /**
     * Builds an explicit intent for this activity with the resource serialized into the REQUEST
     * extra; the caller starts it.
     */
    static Intent open(Context context, LearningResource resource) {
        return new Intent(context, LearningWebActivity.class)
            .putExtra(REQUEST, resource.toBundle());
    }

    /**
     * Every delayed task (tick, timeout and the account-tab launch) goes through this handler, so
     * onDestroy can drop them all at once.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Kept as fields because removeCallbacks matches by identity; a fresh method reference at each
     * call would never match the pending one.
     */
    private final Runnable tick = this::heartbeat;
    private final Runnable timeout = this::loadTimedOut;
    private LearningResource resource;
    private LearningProgress progress;
    private LearningTimer timer;
    private WebView web;
    private FrameLayout root;
    private FrameLayout webSlot;
    private TextView status;
    private LinearLayout problem;
    private TextView problemText;
    /**
     * Non-null only while a fullscreen view from VideoChrome is attached on top of root; the
     * callback must be told when that view goes away.
     */
    private View fullVideo;
    private WebChromeClient.CustomViewCallback fullVideoCallback;
    /**
     * Exists only while the review screen is shown; enteredMinutes and adjustMinutes read it.
     */
    private EditText reviewMinutes;
    /**
     * Non-null while the review screen is up; heartbeat, readPlayback and loadTimedOut all stand
     * down while it is set.
     */
    private ExternalLearningSession review;
    /**
     * Mirrors onResume/onPause and is one of the conditions in activeWindow.
     */
    private boolean resumed;
    /**
     * Yes/No answer on the review screen, saved across recreation along with savedMinutes.
     */
    private boolean reviewDone;
    private String savedMinutes;
    private PowerManager power;
    private KeyguardManager keyguard;
    private boolean focused;
    /**
     * True once the page finished without a challenge title or the video reported itself ready;
     * displayProblem and each new page start clear it.
     */
    private boolean ready;
    /**
     * Page clock armed by a touch on a ready non-video page; cleared by disarmPageClock.
     */
    private boolean started;
    /**
     * Ensures a video is marked done at most once, even across recreation.
     */
    private boolean countedEnd;
    /**
     * Page time the timer has reported so far; the status line adds the video clock's watched time
     * to it.
     */
    private long sessionMillis;
    /**
     * Last playback position in seconds, or -1 if none was seen; loadYouTube restarts the video
     * from it.
     */
    private double lastPosition = -1;
    /**
     * True while a playback sample is in flight, so the heartbeat never stacks a second
     * evaluateJavascript call.
     */
    private boolean sampling;
    /**
     * Last seek count from the page; any change resets the video clock.
     */
    private int lastSeek;
    private VideoWatchClock videoClock;
    private DailyGames games;
    private GameBrowser gameBrowser;
    private AlertDialog browserAccountPrompt;
    private boolean launchAccountTab;
    /**
     * Day the current page was loaded; results are probed and scores suggested only for this day.
     */
    private LocalDate gameDay;
    /**
     * Score read from a KRILLION page, offered to the result editor but never saved automatically.
     */
    private Integer suggestedGameScore;
    /**
     * elapsedRealtime before which checkGameResult does nothing.
     */
    private long nextResultCheck;
    private Button gameComplete;

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        resource = LearningResource.fromBundle(getIntent().getBundleExtra(REQUEST));
        if (resource == null) { finish(); return; }
        progress = new LearningProgress(this);
        // The timer reports elapsed page time through this callback, which stores it per activity
        // and day and also feeds the status total.
        timer = new LearningTimer(this, (id, day, millis) -> {
            progress.recordLearningTime(id, day, millis);
            sessionMillis += millis;
        });
        games = new DailyGames(this);
        gameBrowser = new GameBrowser(this);
        gameDay = LocalDate.now();
        // Video watch time is recorded straight into progress, apart from sessionMillis.
        videoClock = new VideoWatchClock(resource.activityId, progress::recordLearningTime);
        power = getSystemService(PowerManager.class);
        keyguard = getSystemService(KeyguardManager.class);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Restores session counters and review answers kept by onSaveInstanceState; the page state
        // bundle is passed to showPlayer separately.
        if (saved != null) {
            sessionMillis = saved.getLong("sessionMillis");
            lastPosition = saved.getDouble("position", -1);
            countedEnd = saved.getBoolean("countedEnd");
            savedMinutes = saved.getString("minutes");
            reviewDone = saved.getBoolean("reviewDone");
        }
        // A pending external session for this same resource means the user is coming back from the
        // browser; the player is not built, and onResume shows the review instead.
        if (pendingResource() != null) return;
        // Only on first creation: games set to use a browser account get the player UI without a
        // page load, and onResume then opens the account tab.
        launchAccountTab = saved == null && resource.game() != null
            && gameBrowser.usesBrowserAccount(resource.game());
        showPlayer(saved == null ? null : saved.getBundle("pageState"), !launchAccountTab);
    }

    /**
     * Returns the stored pending session only when it belongs to this resource's activity id, so
     * sessions started for other resources are ignored here.
     */
    private ExternalLearningSession pendingResource() {
        ExternalLearningSession pending = ExternalLearningSession.pending(this);
        return pending != null && pending.resource.activityId.equals(resource.activityId)
            ? pending : null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null timer means onCreate finished early, so there is nothing to resume.
        if (timer == null) return;
        resumed = true;
        ExternalLearningSession external = pendingResource();
        if (external != null) {
            // The review is built only once; a later resume with the review already showing
            // changes nothing.
            if (review == null) showReview(external.onReturn(this));
            return;
        }
        if (launchAccountTab) {
            launchAccountTab = false;
            // Posted so the browser opens after resume completes; the flags are checked again
            // because the activity may pause or show the review before this runs.
            main.post(() -> {
                if (resumed && review == null) openExternal(true);
            });
        }
        if (web != null) web.onResume();
        timer.setResumed(true);
        timer.setWindowFocused(hasWindowFocus());
        updateGameCompletion();
        // onPause removed the timeout, so a load still not ready gets a fresh full LOAD_TIMEOUT.
        if (!ready) {
            main.removeCallbacks(timeout);
            main.postDelayed(timeout, LOAD_TIMEOUT);
        }
        // Restarts the heartbeat loop, which stops whenever the activity is paused.
        heartbeat();
    }

    @Override
    protected void onPause() {
        // Cleared first so any heartbeat or callback that runs during teardown sees the activity
        // as inactive.
        resumed = false;
        main.removeCallbacks(tick);
        main.removeCallbacks(timeout);
        if (timer != null) {
            timer.setResumed(false);
            disarmPageClock();
        }
        // Pauses media in the page and resets the video clock, so nothing plays or counts in the
        // background.
        stopPlayback();
        if (web != null) web.onPause();
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        focused = hasFocus;
        if (timer != null) timer.setWindowFocused(hasFocus);
        // Losing focus disarms the page clock and resets the video clock; page time then needs a
        // new touch to restart.
        if (!hasFocus && videoClock != null) {
            disarmPageClock();
            videoClock.reset();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Interactions count only after a touch on the ready page armed the clock and while the
        // WebView holds focus, so touches on the toolbar or buttons do not extend page time.
        if (started && ready && web != null && web.hasFocus()) {
            timer.interact();
        }
    }

    /**
     * Clears the touch-armed flag and detaches the timer; the next ACTION_DOWN on a ready page
     * re-arms both.
     */
    private void disarmPageClock() {
        started = false;
        timer.setActivity(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Runs before sessionMillis is read, so time the timer reports through its onCreate
        // callback is included in the saved total.
        if (timer != null) timer.checkpoint();
        // Saves page and video time together; the recreated activity starts a new VideoWatchClock,
        // so the restored sessionMillis already holds the earlier watch time.
        out.putLong("sessionMillis", sessionMillis + (videoClock == null ? 0 : videoClock.watched()));
        out.putDouble("position", lastPosition);
        out.putBoolean("countedEnd", countedEnd);
        out.putBoolean("reviewDone", reviewDone);
        if (reviewMinutes != null) out.putString("minutes", reviewMinutes.getText().toString());
        // WebView state is kept only for plain pages that finished loading; saveState returns null
        // on failure, and then no bundle is stored and the page reloads from its URL.
        if (web != null && resource.format == LearningResource.Format.PAGE && ready) {
            Bundle pageState = new Bundle();
            if (web.saveState(pageState) != null) out.putBundle("pageState", pageState);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the heartbeat, the timeout and any pending account-tab launch before the views go
        // away.
        main.removeCallbacksAndMessages(null);
        if (timer != null) timer.close();
        // Dismissed here so the dialog does not outlive its window.
        if (browserAccountPrompt != null) browserAccountPrompt.dismiss();
        destroyWeb();
        super.onDestroy();
    }

    @SuppressWarnings("MissingSuperCall")
    @Override
    public void onBackPressed() {
        // Order matters: leave fullscreen video first, then a review is skipped (clearing its
        // session), and only otherwise does the activity close.
        if (fullVideo != null) closeFullVideo();
        else if (review != null) skipReview();
        else finish();
    }

    /**
     * Builds a column of top bar, status line, web slot with weight 1, a hidden problem panel and,
     * for games, complete and log buttons. In the layout params, -1 means match parent and -2
     * means wrap content.
     */
    private void showPlayer(Bundle pageState, boolean loadPage) {
        LinearLayout screen = column();
        screen.setBackgroundColor(PAPER);

        LinearLayout top = row();
        top.setPadding(dp(13), dp(6), dp(13), dp(6));
        top.addView(button("‹ Back", false, this::onBackPressed),
            new LinearLayout.LayoutParams(-2, -2));
        TextView title = label(resource.title, 19, 0xff142920, true);
        LinearLayout.LayoutParams titleParams =
            new LinearLayout.LayoutParams(0, -2, 1);
        titleParams.setMarginStart(dp(11));
        top.addView(title, titleParams);
        Button menu = button("⋯", false, null);
        menu.setContentDescription("Resource options");
        // The popup is rebuilt on every tap, so its items reflect the current browser-account and
        // ad settings for the game.
        menu.setOnClickListener(view -> {
            PopupMenu popup = new PopupMenu(this, menu);
            popup.getMenu().add("Reload here").setOnMenuItemClickListener(item -> {
                loadPage(null);
                return true;
            });
            popup.getMenu().add("Open in browser").setOnMenuItemClickListener(item -> {
                openExternal();
                return true;
            });
            DailyGames.Game game = resource.game();
            if (game != null) {
                if (gameBrowser.usesBrowserAccount(game)) {
                    // Switches the game back to in-app play and reloads here.
                    popup.getMenu().add("Play in Fresh Scroll").setOnMenuItemClickListener(item -> {
                        gameBrowser.useBrowserAccount(game, false);
                        loadPage(null);
                        return true;
                    });
                } else {
                    popup.getMenu().add("Use browser account").setOnMenuItemClickListener(item -> {
                        offerBrowserAccount();
                        return true;
                    });
                }
                // item.isChecked() is still the old state, so its negation is the new setting; the
                // reload is needed because PageClient captures reduceAds when it is built.
                popup.getMenu().add("Reduce Google ads").setCheckable(true)
                    .setChecked(gameBrowser.reducesAds(game))
                    .setOnMenuItemClickListener(item -> {
                        gameBrowser.reduceAds(game, !item.isChecked());
                        loadPage(null);
                        return true;
                    });
            }
            popup.show();
        });
        top.addView(menu, new LinearLayout.LayoutParams(dp(48), -2));
        screen.addView(top);

        status = label("Loading…", 13, 0xff435c50, true);
        status.setPadding(dp(16), dp(7), dp(16), dp(9));
        screen.addView(status);

        webSlot = new FrameLayout(this);
        screen.addView(webSlot, new LinearLayout.LayoutParams(-1, 0, 1));

        problem = column();
        problem.setPadding(dp(13), dp(10), dp(13), dp(10));
        problem.setBackgroundColor(WARNING_SURFACE);
        problemText = label("", 14, 0xff142920, false);
        problem.addView(problemText);
        LinearLayout answers = row();
        pair(answers,
            button("Try again", false, () -> loadPage(null)),
            button("Open in browser", true, this::openExternal));
        add(problem, answers, 8);
        problem.setVisibility(View.GONE);
        screen.addView(problem);

        if (resource.game() != null) {
            DailyGames.Game archivedGame = resource.game();
            // Toggles today's completion. Marking complete first flushes the timer, then passes
            // today's tracked time for the game (0 if none) to finishTimedPuzzle and stops the
            // page clock.
            gameComplete = button("", false, () -> {
                if (games.doneToday(archivedGame)) {
                    games.setDoneToday(archivedGame, false);
                } else {
                    timer.checkpoint();
                    long tracked = progress.timeHistory().activity(archivedGame.activityId())
                        .getOrDefault(LocalDate.now(), 0L);
                    games.finishTimedPuzzle(archivedGame, tracked);
                    disarmPageClock();
                }
                updateGameCompletion();
            });
            Button log = button("Log result", false, () -> {
                timer.checkpoint();
                LocalDate day = LocalDate.now();
                long tracked = progress.timeHistory().activity(archivedGame.activityId())
                    .getOrDefault(day, 0L);
                // The page's KRILLION score is offered only if the page was loaded today; after
                // midnight the log starts empty.
                Integer suggested = day.equals(gameDay) ? suggestedGameScore : null;
                GameResults.edit(this, games, archivedGame, day, tracked, suggested,
                    this::updateGameCompletion);
            });
            LinearLayout actions = row();
            pair(actions, gameComplete, log);
            LinearLayout.LayoutParams actionsParams = new LinearLayout.LayoutParams(-1, -2);
            actionsParams.setMargins(dp(13), dp(9), dp(13), dp(9));
            screen.addView(actions, actionsParams);
            updateGameCompletion();
        }

        showRoot(screen);
        // With loadPage false the WebView is never created; heartbeat sees a null web and stays
        // idle until the user returns.
        if (loadPage) loadPage(pageState);
        else status.setText("Opening your browser account…");
    }

    private void loadPage(Bundle pageState) {
        // Each load uses a new WebView and resets all per-page state; callbacks compare their view
        // with web to ignore anything from the destroyed one.
        destroyWeb();
        ready = false;
        pageFailed = false;
        gameDay = LocalDate.now();
        suggestedGameScore = null;
        disarmPageClock();
        sampling = false;
        lastSeek = 0;
        videoClock.reset();
        problem.setVisibility(View.GONE);
        status.setText("Loading…");
        web = new WebView(this);
        web.setBackgroundColor(PAPER);
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The page can't read local files or content providers, http subresources are refused on
        // https pages, and media needs a user gesture to start.
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setMediaPlaybackRequiresUserGesture(true);
        settings.setSupportMultipleWindows(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        if (resource.format == LearningResource.Format.YOUTUBE) {
            // Third-party cookies are enabled only for the YOUTUBE format, whose player page is
            // loaded from a local origin.
            CookieManager.getInstance().setAcceptThirdPartyCookies(web, true);
        }
        DailyGames.Game game = resource.game();
        // The ad setting is fixed for this client; changing it needs a new load.
        web.setWebViewClient(new PageClient(game != null && gameBrowser.reducesAds(game)));
        web.setWebChromeClient(new VideoChrome());
        // Returns false so the WebView still handles every touch. On a ready non-video page, each
        // ACTION_DOWN arms the page clock and counts as an interaction.
        web.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                    && ready && !resource.isVideo()) {
                started = true;
                timer.setActivity(resource.activityId);
                timer.interact();
            }
            return false;
        });
        webSlot.addView(web, new FrameLayout.LayoutParams(-1, -1));
        // The timeout starts from this load, and the heartbeat is posted so sampling begins
        // without waiting for onResume.
        main.removeCallbacks(timeout);
        main.postDelayed(timeout, LOAD_TIMEOUT);
        main.post(tick);
        // restoreState returns null on failure, which falls through to a fresh load.
        if (pageState != null && web.restoreState(pageState) != null) return;
        if (resource.format == LearningResource.Format.YOUTUBE) loadYouTube();
        else web.loadUrl(resource.url);
    }

    private void loadYouTube() {
        // Reads the bundled player page into memory and fills its placeholders before loading it.
        try (InputStream input = getAssets().open("learning-video.html");
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            for (int read; (read = input.read(buffer)) != -1;) output.write(buffer, 0, read);
            // A seen position wins over the resource start and is truncated to whole seconds; for
            // example 125.7 becomes 125.
            int start = lastPosition >= 0 ? (int) lastPosition : resource.startSeconds;
            String html = new String(output.toByteArray(), StandardCharsets.UTF_8)
                .replace("__VIDEO_ID__", resource.videoId)
                .replace("__START_SECONDS__", Integer.toString(start));
            // The base URL is https plus the package name plus a slash, which is the only URL
            // canNavigate accepts for this format.
            web.loadDataWithBaseURL(playerOrigin() + "/", html, "text/html", "UTF-8", null);
        } catch (IOException e) {
            showFailure("The video player couldn’t open.");
        }
    }

    private String playerOrigin() {
        return "https://" + getPackageName();
    }

    /**
     * Runs every SAMPLE_MS. When it returns early it does not reschedule; onResume or loadPage
     * starts the loop again.
     */
    private void heartbeat() {
        // Removes any queued tick first, so direct calls from onResume do not leave two loops
        // running.
        main.removeCallbacks(tick);
        if (!resumed || review != null || web == null) return;
        // Samples video only while the window is active and no earlier sample is still pending.
        if (resource.isVideo() && activeWindow() && !sampling) readPlayback();
        if (ready && started && activeWindow() && resource.game() != null) checkGameResult();
        // Status shows minutes and seconds of the combined total; for example 125,400 ms gives 125
        // s and "2:05".
        long total = sessionMillis + videoClock.watched();
        if (total > 0) {
            long seconds = total / 1000;
            status.setText(String.format(Locale.getDefault(), "%s · %d:%02d",
                resource.isVideo() ? "Watch time" : "Time tracked",
                seconds / 60, seconds % 60));
        }
        main.postDelayed(tick, SAMPLE_MS);
    }

    private void checkGameResult() {
        // At most one probe every 2.5 seconds, measured on the monotonic clock.
        long now = SystemClock.elapsedRealtime();
        if (now < nextResultCheck) return;
        nextResultCheck = now + 2_500;
        DailyGames.Game game = resource.game();
        // Stops once the day changed since load or a result for gameDay is already stored.
        if (!gameDay.equals(LocalDate.now()) || games.result(gameDay, game) != null) return;
        WebView view = web;
        // A null script means this game has no probe for the current URL.
        String script = GameResultProbe.script(game, view.getUrl());
        if (script == null) return;
        view.evaluateJavascript(script, raw -> {
            // The result arrives later, so every condition is checked again: same WebView, still
            // ready and active, no result saved in the meantime, and the URL still probeable.
            if (view != web || !ready || !activeWindow()
                    || games.result(gameDay, game) != null
                    || GameResultProbe.script(game, view.getUrl()) == null) return;
            try {
                // raw is the script's JSON result; anything other than a plain integer (such as
                // "null" or a quoted string) throws and is ignored.
                int score = Integer.parseInt(raw);
                if (!GameResults.metric(game).accepts(score)) return;
                // For KRILLION the score is only kept as a suggestion for the Log result dialog.
                if (game == DailyGames.Game.KRILLION) {
                    suggestedGameScore = score;
                    return;
                }
                // Other games save the score, stop the page clock, refresh the complete button and
                // confirm with a toast.
                games.saveResult(gameDay, game, score);
                disarmPageClock();
                updateGameCompletion();
                Toast.makeText(this,
                    "Result saved · " + GameResults.metric(game).display(score),
                    Toast.LENGTH_SHORT).show();
            } catch (NumberFormatException ignored) {
            }
        });
    }

    private boolean activeWindow() {
        // True only when the window has focus, the activity is resumed, the screen is interactive
        // and the keyguard is not locked; without a PowerManager it is always false.
        return focused && resumed
            && power != null && power.isInteractive()
            && (keyguard == null || !keyguard.isKeyguardLocked());
    }

    private void readPlayback() {
        // The view is captured so the callback can tell whether it still belongs to the current
        // WebView.
        WebView view = web;
        boolean youTube = resource.format == LearningResource.Format.YOUTUBE;
        sampling = true;
        // The YOUTUBE player page exposes its own sampling function, called only if defined; other
        // pages use PAGE_VIDEO_SAMPLE.
        view.evaluateJavascript(youTube ? "window.freshPlayback ? freshPlayback() : null" : PAGE_VIDEO_SAMPLE, json -> {
            // Cleared before any early return, so the next heartbeat can sample again.
            sampling = false;
            if (view != web || !activeWindow() || review != null
                || json == null || json.equals("null")) return;
            try {
                JSONObject sample = new JSONObject(json);
                if (sample.optInt("error") != 0) {
                    // Before the video is ready, an already visible problem keeps its message
                    // instead of being replaced.
                    if (!ready && problem.getVisibility() == View.VISIBLE) return;
                    showFailure("This video can’t play here.");
                    return;
                }
                if (!sample.optBoolean("ready")) return;
                setReady();
                // If the player reports a different video id, playback of it is not counted.
                if (resource.format == LearningResource.Format.YOUTUBE
                        && !resource.videoId.equals(sample.optString("video"))) {
                    videoClock.reset();
                    return;
                }
                int state = sample.optInt("state", -1);
                int seeks = sample.optInt("seeks");
                // A changed seek count resets the clock, so a jump in position is not counted as
                // watching.
                if (seeks != lastSeek) {
                    lastSeek = seeks;
                    videoClock.reset();
                }
                double position = sample.optDouble("position", -1);
                if (position >= 0) lastPosition = position;
                // The clock gets monotonic and wall time, the time zone, whether state 1 (playing)
                // holds, the position and the rate (default 1).
                videoClock.sample(SystemClock.elapsedRealtime(), System.currentTimeMillis(),
                    ZoneId.systemDefault(), state == 1, position, sample.optDouble("rate", 1d));
                // An ended video counts as done once, and only after at least one second of
                // counted watching.
                if (state == 0 && !countedEnd && videoClock.watched() >= 1000) {
                    countedEnd = true;
                    progress.markDone(resource.completionId, 0);
                }
            } catch (JSONException e) { videoClock.reset(); }
        });
    }

    private void stopPlayback() {
        // Null only when onCreate finished early.
        if (videoClock == null) return;
        videoClock.reset();
        if (web == null || !resource.isVideo()) return;
        // The YOUTUBE page pauses through its own function if present; other pages pause every
        // video or player element that has a pause method.
        String script = resource.format == LearningResource.Format.YOUTUBE
            ? "if(window.freshPause)freshPause()"
            : "document.querySelectorAll('video,mux-player').forEach(v=>{if(typeof v.pause==='function')v.pause()})";
        web.evaluateJavascript(script, null);
    }

    private boolean pageFailed;

    private void setReady() {
        // Idempotent, so repeated ready samples or page finishes change nothing.
        if (ready) return;
        ready = true;
        main.removeCallbacks(timeout);
        problem.setVisibility(View.GONE);
        status.setText(resource.isVideo() ? "Watch time starts with playback"
            : "Time starts when you interact");
    }

    private void loadTimedOut() {
        // Shows the slow-load message only for a visible, not-ready load with no review and no
        // failure message already shown.
        if (!ready && resumed && review == null && !pageFailed) {
            displayProblem("This resource is taking a while to open here.");
        }
    }

    private void showFailure(String message) {
        // Marks a hard failure so a later timeout does not replace this message.
        pageFailed = true;
        displayProblem(message);
    }

    private void displayProblem(String message) {
        // Any problem stops both clocks and requires readiness again before time counts.
        ready = false;
        timer.setActivity(null);
        videoClock.reset();
        status.setText("Open the resource to continue");
        problemText.setText(message);
        problem.setVisibility(View.VISIBLE);
    }

    private void updateGameCompletion() {
        // Non-null only for games; otherwise there is no button to update.
        if (gameComplete == null) return;
        boolean done = games.doneToday(resource.game());
        gameComplete.setText(done ? "Done today · Undo" : "Mark complete");
        gameComplete.setSelected(done);
    }

    private void openExternal() {
        openExternal(false);
    }

    private void offerBrowserAccount() {
        DailyGames.Game game = resource.game();
        // Skipped when there is no game, the activity is not resumed or is finishing, or the
        // prompt is already showing.
        if (game == null || !resumed || isFinishing()
                || browserAccountPrompt != null && browserAccountPrompt.isShowing()) {
            return;
        }
        browserAccountPrompt = new AlertDialog.Builder(this)
            .setTitle("Play with your browser account")
            .setMessage("Sign in on the publisher’s site in your browser. Fresh Scroll will use that browser for "
                + game.publisher + " games the next time you play.")
            .setNegativeButton("Stay here", null)
            .setPositiveButton("Use browser account", (dialog, which) -> {
                // Saves the preference first, then opens the account tab.
                gameBrowser.useBrowserAccount(game, true);
                openExternal(true);
            })
            .show();
    }

    private void openExternal(boolean browserAccount) {
        // Only one external session may be pending at a time.
        if (ExternalLearningSession.pending(this) != null) return;
        Intent link = browserAccount
            ? GameBrowser.accountTab(this, resource.url)
            : new Intent(Intent.ACTION_VIEW, Uri.parse(resource.url))
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo resolved = getPackageManager()
            .resolveActivity(link, 0);
        // Records which app will handle the link; the platform's own resolver package, meaning a
        // chooser, is stored as an empty name.
        String packageName = resolved == null || resolved.activityInfo == null
            ? "" : resolved.activityInfo.packageName;
        if (packageName.equals("android")) packageName = "";
        // Page and video clocks stop before leaving, so time away is measured only through the
        // session.
        disarmPageClock();
        stopPlayback();
        // The session is stored before launching so that onResume finds it on return; it is
        // cleared again if no activity can handle the link.
        ExternalLearningSession session =
            ExternalLearningSession.start(this, resource, packageName);
        try {
            startActivity(link);
        } catch (ActivityNotFoundException e) {
            session.clear(this);
            // The account-tab path may never have created a WebView, so the page is loaded here
            // instead of leaving a blank slot.
            if (web == null) loadPage(null);
            Toast.makeText(this, "A browser is needed to open this resource.",
                Toast.LENGTH_SHORT).show();
        }
    }


    private void showReview(ExternalLearningSession session) {
        // The review replaces the player: timing stops and the WebView is destroyed.
        timer.setActivity(null);
        destroyWeb();
        review = session;
        LinearLayout screen = column();
        screen.setPadding(dp(20), dp(18), dp(20), dp(24));
        screen.setBackgroundColor(PAPER);
        add(screen, label("Welcome back", 36, 0xff142920, true), 8);
        add(screen, label("You were working on " + session.resource.title + ".", 17,
            0xff435c50, false), 8);

        LinearLayout completion = panel(0xfffcfdf9);
        add(completion, label("Did you complete it?", 19, 0xff142920, true), 0);
        LinearLayout choices = row();
        Button yes = button("Yes", reviewDone, null);
        Button no = button("No", !reviewDone, null);
        yes.setOnClickListener(view -> {
            reviewDone = true;
            colorButton(yes, true);
            colorButton(no, false);
        });
        no.setOnClickListener(view -> {
            reviewDone = false;
            colorButton(yes, false);
            colorButton(no, true);
        });
        pair(choices, yes, no);
        add(completion, choices, 10);
        add(screen, completion, 21);

        // Allowed range is 0 to three minutes above the estimate; for example an estimate of 12
        // allows 0–15.
        int maximum = session.estimate + 3;
        LinearLayout duration = panel(GREEN_SURFACE);
        add(duration, label("How long did you work on it?", 19, 0xff142920, true), 0);
        String hint = session.observed
            ? "Estimated " + session.estimate + " min in the other app."
            : "Suggested " + session.estimate + " min based on when you left and returned.";
        add(duration, label(hint + " Choose 0–" + maximum + " min.", 14, 0xff435c50, false), 7);
        reviewMinutes = new EditText(this);
        reviewMinutes.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Text saved before recreation wins over the estimate.
        reviewMinutes.setText(savedMinutes == null ? Integer.toString(session.estimate) : savedMinutes);
        reviewMinutes.setTextColor(0xff142920);
        reviewMinutes.setSelectAllOnFocus(true);
        reviewMinutes.setContentDescription("Minutes spent");
        reviewMinutes.setPadding(dp(12), dp(9), dp(12), dp(9));
        reviewMinutes.setBackground(shape(0xfffcfdf9, 14));
        LinearLayout stepper = row();
        Button less = button("−", false, () -> adjustMinutes(-1, maximum));
        less.setContentDescription("Subtract one minute");
        Button more = button("+", false, () -> adjustMinutes(1, maximum));
        more.setContentDescription("Add one minute");
        stepper.addView(less, new LinearLayout.LayoutParams(dp(54), -2));
        LinearLayout.LayoutParams amount = new LinearLayout.LayoutParams(0, -2, 1);
        amount.setMargins(dp(9), 0, dp(9), 0);
        stepper.addView(reviewMinutes, amount);
        stepper.addView(more, new LinearLayout.LayoutParams(dp(54), -2));
        add(duration, stepper, 10);
        add(screen, duration, 13);

        LinearLayout actions = row();
        Button save = button("Save", true, () -> saveReview(maximum));
        pair(actions, button("Skip", false, this::skipReview), save);
        add(screen, actions, 15);

        // Rechecks on every edit: Save only for 0..maximum, an error only above the maximum, minus
        // only above 0, plus only below the maximum; empty text (-1) disables all three.
        reviewMinutes.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence value, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence value, int start, int before, int count) {
                int minutes = enteredMinutes();
                reviewButtonEnabled(save, minutes >= 0 && minutes <= maximum);
                reviewMinutes.setError(minutes > maximum
                    ? "Enter 0–" + maximum + " minutes" : null);
                reviewButtonEnabled(less, minutes > 0);
                reviewButtonEnabled(more, minutes >= 0 && minutes < maximum);
            }
            @Override public void afterTextChanged(Editable value) {}
        });
        // The text was set before the watcher was attached, so the button states are computed once
        // here.
        int minutes = enteredMinutes();
        reviewButtonEnabled(save, minutes >= 0 && minutes <= maximum);
        reviewButtonEnabled(less, minutes > 0);
        reviewButtonEnabled(more, minutes >= 0 && minutes < maximum);
        ScrollView content = new ScrollView(this);
        content.setFillViewport(true);
        content.addView(screen);
        // The focusable column takes initial focus so the minutes field does not grab it on entry.
        screen.setFocusableInTouchMode(true);
        showRoot(content);
        screen.requestFocus();
    }

    private void reviewButtonEnabled(Button button, boolean enabled) {
        button.setEnabled(enabled);
        // Disabled buttons are also dimmed so their state is visible.
        button.setAlpha(enabled ? 1 : 0.45f);
    }

    /**
     * Returns -1 for empty, non-numeric or out-of-int-range text.
     */
    private int enteredMinutes() {
        try {
            return Integer.parseInt(reviewMinutes.getText().toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void adjustMinutes(int amount, int maximum) {
        // Clamps to 0..maximum; from empty text (-1), +1 gives 0 and -1 gives 0.
        reviewMinutes.setText(Integer.toString(Math.max(0, Math.min(maximum, enteredMinutes() + amount))));
    }

    private void saveReview(int maximum) {
        int minutes = enteredMinutes();
        // Ignored if out of range; the Save button should already be disabled then.
        if (review == null || minutes < 0 || minutes > maximum) return;
        DailyGames.Game currentGame = review.resource.game();
        // Completion is recorded on the session's day, not today, so a return after midnight
        // credits the right day.
        if (reviewDone) {
            if (currentGame == null) {
                progress.markDone(review.resource.completionId, 0, review.day);
            } else {
                games.setDone(review.day, currentGame, true);
            }
        }
        progress.recordReviewedTime(review, minutes);
        // A completed game without a stored result opens the result editor; the session is cleared
        // first and the activity finishes when the dialog closes.
        if (currentGame != null && reviewDone
                && games.result(review.day, currentGame) == null) {
            review.clear(this);
            GameResults.edit(this, games, currentGame, review.day, 0L, () -> {})
                .setOnDismissListener(dialog -> finish());
            return;
        }
        skipReview();
    }

    private void skipReview() {
        // Clears the pending session so the next open shows the player again.
        if (review != null) review.clear(this);
        finish();
    }

    private final class VideoChrome extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one fullscreen view at a time; a second request is hidden right away.
            if (fullVideo != null) { callback.onCustomViewHidden(); return; }
            fullVideo = view;
            fullVideoCallback = callback;
            fullVideo.setBackgroundColor(Color.BLACK);
            // Added to root so it covers the whole screen above the player.
            root.addView(fullVideo, new FrameLayout.LayoutParams(-1, -1));
        }

        @Override
        public void onHideCustomView() {
            closeFullVideo();
        }
    }

    private final class PageClient extends WebViewClient {
        private final boolean reduceAds;

        PageClient(boolean reduceAds) {
            this.reduceAds = reduceAds;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                WebResourceRequest request) {
            // Runs on a WebView worker thread, so it reads only the captured flag and a static
            // check. Matching ad subresources get an empty 204; main-frame loads are never
            // blocked.
            if (reduceAds && !request.isForMainFrame()
                    && GameBrowser.isAdRequest(request.getUrl())) {
                return new WebResourceResponse("text/plain", "UTF-8", 204, "No Content",
                    Collections.emptyMap(),
                    new ByteArrayInputStream(new byte[0]));
            }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Subframe navigations are always allowed.
            if (!request.isForMainFrame()) return false;
            // Sign-in pages are never loaded in place; the current view offers the browser account
            // instead.
            if (resource.game() != null
                    && GameBrowser.needsBrowserSignIn(resource.game(), request.getUrl())) {
                if (view == web) offerBrowserAccount();
                return true;
            }
            if (canNavigate(request.getUrl().toString())) return false;
            // Disallowed links are always blocked, but the failure message appears only while the
            // page is not yet ready.
            if (view == web && !ready) showFailure("This publisher opens this resource in a browser.");
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Repeats the sign-in and allow checks for loads that skip shouldOverrideUrlLoading,
            // such as the first loadUrl.
            if (view != web) return;
            if (resource.game() != null
                    && GameBrowser.needsBrowserSignIn(resource.game(), Uri.parse(url))) {
                view.stopLoading();
                offerBrowserAccount();
                return;
            }
            if (!canNavigate(url)) {
                view.stopLoading();
                showFailure("This publisher opens this resource in a browser.");
                return;
            }
            // A new page start resets readiness, the suggested score and the page clock, so the
            // page must finish again before time counts.
            pageFailed = false;
            suggestedGameScore = null;
            ready = false;
            started = false;
            timer.setActivity(null);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Videos become ready through readPlayback, not here.
            if (view != web || resource.isVideo() || !canNavigate(url)) return;
            view.evaluateJavascript("document.title||''", value -> {
                if (web != view || pageFailed) return;
                // The value is a JSON string with its quotes, which does not affect the substring
                // checks.
                String title = value == null ? "" : value.toLowerCase(Locale.ROOT);
                // Titles of access-blocked or human-verification pages count as failures; any
                // other title makes the page ready.
                if (title.contains("access denied") || title.contains("just a moment")
                        || title.contains("verify you are human")) {
                    showFailure("The publisher asks to open this page in a browser.");
                } else {
                    setReady();
                }
            });
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,
                WebResourceError error) {
            // Only main-frame errors fail the load; subresource errors are ignored.
            if (view == web && request.isForMainFrame()) showFailure("The page couldn’t load.");
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request,
                WebResourceResponse response) {
            if (view == web && request.isForMainFrame()) {
                showFailure("The publisher couldn’t open this page here.");
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Only the current view is torn down; destroyWeb clears web, so later callbacks from
            // it are ignored.
            if (view == web) {
                destroyWeb();
                showFailure("The page closed while it was loading.");
            }
            // Returning true tells WebView the loss was handled, so the app process is not killed
            // with the renderer.
            return true;
        }
    }

    /**
     * The YOUTUBE format allows only its own base URL; other formats defer to the resource's own
     * rule.
     */
    private boolean canNavigate(String url) {
        if (resource.format == LearningResource.Format.YOUTUBE) {
            return url.equals(playerOrigin() + "/");
        }
        return resource.allows(url);
    }

    private void destroyWeb() {
        // Fullscreen video belongs to the old WebView, so it is closed first.
        closeFullVideo();
        if (web == null) return;
        WebView old = web;
        // web is cleared before destroy, so callbacks still arriving from the old view see view !=
        // web.
        web = null;
        webSlot.removeView(old);
        old.stopLoading();
        old.destroy();
    }

    private void closeFullVideo() {
        if (fullVideo == null) return;
        root.removeView(fullVideo);
        fullVideo = null;
        // The fields are cleared before the callback runs, so a re-entrant onHideCustomView finds
        // nothing to close.
        WebChromeClient.CustomViewCallback callback = fullVideoCallback;
        fullVideoCallback = null;
        if (callback != null) callback.onCustomViewHidden();
    }

    private void showRoot(View view) {
        // Each screen gets a new root; fullscreen video and the insets listener attach to it.
        root = new FrameLayout(this);
        root.setBackgroundColor(PAPER);
        root.addView(view, new FrameLayout.LayoutParams(-1, -1));
        // From API 30 the content draws behind system bars and is padded by bar, cutout and
        // keyboard insets.
        if (Build.VERSION.SDK_INT >= 30) {
            getWindow().setDecorFitsSystemWindows(false);
            root.setOnApplyWindowInsetsListener((layoutView, insets) -> {
                Insets safe = insets.getInsets(
                    WindowInsets.Type.systemBars()
                        | WindowInsets.Type.displayCutout()
                        | WindowInsets.Type.ime());
                layoutView.setPadding(safe.left, safe.top, safe.right, safe.bottom);
                return insets;
            });
        }
        setContentView(root);
    }

    private LinearLayout column() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private LinearLayout row() {
        LinearLayout layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBaselineAligned(false);
        return layout;
    }

    private LinearLayout panel(int color) {
        LinearLayout layout = column();
        layout.setBackground(shape(color, 22));
        layout.setPadding(dp(15), dp(14), dp(15), dp(14));
        return layout;
    }

    /**
     * sizeSp is in scaled pixels; medium switches to the medium sans-serif face.
     */
    private TextView label(String text, int sizeSp, int color, boolean medium) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(color);
        if (medium) view.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        return view;
    }

    /**
     * A null action leaves the click listener to the caller, as with the menu and Yes/No buttons.
     */
    private Button button(String text, boolean primary, Runnable action) {
        Button view = new Button(this);
        view.setText(text);
        view.setAllCaps(false);
        view.setTextSize(15f);
        view.setMinHeight(dp(48));
        view.setPadding(dp(8), dp(7), dp(8), dp(7));
        colorButton(view, primary);
        if (action != null) view.setOnClickListener(ignored -> action.run());
        return view;
    }

    /**
     * Also used to flip the Yes/No pair; selected mirrors the primary style.
     */
    private void colorButton(Button button, boolean primary) {
        button.setTextColor(primary ? 0xffffffff : 0xff244f42);
        button.setSelected(primary);
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(0x32357459),
            shape(primary ? 0xff113f35 : 0xffd8e6d6, 16), null));
    }

    private GradientDrawable shape(int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(radiusDp));
        return drawable;
    }

    /**
     * Two equal-weight children with an 8 dp gap before the second.
     */
    private void pair(LinearLayout layout, View first, View second) {
        layout.addView(first, new LinearLayout.LayoutParams(0, -2, 1));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1);
        params.setMarginStart(dp(8));
        layout.addView(second, params);
    }

    /**
     * Full width, wrapped height, with the given top margin in dp.
     */
    private void add(LinearLayout layout, View view, int topDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(topDp);
        layout.addView(view, params);
    }

    /**
     * Converts dp to pixels with rounding; at density 2.75, dp(48) gives 132.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
