/*
 * Builds immutable descriptions of learning items (daily games, lessons, books, projects) with an
 * activity id, a completion id, a title, a link and a display format. Lesson videos are classed as
 * embeddable YouTube clips only when an 11-character id is found, with an optional start offset. A
 * resource can be written to and rebuilt from a Bundle under the same keys. Rebuilding checks
 * every field again, and link checks accept only plain https addresses on the default port.
 */
package com.quadalio.app;

import android.net.Uri;
import android.os.Bundle;

import java.net.URI;
import java.util.Locale;

final class LearningResource {
    /**
     * PAGE always carries an empty videoId and a start of 0; VIDEO covers watch lessons without a
     * usable YouTube id.
     */
    enum Format { PAGE, VIDEO, YOUTUBE }

    /**
     * Equal to completionId for games, videos and books; lesson pages and projects get a separate
     * "resource:" or "project-resource:" completion id.
     */
    final String activityId;
    final String completionId;
    final String title;
    final String url;
    final Format format;
    final String videoId;
    final int startSeconds;

    private LearningResource(String activityId, String completionId, String title, String url,
                             Format format, String videoId, int startSeconds) {
        this.activityId = activityId;
        this.completionId = completionId;
        this.title = title;
        this.url = url;
        this.format = format;
        this.videoId = videoId;
        this.startSeconds = startSeconds;
    }

    static LearningResource game(DailyGames.Game game) {
        return new LearningResource(game.activityId(), game.activityId(), game.title, game.url,
                Format.PAGE, "", 0);
    }

    /**
     * Lessons whose kind is not "Watch" become pages keyed by the bare lesson id. Watch lessons
     * get a "video:" prefix and take their id from the link's v= parameter unless overridden
     * below.
     */
    static LearningResource lesson(Lessons.Lesson lesson) {
        if (!"Watch".equals(lesson.kind)) {
            return page(lesson.id, "resource:" + lesson.id, lesson.resourceLabel, lesson.resourceUrl);
        }
        String activityId = "video:" + lesson.id;
        String url = lesson.resourceUrl;
        Uri parsed = Uri.parse(url);
        String id = parsed.getQueryParameter("v");
        // Fixed YouTube ids for specific lessons whose link has no usable v= parameter.
        if ("www.ted.com".equals(parsed.getHost())
                && url.endsWith("/eduardo_briceno_how_to_get_better_at_the_things_you_care_about")) {
            id = "YKACzIrog24";
        }
        if ("video-circuit-paths".equals(lesson.id)) {
            id = "1ASc6piVKhQ";
        }
        // A v= value of exactly 11 letters, digits, '_' or '-' gives YOUTUBE; a missing or
        // malformed value gives VIDEO with an empty id.
        boolean youtube = id != null && id.matches("[A-Za-z0-9_-]{11}");
        return new LearningResource(activityId, activityId, lesson.title, url,
                youtube ? Format.YOUTUBE : Format.VIDEO, youtube ? id : "",
                parseStart(parsed.getQueryParameter("t")));
    }

    static LearningResource book(BookLibrary.Book book, String url) {
        String id = LearningProgress.bookActivityId(book.id);
        return page(id, id, book.title, url);
    }

    static LearningResource project(LearningProjects.Project project, String title) {
        return page(LearningProgress.projectActivityId(project.id),
                "project-resource:" + project.id, title, project.resourceUrl);
    }

    private static LearningResource page(String id, String completionId, String title, String url) {
        return new LearningResource(id, completionId, title, url, Format.PAGE, "", 0);
    }

    /**
     * Reads a t= value in whole seconds with an optional trailing 's' and clamps it to 0..7200.
     * For example "90s" gives 90, "-5" gives 0 and "9000" gives 7200. "1m30s" or an int overflow
     * gives 0.
     */
    private static int parseStart(String value) {
        if (value == null) return 0;
        try {
            return Math.min(7200, Math.max(0, Integer.parseInt(value.replaceFirst("s$", ""))));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    DailyGames.Game game() {
        return DailyGames.Game.forActivity(activityId);
    }

    boolean isVideo() {
        return format != Format.PAGE;
    }

    boolean allows(String candidate) {
        URI first = safeUrl(candidate);
        URI second = safeUrl(url);
        return first != null && second != null && site(first).equals(site(second));
    }

    /**
     * Returns null for a null value, more than 4096 chars, bad syntax, a non-https scheme, a
     * missing host, user info, or an explicit port other than 443.
     */
    static URI safeUrl(String value) {
        if (value == null || value.length() > 4096) return null;
        try {
            URI uri = URI.create(value);
            if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null
                    || uri.getUserInfo() != null) return null;
            return uri.getPort() == -1 || uri.getPort() == 443 ? uri : null;
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    private static String site(URI uri) {
        String host = uri.getHost().toLowerCase(Locale.ROOT);
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /**
     * These keys must stay in step with fromBundle, which rejects the bundle if a required key is
     * missing.
     */
    Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString("activity", activityId);
        b.putString("completion", completionId);
        b.putString("title", title);
        b.putString("url", url);
        b.putString("format", format.name());
        b.putString("video", videoId);
        b.putInt("start", startSeconds);
        return b;
    }

    /**
     * Returns null unless both ids are non-empty and free of '|', the title is non-empty, the link
     * passes safeUrl, the format name is valid, and a YOUTUBE entry has an 11-character id. The
     * start value is clamped to the same 0..7200 range as parseStart.
     */
    static LearningResource fromBundle(Bundle b) {
        if (b == null) return null;
        String activity = b.getString("activity", "");
        String completion = b.getString("completion", "");
        String title = b.getString("title", "");
        String url = b.getString("url", "");
        String video = b.getString("video", "");
        if (activity.isEmpty() || completion.isEmpty() || activity.contains("|")
                || completion.contains("|") || title.isEmpty() || safeUrl(url) == null) return null;
        try {
            Format format = Format.valueOf(b.getString("format", "PAGE"));
            if (format == Format.YOUTUBE && !video.matches("[A-Za-z0-9_-]{11}")) return null;
            return new LearningResource(activity, completion, title, url, format, video,
                    Math.min(7200, Math.max(0, b.getInt("start"))));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

}
