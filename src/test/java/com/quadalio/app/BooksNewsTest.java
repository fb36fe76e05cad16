package com.quadalio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.quadalio.stubs.WebFolder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The library, the reader, downloads, covers and News Brief, against a web folder each test fills. */
@RunWith(RobolectricTestRunner.class)
public class BooksNewsTest {
    @Rule public TemporaryFolder web = new TemporaryFolder();

    @Before
    public void serveFolder() {
        WebFolder.install();
        System.setProperty(WebFolder.FOLDER, web.getRoot().getPath());
    }

    @After
    public void stopServing() {
        System.clearProperty(WebFolder.FOLDER);
    }

    @Test
    @Config(qualifiers = "w411dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLibraryBrowsesFiltersAndFindsABundledBookByItsAuthor() {
        MainActivity app = library();
        Screens.tap(app, "Browse all books");
        assertTrue(Screens.texts(app).contains("History of the Peloponnesian War"));
        // On a phone-sized screen every genre button shows its whole one-line label.
        for (String genre : BookLibrary.GENRES.subList(3, BookLibrary.GENRES.size()))
            assertEquals(genre, genre.length(), ((Button) Screens.find(app, genre)).getLayout().getLineEnd(0));
        Screens.tap(app, "Mystery");
        assertTrue(Screens.texts(app).contains("2 books\nA Study in Scarlet"));
        Screens.tap(app, "All books");
        search(app, "shelley");
        assertTrue(Screens.texts(app).contains("1 book\nFrankenstein\nMary Shelley"));
    }

    @Test
    public void readingKeepsThePlaceAndBookmarkAndHomeContinuesIt() {
        MainActivity app = library();
        Screens.tap(app, "The Great Gatsby");
        assertTrue(Screens.texts(app).contains("Section 1 of 10"));
        Screens.tap(app, "Finish this section");
        Screens.tap(app, "Finish this section");
        assertTrue(Screens.texts(app).contains("Chapter 2\nSection 3 of 10"));
        Screens.tap(app, "Save bookmark");
        Screens.tap(app, "‹ Back");
        Screens.tap(app, "‹ Back");
        Screens.tap(app, "Home");
        assertTrue(Screens.texts(app).contains("Continue reading\nThe Great Gatsby\nChapter 2 · 0% through chapter"));
        Screens.tap(app, "The Great Gatsby");
        assertTrue(Screens.texts(app).contains("Section 3 of 10"));
        assertNotNull(Screens.find(app, "Remove bookmark"));
    }

