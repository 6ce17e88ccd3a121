/*
 * Stand-in for AdMob's ad listener (an ad service): no ad is ever shown, so it is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
