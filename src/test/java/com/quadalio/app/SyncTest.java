/*
 * Tests the progress-sync flow end to end against the folder-backed FirebaseSyncBackend. Before
 * each test, a system property points that backend at a fresh temporary folder, and after the test
 * the property is cleared. The first test imitates two devices: the activity is torn down and
 * every app preference store is wiped, so only the shared folder carries the account and backup.
 * The second test covers skipping sync during onboarding and a sign-in refused for a wrong
 * password.
 */
package com.quadalio.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Every step uses the same address, so a later sign-in finds the account created earlier in
     * the test.
     */
    private static final String EMAIL = "ada@example.com";
    /**
     * Each test gets a new folder that is deleted afterwards, so accounts never carry over between
     * tests.
     */
    @Rule public TemporaryFolder cloud = new TemporaryFolder();

    @Before
    public void shareTheStandInFolder() {
        // FirebaseSyncBackend reads this property in its constructor, so it must be set before any
        // activity is built.
        System.setProperty("freshscroll.sync.folder", cloud.getRoot().getPath());
    }

    @After
    public void forgetTheFolder() {
        System.clearProperty("freshscroll.sync.folder");
    }

    @Test
    public void progressSyncsToASecondDeviceAndStaysAfterSignOut() {
        // A saved profile makes the app start past onboarding, where the "Progress sync" entry is
        // reachable.
        new Profile(RuntimeEnvironment.getApplication()).save(Profile.STUDENT, "", new HashSet<>(), false);
        ActivityController<MainActivity> device = launch();
        MainActivity app = device.get();
        Screens.tap(app, "Progress sync");
        createAccount(app, "secret1");
        assertTrue(Screens.texts(app).contains("Verification sent. Open the email, then check verification here."));
        // The backend marks the account verifiable when verification is sent, so this check's
        // refresh returns it verified.
        Screens.tap(app, "I’ve verified my email");
        assertTrue(Screens.texts(app).contains("Sync is on."));
        // 25 * 60_000 ms is 1,500,000 ms, which is 25 minutes; the Progress screen later shows it
        // as "25:00".
        new LearningProgress(app).recordLearningTime(DailyGames.Game.WORDLE.activityId(), LocalDate.now(), 25 * 60_000L);
        Screens.tap(app, "Sync now");
        assertTrue(Screens.texts(app).contains("Progress synced."));
        // The backend keeps the session in preferences, so after a full teardown the relaunched
        // app is still signed in and shows the address.
        device.pause().stop().destroy();
        device = launch();
        app = device.get();
        Screens.tap(app, "Progress sync");
        assertTrue(Screens.texts(app).contains(EMAIL));

        // The second device: Robolectric has one app, so its synced stores, sync state and stand-in
        // session are cleared, as on a fresh install; only the shared stand-in folder stays.
        device.pause().stop().destroy();
        // The list includes sync_stand_in_session, so the new backend starts signed out, as on a
        // new install.
        for (String name : new String[] {"profile", "lesson_responses", "learning_ratings", "project_progress", "revision",
                "quick_practice", "book_reading", "learning_progress", "learning_time", "planner", "progress_sync",
                "sync_status", "sync_stand_in_session"})
            app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        app = Screens.start();
        Screens.tap(app, "Sync progress from another device");
        Screens.tap(app, "Continue with email");
        Screens.type(app, "Email address", EMAIL);
        Screens.type(app, "Password", "secret1");
        Screens.tap(app, "Sign in");
        // Runs main-looper tasks due within a second, so the sync result is on screen before the
        // assertion.
        Screens.idleFor(Duration.ofSeconds(1));
        assertTrue(Screens.texts(app).contains("Progress synced."));
        Screens.tap(app, "Sign out");
        // Sign-out asks for confirmation; the positive button confirms, and the idle afterwards
        // runs what that click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(Screens.texts(app).contains("Signed out. Progress is saved on this device."));
        Screens.tap(app, "‹  Back");
        Screens.tap(app, "Get started");
        Screens.tap(app, "Progress");
        // Local stores were wiped before this second device signed in, so "25:00" can only come
        // from the synced backup, and it must outlast sign-out.
        assertTrue(Screens.texts(app).contains("25:00"));
    }

    @Test
    public void onboardingCanSkipSyncAndAWrongPasswordIsRefused() {
        MainActivity app = Screens.start();
        Screens.tap(app, "Sync progress from another device");
        Screens.tap(app, "Continue without an account");
        assertTrue(Screens.texts(app).contains("Get started"));
        Screens.tap(app, "Sync progress from another device");
        createAccount(app, "secret1");
        Screens.tap(app, "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Screens.tap(app, "Continue with email");
        Screens.type(app, "Email address", EMAIL);
        Screens.type(app, "Password", "secret2");
        Screens.tap(app, "Sign in");
        assertTrue(Screens.texts(app).contains("The email or password is incorrect."));
        assertFalse(Screens.texts(app).contains("Signed in"));
        // setText replaces the wrong password rather than appending to it.
        Screens.type(app, "Password", "secret1");
        Screens.tap(app, "Sign in");
        assertTrue(Screens.texts(app).contains("Signed in"));
    }

    private static ActivityController<MainActivity> launch() {
        // Returns the controller rather than the activity, so the test can later pause, stop and
        // destroy this instance.
        ActivityController<MainActivity> device = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.idle();
        return device;
    }

    private static void createAccount(MainActivity app, String password) {
        Screens.tap(app, "Continue with email");
        Screens.tap(app, "Create an account");
        Screens.type(app, "Email address", EMAIL);
        Screens.type(app, "Password", password);
        // Leaves the new account signed in but not yet verified.
        Screens.tap(app, "Create account");
    }
}
