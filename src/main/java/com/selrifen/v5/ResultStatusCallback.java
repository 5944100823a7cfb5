/*
 * Result callback for Google API Status results that keeps the connection callbacks it was
 * constructed with.
 */
package com.selrifen.v5;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

class ResultStatusCallback implements ResultCallback<Status> {

    final GoogleApiClient.ConnectionCallbacks connectionCallbacks;

    ResultStatusCallback(GoogleApiClient.ConnectionCallbacks connectionCallbacks) {
        this.connectionCallbacks = connectionCallbacks;
    }

    @Override
    public void onResult(@NonNull Status status) {
    }
}
