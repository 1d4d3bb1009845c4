package backend;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's REST backend and its firmware host, served on the loopback address.
 * Routes: /api/{endpoint} (see Api), /images/{file} (variant pictures), /firmware/json.php (the
 * firmware catalogue with each image's MD5) and /firmware/{path} (the firmware images). Its data
 * is read from a folder, stubs/backend by default.
 *
 * Run: java backend.BackendServer [port] [data folder]; tests use start(port) and stop().
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 8642;

    static final ObjectMapper JSON = new ObjectMapper();

    private final File dataDir;
    private Api api;
    private HttpServer server;

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public BackendServer() {
        this(new File("stubs/backend"));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer backend = new BackendServer(args.length > 1 ? new File(args[1]) : new File("stubs/backend"));
        backend.start(port);
        System.out.println("Backend listening on http://127.0.0.1:" + port);
    }

    /**
     * Starts with empty state (no users, devices or schedules).
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api = new Api(JSON.readTree(new File(dataDir, "variants.json")),
                "http://127.0.0.1:" + server.getAddress().getPort() + "/images/");
        server.createContext("/api/", this::handleApi);
        server.createContext("/images/", exchange -> sendFile(exchange, new File(dataDir, "images"), "/images/"));
        server.createContext("/firmware/", this::handleFirmware);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The last OTP sent to this mobile number and not yet used, or null.
     */
    public String lastOtp(String mobileNumber) {
        return api.lastOtp(mobileNumber);
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonNode reply;
        try {
            String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            if (token != null && token.startsWith("Bearer ")) {
                token = token.substring("Bearer ".length());
            }
            reply = api.call(endpoint, exchange.getRequestMethod(), query(exchange),
                    exchange.getRequestHeaders().getFirst("X-API-Key"), token,
                    body.length == 0 ? null : JSON.readTree(body));
        } catch (Api.Failure failure) {
            status = failure.status;
            reply = Api.result(failure.getMessage(), status);
        } catch (JsonProcessingException e) {
            status = 400;
            reply = Api.result("The body is not valid JSON", status);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = Api.result("Server error: " + e, status);
        }
        send(exchange, status, "application/json; charset=utf-8", JSON.writeValueAsBytes(reply));
    }

    /**
     * json.php lists the catalogue entries of product pN (only the newest with newOnly=1), each
     * with the MD5 of its file; any other path is a file under the firmware folder.
     */
    private void handleFirmware(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/firmware".length());
        if (!path.equals("/json.php")) {
            sendFile(exchange, new File(dataDir, "firmware"), "/firmware/");
            return;
        }
        Map<String, String> query = query(exchange);
        JsonNode entries = JSON.readTree(new File(dataDir, "firmware.json")).path(String.valueOf(query.get("pN")));
        if (!entries.isArray() || entries.size() == 0) {
            sendJson(exchange, 404, Api.result("No firmware for this product", 404));
            return;
        }
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode entry : entries) {
            ObjectNode item = entry.deepCopy();
            item.put("checksum", md5(new File(dataDir, "firmware" + entry.path("path").asText())));
            list.add(item);
            if ("1".equals(query.get("newOnly"))) {
                break;
            }
        }
        sendJson(exchange, 200, list);
    }

    private void sendFile(HttpExchange exchange, File root, String prefix) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath().substring(prefix.length())).getCanonicalFile();
        if (!exchange.getRequestMethod().equals("GET")) {
            sendJson(exchange, 405, Api.result("Method not allowed", 405));
        } else if (!file.toPath().startsWith(root.getCanonicalFile().toPath()) || !file.isFile()) {
            sendJson(exchange, 404, Api.result("Not found", 404));
        } else {
            send(exchange, 200, file.getName().endsWith(".png") ? "image/png" : "application/octet-stream",
                    Files.readAllBytes(file.toPath()));
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JsonNode reply) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", JSON.writeValueAsBytes(reply));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> parameters = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return parameters;
    }

    private static String md5(File file) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
