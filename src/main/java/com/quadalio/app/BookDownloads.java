/*
 * Downloads a Project Gutenberg plain-text book over HTTP and keeps only the text between its
 * start and end marker lines. It splits that text into chapter-based reading sections of bounded
 * length and saves each one, plus a JSON index, under the app's files directory. download is the
 * entry point: fetchSections tries the preferred mirror and then, if allowed, a backup mirror,
 * each through readMirror, which tries two URLs. readSections fetches with fetchText and splits
 * with sections and append. Every failure is a DownloadFailure whose Issue decides whether a
 * backup is tried and which message failureMessage shows, and one deadline covers all attempts of
 * a download.
 */
package com.quadalio.app;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers; the private constructor prevents instances.
 */
final class BookDownloads {
    private static final String GUTENBERG_MIRROR = "https://gutenberg.pglaf.org";
    private static final String UK_MIRROR = "https://www.mirrorservice.org/sites/ftp.ibiblio.org/pub/docs/books/gutenberg";
    private static final int SOCKET_TIMEOUT_MS = 7_000;
    /**
     * Total budget for every request of one download, across both mirrors and both URLs of each,
     * while SOCKET_TIMEOUT_MS caps any single connect or read.
     */
    private static final long DOWNLOAD_TIMEOUT = TimeUnit.SECONDS.toNanos(26);
    /**
     * 8 MiB, that is 8,388,608 bytes, the most raw response data accepted.
     */
    private static final int MAX_BYTES = 8 * 1024 * 1024;
    /**
     * Target maximum characters per saved section; append cuts earlier at a paragraph or line
     * break if one lies past the halfway point.
     */
    private static final int SECTION_LENGTH = 32_000;
    /**
     * START and END match a whole line beginning with three asterisks and the marker words,
     * case-insensitively, in multiline mode.
     */
    private static final Pattern START = Pattern.compile(
        "(?im)^[ \\t]*\\*{3}[ \\t]*START OF (?:THE|THIS) PROJECT GUTENBERG[^\\n]*$");
    private static final Pattern END = Pattern.compile(
        "(?im)^[ \\t]*\\*{3}[ \\t]*END OF (?:THE|THIS) PROJECT GUTENBERG[^\\n]*$");
    /**
     * Matches a heading line such as "Chapter XII. The Storm": a keyword, 1 to 3 digits or up to
     * 12 Roman-numeral letters, then an optional separator and up to 65 more characters.
     */
    private static final Pattern CHAPTER = Pattern.compile(
        "(?im)^[ \\t]*(?:CHAPTER|PART|BOOK)[ \\t]+(?:[0-9]{1,3}|[IVXLCDM]{1,12})"
            + "(?:[. :—–-][^\\n]{0,65})?[ \\t]*$");

    private BookDownloads() {
    }

    /**
     * Builds the path root/book.id/name, for example "3.txt" or "chapters.json", without checking
     * that it exists.
     */
    static File file(Context context, BookLibrary.Book book, String name) {
        return new File(new File(root(context), book.id), name);
    }

    private static File root(Context context) {
        return new File(context.getFilesDir(), "offline_books");
    }

