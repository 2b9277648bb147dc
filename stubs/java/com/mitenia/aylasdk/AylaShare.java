// Stands in for the device-cloud SDK: a device one account shares with another account.
package com.mitenia.aylasdk;

public class AylaShare {
    public enum ShareAccessLevel {
        READ("read"), WRITE("write");

        private final String _value;

        ShareAccessLevel(String value) {
            _value = value;
        }

        public String stringValue() {
            return _value;
        }
    }

    /** The owner's or the recipient's side of a share. */
    public static class ShareUserProfile {
        public String email;
        public String firstname;
        public String lastname;
    }

    private String _id;
    private final String _resourceId;
    private final String _operation;
    private final ShareUserProfile _userProfile = new ShareUserProfile();
    private final ShareUserProfile _ownerProfile = new ShareUserProfile();

    AylaShare(String resourceId, String userEmail, String operation, String roleName, String startDateAt,
              String endDateAt) {
        _resourceId = resourceId;
        _userProfile.email = userEmail;
        _operation = operation;
    }

    /** Set by the cloud when the share is created. */
    void created(String id, AylaUser owner, AylaUser recipient) {
        _id = id;
        _ownerProfile.email = owner.getEmail();
        _ownerProfile.firstname = owner.getFirstname();
        _ownerProfile.lastname = owner.getLastname();
        _userProfile.email = recipient.getEmail();
        _userProfile.firstname = recipient.getFirstname();
        _userProfile.lastname = recipient.getLastname();
    }

    public String getId() {
        return _id;
    }

    /** DSN of the shared device. */
    public String getResourceId() {
        return _resourceId;
    }

    /** "read" or "write" (see ShareAccessLevel). */
    String getOperation() {
        return _operation;
    }

    /** The recipient. */
    public ShareUserProfile getUserProfile() {
        return _userProfile;
    }

    /** The owner of the device. */
    public ShareUserProfile getOwnerProfile() {
        return _ownerProfile;
    }

    @Override
    public String toString() {
        return "AylaShare " + _id + " " + _resourceId + " " + _ownerProfile.email + " -> " + _userProfile.email + " (" + _operation + ")";
    }
}
