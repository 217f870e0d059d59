/*
 * Stands in for the operator's OTT portal server, which can't be had here. It answers every portal
 * request the app sends, GET /ott/portal?req=<request class>&<field>=<value>..., with HTTP 200 and
 * {"DataArea": {"responseCode": ..., ...}}. Users register and log in through the time-stamp
 * handshake (the logon password is MD5(time stamp + stored password)); their favourites, orders,
 * ratings, recommendations, reservations, messages and play records are kept in memory. Nodes,
 * films, products, hot words, hot news and live channels come from stubs/data/portal.json, with
 * search, filters, sorting and paging done here; programme guides are laid out over the days asked
 * for, so around now there are past, current and future programmes. Poster, logo and play URLs point
 * back at this server: /img/* serves one placeholder PNG, /play/* an empty playlist. It is the
 * billing side too and takes no payment: every order is refused as unpaid and records nothing, so
 * a user is entitled to free products alone.
 */
package com.telritec.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

public class PortalServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    /** The fields films can be filtered by; each is a category. */
    private static final String[] CATEGORIES = { "genre", "area", "year" };
    /** Requests that act for a user, named by user_code. */
    private static final Set<String> FOR_USER = new HashSet<>(Arrays.asList("json_logout", "json_user_update",
            "json_user_modify_password", "json_order", "json_order_list", "json_bookmark", "json_bookmark_list",
            "json_rate", "json_recommend", "json_play_record", "json_play_record_list", "json_message_list",
            "json_message", "json_reserve", "json_reserve_list"));

    private final HttpServer http;
    private final String base;
    private final JSONObject data;
    private final byte[] png;
    private final Map<String, JSONObject> films = new LinkedHashMap<>();
    private final Map<String, JSONObject> products = new HashMap<>();
    private final Map<String, JSONObject> channels = new LinkedHashMap<>();
    /** The EPG stand-in's channels (stubs/data/epg.json), free ones of this operator too: their programmes play back here. */
    private final Map<String, JSONObject> epgChannels = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> codes = new HashMap<>();
    /** The logon time stamps issued to each user name and not used yet (the app may log a user in twice at once); a logon uses one up. */
    private final Map<String, List<String>> times = new HashMap<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final Map<String, Set<String>> recommends = new HashMap<>();
    /** How often each word was searched with a result, starting from the data's hot words. */
    private final Map<String, Integer> searches = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1;

    private static class User {
        String code, name, password, sex, nick, email, logo, question, answer, deviceId;
        final List<JSONObject> bookmarks = new ArrayList<>(), orders = new ArrayList<>(),
                reserves = new ArrayList<>(), messages = new ArrayList<>();
        /** Resume points by film, the latest played last. */
        final Map<String, Integer> plays = new LinkedHashMap<>();
        final Map<String, Integer> ratings = new HashMap<>();
    }

    /** Listens on 127.0.0.1:port (0: a free port), with the data of stubs/data in the working directory. */
    public static PortalServer start(int port) throws Exception {
        return new PortalServer(port);
    }

    public static void main(String[] args) throws Exception {
        PortalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("portal at 127.0.0.1:" + server.getPort());
    }

    private PortalServer(int port) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/portal.json")), StandardCharsets.UTF_8));
        png = Files.readAllBytes(Paths.get("stubs/data/placeholder.png"));
        for (JSONObject f : list(data.getJSONArray("films"))) {
            films.put(f.getString("assetId"), f);
            hits.put(f.getString("assetId"), f.optInt("hits"));
        }
        for (JSONObject p : list(data.getJSONArray("products"))) {
            products.put(p.getString("poId"), p);
        }
        for (JSONObject c : list(data.getJSONArray("channels"))) {
            channels.put(c.getString("channelCode"), c);
        }
        JSONObject epg = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/epg.json")), StandardCharsets.UTF_8));
        for (JSONObject c : list(epg.getJSONArray("channels"))) {
            epgChannels.put(c.getString("code"), new JSONObject().put("channelCode", c.getString("code")).put("poId", "free"));
        }
        JSONObject words = data.getJSONObject("hotWords");
        for (Iterator<String> i = words.keys(); i.hasNext();) {
            String word = i.next();
            searches.put(word, words.getInt(word));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + getPort();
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
        String path = ex.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] body;
        try {
            if (path.startsWith("/img/")) {
                type = "image/png";
                body = png;
            } else if (path.startsWith("/play/")) {
                type = "application/vnd.apple.mpegurl";
                body = "#EXTM3U\n#EXT-X-ENDLIST\n".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/ott/portal")) {
                Map<String, String> q = new HashMap<>();
                for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                JSONObject area;
                synchronized (this) {
                    area = answer(q.get("req"), q);
                }
                body = new JSONObject().put("DataArea", area).toString().getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                body = new byte[0];
            }
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private JSONObject answer(String req, Map<String, String> q) throws Exception {
        User u = codes.get(q.get("user_code"));
        if (FOR_USER.contains(req) && u == null) {
            return noUser();
        }
        JSONObject film = films.get(q.get("asset_id"));
        switch (req) {
        case "json_asg_info":
            return ok().put("asgAddr", "127.0.0.1:" + getPort()).put("movieRootId", asg("movieRootId"))
                    .put("livetvRootId", asg("livetvRootId")).put("Reserved", asg("Reserved"));
        case "json_user_register":
            return register(q);
        case "json_get_logon_time": {
            User n = users.get(q.get("user_name"));
            if (n == null) {
                return noUser();
            }
            String time = LocalDateTime.now().format(DAY) + System.nanoTime();
            times.computeIfAbsent(n.name, k -> new ArrayList<>()).add(time);
            return ok().put("time", time);
        }
        case "json_user_logon": {
            User n = users.get(q.get("user_name"));
            if (n == null) {
                return noUser();
            }
            String time = null;
            for (String t : times.getOrDefault(n.name, new ArrayList<>())) {
                time = md5(t + n.password).equals(q.get("password")) ? t : time;
            }
            if (time == null) {
                return code(34047001, "wrong user name or password");
            }
            times.get(n.name).remove(time);
            JSONObject info = new JSONObject().put("userCode", n.code).put("userName", n.name).put("gender", n.sex)
                    .put("nickName", n.nick).put("email", n.email).put("logoUrl", n.logo);
            return ok().put("deviceId", n.deviceId).put("userInfo", info);
        }
        case "json_logout":
            return ok();
        case "json_user_update":
            u.email = q.getOrDefault("email", u.email);
            u.nick = q.getOrDefault("nick_name", u.nick);
            u.logo = q.getOrDefault("logo", u.logo);
            return ok();
        case "json_user_modify_password":
            if (!u.password.equals(q.get("old_password")) || empty(q.get("new_password"))) {
                return code(34047001, "wrong password");
            }
            u.password = q.get("new_password");
            return ok();
        case "json_user_reset_password": {
            User n = users.get(q.get("user_name"));
            if (n == null) {
                return noUser();
            }
            if (!n.question.equals(q.get("security_question")) || !n.answer.equals(q.get("security_answer"))) {
                return code(34047001, "wrong answer to the question");
            }
            String init = String.format("%06d", random.nextInt(1000000));
            n.password = md5(init);
            return ok().put("initPassword", init);
        }
        case "json_auth_prod": {
            String po = q.get("po_id");
            if (empty(po) && channels.containsKey(q.get("channel_code"))) {
                po = channels.get(q.get("channel_code")).optString("poId");
            }
            if (!empty(po) && !products.containsKey(po)) {
                return code(404, "no such product");
            }
            return ok().put("subFlag", entitled(u, po) ? 0 : 1);
        }
        case "json_order":
            return code(402, "the order is not paid: this portal takes no payment");
        case "json_order_list":
            return ok().put("listOfOrder", new JSONArray(u.orders));
        case "json_bookmark":
            if ("delete".equals(q.get("type"))) {
                for (Iterator<JSONObject> i = u.bookmarks.iterator(); i.hasNext();) {
                    if (String.valueOf(i.next().getInt("id")).equals(q.get("id"))) {
                        i.remove();
                        return ok();
                    }
                }
                return code(404, "no such favourite");
            }
            if (film == null) {
                return noFilm();
            }
            if (bookmarks(u, film.getString("assetId")).isEmpty()) {
                u.bookmarks.add(new JSONObject().put("id", nextId++).put("movieInfo", film(film)));
            }
            return ok();
        case "json_bookmark_list":
            return ok().put("listOfBookmark", new JSONArray(bookmarks(u, q.get("asset_id"))));
        case "json_rate": {
            int score = Integer.parseInt(q.get("score"));
            if (film == null) {
                return noFilm();
            }
            u.ratings.put(film.getString("assetId"), score);
            return ok();
        }
        case "json_recommend":
            if (film == null) {
                return noFilm();
            }
            recommends.computeIfAbsent(film.getString("assetId"), k -> new HashSet<>()).add(u.code);
            return ok();
        case "json_play_record":
            if (film == null) {
                return noFilm();
            }
            u.plays.remove(film.getString("assetId"));
            u.plays.put(film.getString("assetId"), Integer.parseInt(q.get("resume_point")));
            hits.merge(film.getString("assetId"), 1, Integer::sum);
            return ok();
        case "json_play_record_list": {
            JSONArray played = new JSONArray();
            List<String> ids = new ArrayList<>(u.plays.keySet());
            Collections.reverse(ids);
            for (String id : ids) {
                played.put(film(films.get(id)).put("playInfo", new JSONObject().put("resumePoint", u.plays.get(id))));
            }
            return ok().put("listOfMovie", played);
        }
        case "json_message_list":
            return ok().put("listOfMessage", new JSONArray(u.messages));
        case "json_message":
            for (JSONObject m : u.messages) {
                if (String.valueOf(m.getInt("id")).equals(q.get("id"))) {
                    if ("delete".equals(q.get("type"))) {
                        u.messages.remove(m);
                        return ok();
                    }
                    return new JSONObject(m.toString()).put("responseCode", 200);
                }
            }
            return code(404, "no such message");
        case "json_reserve_list":
            u.reserves.sort(Comparator.comparing(r -> r.optJSONObject("epgAttribute").optString("beginTime")));
            return ok().put("listOfReserve", new JSONArray(u.reserves));
        case "json_reserve":
            return reserve(u, q);
        case "json_channel_list": {
            JSONArray list = new JSONArray();
            if (asg("livetvRootId").equals(q.get("node_id"))) {
                for (JSONObject c : channels.values()) {
                    list.put(new JSONObject().put("channelCode", c.getString("channelCode")).put("name", c.getString("name"))
                            .put("logo", logo(c)).put("channelType", c.getInt("channelType")).put("poId", c.getString("poId")));
                }
            }
            return ok().put("listOfChannel", list);
        }
        case "json_channel_epg": {
            JSONObject c = channels.get(q.get("channel_code"));
            if (c == null) {
                return code(404, "no such channel");
            }
            return ok().put("listOfEpg", new JSONArray(guide(c, LocalDate.parse(q.get("date")))));
        }
        case "json_play_channel": {
            JSONObject c = channels.getOrDefault(q.get("channel_code"), epgChannels.get(q.get("channel_code")));
            if (c == null) {
                return code(404, "no such channel");
            }
            if (!entitled(u, c.getString("poId"))) {
                return code(403, "the channel is not ordered");
            }
            String url = base + "/play/" + c.getString("channelCode") + ".m3u8";
            if (q.get("start_time") != null) {
                url += "?start=" + URLEncoder.encode(q.get("start_time"), "UTF-8");
                if (q.get("end_time") != null) {
                    url += "&end=" + URLEncoder.encode(q.get("end_time"), "UTF-8");
                }
            }
            return ok().put("playUrl", url);
        }
        case "json_play_movie": {
            String[] ids = String.valueOf(q.get("asset_id")).split("_");
            JSONObject f = films.get(ids[0]);
            if (f == null || ids.length > 1 && (f.optInt("packageType") != 2 || Integer.parseInt(ids[1]) > f.optInt("count"))) {
                return noFilm();
            }
            if (!entitled(u, f.optString("poId"))) {
                return code(403, "the film is not ordered");
            }
            return ok().put("playUrl", base + "/play/" + q.get("asset_id") + ".m3u8");
        }
        case "json_node_list": {
            int count = Integer.parseInt(q.get("entry_count"));
            JSONArray nodes = new JSONArray();
            for (JSONObject node : children(q.get("node_id"))) {
                List<JSONObject> entries = sort(under(node.getString("id")), "new");
                nodes.put(node(node, count < 0 ? entries : entries.subList(0, Math.min(count, entries.size()))));
            }
            return ok().put("listOfNode", nodes);
        }
        case "json_recommend_list": {
            JSONArray entries = new JSONArray();
            for (JSONObject node : list(data.getJSONArray("nodes"))) {
                if (node.getString("id").equals(q.get("node_id")) && node.has("recommend")) {
                    JSONArray ids = node.getJSONArray("recommend");
                    for (int i = 0; i < ids.length(); i++) {
                        entries.put(film(films.get(ids.getString(i))));
                    }
                }
            }
            return ok().put("listOfNode", entries);
        }
        case "json_movie_list": {
            List<JSONObject> found = matching(under(q.get("node_id")), q.get("keyword"));
            String related = q.get("asset_id");
            if (related != null) {
                if (film == null) {
                    return noFilm();
                }
                List<String> genres = values(film, "genre");
                found.removeIf(f -> f == film || Collections.disjoint(genres, values(f, "genre")));
            }
            for (String category : CATEGORIES) {
                String condition = q.get(category);
                if (condition != null) {
                    found.removeIf(f -> !values(f, category).contains(condition));
                }
            }
            return ok().put("listOfMovie", films(page(sort(found, q.get("sort")), q)));
        }
        case "json_category_list": {
            JSONArray categories = new JSONArray();
            for (String category : CATEGORIES) {
                Set<String> names = new TreeSet<>();
                for (JSONObject f : under(q.get("node_id"))) {
                    names.addAll(values(f, category));
                }
                JSONArray conditions = new JSONArray().put(new JSONObject().put("conditionName", data.getString("allCondition")));
                for (String name : names) {
                    conditions.put(new JSONObject().put("conditionName", name));
                }
                categories.put(new JSONObject().put("categoryId", category).put("categoryListOfCondition", conditions));
            }
            return ok().put("listOfCategory", categories);
        }
        case "json_search_columns": {
            String word = q.get("keyword");
            JSONArray columns = new JSONArray();
            for (JSONObject node : children(q.get("node_id"))) {
                columns.put(new JSONObject().put("nodeId", node.getInt("id")).put("name", node.getString("name"))
                        .put("movieCount", matching(under(node.getString("id")), word).size()));
            }
            int all = matching(under(q.get("node_id")), word).size();
            if (all > 0) {
                searches.merge(word, 1, Integer::sum);
            }
            return ok().put("allCount", all).put("listOfColumn", columns);
        }
        case "json_hot_words": {
            List<String> words = new ArrayList<>(searches.keySet());
            words.sort((a, b) -> searches.get(b) - searches.get(a));
            return ok().put("listOfHotWord", new JSONArray(words.subList(0, Math.min(10, words.size()))));
        }
        case "json_hot_plays": {
            JSONArray nodes = new JSONArray();
            for (JSONObject node : children(q.get("node_id"))) {
                List<JSONObject> hot = page(sort(under(node.getString("id")), "hot"), q);
                if (!hot.isEmpty()) {
                    nodes.put(new JSONObject().put("name", node.getString("name")).put("listOfMovie", films(hot)));
                }
            }
            return ok().put("listOfNode", nodes);
        }
        case "json_hot_msg": {
            int count = Integer.parseInt(q.get("entry_count"));
            JSONArray nodes = new JSONArray();
            for (JSONObject news : list(data.getJSONArray("news"))) {
                List<JSONObject> entries = new ArrayList<>();
                for (JSONObject e : list(news.getJSONArray("entries"))) {
                    JSONObject entry = new JSONObject(e.has("assetId") ? films.get(e.getString("assetId")).toString() : "{}");
                    for (Iterator<String> i = e.keys(); i.hasNext();) {
                        String key = i.next();
                        entry.put(key, e.get(key));
                    }
                    entries.add(entry);
                }
                nodes.put(node(news, count < 0 ? entries : entries.subList(0, Math.min(count, entries.size()))));
            }
            return ok().put("listOfNode", nodes);
        }
        default:
            return code(404, "unknown request " + req);
        }
    }

    private JSONObject register(Map<String, String> q) throws Exception {
        String name = q.get("user_name");
        if (empty(name) || empty(q.get("password"))) {
            return code(500, "a user name and a password are needed");
        }
        if (users.containsKey(name)) {
            return code(34117201, "the user exists");
        }
        User n = new User();
        n.code = "U" + nextId++;
        n.deviceId = "D" + nextId++;
        n.name = name;
        n.password = q.get("password");
        n.sex = q.getOrDefault("sex", "1");
        n.nick = q.get("nick_name");
        n.email = q.get("email");
        n.question = q.getOrDefault("security_question", "");
        n.answer = q.getOrDefault("security_answer", "");
        for (JSONObject m : list(data.getJSONArray("messages"))) {
            n.messages.add(new JSONObject(m.toString()).put("id", nextId++).put("msgTime", LocalDateTime.now().format(TIME)));
        }
        users.put(name, n);
        codes.put(n.code, n);
        return ok().put("deviceId", n.deviceId);
    }

    private JSONObject reserve(User u, Map<String, String> q) throws Exception {
        String channel = q.get("channel_code"), epgId = q.get("epg_id");
        JSONObject kept = null;
        for (JSONObject r : u.reserves) {
            if (r.getString("channelCode").equals(channel) && r.getJSONObject("epgAttribute").getString("epgId").equals(epgId)) {
                kept = r;
            }
        }
        if ("delete".equals(q.get("type"))) {
            return u.reserves.remove(kept) ? ok() : code(404, "no such reservation");
        }
        JSONObject c = channels.get(channel);
        JSONObject event = null;
        String[] parts = String.valueOf(epgId).split("_");
        if (c != null && parts.length == 3) {
            for (JSONObject e : guide(c, LocalDate.parse(parts[1], DAY))) {
                if (e.getString("epgId").equals(epgId)) {
                    event = e;
                }
            }
        }
        if (event == null) {
            return code(404, "no such programme");
        }
        if (kept == null) {
            u.reserves.add(new JSONObject().put("channelCode", channel).put("channelName", c.getString("name"))
                    .put("logo", logo(c)).put("epgAttribute", event));
        }
        return ok();
    }

    /** The programmes of a channel on a day, one after another from midnight in the data's order. */
    private List<JSONObject> guide(JSONObject c, LocalDate day) throws Exception {
        JSONArray shows = c.getJSONArray("programmes");
        List<JSONObject> guide = new ArrayList<>();
        LocalDateTime t = day.atStartOfDay(), end = t.plusDays(1);
        for (int i = 0; t.isBefore(end); i++) {
            JSONObject show = shows.getJSONObject(i % shows.length());
            LocalDateTime next = t.plusMinutes(show.getInt("minutes"));
            String id = c.getString("channelCode") + "_" + day.format(DAY) + "_" + i;
            guide.add(new JSONObject().put("epgId", id).put("eventName", show.getString("name"))
                    .put("beginTime", t.format(TIME)).put("endTime", (next.isAfter(end) ? end : next).format(TIME))
                    .put("eventPoster", base + "/img/" + id + ".png"));
            t = next;
        }
        return guide;
    }

    /** A film as the app gets it: with its posters, its product's price and type, and its episodes. */
    private JSONObject film(JSONObject f) throws Exception {
        JSONObject out = new JSONObject(f.toString());
        String id = f.getString("assetId");
        out.put("posterUrl", base + "/img/" + id + ".png;" + base + "/img/" + id + "-wide.png")
                .put("posterSpec", "270*369;369*270").put("hits", hits.get(id));
        JSONObject po = products.get(f.optString("poId"));
        if (po != null) {
            out.put("price", po.getString("price")).put("poType", po.getInt("poType"));
        }
        if (f.optInt("packageType") == 2) {
            JSONArray episodes = new JSONArray();
            for (int i = 1; i <= f.optInt("count"); i++) {
                episodes.put(new JSONObject().put("assetId", id + "_" + i).put("titleBrief", f.getString("titleBrief") + " " + i)
                        .put("posterUrl", base + "/img/" + id + ".png"));
            }
            out.put("listOfMovie", episodes);
        }
        return out;
    }

    private JSONArray films(List<JSONObject> list) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject f : list) {
            out.put(film(f));
        }
        return out;
    }

    private JSONObject node(JSONObject node, List<JSONObject> entries) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject e : entries) {
            list.put(e.has("nodes") ? film(e) : e);
        }
        return new JSONObject().put("id", node.getInt("id")).put("name", node.getString("name"))
                .put("entryCount", entries.size()).put("listOfEntry", list);
    }

    private List<JSONObject> children(String nodeId) throws Exception {
        List<JSONObject> children = new ArrayList<>();
        for (JSONObject node : list(data.getJSONArray("nodes"))) {
            if (node.optString("parent").equals(nodeId)) {
                children.add(node);
            }
        }
        return children;
    }

    /** The films placed on a node or below it, all films when no node is named. */
    private List<JSONObject> under(String nodeId) throws Exception {
        Set<String> ids = new HashSet<>(Collections.singleton(nodeId));
        for (int size = 0; size != ids.size();) {
            size = ids.size();
            for (JSONObject node : list(data.getJSONArray("nodes"))) {
                if (ids.contains(node.optString("parent"))) {
                    ids.add(node.getString("id"));
                }
            }
        }
        List<JSONObject> under = new ArrayList<>();
        for (JSONObject f : films.values()) {
            JSONArray nodes = f.getJSONArray("nodes");
            for (int i = 0; i < nodes.length(); i++) {
                if (empty(nodeId) || ids.contains(nodes.getString(i))) {
                    under.add(f);
                    break;
                }
            }
        }
        return under;
    }

    private List<JSONObject> matching(List<JSONObject> list, String word) {
        if (word != null) {
            String w = word.toLowerCase();
            list.removeIf(f -> !(f.optString("titleBrief") + "\n" + f.optString("titleFull") + "\n" + f.optString("actors")
                    + "\n" + f.optString("directors")).toLowerCase().contains(w));
        }
        return list;
    }

    /** new: latest online first; hot: most played first; pop: most recommended, then best graded, first. */
    private List<JSONObject> sort(List<JSONObject> list, String sort) {
        if ("new".equals(sort)) {
            list.sort(Comparator.comparing((JSONObject f) -> f.optString("onlineDate")).reversed());
        } else if ("hot".equals(sort)) {
            list.sort(Comparator.comparing((JSONObject f) -> hits.get(f.optString("assetId"))).reversed());
        } else if ("pop".equals(sort)) {
            list.sort(Comparator.comparing((JSONObject f) -> recommends.getOrDefault(f.optString("assetId"), Collections.emptySet()).size())
                    .thenComparing(f -> f.optDouble("grade")).reversed());
        }
        return list;
    }

    private static List<JSONObject> page(List<JSONObject> list, Map<String, String> q) {
        int size = Integer.parseInt(q.get("page_size"));
        int from = Math.min((Integer.parseInt(q.get("page")) - 1) * size, list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + size, list.size())));
    }

    /** A film's values in a category: its genres are '/'-separated. */
    private static List<String> values(JSONObject f, String category) {
        String value = f.optString(category);
        return category.equals("genre") ? Arrays.asList(value.split("/")) : Collections.singletonList(value);
    }

    private List<JSONObject> bookmarks(User u, String assetId) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : u.bookmarks) {
            if (assetId == null || b.getJSONObject("movieInfo").getString("assetId").equals(assetId)) {
                list.add(b);
            }
        }
        return list;
    }

    /** Free products, and those in the user's orders (none here: orders are refused); no product means free. */
    private boolean entitled(User u, String poId) throws Exception {
        JSONObject po = products.get(poId);
        if (po == null || po.getInt("poType") == 2 || Double.parseDouble(po.getString("price")) == 0) {
            return true;
        }
        for (JSONObject order : u == null ? Collections.<JSONObject>emptyList() : u.orders) {
            if (order.getJSONObject("poInfo").getString("poId").equals(poId)) {
                return true;
            }
        }
        return false;
    }

    private String logo(JSONObject c) throws Exception {
        return base + "/img/logo_" + c.getString("channelCode") + ".png";
    }

    private String asg(String key) throws Exception {
        return data.getJSONObject("asg").getString(key);
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("responseCode", 200);
    }

    private static JSONObject code(int code, String message) throws Exception {
        return new JSONObject().put("responseCode", code).put("message", message);
    }

    private static JSONObject noUser() throws Exception {
        return code(34047002, "no such user");
    }

    private static JSONObject noFilm() throws Exception {
        return code(404, "no such film");
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
