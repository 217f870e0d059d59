/*
 * Stands in for the operator's EPG server (programme wikis, actors and catch-up programmes), which
 * can't be had here. Written from the app's callers alone: com.telritec.epg.data.common.Post sends
 * {"action":…,"deviceId":…,"userId":…,"params":{…}} as the body of a POST to the address in the
 * setting epgAddress (http://127.0.0.1:<port>/Epg), and every reply carries "error":{"code","info"},
 * code 0 meaning success. The wikis, actors, channels and programmes come from stubs/data/epg.json;
 * every picture it names is served from /img/ as stubs/data/placeholder.png.
 */
package com.telritec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EpgServer {

    private static final String DATA = "stubs/data/";

    private final HttpServer server;
    private final JSONObject data;
    private final byte[] png;
    private final String img;

    private EpgServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA + "epg.json")), "UTF-8"));
        png = Files.readAllBytes(Paths.get(DATA + "placeholder.png"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        img = "http://127.0.0.1:" + getPort() + "/img/";
        server.createContext("/Epg", this::epg);
        server.createContext("/img/", exchange -> send(exchange, "image/png", png));
        server.start();
    }

    /** Listens on 127.0.0.1:{@code port}, 0 meaning a free port. */
    public static EpgServer start(int port) throws IOException, JSONException {
        return new EpgServer(port);
    }

    /** Runs the server on the port given (default: a free one) and prints the address to set as epgAddress. */
    public static void main(String[] args) throws Exception {
        EpgServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("epgAddress: http://127.0.0.1:" + server.getPort() + "/Epg");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private void epg(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        JSONObject reply;
        try {
            JSONObject post = new JSONObject(body.toString("UTF-8"));
            JSONObject params = post.optJSONObject("params");
            reply = answer(post.getString("action"), params == null ? new JSONObject() : params);
            if (!reply.has("error")) {
                reply.put("error", error(0, ""));
            }
        } catch (JSONException e) {
            reply = new JSONObject();
            try {
                reply.put("error", error(1, "bad request: " + e.getMessage()));
            } catch (JSONException never) {
                throw new IllegalStateException(never);
            }
        }
        send(exchange, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
    }

    private static JSONObject error(int code, String info) throws JSONException {
        return new JSONObject().put("code", code).put("info", info);
    }

    private static JSONObject failure(int code, String info) throws JSONException {
        return new JSONObject().put("error", error(code, info));
    }

    private JSONObject answer(String action, JSONObject p) throws JSONException {
        switch (action) {
            case "GetRecommendWikiList": {
                JSONArray ids = data.getJSONArray("recommend");
                int limit = p.optInt("limit", ids.length());
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (int i = 0; i < ids.length() && i < limit; i++) {
                    found.add(find("wikis", ids.getString(i)));
                }
                return wikis(found, 1, found.size());
            }
            case "GetWikiInfoByTagOrChildTag":
            case "GetWikisByTagOrPerson":
            case "GetWikisByActor":
            case "SearchWiki": {
                List<JSONObject> found = new ArrayList<JSONObject>();
                JSONArray all = data.getJSONArray("wikis");
                for (int i = 0; i < all.length(); i++) {
                    if (matches(all.getJSONObject(i), p)) {
                        found.add(all.getJSONObject(i));
                    }
                }
                int page = p.optInt("page", 1);
                int size = p.optInt("pagesize", Math.max(found.size(), 1));
                if (page > 1 && (page - 1) * size >= found.size()) {
                    return failure(3, "没有更多了");
                }
                return wikis(found, page, size);
            }
            case "GetWiki": {
                JSONObject w = find("wikis", p.getString("wikiId"));
                if (w == null) {
                    return failure(2, "没有这个节目");
                }
                JSONArray actors = new JSONArray();
                for (String id : strings(w, "actors")) {
                    actors.put(actor(find("actors", id)));
                }
                JSONArray channels = new JSONArray();
                for (String code : strings(w, "channels")) {
                    channels.put(channel(new JSONObject(), code));
                }
                JSONArray related = new JSONArray();
                for (String id : strings(w, "related")) {
                    related.put(wiki(find("wikis", id)));
                }
                return new JSONObject().put("wiki", wiki(w)).put("actorInfo", actors)
                        .put("backChannelList", channels).put("backRecommends", related);
            }
            case "GetActorById": {
                JSONObject a = find("actors", p.getString("id"));
                if (a == null) {
                    return failure(2, "没有这个演员");
                }
                return new JSONObject().put("actorInfo", actor(a));
            }
            case "GetPrograms": {
                List<JSONObject> found = new ArrayList<JSONObject>();
                JSONArray all = data.getJSONArray("programs");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject o = all.getJSONObject(i);
                    if (o.getString("wiki").equals(p.getString("wikiId"))
                            && o.getString("channel").equals(p.getString("channelCode"))) {
                        found.add(o);
                    }
                }
                Collections.sort(found, (a, b) -> a.optString("startTime").compareTo(b.optString("startTime")));
                int size = p.getInt("pagesize");
                JSONArray page = new JSONArray();
                for (int i = (p.optInt("page", 1) - 1) * size, n = 0; i < found.size() && n < size; i++, n++) {
                    JSONObject o = found.get(i);
                    page.put(channel(new JSONObject().put("title", o.getString("title"))
                            .put("startTime", o.getString("startTime"))
                            .put("endTime", o.getString("endTime")), o.getString("channel")));
                }
                return new JSONObject().put("total", found.size()).put("programs", page);
            }
            default:
                return failure(1, "unknown action " + action);
        }
    }

    /** Whether wiki {@code w} answers the filters that {@code p} names. */
    private static boolean matches(JSONObject w, JSONObject p) throws JSONException {
        JSONObject info = w.getJSONObject("info");
        return (!p.has("tag") || strings(w, "tags").contains(p.getString("tag")))
                && (!p.has("child_tag") || strings(w, "tags").contains(p.getString("child_tag")))
                && (!p.has("director") || strings(info, "director").contains(p.getString("director")))
                && (!p.has("writer") || strings(info, "writer").contains(p.getString("writer")))
                && (!p.has("starring") || strings(info, "starring").contains(p.getString("starring")))
                && (!p.has("actorId") || strings(w, "actors").contains(p.getString("actorId"))
                        || strings(info, "starring").contains(p.optString("actorName")))
                && (!p.has("wikiName") || w.getString("title").toLowerCase()
                        .contains(p.getString("wikiName").trim().toLowerCase()));
    }

    private static List<String> strings(JSONObject o, String key) throws JSONException {
        List<String> list = new ArrayList<String>();
        JSONArray array = o.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    private JSONObject find(String kind, String id) throws JSONException {
        JSONArray all = data.getJSONArray(kind);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject wikis(List<JSONObject> found, int page, int size) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            list.put(new JSONObject().put("wiki", wiki(found.get(i))));
        }
        return new JSONObject().put("total", found.size()).put("wikis", list);
    }

    private JSONObject wiki(JSONObject w) throws JSONException {
        String[] sizes = {"MIN", "NORMAL", "LARGE"};
        JSONArray poster = new JSONArray();
        List<String> names = strings(w, "poster");
        for (int i = 0; i < names.size(); i++) {
            poster.put(new JSONObject().put("url", img + names.get(i)).put("type", sizes[i]));
        }
        JSONArray screens = new JSONArray();
        for (String name : strings(w, "screens")) {
            screens.put(new JSONObject().put("url", img + name).put("type", "NORMAL"));
        }
        return new JSONObject().put("id", w.getString("id")).put("title", w.getString("title"))
                .put("desc", w.getString("desc")).put("tags", w.getJSONArray("tags"))
                .put("info", w.getJSONObject("info")).put("poster", poster).put("screens", screens);
    }

    private JSONObject actor(JSONObject a) throws JSONException {
        return new JSONObject(a.toString()).put("cover", img + a.getString("cover"));
    }

    /** {@code o} with the id, code and name of the channel {@code code}. */
    private JSONObject channel(JSONObject o, String code) throws JSONException {
        JSONArray all = data.getJSONArray("channels");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getString("code").equals(code)) {
                o.put("channelId", c.getString("id")).put("channelName", c.getString("name"));
            }
        }
        return o.put("channelCode", code);
    }
}
