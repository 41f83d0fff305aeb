/*
 * Stand-in for the service's sign-in API, which cannot be had here. It is not the service: it
 * does what the app needs of it, on this machine, with the JDK alone.
 *
 *   java stubs/ApiServer.java [port]     (port 8080 when none is given)
 *
 * GET /api/authenticate?data=<Base64 JSON request>&signature=<hex HMAC-SHA256 of data>
 * checks the signature with WebviewHelper's key, keeps an API key for each device, and answers
 * with a redirect to the web app that carries that key.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {
    /** The same key as com.cynevex.utils.WebviewHelper's. */
    private static final String SIGNATURE_KEY = "SIGNATURE_KEY_PLACEHOLDER";

    private static final Map<String, String> apiKeysByDevice = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static int port;

    public static void main(String[] args) throws IOException {
        port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/authenticate", ApiServer::authenticate);
        server.start();
        System.out.println("Sign-in stand-in listening on http://localhost:" + port + "/api/authenticate");
    }

    private static void authenticate(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String data = query.getOrDefault("data", "");
        String json = null;
        try {
            json = new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // left null: answered below as data that does not decode
        }

        String answer;
        if (!sign(data).equals(query.get("signature"))) {
            answer = refusal("Wrong signature");
            System.out.println("? ? -> refused: wrong signature");
        } else if (json == null || !json.trim().startsWith("{")) {
            answer = refusal("Data does not decode");
            System.out.println("? ? -> refused: data does not decode");
        } else {
            String action = field(json, "action");
            String device = field(json, "audid");
            String apiKey = field(json, "api_key");
            String key = apiKey != null ? apiKey : apiKeysByDevice.computeIfAbsent(String.valueOf(device), d -> newKey());
            answer = "{\"success\":1,\"api_success\":1,\"action_success\":1,\"has_data\":1,\"action\":\"signup\","
                    + "\"message\":\"\",\"notify\":0,"
                    + "\"redirect\":\"http://localhost:" + port + "/home?api_key=" + quote(key) + "\","
                    + "\"user\":{\"api_key\":\"" + quote(key) + "\"}}";
            System.out.println(action + " device \"" + device + "\" -> signed in, api_key " + key);
        }

        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String refusal(String message) {
        return "{\"success\":1,\"api_success\":1,\"action_success\":0,\"has_data\":0,\"message\":\"" + message + "\"}";
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** A top-level string value of the request's JSON, null when it is not there. */
    private static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String quote(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNATURE_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newKey() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
