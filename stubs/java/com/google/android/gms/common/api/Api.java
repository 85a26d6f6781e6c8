// Stand-in for Google Play services' Api token (needs the Play services app): names an API added to a client.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) { this.name = name; }

    public String getName() { return name; }
}
