// Stand-in for Google Play services' ConnectionResult (needs the Play services app): the codes the callers compare.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0, SERVICE_MISSING = 1, SERVICE_VERSION_UPDATE_REQUIRED = 2, SERVICE_DISABLED = 3;
    private final int code;

    public ConnectionResult(int code) { this.code = code; }

    public int getErrorCode() { return code; }

    public boolean isSuccess() { return code == SUCCESS; }
}
