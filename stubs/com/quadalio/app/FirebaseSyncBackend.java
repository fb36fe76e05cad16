package com.quadalio.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the Firebase sign-in (Authentication) and cloud-store service that ProgressSync
 * loads by this name. It is a plain local replacement: accounts, salted password hashes and one
 * backup per account live as files in a folder, by default files/sync_stand_in of the app. The
 * system property "freshscroll.sync.folder" names another folder, so two app instances pointed at
 * the same folder share accounts and backups. No mail is sent: sendVerification marks the account
 * verifiable, and the next refreshAccount returns it verified. Google sign-in signs in the account
 * named by the property "freshscroll.sync.google" (default google.user@example.com), verified.
 * The session (the signed-in account id) is kept in the app's own preferences, so it survives
 * restarts. Callbacks are posted to the main thread.
 */
final class FirebaseSyncBackend implements SyncBackend {
    private static final String ACCOUNTS = "accounts.json";
    private static final String REFUSED = "The email or password is incorrect.";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final File folder;
    private final SharedPreferences session;
    private Account current;

    FirebaseSyncBackend(Context context) {
        String named = System.getProperty("freshscroll.sync.folder");
        folder = named == null || named.isEmpty() ? new File(context.getFilesDir(), "sync_stand_in") : new File(named);
        session = context.getSharedPreferences("sync_stand_in_session", Context.MODE_PRIVATE);
        String id = session.getString("account", null);
        if (id != null) {
            try {
                current = locked(() -> find(accounts(), id));
            } catch (IOException | JSONException e) {
                current = null;
            }
        }
    }

    @Override
    public Account account() {
        return current;
    }

    @Override
    public void refreshAccount(Callback<Account> callback) {
        Account signedIn = current;
        if (signedIn == null) {
            deliver(callback, null, "Nobody is signed in.");
            return;
        }
        run(callback, () -> {
            JSONObject all = accounts();
            JSONObject user = all.optJSONObject(key(signedIn.email));
            if (user == null || !signedIn.id.equals(user.getString("id"))) return null;
            if (user.optBoolean("verifiable")) {
                user.put("verified", true);
                save(all);
            }
            return signIn(account(user, signedIn.email));
        }, "This account no longer exists.");
    }

    @Override
    public void signInGoogle(Activity activity, Callback<Account> callback) {
        String email = key(System.getProperty("freshscroll.sync.google", "google.user@example.com"));
        run(callback, () -> {
            JSONObject all = accounts();
            JSONObject user = all.optJSONObject(email);
            if (user == null) all.put(email, user = new JSONObject().put("id", UUID.randomUUID().toString()));
            // Google has checked the address, so the account counts as verified.
            user.put("verified", true);
            save(all);
            return signIn(account(user, email));
        }, null);
    }

    @Override
    public void signInEmail(String email, String password, Callback<Account> callback) {
        run(callback, () -> {
            JSONObject user = accounts().optJSONObject(key(email));
            if (user == null || !user.has("hash") || !user.getString("hash").equals(hash(user.getString("salt"), password))) {
                return null;
            }
            return signIn(account(user, key(email)));
        }, REFUSED);
    }

    @Override
    public void registerEmail(String email, String password, Callback<Account> callback) {
        run(callback, () -> {
            JSONObject all = accounts();
            if (all.has(key(email))) return null;
            String salt = UUID.randomUUID().toString();
            JSONObject user = new JSONObject().put("id", UUID.randomUUID().toString()).put("salt", salt)
                    .put("hash", hash(salt, password)).put("verified", false);
            all.put(key(email), user);
            save(all);
            return signIn(account(user, key(email)));
        }, "An account already uses this email.");
    }

    @Override
    public void sendVerification(Callback<Void> callback) {
        Account signedIn = current;
        if (signedIn == null) {
            deliver(callback, null, "Nobody is signed in.");
            return;
        }
        // No mail is sent: the account becomes verifiable, as if the link had been opened.
        Callback<Boolean> marked = (done, error) -> callback.complete(null, error);
        run(marked, () -> {
            JSONObject all = accounts();
            JSONObject user = all.optJSONObject(key(signedIn.email));
            if (user == null) return null;
            user.put("verifiable", true);
            save(all);
            return true;
        }, "This account no longer exists.");
    }

