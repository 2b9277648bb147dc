/*
 * Holds server error codes as string constants.
 */
package com.pelvelin.jumppointsdk;

public class ErrorCode {

    public static final String AUTO_NAME_EXIST = "409";
}
