/*
 * Builds the progress-sync page into a layout given by MainActivity, showing either a notice that
 * sync is missing from the build, a signed-in account card, or a sign-in card. The sign-in card
 * switches among the Form values: show draws it, and changeForm sets a new form and redraws only
 * that card in place. Buttons call ProgressSync and are dimmed while it is busy, and the status
 * line shows ProgressSync.status. The screen keeps only the chosen form and the typed email, which
 * last across redraws until clearForm resets them.
 */
package com.quadalio.app;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

final class ProgressSyncScreen {
    /**
     * METHODS shows the Google and email choices; the other three values share showEmailForm.
     */
    private enum Form {
        METHODS,
        SIGN_IN,
        CREATE_ACCOUNT,
        RESET_PASSWORD
    }

    private final MainActivity app;
    /**
     * Form and emailDraft survive later show calls, so a redraw keeps the same form and the typed
     * address.
     */
    private Form form = Form.METHODS;
    private String emailDraft = "";

    ProgressSyncScreen(MainActivity app) {
        this.app = app;
    }

    void show(LinearLayout root, Runnable backToLaunch, ProgressSync sync) {
        // Leaving through this action resets the form, so the next visit starts at METHODS.
        Runnable backAndClear = () -> {
            clearForm();
            backToLaunch.run();
        };
        app.add(root, app.action("‹  Back", false, backAndClear), 0);
        app.add(root, app.label("Progress sync", 38, 0xFF142920, true), 8);

        LinearLayout hero = app.card(0xFFD8E6D6);
        app.add(hero, app.label("Your learning across devices", 21, 0xFF142920, true), 0);
        app.add(hero, app.label("Sign-in is optional and only for syncing your learning progress. Your app limits and permissions are managed on each device.",
                15, 0xFF142920, false), 6);
        app.add(root, hero, 13);

        // Without a backend only the notice and a continue action are shown.
        if (!sync.available()) {
            LinearLayout unavailable = app.card(0xFFFCFDF9);
            app.add(unavailable, app.label("Sync unavailable in this build", 19, 0xFF142920, true), 0);
            app.add(unavailable, app.label("Fresh Scroll saves your progress on this device.", 15, 0xFF435C50, false), 6);
            app.add(root, unavailable, 11);
            app.add(root, app.action("Continue without an account", true, backAndClear), 11);
            return;
        }

        SyncBackend.Account account = sync.account();
        if (account != null) {
            // The form is reset while signed in, so a later sign-out starts again from the method
            // choices.
            clearForm();
            showAccount(root, sync, account);
            return;
        }

        LinearLayout card = app.card(0xFFFCFDF9);
        app.add(root, card, 11);
        showForm(card, sync);
        app.add(root, app.action("Continue without an account", false, backAndClear), 10);
    }

    void clearForm() {
        form = Form.METHODS;
        emailDraft = "";
    }

    private void showForm(LinearLayout parent, ProgressSync sync) {
        // Cleared first because changeForm redraws into the same card.
        parent.removeAllViews();
        // Read once when drawing; buttons change state only on the next redraw.
        boolean enabled = !sync.busy();
        if (form == Form.METHODS) {
            app.add(parent, app.label("Sync your progress", 20, 0xFF142920, true), 0);
            app.add(parent, app.label("Back up completed lessons, project work, revision cards, and practice time.",
                    15, 0xFF435C50, false), 5);
            app.add(parent, enabled(googleButton(() -> sync.signInGoogle(app)), enabled), 12);
            app.add(parent, enabled(app.action("Continue with email", false,
                    () -> changeForm(parent, sync, Form.SIGN_IN)), enabled), 7);
        } else {
            showEmailForm(parent, sync, enabled);
        }
        showStatus(parent, sync);
    }

    private void changeForm(LinearLayout parent, ProgressSync sync, Form next) {
        // The keyboard is hidden before the focused field is removed by the redraw.
        app.hideLessonKeyboard();
        form = next;
        showForm(parent, sync);
    }

    private void showEmailForm(LinearLayout parent, ProgressSync sync, boolean enabled) {
        boolean reset = form == Form.RESET_PASSWORD;
        boolean create = form == Form.CREATE_ACCOUNT;
        String heading = reset ? "Reset your password" : create ? "Create a sync account" : "Sign in with email";
        app.add(parent, app.label(heading, 20, 0xFF142920, true), 0);
        EditText email = emailField();
        app.add(parent, email, 10);
        // The reset form has no password field, so password stays null and later steps check for
        // it.
        EditText password = reset ? null : passwordField(create);
        if (password != null) app.add(parent, password, 7);

        String submitLabel = reset ? "Send password reset email" :
                create ? "Create account" : "Sign in";
        Runnable submit = () -> {
            // Checked again when run, since the keyboard Done key also runs submit and busy may
            // have changed after drawing.
            if (sync.busy()) return;
            String value = email.getText().toString().trim();
            if (!Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                email.setError("Enter a valid email address.");
                email.requestFocus();
                return;
            }
            if (password != null && password.length() == 0) {
                password.setError("Enter your password.");
                password.requestFocus();
                return;
            }
            app.hideLessonKeyboard();
            if (reset) sync.resetPassword(value);
            else if (create) sync.registerEmail(value, password.getText().toString());
            else sync.signInEmail(value, password.getText().toString());
        };
        (password == null ? email : password).setImeOptions(EditorInfo.IME_ACTION_DONE);
        (password == null ? email : password).setOnEditorActionListener((view, actionId, event) -> {
            // Done sits on the last field, the password or the email in the reset form; other
            // actions return false and keep their default handling.
            if (actionId != EditorInfo.IME_ACTION_DONE) return false;
            submit.run();
            return true;
        });
        // The fields are disabled together with the buttons while busy.
        email.setEnabled(enabled);
        if (password != null) password.setEnabled(enabled);

        app.add(parent, enabled(app.action(submitLabel, true, submit), enabled), 9);
        // The sign-in form links to the other forms; the create and reset forms only lead back to
        // sign-in.
        if (!create && !reset) {
            app.add(parent, enabled(app.action("Create an account", false,
                    () -> changeForm(parent, sync, Form.CREATE_ACCOUNT)), enabled), 7);
            app.add(parent, enabled(app.action("Forgot your password?", false,
                    () -> changeForm(parent, sync, Form.RESET_PASSWORD)), enabled), 7);
            app.add(parent, enabled(app.action("Other sign-in options", false,
                    () -> changeForm(parent, sync, Form.METHODS)), enabled), 7);
        } else {
            app.add(parent, enabled(app.action("Back to email sign-in", false,
                    () -> changeForm(parent, sync, Form.SIGN_IN)), enabled), 7);
        }
    }

