/*
 * Serves test pages over HTTP for the app under test. handle looks up the request path, without
 * its query, in pages and records every request in requests. base starts the server on first use
 * and resets both collections for each caller. idleUntil pumps the paused main looper, and plist
 * and element build the XML bodies that the tests put into pages.
 */
package com.quamelia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The tests' own portal on 127.0.0.1: pages by path, an ETag from each body, 304 on a match. */
public class TestPortal {
    static final Map<String, String> pages = new ConcurrentHashMap<>();
    static final List<String> requests = new CopyOnWriteArrayList<>();
    private static String base;

    /** Started once: the app's API singletons keep the first base URL for all tests. */
    static synchronized String base() throws Exception {
        if (base == null) {
            // Port 0 lets the system pick a free port, which is read back below.
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", TestPortal::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("portal.url", base);
        }
        // Cleared on every call, including the first, so each test that calls base starts with no
        // pages and no recorded requests.
        pages.clear();
        requests.clear();
        return base;
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String body = pages.get(path);
        // The ETag is the quoted hex hashCode of the body, so it stays the same across requests
        // and changes when the body changes.
        String etag = body == null ? null : "\"" + Integer.toHexString(body.hashCode()) + "\"";
        // Every request is recorded with its query, followed by its If-None-Match value or null,
        // as in /g.php?l=1 null.
        requests.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("If-None-Match"));
        if (body == null || etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            // A length of -1 sends no body, and a missing page takes precedence over any ETag
            // check.
            exchange.sendResponseHeaders(body == null ? 404 : 304, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("ETag", etag);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
    }

    /** Runs the paused main looper until the condition holds (background threads and Retrofit post there). */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before the final check.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    public static String plist(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist version=\"1.0\">" + body + "</plist>";
    }

    /**
     * extraKey is the key under which extra is stored, and more is inserted as raw XML inside the
     * dict.
     */
    public static String element(String title, String type, String extraKey, String extra, String more) {
        return "<dict><key>title</key><string>" + title + "</string><key>type</key><string>" + type + "</string><key>"
                + extraKey + "</key><string>" + extra + "</string>" + more + "</dict>";
    }
}
