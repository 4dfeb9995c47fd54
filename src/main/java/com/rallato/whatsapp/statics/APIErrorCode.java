/*
 * Integer result codes for API responses: SUCCESS is 1, failures use three-digit values, and 999
 * marks an unknown error.
 */
package com.rallato.whatsapp.statics;

public class APIErrorCode {
    public static final int SUCCESS = 1;
    public static final int NOT_SUPPORT_DEVICE = 101;
    public static final int MISSING_PARAMETERS = 102;
    public static final int NOT_LOGIN = 107;
    public static final int ALREADY_SIGNIN = 203;
    public static final int ALREADY_SIGNIN2 = 204;
    public static final int NOT_APP_UPDATE = 205;
    public static final int INTERNAL_SYSTEM_ERROR = 209;
    public static final int UNKNOWN_ERROR = 999;
}
