package com.mitenia.agilelink.framework;

import android.content.Context;

import com.mitenia.agilelink.device.AMAPViewModelProvider;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaDeviceManager;
import com.mitenia.aylasdk.AylaSessionManager;
import com.mitenia.aylasdk.AylaUser;
import com.mitenia.aylasdk.MiteNia;

import java.util.Comparator;

/**
 * The app's hold on the device cloud: the application context, the session parameters, and the
 * signed-in session with its device manager and user. The session is the cloud SDK's session
 * named DEFAULT_SESSION_NAME; sign-in opens it under that name and signing out shuts it down, so
 * getSessionManager and getDeviceManager return null while nobody is signed in.
 */
public class AMAPCore {
    public static final String DEFAULT_SESSION_NAME = "sunhome";

    /**
     * Settings of the session, set once when the application starts.
     */
    public static class SessionParameters {
        public Context context;
        /** Prefix of the keys this app keeps in the user's datum store. */
        public String appId = "sunhome";
        /** Builds the view models and list cards of the devices. */
        public AMAPViewModelProvider viewModelProvider = new AMAPViewModelProvider();
        /** Order of devices in lists: by name, then by DSN. */
        public Comparator<AylaDevice> deviceComparator = new Comparator<AylaDevice>() {
            @Override
            public int compare(AylaDevice lhs, AylaDevice rhs) {
                int result = String.valueOf(lhs.getFriendlyName())
                        .compareToIgnoreCase(String.valueOf(rhs.getFriendlyName()));
                if (result == 0) {
                    result = String.valueOf(lhs.getDsn()).compareTo(String.valueOf(rhs.getDsn()));
                }
                return result;
            }
        };
        /** E-mail template of the sign-up confirmation mail. */
        public String registrationEmailSubject = "Confirm your account";
        public String registrationEmailTemplateId = "sunhome_confirmation_template";
        public String registrationEmailBodyHTML = null;

        public SessionParameters(Context context) {
            this.context = context;
        }
    }

    private static AMAPCore _sharedInstance;

    private SessionParameters _sessionParameters;
    private AylaUser _currentUser;

    public static synchronized AMAPCore sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new AMAPCore();
        }
        return _sharedInstance;
    }

    /**
     * Called once by the application when it starts.
     */
    public static void initialize(SessionParameters sessionParameters) {
        sharedInstance()._sessionParameters = sessionParameters;
    }

    public static void initialize(Context appContext) {
        initialize(new SessionParameters(appContext.getApplicationContext()));
    }

    public SessionParameters getSessionParameters() {
        return _sessionParameters;
    }

    public Context getContext() {
        return _sessionParameters == null ? null : _sessionParameters.context;
    }

    /**
     * @return the signed-in session, or null when nobody is signed in
     */
    public AylaSessionManager getSessionManager() {
        return MiteNia.sharedInstance().getSessionManager(DEFAULT_SESSION_NAME);
    }

    /**
     * @return the device manager of the signed-in session, or null when nobody is signed in
     */
    public AylaDeviceManager getDeviceManager() {
        AylaSessionManager sessionManager = getSessionManager();
        return sessionManager == null ? null : sessionManager.getDeviceManager();
    }

    /**
     * @return the profile of the signed-in user, or null when nobody is signed in (a profile set
     * for an earlier session is dropped once that session has ended)
     */
    public AylaUser getCurrentUser() {
        if (getSessionManager() == null) {
            _currentUser = null;
        }
        return _currentUser;
    }

    public void setCurrentUser(AylaUser user) {
        _currentUser = user;
    }
}
