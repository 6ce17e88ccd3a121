/*
 * Stand-in for a Google Analytics tracker (an online service): it sends nothing.
 */
package com.google.android.gms.analytics;

public class Tracker {
}
