package com.dramerio.tmelib.internal.advertising;

/**
 * Why an ad failed to load: the network's error code and message.
 */
public class AdLoadError {
    private final int code;
    private final String message;

    public AdLoadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Code 1 with message "x" gives "1 x"; a null message prints as "null".
        return code + " " + message;
    }
}
