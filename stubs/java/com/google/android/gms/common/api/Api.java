// Stand-in for Google's Api (O is the type of its options).
package com.google.android.gms.common.api;

public final class Api<O> {
}
