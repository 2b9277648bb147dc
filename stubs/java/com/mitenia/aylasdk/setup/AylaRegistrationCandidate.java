// Stands in for the device-cloud SDK: a new device about to be registered to the signed-in account.
package com.mitenia.aylasdk.setup;

import com.mitenia.aylasdk.AylaDevice;

public class AylaRegistrationCandidate {
    private String _dsn;
    private String _oemModel;
    private String _model;
    private String _mac;
    private String _lanIp;
    private String _registrationToken;
    private String _setupToken;
    private String _latitude;
    private String _longitude;
    private AylaDevice.RegistrationType _registrationType;

    public String getDsn() {
        return _dsn;
    }

    public void setDsn(String dsn) {
        _dsn = dsn;
    }

    /** Null for a candidate the app built itself (AP mode). */
    public String getOemModel() {
        return _oemModel;
    }

    public String getModel() {
        return _model;
    }

    public String getMac() {
        return _mac;
    }

    public String getLan_ip() {
        return _lanIp;
    }

    public String getRegistrationToken() {
        return _registrationToken;
    }

    public void setRegistrationToken(String registrationToken) {
        _registrationToken = registrationToken;
    }

    public String getSetupToken() {
        return _setupToken;
    }

    public void setSetupToken(String setupToken) {
        _setupToken = setupToken;
    }

    public String getLatitude() {
        return _latitude;
    }

    public void setLatitude(String latitude) {
        _latitude = latitude;
    }

    public String getLongitude() {
        return _longitude;
    }

    public void setLongitude(String longitude) {
        _longitude = longitude;
    }

    AylaDevice.RegistrationType getRegistrationType() {
        return _registrationType;
    }

    public void setRegistrationType(AylaDevice.RegistrationType registrationType) {
        _registrationType = registrationType;
    }

    /** A candidate as the device reports it on the LAN. */
    static AylaRegistrationCandidate of(AylaDevice device, String registrationToken) {
        AylaRegistrationCandidate c = new AylaRegistrationCandidate();
        c._dsn = device.getDsn();
        c._oemModel = device.getOemModel();
        c._model = device.getModel();
        c._mac = device.getMac();
        c._lanIp = device.getLanIp();
        c._registrationToken = registrationToken;
        c._registrationType = AylaDevice.RegistrationType.SameLan;
        return c;
    }
}
