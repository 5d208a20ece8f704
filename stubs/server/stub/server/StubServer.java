/*
 * Stand-in for the app's backend (www.studyhub.example), which can't be had here: a small working
 * replacement written from the app's callers. It keeps real state in memory and answers with the
 * envelope that the app's ZHResponse reads: {"code":0,"subCode":0,"msg":"","subMsg":"","data":...}.
 * It listens on 127.0.0.1; the app reaches it through -Djdk.net.hosts.file (stubs/hosts).
 * Each area of the API registers its paths from its own class (see the constructor).
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** One request: its path, parameters (query, form or multipart text parts), raw body and whether it came over TLS. */
    public static class Request {
        public String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public byte[] body;
        public boolean tls;

        public String get(String key) {
            return params.get(key);
        }
    }

    /** Answers one request; returns the "data" of the envelope, or throws ApiError. */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    /** Answers a request with raw bytes (IM transactions, file downloads). */
    public interface RawHandler {
        byte[] handle(Request req) throws Exception;
    }

    /** An error envelope: code > 0 with msg. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static final Gson GSON = new Gson();
    private static StubServer running;

    private final HttpServer server;
    private final Map<String, Handler> json = new LinkedHashMap<>();
    private final Map<String, RawHandler> raw = new LinkedHashMap<>();

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(System.getProperty("stub.host", "127.0.0.1"), port), 50);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        // Areas of the API register their paths here.
        ImApi.register(this);
        AccountApi.register(this);
        FindApi.register(this);
        ExamApi.register(this);
        MediaApi.register(this);
    }

    public void json(String path, Handler h) {
        json.put(path, h);
    }

    public void raw(String path, RawHandler h) {
        raw.put(path, h);
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** Starts the server once per JVM on port 80 (tests share it), and the TLS one on 443 (WeChatApi), which takes the login. */
    public static synchronized StubServer ensureRunning() throws Exception {
        if (running == null) {
            running = new StubServer(80).start();
            WeChatApi.start(running::serve);
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        StubServer server = new StubServer(port).start();
        WeChatApi.start(server::serve);
        System.out.println("stub server on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Request req = parse(ex);
            byte[] out;
            RawHandler r = find(raw, req.path);
            if (r != null) {
                out = r.handle(req);
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            } else {
                Handler h = find(json, req.path);
                JsonObject env = new JsonObject();
                if (h == null) {
                    env.addProperty("code", 404);
                    env.addProperty("msg", "no such api: " + req.path);
                } else {
                    try {
                        Object data = h.handle(req);
                        env.addProperty("code", 0);
                        env.addProperty("subCode", 0);
                        env.add("data", GSON.toJsonTree(data));
                    } catch (ApiError e) {
                        env.addProperty("code", e.code);
                        env.addProperty("msg", e.getMessage());
                    }
                }
                out = env.toString().getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    /** Paths match on their end, so "index.php?/m_user/x.json" and "/m_user/x.json" both reach "m_user/x.json". */
    private static <T> T find(Map<String, T> map, String path) {
        for (Map.Entry<String, T> e : map.entrySet()) {
            if (path.endsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    private static Request parse(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.tls = ex instanceof HttpsExchange;
        String uri = ex.getRequestURI().toString();
        int q = uri.indexOf('?');
        // "index.php?/m_other/x" puts the path behind '?'.
        if (q >= 0 && uri.startsWith("/", q + 1)) {
            int q2 = uri.indexOf('?', q + 1);
            req.path = q2 < 0 ? uri.substring(q + 1) : uri.substring(q + 1, q2);
            q = q2;
        } else {
            req.path = q < 0 ? uri : uri.substring(0, q);
        }
        if (q >= 0) {
            form(uri.substring(q + 1), req.params);
        }
        req.body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(req.body, StandardCharsets.UTF_8), req.params);
        } else if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(req.body, type, req.params, req.files);
        }
        return req;
    }

    static void form(String s, Map<String, String> out) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
