/*
 * Keeps learning progress in sync between this device and a remote backend that is loaded by
 * reflection, and runs the sign-in, verification and sign-out flows for the sync screen. Each user
 * action or sync starts with begin, which raises an operation counter; backend callbacks check
 * that counter through current and drop their result if a newer operation started or the object
 * was closed, then call finish to clear busy, set the status text and notify onChange. A sync
 * reads the remote copy, merges it with a local capture and writes it back using the remote
 * revision as a guard, retrying on conflicts, then applies the result locally. At most one
 * main-thread callback is pending, at the earliest requested time, and only while in the
 * foreground with a verified account and canApply true.
 */
package com.quadalio.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.json.JSONException;

final class ProgressSync {
    private static final String ENABLED = "enabled";
    /**
     * Delays in milliseconds: 60 s after a failure, 20 s after a local edit or a refused apply,
     * and 120 s after a successful sync.
     */
    private static final long RETRY_DELAY = 60_000L;
    private static final long SAVE_DELAY = 20_000L;
    private static final long POLL_DELAY = 120_000L;
    /**
     * Conflicts counts up from 0, so a write can be retried with conflicts 1, 2 and 3; a conflict
     * at 3 stops retrying, which allows four write attempts in all.
     */
    private static final int MAX_CONFLICT_RETRIES = 3;
    private static final String OTHER_ACCOUNT = "The progress on this device is linked to another account. Sign in to that account to sync it.";
    private static final String LOCAL_DATA_ERROR = "Fresh Scroll couldn’t merge this backup. Your progress is saved on this device.";

    private final Context app;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Class<? extends SyncBackend> backendType;
    /**
     * Holds the ENABLED flag and one last-sync time per account, keyed by the account id.
     */
    private final SharedPreferences stamps;
    /**
     * Null only when no backend class was found; every path that uses it first needs a signed-in
     * account or an opened backend, and both need backendType.
     */
    private final SyncProgressData data;
    private final BooleanSupplier canApply;
    private final Consumer<Boolean> onChange;
    /**
     * Kept in one field so cancelScheduled removes the same Runnable instance that postAtTime
     * posted; a new method reference may be a different object and would not match.
     */
    private final Runnable runScheduled = this::runScheduled;
    /**
     * Held in a field so close can unregister the same listener instance.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener localChanged =
            (prefs, key) -> progressEdited();
    private SyncBackend backend;
    private long operation;
    /**
     * True while data.apply writes local progress, so progressEdited does not treat sync's own
     * writes as user edits.
     */
    private boolean applying;
    private boolean foreground;
    private boolean closed;
    private boolean busy;
    private boolean backendUnavailable;
    /**
     * Uptime of the pending scheduled run, or Long.MAX_VALUE when none is pending.
     */
    private long scheduledAt = Long.MAX_VALUE;
    private String status = "";

    ProgressSync(Context context, BooleanSupplier canApply, Consumer<Boolean> onChange) {
        app = context.getApplicationContext();
        this.canApply = canApply;
        this.onChange = onChange;
        backendType = findBackend(app);
        data = backendType == null ? null : new SyncProgressData(app);
        stamps = app.getSharedPreferences("sync_status", Context.MODE_PRIVATE);
        if (data != null) data.listen(localChanged);
        // The backend is only reopened at start when an earlier sign-in set ENABLED.
        if (stamps.getBoolean(ENABLED, false)) openBackend();
    }

