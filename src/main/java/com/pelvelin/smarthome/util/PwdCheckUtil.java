package com.pelvelin.smarthome.util;

import java.util.regex.Pattern;

/**
 * Password rule of the account screens: at least one letter and one digit, printable ASCII only.
 * The length (8 to 65) is checked by the callers.
 */
public class PwdCheckUtil {

    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[A-Za-z])(?=.*[0-9])[\\x21-\\x7E]+$");

    public static boolean validatePhonePass(String pass) {
        return pass != null && PASSWORD.matcher(pass).matches();
    }
}
