// Stand-in for the web sites the app reads (Facebook, Instagram, the thanks page and the test data's
// links): an HTTPS server on 127.0.0.1:443 that serves the pages written into a folder (system
// property webstub.dir, default target/webstub-pages). A URL maps to the file
// <dir>/<host><path>[?<query>], with index.html added when that ends in '/', e.g.
// https://web.facebook.com/groups/1/permalink/2/ -> <dir>/web.facebook.com/groups/1/permalink/2/index.html
// https://www.instagram.com/graphql/query/?query_hash=H&shortcode=X
//   -> <dir>/www.instagram.com/graphql/query/?query_hash=H&shortcode=X
// Any other request gets no answer: the connection closes. It keeps and prints no record of requests.
// The test JVM points the hosts at 127.0.0.1 and trusts the key (surefire's argLine).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebStub {

    static final File DIR = new File(System.getProperty("webstub.dir", "target/webstub-pages"));

    /** Starts the server once per test JVM (the flag is a system property, shared by every sandbox). */
    public static synchronized void start() throws Exception {
        if (System.getProperty("webstub.started") != null) return;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/webstub.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        // No provider named: Robolectric puts Conscrypt first, and naming SunJSSE breaks TLS.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "webstub");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", WebStub::serve);
        server.start();
        System.setProperty("webstub.started", "true");
    }

    public static void put(String url, String body) throws IOException {
        put(url, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void put(String url, byte[] body) throws IOException {
        URI uri = URI.create(url);
        File file = file(uri.getHost(), uri.getRawPath(), uri.getRawQuery());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    /** A post page: its last og:image:alt meta holds the post. */
    public static void putPost(String url, String post) throws IOException {
        String escaped = post.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
        put(url, "<html><head><meta property=\"og:image:alt\" content=\"" + escaped + "\"></head><body></body></html>");
    }

    public static void clear() throws IOException {
        if (DIR.exists()) {
            Files.walk(DIR.toPath()).sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
        }
    }

    static File file(String host, String path, String query) {
        String name = host + path + (query == null ? "" : "?" + query);
        return new File(DIR, name.endsWith("/") ? name + "index.html" : name);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            URI uri = exchange.getRequestURI();
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            File file = file(host, uri.getRawPath(), uri.getRawQuery());
            if (!file.isFile() || !file.getCanonicalPath().startsWith(DIR.getCanonicalPath() + File.separator)) {
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            String name = file.getName();
            String start = new String(body, 0, Math.min(body.length, 64), StandardCharsets.UTF_8).trim();
            String type = name.endsWith(".mp4") ? "video/mp4"
                    : name.endsWith(".json") || start.startsWith("{") || start.startsWith("[") ? "application/json; charset=utf-8"
                    : name.endsWith(".html") || start.startsWith("<") ? "text/html; charset=utf-8"
                    : "application/octet-stream";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
