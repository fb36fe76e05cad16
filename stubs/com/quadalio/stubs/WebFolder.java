/*
 * Stand-in for the https hosts the app fetches itself (the Gutenberg mirrors, the news feeds and
 * the publishers' article pages and photos; see the README). It is the JVM's https handler, for
 * the start and the tests: each GET of https://<host>/<path> answers the file
 * <folder>/<host>/<path>, where the folder is named by the system property "web.folder", read
 * anew on every request. A missing file is a 404; with no folder set, no host can be reached.
 */
package com.quadalio.stubs;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.cert.Certificate;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public final class WebFolder {
    public static final String FOLDER = "web.folder";

    private WebFolder() {
    }

    /**
     * The handler factory can be set once per JVM, and each Robolectric sandbox loads this class
     * anew, so a later call finds a factory already set and keeps it.
     */
    public static synchronized void install() {
        try {
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
        } catch (Error alreadySet) {
            // Set by an earlier call: that handler reads the same property.
        }
    }

    private static final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) {
            return new Connection(url);
        }
    }

    private static final class Connection extends HttpsURLConnection {
        private Path file;

        Connection(URL url) {
            super(url);
        }

        @Override
        public void connect() throws IOException {
            if (connected) return;
            String folder = System.getProperty(FOLDER, "");
            if (folder.isEmpty()) throw new UnknownHostException(url.getHost());
            Path root = Paths.get(folder).toAbsolutePath().normalize();
            String path;
            try {
                path = url.toURI().getPath();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            Path candidate = root.resolve(url.getHost()).resolve(path.replaceFirst("^/+", "")).normalize();
            file = candidate.startsWith(root) && Files.isRegularFile(candidate) ? candidate : null;
            responseCode = file == null ? HTTP_NOT_FOUND : HTTP_OK;
            responseMessage = file == null ? "Not Found" : "OK";
            connected = true;
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return responseCode;
        }

        @Override
        public String getHeaderField(String name) {
            try {
                connect();
                if (file == null || name == null) return null;
                if (name.equalsIgnoreCase("Content-Length")) return Long.toString(Files.size(file));
                if (name.equalsIgnoreCase("Content-Type")) return type(file);
            } catch (IOException e) {
                return null;
            }
            return null;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            if (file == null) throw new FileNotFoundException(url.toString());
            return Files.newInputStream(file);
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public String getCipherSuite() {
            return "";
        }

        @Override
        public Certificate[] getLocalCertificates() {
            return null;
        }

        @Override
        public Certificate[] getServerCertificates() {
            return new Certificate[0];
        }

        /** From the extension; a file without a known one is told by its first bytes. */
        private static String type(Path file) throws IOException {
            String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
            String extension = name.substring(name.lastIndexOf('.') + 1);
            switch (extension) {
                case "jpg": case "jpeg": return "image/jpeg";
                case "png": return "image/png";
                case "webp": return "image/webp";
                case "gif": return "image/gif";
                case "html": case "htm": return "text/html; charset=utf-8";
                case "xml": case "rss": return "application/rss+xml";
                case "txt": case "utf8": return "text/plain; charset=utf-8";
                default:
                    try (InputStream in = new BufferedInputStream(Files.newInputStream(file))) {
                        String guessed = URLConnection.guessContentTypeFromStream(in);
                        return guessed == null ? "application/octet-stream" : guessed;
                    }
            }
        }
    }
}
