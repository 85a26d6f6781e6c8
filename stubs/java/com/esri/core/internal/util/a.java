// Stand-in for ArcGIS Runtime's internal string utility (obfuscated name "a", SDK not served here),
// written from e.java: joins values with a separator.
package com.esri.core.internal.util;

public final class a {
    private a() {
    }

    public static String a(String[] values, String separator) {
        return values == null ? null : String.join(separator, values);
    }
}
