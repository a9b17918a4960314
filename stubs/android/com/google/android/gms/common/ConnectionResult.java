// Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services base, not
// available here). The stand-in services never fail to connect, so only SUCCESS is reported.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
