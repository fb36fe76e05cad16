/*
 * Stores two per-publisher switches in private preferences and decides how web game traffic is
 * handled. It decides which request hosts count as ads, which navigations need a real browser for
 * sign-in, and how to build an intent that opens a page in the default browser. Settings are keyed
 * by publisher, so all games sharing a publisher share them.
 */
package com.quadalio.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.Locale;

/** Per-publisher browser preferences for web games. */
final class GameBrowser {
    private final SharedPreferences preferences;

    GameBrowser(Context context) {
        preferences = context.getSharedPreferences("game_browser", Context.MODE_PRIVATE);
    }

    boolean usesBrowserAccount(DailyGames.Game game) {
        // Keys are "browser:" plus the publisher; when unset this switch is false, while the ad
        // switch below defaults to true.
        return preferences.getBoolean("browser:" + game.publisher, false);
    }

    void useBrowserAccount(DailyGames.Game game, boolean enabled) {
        preferences.edit().putBoolean("browser:" + game.publisher, enabled).apply();
    }

    boolean reducesAds(DailyGames.Game game) {
        return preferences.getBoolean("fewerAds:" + game.publisher, true);
    }

    void reduceAds(DailyGames.Game game, boolean enabled) {
        preferences.edit().putBoolean("fewerAds:" + game.publisher, enabled).apply();
    }

    /**
     * Matches a host equal to either listed domain, or a subdomain of one, after lower-casing; a
     * host that merely ends in the same letters without a preceding dot does not match.
     */
    static boolean isAdRequest(Uri uri) {
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("googlesyndication.com") || host.endsWith(".googlesyndication.com")
                || host.equals("doubleclick.net") || host.endsWith(".doubleclick.net");
    }

    /**
     * Only https URLs qualify. The two account hosts trigger for any game. For one publisher, its
     * account host always triggers, and its main host triggers only when the path starts with
     * /auth/, because && binds before ||.
     */
    static boolean needsBrowserSignIn(DailyGames.Game game, Uri uri) {
        if (!"https".equals(uri.getScheme())) {
            return false;
        }
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        if (host.equalsIgnoreCase("accounts.google.com")
                || host.equalsIgnoreCase("appleid.apple.com")) {
            return true;
        }
        String path = uri.getPath();
        return game.publisher.equals("The New York Times")
                && (host.equalsIgnoreCase("myaccount.nytimes.com")
                || host.equalsIgnoreCase("www.nytimes.com")
                && path != null && path.startsWith("/auth/"));
    }

    /**
     * Builds a browsable VIEW intent that starts as a new task.
     */
    static Intent accountTab(Context context, String destination) {
        Intent tab = new Intent(Intent.ACTION_VIEW, Uri.parse(destination))
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Open in the default browser, as a Custom Tab when that browser supports them.
        Intent probe = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        PackageManager packages = context.getPackageManager();
        // A generic https link is resolved to find the default browser. If nothing matches, or the
        // match is the system "android" resolver that appears when no default is chosen, the
        // intent stays unpinned and the system picks.
        ResolveInfo resolved = packages.resolveActivity(probe, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolved == null || resolved.activityInfo == null
                || resolved.activityInfo.packageName.equals("android")) {
            return tab;
        }
        String packageName = resolved.activityInfo.packageName;
        tab.setPackage(packageName);
        // The browser is pinned, and Custom Tab extras are added only if it exposes the Custom
        // Tabs service. The session extra must be present, even as null, for the intent to open as
        // a Custom Tab, and a title visibility of 1 shows the page title.
        Intent serviceProbe = new Intent(
                "android.support.customtabs.action.CustomTabsService").setPackage(packageName);
        if (packages.resolveService(serviceProbe, 0) != null) {
            Bundle extras = new Bundle();
            extras.putBinder("android.support.customtabs.extra.SESSION", null);
            extras.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", 0xFF113F35);
            extras.putInt("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
            tab.putExtras(extras);
        }
        return tab;
    }
}
