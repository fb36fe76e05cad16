/*
 * Loads a lead photo for each news card and shows it in the ImageViews bound to that card. bind
 * checks the memory cache and the retry backoff, then hands one load per card id to a two-thread
 * pool. load tries the on-disk JPEG cache, then the feed's photo URL, then up to three image URLs
 * from the article's meta tags, all limited to HTTPS hosts allowed for that publisher. Results are
 * posted back to the main looper through complete, which updates the memory cache, the failure
 * backoff and the views still showing that card. close stops all further work.
 */
package com.quadalio.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AtomicFile;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/** Lazily finds and caches article images. */
final class ArticlePhotos {
    /**
     * Byte caps are 3 MiB per photo and 384 KiB of article HTML; at most 48 JPEGs stay on disk and
     * at most 8 card ids may be loading at once.
     */
    private static final int PHOTO_MAX = 3 << 20, HTML_PREFIX = 384 << 10, MAX_STORED = 48, MAX_REQUESTS = 8;
    /**
     * Disk copies count as fresh for 12 hours; a failed card is not retried for 3 minutes.
     */
    private static final long KEEP_FRESH = 12 * 60 * 60 * 1000L, RETRY_DELAY = 3 * 60 * 1000L;
    private static final Pattern META = Pattern.compile("<meta\\s+([^>]{1,8192})>", Pattern.CASE_INSENSITIVE);
    /**
     * Captures an attribute name and its value, with one group each for double-quoted,
     * single-quoted and unquoted values.
     */
    private static final Pattern ATTR = Pattern.compile("([\\w:.\\-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'=<>`]+))");
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService workers = Executors.newFixedThreadPool(2);
    /**
     * Maps a card id to the views waiting on its load; an id present here already has a load
     * submitted.
     */
    private final Map<String, List<WeakReference<ImageView>>> pending = new HashMap<>();
    /**
     * Maps a card id to the elapsed-realtime instant before which bind won't retry it.
     */
    private final Map<String, Long> failed = new HashMap<>();
    /**
     * Holds each view's most recently bound card id weakly, so dropped views don't stay reachable;
     * complete uses it to skip views rebound to another card.
     */
    private final Map<ImageView, String> bound = new WeakHashMap<>();
    private final File cache;
    /**
     * Limited to about 10 MiB, counted by each bitmap's allocated bytes.
     */
    private final LruCache<String, Bitmap> photos = new LruCache<String, Bitmap>(10 << 20) {
        @Override protected int sizeOf(String key, Bitmap photo) { return photo.getAllocationByteCount(); }
    };
    private boolean closed;

    ArticlePhotos(Context context) { cache = new File(context.getCacheDir(), "publisher_photos"); }

    void bind(ImageView view, DailyMix.Card item) {
        // Recorded before any early return, so a view rebound to a card without a photo stops
        // receiving an older card's result.
        bound.put(view, item.id);
        URI article = resolve(null, item.target);
        if (closed || !isArticle(article)) return;
        Bitmap hit = photos.get(item.id);
        if (hit != null) { view.setImageBitmap(hit); return; }
        long now = SystemClock.elapsedRealtime();
        // A missing entry reads as 0, which is never later than now, so only cards that failed
        // within the last 3 minutes are skipped.
        if (failed.getOrDefault(item.id, 0L) > now) return;
        List<WeakReference<ImageView>> waiting = pending.get(item.id);
        if (waiting != null) { waiting.add(new WeakReference<>(view)); return; }
        // With 8 ids in flight, the view is neither queued nor retried here; a later bind call has
        // to ask again.
        if (pending.size() >= MAX_REQUESTS) return;
        waiting = new ArrayList<>(); waiting.add(new WeakReference<>(view)); pending.put(item.id, waiting);
        // The download runs off the main thread; complete is posted back to the main looper, so
        // pending, failed and bound are changed only by bind and complete.
        workers.execute(() -> { Bitmap loaded = load(item.id, article, item.photoUrl); main.post(() -> complete(item.id, loaded)); });
    }

    void close() {
        // shutdownNow interrupts running loads; any result posted afterward is dropped by the
        // closed check in complete.
        closed = true; pending.clear(); failed.clear(); photos.evictAll(); workers.shutdownNow();
    }

    private void complete(String id, Bitmap photo) {
        if (closed) return;
        List<WeakReference<ImageView>> waiting = pending.remove(id);
        if (photo == null) {
            long now = SystemClock.elapsedRealtime();
            // Expired backoff entries are pruned on each failure, so the map holds only current
            // ones.
            failed.values().removeIf(time -> time <= now);
            failed.put(id, now + RETRY_DELAY);
            return;
        }
        failed.remove(id); photos.put(id, photo);
        // Only views that are still alive and still bound to this id get the photo.
        for (WeakReference<ImageView> reference : waiting) { ImageView view = reference.get(); if (view != null && id.equals(bound.get(view))) view.setImageBitmap(photo); }
    }

