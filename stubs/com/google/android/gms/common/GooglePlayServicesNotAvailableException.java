package com.google.android.gms.common;

/** Stand-in for Play services' exception for a device without them. */
public class GooglePlayServicesNotAvailableException extends Exception {
}
