package com.selrifen.v5;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Result handler for a Google Play services call that reports only a Status.
 */
class ResultStatusCallback implements ResultCallback<Status> {

    final GoogleApiClient.ConnectionCallbacks outer;

    ResultStatusCallback(GoogleApiClient.ConnectionCallbacks outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(@NonNull Status status) {
        status.isSuccess();
    }
}
