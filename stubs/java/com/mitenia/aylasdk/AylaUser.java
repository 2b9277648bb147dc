// Stands in for the device-cloud SDK: a user account's profile.
package com.mitenia.aylasdk;

/** A user profile: filled by the app for sign-up, returned by the cloud (without password) otherwise. */
public class AylaUser {
    private String _email;
    private String _password;
    private String _firstname;
    private String _lastname;
    private String _country;
    private String _zip;
    private String _phone;
    private String _aylaDevKitNum;

    public String getEmail() {
        return _email;
    }

    public void setEmail(String email) {
        _email = email;
    }

    String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    String getFirstname() {
        return _firstname;
    }

    public void setFirstname(String firstname) {
        _firstname = firstname;
    }

    String getLastname() {
        return _lastname;
    }

    public void setLastname(String lastname) {
        _lastname = lastname;
    }

    public void setCountry(String country) {
        _country = country;
    }

    public void setZip(String zip) {
        _zip = zip;
    }

    public void setPhone(String phone) {
        _phone = phone;
    }

    public void setAylaDevKitNum(String aylaDevKitNum) {
        _aylaDevKitNum = aylaDevKitNum;
    }

    /** A copy without the password, as the cloud hands it out. */
    AylaUser profileCopy() {
        AylaUser u = new AylaUser();
        u._email = _email;
        u._firstname = _firstname;
        u._lastname = _lastname;
        u._country = _country;
        u._zip = _zip;
        u._phone = _phone;
        u._aylaDevKitNum = _aylaDevKitNum;
        return u;
    }

    @Override
    public String toString() {
        return "AylaUser " + _email;
    }
}
