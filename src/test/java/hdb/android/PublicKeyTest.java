/*
 * Calls CommonData.getPublicKey() against the stub server. The first test decodes the returned
 * text and compares it with the server's key pair. The second test forces a 500 answer and expects
 * the fallback string.
 */
package hdb.android;

import static org.junit.Assert.assertEquals;

import hdb.android.stub.Reply;
import hdb.android.stub.ShellRoutes;
import hdb.android.stub.StubServer;
import hdb.android.stub.StubTestBase;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** CommonData.getPublicKey(): the concierge screens' RSA key, fetched over https from R.string.get_public_key. */
public class PublicKeyTest extends StubTestBase {
    @Test
    public void fetchesTheServersRsaKey() throws Exception {
        String key = new CommonData(RuntimeEnvironment.getApplication()).getPublicKey();

        // as the concierge code reads it: Base64 DER, X.509
        assertEquals(ShellRoutes.keyPair().getPublic(),
                KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(key))));
    }

    @Test
    public void aFailedAnswerGivesServerUnavailable() throws Exception {
        // A 500 with an empty body; the finally block resets the server, so later tests get the
        // normal key again.
        StubServer.handle("services2.housing.example/webapp/FI10WSMOBILECONC/FI10RestAPI/FI10WS/getPublicKey",
                r -> Reply.of(500, "text/plain", new byte[0]));
        try {
            assertEquals("server unavailable", new CommonData(RuntimeEnvironment.getApplication()).getPublicKey());
        } finally {
            StubServer.reset();
        }
    }
}
