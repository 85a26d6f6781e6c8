// Stand-in for Google Play services' Result (needs the Play services app).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
