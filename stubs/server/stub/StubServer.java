// Stand-in for every remote service the app calls (recharge server, operator lookup, plan API,
// Atom payment gateway): one JDK HttpServer on 127.0.0.1 that decodes requests and hands them to
// RechargeServer, Catalog and Gateway. For tests and manual runs only.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class StubServer {
    public static final String RECHARGE_PATH = "/api/AndroidServices.aspx", OPERATOR_PATH = "/operator",
            PLANS_PATH = "/plans", DTH_PLANS_PATH = "/dthplans", GATEWAY_PATH = "/gateway",
            GATEWAY_PAGE_PATH = "/gateway/pay";
    private static final String JSON = "application/json; charset=utf-8", XML = "text/xml; charset=utf-8",
            HTML = "text/html; charset=utf-8";

    public final Catalog catalog = new Catalog();
    public final Gateway gateway = new Gateway(this);
    public final RechargeServer recharge = new RechargeServer(catalog, gateway);
    private final HttpServer http;

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
    }

    /** Binds 127.0.0.1 on a free port and returns the running server. */
    public static StubServer start() {
        try {
            return new StubServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:<port>" + path. */
    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            if (path.equals(RECHARGE_PATH)) {
                q.putAll(form(read(ex.getRequestBody())));
                String request = q.get("Request");
                send(ex, 200, JSON, recharge.handle(request == null ? "" : request));
            } else if (path.equals(OPERATOR_PATH)) {
                send(ex, 200, JSON, catalog.lookup(q));
            } else if (path.equals(PLANS_PATH) || path.equals(DTH_PLANS_PATH)) {
                send(ex, 200, JSON, catalog.plans(q, path.equals(PLANS_PATH)));
            } else if (path.equals(GATEWAY_PATH)) {
                send(ex, 200, XML, gateway.start(q));
            } else if (path.equals(GATEWAY_PAGE_PATH)) {
                String page = gateway.payPage(q);
                send(ex, page == null ? 404 : 200, HTML, page == null ? "<html><body>Unknown payment</body></html>" : page);
            } else {
                send(ex, 404, HTML, "<html><body>Not found: " + Gateway.esc(path) + "</body></html>");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, HTML, "<html><body>Stub error: " + Gateway.esc(String.valueOf(e)) + "</body></html>");
        } finally {
            ex.close();
        }
    }

    /** Decodes "a=1&b=x%20y" (query or form body); '+' is a space, malformed escapes stay as sent. */
    static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            m.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Starts the stand-in and waits forever. */
    public static void main(String[] a) throws InterruptedException {
        StubServer s = start();
        System.out.println("Stub server running at " + s.url(""));
        System.out.println("  recharge server  POST " + s.url(RECHARGE_PATH + "?") + "  (form field Request=<JSON>)");
        System.out.println("  operator lookup  GET  " + s.url(OPERATOR_PATH + "?MOBILENUMBER=" + RechargeServer.MEMBER_MOBILE + "&FORMAT=JSON"));
        System.out.println("  plans            GET  " + s.url(PLANS_PATH) + " / " + s.url(DTH_PLANS_PATH));
        System.out.println("  payment gateway  GET  " + s.url(GATEWAY_PATH));
        System.out.println("  member " + RechargeServer.MEMBER_MOBILE + " / " + RechargeServer.MEMBER_PASSWORD
                + ", PIN " + RechargeServer.MEMBER_PIN);
        new CountDownLatch(1).await();
    }
}
