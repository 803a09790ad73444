// Stand-in for the organisation's portal (NetUtils' host), which no machine here reaches.
// Run from the project's root: java stubs/portal/PortalServer.java [port]   (default 8765, 127.0.0.1 only)
// Serves stubs/portal/www/ with an ETag from each file's content and 304 on a match; checks
// action=applogin requests against users.txt (username, MD5 of the password) and fills the member's
// counts and emergency number into the page; records device registrations in registrations.txt.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortalServer {
    private static final Path ROOT = Path.of("stubs/portal");
    private static final Path WWW = ROOT.resolve("www");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", PortalServer::handle);
        server.start();
        System.out.println("Portal stand-in on http://127.0.0.1:" + port + "/");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        if (path.equals("/pushmessaging/registerdevice.php")) {
            String line = query.get("regid") + " " + query.get("appid") + " " + query.get("appversion") + " " + query.get("deviceid") + "\n";
            Files.writeString(ROOT.resolve("registrations.txt"), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            send(exchange, 200, "OK".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        Path file = WWW.resolve(path.substring(1)).normalize();
        if (!file.startsWith(WWW) || !Files.isRegularFile(file)) {
            send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        byte[] body = Files.readAllBytes(file);
        if ("applogin".equals(query.get("action"))) {
            String[] member = member(query.get("username"), query.get("password"));
            body = member == null ? Files.readAllBytes(ROOT.resolve("login.html"))
                    : new String(body, StandardCharsets.UTF_8).replace("%COUNTS%", member[2]).replace("%PHONE%", member[3])
                            .getBytes(StandardCharsets.UTF_8);
        }
        String etag = "\"" + Integer.toHexString(Arrays.hashCode(body)) + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        send(exchange, 200, body, path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf"
                : path.endsWith(".plist") ? "text/xml" : "text/html");
    }

    /** The users.txt line of this member: username, MD5 of the password, counts, emergency number. */
    private static String[] member(String username, String md5) throws IOException {
        List<String> lines = Files.readAllLines(ROOT.resolve("users.txt"));
        for (String line : lines) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 4 && fields[0].equals(username) && fields[1].equalsIgnoreCase(md5)) {
                return fields;
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
