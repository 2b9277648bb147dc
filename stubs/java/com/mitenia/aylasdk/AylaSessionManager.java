// Stands in for the device-cloud SDK: a signed-in session (user profile and password, the user's
// named values "datum", shares, and the session's device manager).
package com.mitenia.aylasdk;

import com.android.volley.Response;
import com.mitenia.aylasdk.error.AuthError;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.error.InvalidArgumentError;
import com.mitenia.aylasdk.error.ServerError;
import com.mitenia.aylasdk.util.ObjectUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AylaSessionManager {
    private final String _sessionName;
    private final String _email;
    private final String _accessToken = ObjectUtils.generateRandomToken(32);
    private final AylaDeviceManager _deviceManager;
    private boolean _shutDown;

    AylaSessionManager(String sessionName, String email) {
        _sessionName = sessionName;
        _email = email;
        _deviceManager = new AylaDeviceManager(this);
    }

    String getSessionName() {
        return _sessionName;
    }

    String getEmail() {
        return _email;
    }

    /** The session's access token (a new one for each sign-in). */
    public String getAccessToken() {
        return _accessToken;
    }

    public AylaDeviceManager getDeviceManager() {
        return _deviceManager;
    }

    /** The signed-in account, or null (and an AuthError to the listener) after shutDown. */
    private CloudStore.Account account(ErrorListener errorListener) {
        CloudStore.Account account = _shutDown ? null : CloudStore.get().account(_email);
        if (account == null) {
            CloudStore.fail(errorListener, new AuthError("Your session has ended. Please sign in"));
        }
        return account;
    }

    /** Ends the session: MiteNia.getSessionManager(name) is null afterwards. */
    public void shutDown(Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        _shutDown = true;
        _deviceManager.shutDown();
        MiteNia sdk = MiteNia.sharedInstance();
        if (sdk != null) {
            sdk.removeSession(this);
        }
        CloudStore.respond(listener, new AylaAPIRequest.EmptyResponse());
    }

    // ---------------------------------------------------------------- profile

    public void fetchUserProfile(Response.Listener<AylaUser> listener, ErrorListener errorListener) {
        AylaUser user;
        synchronized (CloudStore.get()) {
            CloudStore.Account account = account(errorListener);
            if (account == null) {
                return;
            }
            user = account.profile.profileCopy();
        }
        CloudStore.respond(listener, user);
    }

    /**
     * Changes the password. Errors: a wrong current password gives a ServerError 422 naming
     * "current_password"; an identical new one an InvalidArgumentError "Current and new password
     * are identical"; a new one outside 8-65 characters a ServerError 422.
     */
    public void updatePassword(String currentPassword, String newPassword,
                               Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        AylaError error = null;
        synchronized (CloudStore.get()) {
            CloudStore.Account account = account(errorListener);
            if (account == null) {
                return;
            }
            if (!account.password.equals(currentPassword)) {
                error = new ServerError(422, "{\"errors\":{\"current_password\":[\"is invalid\"]}}");
            } else if (account.password.equals(newPassword)) {
                error = new InvalidArgumentError("Current and new password are identical");
            } else if (newPassword == null || newPassword.length() < AylaLoginManager.MIN_PASSWORD
                    || newPassword.length() > AylaLoginManager.MAX_PASSWORD) {
                error = new ServerError(422, AylaLoginManager.PASSWORD_LENGTH_ERROR);
            } else {
                account.password = newPassword;
            }
        }
        if (error != null) {
            CloudStore.fail(errorListener, error);
        } else {
            CloudStore.respond(listener, new AylaAPIRequest.EmptyResponse());
        }
    }

    // ---------------------------------------------------------------- datum (named values of the user)

    /** Stores a new named value; an existing key gives a ServerError 422. */
    public void createDatum(String key, String value, Response.Listener<AylaDatum> listener, ErrorListener errorListener) {
        AylaDatum datum;
        synchronized (CloudStore.get()) {
            CloudStore.Account account = account(errorListener);
            if (account == null) {
                return;
            }
            if (key == null || key.isEmpty() || account.datum.containsKey(key)) {
                CloudStore.fail(errorListener, new ServerError(422, "{\"errors\":{\"key\":[\"has already been taken\"]}}"));
                return;
            }
            datum = new AylaDatum(key, value);
            account.datum.put(key, datum);
        }
        CloudStore.respond(listener, datum);
    }

    /** The named value; a missing key gives a ServerError 404. */
    public void fetchAylaDatum(String key, Response.Listener<AylaDatum> listener, ErrorListener errorListener) {
        AylaDatum datum;
        synchronized (CloudStore.get()) {
            CloudStore.Account account = account(errorListener);
            if (account == null) {
                return;
            }
            datum = account.datum.get(key);
        }
        if (datum == null) {
            CloudStore.fail(errorListener, new ServerError(404, "{\"error\":\"Datum not found\"}"));
        } else {
            CloudStore.respond(listener, datum);
        }
    }

    /** Replaces the value of an existing key; a missing key gives a ServerError 404. */
    public void updateDatum(String key, String value, Response.Listener<AylaDatum> listener, ErrorListener errorListener) {
        AylaDatum datum;
        synchronized (CloudStore.get()) {
            CloudStore.Account account = account(errorListener);
            if (account == null) {
                return;
            }
            if (!account.datum.containsKey(key)) {
                datum = null;
            } else {
                datum = new AylaDatum(key, value);
                account.datum.put(key, datum);
            }
        }
        if (datum == null) {
            CloudStore.fail(errorListener, new ServerError(404, "{\"error\":\"Datum not found\"}"));
        } else {
            CloudStore.respond(listener, datum);
        }
    }

    /** Removes a named value; a missing key gives a ServerError 404. */
    public void deleteDatum(String key, Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        boolean removed;
        synchronized (CloudStore.get()) {
            CloudStore.Account account = account(errorListener);
            if (account == null) {
                return;
            }
            removed = account.datum.remove(key) != null;
        }
        if (removed) {
            CloudStore.respond(listener, new AylaAPIRequest.EmptyResponse());
        } else {
            CloudStore.fail(errorListener, new ServerError(404, "{\"error\":\"Datum not found\"}"));
        }
    }

    // ---------------------------------------------------------------- shares

    /**
     * Sends a share built by AylaDevice.shareWithEmail. The device must be the user's own and the
     * recipient another account (else a ServerError 422 naming "user_email"); sharing the same device
     * twice with one account gives a ServerError 422. The recipient then sees the device in its list.
     */
    public void createShare(AylaShare share, AylaEmailTemplate template, Response.Listener<AylaShare> listener,
                            ErrorListener errorListener) {
        CloudStore cloud = CloudStore.get();
        AylaError error = null;
        synchronized (cloud) {
            CloudStore.Account account = account(errorListener);
            if (account == null) {
                return;
            }
            AylaDevice device = cloud.devices.get(share.getResourceId());
            CloudStore.Account recipient = cloud.account(share.getUserProfile().email);
            if (device == null || !_email.equalsIgnoreCase(device.ownerEmail)) {
                error = new ServerError(403, "{\"error\":\"Only the owner can share this device\"}");
            } else if (recipient == null || recipient == account) {
                error = new ServerError(422, "{\"errors\":{\"user_email\":[\"is not a valid recipient\"]}}");
            } else if (cloud.grantFor(device.getDsn(), recipient.profile.getEmail()) != null) {
                error = new ServerError(422, "{\"errors\":{\"base\":[\"User ID is already granted for that resource\"]}}");
            } else {
                share.created(cloud.nextId(), account.profile, recipient.profile);
                cloud.shares.add(share);
            }
        }
        if (error != null) {
            CloudStore.fail(errorListener, error);
        } else {
            MiteNia.notifyDeviceListChanged();
            CloudStore.respond(listener, share);
        }
    }

    /** Shares of the user's own devices. */
    public void fetchOwnedShares(Response.Listener<AylaShare[]> listener, ErrorListener errorListener) {
        fetchShares(true, listener, errorListener);
    }

    /** Shares other accounts gave to the user. */
    public void fetchReceivedShares(Response.Listener<AylaShare[]> listener, ErrorListener errorListener) {
        fetchShares(false, listener, errorListener);
    }

    private void fetchShares(boolean owned, Response.Listener<AylaShare[]> listener, ErrorListener errorListener) {
        List<AylaShare> list = new ArrayList<>();
        synchronized (CloudStore.get()) {
            if (account(errorListener) == null) {
                return;
            }
            for (AylaShare s : CloudStore.get().shares) {
                String email = owned ? s.getOwnerProfile().email : s.getUserProfile().email;
                if (_email.equalsIgnoreCase(email)) {
                    list.add(s);
                }
            }
        }
        CloudStore.respond(listener, list.toArray(new AylaShare[0]));
    }

    /** Removes a share the user gave or received; an unknown id gives a ServerError 404. */
    public void deleteShare(String shareId, Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                            ErrorListener errorListener) {
        boolean removed = false;
        synchronized (CloudStore.get()) {
            if (account(errorListener) == null) {
                return;
            }
            Iterator<AylaShare> it = CloudStore.get().shares.iterator();
            while (it.hasNext()) {
                AylaShare s = it.next();
                if (s.getId().equals(shareId) && (_email.equalsIgnoreCase(s.getOwnerProfile().email)
                        || _email.equalsIgnoreCase(s.getUserProfile().email))) {
                    it.remove();
                    removed = true;
                }
            }
        }
        if (removed) {
            MiteNia.notifyDeviceListChanged();
            CloudStore.respond(listener, new AylaAPIRequest.EmptyResponse());
        } else {
            CloudStore.fail(errorListener, new ServerError(404, "{\"error\":\"Share not found\"}"));
        }
    }
}
