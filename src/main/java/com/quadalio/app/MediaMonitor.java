/*
 * Tracks whether a foreground monitoring service is off, starting or on, and persists what the
 * user wants monitored. The run state, request counter and start timeout live in static fields, so
 * every instance in the process shares them. start() checks setup, records the enable time and
 * hands a numbered request to MediaMonitorService; serviceStarted and serviceStopped accept only
 * the latest number, and a main-looper timeout turns an unconfirmed start into a START problem.
 * Settings live in one preferences file, while a pause deadline in elapsedRealtime lives in a
 * second file and is trusted only on the boot that wrote it.
 */
package com.quadalio.app;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.ApplicationExitInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.provider.Telephony;
import android.telecom.TelecomManager;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/** Tracks the media monitor's start state, its pause deadline and the selected apps. */
final class MediaMonitor {

    /**
     * Equal to PAUSE_MINUTES in milliseconds (15 × 60,000), and passed to
     * UsageLimit.isActiveDeadline as the pause length whenever a deadline is checked.
     */
    static final long PAUSE_DURATION_MS = 900_000L;
    static final int PAUSE_MINUTES = 15;
    static final int DEFAULT_LIMIT_MINUTES = 5;
    static final String EXTRA_START_REQUEST = "com.quadalio.planner.MEDIA_START_REQUEST";
    static final String EXTRA_OPEN_BREAK = "com.quadalio.planner.OPEN_SCROLL_BREAK";
    private static final String DEADLINE_KEY = "sharedUntil";
    private static final String BOOT_COUNT_KEY = "bootCount";
    private static final String BOOT_WALL_KEY = "bootWall";
    /**
     * Keys with this prefix are read only when DEADLINE_KEY holds no valid deadline; any
     * writePause clears them.
     */
    private static final String LEGACY_DEADLINE_PREFIX = "until:";
    /**
     * bootWall is computed from two separate clock reads in each process, so two computations for
     * the same boot can differ slightly; a stored value within ±5 s still counts as the same boot.
     */
    private static final long BOOT_WALL_TOLERANCE_MS = 5_000;
    private static final String PAUSE_PACKAGE_KEY = "triggerPackage";
    private static final String PAUSE_LIMIT_KEY = "triggerLimitMinutes";
    private static final String LIMIT_KEY = "limitMinutes";
    private static final String PACKAGE_KEY = "selectedPackages";
    private static final String ENABLED_KEY = "monitorEnabledAt";
    private static final String PROBLEM_KEY = "monitorProblem";
    /**
     * Only affects the suggestedMedia flag in availableApps, alongside the video and game app
     * categories.
     */
    private static final Set<String> SUGGESTED_MEDIA_PACKAGES = new HashSet<>(Arrays.asList(
            "com.zhiliaoapp.musically", "com.zhiliaoapp.musically.go",
            "com.ss.android.ugc.trill", "com.ss.android.ugc.tiktok.lite",
            "com.instagram.android", "com.instagram.lite",
            "com.google.android.youtube", "com.reddit.frontpage",
            "com.facebook.katana", "com.facebook.lite",
            "com.twitter.android", "com.instagram.barcelona",
            "tv.twitch.android.app", "com.pinterest"));
    /**
     * Never kept in the selection and never offered by availableApps; protectedPackages() extends
     * this list at runtime.
     */
    private static final Set<String> PROTECTED_PACKAGES = new HashSet<>(Arrays.asList(
            "android", "com.android.systemui", "com.android.settings",
            "com.android.phone", "com.android.server.telecom",
            "com.android.dialer", "com.google.android.dialer",
            "com.samsung.android.dialer", "com.samsung.android.incallui",
            "com.android.incallui",
            "com.android.contacts", "com.google.android.contacts",
            "com.samsung.android.contacts", "com.android.mms",
            "com.google.android.apps.messaging", "com.samsung.android.messaging",
            "com.whatsapp", "com.whatsapp.w4b", "com.snapchat.android",
            "com.android.emergency", "com.google.android.apps.safetyhub",
            "com.android.cellbroadcastreceiver", "com.google.android.cellbroadcastreceiver",
            "com.samsung.android.emergency",
            "com.android.permissioncontroller", "com.google.android.permissioncontroller",
            "com.android.packageinstaller", "com.google.android.packageinstaller"));

