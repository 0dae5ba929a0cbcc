package cloud;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the shop's cloud (dispatch, sign-in, sync and the other endpoints the app calls):
 * a small HTTP server on a loopback port with its own store (see Store), seeded from the JSON
 * files under stubs/cloud/data. The app reaches it through a setting: start() makes this
 * server the JVM's HTTP proxy (http.proxyHost/http.proxyPort), so the code's host names
 * (http://dispatch.vendor.example/, http://storeapi.vendor.example/...) arrive here unchanged;
 * the dispatch reply then gives this server's own address as the area domain.
 *
 * Each area registers its handlers in a class of its own, listed once in AREAS.
 */
public final class CloudServer {

    /** Answers one call; returns the reply body (a JsonElement, a String sent as is, or an object Gson writes). */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** One area of the cloud: registers its handlers. */
    public interface Area {
        void register(CloudServer server);
    }

    /** The areas, one line each. */
    private static Area[] areas() {
        return new Area[]{
                new Accounts(),
                new Sync(),
                new ProductImages(),
                new Products(),
                new Customers(),
                new WebOrders(),
                new Tickets(),
                new Refunds(),
                new StockTaking(),
                new Uploads(),
                new Kiosk(),
                new Wholesale(),
        };
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** Base paths the app puts before the endpoint path (the area domain's API bases). */
    private static final String[] BASES = {"shop-api/api/", "shop-api2/"};

    private static CloudServer running;

    private final Map<String, Handler> handlers = new HashMap<>();
    private final Store store = new Store();
    private HttpServer http;
    private ExecutorService executor;
    private String oldProxyHost;
    private String oldProxyPort;

    private CloudServer() {
    }

    /** Starts the server (once per JVM; a second call returns the running one) with a freshly seeded store. */
    public static synchronized CloudServer start() {
        if (running != null) {
            return running;
        }
        CloudServer server = new CloudServer();
        try {
            server.store.seed();
            for (Area area : areas()) {
                area.register(server);
            }
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("cloud.port", 0)), 50);
            server.http.createContext("/", server::serve);
            server.executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "cloud");
                t.setDaemon(true);
                return t;
            });
            server.http.setExecutor(server.executor);
            server.http.start();
        } catch (IOException e) {
            throw new IllegalStateException("cloud stand-in did not start", e);
        }
        server.oldProxyHost = System.getProperty("http.proxyHost");
        server.oldProxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        running = server;
        return server;
    }

    public static synchronized void stop() {
        CloudServer server = running;
        if (server == null) {
            return;
        }
        running = null;
        server.http.stop(0);
        server.executor.shutdownNow();
        restore("http.proxyHost", server.oldProxyHost);
        restore("http.proxyPort", server.oldProxyPort);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** The running server (null when stopped). */
    public static synchronized CloudServer get() {
        return running;
    }

    /** The running server's store. */
    public static Store store() {
        return running.store;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** This server's own address, "http://127.0.0.1:port". */
    public String address() {
        return "http://127.0.0.1:" + port();
    }

    public Store getStore() {
        return store;
    }

    /** Registers a handler for an endpoint path, e.g. "auth/user/signin" or "pos/v1/sync/sync". */
    public void on(String path, Handler handler) {
        handlers.put(normalize(path), handler);
    }

    /** The path without slashes at its ends and without the API base before it. */
    static String normalize(String path) {
        String p = path == null ? "" : path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        for (String base : BASES) {
            if (p.startsWith(base)) {
                return p.substring(base.length());
            }
        }
        return p;
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Call call = new Call(exchange, normalize(exchange.getRequestURI().getPath()), body);
            Handler handler = handlers.get(call.path);
            Object reply;
            if (handler == null) {
                status = 404;
                reply = Reply.error(404, "no such endpoint: " + call.path);
            } else {
                // handlers run one at a time: the store needs no further locking
                synchronized (store) {
                    reply = handler.handle(call);
                }
            }
            if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = "application/octet-stream";
            } else {
                String text = reply instanceof String ? (String) reply
                        : reply instanceof JsonElement ? GSON.toJson((JsonElement) reply) : GSON.toJson(reply);
                out = text.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = GSON.toJson(Reply.error(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        if (Boolean.getBoolean("cloud.log")) {
            System.out.println("cloud: " + exchange.getRequestURI() + " -> " + status + " " + new String(out, StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /** Runs the stand-in on its own: java cloud.CloudServer (port from -Dcloud.port, default any free one). */
    public static void main(String[] args) throws InterruptedException {
        CloudServer server = start();
        System.out.println("cloud stand-in on " + server.address());
        Thread.currentThread().join();
    }
}
