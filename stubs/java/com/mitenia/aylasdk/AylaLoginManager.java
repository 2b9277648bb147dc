// Stands in for the device-cloud SDK: accounts (sign up, confirmation mail, password reset mail) and
// sign in. A signed-up account is confirmed at once and can sign in.
package com.mitenia.aylasdk;

import com.android.volley.Response;
import com.mitenia.aylasdk.error.AuthError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.error.ServerError;

import java.util.Locale;
import java.util.regex.Pattern;

public class AylaLoginManager {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    static final int MIN_PASSWORD = 8;
    static final int MAX_PASSWORD = 65;
    static final String PASSWORD_LENGTH_ERROR =
            "{\"errors\":{\"password\":[\"Password must be between 8 and 65 characters\"]}}";
    private static final String UNKNOWN_EMAIL_ERROR = "{\"errors\":{\"email\":[\"not found\"]}}";

    AylaLoginManager() {
    }

    /**
     * Creates the account (email, password and the profile fields). Errors: a used email gives a
     * ServerError 422 "has already been taken"; a bad email or a password outside 8-65 characters a
     * ServerError 422. The template is accepted; no mail is needed to confirm.
     */
    public void signUp(AylaUser user, AylaEmailTemplate template, Response.Listener<AylaUser> listener,
                       ErrorListener errorListener) {
        CloudStore cloud = CloudStore.get();
        AylaUser created;
        synchronized (cloud) {
            String email = user.getEmail() == null ? "" : user.getEmail().trim();
            String password = user.getPassword() == null ? "" : user.getPassword();
            if (!EMAIL.matcher(email).matches()) {
                CloudStore.fail(errorListener, new ServerError(422, "{\"errors\":{\"email\":[\"is invalid\"]}}"));
                return;
            }
            if (cloud.account(email) != null) {
                CloudStore.fail(errorListener, new ServerError(422, "{\"errors\":{\"account\":[\"has already been taken\"]}}"));
                return;
            }
            if (password.length() < MIN_PASSWORD || password.length() > MAX_PASSWORD) {
                CloudStore.fail(errorListener, new ServerError(422, PASSWORD_LENGTH_ERROR));
                return;
            }
            AylaUser profile = user.profileCopy();
            profile.setEmail(email);
            cloud.accounts.put(email.toLowerCase(Locale.US), new CloudStore.Account(profile, password));
            created = profile.profileCopy();
        }
        CloudStore.respond(listener, created);
    }

    /** Sends the confirmation mail again; an unknown email gives a ServerError 422. */
    public void resendConfirmationEmail(String email, AylaEmailTemplate template,
                                        Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                        ErrorListener errorListener) {
        answerForKnownEmail(email, listener, errorListener);
    }

    /** Sends a password-reset mail; an unknown email gives a ServerError 422. */
    public void requestPasswordReset(String email, AylaEmailTemplate template,
                                     Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                     ErrorListener errorListener) {
        answerForKnownEmail(email, listener, errorListener);
    }

    private void answerForKnownEmail(String email, Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                     ErrorListener errorListener) {
        CloudStore cloud = CloudStore.get();
        boolean known;
        synchronized (cloud) {
            known = cloud.account(email) != null;
        }
        if (known) {
            CloudStore.respond(listener, new AylaAPIRequest.EmptyResponse());
        } else {
            CloudStore.fail(errorListener, new ServerError(422, UNKNOWN_EMAIL_ERROR));
        }
    }

    /**
     * Signs in and answers with the new session (kept as MiteNia.getSessionManager(sessionName)
     * until its shutDown). A wrong email or password gives an AuthError "Invalid email or password".
     */
    public void signIn(String email, String password, String sessionName,
                       Response.Listener<AylaSessionManager> listener, ErrorListener errorListener) {
        CloudStore cloud = CloudStore.get();
        AylaSessionManager session = null;
        synchronized (cloud) {
            CloudStore.Account account = cloud.account(email);
            if (account != null && account.password.equals(password)) {
                session = new AylaSessionManager(sessionName, account.profile.getEmail());
            }
        }
        if (session == null) {
            CloudStore.fail(errorListener, new AuthError("Invalid email or password."));
            return;
        }
        MiteNia sdk = MiteNia.sharedInstance();
        if (sdk != null) {
            sdk.addSession(session);
        }
        CloudStore.respond(listener, session);
    }
}
