// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: thrown when Play services is not on the device.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(int errorCode) {
        // The code lives only in the message; the real exception keeps it in errorCode.
        super("Google Play services is not available, code " + errorCode);
    }
}
