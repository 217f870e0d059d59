/*
 * Stands in for the app-update site, which can't be had here: the update lists at the fixed http://
 * addresses of MainFrameActivityNew and epg MainFrameActivity (…/OTTAppDownload/android_epg.txt and
 * …/android.txt, a JSON array of {appType, versionCode, appUrl, tips}, as HttpTools reads them), the
 * app-distribution service's newest build that PgyUpdateManager asks for (apps/<package>.json,
 * {versionCode, releaseNote, downloadURL}) and the APKs they name. It serves the files under a folder by their URL path, whatever the host, so
 * the app reaches it when the JVM has http.proxyHost=127.0.0.1 and http.proxyPort=<its port>;
 * a path with no file gets 404.
 */
package com.telritec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateServer {

    private final HttpServer http;
    private final Path root;

    /** Listens on 127.0.0.1:port (0: a free port), serving the files under {@code root}. */
    public static UpdateServer start(Path root, int port) throws IOException {
        return new UpdateServer(root, port);
    }

    public static void main(String[] args) throws Exception {
        UpdateServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("update site at 127.0.0.1:" + server.getPort() + " (http.proxyPort)");
    }

    private UpdateServer(Path root, int port) throws IOException {
        this.root = root.toAbsolutePath().normalize();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        Path file = root.resolve("." + ex.getRequestURI().getPath()).normalize();
        if (file.startsWith(root) && Files.isRegularFile(file)) {
            byte[] body = Files.readAllBytes(file);
            ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        } else {
            ex.sendResponseHeaders(404, -1);
        }
        ex.close();
    }
}
