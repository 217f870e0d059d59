/*
 * Stands in for the FlyTV box, the device on the home network that streams the cable channels to
 * the app (FlyTVProvider, setting "flytvAddress"). On 127.0.0.1 it answers GET /flytv/match with a
 * new session, /flytv/channels?session=S with its channels (stubs/data/flytv.json), each with a play
 * URL on this box, and /flytv/disconnect?session=S by ending the session; an unknown session gets
 * HTTP 403. /play/* serves an empty playlist.
 */
package com.telritec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

public class FlyTvBox {

    private final HttpServer http;
    private final JSONArray channels;
    private final Set<String> sessions = new HashSet<>();
    private int next = 1;

    /** Listens on 127.0.0.1:port (0: a free port), with the channels of stubs/data in the working directory. */
    public static FlyTvBox start(int port) throws Exception {
        return new FlyTvBox(port);
    }

    public static void main(String[] args) throws Exception {
        FlyTvBox box = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("FlyTV box at 127.0.0.1:" + box.getPort());
    }

    private FlyTvBox(int port) throws Exception {
        channels = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/flytv.json")), StandardCharsets.UTF_8));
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

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery();
        String session = query != null && query.startsWith("session=") ? query.substring(8) : null;
        int status = 200;
        String body;
        try {
            if (path.startsWith("/play/")) {
                body = "#EXTM3U\n#EXT-X-ENDLIST\n";
            } else if (path.equals("/flytv/match")) {
                String s = "S" + next++;
                sessions.add(s);
                body = new JSONObject().put("session", s).toString();
            } else if (!sessions.contains(session)) {
                status = 403;
                body = "unknown session";
            } else if (path.equals("/flytv/channels")) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < channels.length(); i++) {
                    JSONObject c = new JSONObject(channels.getJSONObject(i).toString());
                    list.put(c.put("playUrl", "http://127.0.0.1:" + getPort() + "/play/" + c.getString("channelCode") + ".m3u8"));
                }
                body = new JSONObject().put("channels", list).toString();
            } else if (path.equals("/flytv/disconnect")) {
                sessions.remove(session);
                body = "{}";
            } else {
                status = 404;
                body = "";
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
