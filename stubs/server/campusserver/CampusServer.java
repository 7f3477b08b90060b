// Stand-in for the campus servers the app and its web-services client talk to (feeds and files,
// the OAuth 2 sign-in, the web services), and for the Twitter API and a directions service. One
// HTTP server on 127.0.0.1:80 and one HTTPS server on 127.0.0.1:443 share a handler that routes by
// the Host header and answers from a data folder.
package campusserver;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson.JacksonFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens only on the loopback address and answers from a data folder. Accounts are read once when
 * the server is built, and other files are read on each request.
 */
public class CampusServer implements HttpHandler {

    static final JsonFactory JSON = new JacksonFactory();

    private static final List<String> WEB_SERVICES_HOSTS = Arrays.asList(
            "webservices.campus.example", "webservices.sellania.edu", "webservices.example");
    private static final char[] KEY_STORE_PASSWORD = "changeit".toCharArray();

    private final File dataDir;
    private final OAuth oauth;
    private final WebServices webServices;
    private final Twitter twitter;

    CampusServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        Map<String, Account> accounts = Account.loadAll(new File(dataDir, "users"));
        oauth = new OAuth(dataDir, accounts);
        webServices = new WebServices(oauth, accounts);
        twitter = new Twitter(new File(dataDir, "twitter"));
    }

    /** Serves args[0] (default stubs/data) until the process is killed. */
    public static void main(String[] args) throws Exception {
        File dataDir = new File(args.length > 0 ? args[0] : "stubs/data");
        new CampusServer(dataDir).start();
        System.out.println("Campus server on 127.0.0.1 ports 80 and 443, data from " + dataDir);
    }

    /**
     * Starts the server in a JVM of its own (the caller's may be an Android sandbox) unless
     * something already answers on 127.0.0.1:443, and returns once both ports answer. The server
     * process ends with the caller's JVM.
     */
    public static synchronized void ensureRunning(final File dataDir) {
        if (answers(443)) {
            return;
        }
        try {
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            final Process server = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                    "-Dcampus.keystore=" + System.getProperty("campus.keystore", "target/campus-server.p12"),
                    CampusServer.class.getName(), dataDir.getPath())
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                    .redirectError(ProcessBuilder.Redirect.INHERIT).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            for (int i = 0; i < 300 && !(answers(80) && answers(443)); i++) {
                Thread.sleep(100);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Campus server did not start", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean answers(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void start() throws Exception {
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "campus-server");
            thread.setDaemon(true);
            return thread;
        });
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", this);
            server.setExecutor(executor);
            server.start();
        }
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(
                System.getProperty("campus.keystore", "target/campus-server.p12"))) {
            keyStore.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, KEY_STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String host = host(exchange);
            if (WEB_SERVICES_HOSTS.contains(host)) {
                if (exchange.getRequestURI().getPath().startsWith("/oauth/")) {
                    oauth.handle(exchange);
                } else {
                    webServices.handle(exchange);
                }
            } else if (host.equals("api.twitter.example")) {
                twitter.handle(exchange);
            } else if (host.equals("maps.example")) {
                Directions.handle(exchange);
            } else {
                serveFile(exchange, host);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Every host gets {"error":"server_error"}, the Twitter host included. The Twitter
                // API answers errors as an errors array, so when a Twitter route fails here,
                // TwitterCore.fetch finds no error object and reports code 0.
                sendJson(exchange, 500, error("server_error"));
            } catch (IOException alreadyAnswered) {
                // The answer had begun; closing below ends it.
            }
        } finally {
            exchange.close();
        }
    }

    /** Files of a host live in files/<host>/<path> of the data folder. */
    private void serveFile(HttpExchange exchange, String host) throws IOException {
        File root = new File(dataDir, "files/" + host).getCanonicalFile();
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.US_ASCII));
        } else if (!exchange.getRequestMethod().equals("GET")) {
            send(exchange, 405, "text/plain", "Method not allowed".getBytes(StandardCharsets.US_ASCII));
        } else {
            String name = file.getName();
            String type = name.endsWith(".json") ? "application/json"
                    : name.endsWith(".png") ? "image/png"
                    : name.endsWith(".html") ? "text/html"
                    : "text/xml";
            send(exchange, 200, type, Files.readAllBytes(file.toPath()));
        }
    }

    static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            return "";
        }
        int colon = host.indexOf(':');
        return (colon < 0 ? host : host.substring(0, colon)).toLowerCase();
    }

    static String scheme(HttpExchange exchange) {
        return exchange instanceof HttpsExchange ? "https" : "http";
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // A length of 0 would mean a chunked answer; -1 means no body.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8",
                JSON.toString(json).getBytes(StandardCharsets.UTF_8));
    }

    static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
    }

    static GenericJson error(String code) {
        return new GenericJson().set("error", code);
    }

    static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static GenericJson readJson(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return JSON.fromInputStream(in, StandardCharsets.UTF_8, GenericJson.class);
        }
    }

    /** Decodes a query string or a form body ("a=1&b=2"). */
    static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return values;
    }

    static String decode(String encoded) {
        return URLDecoder.decode(encoded, StandardCharsets.UTF_8);
    }
}
