// Stands in for the device-cloud SDK: registration of new devices to the signed-in account.
package com.mitenia.aylasdk.setup;

import com.android.volley.Response;
import com.mitenia.aylasdk.AylaDevice;
import com.mitenia.aylasdk.AylaSessionManager;
import com.mitenia.aylasdk.CloudStore;
import com.mitenia.aylasdk.error.AuthError;
import com.mitenia.aylasdk.error.AylaError;
import com.mitenia.aylasdk.error.ErrorListener;
import com.mitenia.aylasdk.error.InvalidArgumentError;
import com.mitenia.aylasdk.error.ServerError;
import com.mitenia.aylasdk.util.ObjectUtils;

import java.util.List;

public class AylaRegistration {
    private final AylaSessionManager _sessionManager;

    public AylaRegistration(AylaSessionManager sessionManager) {
        _sessionManager = sessionManager;
    }

    /**
     * Finds a new device to register. SameLan: an unowned device on the phone's network (the one
     * with this DSN, or the first one if dsn is null); none gives a ServerError 404. Other types
     * are not looked up this way (InvalidArgumentError).
     */
    public void fetchCandidate(String dsn, AylaDevice.RegistrationType registrationType,
                               Response.Listener<AylaRegistrationCandidate> listener, ErrorListener errorListener) {
        if (registrationType != AylaDevice.RegistrationType.SameLan) {
            CloudStore.fail(errorListener, new InvalidArgumentError("Candidates are fetched for SameLan registration only"));
            return;
        }
        AylaRegistrationCandidate candidate = null;
        List<AylaDevice> onLan = CloudStore.get().sameLanCandidates();
        for (AylaDevice d : onLan) {
            if (dsn == null || dsn.isEmpty() || dsn.equals(d.getDsn())) {
                candidate = AylaRegistrationCandidate.of(d, ObjectUtils.generateRandomToken(8));
                break;
            }
        }
        if (candidate == null) {
            CloudStore.fail(errorListener, new ServerError(404, "{\"error\":\"No device to register was found on this network\"}"));
        } else {
            CloudStore.respond(listener, candidate);
        }
    }

    /**
     * Registers the candidate's device to the signed-in account; it then is in the device
     * manager's list. APMode: the device must have reached the cloud with the candidate's setup
     * token (after AylaSetup.connectDeviceToService). SameLan: the device must be on the network.
     * Otherwise a ServerError 404/422.
     */
    public void registerCandidate(AylaRegistrationCandidate candidate, Response.Listener<AylaDevice> listener,
                                  ErrorListener errorListener) {
        if (!CloudStore.isSignedIn(_sessionManager)) {
            CloudStore.fail(errorListener, new AuthError("Your session has ended. Please sign in"));
            return;
        }
        CloudStore cloud = CloudStore.get();
        AylaError error = null;
        AylaDevice device;
        synchronized (cloud) {
            device = candidate == null ? null : cloud.newDevice(candidate.getDsn());
            if (device == null) {
                error = new ServerError(404, "{\"error\":\"Device not found or already registered\"}");
            } else if (candidate.getRegistrationType() == AylaDevice.RegistrationType.SameLan) {
                if (!cloud.sameLanCandidates().contains(device)) {
                    error = new ServerError(422, "{\"error\":\"Device is not on the same network\"}");
                }
            } else if (!cloud.isConnectedToCloud(device, candidate.getSetupToken())) {
                error = new ServerError(422, "{\"error\":\"Device has not connected with this setup token\"}");
            }
            if (error == null) {
                cloud.registerDevice(device, _sessionManager);
            }
        }
        if (error != null) {
            CloudStore.fail(errorListener, error);
        } else {
            CloudStore.respond(listener, device);
        }
    }
}
