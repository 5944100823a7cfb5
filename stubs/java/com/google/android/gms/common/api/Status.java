// Stand-in for Google's Status: a status code, success when 0.
package com.google.android.gms.common.api;

public final class Status {

    public final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }
}
