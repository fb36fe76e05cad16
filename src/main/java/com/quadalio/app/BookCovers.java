/*
 * Loads book cover thumbnails into image views, but only once their rows are on screen, checking a
 * memory LRU, then a disk cache, then an HTTPS download. bind shows a memory hit at once or parks
 * the view and book in pending. A pre-draw listener on the watched root scans pending each frame
 * and hands at most two loads to worker threads. Results are posted back to the main thread, where
 * they fill the memory cache or start a retry delay, and the host is invalidated so the next scan
 * shows them. Nothing loads until watch runs, directly or through bindOnAttach.
 */
package com.quadalio.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AtomicFile;
import android.util.LruCache;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

final class BookCovers {
  private static final String MIRROR = "https://gutenberg.pglaf.org/cache/epub/";
  private static final int MAX_PARALLEL = 2;
  private static final int MAX_DISK_COVERS = 220;
  /**
   * Five minutes in milliseconds, compared against elapsedRealtime after a failed load.
   */
  private static final long RETRY_DELAY = 5 * 60 * 1000L;
  /**
   * 196,608 bytes, enforced on both the declared content length and the bytes actually read.
   */
  private static final int MAX_BYTES = 192 * 1024;

  private final Handler main = new Handler(Looper.getMainLooper());
  private final File cache;
  private final ExecutorService workers = Executors.newFixedThreadPool(MAX_PARALLEL);
  /**
   * Weak keys let discarded views drop out, and put keeps only the latest book per view, so a
   * recycled view never gets an older cover.
   */
  private final Map<ImageView, BookLibrary.Book> pending = new WeakHashMap<>();
  private final Map<ImageView, View.OnAttachStateChangeListener> attachListeners = new WeakHashMap<>();
  /**
   * Covers in flight, keyed by file name; both loadVisible and loaded run on the main thread, so
   * no locking is needed.
   */
  private final Set<String> loading = new HashSet<>();
  private final Map<String, Long> unavailableUntil = new HashMap<>();
  /**
   * The 4 MiB budget counts bitmap allocation bytes, not entries.
   */
  private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
    @Override
    protected int sizeOf(String key, Bitmap value) {
      return value.getAllocationByteCount();
    }
  };
  private final Rect visible = new Rect();
  private final ViewTreeObserver.OnPreDrawListener visibleRows = this::loadVisible;
  private ViewTreeObserver observer;
  private View host;
  private boolean closed;

  BookCovers(Context context) {
    cache = new File(context.getCacheDir(), "gutenberg_covers");
  }

  /**
   * Calling stopWatching clears pending, so any bind made before watch has to be repeated.
   */
  void watch(View root) {
    stopWatching();
    host = root;
    observer = root.getViewTreeObserver();
    observer.addOnPreDrawListener(visibleRows);
  }

  void bind(ImageView image, BookLibrary.Book book) {
    // An external id becomes a file name in name(), so only lowercase letters, digits and hyphens
    // are accepted, along with https URLs.
    if (book.external() && (!book.coverUrl.startsWith("https://") || !book.id.matches("[a-z0-9-]+"))) return;
    Bitmap cached = memory.get(name(book));
    if (cached != null) {
      // Drops any stale pending entry so a later scan cannot load another book into this reused
      // view.
      pending.remove(image);
      show(image, cached);
    } else pending.put(image, book);
  }

  void bindOnAttach(ImageView image, BookLibrary.Book book) {
    View.OnAttachStateChangeListener listener = new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View view) {
        if (host == null) watch(view);
        bind(image, book);
      }

      @Override
      public void onViewDetachedFromWindow(View view) {
        // Detaching the host also discards every pending row.
        if (host == view) stopWatching();
      }
    };
    // Replacing the previous listener keeps a recycled view from piling up binds for old books.
    View.OnAttachStateChangeListener previous = attachListeners.put(image, listener);
    if (previous != null) image.removeOnAttachStateChangeListener(previous);
    image.addOnAttachStateChangeListener(listener);
  }

  void stopWatching() {
    // Removes the listener from the saved observer and from the host's current one, because a
    // view's ViewTreeObserver may be replaced once it is attached.
    if (observer != null && observer.isAlive()) observer.removeOnPreDrawListener(visibleRows);
    if (host != null && host.getViewTreeObserver().isAlive()) {
      host.getViewTreeObserver().removeOnPreDrawListener(visibleRows);
    }
    host = null;
    observer = null;
    pending.clear();
  }

  void close() {
    stopWatching();
    // Both loadVisible and loaded check this flag, so worker results arriving after close are
    // dropped.
    closed = true;
    workers.shutdownNow();
    memory.evictAll();
  }

  private boolean loadVisible() {
    // Returning true never cancels the draw.
    if (closed || pending.isEmpty()) return true;
    long now = SystemClock.elapsedRealtime();
    Iterator<Map.Entry<ImageView, BookLibrary.Book>> rows = pending.entrySet().iterator();
    while (rows.hasNext()) {
      Map.Entry<ImageView, BookLibrary.Book> row = rows.next();
      ImageView image = row.getKey();
      // Only rows with at least a third of the cover on screen start a load.
      if (image == null || !image.isAttachedToWindow() || !image.getGlobalVisibleRect(visible)
          || visible.height() < image.getHeight() / 3) continue;
      BookLibrary.Book book = row.getValue();
      String file = name(book);
      Bitmap cached = memory.get(file);
      if (cached != null) {
        show(image, cached);
        rows.remove();
        continue;
      }
      // A cover still in its retry window leaves pending and is not tried again until it is bound
      // again.
      if (unavailableUntil.getOrDefault(file, 0L) > now) {
        rows.remove();
        continue;
      }
      // At the cap, or when the same file is already loading, the row stays pending for a later
      // frame; add runs only below the cap.
      if (loading.size() >= MAX_PARALLEL || !loading.add(file)) continue;
      workers.execute(() -> {
        Bitmap loaded = read(file, url(book));
        main.post(() -> loaded(file, loaded));
      });
    }
    return true;
  }

  /**
   * The bitmap is not shown here; the invalidation triggers a pre-draw pass, where loadVisible
   * finds it in memory. A failure at 1,000,000 ms blocks that file until 1,300,000 ms.
   */
  private void loaded(String file, Bitmap bitmap) {
    loading.remove(file);
    if (closed) return;
    if (bitmap == null) unavailableUntil.put(file, SystemClock.elapsedRealtime() + RETRY_DELAY);
    else {
      unavailableUntil.remove(file);
      memory.put(file, bitmap);
    }
    if (host != null) host.postInvalidate();
  }

  private static void show(ImageView image, Bitmap bitmap) {
    image.setPadding(0, 0, 0, 0);
    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
    image.setImageBitmap(bitmap);
  }

  private static String name(BookLibrary.Book book) {
    // Both suffixes match the pruning filter in save.
    if (book.external()) return book.id + ".cover";
    return book.sourceNumber + ".jpg";
  }

  private static String url(BookLibrary.Book book) {
    if (book.external()) return book.coverUrl;
    int id = book.sourceNumber;
    // For number 1342 this gives MIRROR + "1342/pg1342.cover.medium.jpg".
    return MIRROR + id + "/pg" + id + ".cover.medium.jpg";
  }

  private Bitmap read(String file, String coverUrl) {
    File stored = new File(cache, file);
    if (stored.isFile()) {
      Bitmap cached = decode(stored);
      if (cached != null) {
        // Touching the file keeps often-used covers from being pruned; a file that fails the size
        // check falls through to a fresh download.
        stored.setLastModified(System.currentTimeMillis());
        return cached;
      }
    }
    try {
      byte[] data = download(coverUrl);
      BitmapFactory.Options bounds = new BitmapFactory.Options();
      bounds.inJustDecodeBounds = true;
      // A bounds-only decode fills outWidth and outHeight without pixels; bytes that are not an
      // image leave them negative, so sizeForThumbnail rejects them.
      BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
      if (!sizeForThumbnail(bounds)) return null;
      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
      // The raw downloaded bytes are saved, not the downsampled bitmap.
      if (bitmap != null && (cache.isDirectory() || cache.mkdirs())) save(stored, data);
      return bitmap;
    } catch (IOException | SecurityException ignored) {
      // A null result makes loaded start the retry delay.
      return null;
    }
  }

  private static Bitmap decode(File file) {
    BitmapFactory.Options bounds = new BitmapFactory.Options();
    bounds.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(file.getPath(), bounds);
    if (!sizeForThumbnail(bounds)) return null;
    return BitmapFactory.decodeFile(file.getPath(), bounds);
  }

  // Rejects implausible image sizes and picks a power-of-two downsampling for a thumbnail.
  private static boolean sizeForThumbnail(BitmapFactory.Options bounds) {
    if (bounds.outWidth < 12 || bounds.outHeight < 12
        || bounds.outWidth > 900 || bounds.outHeight > 1300) return false;
    // Lets the same options object decode pixels on the second call.
    bounds.inJustDecodeBounds = false;
    // For 700x1000 this gives min(3,3)=3, so inSampleSize is 2 and the result is 350x500; images
    // under 180 wide give 0, which becomes 1.
    int scale = Math.min(bounds.outWidth / 180, bounds.outHeight / 255);
    bounds.inSampleSize = Math.max(1, Integer.highestOneBit(scale));
    return true;
  }

  private byte[] download(String coverUrl) throws IOException {
    HttpsURLConnection connection = (HttpsURLConnection) new URL(coverUrl).openConnection();
    connection.setConnectTimeout(5000);
    connection.setReadTimeout(6000);
    // A 3xx reply therefore fails the HTTP_OK check below.
    connection.setInstanceFollowRedirects(false);
    connection.setRequestProperty("Accept", "image/jpeg,image/webp,image/png");
    connection.setRequestProperty("User-Agent", "Fresh Scroll Book Library");
    try {
      int code = connection.getResponseCode();
      String type = connection.getContentType();
      // An unknown length (-1) passes here; the read loop enforces the cap instead.
      if (code != HttpsURLConnection.HTTP_OK
          || connection.getContentLengthLong() > MAX_BYTES
          || (!"image/jpeg".equalsIgnoreCase(type)
          && !"image/webp".equalsIgnoreCase(type)
          && !"image/png".equalsIgnoreCase(type))) throw new IOException("Book cover is unavailable");
      try (InputStream in = connection.getInputStream()) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
          // The check runs before writing, so the buffer never exceeds MAX_BYTES.
          if (out.size() + read > MAX_BYTES) throw new IOException("Book cover is too large");
          out.write(buffer, 0, read);
        }
        return out.toByteArray();
      }
    } finally {
      connection.disconnect();
    }
  }

  /**
   * Synchronized because both workers may write and prune the directory at the same time.
   */
  private synchronized void save(File stored, byte[] data) {
    AtomicFile file = new AtomicFile(stored);
    FileOutputStream out = null;
    try {
      out = file.startWrite();
      out.write(data);
      file.finishWrite(out);
    } catch (IOException e) {
      // failWrite discards the partial write and leaves any earlier file in place.
      if (out != null) file.failWrite(out);
    }
    // Keep only the most recently used covers on disk.
    File[] covers = cache.listFiles((dir, fileName) -> fileName.endsWith(".jpg")
        || fileName.endsWith(".cover"));
    if (covers == null || covers.length <= MAX_DISK_COVERS) return;
    // Oldest first by lastModified; with 223 covers, the first 3 are deleted. Pruning runs even
    // after a failed write.
    Arrays.sort(covers, Comparator.comparingLong(File::lastModified));
    for (int i = 0; i < covers.length - MAX_DISK_COVERS; i++) covers[i].delete();
  }
}
