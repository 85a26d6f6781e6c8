package hdb.android.stub;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for every remote host of the app (its web services, feeds, images, map searches, push registration
 * and its SMTP host), on loopback: http on 80, https on 443, SMTP on 25 (GreenMail).
 * Host names reach it through -Djdk.net.hosts.file=stubs/hosts; https clients trust its certificate through
 * -Djavax.net.ssl.trustStore=target/stub-tls.p12 (that PKCS12 file, made by the build, also holds the server's key).
 * One handler serves 80 and 443 and routes on Host header + path:
 *   1. a handler added with {@link #handle} (key "host/path-prefix", longest prefix wins),
 *   2. else the file stubs/server/www/&lt;host&gt;&lt;path&gt; if it exists,
 *   3. else 404 "no stub for ...".
 * Each area adds its handlers in hdb.android.stub.&lt;Area&gt;Routes.register(), called by {@link #start()}.
 * Every request is recorded as "METHOD scheme://host/path?query" ({@link #requests()}).
 */
public final class StubServer {
    /** Answers one request; an exception becomes a 500 answer with its stack trace. */
    public interface Handler {
        Reply serve(Request r) throws Exception;
    }

    private static final String[] AREAS = {"ShellRoutes", "EservicesRoutes", "MapRoutes", "ConciergeRoutes",
            "ResaleRoutes", "CarparkShopsRoutes", "ArRoutes"};
    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static final List<String> REQUESTS = new ArrayList<>();
    private static HttpServer http;
    private static HttpsServer https;
    private static GreenMail smtp;
    private static ExecutorService pool;
    private static java.nio.channels.FileChannel portsLock;

    private StubServer() {}

    public static synchronized boolean isRunning() { return http != null; }

    /** Starts http 80, https 443, smtp 25 on 127.0.0.1 and registers the areas' routes; false if running already. */
    public static synchronized boolean start() throws Exception {
        if (http != null) return false;
        // several checkouts on one machine share the three ports: wait while another JVM holds them
        portsLock = java.nio.channels.FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "stub-server-ports.lock"),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE);
        portsLock.lock();
        // threads made now inherit the context class loader; jakarta.mail (in GreenMail) loads services through it
        ClassLoader tccl = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(StubServer.class.getClassLoader());
        try {
            registerAll();   // statics outlive a test class (shared sandbox): start from a clean set
            REQUESTS.clear();
            pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-http"); t.setDaemon(true); return t; });
            online(true);
            smtp = new GreenMail(new ServerSetup(Integer.getInteger("stub.smtp.port", 25), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
            smtp.start();
        } catch (Exception e) {
            stop();
            throw e;
        } finally {
            Thread.currentThread().setContextClassLoader(tccl);
        }
        return true;
    }

    /** The phone's network (the start's net:off and net:on): off closes http and https with every open connection,
     *  on opens them again; the routes and their data stay. */
    public static synchronized void online(boolean on) throws Exception {
        if (!on) {
            http.stop(0);
            https.stop(0);
            return;
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.http.port", 80)), 50);
        http.createContext("/", ex -> serve(ex, "http"));
        http.setExecutor(pool);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("stub.https.port", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(serverTls()));
        https.createContext("/", ex -> serve(ex, "https"));
        https.setExecutor(pool);
        http.start();
        https.start();
    }

    /** Closes the three ports at once (they can be bound again right away). */
    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (smtp != null) smtp.stop();
        if (pool != null) pool.shutdownNow();
        http = null; https = null; smtp = null; pool = null;
        try {
            if (portsLock != null) portsLock.close();
        } catch (IOException e) {
            // the lock goes with the process
        }
        portsLock = null;
    }

    /** e.g. handle("services2.housing.example/webapp/", r -> Reply.json("{}")); "" matches everything. */
    public static synchronized void handle(String hostAndPathPrefix, Handler h) {
        int slash = hostAndPathPrefix.indexOf('/');   // host names are matched without case, paths exactly
        String host = slash < 0 ? hostAndPathPrefix : hostAndPathPrefix.substring(0, slash);
        ROUTES.put(host.toLowerCase() + hostAndPathPrefix.substring(host.length()), h);
    }

    public static synchronized List<String> requests() { return new ArrayList<>(REQUESTS); }

    /** Forgets requests, mails and handlers added by tests (the areas' routes are registered again). */
    public static synchronized void reset() throws Exception {
        registerAll();
        REQUESTS.clear();
        if (smtp != null) smtp.purgeEmailFromAllMailboxes();   // GreenMail.reset() would restart SMTP on this thread
    }

    /** Every mail received so far, as raw RFC 822 text. */
    public static synchronized List<String> mails() {
        List<String> out = new ArrayList<>();
        if (smtp != null) for (jakarta.mail.internet.MimeMessage m : smtp.getReceivedMessages()) out.add(GreenMailUtil.getWholeMessage(m));
        return out;
    }

    /** A UTF-8 file of stubs/server/data/, e.g. data("shell/x.json"). */
    public static String data(String relPath) throws IOException {
        return new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data", "stubs/server/data"), relPath)), StandardCharsets.UTF_8);
    }

    private static void registerAll() throws Exception {
        ROUTES.clear();
        for (String area : AREAS) {
            Class<?> c;
            try {
                c = Class.forName("hdb.android.stub." + area, true, StubServer.class.getClassLoader());
            } catch (ClassNotFoundException absent) {
                continue;
            }
            c.getMethod("register").invoke(null);
        }
    }

    private static SSLContext serverTls() throws Exception {
        String file = System.getProperty("stub.keystore", System.getProperty("javax.net.ssl.trustStore", "target/stub-tls.p12"));
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        // Robolectric (ConscryptMode ON, its default) puts Conscrypt first in every test. SunJSSE's first
        // engine must be built while it is not: SunJSSE's named-group table asks the first "EC"
        // AlgorithmParameters for binary curves, Conscrypt's refuses (InvalidParameterException: ECFieldF2m)
        // and SunJSSE stays broken for the whole JVM (ExceptionInInitializerError in SignatureScheme).
        Provider conscrypt = Security.getProvider("Conscrypt");
        int at = 1;
        Provider[] all = Security.getProviders();
        for (int i = 0; i < all.length; i++) if (all[i] == conscrypt) at = i + 1;
        if (conscrypt != null) Security.removeProvider("Conscrypt");
        try {
            tls.createSSLEngine();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, at);
        }
        return tls;
    }

    private static void serve(HttpExchange ex, String scheme) throws IOException {
        try (ex) {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String line = ex.getRequestMethod() + " " + scheme + "://" + host + path + (query == null ? "" : "?" + query);
            synchronized (StubServer.class) { REQUESTS.add(line); }
            Reply reply;
            try {
                Handler h = find(host + path);
                reply = h != null ? h.serve(new Request(ex.getRequestMethod(), host, path, query, body, ex.getRequestHeaders()))
                        : file(host + path);
                if (reply == null) reply = Reply.text(404, "text/plain", "no stub for " + line);
            } catch (Exception e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                reply = Reply.text(500, "text/plain", trace.toString());
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            ex.getResponseBody().write(reply.body);
        }
    }

    private static synchronized Handler find(String hostAndPath) {
        String best = null;
        for (String k : ROUTES.keySet()) if (hostAndPath.startsWith(k) && (best == null || k.length() > best.length())) best = k;
        return best == null ? null : ROUTES.get(best);
    }

    private static Reply file(String hostAndPath) throws IOException {
        Path root = Paths.get(System.getProperty("stub.www", "stubs/server/www")).toAbsolutePath().normalize();
        Path file = root.resolve(hostAndPath.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) return null;
        String name = file.getFileName().toString().toLowerCase();
        String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".xml") ? "text/xml; charset=utf-8"
                : name.endsWith(".html") || name.endsWith(".htm") ? "text/html; charset=utf-8"
                : name.endsWith(".js") ? "application/javascript"
                : name.endsWith(".txt") ? "text/plain; charset=utf-8"
                : Files.probeContentType(file);
        return Reply.of(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }
}
