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
    private final String _roleName;
    private final String _startDateAt;
    private final String _endDateAt;
    private String _createdAt;
    private final ShareUserProfile _userProfile = new ShareUserProfile();
    private final ShareUserProfile _ownerProfile = new ShareUserProfile();

    AylaShare(String resourceId, String userEmail, String operation, String roleName, String startDateAt,
              String endDateAt) {
        _resourceId = resourceId;
        _userProfile.email = userEmail;
        _operation = operation;
        _roleName = roleName;
        _startDateAt = startDateAt;
        _endDateAt = endDateAt;
    }

    /** Set by the cloud when the share is created. */
    void created(String id, AylaUser owner, AylaUser recipient) {
        _id = id;
        _createdAt = CloudStore.now();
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

    public String getResourceName() {
        return "device";
    }

    /** "read" or "write" (see ShareAccessLevel). */
    public String getOperation() {
        return _operation;
    }

    public String getRoleName() {
        return _roleName;
    }

    public String getStartDateAt() {
        return _startDateAt;
    }

    public String getEndDateAt() {
        return _endDateAt;
    }

    public String getCreatedAt() {
        return _createdAt;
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
