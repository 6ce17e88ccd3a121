/*
 * Stand-in for the app store's billing service (no store can be reached here): every purchase is
 * answered unpaid, unless a test's own call to setPaidForTest(true) says otherwise.
 */
package com.android.vending.billing;

import android.content.Context;

public class InAppStore {
    private static volatile boolean paid = false;

    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /** Asks the store for the product; true only when it was paid for. */
    public static boolean purchase(Context context, String productId) {
        return paid;
    }
}
