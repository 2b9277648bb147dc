/*
 * Maps condition type strings to enum constants and, for some of them, to Android string resource
 * IDs for display.
 */
package com.pelvelin.jumppointsdk;

import com.sunvalley.sunhome.R;

public class AutoConditions {
    public enum AutoCondType {
        sunstatus("sunstatus"),
        devices("devices"),
        timer("timer"),
        temperature("40"),
        humidity("50"),
        weather("60"),
        pm25("70"),
        air_quality("80"),
        sunrise("sunrise"),
        sunset("sunset");
        private final String _stringValue;

        AutoCondType(String stringValue) {
            _stringValue = stringValue;
        }

        /**
         * Linear scan over values(); returns null when nothing matches, including for a null
         * argument, since equals(null) is false.
         */
        public static AutoCondType fromStringValue(String stringValue) {
            for (AutoCondType regionAllowType : AutoCondType.values()) {
                if (regionAllowType.stringValue().equals(stringValue))
                    return regionAllowType;
            }
            return null;
        }

        public String stringValue() {
            return _stringValue;
        }
    };

    /**
     * Compares the raw type string against the stringValue() of five constants in turn: "timer"
     * returns R.string.smart_text_timer, while "40" or any unknown string falls through to 0. A
     * null type throws NullPointerException at the first equals call.
     */
    public static int getShowStirngID(String type) {
        if (type.equals(AutoCondType.sunstatus.stringValue())) {
            return R.string.smart_text_sunriseSunset;
        } else if (type.equals(AutoCondType.devices.stringValue())) {
            return R.string.smart_text_devices;
        } else if (type.equals(AutoCondType.timer.stringValue())) {
            return R.string.smart_text_timer;
        } else if (type.equals(AutoCondType.sunrise.stringValue())) {
            return R.string.smart_text_sunrise;
        } else if (type.equals(AutoCondType.sunset.stringValue())) {
            return R.string.smart_text_sunset;
        }
        return 0;
    }
}
