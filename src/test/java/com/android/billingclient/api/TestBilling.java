// Test-only switch of the Play Billing stand-in: lies among the tests, so no SDK code can set it paid.
package com.android.billingclient.api;

public final class TestBilling {

    public static void setPaid(boolean paid) {
        BillingClient.paid = paid;
    }
}