    @Test
    public void inkStaysWithTheBook() {
        MainActivity app = library();
        search(app, "gatsby");
        Screens.tap(app, "The Great Gatsby");
        Screens.tap(app, "Pencil tools");
        Screens.tapInDialog("Draw");
        ReaderInkView prose = Screens.first(Screens.root(app), ReaderInkView.class);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            prose.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20 + 30 * action, 10, 0));
        Screens.tap(app, "‹ Back");
        Screens.tap(app, "The Great Gatsby");
        Screens.tap(app, "Pencil tools");
        assertTrue(Screens.inDialog("Eraser").isEnabled());
    }

    @Test
    public void recommendationsFollowTheProfileTopics() {
        MainActivity app = Screens.startReady("Math");
        Screens.tap(app, "Media");
        Screens.tap(app, "Book library");
        assertTrue(Screens.texts(app).contains("Recommended books\nFlatland\nEdwin A. Abbott"));
        assertTrue(Screens.texts(app).contains("Related to math"));
    }

    @Test
    public void aBookNotBundledDownloadsFromTheFolderAndTheScrollControlMovesThroughIt() throws IOException {
        // One chapter over 32,000 characters, which the download splits in two sections.
        write("gutenberg.pglaf.org/cache/epub/1342/pg1342.txt", "The Project Gutenberg eBook\n\n"
                + "*** START OF THE PROJECT GUTENBERG EBOOK PRIDE AND PREJUDICE ***\n\nCHAPTER I.\n\n"
                + String.join("", Collections.nCopies(1000, "A line of the stand-in first chapter.\n"))
                + "\n*** END OF THE PROJECT GUTENBERG EBOOK PRIDE AND PREJUDICE ***\n");
        MainActivity app = library();
        search(app, "austen");
        Screens.tap(app, "Pride and Prejudice");
        waitFor(app, "CHAPTER I.\nSection 1 of 2");
        Bundle end = new Bundle();
        end.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, 100f);
        Screens.first(Screens.root(app), ChapterScrollControl.class)
                .performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS.getId(), end);
        Screens.idle();
        assertTrue(Screens.texts(app).contains("CHAPTER I. · continued\nSection 2 of 2"));
    }

    @Test
    public void aBookWithNoFileShowsTheDownloadError() {
        MainActivity app = library();
        search(app, "dickens");
        Screens.tap(app, "A Christmas Carol");
        waitFor(app, "Couldn’t download this book\nThe mirrors couldn’t find a plain-text copy.");
    }

    @Test
    public void coversLoadFromTheFolder() throws IOException {
        image("gutenberg.pglaf.org/cache/epub/64317/pg64317.cover.medium.jpg", 120, 180);
        MainActivity app = library();
        draw(app);
        Screens.first(Screens.root(app), ScrollView.class).scrollTo(0, 300);
        waitForPhoto(app, 120, 180);
    }

    @Test
    public void newsBriefShowsTodayAndThisWeekOfTheChosenSources() throws IOException {
        write("yle.fi/rss/news", feed(item("Harbour ferries return early", "https://yle.fi/a/1", 1),
                item("Library opens a reading room", "https://yle.fi/a/2", 72),
                item("Snowfall record in the north", "https://yle.fi/a/3", 24 * 30)));
        write("svenska.yle.fi/rss/inrikes", feed(item("Skärgårdens bussar byter tidtabell", "https://yle.fi/a/4", 2)));
        MainActivity app = Screens.startReady();
        Screens.tap(app, "Media");
        Screens.tap(app, "News Brief");
        Screens.tap(app, "News settings");
        Screens.tapInDialog("Automatic · " + new NewsSettings(app).detectedCountry().label);
        Screens.tapInDialog("Finland");
        Screens.tapInDialog("Svenska Yle · Swedish");
        Screens.tapInDialog("Save");
        waitFor(app, "Harbour ferries return early");
        String today = Screens.texts(app);
        assertTrue(today.contains("Skärgårdens bussar byter tidtabell"));
        assertFalse(today.contains("Library opens a reading room"));
        assertFalse(today.contains("Snowfall record in the north"));
        Screens.tap(app, "This week");
        assertTrue(Screens.texts(app).contains("Library opens a reading room"));
        assertFalse(Screens.texts(app).contains("Snowfall record in the north"));
        Screens.tap(app, "Harbour ferries return early");
        Screens.tap(app, "Read at Yle News ↗");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://yle.fi/a/1", opened.getDataString());
    }

    @Test
    public void newsBriefWithAnEmptyFolderShowsItsErrorState() {
        MainActivity app = Screens.startReady();
        Screens.tap(app, "Media");
        Screens.tap(app, "News Brief");
        waitFor(app, "Headlines unavailable. Try Refresh.");
        assertTrue(Screens.find(app, "Refresh").isEnabled());
    }

    @Test
    public void dailyMixNewsCardsShowTheFeedPhoto() throws IOException {
        write("rss.dw.com/xml/rss-en-top", feed("<item><title>Rivers rise after the rain</title>"
                + "<link>https://www.dw.com/en/rivers/a-1</link><pubDate>" + ago(1) + "</pubDate>"
                + "<media:content url=\"https://static.dw.com/image/1_6.jpg\" medium=\"image\"/></item>"));
        image("static.dw.com/image/1_6.jpg", 400, 240);
        MainActivity app = Screens.startReady();
        Screens.tap(app, "Daily Mix");
        waitUntil(() -> {
            if (Screens.texts(app).contains("Rivers rise after the rain")) return true;
            Screens.swipe(app);
            return false;
        }, () -> "The story never came:\n" + Screens.texts(app));
        waitForPhoto(app, 400, 240);
    }

    private MainActivity library() {
        MainActivity app = Screens.startReady();
        Screens.tap(app, "Media");
        Screens.tap(app, "Book library");
        return app;
    }

    private static void search(MainActivity app, String query) {
        Screens.first(Screens.root(app), EditText.class).setText(query);
        Screens.idle();
    }

    private void write(String path, String text) throws IOException {
        File file = new File(web.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void image(String path, int width, int height) throws IOException {
        File file = new File(web.getRoot(), path);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    private static String feed(String... items) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">"
                + "<channel><title>Feed</title>" + String.join("", items) + "</channel></rss>";
    }

    private static String item(String title, String link, int hoursAgo) {
        return "<item><title>" + title + "</title><link>" + link + "</link><pubDate>" + ago(hoursAgo) + "</pubDate></item>";
    }

    private static String ago(int hours) {
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).minusHours(hours));
    }

    private static void waitFor(MainActivity app, String text) {
        waitUntil(() -> Screens.texts(app).contains(text), () -> "No \"" + text + "\" on the screen:\n" + Screens.texts(app));
    }

    /**
     * Draws the screen as a device would: only a view that was drawn passes an invalidate on, and
     * BookCovers loads on the pre-draw that follows.
     */
    private static void draw(MainActivity app) {
        View root = Screens.root(app);
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Waits for an image of the size of the one the test wrote. */
    private static void waitForPhoto(MainActivity app, int width, int height) {
        waitUntil(() -> {
            draw(app);
            return any(Screens.root(app), view -> view instanceof ImageView
                    && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth() == width
                    && ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getHeight() == height);
        }, () -> "No " + width + " x " + height + " image on the screen");
    }

    /** Lets background work and the main looper run until the condition holds. */
    private static void waitUntil(BooleanSupplier condition, Supplier<String> failure) {
        long deadline = System.currentTimeMillis() + 15_000;
        while (true) {
            Screens.idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError(failure.get());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean any(View view, Predicate<View> test) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (test.test(view)) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (any(((ViewGroup) view).getChildAt(i), test)) return true;
        return false;
    }
}
