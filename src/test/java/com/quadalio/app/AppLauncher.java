package com.quadalio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * Starts the app in its host, Robolectric (the README's start command). It is not named like a
 * test, so the plain test run skips it. System properties: page (a page number to open), tap
 * (texts to tap in order, separated by ';'), apps (launcher apps to install, "package=Label,..."),
 * access ("on" grants usage access and display over other apps), front (apps brought to the front
 * after the taps, "package=seconds,..."), web.folder (the folder that answers for the web hosts,
 * stubs/com/quadalio/stubs/WebFolder.java). It writes target/screen.png and prints the texts on
 * the screen. It also plays the system's part for MediaMonitorService (host).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class AppLauncher {
    /** The running MediaMonitorService, or null. */
    static ServiceController<MediaMonitorService> service;

    @Test
    public void start() throws Exception {
        com.quadalio.stubs.WebFolder.install();
        for (String app : System.getProperty("apps", "").split(",")) if (!app.isEmpty()) install(app.split("=")[0], app.split("=")[1]);
        if ("on".equals(System.getProperty("access"))) grantAccess();
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.idle();
        MainActivity app = activity.get();
        String page = System.getProperty("page", "");
        if (!page.isEmpty()) app.navigate(Integer.parseInt(page));
        for (String text : System.getProperty("tap", "").split(";")) if (!text.isEmpty()) { Screens.tap(app, text); host(activity); }
        for (String front : System.getProperty("front", "").split(",")) if (!front.isEmpty()) front(activity, front.split("=")[0], Long.parseLong(front.split("=")[1]));
        // A second for background work (downloads, feeds from the web folder) to report back.
        for (int i = 0; i < 50; i++) { Thread.sleep(20); Screens.idle(); }
        View root = Screens.root(app);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen texts:\n" + Screens.texts(app));
    }

    /** Installs an app with a launcher activity. */
    static void install(String packageName, String label) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        info.nonLocalizedLabel = label;
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        installed.applicationInfo = info;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    static void grantAccess() {
        Application app = RuntimeEnvironment.getApplication();
        // A device keeps a boot count; without it MediaMonitor matches pauses by the wall clock,
        // which in app code here runs in real time while SystemClock is simulated.
        Settings.Global.putInt(app.getContentResolver(), "boot_count", 1);
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Brings an app to the front and lets `seconds` pass, second by second. */
    static void front(ActivityController<MainActivity> activity, String packageName, long seconds) {
        resumed(packageName);
        for (long second = 0; second < seconds; second++) {
            Screens.idleFor(Duration.ofSeconds(1));
            host(activity);
        }
    }

    private static void end() {
        if (service != null) service.destroy();
        service = null;
    }

    private static void resumed(String packageName) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(UsageStatsManager.class)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName).setClass(packageName + ".Main")
                        .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
    }

    /**
     * The system's part: creates MediaMonitorService when the app started it, ends it when it was
     * stopped, and brings MainActivity to the front with a break the service opened.
     */
    static void host(ActivityController<MainActivity> activity) {
        ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
        boolean stopped = false;
        while (system.getNextStoppedService() != null) stopped = true;
        if (stopped) end();
        for (Intent started; (started = system.getNextStartedService()) != null; ) {
            service = service == null ? Robolectric.buildService(MediaMonitorService.class, started).create() : service.withIntent(started);
            service.startCommand(0, 1);
        }
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) end();
        for (Intent opened; (opened = system.getNextStartedActivity()) != null; ) {
            if (!opened.getBooleanExtra(MediaMonitor.EXTRA_OPEN_BREAK, false)) continue;
            resumed(activity.get().getPackageName());
            activity.newIntent(opened);
        }
        Screens.idle();
    }
}
