package com.belronor.android.framework.exception;

/**
 * A server could not be reached or did not answer with data.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
