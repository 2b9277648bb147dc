/*
 * Holds the action types an automation can use, each tied to the string the server uses for it,
 * with a lookup from that string back to the type.
 */
package com.pelvelin.jumppointsdk;

public class AutoActions {
    public enum AutoActionType {
        device_control("10");
        private final String _stringValue;

        AutoActionType(String stringValue) {
            _stringValue = stringValue;
        }

        /**
         * Scans values() in order and returns the first type whose string equals the argument, so
         * "10" gives device_control; any other input, null included, gives null.
         */
        public static AutoActionType fromStringValue(String stringValue) {
            for (AutoActionType regionAllowType : AutoActionType.values()) {
                if (regionAllowType.stringValue().equals(stringValue))
                    return regionAllowType;
            }
            return null;
        }

        public String stringValue() {
            return _stringValue;
        }
    };
}
