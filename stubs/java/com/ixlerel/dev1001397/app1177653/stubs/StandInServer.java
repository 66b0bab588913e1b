/*
 * Stand-in for the remote hosts that the playlists' remote items name (they can't be had here).
 * A small HTTP server on 127.0.0.1 that serves the audio files of a folder under /audio/ and an
 * HTML index of them at /. Tests and the start command start it; more paths are added to its
 * handler map with handle(path, handler).
 *
 * Settings (system properties): standin.port (default 8089), standin.files (default stubs/files).
 * Standalone: java ... com.ixlerel.dev1001397.app1177653.stubs.StandInServer
 */
package com.ixlerel.dev1001397.app1177653.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;

public final class StandInServer {

    public static final String PORT_PROPERTY = "standin.port";
    public static final String FILES_PROPERTY = "standin.files";

    private static StandInServer running;

    private final HttpServer server;
    private final File folder;

    private StandInServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        handle("/", this::index);
        handle("/audio/", this::audio);
        // One thread per exchange, so a long answer holds up no other.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server once per JVM, at the port and folder the settings give, and returns it. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer(Integer.getInteger(PORT_PROPERTY, 8089),
                    new File(System.getProperty(FILES_PROPERTY, "stubs/files")));
        }
        return running;
    }

    /** Serves path and everything under it with handler. */
    public void handle(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** The address of path on this server, e.g. url("/audio/remote.mp3"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void index(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/")) {
            send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><h1>Audio</h1><ul>");
        String[] names = folder.list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                html.append("<li><a href=\"/audio/").append(name).append("\">").append(name).append("</a></li>");
            }
        }
        html.append("</ul></body></html>");
        send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void audio(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/audio/".length());
        File file = new File(folder, name);
        if (name.isEmpty() || name.contains("/") || !file.isFile()) {
            send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(name), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (lower.endsWith(".ogg")) {
            return "audio/ogg";
        }
        if (lower.endsWith(".m4a")) {
            return "audio/mp4";
        }
        if (lower.endsWith(".wav")) {
            return "audio/wav";
        }
        return "application/octet-stream";
    }

    /** Sends a whole response. */
    public static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in server at " + start().url("/"));
    }
}
