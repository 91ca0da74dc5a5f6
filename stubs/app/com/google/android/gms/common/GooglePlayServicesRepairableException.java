// Stand-in for Play Services' error type (not rebuilt): Play Services present but to be updated.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
