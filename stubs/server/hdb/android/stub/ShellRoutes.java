package hdb.android.stub;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in endpoints of the start and home screen (besides the static feeds, which are files under
 * stubs/server/www/services2.lanmerel.gov.sg/web/...): the RSA public key that CommonData.getPublicKey() reads
 * (the private half decrypts what the concierge screens send, see {@link #decrypt}) and push registration.
 */
public final class ShellRoutes {
    static final String WS = "services2.housing.example/webapp/FI10WSMOBILECONC/FI10RestAPI/FI10WS/";

    private static KeyPair keys;
    /** push id → user name ("" when none was sent). */
    private static final Map<String, String> PUSH_IDS = new LinkedHashMap<>();

    private ShellRoutes() {}

    public static void register() throws Exception {
        keyPair();
        synchronized (PUSH_IDS) { PUSH_IDS.clear(); }
        // {"message": Base64 of the DER SubjectPublicKeyInfo}: read by KeyFactory("RSA") + X509EncodedKeySpec
        StubServer.handle(WS + "getPublicKey", r -> Reply.json("{\"message\":\""
                + Base64.getEncoder().encodeToString(keyPair().getPublic().getEncoded()) + "\"}"));
        StubServer.handle(WS + "registerPush", r -> push(r, true));
        StubServer.handle(WS + "unregisterPush", r -> push(r, false));
    }

    /** The server's RSA key pair (2048 bit), made once per class loader. */
    public static synchronized KeyPair keyPair() throws Exception {
        if (keys == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            keys = g.generateKeyPair();
        }
        return keys;
    }

    /** Push ids registered now, in registration order. */
    public static List<String> pushIds() {
        synchronized (PUSH_IDS) { return new ArrayList<>(PUSH_IDS.keySet()); }
    }

    /** User name sent with a registered push id, or null. */
    public static String pushUser(String regId) {
        synchronized (PUSH_IDS) { return PUSH_IDS.get(regId); }
    }

    /**
     * Undoes the app's transport encryption: secretKey = Base64(RSA-OAEP(K)), data = Base64(AES-256-CBC, zero IV,
     * key SHA-256(K)) of the plain text. OAEP as the app's ciphers give it: SHA-1 (RSA/ECB/OAEPPadding) or SHA-512
     * (OAEPWithSHA-512AndMGF1Padding, MGF1 with SHA-512 or SHA-1).
     */
    public static String decrypt(String secretKey, String data) throws Exception {
        byte[] k = unwrap(Base64.getMimeDecoder().decode(secretKey));
        byte[] aes = MessageDigest.getInstance("SHA-256").digest(k);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aes, "AES"), new IvParameterSpec(new byte[16]));
        return new String(c.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private static byte[] unwrap(byte[] wrapped) throws Exception {
        OAEPParameterSpec[] specs = {
            new OAEPParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT),
            new OAEPParameterSpec("SHA-512", "MGF1", MGF1ParameterSpec.SHA512, PSource.PSpecified.DEFAULT),
            new OAEPParameterSpec("SHA-512", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT)};
        Exception last = null;
        for (OAEPParameterSpec spec : specs) {
            try {
                Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE");
                rsa.init(Cipher.DECRYPT_MODE, keyPair().getPrivate(), spec);
                return rsa.doFinal(wrapped);
            } catch (javax.crypto.BadPaddingException e) {
                last = e;
            }
        }
        throw last;
    }

    private static Reply push(Request r, boolean register) {
        String id = r.param("regId");
        if (id == null || id.trim().isEmpty()) return Reply.text(400, "application/json", "{\"status\":\"FAILED\",\"message\":\"regId missing\"}");
        String user = r.param("username");
        synchronized (PUSH_IDS) {
            if (register) PUSH_IDS.put(id.trim(), user == null ? "" : user);
            else PUSH_IDS.remove(id.trim());
        }
        return Reply.json("{\"status\":\"OK\"}");
    }
}
