/*
 * Stand-in WEB server (plain Java, no Android) for the https://*.example hosts the app calls. The
 * game's own web servers are not rebuilt: this plain stand-in lets the app's code run, computing
 * each answer from the request. It serves HTTPS on 127.0.0.1:443 (tests reach it through
 * -Djdk.net.hosts.file=stubs/hosts) with the key in target/stub-tls/server.p12, which
 * build/prepare.sh makes with keytool; the client trusts target/stub-tls/trust.p12 through
 * -Djavax.net.ssl.trustStore.
 *
 * Start: java -cp target/test-classes webserver.WebServer   (port 443 needs root)
 * Settings: -Dgalaxy.web.port (443), -Dgalaxy.web.keystore (target/stub-tls/server.p12),
 *           -Dgalaxy.chat.port (6667, the chat stand-in's port named in the scheme).
 */
package webserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WebServer {
    /** The hosts of the scheme: each alias is answered by the host of the same name. */
    static final String[] HOSTS = {"chat.example", "chat-services.example", "images.example",
            "planet-host.example", "portal.example", "service.example", "tracking.example", "www.starchat.example"};

    private static final String STARTED = "galaxy.web.started";

    /** The last report posted to the tracking stand-in, as its form fields. */
    private static volatile String lastTrackingReport = "";

    /** The id given to the last registered user. */
    private static final java.util.concurrent.atomic.AtomicInteger lastUserId = new java.util.concurrent.atomic.AtomicInteger(100);

    private final HttpsServer server;

    private WebServer(HttpsServer server) {
        this.server = server;
    }

    /**
     * Starts the server once per JVM in a process of its own: inside a Robolectric sandbox the
     * JVM's security providers are not the ones the JDK's TLS server needs. The flag is a system
     * property since Robolectric loads this class once per sandbox. The process ends with the JVM.
     */
    public static synchronized void ensureStarted() throws Exception {
        if (System.getProperty(STARTED) != null) return;
        String java = System.getProperty("java.home") + "/bin/java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Dgalaxy.web.keystore=" + System.getProperty("galaxy.web.keystore", "target/stub-tls/server.p12"),
                "-Dgalaxy.web.port=" + Integer.getInteger("galaxy.web.port", 443),
                "-Dgalaxy.chat.port=" + Integer.getInteger("galaxy.chat.port", 6667),
                WebServer.class.getName()).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        java.io.BufferedReader out = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.startsWith("web stand-in on")) throw new IOException("web stand-in: " + line);
        System.setProperty(STARTED, "1");
    }

    static WebServer start(int port) throws Exception {
        String keystore = System.getProperty("galaxy.web.keystore", "target/stub-tls/server.p12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "web-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", WebServer::handle);
        server.start();
        return new WebServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] body = readAll(ex.getRequestBody());
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
                } else if (type != null && type.startsWith("multipart/form-data")) {
                    params.put("upload_bytes", String.valueOf(body.length));
                    multipart(type, body, params);
                }
            }
            route(ex, ex.getRequestURI().getPath(), params);
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** A multipart form's fields, and for an uploaded file its name and size as "<field>_file". */
    private static void multipart(String type, byte[] body, Map<String, String> params) {
        String boundary = "--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (!name.find()) continue;
            String value = part.substring(end + 4, Math.max(end + 4, part.length() - 2)); // less the CRLF before the next boundary
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, end));
            if (file.find()) params.put(name.group(1) + "_file", file.group(1) + " (" + value.length() + " bytes)");
            else params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static void route(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        if (path.startsWith("/scheme")) {
            send(ex, 200, "application/json", scheme());
        } else if (path.endsWith("/googlePlayCan.php")) {
            // Billing stand-in: it never grants a purchase.
            send(ex, 200, "application/json", "{\"status\":\"ok\",\"can\":false,\"description\":\"purchases are not available\"}");
        } else if (path.endsWith("/googlePlayV3Proxy.php")) {
            send(ex, 200, "application/json", "{\"status\":\"error\",\"verify\":0}");
        } else if (path.startsWith("/sms_services/tracking/")) {
            // Tracking stand-in: keeps the last report; "?a=last" reads it back.
            if ("last".equals(params.get("a"))) {
                send(ex, 200, "text/plain", lastTrackingReport);
                return;
            }
            lastTrackingReport = params.toString();
            send(ex, 200, "application/json", "{\"status\":\"ok\"}");
        } else if (ObjViewHandler.handles(path)) {
            ObjViewHandler.answer(ex, path, params);
        } else if (path.endsWith(".js") || path.endsWith(".css")) {
            // The browser's web.js / web.css: a small asset that names its path.
            boolean js = path.endsWith(".js");
            send(ex, 200, js ? "application/javascript" : "text/css",
                    js ? "/* stand-in " + path + " */\nvar galaxyWebVersion = 1;\n" : "/* stand-in " + path + " */\nbody { margin: 0; }\n");
        } else if (path.endsWith(".png")) {
            png(ex, path);
        } else if ("status".equals(params.get("a"))) {
            // An error answer with the asked code (the browser's load-error messages).
            send(ex, Integer.parseInt(params.get("code")), "text/plain", "error " + params.get("code"));
        } else if ("pay_get_balance".equals(params.get("a"))) {
            send(ex, 200, "text/plain", "0.0");
        } else if ("sign_check".equals(params.get("a"))) {
            String sign = params.remove("sign");
            params.remove("a");
            send(ex, 200, "text/plain", sign(new TreeMap<>(params)).equals(sign) ? "ok" : "bad sign");
        } else if ("user_pics_ajax2".equals(params.get("a"))) {
            // The saved users' pictures: {"id":{"2":"<picture url>"}} for each id of users_ids.
            StringBuilder sb = new StringBuilder("{");
            for (String id : params.getOrDefault("users_ids", "").split(",")) {
                if (id.isEmpty()) continue;
                if (sb.length() > 1) sb.append(',');
                sb.append('"').append(id).append("\":{\"2\":\"https://images.example/userpics/").append(id).append(".png\"}");
            }
            send(ex, 200, "application/json", sb.append('}').toString());
        } else if ("user_reg".equals(params.get("a"))) {
            register(ex, host, path, params);
        } else {
            page(ex, host, path, params);
        }
    }

    /**
     * Registration: the page's form asks for a nick and a password; a posted nick gets the next
     * user id, and the X-Reg-* headers report the new user to the app.
     */
    private static void register(HttpExchange ex, String host, String path, Map<String, String> params) throws IOException {
        String nick = params.getOrDefault("nick", "").trim();
        if (nick.isEmpty()) {
            send(ex, 200, "text/html; charset=utf-8", "<div class=\"page\"><h1>" + esc(host + path + " user_reg") + "</h1>"
                    + "<form method=\"post\" action=\"https://" + host + path + "?a=user_reg\"><input name=\"nick\"/>"
                    + "<input name=\"password\" type=\"password\"/><input type=\"submit\" value=\"register\"/></form></div>");
            return;
        }
        String password = params.getOrDefault("password", "");
        if (password.isEmpty()) password = sign(new TreeMap<>(Map.of("nick", nick))).substring(0, 8);
        int id = lastUserId.incrementAndGet();
        Headers h = ex.getResponseHeaders();
        h.set("X-Reg-Id", String.valueOf(id));
        h.set("X-Reg-Nick", nick);
        h.set("X-Reg-Pass", password);
        send(ex, 200, "text/html; charset=utf-8", "<div class=\"page\"><h1>" + esc(nick) + " " + id + "</h1></div>");
    }

    /** The server scheme: the chat endpoint of the chat stand-in, and each host as its own alias. */
    static String scheme() {
        int chatPort = Integer.getInteger("galaxy.chat.port", 6667);
        StringBuilder sb = new StringBuilder("{\"version\":1,\"chat\":[{\"addr\":\"chat.example\",\"ports\":[{\"port\":")
                .append(chatPort).append(",\"tls\":0}]}],\"reservedServers\":[");
        for (int i = 0; i < HOSTS.length; i++) {
            if (i > 0) sb.append(',');
            sb.append("{\"alias\":\"").append(HOSTS[i]).append("\",\"servers\":[\"").append(HOSTS[i]).append("\"]}");
        }
        return sb.append("],\"apiProviders\":[\"chat-services.example\"]}").toString();
    }

    /** A plain page: its title names the path and action, its body lists what the client sent. */
    private static void page(HttpExchange ex, String host, String path, Map<String, String> params) throws IOException {
        String action = params.containsKey("a") ? params.get("a") : "index";
        StringBuilder sb = new StringBuilder("<div class=\"page\"><h1>").append(esc(host + path + " " + action)).append("</h1><ul>");
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append("<li class=\"param\">").append(esc(e.getKey())).append('=').append(esc(e.getValue())).append("</li>");
        }
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            if (e.getKey().toLowerCase().startsWith("x-galaxy-")) {
                sb.append("<li class=\"header\">").append(esc(e.getKey())).append(": ").append(esc(e.getValue().get(0))).append("</li>");
            }
        }
        if ("astral".equals(action)) { // the astral page (on no planet): links join the planet again, or log out
            sb.append("</ul><a href=\"http://prefix%20%20%7Caction=join%20%20%7Chref=Galaxy\">Galaxy</a>")
                    .append("<a href=\"http://prefix%20%20%7Caction=quit\">Log out</a><ul>");
        }
        sb.append("</ul><a href=\"https://").append(host).append(path).append("?a=next\">next</a>")
                .append(" <a href=\"http://prefix/#%20%20%7Cconfirm=Open%20the%20next%20page%3F%20%20%7Chref=https://").append(host).append(path).append("?a=confirmed\">ask</a>")
                .append(" <a href=\"http://prefix/#%20%20%7Caction=pickphoto%20%20%7Chref=https://").append(host).append(path).append("?a=photo\">photo</a>")
                .append(" <a href=\"https://").append(host).append(path).append("?menu=Page\">page menu</a>")
                // one link of each other kind of action the app handles (prefix links: fields split by "  |")
                .append(" <a href=\"http://prefix/#%20%20%7Caction=clientsettings\">app settings</a>")
                .append(" <a href=\"http://prefix/#%20%20%7Ctitle=Tip%20%20%7Chint=Stars%20shine%20at%20night\">hint</a>")
                .append(" <a href=\"http://prefix/#%20%20%7Caction=share%20%20%7Ctext=Meet%20me%20on%20Galaxy%20%20%7Clink=https://").append(host).append(path).append("\">share</a>")
                .append(" <a href=\"http://prefix/#%20%20%7Caction=extlink%20%20%7Chref=https://").append(host).append(path).append("?a=external\">external</a>")
                .append(" <a href=\"http://prefix/#%20%20%7Caction=extlinkpost%20%20%7Chref=https://").append(host).append(path)
                .append("?a=external_post%20%20%7Cpostdata=%7B%22note%22%3A%22from%20the%20link%22%7D\">external post</a>")
                .append(" <a href=\"http://prefix/#%20%20%7Caction=post%20%20%7Chref=https://").append(host).append(path).append("?a=form_link\">post form</a>")
                .append(" <a href=\"http://prefix/#%20%20%7Caction=google_billing%20%20%7Cparam=product%3B1\">buy</a>")
                .append("<form method=\"post\" action=\"https://").append(host).append(path).append("?a=form\">")
                .append("<input name=\"text\"/><input type=\"submit\" value=\"send\"/></form></div>");
        Headers h = ex.getResponseHeaders();
        h.set("X-ActionBar-Title", action);
        if (params.containsKey("menu")) { // a page that asks for a title menu: this page's index and next
            h.set("X-ActionBar-Menu-Title", params.get("menu"));
            h.set("X-ActionBar-Menu-Items", "index:next");
            h.set("X-ActionBar-Menu-Actions", "GET https://" + host + path + "?a=index:GET https://" + host + path + "?a=next");
        }
        if (params.containsKey("title_url")) h.set("X-ActionBar-Url", params.get("title_url")); // a page that asks for a title link
        send(ex, 200, "text/html; charset=utf-8", sb.toString());
    }

    /** A user picture: a square in a colour taken from the path. */
    private static void png(HttpExchange ex, String path) throws IOException {
        byte[] bytes = ObjViewHandler.png(path.hashCode());
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream body = ex.getResponseBody()) {
            body.write(bytes);
        }
    }

    /** The signature DefaultParamSigner makes: MD5 hex of "k1=v1&k2=v2" in key order. */
    static String sign(TreeMap<String, String> params) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) return map;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Waits for the port while another process holds it (up to two minutes); ends when stdin closes. */
    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("galaxy.web.port", 443);
        long deadline = System.currentTimeMillis() + 120_000;
        while (true) {
            try {
                start(port);
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) throw e;
                Thread.sleep(500);
            }
        }
        System.out.println("web stand-in on https://127.0.0.1:" + port);
        System.out.flush();
        while (System.in.read() >= 0) {
            // runs until the starting process closes stdin or ends
        }
        System.exit(0);
    }
}
