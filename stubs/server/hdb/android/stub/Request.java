package hdb.android.stub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** A request that reached the stand-in server (see {@link StubServer}). */
public final class Request {
    private final String method, host, path, query, body;
    private final Map<String, List<String>> headers;

    Request(String method, String host, String path, String query, String body, Map<String, List<String>> headers) {
        this.method = method; this.host = host; this.path = path; this.query = query; this.body = body; this.headers = headers;
    }

    public String method() { return method; }
    /** Host name without port, lower case. */
    public String host() { return host; }
    /** Raw (not decoded) path. */
    public String path() { return path; }
    /** Raw query string, or null. */
    public String query() { return query; }
    /** Body as UTF-8 text ("" if none). */
    public String body() { return body; }

    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet())
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
        return null;
    }

    /** URL-decoded parameter from the query string, else from a form body; null if absent. */
    public String param(String name) {
        String v = find(query, name);
        if (v == null) {
            String type = header("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) v = find(body, name);
        }
        return v;
    }

    private static String find(String encoded, String name) {
        if (encoded == null || encoded.isEmpty()) return null;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (k.equals(name)) return eq < 0 ? "" : decode(pair.substring(eq + 1));
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
