package com.quadalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppLimitsTest {
    private static final String VIDEO = "com.example.video", CHAT = "com.example.chat";
    private ActivityController<MainActivity> activity;
    private MainActivity app;

    @Before
    public void installTwoApps() {
        AppLauncher.install(VIDEO, "Video");
        AppLauncher.install(CHAT, "Chat");
        AppLauncher.grantAccess();
    }

    /** The monitor's start state is static, so every test leaves it off. */
    @After
    public void stopMonitoring() {
        if (activity == null) return;
        new MediaMonitor(app).stop();
        AppLauncher.host(activity);
    }

    private void start(boolean ready) {
        if (ready) new Profile(RuntimeEnvironment.getApplication()).save(Profile.STUDENT, "", new java.util.HashSet<>(), false);
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.idle();
        app = activity.get();
    }

    /** Opens the app-limit page from Home, picks Video with a 1-minute limit and starts. */
    private void startLimits() {
        start(true);
        Screens.tap(app, "App limits");
        Screens.tap(app, "Video");
        for (int i = 0; i < 4; i++) Screens.tap(app, "Shorter limit");
        assertTrue(Screens.texts(app).contains("1 min"));
        Screens.tap(app, "Start app limits");
        AppLauncher.host(activity);
        assertTrue(Screens.texts(app).contains("App limits are on"));
    }

    @Test
    public void aPickedAppPastItsLimitOpensTheScrollBreak() {
        startLimits();
        Notification shown = shadowOf(AppLauncher.service.get()).getLastForegroundNotification();
        assertEquals(com.quadalio.planner.R.drawable.ic_focus_reminder, shown.getSmallIcon().getResId());
        AppLauncher.front(activity, VIDEO, 55);
        assertTrue(Screens.texts(app).contains("App limits are on"));
        AppLauncher.front(activity, VIDEO, 15);
        String texts = Screens.texts(app);
        assertTrue(texts, texts.contains("Video hit your 1-minute limit."));
        assertTrue(texts, texts.contains("Selected apps paused for 15 min"));
        assertEquals(Long.valueOf(1), new AppBlockCounts(app).snapshot().get(VIDEO));
        assertEquals(MediaMonitor.Problem.NONE, new MediaMonitor(app).problem());
    }

    @Test
    public void timeWithTheScreenOffIsNotCounted() {
        startLimits();
        AppLauncher.front(activity, VIDEO, 40);
        screen(false);
        AppLauncher.front(activity, VIDEO, 60);
        screen(true);
        AppLauncher.front(activity, VIDEO, 15);
        assertTrue(Screens.texts(app).contains("App limits are on"));
        AppLauncher.front(activity, VIDEO, 10);
        assertTrue(Screens.texts(app).contains("Video hit your 1-minute limit."));
    }

    @Test
    public void onlyTimeSeenInFrontIsCountedAfterSwitchingAway() {
        startLimits();
        // Each round sees Video for one second, then Chat: the second until Chat is seen is not Video's.
        for (int round = 0; round < 20; round++) {
            AppLauncher.front(activity, VIDEO, 2);
            AppLauncher.front(activity, CHAT, 1);
        }
        AppLauncher.front(activity, VIDEO, 30);
        assertTrue(Screens.texts(app).contains("App limits are on"));
    }

    private void screen(boolean on) {
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(on);
        app.sendBroadcast(new Intent(on ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        Screens.idle();
    }

    @Test
    public void aPickedAppOpenedDuringThePauseOpensTheBreakAgain() {
        startLimits();
        AppLauncher.front(activity, VIDEO, 70);
        Screens.tap(app, "Home");
        AppLauncher.front(activity, CHAT, 5);
        AppLauncher.front(activity, VIDEO, 15);
        assertTrue(Screens.texts(app).contains("Video hit your 1-minute limit."));
        // The pause is shared: the break opens again, but only the first block is counted.
        assertEquals(Long.valueOf(1), new AppBlockCounts(app).snapshot().get(VIDEO));
    }

    @Test
    public void anAppNotPickedNeverOpensABreak() {
        startLimits();
        AppLauncher.front(activity, CHAT, 180);
        assertTrue(Screens.texts(app).contains("App limits are on"));
        assertTrue(new AppBlockCounts(app).snapshot().isEmpty());
        assertEquals("", new MediaMonitor(app).pauseTrigger());
    }

    @Test
    public void stopTurnsTheStateOff() {
        startLimits();
        AppLauncher.front(activity, VIDEO, 70);
        Screens.tap(app, "Home");
        Screens.tap(app, "App limits");
        assertTrue(Screens.texts(app).contains("Selected apps paused for 15 min"));
        Screens.tap(app, "Stop app limits");
        AppLauncher.host(activity);
        assertTrue(Screens.texts(app).contains("App limits are off"));
        assertFalse(Screens.texts(app).contains("Selected apps paused"));
        assertEquals(MediaMonitor.State.OFF, new MediaMonitor(app).state());
        assertNull(AppLauncher.service);
    }

    @Test
    public void startWithNoAppPickedIsRefused() {
        start(true);
        Screens.tap(app, "App limits");
        Screens.tap(app, "Start app limits");
        String texts = Screens.texts(app);
        assertTrue(texts, texts.contains("Pick at least one app to limit."));
        assertTrue(texts.contains("App limits are off"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void aFailedForegroundStartIsShownAsAProblem() {
        start(true);
        Screens.tap(app, "App limits");
        Screens.tap(app, "Video");
        Screens.tap(app, "Start app limits");
        AppLauncher.service = Robolectric.buildService(MediaMonitorService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        shadowOf(AppLauncher.service.get()).setThrowInStartForeground(new IllegalStateException("not allowed"));
        AppLauncher.service.startCommand(0, 1);
        AppLauncher.host(activity);
        String texts = Screens.texts(app);
        assertTrue(texts, texts.contains("App limits could not start. Try again."));
        assertTrue(texts.contains("App limits are off"));
        assertNull(AppLauncher.service);
    }

    @Test
    public void onboardingWithLimitSetupLeadsToTheLimitsPage() {
        start(false);
        Screens.tap(app, "Set up app limits next");
        app = activity.recreate().get();
        Screens.idle();
        Screens.tap(app, "Get started");
        assertTrue(Screens.texts(app).contains("Apps to limit"));
        assertTrue(new Profile(app).appLimitsSetupPending());
        app.onBackPressed();
        assertTrue(Screens.texts(app).contains("Take a scroll break"));
        assertFalse(new Profile(app).appLimitsSetupPending());
    }
}
