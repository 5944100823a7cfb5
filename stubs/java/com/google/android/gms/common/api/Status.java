// Stand-in for Google's Status: the status code a Play services call reports.
package com.google.android.gms.common.api;

public final class Status {

    public final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }
}
