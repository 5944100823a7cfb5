package com.selrifen.v5.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Retrofit callback of every NetworkOperator call, delivered on the main thread. Any HTTP
 * answer, 2xx or not, arrives in onSuccess; onFailure gets only transport errors (no connection,
 * timeout).
 */
public abstract class CancelableCallback<T> implements Callback<T> {

    public CancelableCallback() {
    }

    /** The callers' tag names them in their own logs only. */
    public CancelableCallback(String tag) {
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onFailure(Throwable t);

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        onSuccess(call, response);
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        onFailure(t);
    }
}