    /**
     * OFF becomes STARTING when a request is issued, STARTING becomes ON only through
     * serviceStarted, and any state returns to OFF on stop, failure or timeout.
     */
    enum State { OFF, STARTING, ON }

    /**
     * Stored by name under PROBLEM_KEY; problem() derives USAGE, OVERLAY and NO_APPS live while
     * monitoring is enabled, so only the other values depend on the stored name.
     */
    enum Problem { NONE, USAGE, OVERLAY, NO_APPS, START, OVERLAY_WINDOW, USER_STOP }

    /** One launchable package, not an activity, so an app cannot appear once per internal screen. */
    static final class App {
        final String packageName;
        final String label;
        final boolean suggestedMedia;

        App(String packageName, String label, boolean suggestedMedia) {
            this.packageName = packageName;
            this.label = label;
            this.suggestedMedia = suggestedMedia;
        }
    }

    /**
     * If serviceStarted has not confirmed the request within 8 s, requestStart's timeout reports
     * START and stops the service.
     */
    private static final long START_TIMEOUT_MS = 8_000;

    private final Context context;
    private final SharedPreferences preferences;
    private final SharedPreferences pausePreferences;
    /**
     * -1 when the boot count cannot be read, in which case bootWall decides whether a stored pause
     * belongs to this boot.
     */
    private final int bootCount;
    /**
     * Wall-clock time of this boot: with currentTimeMillis 1,000,000 and elapsedRealtime 200,000
     * it is 800,000.
     */
    private final long bootWall;

    MediaMonitor(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("media_monitor", Context.MODE_PRIVATE);
        pausePreferences = context.getSharedPreferences("media_pauses", Context.MODE_PRIVATE);
        bootCount = readBootCount(context);
        bootWall = System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    boolean hasUsageAccess() {
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        if (appOps == null) return false;
        int mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName())
                : appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    android.os.Process.myUid(), context.getPackageName());
        // && binds tighter than ||, so access is granted when the op is allowed, or when it is
        // left at default and the permission itself is granted.
        return mode == AppOpsManager.MODE_ALLOWED
                || mode == AppOpsManager.MODE_DEFAULT
                && context.checkSelfPermission(android.Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED;
    }

    boolean hasOverlayAccess() {
        return Settings.canDrawOverlays(context);
    }

    boolean canMonitor() {
        return hasUsageAccess() && hasOverlayAccess();
    }

    boolean isRunning() {
        return state() == State.ON;
    }

    /** State listeners are notified on the main looper. */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Backed by a WeakHashMap, so a listener must stay strongly referenced by its caller or it may
     * disappear without removeStateListener.
     */
    private static final Set<Runnable> STATE_LISTENERS =
            Collections.newSetFromMap(new WeakHashMap<Runnable, Boolean>());
    private static volatile State currentState = State.OFF;
    /**
     * Incremented for every request; the service echoes it back, and any older number is ignored.
     */
    private static long latestRequest;
    private static Runnable startTimeout;
    /**
     * Enable time whose exit reasons have already been checked, so the lookup in wantsMonitoring
     * runs once per enable per process.
     */
    private static long checkedEnableTime;
    /**
     * Coalesces notifications: several state changes before the posted callback runs produce one
     * round of listener calls.
     */
    private static boolean stateCallbackPending;

    State state() {
        return currentState;
    }

    void addStateListener(Runnable listener) {
        STATE_LISTENERS.add(listener);
    }

    void removeStateListener(Runnable listener) {
        STATE_LISTENERS.remove(listener);
    }

