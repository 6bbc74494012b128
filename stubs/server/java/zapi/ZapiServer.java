/*
 * Stand-in for the app's servers, which can't be had here: the ZAPI PHP service
 * (https://server.example/index.php/ZAPI/<api>), the IP lookup and the weather service. It keeps
 * the data of zapi/data.json in memory and answers by Host and path. It is reached through the
 * JVM's proxy settings, which start() points at it: plain HTTP directly, HTTPS through a CONNECT
 * tunnel to its TLS side, which holds a certificate for server.example made with keytool. ZAPI
 * answers only over HTTPS. A tunnel to any other host is refused, and anything else it doesn't
 * know gets 404.
 */
package zapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ZapiServer {
    private static final String ZAPI = "/index.php/ZAPI/";
    private static final int PAGE = 20;
    private static final char[] KEY_PASSWORD = "zapi-stand-in".toCharArray();
    private static File keyStore;

    public final JsonObject data;
    /** The ZAPI calls and other services asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tunnel;

    private ZapiServer() throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(
                ZapiServer.class.getResourceAsStream("/zapi/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https.createContext("/", this::handle);
        https.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptTunnels, "zapi-tunnel");
        accept.setDaemon(true);
        accept.start();
    }

    /**
     * Starts the server on free loopback ports and sends every HTTP and HTTPS request of this JVM
     * to it.
     */
    public static ZapiServer start() throws IOException {
        ZapiServer server = new ZapiServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.tunnel.getLocalPort()));
        return server;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        try {
            tunnel.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The TLS side's key and certificate for server.example, made once a JVM with keytool. */
    private static synchronized SSLContext tls() throws IOException {
        try {
            if (keyStore == null) {
                File file = File.createTempFile("zapi", ".p12");
                file.delete();
                file.deleteOnExit();
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12",
                        "-storepass", new String(KEY_PASSWORD), "-alias", "zapi", "-keyalg", "EC", "-validity", "2",
                        "-dname", "CN=server.example", "-ext", "SAN=dns:server.example").inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
                keyStore = file;
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                keys.load(in, KEY_PASSWORD);
            }
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, KEY_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                new Thread(() -> connect(client), "zapi-tunnel-connection").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /**
     * Answers one CONNECT: server.example:443 is piped to the TLS side, any other host is refused.
     */
    private void connect(Socket client) {
        try (client; Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            String request = line(in);
            while (!line(in).isEmpty()) {
                // the request's headers
            }
            if (!request.startsWith("CONNECT server.example:443 ")) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException e) {
                    // the connection has closed
                }
            }, "zapi-tunnel-up");
            up.setDaemon(true);
            up.start();
            server.getInputStream().transferTo(out);
        } catch (IOException e) {
            // the connection has closed
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        Map<String, String> p = new HashMap<>();
        parse(uri.getRawQuery(), p);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String answer;
        synchronized (this) {
            requests.add(path.startsWith(ZAPI) ? path.substring(ZAPI.length()) : host + path);
            if ("server.example".equals(host) && path.startsWith(ZAPI) && exchange instanceof HttpsExchange) {
                answer = zapi(path.substring(ZAPI.length()), p);
            } else if (path.endsWith("/iplookup/iplookup.php")) {
                answer = ipLookup(exchange.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.endsWith("/telematics/v3/weather")) {
                answer = weather(p.get("location"));
            } else {
                answer = null;
            }
        }
        byte[] body = (answer == null ? "Not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private String zapi(String api, Map<String, String> p) {
        JsonObject user = userOf(p.get("token"));
        switch (api) {
            case "login_by_account": {
                JsonObject found = find("users", u -> str(u, "username").equals(p.get("username"))
                        && str(u, "password").equals(p.get("password")) && "system".equals(str(u, "type")));
                return token(found, "system");
            }
            case "login_by_oauth_qq":
            case "login_by_oauth_wx": {
                String type = api.endsWith("qq") ? "qq" : "wx";
                String openid = p.getOrDefault("openid", "");
                if (openid.isEmpty() || "null".equals(openid)) {
                    return token(null, type);
                }
                JsonObject found = find("users", u -> type.equals(str(u, "type")) && openid.equals(str(u, "openid")));
                if (found == null) {
                    found = new JsonObject();
                    found.addProperty("id", nextId("users"));
                    found.addProperty("username", type + "_" + openid);
                    found.addProperty("realname", p.getOrDefault("nickname", ""));
                    found.addProperty("thumbnail", p.getOrDefault(type.equals("qq") ? "figureurl_qq_2" : "headimgurl", ""));
                    found.addProperty("type", type);
                    found.addProperty("openid", openid);
                    data.getAsJsonArray("users").add(found);
                }
                return token(found, type);
            }
            case "user_info": {
                JsonObject info = new JsonObject();
                info.addProperty("username", user == null ? "guest" : str(user, "username"));
                info.addProperty("realname", user == null ? "游客" : str(user, "realname"));
                info.addProperty("thumbnail", user == null ? "" : str(user, "thumbnail"));
                info.addProperty("type", user == null ? "system" : str(user, "type"));
                return info.toString();
            }
            case "update_password":
                if (user != null && str(user, "password").equals(p.get("oldPassword"))) {
                    user.addProperty("password", p.get("newPassword"));
                    return "200";
                }
                return "400";
            case "goto_value": {
                JsonObject found = find("users", u -> str(u, "username").equals(p.get("username"))
                        && str(u, "password").equals(p.get("password")));
                return found == null ? "" : str(found, "id");
            }
            case "setting_get":
                return data.get("settings").toString();
            case "mcategory_list":
                return data.get("mcategories").toString();
            case "module_list": {
                int category = number(p.get("mcategory_id"));
                int id = number(p.get("id"));
                return filter("modules", m -> str(m, "type").equals(p.get("type"))
                        && (category <= 0 || number(str(m, "mcategory")) == category)
                        && (id <= 0 || number(str(m, "id")) == id)
                        && !(id > 0 && user == null && "true".equals(str(m, "is_login")))).toString();
            }
            case "content_list": {
                String type = p.get("t");
                JsonArray list = filter("contents", c -> (type == null || type.isEmpty() || "null".equals(type) || type.equals(str(c, "type")))
                        && (number(p.get("i")) <= 0 || number(str(c, "module_id")) == number(p.get("i")))
                        && (!"true".equals(p.get("th")) || "true".equals(str(c, "to_home")))
                        && (!"true".equals(p.get("tr")) || "true".equals(str(c, "to_recommend"))));
                return page(list, number(p.get("d"))).toString();
            }
            case "content_by_id": {
                JsonObject found = find("contents", c -> number(str(c, "id")) == number(p.get("i")));
                return found == null ? "" : found.toString();
            }
            case "comment_data_list":
                return mine("comments", user).toString();
            case "comment_data_insert": {
                JsonObject comment = insert("comments", user, p, "quote_id", "content", "type");
                return comment == null ? "" : comment.toString();
            }
            case "collect_get_list":
                return mine("collects", user).toString();
            case "collect_data_insert": {
                JsonObject collect = insert("collects", user, p, "content_id", "serialize_json_str");
                return collect == null ? "[]" : one(collect).toString();
            }
            case "collect_update_cancel":
                if (user != null) {
                    data.getAsJsonArray("collects").asList().removeIf(c -> str(c.getAsJsonObject(), "username").equals(str(user, "username"))
                            && number(str(c.getAsJsonObject(), "content_id")) == number(p.get("content_id")));
                }
                return "200";
            case "order_get_list":
                return page(mine("orders", user), number(p.get("d"))).toString();
            case "quote_get_list":
                return page(mine("quotes", user), number(p.get("d"))).toString();
            case "order_data_insert":
            case "quote_data_insert": {
                String table = api.startsWith("order") ? "orders" : "quotes";
                JsonObject row = insert(table, user, p, "company_name", "company_address", "contact_name", "contact_phone",
                        "contact_email", "contact_address", "delivery_address", "product_name", "product_price", "elapsed_time", "note");
                if (row == null) {
                    return "[]";
                }
                row.addProperty("sn", (table.equals("orders") ? "ZJN" : "Q") + new SimpleDateFormat("yyyyMMdd").format(new Date())
                        + String.format("%03d", number(str(row, "id"))));
                row.addProperty("status", "0");
                return one(row).toString();
            }
            case "order_update_status_cancel": {
                JsonObject order = user == null ? null : find("orders", o -> number(str(o, "id")) == number(p.get("i"))
                        && str(o, "username").equals(str(user, "username")));
                if (order == null) {
                    return "400";
                }
                order.addProperty("status", "1");
                return "200";
            }
            case "enjoylife_get_list":
                return filter("enjoylife", e -> str(e, "lang").equals(p.get("lang"))).toString();
            default:
                return null;
        }
    }

    private String ipLookup(String address) {
        JsonObject answer = new JsonObject();
        JsonElement city = data.getAsJsonObject("addresses").get(address);
        if (city == null) {
            answer.addProperty("ret", -1);
        } else {
            answer.addProperty("ret", 1);
            answer.add("city", city);
        }
        return answer.toString();
    }

    private String weather(String city) {
        JsonObject answer = new JsonObject();
        JsonObject today = city == null ? null : data.getAsJsonObject("weather").getAsJsonObject(city);
        if (today == null) {
            answer.addProperty("error", -3);
            answer.addProperty("status", "No result available");
            return answer.toString();
        }
        JsonObject day = new JsonObject();
        for (String key : new String[]{"dayPictureUrl", "temperature", "weather"}) {
            day.add(key, today.get(key));
        }
        JsonArray days = new JsonArray();
        days.add(day);
        JsonObject result = new JsonObject();
        result.addProperty("currentCity", city);
        result.add("pm25", today.get("pm25"));
        result.add("weather_data", days);
        JsonArray results = new JsonArray();
        results.add(result);
        answer.addProperty("error", 0);
        answer.addProperty("status", "success");
        answer.add("date", today.get("date"));
        answer.add("results", results);
        return answer.toString();
    }

    private String token(JsonObject user, String type) {
        JsonObject answer = new JsonObject();
        String token = "";
        if (user != null) {
            token = UUID.randomUUID().toString();
            tokens.put(token, str(user, "username"));
        }
        answer.addProperty("token", token);
        answer.addProperty("username", user == null ? "" : str(user, "username"));
        answer.addProperty("type", type);
        return answer.toString();
    }

    private JsonObject userOf(String token) {
        String username = token == null ? null : tokens.get(token);
        return username == null ? null : find("users", u -> str(u, "username").equals(username));
    }

    private JsonArray mine(String table, JsonObject user) {
        if (user == null) {
            return new JsonArray();
        }
        return filter(table, row -> str(row, "username").equals(str(user, "username")));
    }

    /**
     * Stores the given fields of p as a new row of the user's, with a new id and the time now.
     */
    private JsonObject insert(String table, JsonObject user, Map<String, String> p, String... fields) {
        if (user == null) {
            return null;
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", nextId(table));
        row.addProperty("username", str(user, "username"));
        for (String field : fields) {
            row.addProperty(field, p.getOrDefault(field, ""));
        }
        row.addProperty("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        data.getAsJsonArray(table).add(row);
        return row;
    }

    private int nextId(String table) {
        int max = 0;
        for (JsonElement row : data.getAsJsonArray(table)) {
            max = Math.max(max, number(str(row.getAsJsonObject(), "id")));
        }
        return max + 1;
    }

    private interface Test {
        boolean matches(JsonObject row);
    }

    private JsonArray filter(String table, Test test) {
        JsonArray out = new JsonArray();
        for (JsonElement row : data.getAsJsonArray(table)) {
            if (test.matches(row.getAsJsonObject())) {
                out.add(row);
            }
        }
        return out;
    }

    private JsonObject find(String table, Test test) {
        JsonArray found = filter(table, test);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    /**
     * Page d (from 0) of PAGE rows, newest first.
     */
    private static JsonArray page(JsonArray rows, int d) {
        List<JsonElement> sorted = new ArrayList<>(rows.asList());
        sorted.sort(Comparator.comparing((JsonElement e) -> str(e.getAsJsonObject(), "create_time")).reversed());
        JsonArray out = new JsonArray();
        for (int i = Math.max(d, 0) * PAGE; i < sorted.size() && i < (Math.max(d, 0) + 1) * PAGE; i++) {
            out.add(sorted.get(i));
        }
        return out;
    }

    private static JsonArray one(JsonObject row) {
        JsonArray out = new JsonArray();
        out.add(row);
        return out;
    }

    private static String str(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
