package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Stand-in for the service's servers (www.medapp.example and the other *.example hosts the app names), which can't be
 * had here. It listens on 127.0.0.1:443 with a certificate for those names, signed by a CA that this JVM is made to
 * trust; stubs/hosts maps the names to this machine. Each endpoint does its work on the data this server holds: what
 * a test or a run puts in, and what the app posts.
 */
public final class StubServer {

    public static final String[] HOSTS = {"www.medapp.example", "chat.medapp.example", "www.app-service.example",
            "www.column-service.example", "www.medicine-service.example", "www.service.example", "www.mynaportal.example"};

    private static StubServer instance;

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Function<RecordedRequest, MockResponse>> routes = new HashMap<>();
    private final List<RecordedRequest> received = Collections.synchronizedList(new ArrayList<>());
    private final Gson gson = new Gson();

    // --- data the endpoints work on ---
    /** The app version the server holds as current, and how it asks older ones to update. */
    public volatile String currentVersion = "4.1.36";
    public volatile boolean forceUpdate = false;
    public volatile String updateMessage = "新しいバージョンがあります。";
    public volatile String frontTimestamp = "1";
    public volatile String offlineDataInterval = "24";
    /** While true, the version check answers HTTP 500, as a server that is down would. */
    public volatile boolean versionCheckDown = false;
    /** The log entries the app posted (common/outputLog). */
    public final List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<>());

    private StubServer() {
    }

    /** The one server of this JVM, started on first use. */
    public static synchronized StubServer get() {
        if (instance == null) {
            instance = new StubServer();
            instance.start();
        }
        return instance;
    }

    /** Puts the launch data back as it was when the server started. */
    public void resetLaunchData() {
        currentVersion = "4.1.36";
        forceUpdate = false;
        frontTimestamp = "1";
        offlineDataInterval = "24";
        versionCheckDown = false;
        logs.clear();
    }

    /** Adds or replaces the handler of a path (without query). */
    public void route(String path, Function<RecordedRequest, MockResponse> handler) {
        routes.put(path, handler);
    }

    /** The requests received so far, oldest first. */
    public List<RecordedRequest> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public RecordedRequest lastRequest(String path) {
        List<RecordedRequest> all = received();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (pathOf(all.get(i)).equals(path)) {
                return all.get(i);
            }
        }
        return null;
    }

    public static String pathOf(RecordedRequest request) {
        String path = request.getPath();
        int q = path.indexOf('?');
        return q < 0 ? path : path.substring(0, q);
    }

    public JsonObject jsonBody(RecordedRequest request) {
        return new JsonParser().parse(request.getBody().clone().readUtf8()).getAsJsonObject();
    }

    public MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body instanceof String ? (String) body : gson.toJson(body));
    }

    public static MockResponse html(String body) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(body);
    }

    private void registerLaunchEndpoints() {
        route("/api/checkAppVersion", request -> {
            if (versionCheckDown) {
                return new MockResponse().setResponseCode(500);
            }
            JsonObject posted = jsonBody(request);
            String version = posted.has("version") ? posted.get("version").getAsString() : "";
            Map<String, Object> answer = new HashMap<>();
            answer.put("response_code", "1");
            answer.put("version_check_result", compareVersions(version, currentVersion) >= 0 ? "1" : "2");
            answer.put("update_notice_type", forceUpdate ? "2" : "1");
            answer.put("update_message", updateMessage);
            answer.put("front_timestamp", frontTimestamp);
            answer.put("android_connection_timeout", "7");
            answer.put("android_read_timeout", "7");
            answer.put("offline_data_interval", offlineDataInterval);
            return json(answer);
        });
        route("/med_api/common/outputLog", request -> {
            Map<String, String> entry = new HashMap<>();
            jsonBody(request).entrySet().forEach(e -> entry.put(e.getKey(), e.getValue().getAsString()));
            logs.add(entry);
            return json(status("1"));
        });
    }

    /** The usual answer of the med_api endpoints: response_code ("1" success, "2" failure) and response.status. */
    public static Map<String, Object> status(String code) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("response_code", code);
        Map<String, Object> response = new HashMap<>();
        response.put("status", code);
        answer.put("response", response);
        return answer;
    }

    /** Negative, zero or positive as version a is older, the same or newer than b ("4.1.36" style). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void start() {
        try {
            HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority(0).commonName("Stub CA").build();
            HeldCertificate.Builder site = new HeldCertificate.Builder().signedBy(ca).commonName(HOSTS[0]);
            for (String host : HOSTS) {
                site.addSubjectAlternativeName(host);
            }
            HeldCertificate serverCert = site.build();
            HandshakeCertificates serverCerts = new HandshakeCertificates.Builder()
                    .heldCertificate(serverCert, ca.certificate()).build();
            trust(ca);
            registerLaunchEndpoints();
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    received.add(request);
                    Function<RecordedRequest, MockResponse> handler = routes.get(pathOf(request));
                    return handler == null ? new MockResponse().setResponseCode(404) : handler.apply(request);
                }
            });
            server.useHttps(serverCerts.sslSocketFactory(), false);
            server.start(InetAddress.getByName("127.0.0.1"), 443);
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** Makes this JVM's default trust (used by OkHttp and HttpURLConnection) accept the stub CA too. */
    private static void trust(HeldCertificate ca) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        String javaHome = System.getProperty("java.home");
        File cacerts = new File(javaHome, "lib/security/cacerts");
        if (cacerts.exists()) {
            KeyStore system = KeyStore.getInstance(KeyStore.getDefaultType());
            try (java.io.InputStream in = new java.io.FileInputStream(cacerts)) {
                system.load(in, "changeit".toCharArray());
            }
            for (String alias : Collections.list(system.aliases())) {
                store.setCertificateEntry(alias, system.getCertificate(alias));
            }
        }
        store.setCertificateEntry("stub-ca", ca.certificate());
        File file = File.createTempFile("stub-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "stubpass".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubpass");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        HandshakeCertificates client = new HandshakeCertificates.Builder()
                .addTrustedCertificate(ca.certificate()).addPlatformTrustedCertificates().build();
        javax.net.ssl.SSLContext.setDefault(client.sslContext());
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(client.sslSocketFactory());
    }
}
