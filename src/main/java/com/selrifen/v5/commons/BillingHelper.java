package com.selrifen.v5.commons;

import android.content.Context;

/**
 * Messages of the payment screen.
 */
public class BillingHelper {

    /** Shows a billing message in a dialog with an OK button. */
    public static void displayMessage(Context context, String message) {
        ErrorNotifier.showErrorDialog(context, message);
    }
}
