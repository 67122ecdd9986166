// Stand-in for the webinar platform's servers, written for local runs and tests (not the real service).
// Starts plain HTTP on 127.0.0.1:18080 (the app's base_url) and HTTPS on 127.0.0.1:443 for intercom.example and the
// search hosts, writes the JVM hosts file and makes the TLS key pair / trust store under target/ when needed,
// and offers a small Java API for tests.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer {
    public static final int BASE_PORT = 18080;
    public static final int HTTPS_PORT = 443;
    public static final String BASE_URL = "http://127.0.0.1:" + BASE_PORT;
    public static final String INTERCOM_HOST = "intercom.example";
    /** Host of Constants.GLOBAL_SEARCH.AWS_BASE_URL ("search-api.example/search-service" + "/search"). */
    public static final String SEARCH_HOST = "search-api.example";
    /** Constants.GLOBAL_SEARCH.AWS_DOMAIN, served too in case the search client forms its host from it. */
    public static final String SEARCH_DOMAIN_HOST = "search-domain.example";
    public static final List<String> TLS_HOSTS = List.of(INTERCOM_HOST, SEARCH_HOST, SEARCH_DOMAIN_HOST);
    private static final String ALIAS = "localserver";

    /** A viewing-activity upload as recorded by the server. {@code durationMs} and {@code start} are null when not sent. */
    public record Upload(String viewingId, String email, int channelId, int communicationId, Long durationMs, String start,
                         Map<String, String> traceItems, String body, long receivedAtMs) {}

    private static LocalServer running;

    private final Store store;
    private final Api api;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool;

    private LocalServer() throws Exception {
        Path data = Path.of(System.getProperty("localserver.data", "stubs/server/seed-data.txt"));
        if (!Files.exists(data)) throw new IOException("localserver data file not found: " + data.toAbsolutePath() + " (set -Dlocalserver.data)");
        store = new Store(data);
        api = new Api(store, BASE_URL);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", BASE_PORT), 64);
        http.createContext("/", ex -> handle(ex, false));
        http.setExecutor(pool);
        SSLContext tls = prepareTls();
        HttpsServer h = null;
        try {
            h = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 64);
            h.setHttpsConfigurator(new HttpsConfigurator(tls));
            h.createContext("/", ex -> handle(ex, true));
            h.setExecutor(pool);
        } catch (IOException e) {
            System.err.println("localserver: cannot bind https 127.0.0.1:" + HTTPS_PORT + " (" + e.getMessage() + "); intercom/search unavailable");
        }
        https = h;
    }

    /** Starts the server once per JVM and returns the running instance. */
    public static synchronized LocalServer start() {
        if (running != null) return running;
        try {
            LocalServer s = new LocalServer();
            s.http.start();
            if (s.https != null) s.https.start();
            running = s;
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("localserver failed to start: " + e, e);
        }
    }

    public synchronized void stop() {
        http.stop(0);
        if (https != null) https.stop(0);
        pool.shutdownNow();
        synchronized (LocalServer.class) { if (running == this) running = null; }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("localserver: " + BASE_URL + " and https://{" + String.join(",", TLS_HOSTS) + "}:" + HTTPS_PORT);
        System.out.println("client JVM options: -Djdk.net.hosts.file=" + hostsFile().toAbsolutePath() + " -Djavax.net.ssl.trustStore="
                + trustStore().toAbsolutePath() + " -Djavax.net.ssl.trustStorePassword=" + trustPassword());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ test-facing API

    public String baseUrl() { return BASE_URL; }

    /** Reloads the data file: webinar times restart from now; users, sessions, subscriptions, uploads are reset. */
    public void reset() {
        synchronized (store) {
            try { store.load(); } catch (IOException e) { throw new IllegalStateException(e); }
            store.notifyAll();
        }
    }

    /** Adds a record in the data file's format (e.g. a webinar line), as if it were in the file, until the next reset. */
    public void add(String record) { store.add(record); }

    /** The search hosts answer the next {@code requests} searches with 503 (service unavailable), until the next reset. */
    public void failSearches(int requests) {
        synchronized (store) { store.searchOutages = requests; }
    }

    /** Moves the server clock (status of webinars follows it). */
    public void setClockOffset(Duration offset) { store.setClockOffset(offset.toMillis()); }

    public long now() { return store.now(); }

    /** A media storage outage: while down, media and slide files answer 503. Cleared by reset(). */
    public void setMediaDown(boolean down) { synchronized (store) { store.mediaDown = down; } }

    /** A slow media storage: while held, media and slide requests wait for the release. Released by reset(). */
    public void setMediaHeld(boolean held) {
        synchronized (store) {
            store.mediaHeld = held;
            store.notifyAll();
        }
    }

    /** Creates a user as registration would; false if the email is taken. */
    public boolean register(String email, String password, String firstName, String lastName, String timeZone) {
        synchronized (store) {
            if (store.user(email) != null) return false;
            store.addUser(email, password, firstName, lastName, timeZone);
            return true;
        }
    }

    /** A new session token (the BTSESSION value), or null for bad credentials. */
    public String login(String email, String password) { return store.login(email, password); }

    /** Email of the session's user, or null when the token is not an active session. */
    public String sessionUser(String token) {
        Store.User u = store.session(token);
        return u == null ? null : u.email;
    }

    /** The user's external id, as the external id request answers it for the user's session. */
    public String externalId(String email) {
        synchronized (store) { return requireUser(email).externalIdV2; }
    }

    public void subscribe(String email, int channelId) { subscription(email, channelId, true); }

    public void unsubscribe(String email, int channelId) { subscription(email, channelId, false); }

    private void subscription(String email, int channelId, boolean on) {
        synchronized (store) {
            Store.User u = requireUser(email);
            if (!store.channels.containsKey(channelId)) throw new IllegalArgumentException("no channel " + channelId);
            if (on) u.subscriptions.add(channelId); else u.subscriptions.remove(channelId);
        }
    }

    public List<Integer> subscriptions(String email) {
        synchronized (store) { return new ArrayList<>(requireUser(email).subscriptions); }
    }

    /** Webinars the user saved a seat for (view communication on an upcoming webinar, or a completed pre-registration survey). */
    public Set<Integer> seats(String email) {
        synchronized (store) { return Set.copyOf(requireUser(email).seats); }
    }

    /** Webinars the user watched (view communication on live/recorded, or a viewing-activity upload), oldest first. */
    public List<Integer> viewed(String email) {
        synchronized (store) { return new ArrayList<>(requireUser(email).viewed.keySet()); }
    }

    /** Survey answers (form item id -> answer) the user gave for a webinar, or null if none. */
    public Map<String, String> surveyAnswers(String email, int communicationId) {
        synchronized (store) {
            Map<String, String> a = requireUser(email).answers.get(communicationId);
            return a == null ? null : Map.copyOf(a);
        }
    }

    /** All viewing-activity uploads received so far, in arrival order. */
    public List<Upload> viewingUploads() {
        synchronized (store) { return List.copyOf(store.uploads); }
    }

    /** Test hook: the next {@code n} viewing-activity uploads fail with 500 and are not recorded; returns how many of the last setting were left. */
    public int failViewingUploads(int n) {
        synchronized (store) { int left = store.failUploads; store.failUploads = n; return left; }
    }

    /** Current status of a webinar: upcoming, live or recorded. */
    public String status(int communicationId) {
        synchronized (store) { return store.webinar(communicationId).status(store.now()); }
    }

    private Store.User requireUser(String email) {
        Store.User u = store.user(email);
        if (u == null) throw new IllegalArgumentException("no user " + email);
        return u;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange ex, boolean tls) throws IOException {
        try (ex) {
            String rawQuery = ex.getRequestURI().getRawQuery();
            String body;
            try (InputStream in = ex.getRequestBody()) { body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
            String host = ex.getRequestHeaders().getFirst("Host");
            Api.Req req = new Api.Req(ex.getRequestMethod().toUpperCase(), ex.getRequestURI().getPath(), Util.params(rawQuery), body,
                    sessionCookie(ex.getRequestHeaders().get("Cookie")), host == null ? "" : host.toLowerCase(),
                    ex.getRequestHeaders().getFirst("Accept"), ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestHeaders().getFirst("Range"));
            Api.Res res;
            try {
                res = tls ? api.routeTls(req) : api.route(req);
            } catch (RuntimeException e) {
                e.printStackTrace();
                res = new Api.Res(500, "text/plain; charset=utf-8", "localserver error: " + e + "\n");
            }
            if (Boolean.getBoolean("localserver.log"))
                System.err.println("localserver: " + req.method() + " " + (tls ? "https://" + req.host() : "") + ex.getRequestURI() + " -> " + res.status());
            ex.getResponseHeaders().set("Content-Type", res.type());
            res.headers().forEach((k, v) -> ex.getResponseHeaders().add(k, v));
            boolean head = req.method().equals("HEAD");
            if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(res.body().length));
            ex.sendResponseHeaders(res.status(), head || res.body().length == 0 ? -1 : res.body().length);
            if (!head && res.body().length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(res.body()); }
        }
    }

    /** BTSESSION value from any Cookie header ("BTSESSION=x", or RFC 2109 style "$Version=0; BTSESSION=x; $Path=/"). */
    private static String sessionCookie(List<String> headers) {
        if (headers == null) return null;
        String found = null;
        for (String h : headers)
            for (String part : h.split("[;,]")) {
                String p = part.trim();
                if (p.startsWith("BTSESSION=")) found = p.substring(10).replace("\"", "");
            }
        return found;
    }

    // ------------------------------------------------------------------ hosts file and TLS material

    private static Path hostsFile() { return Path.of(System.getProperty("jdk.net.hosts.file", "target/hosts")); }

    private static Path trustStore() { return Path.of(System.getProperty("javax.net.ssl.trustStore", "target/truststore.p12")); }

    private static String trustPassword() { return System.getProperty("javax.net.ssl.trustStorePassword", "changeit"); }

    /**
     * Writes the hosts file (TLS hosts and localhost -> 127.0.0.1), makes the server key pair with keytool if missing
     * (target/localserver-key.p12) and puts its certificate into the trust store; returns the server's SSL context.
     */
    private static SSLContext prepareTls() throws Exception {
        Path hosts = hostsFile(), trust = trustStore();
        String line = "127.0.0.1 localhost " + String.join(" ", TLS_HOSTS) + "\n";
        if (hosts.getParent() != null) Files.createDirectories(hosts.getParent());
        if (!Files.exists(hosts) || !Files.readString(hosts).equals(line)) Files.writeString(hosts, line);

        Path keyFile = (trust.getParent() == null ? Path.of(".") : trust.getParent()).resolve("localserver-key.p12");
        char[] keyPass = "changeit".toCharArray();
        Files.createDirectories(keyFile.toAbsolutePath().getParent());
        if (!Files.exists(keyFile)) {
            StringBuilder san = new StringBuilder("SAN=");
            for (String h : TLS_HOSTS) san.append("dns:").append(h).append(',');
            san.append("dns:localhost,ip:127.0.0.1");
            Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", ALIAS,
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localserver", "-ext", san.toString(),
                    "-keystore", keyFile.toString(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit")
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) throw new IOException("keytool -genkeypair failed: " + out);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyFile)) { keys.load(in, keyPass); }
        Certificate cert = keys.getCertificate(ALIAS);

        // Same effect as keytool -exportcert / -importcert: the trust store holds the server certificate.
        char[] trustPass = trustPassword().toCharArray();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        if (Files.exists(trust)) try (InputStream in = Files.newInputStream(trust)) { trusted.load(in, trustPass); }
        else trusted.load(null, trustPass);
        if (!cert.equals(trusted.getCertificate(ALIAS))) {
            trusted.setCertificateEntry(ALIAS, cert);
            try (OutputStream out = Files.newOutputStream(trust)) { trusted.store(out, trustPass); }
        }

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, keyPass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }
}
