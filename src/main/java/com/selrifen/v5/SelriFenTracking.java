/*
 * Sends an SDK event type and error message to the backend through NetworkOperator; the outcome of
 * the request changes nothing here.
 */
package com.selrifen.v5;

import com.selrifen.v5.network.CancelableCallback;
import com.selrifen.v5.network.NetworkOperator;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class SelriFenTracking {

    public static void SDKTracking(NetworkOperator networkOperator, String event_type, String err_msg) {
        // Success and failure handlers are both empty, so the request neither retries nor reports
        // back to the caller.
        networkOperator.SDKTracking(event_type, err_msg, new CancelableCallback<ResponseBody>() {

            @Override
            public void onSuccess(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Throwable e) {

            }
        });
    }
}