    @Override
    public void resetPassword(String email, Callback<Void> callback) {
        // The answer is the same whether or not the account exists; no mail is sent.
        deliver(callback, null, null);
    }

    @Override
    public void signOut(Callback<Void> callback) {
        current = null;
        session.edit().remove("account").apply();
        deliver(callback, null, null);
    }

    @Override
    public void read(String type, Callback<RemoteData> callback) {
        if (!owns(type)) {
            deliver(callback, null, "Sign in to reach this backup.");
            return;
        }
        run(callback, () -> stored(type), null);
    }

    @Override
    public void write(String type, String json, long expectedRevision, Callback<RemoteData> callback) {
        if (!owns(type)) {
            deliver(callback, null, "Sign in to reach this backup.");
            return;
        }
        try {
            RemoteData[] conflict = new RemoteData[1];
            RemoteData written = locked(() -> {
                RemoteData stored = stored(type);
                if (stored.revision != expectedRevision) {
                    conflict[0] = stored;
                    return null;
                }
                // The JSON is stored byte for byte after the revision line.
                RemoteData next = new RemoteData(json, stored.revision + 1);
                replace(backup(type), next.revision + "\n" + json);
                return next;
            });
            if (written == null) deliver(callback, conflict[0], CONFLICT);
            else deliver(callback, written, null);
        } catch (IOException | JSONException e) {
            deliver(callback, null, "The sync store could not be written: " + e.getMessage());
        }
    }

    private interface Work<T> {
        T run() throws IOException, JSONException;
    }

    /** Runs work under the folder lock; a null result answers `refusal`. */
    private <T> void run(Callback<T> callback, Work<T> work, String refusal) {
        try {
            T result = locked(work);
            deliver(callback, result, result == null ? refusal : null);
        } catch (IOException | JSONException e) {
            deliver(callback, null, "The sync store could not be reached: " + e.getMessage());
        }
    }

    private <T> void deliver(Callback<T> callback, T result, String error) {
        main.post(() -> callback.complete(result, error));
    }

    /** One lock per JVM and a file lock between processes that share the folder. */
    private <T> T locked(Work<T> work) throws IOException, JSONException {
        synchronized (FirebaseSyncBackend.class) {
            if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
            try (RandomAccessFile file = new RandomAccessFile(new File(folder, ".lock"), "rw");
                 FileLock ignored = file.getChannel().lock()) {
                return work.run();
            }
        }
    }

    private boolean owns(String type) {
        return current != null && current.id.equals(type);
    }

    private Account signIn(Account account) {
        current = account;
        session.edit().putString("account", account.id).apply();
        return account;
    }

    private JSONObject accounts() throws IOException, JSONException {
        File file = new File(folder, ACCOUNTS);
        return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
    }

    private void save(JSONObject accounts) throws IOException {
        replace(new File(folder, ACCOUNTS), accounts.toString());
    }

    private static Account find(JSONObject accounts, String id) throws JSONException {
        for (Iterator<String> emails = accounts.keys(); emails.hasNext(); ) {
            String email = emails.next();
            JSONObject user = accounts.getJSONObject(email);
            if (id.equals(user.getString("id"))) return account(user, email);
        }
        return null;
    }

    private static Account account(JSONObject user, String email) throws JSONException {
        return new Account(user.getString("id"), email, user.optBoolean("verified"));
    }

    private RemoteData stored(String type) throws IOException {
        File file = backup(type);
        if (!file.exists()) return new RemoteData(null, 0L);
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        int line = content.indexOf('\n');
        return new RemoteData(content.substring(line + 1), Long.parseLong(content.substring(0, line)));
    }

    private File backup(String type) {
        return new File(folder, "backup-" + type + ".txt");
    }

    /** Writes a temporary file and moves it over the old one, so readers never see half a file. */
    private void replace(File file, String content) throws IOException {
        File temporary = new File(folder, file.getName() + ".tmp");
        Files.write(temporary.toPath(), content.getBytes(StandardCharsets.UTF_8));
        Files.move(temporary.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format(Locale.ROOT, "%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
