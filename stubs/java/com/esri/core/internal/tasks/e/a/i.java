// Stand-in for ArcGIS Runtime's internal WMS request base (obfuscated name "i", SDK not served
// here), written from what the first commit's overlay e.java (GetMap request) calls: the request
// name, the WMS version (field b, set by b(String), read by f()), the common request parameters
// and a validity check.
package com.esri.core.internal.tasks.e.a;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class i implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String request;
    protected String b;

    protected i(String request) {
        this.request = request;
    }

    public void b(String version) {
        this.b = version;
    }

    public String f() {
        return b;
    }

    public Map<String, String> generateRequestParams() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("SERVICE", "WMS");
        params.put("REQUEST", request);
        params.put("VERSION", b);
        return params;
    }

    public abstract boolean validate();
}
