package hdb.android.stub;

import java.nio.charset.StandardCharsets;

/** An answer of the stand-in server (see {@link StubServer}): status, content type, body. */
public final class Reply {
    final int status;
    final String type;
    final byte[] body;

    private Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body == null ? new byte[0] : body;
    }

    public static Reply of(int status, String type, byte[] body) { return new Reply(status, type, body); }

    public static Reply json(String s) { return text(200, "application/json; charset=utf-8", s); }

    public static Reply xml(String s) { return text(200, "text/xml; charset=utf-8", s); }

    public static Reply text(String s) { return text(200, "text/plain; charset=utf-8", s); }

    static Reply text(int status, String type, String s) { return new Reply(status, type, s.getBytes(StandardCharsets.UTF_8)); }
}
