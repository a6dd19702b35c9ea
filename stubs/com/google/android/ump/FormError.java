// Stand-in for UMP's FormError: an error code and a message.
package com.google.android.ump;

public class FormError {
    /** The only failure here: no network connection. */
    static final int NO_CONNECTION = 2;

    private final int errorCode;
    private final String message;

    FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
