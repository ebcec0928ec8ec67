// Replacement clinic server (a stand-in for the clinic's real server, which can't be had here): start-up, HTTP/HTTPS and dispatch.
package clinicserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the clinic API on 127.0.0.1:port (plain HTTP) and, when a keystore is given, the same
 * handler on 127.0.0.1:tls-port over TLS for https://www.sample-portal.example/register.php.
 * Options: --port, --tls-port, --keystore, --storepass, --seed (or the system properties
 * clinic.port, clinic.tlsPort, clinic.keystore, clinic.storepass, clinic.seed).
 */
public final class ClinicServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One answer: a status, a content type and the bytes. */
    record Reply(int status, String type, byte[] body) {
        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        static Reply json(Object o) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Query and form fields together; a name sent more than once (acceptedContracts[]) keeps all its values. */
    static final class Req {
        final Map<String, List<String>> fields = new LinkedHashMap<>();
        final String path;

        Req(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getPath();
            parse(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }

        private void parse(String raw) {
            if (raw == null) return;
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                fields.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        private static String decode(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

        boolean has(String k) { return fields.containsKey(k); }
        String get(String k) { return has(k) ? fields.get(k).get(0) : null; }
        String get(String k, String def) { String v = get(k); return v == null ? def : v; }
        List<String> all(String k) { return fields.getOrDefault(k, List.of()); }
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = options(args);
        Data data = Data.load(Path.of(opt.getOrDefault("seed", "stubs/server/seed.json")));
        Api api = new Api(data);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        int port = Integer.parseInt(opt.getOrDefault("port", "8089"));
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        http.createContext("/", ex -> handle(api, ex));
        http.start();
        System.out.println("clinic server: http://127.0.0.1:" + port + "/");
        String keystore = opt.get("keystore");
        int tlsPort = Integer.parseInt(opt.getOrDefault("tlsPort", "443"));
        if (keystore == null) {
            System.out.println("clinic server: no keystore given, TLS port " + tlsPort + " not served");
        } else {
            try {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, tlsPort), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl(Path.of(keystore), opt.getOrDefault("storepass", "").toCharArray())));
                https.createContext("/", ex -> handle(api, ex));
                https.start();
                System.out.println("clinic server: https://127.0.0.1:" + tlsPort + "/register.php");
            } catch (Exception e) {
                System.out.println("clinic server: TLS port " + tlsPort + " not served: " + e);
            }
        }
        System.out.println("ready");
    }

    private static Map<String, String> options(String[] args) {
        Map<String, String> opt = new LinkedHashMap<>();
        for (String k : List.of("port", "tlsPort", "keystore", "storepass", "seed")) {
            String v = System.getProperty("clinic." + k);
            if (v != null) opt.put(k, v);
        }
        for (int i = 0; i + 1 < args.length; i += 2) {
            opt.put(args[i].equals("--tls-port") ? "tlsPort" : args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        return opt;
    }

    private static SSLContext ssl(Path keystore, char[] pass) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** Both servers share one handler; the lock keeps the in-memory data consistent between them. */
    private static void handle(Api api, HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req(ex);
            synchronized (api) { reply = api.answer(req); }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.html(500, "<p>" + e + "</p>");
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) { out.write(reply.body()); }
    }
}
