/*
 * Every request is recorded under a lock that await waits on, and only then answered by the
 * failure mode, or else by path and method: the files endpoint needs a known action, crash reports
 * and uploads get a bare 200, the drops list sends its lines, an .obb name sends the data file's
 * bytes, and anything else gets 404. start must come before baseUrl, and stop then start binds a
 * new port.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's outside servers, as one local HTTP server on 127.0.0.1 (a free port):
 * <ul>
 * <li>the app server's akebi_files.php (actions FEEDBACK, UPDATE, DOWNLOAD_INITIAL), which acknowledges
 * with the response header "Akebi: OK";</li>
 * <li>the crash report upload, crash.php (POST, the report as the body);</li>
 * <li>the handwriting sample "drops": the endpoint list (GET /hwdrops, one line an endpoint) and the
 * uploads (PUT to a listed https endpoint, POST to Firebase storage), answered 200;</li>
 * <li>the dictionary data file download: GET /main.&lt;versionCode&gt;.&lt;package&gt;.obb, the expansion
 * file name the downloader asks for, answered with the bytes of the file given to {@link #setDataFile}.</li>
 * </ul>
 * The app reaches it through its server address setting: the system property "akebi.server"
 * (app.util.HttpFetcher.SERVER_PROPERTY) set to {@link #baseUrl()} replaces the scheme and host of every
 * server address the app builds, and the downloader fetches "&lt;akebi.server&gt;/&lt;file name&gt;".
 * Every request is recorded; {@link #setFailure} makes the server answer 500 or drop the connection.
 */
public final class AppServer {
    public static final String FILES_PATH = "/akebi/files/akebi_files.php";
    public static final String CRASH_PATH = "/akebi/crash.php";
    public static final String DROPS_PATH = "/hwdrops";
    public static final String SAMPLES_PATH = "/upload/handwriting.php";
    public static final String FIREBASE_PATH_PREFIX = "/v0/b/";

    /** How the server answers while failing. */
    public enum Failure {
        NONE,
        /** Every request is answered 500 with no Akebi header and no body. */
        ERROR_500,
        /** Every connection is closed without an answer. */
        CLOSE
    }

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        /** The raw (still URL-encoded) query, or null. */
        public final String query;
        /** Header names as the JDK server gives them (first letter upper case, the rest lower case). */
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** The decoded value of a query parameter, or null when the query doesn't hold it. */
        public String param(String name) {
            if (query == null) return null;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                if (decode(key).equals(name)) {
                    return eq < 0 ? "" : decode(pair.substring(eq + 1));
                }
            }
            return null;
        }

        /** The first value of a request header, or null. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " (" + body.length + " bytes)";
        }
    }

    private final List<Request> requests = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;
    private volatile Failure failure = Failure.NONE;
    private volatile File dataFile;
    private volatile String[] drops;

    /** Binds a free port on the loopback address and starts answering. */
    public synchronized AppServer start() throws IOException {
        if (server != null) return this;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    /** "http://127.0.0.1:PORT", the value for the app's server address setting. */
    public synchronized String baseUrl() {
        if (server == null) throw new IllegalStateException("server not started");
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** The file served as the dictionary data file download; null answers its GET with 404. */
    public void setDataFile(File file) {
        dataFile = file;
    }

    /**
     * The endpoint list /hwdrops answers, one entry a line. Until set, it names this server's sample upload
     * (as the https address the app expects there) and "fb".
     */
    public void setDrops(String... lines) {
        drops = lines.clone();
    }

    public void setFailure(Failure how) {
        failure = how;
    }

    /** All requests received so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests received so far for one path, oldest first. */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        for (Request r : requests()) {
            if (r.path.equals(path)) found.add(r);
        }
        return found;
    }

    public void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    /**
     * Waits until a request for the path has been received (one received before the call counts) and
     * returns the first one; null after timeoutMillis.
     */
    public Request await(String path, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (requests) {
            while (true) {
                for (Request r : requests) {
                    if (r.path.equals(path)) return r;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) return null;
                requests.wait(left);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, List<String>> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey(), Collections.unmodifiableList(new ArrayList<>(e.getValue())));
            }
            Request request = new Request(method, path, query, Collections.unmodifiableMap(headers), body);
            synchronized (requests) {
                requests.add(request);
                requests.notifyAll();
            }

            Failure how = failure;
            if (how == Failure.CLOSE) {
                // Closing before any answer: the client sees the connection end without a status line.
                return;
            }
            if (how == Failure.ERROR_500) {
                exchange.sendResponseHeaders(500, -1);
                return;
            }
            answer(exchange, request);
        } finally {
            exchange.close();
        }
    }

    private void answer(HttpExchange exchange, Request request) throws IOException {
        String path = request.path;
        String method = request.method;
        if (path.equals(FILES_PATH)) {
            // FEEDBACK and UPDATE are acknowledged by the header only; DOWNLOAD_INITIAL's answer is read and
            // dropped. The app sends GET, or POST with an empty body (GET with setDoOutput on Android).
            String action = request.param("action");
            if (action == null || !(action.equals("FEEDBACK") || action.equals("UPDATE")
                    || action.equals("DOWNLOAD_INITIAL"))) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            exchange.getResponseHeaders().set("Akebi", "OK");
            exchange.sendResponseHeaders(200, -1);
        } else if (path.equals(CRASH_PATH) && method.equals("POST")) {
            exchange.sendResponseHeaders(200, -1);
        } else if (path.equals(DROPS_PATH) && method.equals("GET")) {
            String[] lines = drops;
            if (lines == null) {
                lines = new String[] {"https://" + exchange.getLocalAddress().getAddress().getHostAddress() + ":"
                        + exchange.getLocalAddress().getPort() + SAMPLES_PATH, "fb"};
            }
            send(exchange, "text/plain; charset=utf-8", String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("PUT") || (method.equals("POST") && path.startsWith(FIREBASE_PATH_PREFIX))) {
            // A sample upload: to any endpoint the drops list named, or to Firebase storage.
            exchange.sendResponseHeaders(200, -1);
        } else if (method.equals("GET") && path.matches("/main\\.[0-9]+\\.[^/]+\\.obb")) {
            File file = dataFile;
            if (file == null || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            send(exchange, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int read;
        while ((read = in.read(buf)) >= 0) {
            out.write(buf, 0, read);
        }
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
