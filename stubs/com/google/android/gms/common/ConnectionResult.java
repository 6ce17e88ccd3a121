/*
 * Stand-in for Google Play services' connection result (a sign-in service): it carries nothing.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
