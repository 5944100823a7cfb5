package com.selrifen.v5.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback whose result can be dropped with cancel(). NetworkOperator's Retrofit
 * delivers it on the main thread. Any HTTP answer, 2xx or not, arrives in onSuccess; onFailure
 * gets only transport errors (no connection, timeout, canceled call).
 */
public abstract class CancelableCallback<T> implements Callback<T> {

    private final String tag;
    private volatile boolean canceled;

    public CancelableCallback() {
        this(null);
    }

    public CancelableCallback(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /** Drops the pending result: neither onSuccess nor onFailure runs afterwards. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onFailure(Throwable t);

    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        if (!canceled) {
            onSuccess(call, response);
        }
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        if (!canceled) {
            onFailure(t);
        }
    }
}