    private Bitmap load(String id, URI article, String feedUrl) {
        // A name-based UUID of the id gives the same file name for the same card across runs.
        File file = new File(cache, UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)) + ".jpg");
        long now = System.currentTimeMillis();
        // A stale or undecodable disk copy falls through to a fresh download, which overwrites it
        // through store.
        if (file.isFile() && now - file.lastModified() < KEEP_FRESH) {
            Bitmap cached = BitmapFactory.decodeFile(file.getPath()); if (cached != null) return cached;
        }
        try {
            URI trusted = resolve(article, feedUrl);
            Bitmap photo = downloadPhoto(article, trusted); // Try the feed's photo before the article's metadata.
            if (photo == null) {
                // The article page is fetched only when the feed photo fails; candidates equal to
                // the feed URL are skipped because that one was already tried.
                byte[] html = request(article, article, false, 1);
                if (html != null)
                    for (URI candidate : metadataImages(article, new String(html, StandardCharsets.UTF_8)))
                        if (!candidate.equals(trusted)) {
                            photo = downloadPhoto(article, candidate); if (photo != null) break;
                        }
            }
            if (photo != null) store(file, photo);
            return photo;
        } catch (IOException | SecurityException e) { return null; }
    }

    private static Bitmap downloadPhoto(URI article, URI source) {
        // Also rejects a null source, which is what resolve returns for a missing or disallowed
        // feed URL.
        if (!isPhoto(article, source)) return null;
        try {
            byte[] bytes = request(article, source, true, 1); if (bytes == null) return null;
            BitmapFactory.Options bounds = new BitmapFactory.Options(); bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            // Rejects images too small for a card photo or too large to decode, judged from the
            // header alone.
            if (bounds.outWidth < 175 || bounds.outHeight < 90 || bounds.outWidth > 10_000 || bounds.outHeight > 10_000) return null;
            bounds.inJustDecodeBounds = false;
            // Samples by a power of two toward 720 pixels; e.g. 3000x2000 gives max(4, 2) = 4 and
            // decodes to 750x500, which needs no further scaling.
            bounds.inSampleSize = Math.max(1, Integer.highestOneBit(Math.max(bounds.outWidth / 720, bounds.outHeight / 720)));
            Bitmap photo = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
            // Caps the long side at 840; e.g. 1800x1200 samples by 2 to 900x600, then scales by
            // 840/900 to 840x560.
            if (photo != null && Math.max(photo.getWidth(), photo.getHeight()) > 840) {
                float factor = 840f / Math.max(photo.getWidth(), photo.getHeight());
                Bitmap smaller = Bitmap.createScaledBitmap(photo, Math.max(1, Math.round(photo.getWidth() * factor)), Math.max(1, Math.round(photo.getHeight() * factor)), true);
                if (smaller != photo) photo.recycle(); photo = smaller;
            }
            return photo;
        } catch (IOException | SecurityException e) { return null; }
    }

    /**
     * Fetches source over HTTPS and returns its body, or null on a non-200 status, a wrong content
     * type, an oversized photo or a disallowed redirect; redirects is how many more hops may be
     * followed, and callers pass 1.
     */
    private static byte[] request(URI article, URI source, boolean photo, int redirects) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) source.toURL().openConnection();
        connection.setConnectTimeout(4000); connection.setReadTimeout(5000); connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept", photo ? "image/jpeg,image/webp,image/png" : "text/html");
        connection.setRequestProperty("User-Agent", "Fresh Scroll Article Preview");
        try {
            int status = connection.getResponseCode();
            // Redirects are followed by hand so that each Location is checked again: photos
            // against the publisher's image hosts, pages against the article rules and the same
            // publisher.
            if (status >= 300 && status < 400 && redirects > 0) {
                URI next = resolve(source, connection.getHeaderField("Location"));
                boolean allowed = photo ? isPhoto(article, next) : isArticle(next) && samePublisher(article, next);
                return allowed ? request(article, next, photo, redirects - 1) : null;
            }
            String type = connection.getContentType();
            // A redirect with no hops left also ends here, because its status is not 200.
            if (status != 200 || type == null || !type.startsWith(photo ? "image/" : "text/html")) return null;
            int maximum = photo ? PHOTO_MAX : HTML_PREFIX;
            // A declared length over the cap rejects a photo before reading; an unknown length
            // reads as -1 and passes.
            if (photo && connection.getContentLengthLong() > maximum) return null;
            try (InputStream input = connection.getInputStream(); ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                while (output.size() < maximum) {
                    int read = input.read(buffer, 0, Math.min(buffer.length, maximum - output.size()));
                    if (read == -1) break;
                    output.write(buffer, 0, read);
                }
                // HTML is simply cut at the cap, which keeps the head where meta tags live; a
                // photo that fills the cap exactly is kept only if the stream then ends, otherwise
                // it was larger and is rejected.
                if (!photo || output.size() != maximum || input.read() == -1) return output.toByteArray();
                return null;
            }
        } finally { connection.disconnect(); }
    }

    private static Set<URI> metadataImages(URI article, String html) {
        Set<URI> photos = new LinkedHashSet<>();
        Matcher meta = META.matcher(html);
        // Keeps the first three distinct accepted image URLs in page order.
        while (photos.size() < 3 && meta.find()) {
            Map<String, String> attributes = attributes(meta.group(1));
            // A property attribute wins over name; tags with neither read as empty and are
            // ignored.
            String field = attributes.getOrDefault("property", attributes.getOrDefault("name", ""));
            if (field.equals("og:image") || field.equals("og:image:url") || field.equals("og:image:secure_url")
                    || field.equals("twitter:image") || field.equals("twitter:image:src")) {
                URI photo = resolve(article, attributes.get("content"));
                if (isPhoto(article, photo)) photos.add(photo);
            }
        }
        return photos;
    }

    private static Map<String, String> attributes(String html) {
        Map<String, String> values = new HashMap<>();
        Matcher matcher = ATTR.matcher(html);
        while (matcher.find())
            values.put(matcher.group(1).toLowerCase(Locale.ROOT), matcher.group(2) != null ? matcher.group(2) : matcher.group(3) != null ? matcher.group(3) : matcher.group(4));
        return values;
    }

    private static URI resolve(URI base, String value) {
        // Returns null for absent, empty or over-long values and for anything that isn't an HTTPS
        // URI with a host, no user info and the default port.
        if (value == null || value.isEmpty() || value.length() > 4096) return null;
        try {
            // Undoes the HTML-escaped ampersands common in meta content before parsing.
            URI uri = URI.create(value.trim().replace("&amp;", "&").replace("&#38;", "&").replace("&#x26;", "&"));
            if (base != null) uri = base.resolve(uri);
            if (!"https".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null || uri.getUserInfo() != null
                    || (uri.getPort() != -1 && uri.getPort() != 443)) return null;
            return uri;
        } catch (IllegalArgumentException e) { return null; }
    }

    private static boolean isArticle(URI article) {
        // A page counts when its host equals some NewsBrief.Source's articleHost and its path
        // starts with that source's articlePath.
        if (article == null) return false;
        for (NewsBrief.Source source : NewsBrief.Source.values())
            if (source.articleHost.equalsIgnoreCase(article.getHost()) && article.getPath().startsWith(source.articlePath))
                return true;
        return article.getHost().equalsIgnoreCase("www.lemonde.fr");
    }

    private static boolean samePublisher(URI left, URI right) {
        // Hosts must match exactly, except that any two hosts under yle.fi count as the same
        // publisher.
        return left.getHost().equalsIgnoreCase(right.getHost()) || (domain(left.getHost(), "yle.fi") && domain(right.getHost(), "yle.fi"));
    }

    private static boolean isPhoto(URI article, URI photo) {
        if (photo == null) return false;
        String path = photo.getPath().toLowerCase(Locale.ROOT);
        // Paths that look like vector art, placeholders, share defaults, favicons or logos are
        // never used.
        if (path.endsWith(".svg") || path.contains("placeholder") || path.contains("default-share") || path.contains("favicon") || path.contains("logo"))
            return false;
        // Each publisher may serve photos only from its own listed domains; unknown article hosts
        // accept none.
        switch (article.getHost().toLowerCase(Locale.ROOT)) {
            case "yle.fi":
            case "svenska.yle.fi":
                return domain(photo.getHost(), "yle.fi");
            case "www.dw.com":
                return domain(photo.getHost(), "dw.com");
            case "www.cbc.ca":
                return domain(photo.getHost(), "cbc.ca") || domain(photo.getHost(), "radio-canada.ca");
            case "www.theguardian.com":
                return domain(photo.getHost(), "guim.co.uk") || domain(photo.getHost(), "theguardian.com");
            case "www.rfi.fr":
                return domain(photo.getHost(), "rfi.fr");
            case "www.svt.se":
                return domain(photo.getHost(), "svtstatic.se") || domain(photo.getHost(), "svt.se");
            case "www.lemonde.fr":
                return domain(photo.getHost(), "lemde.fr") || domain(photo.getHost(), "lemonde.fr");
            default:
                return false;
        }
    }

    private static boolean domain(String host, String domain) {
        host = host.toLowerCase(Locale.ROOT);
        // Matches the domain itself or a subdomain; the leading dot keeps notdw.com from matching
        // dw.com.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Synchronized because both worker threads may write and prune the shared directory at the
     * same time.
     */
    private synchronized void store(File file, Bitmap photo) {
        if (!cache.isDirectory() && !cache.mkdirs()) return;
        // AtomicFile writes to a side file and swaps it in, so a failed write leaves any previous
        // copy in place.
        AtomicFile output = new AtomicFile(file); FileOutputStream stream = null;
        try {
            stream = output.startWrite();
            if (photo.compress(Bitmap.CompressFormat.JPEG, 85, stream)) output.finishWrite(stream);
            else output.failWrite(stream);
        } catch (IOException e) { if (stream != null) output.failWrite(stream); }
        File[] files = cache.listFiles((folder, name) -> name.endsWith(".jpg"));
        // Beyond 48 files, the extra ones are deleted, oldest by modification time first.
        if (files == null || files.length <= MAX_STORED) return;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length - MAX_STORED; i++) files[i].delete();
    }
}