    /**
     * Synchronized on the class, so one book is written at a time. Files are written into a
     * temporary directory and renamed into place, so a half-written book never appears under
     * book.id.
     */
    static synchronized void download(Context context, BookLibrary.Book book, boolean backupMirror)
            throws IOException {
        if (book.available(context)) {
            return;
        }
        List<Section> sections = fetchSections(book.sourceNumber, backupMirror);
        Path parent = root(context).toPath();
        Files.createDirectories(parent);
        // The temporary directory sits inside the same parent so that ATOMIC_MOVE is a rename
        // within one directory tree.
        Path pending = Files.createTempDirectory(parent, "pending-");
        try {
            JSONArray chapters = new JSONArray();
            for (int i = 0; i < sections.size(); i++) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new DownloadFailure(Issue.CANCELED, "Book download canceled", null);
                }
                Section section = sections.get(i);
                // Entry i of the index describes file (i + 1).txt, so files are numbered from 1.
                chapters.put(new JSONObject().put("title", section.title)
                    .put("length", section.text.length()));
                write(pending.resolve((i + 1) + ".txt"), section.text);
            }
            write(pending.resolve("chapters.json"), chapters.toString());
            Files.move(pending, parent.resolve(book.id), StandardCopyOption.ATOMIC_MOVE);
        } catch (JSONException exception) {
            throw new IOException("Could not save book index", exception);
        } finally {
            // Runs only when the move did not happen. One level of deletion is enough because only
            // flat files are written here.
            if (Files.isDirectory(pending)) {
                try (DirectoryStream<Path> files = Files.newDirectoryStream(pending)) {
                    for (Path file : files) {
                        Files.deleteIfExists(file);
                    }
                }
                Files.deleteIfExists(pending);
            }
        }
    }

    private static void write(Path file, String text) throws IOException {
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * For number 1342 this yields the mirror base followed by "/cache/epub/1342/pg1342.txt".
     */
    static String mirrorTextUrl(int sourceNumber) {
        return GUTENBERG_MIRROR + "/cache/epub/" + sourceNumber
            + "/pg" + sourceNumber + ".txt";
    }

    private static List<Section> fetchSections(int sourceNumber, boolean backupMirror)
            throws IOException {
        String preferredUrl = mirrorTextUrl(sourceNumber);
        // The deadline is set once, so time spent on the preferred mirror reduces what the backup
        // gets.
        long deadline = System.nanoTime() + DOWNLOAD_TIMEOUT;
        DownloadFailure preferredFailure;
        try {
            return readMirror(preferredUrl, preferredUrl + ".utf8", deadline);
        } catch (DownloadFailure exception) {
            // Falls back only when the caller allows it and the failure's Issue permits a backup.
            if (!backupMirror || !exception.issue.canUseBackup) {
                throw exception;
            }
            preferredFailure = exception;
        }
        // The backup mirror nests each book under all but the last digit of its number.
        String raw = Integer.toString(sourceNumber);
        StringBuilder path = new StringBuilder(UK_MIRROR);
        // For 1342 the path becomes /1/3/4/1342/1342; a single-digit number such as 7 becomes
        // /0/7/7.
        if (raw.length() == 1) {
            path.append("/0");
        } else {
            for (int i = 0; i < raw.length() - 1; i++) {
                path.append('/').append(raw.charAt(i));
            }
        }
        String base = path.append('/').append(sourceNumber)
            .append('/').append(sourceNumber).toString();
        try {
            return readMirror(base + "-0.txt", base + ".txt", deadline);
        } catch (DownloadFailure exception) {
            // A not-found result from the backup does not hide a timeout or server error from the
            // preferred mirror.
            if (exception.issue == Issue.MISSING && preferredFailure.issue != Issue.MISSING) {
                throw preferredFailure;
            }
            throw exception;
        }
    }

    /**
     * Only MISSING or FORMAT on the first URL leads to the second; other issues are thrown at
     * once. If the second URL is MISSING after a FORMAT failure, the FORMAT failure is reported.
     */
    private static List<Section> readMirror(String textUrl, String utf8Url, long deadline)
            throws IOException {
        try {
            return readSections(textUrl, deadline);
        } catch (DownloadFailure exception) {
            if (exception.issue != Issue.MISSING && exception.issue != Issue.FORMAT) {
                throw exception;
            }
            try {
                return readSections(utf8Url, deadline);
            } catch (DownloadFailure backupException) {
                if (backupException.issue == Issue.MISSING
                        && exception.issue == Issue.FORMAT) {
                    throw exception;
                }
                throw backupException;
            }
        }
    }

    /**
     * Parse errors become FORMAT so callers may try another URL or mirror; fetchText's own
     * failures pass through unchanged because it is called outside the try.
     */
    private static List<Section> readSections(String mirrorUrl, long deadline)
            throws IOException {
        String text = fetchText(new URL(mirrorUrl), deadline);
        try {
            return sections(text);
        } catch (IOException exception) {
            throw new DownloadFailure(Issue.FORMAT, exception.getMessage(), exception);
        }
    }

    private static String fetchText(URL url, long deadline) throws IOException {
        // Throws before connecting if the download was interrupted or the deadline has passed.
        int timeout = remainingTimeout(deadline);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // With redirects off, a 3xx reply reaches the non-200 branch below and is reported as
        // UNAVAILABLE.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("User-Agent", "Fresh Scroll Reader");
        connection.setRequestProperty("Accept", "text/plain");
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Issue issue;
                // 404 and 410 map to MISSING, 429 to LIMITED, other 4xx such as 403 to DENIED, and
                // 408, 5xx or 3xx to UNAVAILABLE.
                if (code == HttpURLConnection.HTTP_NOT_FOUND
                        || code == HttpURLConnection.HTTP_GONE) {
                    issue = Issue.MISSING;
                } else if (code == 429) {
                    issue = Issue.LIMITED;
                } else if (code >= 400 && code < 500 && code != 408) {
                    issue = Issue.DENIED;
                } else {
                    issue = Issue.UNAVAILABLE;
                }
                throw new DownloadFailure(
                    issue, "Book mirror returned HTTP " + code, null);
            }
            // The length is -1 when not declared; a declared length over the cap fails before any
            // body is read.
            long declaredLength = connection.getContentLengthLong();
            if (declaredLength > MAX_BYTES) {
                throw new DownloadFailure(Issue.SIZE, "Book file is too large", null);
            }
            try (InputStream input = connection.getInputStream();
                    ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    // Checks interruption and the deadline after each chunk; the return value is
                    // ignored, so the socket read timeout stays as set before connecting.
                    remainingTimeout(deadline);
                    // Checked before writing, so the buffer never grows past MAX_BYTES.
                    if (output.size() + read > MAX_BYTES) {
                        throw new DownloadFailure(Issue.SIZE, "Book file is too large", null);
                    }
                    output.write(buffer, 0, read);
                }
                // A body shorter or longer than its declared length counts as incomplete; with no
                // declared length this check is skipped.
                if (declaredLength >= 0 && output.size() != declaredLength) {
                    throw new DownloadFailure(Issue.FORMAT, "Book download incomplete", null);
                }
                try {
                    // REPORT makes malformed bytes raise a CharacterCodingException, an
                    // IOException, which becomes FORMAT.
                    return StandardCharsets.UTF_8.newDecoder()
                        .onMalformedInput(CodingErrorAction.REPORT)
                        .decode(ByteBuffer.wrap(output.toByteArray()))
                        .toString();
                } catch (IOException exception) {
                    throw new DownloadFailure(Issue.FORMAT,
                        "Book text is not UTF-8", exception);
                }
            }
        } catch (DownloadFailure exception) {
            // Rethrown as is; without this clause the IOException clause below would relabel it
            // UNAVAILABLE.
            throw exception;
        } catch (SocketTimeoutException | UnknownHostException exception) {
            // Timeouts and failed host lookups count as UNREACHABLE, which allows trying the
            // backup mirror.
            throw new DownloadFailure(Issue.UNREACHABLE,
                "Could not reach the book mirror", exception);
        } catch (IOException exception) {
            throw new DownloadFailure(Issue.UNAVAILABLE,
                "Book connection failed", exception);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Returns the smaller of the time left and SOCKET_TIMEOUT_MS: 3,200 ms left gives 3200, 20 s
     * left gives 7000. Interruption gives CANCELED; an expired deadline gives UNREACHABLE.
     */
    private static int remainingTimeout(long deadline) throws DownloadFailure {
        if (Thread.currentThread().isInterrupted()) {
            throw new DownloadFailure(Issue.CANCELED, "Book download canceled", null);
        }
        long remaining = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
        if (remaining <= 0) {
            throw new DownloadFailure(Issue.UNREACHABLE, "Book download timed out", null);
        }
        return (int) Math.min(remaining, SOCKET_TIMEOUT_MS);
    }

    /**
     * Any other IOException, such as a failed file write or index error, gets the storage message.
     */
    static String failureMessage(IOException exception) {
        if (exception instanceof DownloadFailure) {
            return ((DownloadFailure) exception).issue.message;
        }
        return "Fresh Scroll couldn’t save the book. Check your available"
            + " storage and try again.";
    }

    /**
     * The first four issues allow a backup; for LIMITED, DENIED, SIZE and CANCELED fetchSections
     * stops without trying the backup mirror.
     */
    private enum Issue {
        UNREACHABLE("Couldn’t reach the book servers. Check your connection"
            + " and try again.", true),
        UNAVAILABLE("The book server is unavailable. Try again later or open the"
            + " source edition.", true),
        MISSING("The mirrors couldn’t find a plain-text copy. Check the source"
            + " edition for other formats.", true),
        FORMAT("The mirrors couldn’t supply a complete text. Try again later or"
            + " open the source edition.", true),
        LIMITED("The book server has asked downloads to wait. Try again later.", false),
        DENIED("The book server denied access to this download.", false),
        SIZE("This edition is too large for in-app reading. Open the source edition"
            + " to read it.", false),
        CANCELED("The download stopped. Tap Try again to download it.", false);

        final String message;
        final boolean canUseBackup;

        Issue(String message, boolean canUseBackup) {
            this.message = message;
            this.canUseBackup = canUseBackup;
        }
    }

    /**
     * Extends IOException so it passes through every throws IOException signature while carrying
     * the Issue callers inspect.
     */
    private static final class DownloadFailure extends IOException {
        final Issue issue;

        DownloadFailure(Issue issue, String message, Throwable cause) {
            super(message, cause);
            this.issue = issue;
        }
    }

    /**
     * Normalizes line endings to \n and removes byte-order marks before matching, so the marker
     * and heading patterns see one line-ending style.
     */
    static List<Section> sections(String rawText) throws IOException {
        String text = rawText.replace("\r\n", "\n").replace('\r', '\n')
            .replace("\uFEFF", "");
        Matcher start = START.matcher(text);
        if (!start.find()) {
            throw new IOException("The source was not a Gutenberg text");
        }
        Matcher end = END.matcher(text);
        // Searches only after the start marker, so an end marker before it is ignored.
        if (!end.find(start.end())) {
            throw new IOException("The book text is incomplete");
        }
        String body = text.substring(start.end(), end.start()).trim();
        if (body.isEmpty()) {
            throw new IOException("Empty book text");
        }
        List<Section> sections = new ArrayList<Section>();
        int previous = 0;
        String title = "";
        Matcher chapter = CHAPTER.matcher(body);
        // Stops detecting headings once 80 sections exist; any remaining text then goes into the
        // last chapter's chunk.
        while (chapter.find() && sections.size() < 80) {
            // A heading becomes a boundary only at position 0, or when it is at least 750
            // characters after the previous boundary and preceded by a blank line. With the
            // previous boundary at 0, a heading at 500 is skipped and stays inside the current
            // text.
            if (chapter.start() > 0 && (chapter.start() - previous < 750
                    || chapter.start() >= 2
                    && !body.substring(chapter.start() - 2, chapter.start()).equals("\n\n"))) {
                continue;
            }
            append(sections, body.substring(previous, chapter.start()), title);
            previous = chapter.start();
            title = chapter.group().trim();
        }
        append(sections, body.substring(previous), title);
        // More than 320 sections, or none, is rejected; readSections reports this as FORMAT.
        if (sections.isEmpty() || sections.size() > 320) {
            throw new IOException("The book has too many reading sections");
        }
        return sections;
    }

    /**
     * Cuts each chunk into pieces of at most SECTION_LENGTH characters, breaking after the last
     * blank line, else the last newline, past the 16,000-character midpoint. For 50,000 characters
     * with a blank line at 30,000, the first piece is [0, 30002) and the 19,998-character rest
     * fits whole.
     */
    private static void append(
            List<Section> sections, String rawText, String baseTitle) {
        String text = rawText.trim();
        int start = 0;
        int part = 0;
        while (start < text.length()) {
            int end = Math.min(text.length(), start + SECTION_LENGTH);
            if (end < text.length()) {
                int paragraph = text.lastIndexOf("\n\n", end);
                if (paragraph > start + SECTION_LENGTH / 2) {
                    end = paragraph + 2;
                } else {
                    int line = text.lastIndexOf('\n', end);
                    if (line > start + SECTION_LENGTH / 2) {
                        end = line + 1;
                    }
                }
                // If the cut falls inside a surrogate pair, it moves back one so the pair stays
                // together; end is below the length here, so charAt is in range.
                if (Character.isLowSurrogate(text.charAt(end))) {
                    end--;
                }
            }
            String section = text.substring(start, end).trim();
            if (!section.isEmpty()) {
                // Untitled text is named by its position in the whole list; titled chunks keep the
                // heading on their first piece and mark later ones as continued.
                String title = baseTitle.isEmpty()
                    ? "Reading section " + (sections.size() + 1)
                    : part == 0 ? baseTitle : baseTitle + " · continued";
                sections.add(new Section(title, section));
                part++;
            }
            start = end;
        }
    }

    static final class Section {
        final String title;
        final String text;

        Section(String title, String text) {
            this.title = title;
            this.text = text;
        }
    }
}
