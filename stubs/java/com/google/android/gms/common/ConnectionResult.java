// Stand-in for Google's ConnectionResult.
package com.google.android.gms.common;

public final class ConnectionResult {
}
