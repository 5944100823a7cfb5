// Stand-in for Google's GoogleSignInApi; counts successful sign-outs in signOuts.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.atomic.AtomicInteger;

public class GoogleSignInApi {

    public static final AtomicInteger signOuts = new AtomicInteger();

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(SignInHubActivity.EXTRA_EMAIL);
        return new GoogleSignInResult(TextUtils.isEmpty(email) ? null : new GoogleSignInAccount(email));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(4));
        }
        // Counting is all a sign-out does here, while Google's also clears the account the client
        // signed in with.
        signOuts.incrementAndGet();
        return new PendingResult<>(new Status(0));
    }
}
