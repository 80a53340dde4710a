package com.ixtazo.twipe_sdk.old.api.model.error;

/**
 * Failure of a call to the replica backend. The message may carry the server's error code ("E" and digits).
 */
public class TWApiException extends Exception {

    private final int statusCode;

    public TWApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public TWApiException(String message) {
        this(0, message);
    }

    public int getStatusCode() {
        return statusCode;
    }
}