    private void showAccount(LinearLayout parent, ProgressSync sync, SyncBackend.Account account) {
        LinearLayout card = app.card(0xFFFCFDF9);
        app.add(card, app.label("Signed in", 20, 0xFF142920, true), 0);
        if (account.email != null && !account.email.isEmpty()) {
            app.add(card, app.label(account.email, 16, 0xFF142920, false), 4);
        }
        boolean enabled = !sync.busy();
        if (account.verified) {
            // A value of 0 means no sync time is stored for this account.
            long last = sync.lastSyncMillis();
            String status = last > 0L
                    ? "Last synced " + DateFormat
                    .getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                    .format(new Date(last))
                    : "Waiting for the first sync";
            app.add(card, app.label(status, 15, 0xFF435C50, false), 7);
            app.add(card, enabled(app.action("Sync now", true, sync::syncNow), enabled), 11);
        } else {
            app.add(card, app.label("Verify your email to sync. Open the verification link in your inbox, then return here.",
                    15, 0xFF435C50, false), 7);
            app.add(card, enabled(app.action("I’ve verified my email", true, sync::checkVerification), enabled), 11);
            app.add(card, enabled(app.action("Send verification email", false, sync::sendVerification), enabled), 7);
        }
        showStatus(card, sync);
        app.add(parent, card, 11);
        // Sign-out runs only after the dialog is confirmed; Cancel has no listener and just closes
        // it.
        app.add(parent, enabled(app.action("Sign out", false, () -> new AlertDialog.Builder(app)
                .setTitle("Sign out of progress sync?")
                .setMessage("Your progress stays on this device. You can sign in again to resume syncing.")
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Sign out", (dialog, which) -> sync.signOut())
                .show()), enabled), 10);
    }

    private void showStatus(LinearLayout parent, ProgressSync sync) {
        String status = sync.status();
        // An empty or null status adds no label.
        if (status == null || status.isEmpty()) return;
        TextView label = app.label(status, 14, 0xFF435C50, false);
        // A polite live region lets accessibility services announce new status text.
        label.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
        app.add(parent, label, 9);
    }

    private EditText emailField() {
        EditText field = field("Email address", InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                "emailAddress");
        // The listener copies every keystroke into emailDraft, so switching forms keeps the
        // address.
        field.setText(emailDraft);
        field.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        field.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailDraft = s.toString();
            }
            @Override public void afterTextChanged(Editable s) {}
        });
        return field;
    }

    /**
     * A new account uses the newPassword autofill hint, sign-in uses password.
     */
    private EditText passwordField(boolean createAccount) {
        return field("Password",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                createAccount ? "newPassword" : "password");
    }

    private EditText field(String hint, int inputType, String autofillHint) {
        EditText field = new EditText(app);
        field.setSingleLine(true);
        field.setInputType(inputType);
        field.setHint(hint);
        field.setTextColor(0xFF142920);
        field.setHintTextColor(0xFF435C50);
        field.setTextSize(16);
        field.setMinHeight(app.dp(50));
        field.setPaddingRelative(app.dp(12), app.dp(6), app.dp(12), app.dp(6));
        field.setBackground(shape(0xFFF4F7EF, 0xFFC1D1C5));
        field.setAutofillHints(autofillHint);
        // View state saving is off, so the email comes back only through emailDraft and a password
        // is never restored.
        field.setSaveEnabled(false);
        return field;
    }

    private Button googleButton(Runnable action) {
        Button button = app.action("Continue with Google", false, action);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(0xFF1F1F1F);
        // A translucent black ripple is drawn over a white rounded shape with a grey border.
        button.setBackground(new RippleDrawable(
                ColorStateList.valueOf(0x24000000), shape(0xFFFFFFFF, 0xFF747775), null));
        return button;
    }

    private GradientDrawable shape(int fill, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setStroke(app.dp(1), stroke);
        drawable.setCornerRadius(app.dp(12));
        return drawable;
    }

    /**
     * Disabled buttons are also drawn at 55% opacity.
     */
    private static Button enabled(Button button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : .55f);
        return button;
    }

}
