/*
 * Starts a loopback HTTP server that echoes each request back as plain text, so tests can assert
 * on exactly what a client sent; it serves from construction until close.
 */
package com.lanveria.rest;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * A test HTTP server on 127.0.0.1 that answers with what it received: the
 * method and URI, one line a header, a blank line, then the body.
 */
public class EchoServer implements AutoCloseable {
    private final HttpServer server;

    public EchoServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back after binding.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            StringBuilder echo = new StringBuilder(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n");
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                // Header names are lower-cased and repeated values joined by commas, so tests can
                // match lines such as "x-test: yes" whatever case the client used.
                echo.append(header.getKey().toLowerCase()).append(": ").append(String.join(",", header.getValue())).append("\n");
            }
            echo.append("\n").append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = echo.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            // The length is the byte count of the UTF-8 text rather than its character count, so
            // non-ASCII bodies are sent whole.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
