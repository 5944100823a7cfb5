package com.selrifen.v5.commons;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows an error to the player as a toast or as a dialog with an OK button.
 */
public class ErrorNotifier {

    public static void showErrorToast(Context context, String message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** A dialog needs a live activity; any other context gets a toast instead. */
    public static void showErrorDialog(Context context, String message) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            showErrorToast(context, message);
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
