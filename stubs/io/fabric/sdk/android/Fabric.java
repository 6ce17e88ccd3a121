/*
 * Stand-in for Fabric, the starter of the Crashlytics kit (an online service that no registry
 * serves): starting a kit does nothing here.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static class Kit {
    }

    public static void with(Context context, Kit... kits) {
    }
}
