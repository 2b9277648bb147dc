// Stands in for the device-cloud SDK: its entry point (init with the app Context, the login manager
// and the signed-in sessions).
package com.mitenia.aylasdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MiteNia {
    private static MiteNia sInstance;

    private final Context _context;
    private final AylaLoginManager _loginManager = new AylaLoginManager();
    private final Map<String, AylaSessionManager> _sessions = new LinkedHashMap<>();

    private MiteNia(Context context) {
        _context = context;
    }

    /** Call once from the Application with the application Context; a new call starts afresh (no session). */
    public static synchronized void initialize(Context context) {
        sInstance = new MiteNia(context.getApplicationContext());
        CloudStore.get();
    }

    /** The SDK, or null before initialize. */
    public static synchronized MiteNia sharedInstance() {
        return sInstance;
    }

    public Context getContext() {
        return _context;
    }

    public AylaLoginManager getLoginManager() {
        return _loginManager;
    }

    /** The signed-in session of that name, or null. */
    public synchronized AylaSessionManager getSessionManager(String sessionName) {
        return _sessions.get(sessionName);
    }

    synchronized void addSession(AylaSessionManager session) {
        _sessions.remove(session.getSessionName());
        _sessions.put(session.getSessionName(), session);
    }

    synchronized void removeSession(AylaSessionManager session) {
        if (_sessions.get(session.getSessionName()) == session) {
            _sessions.remove(session.getSessionName());
        }
    }

    private synchronized List<AylaSessionManager> sessions() {
        return new ArrayList<>(_sessions.values());
    }

    /** Email of the most recently signed-in session, or null. */
    static String signedInEmail() {
        MiteNia sdk = sharedInstance();
        if (sdk == null) {
            return null;
        }
        List<AylaSessionManager> list = sdk.sessions();
        return list.isEmpty() ? null : list.get(list.size() - 1).getEmail();
    }

    /** Tells every session's device manager listeners that the cloud's device list changed. */
    static void notifyDeviceListChanged() {
        MiteNia sdk = sharedInstance();
        if (sdk != null) {
            for (AylaSessionManager s : sdk.sessions()) {
                s.getDeviceManager().notifyListChanged();
            }
        }
    }
}
