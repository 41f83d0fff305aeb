package com.cynevex;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The tests' sign-in server on localhost:8080, where WebviewValuesConfig points, started and stopped
 * around each test as a rule: it answers every request with {@link #answer} and keeps each query.
 */
public class AuthServer extends ExternalResource {
    public static final String REDIRECT = "http://localhost:8080/home?api_key=k1";
    public static final String SIGNED_IN = "{\"api_success\":1,\"action_success\":1,\"has_data\":1,"
            + "\"redirect\":\"" + REDIRECT + "\"}";

    public final List<Map<String, String>> queries = new CopyOnWriteArrayList<>();
    public volatile String answer = SIGNED_IN;
    private HttpServer server;

    @Override
    protected void before() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
            queries.add(query);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The JSON of the last request, decoded from its data parameter. */
    public String lastRequest() {
        return new String(Base64.getDecoder().decode(queries.get(queries.size() - 1).get("data")), StandardCharsets.UTF_8);
    }

    @Override
    public void after() {
        server.stop(0);
    }
}
