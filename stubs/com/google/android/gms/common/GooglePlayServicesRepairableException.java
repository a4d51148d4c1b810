// Stand-in for Google Play services' GooglePlayServicesRepairableException: Play services is present but needs the user's repair (never thrown here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
