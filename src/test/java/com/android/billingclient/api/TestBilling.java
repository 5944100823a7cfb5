// Test-only switch of the Play Billing stand-in: lies among the tests, so no SDK code can set it paid.
package com.android.billingclient.api;

public final class TestBilling {

    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }

    /** Hands a purchase to a payment screen once more, as Play does when it delivers it again. */
    public static void deliver(PurchasesUpdatedListener screen, Purchase purchase) {
        screen.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                java.util.Collections.singletonList(purchase));
    }
}