    // The backend is looked up by name so builds without it still run without sync.
    private static Class<? extends SyncBackend> findBackend(Context context) {
        // Passing false skips static initialization; LinkageError covers a class that exists but
        // cannot be linked.
        try {
            return Class.forName(
                    "com.quadalio.app.FirebaseSyncBackend",
                    false,
                    context.getClassLoader()).asSubclass(SyncBackend.class);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    /**
     * Builds the backend at most once through its Context constructor; a reflective failure sets
     * backendUnavailable, so available stays false from then on.
     */
    private boolean openBackend() {
        if (backend != null) return true;
        if (!available()) return false;
        try {
            backend = backendType.getDeclaredConstructor(Context.class).newInstance(app);
            backend.setAccountListener(this::accountChanged);
            return true;
        } catch (ReflectiveOperationException | LinkageError e) {
            backendUnavailable = true;
            return false;
        }
    }

    boolean available() {
        return backendType != null && !backendUnavailable;
    }

    boolean busy() {
        return busy;
    }

    String status() {
        return status;
    }

    SyncBackend.Account account() {
        return backend == null ? null : backend.account();
    }

    /**
     * Returns 0 when signed out or never synced for this account.
     */
    long lastSyncMillis() {
        SyncBackend.Account account = account();
        return account == null ? 0L : stamps.getLong(account.id, 0L);
    }

    void resume() {
        foreground = true;
        schedule(750L);
    }

    void pause() {
        foreground = false;
        cancelScheduled();
    }

    void pageChanged() {
        if (canApply.getAsBoolean()) schedule(1_500L);
        else cancelScheduled();
    }

    void close() {
        closed = true;
        // Raising operation makes every pending callback fail current, on top of the closed check.
        operation++;
        pause();
        if (backend != null) backend.setAccountListener(null);
        if (data != null) data.unlisten(localChanged);
    }

    void signInGoogle(Activity activity) {
        if (!canSignIn()) return;
        // ENABLED is set before the request so a later start reopens the backend; signedIn removes
        // it again on failure when no account ended up signed in.
        rememberSignInRequest();
        long id = begin("Opening Google sign-in…");
        backend.signInGoogle(activity, (account, error) -> signedIn(id, account, error, false));
    }

    void signInEmail(String email, String password) {
        if (!canSignIn()) return;
        rememberSignInRequest();
        long id = begin("Signing in…");
        backend.signInEmail(email, password, (account, error) -> signedIn(id, account, error, false));
    }

    void registerEmail(String email, String password) {
        if (!canSignIn()) return;
        rememberSignInRequest();
        long id = begin("Creating your sync account…");
        backend.registerEmail(email, password, (account, error) -> signedIn(id, account, error, true));
    }

    /**
     * Refuses when closed, busy or already signed in; if the backend cannot open, or opening it
     * shows an account is already signed in, onChange(false) lets the screen redraw.
     */
    private boolean canSignIn() {
        if (closed || busy || account() != null) return false;
        if (!openBackend() || account() != null) {
            onChange.accept(false);
            return false;
        }
        return true;
    }

    private void rememberSignInRequest() {
        stamps.edit().putBoolean(ENABLED, true).apply();
    }

    /**
     * Ignored while busy because the running operation reports its own result through finish.
     */
    private void accountChanged() {
        if (closed || busy) return;
        onChange.accept(false);
        schedule(500L);
    }

    /**
     * Schedules a sync 20 s after an edit, but schedule only moves the time earlier: an edit at
     * uptime 0 sets 20000, and one at 5000 computes 25000, so 20000 stays.
     */
    private void progressEdited() {
        if (applying || closed) return;
        SyncBackend.Account account = account();
        if (!busy && account != null && account.verified) status = "Local changes are waiting to sync.";
        schedule(SAVE_DELAY);
    }

    /**
     * Shared by sign-in, registration and checkVerification; registered is true only for a new
     * email account, which then gets a verification email.
     */
    private void signedIn(long id, SyncBackend.Account account, String error, boolean registered) {
        if (!current(id)) return;
        if (error != null || account == null) {
            if (account() == null) stamps.edit().remove(ENABLED).apply();
            finish(error == null ? "Sign-in didn’t complete. Try again." : error, false, 0L);
            return;
        }
        // When data refuses this account id, the account is signed out again and OTHER_ACCOUNT is
        // shown.
        if (!data.canUseAccount(account.id)) {
            backend.signOut((ignored, signOutError) -> {
                if (!current(id)) return;
                stamps.edit().remove(ENABLED).apply();
                finish(OTHER_ACCOUNT, false, 0L);
            });
            return;
        }
        stamps.edit().putBoolean(ENABLED, true).apply();
        if (registered && !account.verified) {
            backend.sendVerification((ignored, verifyError) -> {
                if (current(id)) finish(verifyError == null
                        ? "Verification sent. Open the email, then check verification here."
                        : verifyError, false, 0L);
            });
            return;
        }
        // A verified account gets a sync scheduled 500 ms later through finish.
        finish(account.verified ? "Sync is on." : "Verify your email to start syncing.", false, 500L);
    }

    void resetPassword(String email) {
        if (!canSignIn()) return;
        long id = begin("Sending a reset link…");
        backend.resetPassword(email, (ignored, error) -> {
            if (current(id)) {
                finish(error == null ? "If an account uses this email, a reset link will arrive shortly." : error, false, 0L);
            }
        });
    }

    void sendVerification() {
        if (!available() || closed || busy || account() == null) return;
        long id = begin("Sending a verification link…");
        backend.sendVerification((ignored, error) -> {
            if (current(id)) {
                finish(error == null ? "Verification sent. Open the email, then check verification here." : error, false, 0L);
            }
        });
    }

    void checkVerification() {
        if (!available() || closed || busy || account() == null) return;
        long id = begin("Checking verification…");
        backend.refreshAccount((account, error) -> {
            if (!current(id)) return;
            if (error != null) {
                finish(error, false, 0L);
                return;
            }
            signedIn(id, account, null, false);
        });
    }

    void signOut() {
        // Busy is not checked here; begin raises operation, so callbacks of any running operation
        // are dropped.
        if (!available() || closed || account() == null) return;
        cancelScheduled();
        long id = begin("Signing out…");
        backend.signOut((ignored, error) -> {
            if (!current(id)) return;
            // ENABLED is removed only if the backend reports no signed-in account afterwards.
            if (account() == null) stamps.edit().remove(ENABLED).apply();
            finish(error == null
                    ? "Signed out. Progress is saved on this device."
                    : error, false, 0L);
        });
    }

    void syncNow() {
        cancelScheduled();
        SyncBackend.Account account = account();
        // The pending timer is cancelled first, so a manual sync replaces it; without a verified
        // account, or while canApply is false, nothing runs.
        if (closed || busy || account == null || !account.verified || !canApply.getAsBoolean()) return;
        if (!data.canUseAccount(account.id)) {
            signOutWrongAccount();
            return;
        }
        long id = begin("Syncing progress…");
        backend.read(account.id, (remote, error) -> {
            if (!current(id)) return;
            if (error != null || remote == null) {
                finish(error == null
                        ? "Sync is unavailable right now. Progress is saved on this device."
                        : error, false, RETRY_DELAY);
                return;
            }
            // Every sync starts reconciling with a conflict count of 0.
            reconcile(id, account.id, remote, 0);
        });
    }

    private void signOutWrongAccount() {
        long id = begin("Checking your account…");
        backend.signOut((ignored, error) -> {
            if (!current(id)) return;
            stamps.edit().remove(ENABLED).apply();
            finish(OTHER_ACCOUNT, false, 0L);
        });
    }

    private void reconcile(long id, String accountId, SyncBackend.RemoteData remote, int conflicts) {
        if (!current(id)) return;
        if (!canApply.getAsBoolean()) {
            finish("Sync will resume when you leave this activity.", false, SAVE_DELAY);
            return;
        }
        try {
            String local = data.capture(accountId);
            // A revision of 0 with no JSON means no remote backup exists yet, so the local capture
            // seeds it instead of being merged.
            String merged = remote.revision == 0L && remote.json == null
                    ? SyncProgressData.seedFirstBackup(local)
                    : SyncProgressData.merge(local, remote.json);
            // When the merge adds nothing to the remote copy, the write is skipped and the remote
            // JSON is applied directly.
            if (Objects.equals(remote.json, merged)) {
                apply(accountId, remote.json);
                return;
            }
            // The write carries the revision that was read; on a "sync-conflict" error the
            // backend's winner copy is reconciled again with a higher count.
            backend.write(accountId, merged, remote.revision, (winner, writeError) -> {
                if (!current(id)) return;
                if ("sync-conflict".equals(writeError) && winner != null && conflicts < MAX_CONFLICT_RETRIES) {
                    reconcile(id, accountId, winner, conflicts + 1);
                    return;
                }
                // A success without a winner, or exhausted conflicts, both end in the retry
                // message with a 60 s delay.
                if (writeError == null && winner != null) apply(accountId, winner.json);
                else finish("sync-conflict".equals(writeError) || writeError == null
                        ? "Sync will retry shortly. Progress is saved on this device."
                        : writeError, false, RETRY_DELAY);
            });
        } catch (JSONException | IllegalStateException e) {
            // Capture or merge failures leave local progress as it was and retry in 60 s.
            finish(LOCAL_DATA_ERROR, false, RETRY_DELAY);
        }
    }

    /**
     * Compares local progress before and after applying to tell onChange whether the screen must
     * reload it; the last-sync time is stored only when local progress now equals the remote JSON,
     * otherwise another sync follows in 20 s.
     */
    private void apply(String accountId, String expectedRemote) {
        if (!canApply.getAsBoolean()) {
            finish("Sync will resume when you leave this activity.", false, SAVE_DELAY);
            return;
        }
        try {
            // Set inside try so finally always clears it, even when capture or apply throws.
            applying = true;
            String beforeApply = data.capture(accountId);
            String localAfterApply = data.apply(accountId, expectedRemote);
            boolean changed = !Objects.equals(beforeApply, localAfterApply);
            if (Objects.equals(expectedRemote, localAfterApply)) {
                stamps.edit().putLong(accountId, System.currentTimeMillis()).apply();
                finish("Progress synced.", changed, POLL_DELAY);
            } else {
                finish("Local changes are waiting to sync.", changed, SAVE_DELAY);
            }
        } catch (JSONException | IllegalStateException e) {
            finish(LOCAL_DATA_ERROR, false, RETRY_DELAY);
        } finally {
            applying = false;
        }
    }

    private long begin(String message) {
        busy = true;
        status = message;
        operation++;
        onChange.accept(false);
        // Callbacks capture this id and compare it in current.
        return operation;
    }

    private boolean current(long id) {
        return !closed && id == operation;
    }

    private void finish(String message, boolean applyChanges, long nextDelay) {
        busy = false;
        status = message;
        onChange.accept(applyChanges);
        // A delay of 0 schedules no follow-up sync.
        if (nextDelay > 0L) schedule(nextDelay);
    }

    /**
     * Keeps only the earliest request: with a run pending at uptime 10000, a call at 8000 with 500
     * moves it to 8500, while one asking for 60000 is ignored.
     */
    private void schedule(long delay) {
        SyncBackend.Account account = account();
        if (!foreground || busy || closed || account == null || !account.verified
                || !canApply.getAsBoolean()) return;
        long at = SystemClock.uptimeMillis() + delay;
        if (at >= scheduledAt) return;
        cancelScheduled();
        scheduledAt = at;
        main.postAtTime(runScheduled, at);
    }

    private void runScheduled() {
        // The posted callback has already run, so the marker is cleared before syncNow.
        scheduledAt = Long.MAX_VALUE;
        syncNow();
    }

    private void cancelScheduled() {
        main.removeCallbacks(runScheduled);
        scheduledAt = Long.MAX_VALUE;
    }
}
