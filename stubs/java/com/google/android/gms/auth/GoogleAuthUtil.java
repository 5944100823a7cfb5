// Stand-in for Google's GoogleAuthUtil: the token for an account is "g." + account.
package com.google.android.gms.auth;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

public final class GoogleAuthUtil {

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (TextUtils.isEmpty(accountName)) {
            throw new GoogleAuthException("No account name");
        }
        if (TextUtils.isEmpty(scope)) {
            throw new GoogleAuthException("No scope");
        }
        return "g." + accountName;
    }
}
