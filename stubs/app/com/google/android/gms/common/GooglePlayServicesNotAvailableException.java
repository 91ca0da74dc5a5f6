// Stand-in for Play Services' error type (not rebuilt): Play Services missing on the device.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
