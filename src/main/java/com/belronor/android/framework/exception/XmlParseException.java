package com.belronor.android.framework.exception;

/**
 * A server answered with XML that could not be read.
 */
public class XmlParseException extends Exception {

    public XmlParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