    /**
     * Returns false without touching preferences when setup is incomplete; otherwise it clears any
     * earlier problem and records the enable time.
     */
    boolean start() {
        if (setupProblem() != Problem.NONE) return false;
        long enabledAt = System.currentTimeMillis();
        preferences.edit().putLong(ENABLED_KEY, enabledAt).remove(PROBLEM_KEY).apply();
        // Marks this fresh enable as already checked so wantsMonitoring skips the exit-reason
        // lookup for it.
        checkedEnableTime = enabledAt;
        return requestStart();
    }

    /** Requests the service again when monitoring is enabled, set up, and currently off. */
    void resumeIfRequested() {
        if (currentState == State.OFF && wantsMonitoring() && setupProblem() == Problem.NONE) requestStart();
    }

    /**
     * Returns 0 when monitoring is not wanted; while STARTING it reuses the current request
     * number, otherwise it issues a new one and moves to STARTING even from ON.
     */
    long resumeStickyStart() {
        if (!wantsMonitoring()) return 0L;
        return currentState == State.STARTING ? latestRequest : pendingStart();
    }

    private boolean wantsMonitoring() {
        long enabledAt = preferences.getLong(ENABLED_KEY, 0L);
        if (enabledAt <= 0L) return false;
        // Available from Android R; only the newest recorded exit of this app is inspected, and if
        // the user stopped the app after the enable time the request is dropped with USER_STOP.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && checkedEnableTime != enabledAt) {
            checkedEnableTime = enabledAt;
            ActivityManager activity = context.getSystemService(ActivityManager.class);
            if (activity != null) try {
                // A null package means this app's own process, pid 0 means any process, and 1 caps
                // the result at the newest exit.
                List<ApplicationExitInfo> exits = activity.getHistoricalProcessExitReasons(null, 0, 1);
                if (!exits.isEmpty() && exits.get(0).getTimestamp() >= enabledAt
                        && exits.get(0).getReason() == ApplicationExitInfo.REASON_USER_REQUESTED) {
                    forgetRequest(Problem.USER_STOP);
                    return false;
                }
            } catch (IllegalStateException | SecurityException ignored) {}
        }
        return true;
    }

    /**
     * Checked in this order, so with no apps selected NO_APPS is reported even when both
     * permissions are also missing.
     */
    Problem setupProblem() {
        if (selectedPackages().isEmpty()) return Problem.NO_APPS;
        if (!hasUsageAccess()) return Problem.USAGE;
        if (!hasOverlayAccess()) return Problem.OVERLAY;
        return Problem.NONE;
    }

    /**
     * While enabled, a live setup problem takes precedence over the stored one; an unrecognised
     * stored name falls back to NONE.
     */
    Problem problem() {
        if (preferences.getLong(ENABLED_KEY, 0L) > 0L) {
            Problem current = setupProblem();
            if (current != Problem.NONE) return current;
        }
        try {
            return Problem.valueOf(preferences.getString(PROBLEM_KEY, Problem.NONE.name()));
        } catch (IllegalArgumentException ignored) {
            return Problem.NONE;
        }
    }

    void reportProblem(Problem problem) {
        preferences.edit().putString(PROBLEM_KEY, problem.name()).apply();
    }

    /**
     * Pre-increment makes the first request 1, so 0 can mean "no request" in the checks below.
     */
    private long pendingStart() {
        long request = ++latestRequest;
        setState(State.STARTING);
        return request;
    }

    /**
     * Returns true without sending a second intent when a start is already pending or running. A
     * null result from startForegroundService, or either caught exception, falls through to
     * reporting START and resetting to OFF.
     */
    private boolean requestStart() {
        if (currentState != State.OFF) return true;
        final long request = pendingStart();
        final Intent service = new Intent(context, MediaMonitorService.class)
                .putExtra(EXTRA_START_REQUEST, request);
        try {
            if (context.startForegroundService(service) != null) {
                // The request may already have been answered, in which case no timeout is
                // scheduled.
                if (isPendingRequest(request)) {
                    final Context timeoutContext = context.getApplicationContext();
                    startTimeout = () -> {
                        // The timeout acts only if this exact request is still pending, so a later
                        // request or a confirmed start makes it a no-op.
                        if (isPendingRequest(request)) {
                            reportProblem(Problem.START);
                            setState(State.OFF);
                            timeoutContext.stopService(service);
                        }
                    };
                    MAIN.postDelayed(startTimeout, START_TIMEOUT_MS);
                }
                return true;
            }
        } catch (IllegalStateException | SecurityException ignored) {}
        reportProblem(Problem.START);
        // request is still the latest number here, so this resets the state to OFF.
        serviceStopped(request);
        return false;
    }

    /**
     * Clears the enable record first so resumeIfRequested cannot restart the service. A pending
     * start is set to OFF at once because no confirmation will follow; if stopService found
     * nothing to stop, the state is forced OFF; otherwise the state waits for serviceStopped.
     */
    void stop() {
        forgetRequest(Problem.NONE);
        boolean cancelPending = currentState == State.STARTING;
        boolean stopping = context.stopService(new Intent(context, MediaMonitorService.class));
        if (cancelPending || !stopping) setState(State.OFF);
    }

    /**
     * Removing the enable time makes wantsMonitoring return false until start() runs again.
     */
    void forgetRequest(Problem reason) {
        preferences.edit().remove(ENABLED_KEY).putString(PROBLEM_KEY, reason.name()).apply();
    }

    /**
     * Rejects 0, the value used when no request number is present, as well as stale numbers and
     * states other than STARTING.
     */
    static boolean isPendingRequest(long request) {
        return request > 0L && request == latestRequest && currentState == State.STARTING;
    }

    static boolean serviceStarted(long request) {
        if (!isPendingRequest(request)) return false;
        setState(State.ON);
        return true;
    }

    /**
     * Unlike serviceStarted, this accepts the latest request in any state, including ON.
     */
    static void serviceStopped(long request) {
        if (request > 0L && request == latestRequest) setState(State.OFF);
    }

    /**
     * Leaving STARTING cancels the pending timeout. Listeners receive no argument and should read
     * state(); they run from a snapshot so they can remove themselves, and any removed before the
     * callback runs are skipped.
     */
    private static void setState(State next) {
        if (currentState == next) return;
        currentState = next;
        if (next != State.STARTING && startTimeout != null) {
            MAIN.removeCallbacks(startTimeout);
            startTimeout = null;
        }
        if (!stateCallbackPending) {
            stateCallbackPending = true;
            MAIN.post(() -> {
                stateCallbackPending = false;
                for (Runnable listener : new ArrayList<>(STATE_LISTENERS)) {
                    if (STATE_LISTENERS.contains(listener)) listener.run();
                }
            });
        }
    }

    /**
     * Reports 0 when no apps are selected. With deadline 1,000,000 and now 400,000 it returns
     * 600,000; an expired or foreign-boot deadline gives 0.
     */
    long pauseRemainingMillis() {
        if (selectedPackages().isEmpty()) return 0L;
        long now = SystemClock.elapsedRealtime();
        return Math.max(0L, activePause(now, false) - now);
    }

    /**
     * Same lookup as pauseRemainingMillis, but rewrites the file into its current form as a side
     * effect.
     */
    long restorePause(long nowElapsed) {
        return activePause(nowElapsed, true);
    }

    /**
     * A deadline that UsageLimit does not accept as active for a 15-minute pause is dropped
     * without writing.
     */
    void rememberPause(long deadline, long nowElapsed, String packageName, int limitMinutes) {
        if (UsageLimit.isActiveDeadline(nowElapsed, deadline, PAUSE_DURATION_MS)) {
            writePause(deadline, packageName, limitMinutes);
        }
    }

    String pauseTrigger() {
        return pausePreferences.getString(PAUSE_PACKAGE_KEY, "");
    }

    int pauseTriggerLimit() {
        // Falls back to the current limit when no trigger limit was stored.
        return pausePreferences.getInt(PAUSE_LIMIT_KEY, limitMinutes());
    }

    private long activePause(long nowElapsed, boolean normalize) {
        Map<String, ?> entries = pausePreferences.getAll();
        Object value = entries.get(DEADLINE_KEY);
        Object installBoot = entries.get(BOOT_COUNT_KEY);
        Object installWall = entries.get(BOOT_WALL_KEY);
        // A stored -1 matches an unreadable boot count of -1, which is why the wall-clock check
        // below is needed.
        boolean current = installBoot instanceof Integer && (Integer) installBoot == bootCount;
        // Without a readable boot count, the stored boot wall-clock time must match this boot's.
        if (current && bootCount < 0) {
            Long installedWall = installWall instanceof Long ? (Long) installWall : null;
            current = installedWall != null
                    && installedWall >= bootWall - BOOT_WALL_TOLERANCE_MS
                    && installedWall <= bootWall + BOOT_WALL_TOLERANCE_MS;
        }
        long deadline = current ? validDeadline(value, nowElapsed) : 0L;
        // The newest valid legacy deadline wins when the current key is missing or invalid.
        if (current && deadline == 0L) {
            for (Map.Entry<String, ?> entry : entries.entrySet()) {
                if (entry.getKey().startsWith(LEGACY_DEADLINE_PREFIX)) {
                    deadline = Math.max(deadline, validDeadline(entry.getValue(), nowElapsed));
                }
            }
        }
        // Rewrites only when something is stored and either no valid deadline remains, which
        // empties the file, or the deadline came from legacy keys, which moves it to DEADLINE_KEY
        // without a trigger package or limit.
        if (normalize && !entries.isEmpty() && (deadline == 0L || !Long.valueOf(deadline).equals(value))) {
            writePause(deadline, "", 0);
        }
        return deadline;
    }

    /**
     * Any non-Long value, or a deadline UsageLimit rejects, counts as no deadline (0).
     */
    private static long validDeadline(Object value, long nowElapsed) {
        return value instanceof Long
                && UsageLimit.isActiveDeadline(nowElapsed, (Long) value, PAUSE_DURATION_MS)
                ? (Long) value : 0L;
    }

    /**
     * Clearing first removes legacy keys and the previous trigger, so a deadline of 0 leaves the
     * file empty. commit() writes synchronously, so a read right after sees the result.
     */
    private void writePause(long deadline, String packageName, int limitMinutes) {
        SharedPreferences.Editor editor = pausePreferences.edit().clear();
        if (deadline > 0L) {
            editor.putInt(BOOT_COUNT_KEY, bootCount)
                    .putLong(BOOT_WALL_KEY, bootWall)
                    .putLong(DEADLINE_KEY, deadline);
            if (!packageName.isEmpty()) {
                editor.putString(PAUSE_PACKAGE_KEY, packageName)
                        .putInt(PAUSE_LIMIT_KEY, limitMinutes);
            }
        }
        editor.commit();
    }

    /**
     * -1 when the setting is absent or cannot be read.
     */
    private static int readBootCount(Context context) {
        try {
            return Settings.Global.getInt(context.getContentResolver(), "boot_count", -1);
        } catch (SecurityException ignored) {
            return -1;
        }
    }

    void breakOpened() {
        MediaMonitorService.breakOpened();
    }

    boolean openUsageSettings() {
        return openSettings(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    /**
     * Tries the screen for this package first and falls back to the generic overlay settings
     * screen.
     */
    boolean openOverlaySettings() {
        return openSettings(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())))
                || openSettings(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
    }

    private boolean openSettings(Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException ignored) {
            return false;
        }
    }

    int limitMinutes() {
        return preferences.getInt(LIMIT_KEY, DEFAULT_LIMIT_MINUTES);
    }

    void setLimitMinutes(int minutes) {
        // Clamped to 1–60 minutes, so 0 is stored as 1 and 90 as 60, before the running service is
        // told to reload.
        preferences.edit().putInt(LIMIT_KEY, Math.max(1, Math.min(60, minutes))).apply();
        MediaMonitorService.refreshSettings();
    }

    /** The stored selection without protected packages or this app. */
    Set<String> selectedPackages() {
        // The set returned by getStringSet must not be modified, hence the copy. Only the static
        // list and this app are filtered here; dynamic protections such as the default dialer are
        // applied when the selection is written.
        Set<String> packages = new HashSet<>(preferences.getStringSet(PACKAGE_KEY, Collections.emptySet()));
        packages.removeAll(PROTECTED_PACKAGES);
        packages.remove(context.getPackageName());
        return packages;
    }

    void setSelectedPackages(Set<String> packages) {
        Set<String> filtered = new HashSet<>(packages);
        // Uses the full runtime list, including the current dialer, SMS and home apps.
        filtered.removeAll(protectedPackages());
        preferences.edit().putStringSet(PACKAGE_KEY, filtered).apply();
        MediaMonitorService.refreshSettings();
    }

    /**
     * Keeps one entry per package, taken from its first launcher activity, marks it suggested for
     * video or game apps or listed packages, and sorts by label with the locale's collator.
     */
    List<App> availableApps() {
        PackageManager packageManager = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Set<String> protectedPackages = protectedPackages();
        Map<String, App> visible = new LinkedHashMap<>();
        for (ResolveInfo entry : packageManager.queryIntentActivities(launcher, 0)) {
            if (entry.activityInfo == null) continue;
            String packageName = entry.activityInfo.packageName;
            if (protectedPackages.contains(packageName) || visible.containsKey(packageName)) continue;
            ApplicationInfo info = entry.activityInfo.applicationInfo;
            // -1 matches no category constant, so without app info only the package list can mark
            // an app as suggested.
            int category = info == null ? -1 : info.category;
            boolean suggested = category == ApplicationInfo.CATEGORY_VIDEO
                    || category == ApplicationInfo.CATEGORY_GAME
                    || SUGGESTED_MEDIA_PACKAGES.contains(packageName);
            String label = info == null ? appLabel(packageName)
                    : packageManager.getApplicationLabel(info).toString();
            visible.put(packageName, new App(packageName, label, suggested));
        }
        List<App> resolved = new ArrayList<>(visible.values());
        Collator collator = Collator.getInstance();
        resolved.sort((left, right) -> collator.compare(left.label, right.label));
        return resolved;
    }

    String appLabel(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            return packageManager.getApplicationLabel(info).toString();
        } catch (PackageManager.NameNotFoundException ignored) {
            return "this app";
        }
    }

    /**
     * Combines the static list, this app, the default and system dialers, the default SMS app and
     * every home, dial and SMS-send handler; null is removed because the default-app lookups can
     * return null.
     */
    Set<String> protectedPackages() {
        Set<String> protectedPackages = new HashSet<>(PROTECTED_PACKAGES);
        protectedPackages.add(context.getPackageName());
        TelecomManager telecom = context.getSystemService(TelecomManager.class);
        if (telecom != null) try {
            protectedPackages.add(telecom.getDefaultDialerPackage());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                protectedPackages.add(telecom.getSystemDialerPackage());
            }
        } catch (SecurityException ignored) {}
        protectedPackages.add(Telephony.Sms.getDefaultSmsPackage(context));
        protectHandlers(protectedPackages, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME));
        protectHandlers(protectedPackages, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123")));
        protectHandlers(protectedPackages, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:123")));
        protectedPackages.remove(null);
        return protectedPackages;
    }

    private void protectHandlers(Set<String> packages, Intent intent) {
        for (ResolveInfo entry : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (entry.activityInfo != null) packages.add(entry.activityInfo.packageName);
        }
    }
}
