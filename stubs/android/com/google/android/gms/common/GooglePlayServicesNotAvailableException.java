// STAND-IN for the Play Services class of the same name, which no registry serves: only the members the app uses.
package com.google.android.gms.common;

/**
 * Thrown when the services that a map needs are missing on the device; errorCode says why.
 */
public class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
