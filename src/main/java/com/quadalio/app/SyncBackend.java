/*
 * Declares the remote account and storage service: sign-in, registration, verification, password
 * reset and sign-out report an Account or nothing, while read and write exchange a JSON string
 * tagged with a revision. Every operation answers through Callback with a result and an error
 * string.
 */
package com.quadalio.app;

import android.app.Activity;

interface SyncBackend {
    final class Account {
        final String id;
        final String email;
        final boolean verified;

        Account(String id, String email, boolean verified) {
            this.id = id;
            this.email = email;
            this.verified = verified;
        }
    }

    final class RemoteData {
        final String json;
        final long revision;

        RemoteData(String json, long revision) {
            this.json = json;
            this.revision = revision;
        }
    }

    interface Callback<T> {
        void complete(T result, String error);
    }

    /**
     * A shared constant, so callers and implementations can compare error text against one value.
     */
    String CONFLICT = "sync-conflict";

    Account account();
    void refreshAccount(Callback<Account> callback);
    /**
     * The default does nothing, so implementations without account change notifications need not
     * override it.
     */
    default void setAccountListener(Runnable listener) {}
    void signInGoogle(Activity activity, Callback<Account> callback);
    void signInEmail(String email, String password, Callback<Account> callback);
    void registerEmail(String email, String password, Callback<Account> callback);
    void sendVerification(Callback<Void> callback);
    void resetPassword(String email, Callback<Void> callback);
    void signOut(Callback<Void> callback);
    void read(String type, Callback<RemoteData> callback);
    void write(String type, String json, long expectedRevision, Callback<RemoteData> callback);
}
