// Stand-in for the outside HTTPS services the app calls by their own host names: Tencent Cloud's
// face API (iai.tencentcloudapi.com) and WeChat Pay (payapp.weixin.qq.com, api.mch.weixin.qq.com).
package outside;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * An HTTPS server on a free loopback port, with a certificate for those host names
 * (outside.p12 beside this file), reached through a setting: start() makes a small CONNECT proxy
 * the JVM's https proxy (https.proxyHost/https.proxyPort) and makes HTTPS connections trust that
 * certificate, so the app's https://... URLs arrive here unchanged. Handlers answer by host and
 * path (TencentCloud, WeChatPay). stop() restores the settings.
 */
public final class OutsideServer {

    /** Answers one request: the request body in, the reply body out. */
    public interface Handler {
        String handle(String body) throws Exception;
    }

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static OutsideServer running;

    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpsServer https;
    private ServerSocket proxy;
    private javax.net.ssl.SSLSocketFactory oldFactory;
    private String oldProxyHost;
    private String oldProxyPort;

    private OutsideServer() {
    }

    public static synchronized OutsideServer start() {
        if (running != null) {
            return running;
        }
        OutsideServer server = new OutsideServer();
        try {
            new TencentCloud().register(server);
            new WeChatPay().register(server);
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // run from the project directory (Maven's working directory)
            try (InputStream in = new java.io.FileInputStream(System.getProperty("outside.keystore", "stubs/outside/outside.p12"))) {
                keyStore.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext serverContext = SSLContext.getInstance("TLS");
            serverContext.init(kmf.getKeyManagers(), null, null);
            SSLContext clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, tmf.getTrustManagers(), null);

            server.https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 20);
            server.https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
            server.https.createContext("/", server::serve);
            server.https.start();
            server.proxy = new ServerSocket(0, 20, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(server::acceptTunnels, "outside-proxy");
            accept.setDaemon(true);
            accept.start();

            server.oldFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
            server.oldProxyHost = System.getProperty("https.proxyHost");
            server.oldProxyPort = System.getProperty("https.proxyPort");
            // The default socket factory is replaced for the whole JVM and trusts only the
            // keystore loaded above, not the usual trust store, until stop() puts the old factory
            // back.
            HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.proxy.getLocalPort()));
        } catch (Exception e) {
            throw new IllegalStateException("outside services stand-in not started", e);
        }
        running = server;
        return server;
    }

    public static synchronized void stop() {
        OutsideServer server = running;
        if (server == null) {
            return;
        }
        running = null;
        HttpsURLConnection.setDefaultSSLSocketFactory(server.oldFactory);
        restore("https.proxyHost", server.oldProxyHost);
        restore("https.proxyPort", server.oldProxyPort);
        server.https.stop(0);
        try {
            server.proxy.close();
        } catch (IOException ignore) {
            // closed
        }
    }

    /** Registers the handler of host + path, e.g. "iai.tencentcloudapi.com/". */
    public void on(String hostAndPath, Handler handler) {
        handlers.put(hostAndPath, handler);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        Handler handler = handlers.get(host + exchange.getRequestURI().getPath());
        byte[] reply;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            String body = new String(readAll(in), StandardCharsets.UTF_8);
            // An unregistered host and path gets 404 and a handler that throws gets 500, each with
            // a plain-text body. The real Tencent Cloud and WeChat Pay APIs report their errors
            // inside a JSON or XML reply instead.
            if (handler == null) {
                status = 404;
                reply = ("no stand-in for " + host + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            } else {
                reply = handler.handle(body).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** CONNECT host:443 tunnels, each to the HTTPS server. */
    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                final Socket client = proxy.accept();
                Thread thread = new Thread(() -> tunnel(client), "outside-tunnel");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        // The host named in the CONNECT head is read past and never used, and every tunnel goes to
        // this local server. So an HTTPS call to any host that goes through the proxy setting, not
        // only to the three services, ends up in serve.
        try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            // the CONNECT request head, up to the blank line
            int last4 = 0;
            while (last4 != 0x0D0A0D0A) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                last4 = (last4 << 8) | b;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            c.getOutputStream().flush();
            Thread back = new Thread(() -> pump(target, c), "outside-tunnel-back");
            back.setDaemon(true);
            back.start();
            pump(c, target);
            back.join();
        } catch (Exception ignore) {
            // the tunnel ends with either side
        }
    }

    private static void pump(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignore) {
            // closed
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
