/*
 * Stand-in (development server): the backend's data and rules. It loads the data set of
 * data/*.json ("{base}" in a file becomes the server's own URL), keeps what the app posts in memory
 * (likes, comments, follows, uploads, saved videos, reports, addresses, answers, sessions, push
 * devices) and answers in the shapes the app's parsers read (BaseResponse and its entities).
 */
package com.zaltatro.devserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.Deflater;

final class Backend {
    static final int ERR_SIGN = 20001;
    static final int ERR_TOKEN = 20018;
    static final int ERR_PARAM = 20002;
    static final int ERR_CODE = 20020;
    static final int ERR_PASSWORD = 34182;

    /** One request as the server saw it. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> query;
        final Map<String, String> form;
        final byte[] body;
        String authorization = "";

        Request(String method, String path, Map<String, String> query, Map<String, String> form, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.body = body;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The query, the form fields and a JSON body's members, in that order of precedence. */
        String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            if (form.containsKey(name)) {
                return form.get(name);
            }
            String text = text().trim();
            return text.startsWith("{") ? Json.str(Json.obj(text), name) : "";
        }
    }

    final String base;
    /** host:port of the upload hosts, which initiate hands out as the host for the parts. */
    String uploadHost;
    private final File dir;
    private final SecureRandom random = new SecureRandom();

    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final List<JsonObject> videos = new ArrayList<>();
    private final Map<String, JsonObject> songs = new LinkedHashMap<>();
    private final Map<String, JsonObject> topics = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> questions = new LinkedHashMap<>();
    private final JsonArray categories;
    private final JsonArray messages;
    private final JsonObject config;
    private final JsonObject entry;

    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Long, LinkedHashMap<String, Long>> likes = new HashMap<>();
    private final Map<Long, LinkedHashMap<Long, Long>> follows = new HashMap<>();
    private final Map<String, List<JsonObject>> comments = new HashMap<>();
    private final Map<Long, JsonObject> addresses = new HashMap<>();
    private final Map<Long, Integer> gold = new HashMap<>();
    private final Map<Long, Set<Integer>> answered = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Set<String> uploadAuths = new LinkedHashSet<>();
    private final Map<String, TreeMap<Integer, byte[]>> uploadParts = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> apmPosts = new ArrayList<>();
    private final List<JsonObject> devices = new ArrayList<>();
    private long nextId = 6000;

    Backend(File dir, String base) {
        this.dir = dir;
        this.base = base;
        for (JsonElement e : Json.arr(read("users.json"))) {
            users.put(e.getAsJsonObject().get("kugou_id").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : Json.arr(read("videos.json"))) {
            videos.add(e.getAsJsonObject());
        }
        for (JsonElement e : Json.arr(read("songs.json"))) {
            songs.put(Json.str(e.getAsJsonObject(), "audio_id"), e.getAsJsonObject());
        }
        for (JsonElement e : Json.arr(read("topics.json"))) {
            topics.put(Json.str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : Json.arr(read("questions.json"))) {
            questions.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        categories = Json.arr(read("categories.json"));
        messages = Json.arr(read("messages.json"));
        config = Json.obj(read("config.json"));
        entry = Json.obj(read("entry.json"));
        for (JsonElement e : Json.arr(read("comments.json"))) {
            JsonObject c = e.getAsJsonObject();
            JsonObject author = users.get(Json.num(c, "kugouId"));
            c.addProperty("nickName", Json.str(author, "nick_name"));
            c.addProperty("userLogo", Json.str(author, "img"));
            comments.computeIfAbsent(Json.str(c, "video_id"), k -> new ArrayList<>()).add(c);
            c.remove("video_id");
        }
    }

    private String read(String name) {
        try {
            return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8)
                    .replace("{base}", base);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A file the app uploaded, by the name the upload host gave it; null if none. */
    synchronized byte[] uploadedFile(String name) {
        return files.get(name);
    }

    File mediaFile(String name) {
        File file = new File(new File(dir, "media"), name);
        return !name.contains("..") && file.isFile() ? file : null;
    }

    synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    synchronized String handle(Request req) {
        String p = req.path;
        switch (p) {
            case "/v2/appconfig/index":
                return appConfig(req);
            case "/v3/send_mobile_code":
            case "/v1/check_mobile_code":
            case "/v7/login_by_pwd":
            case "/v4/login_by_verifycode":
            case "/check":
            case "/get_bind":
                return account(req);
            case "/v2/post":
            case "/v2/gen":
                return apm(req);
            case "/v1/report/device": {
                if (!Signatures.checkDevice(req.query, req.text())) {
                    return Json.fail(ERR_SIGN, "sign mismatch");
                }
                JsonObject device = Json.obj(req.text());
                req.query.forEach(device::addProperty);
                devices.add(device);
                return Json.ok(null);
            }
            case "/multipart/initiate":
            case "/multipart/upload":
            case "/multipart/query/partnumber":
            case "/multipart/complete":
            case "/upload":
                return upload(req);
            default:
                break;
        }
        if (p.startsWith("/v1/")) {
            return api(req);
        }
        if (p.contains("/mfx")) {
            return Json.coded(mfx(req));
        }
        return null;
    }

    // ---- the signed API (SignedApiClient, ServiceLocator's *Api interfaces) ----

    /** The user the request is signed in as: 0 for none, -1 for a user id whose token is wrong. */
    private long caller(String userId, String token) {
        if (userId == null || userId.isEmpty() || userId.equals("0")) {
            return 0;
        }
        Long owner = tokens.get(token);
        return owner != null && String.valueOf(owner).equals(userId) ? owner : -1;
    }

    private String api(Request req) {
        if (!Signatures.checkApi(req.query, req.text())) {
            return Json.fail(ERR_SIGN, "signature mismatch");
        }
        long me = caller(req.query.get("kugou_id"), req.query.get("token"));
        if (me < 0) {
            return Json.fail(ERR_TOKEN, "login expired");
        }
        JsonObject body = Json.obj(req.text());
        String p = req.path;
        if (p.startsWith("/v1/question/")) {
            return question(p, req, body, me);
        }
        if (p.startsWith("/v1/school/")) {
            return school(p, req);
        }
        switch (p) {
            case "/v1/video/category":
                return Json.ok(categoryList());
            case "/v1/video/second":
                return Json.ok(subCategories(Json.num(toObj(req.query), "cid")));
            case "/v1/video/recommend_list":
                return Json.ok(page(videos, req, me));
            case "/v1/video/category_list":
                return Json.ok(page(byCategory(req.param("cid"), req.param("sid")), req, me));
            case "/v1/video/follow_videos":
                return Json.ok(page(byFollowed(me), req, me));
            case "/v1/video/user_video":
                return Json.ok(page(byUser(Json.num(toObj(req.query), "userid")), req, me));
            case "/v1/video/favorite_video":
                return Json.ok(page(likedBy(userParam(req, me)), req, me));
            case "/v1/video/video_info": {
                JsonObject v = video(req.param("video_id"));
                return v == null ? Json.fail(ERR_PARAM, "no such video") : Json.ok(opus(v, me));
            }
            case "/v1/video/is_likes": {
                JsonObject map = new JsonObject();
                for (String id : req.param("video_ids").isEmpty() ? req.param("ids").split(",") : req.param("video_ids").split(",")) {
                    if (!id.isEmpty()) {
                        map.addProperty(id, likes.getOrDefault(me, new LinkedHashMap<>()).containsKey(id));
                    }
                }
                return Json.ok(map);
            }
            case "/v1/video/has_new_follow_video": {
                JsonObject o = new JsonObject();
                o.addProperty("has_new", !byFollowed(me).isEmpty());
                return Json.ok(o);
            }
            case "/v1/video/view_report": {
                JsonObject v = video(Json.str(body, "video_id"));
                if (v != null) {
                    v.addProperty("views", Json.num(v, "views") + 1);
                }
                return Json.ok(null);
            }
            case "/v1/user/info": {
                JsonObject u = users.get(Json.num(toObj(req.query), "userid"));
                return u == null ? Json.fail(ERR_PARAM, "no such user") : Json.ok(userInfo(u, me, false));
            }
            case "/v1/user/login": {
                long id = Json.num(body, "kugou_id");
                Long owner = tokens.get(Json.str(body, "token"));
                if (owner == null || owner != id) {
                    return Json.fail(ERR_TOKEN, "login expired");
                }
                return Json.ok(userInfo(users.get(id), id, true));
            }
            case "/v1/user/new_msg_num": {
                JsonObject o = new JsonObject();
                o.addProperty("system", messages.size());
                o.addProperty("like", me == 0 ? 0 : likesOfUser(me));
                o.addProperty("total", messages.size() + (me == 0 ? 0 : likesOfUser(me)));
                o.addProperty("has_new", o.get("total").getAsInt() > 0);
                return Json.ok(o);
            }
            case "/v1/user/my_system_msg":
                return Json.ok(messages);
            case "/v1/user/my_likes":
                return Json.ok(likeList(userParam(req, me), req));
            case "/v1/user/my_fans":
                return Json.ok(fanList(userParam(req, me), req, true));
            case "/v1/user/my_follow":
                return Json.ok(fanList(userParam(req, me), req, false));
            case "/v1/user/get_address": {
                JsonObject a = addresses.get(me);
                JsonObject o = a == null ? new JsonObject() : a.deepCopy();
                o.addProperty("has", a == null ? 0 : 1);
                return me == 0 ? Json.fail(ERR_TOKEN, "please log in") : Json.ok(o);
            }
            case "/v1/task/user_schedule":
                return me == 0 ? Json.fail(ERR_TOKEN, "please log in") : Json.ok(schedule(me));
            case "/v1/search/search_video":
            case "/v1/search/search_user":
            case "/v1/search/search_complex":
                return Json.ok(search(req, me));
            default:
                break;
        }
        if (me == 0) {
            return Json.fail(ERR_TOKEN, "please log in");
        }
        switch (p) {
            case "/v1/video/like": {
                JsonObject v = video(Json.str(body, "video_id"));
                if (v == null) {
                    return Json.fail(ERR_PARAM, "no such video");
                }
                like(me, Json.str(v, "id"), !"0".equals(Json.str(body, "flag")));
                return Json.ok(null);
            }
            case "/v1/user/follow":
            case "/v1/user/unfollow": {
                long other = Json.num(body, "userid");
                if (!users.containsKey(other) || other == me) {
                    return Json.fail(ERR_PARAM, "no such user");
                }
                if (p.endsWith("/follow")) {
                    follows.computeIfAbsent(me, k -> new LinkedHashMap<>()).put(other, now());
                } else if (follows.containsKey(me)) {
                    follows.get(me).remove(other);
                }
                return Json.ok(null);
            }
            case "/v1/user/update_info": {
                JsonObject fields = body.has("update_fields") ? body.getAsJsonObject("update_fields") : new JsonObject();
                for (String key : new String[]{"nick_name", "img", "sex", "age", "city", "sign"}) {
                    if (fields.has(key)) {
                        users.get(me).add(key, fields.get(key));
                    }
                }
                return Json.ok(null);
            }
            case "/v1/user/address": {
                JsonObject a = new JsonObject();
                for (String key : new String[]{"name", "phone", "address"}) {
                    a.addProperty(key, Json.str(body, key));
                }
                addresses.put(me, a);
                return Json.ok(null);
            }
            case "/v1/report/report_user":
            case "/v1/report/suggestion": {
                JsonObject r = body.deepCopy();
                r.addProperty("from", me);
                r.addProperty("kind", p.substring(p.lastIndexOf('/') + 1));
                reports.add(r);
                return Json.ok(null);
            }
            case "/v1/video/delete": {
                JsonObject v = video(Json.str(body, "video_id"));
                if (v == null || Json.num(v, "kugou_id") != me) {
                    return Json.fail(ERR_PARAM, "not your video");
                }
                videos.remove(v);
                return Json.ok(null);
            }
            case "/v1/video/authorization": {
                String auth = "dev-" + Long.toHexString(random.nextLong()) + "-" + me;
                uploadAuths.add(auth);
                JsonObject o = new JsonObject();
                o.addProperty("authorization", auth);
                return Json.ok(o);
            }
            case "/v1/video/save":
                return saveVideo(body, me);
            default:
                return null;
        }
    }

    private static JsonObject toObj(Map<String, String> map) {
        JsonObject o = new JsonObject();
        map.forEach(o::addProperty);
        return o;
    }

    private long userParam(Request req, long me) {
        String id = req.param("userid");
        return id.isEmpty() ? me : Long.parseLong(id);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private JsonObject video(String id) {
        for (JsonObject v : videos) {
            if (Json.str(v, "id").equals(id)) {
                return v;
            }
        }
        return null;
    }

    private List<JsonObject> byCategory(String cid, String sid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : videos) {
            if ((cid.isEmpty() || Json.str(v, "cid").equals(cid)) && (sid.isEmpty() || sid.equals("0") || Json.str(v, "sid").equals(sid))) {
                list.add(v);
            }
        }
        return list;
    }

    private List<JsonObject> byUser(long userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : videos) {
            if (Json.num(v, "kugou_id") == userId) {
                list.add(v);
            }
        }
        return list;
    }

    private List<JsonObject> byFollowed(long me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : videos) {
            if (follows.getOrDefault(me, new LinkedHashMap<>()).containsKey(Json.num(v, "kugou_id"))) {
                list.add(v);
            }
        }
        return list;
    }

    private List<JsonObject> likedBy(long userId) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : likes.getOrDefault(userId, new LinkedHashMap<>()).keySet()) {
            JsonObject v = video(id);
            if (v != null) {
                list.add(v);
            }
        }
        return list;
    }

    private int likesOfUser(long userId) {
        int n = 0;
        for (JsonObject v : byUser(userId)) {
            n += Json.num(v, "likes");
        }
        return n;
    }

    private void like(long me, String videoId, boolean on) {
        LinkedHashMap<String, Long> mine = likes.computeIfAbsent(me, k -> new LinkedHashMap<>());
        JsonObject v = video(videoId);
        if (on && mine.put(videoId, now()) == null) {
            v.addProperty("likes", Json.num(v, "likes") + 1);
        } else if (!on && mine.remove(videoId) != null) {
            v.addProperty("likes", Math.max(0, Json.num(v, "likes") - 1));
        }
    }

    /** A page of the VideoListDataBean shape: page counts from 1, size defaults to 20. */
    private JsonObject page(List<JsonObject> all, Request req, long me) {
        int page = Math.max(1, parseInt(req.param("page"), 1));
        int size = Math.max(1, parseInt(req.param("size").isEmpty() ? req.param("pagesize") : req.param("size"), 20));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        JsonArray list = new JsonArray();
        for (JsonObject v : all.subList(from, to)) {
            list.add(opus(v, me));
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", all.size());
        o.addProperty("hasNext", to < all.size());
        o.add("list", list);
        return o;
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A video in the OpusInfo shape, with the author, song, topic and questions filled in. */
    private JsonObject opus(JsonObject v, long me) {
        JsonObject o = new JsonObject();
        String id = Json.str(v, "id");
        long author = Json.num(v, "kugou_id");
        JsonObject user = users.get(author);
        o.addProperty("id", id);
        o.addProperty("video_id", id);
        o.addProperty("title", Json.str(v, "title"));
        o.addProperty("kugou_id", author);
        o.addProperty("user_id", author);
        o.addProperty("nick_name", user == null ? "" : Json.str(user, "nick_name"));
        o.addProperty("img", v.has("img") ? Json.str(v, "img") : base + "/media/cover.png");
        o.addProperty("gif_cover", base + "/media/cover.png");
        String file = v.has("filename") ? Json.str(v, "filename") : "video/" + id + ".mp4";
        o.addProperty("filename", file);
        JsonArray link = new JsonArray();
        link.add(base + "/media/" + file);
        o.add("link", link);
        o.add("link_264", link);
        o.addProperty("video_url", base + "/media/" + file);
        for (String key : new String[]{"likes", "views", "width", "height", "cid", "sid"}) {
            o.addProperty(key, Json.num(v, key));
        }
        o.addProperty("duration", Json.str(v, "duration"));
        o.addProperty("fans", fansOf(author));
        JsonObject song = songs.get(Json.str(v, "audio_id"));
        o.addProperty("audio_id", Json.str(v, "audio_id"));
        o.addProperty("song", song == null ? "" : Json.str(song, "audio_name"));
        o.addProperty("song_cover", song == null ? "" : Json.str(song, "cover"));
        JsonObject topic = topics.get(Json.str(v, "topic_id"));
        o.addProperty("topic_id", Json.str(v, "topic_id"));
        o.addProperty("topic_title", topic == null ? "" : Json.str(topic, "title"));
        o.addProperty("topic_mark", topic == null ? "" : Json.str(topic, "mark"));
        o.addProperty("islike", likes.getOrDefault(me, new LinkedHashMap<>()).containsKey(id));
        boolean following = follows.getOrDefault(me, new LinkedHashMap<>()).containsKey(author);
        o.addProperty("is_follow", following);
        o.addProperty("isfollow", following);
        o.addProperty("status", 1);
        o.addProperty("check_status", 1);
        JsonArray qs = new JsonArray();
        if (v.has("question_ids")) {
            for (JsonElement q : v.getAsJsonArray("question_ids")) {
                JsonObject question = questions.get(q.getAsInt());
                if (question != null) {
                    qs.add(questionFor(question, me));
                }
            }
        }
        o.add("questions", qs);
        o.addProperty("has_question", qs.size() > 0 ? 1 : 0);
        o.addProperty("comments", comments.getOrDefault(id, new ArrayList<>()).size());
        return o;
    }

    private JsonObject questionFor(JsonObject q, long me) {
        JsonObject o = q.deepCopy();
        o.addProperty("had_answer", answered.getOrDefault(me, new LinkedHashSet<>()).contains(q.get("id").getAsInt()) ? 1 : 0);
        return o;
    }

    private int fansOf(long userId) {
        int n = 0;
        for (LinkedHashMap<Long, Long> f : follows.values()) {
            n += f.containsKey(userId) ? 1 : 0;
        }
        return n;
    }

    /** A user in the LoginUserInfo shape; the token only for the user's own login. */
    private JsonObject userInfo(JsonObject u, long me, boolean withToken) {
        long id = Json.num(u, "kugou_id");
        JsonObject o = new JsonObject();
        o.addProperty("userId", id);
        o.addProperty("kugou_id", id);
        for (String key : new String[]{"nick_name", "img", "city", "sign"}) {
            o.addProperty(key, Json.str(u, key));
        }
        o.addProperty("sex", Json.num(u, "sex"));
        o.addProperty("age", Json.num(u, "age"));
        o.addProperty("fans_num", fansOf(id));
        o.addProperty("follow_num", follows.getOrDefault(id, new LinkedHashMap<>()).size());
        o.addProperty("video_num", byUser(id).size());
        o.addProperty("like_num", likesOfUser(id));
        o.addProperty("favorite_num", likes.getOrDefault(id, new LinkedHashMap<>()).size());
        o.addProperty("total_gold_num", gold.getOrDefault(id, 0));
        o.addProperty("is_follow", follows.getOrDefault(me, new LinkedHashMap<>()).containsKey(id));
        o.addProperty("be_follow", follows.getOrDefault(id, new LinkedHashMap<>()).containsKey(me));
        if (withToken) {
            for (Map.Entry<String, Long> e : tokens.entrySet()) {
                if (e.getValue() == id) {
                    o.addProperty("token", e.getKey());
                }
            }
        }
        return o;
    }

    private JsonObject likeList(long userId, Request req) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Long> e : likes.getOrDefault(userId, new LinkedHashMap<>()).entrySet()) {
            JsonObject v = video(e.getKey());
            if (v != null) {
                JsonObject item = new JsonObject();
                item.add("video", opus(v, userId));
                item.add("user", userInfo(users.get(Json.num(v, "kugou_id")), userId, false));
                item.addProperty("addtime", e.getValue());
                item.addProperty("time", e.getValue());
                list.add(item);
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("hasNext", false);
        return o;
    }

    private JsonObject fanList(long userId, Request req, boolean fans) {
        JsonArray list = new JsonArray();
        if (fans) {
            for (Map.Entry<Long, LinkedHashMap<Long, Long>> e : follows.entrySet()) {
                if (e.getValue().containsKey(userId)) {
                    list.add(fanItem(e.getKey(), e.getValue().get(userId), userId));
                }
            }
        } else {
            for (Map.Entry<Long, Long> e : follows.getOrDefault(userId, new LinkedHashMap<>()).entrySet()) {
                list.add(fanItem(e.getKey(), e.getValue(), userId));
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("count", list.size());
        o.addProperty("hasNext", false);
        return o;
    }

    private JsonObject fanItem(long userId, long time, long me) {
        JsonObject item = new JsonObject();
        JsonObject u = userInfo(users.get(userId), me, false);
        item.add("user", u);
        item.addProperty("addtime", time);
        item.addProperty("letter", Json.str(u, "nick_name").substring(0, 1).toLowerCase());
        return item;
    }

    private JsonObject categoryList() {
        JsonArray list = new JsonArray();
        for (JsonElement e : categories) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.remove("subs");
            c.addProperty("count", byCategory(Json.str(c, "cid"), "").size());
            c.addProperty("second_count", e.getAsJsonObject().getAsJsonArray("subs").size());
            list.add(c);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.add("banner", new JsonArray());
        return o;
    }

    private JsonObject subCategories(long cid) {
        JsonArray list = new JsonArray();
        for (JsonElement e : categories) {
            if (Json.num(e.getAsJsonObject(), "cid") == cid) {
                for (JsonElement s : e.getAsJsonObject().getAsJsonArray("subs")) {
                    JsonObject sub = s.getAsJsonObject().deepCopy();
                    sub.addProperty("cid", cid);
                    sub.addProperty("count", byCategory(String.valueOf(cid), Json.str(sub, "sid")).size());
                    list.add(sub);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.add("banner", new JsonArray());
        return o;
    }

    /** The videos and users whose title or nick name holds the keyword, a page of each. */
    private JsonObject search(Request req, long me) {
        String k = req.param("keyword").toLowerCase();
        List<JsonObject> vs = new ArrayList<>();
        for (JsonObject v : videos) {
            if (!k.isEmpty() && Json.str(v, "title").toLowerCase().contains(k)) {
                vs.add(v);
            }
        }
        JsonArray us = new JsonArray();
        for (JsonObject u : users.values()) {
            if (!k.isEmpty() && Json.str(u, "nick_name").toLowerCase().contains(k)) {
                us.add(userInfo(u, me, false));
            }
        }
        JsonObject o = new JsonObject();
        o.add("video_data", page(vs, req, me));
        o.add("user_data", page(us, req));
        return o;
    }

    /** A page of users in the UserListDataBean shape: page counts from 1, size defaults to 20. */
    private static JsonObject page(JsonArray all, Request req) {
        int page = Math.max(1, parseInt(req.param("page"), 1));
        int size = Math.max(1, parseInt(req.param("size"), 20));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) {
            list.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("hasNext", to < all.size());
        return o;
    }

    private JsonObject schedule(long me) {
        JsonObject o = new JsonObject();
        o.add("like", task(likes.getOrDefault(me, new LinkedHashMap<>()).size(), 3));
        o.add("great", task(answered.getOrDefault(me, new LinkedHashSet<>()).size(), 3));
        o.add("invite", task(0, 1));
        o.add("send_video", task(byUser(me).size(), 1));
        return o;
    }

    private static JsonObject task(int done, int goal) {
        JsonObject t = new JsonObject();
        t.addProperty("num", Math.min(done, goal));
        t.addProperty("total", goal);
        t.addProperty("status", done >= goal ? 1 : 0);
        return t;
    }

    private String question(String p, Request req, JsonObject body, long me) {
        switch (p) {
            case "/v1/question/rank_top": {
                JsonObject o = new JsonObject();
                for (String key : new String[]{"rank_day", "rank_week", "rank_month", "rank_quarter", "rank_year"}) {
                    o.add(key, rank(me));
                }
                o.addProperty("config_pic", base + "/media/cover.png");
                return Json.ok(o);
            }
            case "/v1/question/rank":
                return Json.ok(rank(me));
            case "/v1/question/get_cert_award": {
                JsonObject o = new JsonObject();
                long uid = Json.num(toObj(req.query), "user_id");
                o.addProperty("sign", answered.getOrDefault(uid, new LinkedHashSet<>()).isEmpty() ? 0 : 1);
                int place = placeOf(uid);
                for (String key : new String[]{"week", "month", "quarter", "year"}) {
                    o.addProperty(key, place);
                }
                return Json.ok(o);
            }
            default:
                break;
        }
        if (me == 0) {
            return Json.fail(ERR_TOKEN, "please log in");
        }
        switch (p) {
            case "/v1/question/is_finish": {
                JsonObject o = new JsonObject();
                o.addProperty("is_sign", answered.getOrDefault(me, new LinkedHashSet<>()).isEmpty() ? 0 : 1);
                o.addProperty("is_watch", likes.getOrDefault(me, new LinkedHashMap<>()).isEmpty() ? 0 : 1);
                o.addProperty("award_cert_num", gold.getOrDefault(me, 0) / 10);
                o.addProperty("total_gold_num", gold.getOrDefault(me, 0));
                return Json.ok(o);
            }
            case "/v1/question/answer_v2":
            case "/v1/question/answer_voice": {
                int id = (int) (body.has("question_id") ? Json.num(body, "question_id") : Json.num(body, "id"));
                JsonObject q = questions.get(id);
                if (q == null) {
                    return Json.fail(ERR_PARAM, "no such question");
                }
                boolean right = p.endsWith("voice") ? !Json.str(body, "answer").isEmpty()
                        : Json.num(body, "answer") == Json.num(q, "answer");
                JsonObject o = new JsonObject();
                o.addProperty("right", right ? 1 : 0);
                if (right && answered.computeIfAbsent(me, k -> new LinkedHashSet<>()).add(id)) {
                    gold.merge(me, (int) Json.num(q, "gold_num"), Integer::sum);
                }
                o.addProperty("total_gold_num", gold.getOrDefault(me, 0));
                return Json.ok(o);
            }
            case "/v1/question/task_submit": {
                JsonObject o = new JsonObject();
                o.addProperty("result", answered.getOrDefault(me, new LinkedHashSet<>()).isEmpty() ? 0 : 1);
                return Json.ok(o);
            }
            default:
                return null;
        }
    }

    private List<Long> ranking() {
        List<Long> ids = new ArrayList<>(users.keySet());
        ids.sort((a, b) -> gold.getOrDefault(b, 0) - gold.getOrDefault(a, 0));
        return ids;
    }

    private int placeOf(long uid) {
        return ranking().indexOf(uid) + 1;
    }

    private JsonObject rank(long me) {
        JsonArray list = new JsonArray();
        int place = 0;
        for (long id : ranking()) {
            JsonObject item = new JsonObject();
            item.addProperty("rank", ++place);
            item.addProperty("kugou_id", id);
            item.addProperty("name", Json.str(users.get(id), "nick_name"));
            item.addProperty("img", Json.str(users.get(id), "img"));
            item.addProperty("gold_num", gold.getOrDefault(id, 0));
            list.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("rank_list", list);
        o.addProperty("user_rank", me > 0 ? placeOf(me) : 0);
        o.addProperty("user_gold_num", gold.getOrDefault(me, 0));
        o.addProperty("prize_name", "Certificate");
        o.addProperty("prize_img", base + "/media/cover.png");
        return o;
    }

    private String school(String p, Request req) {
        switch (p) {
            case "/v1/school/user_school_info": {
                // The study centre: the subjects (a plain row and a coloured grid), the subjects
                // studied lately (none kept here), the poems cover and no place on the board.
                JsonObject o = categoryList();
                o.add("study_result", o.get("list").deepCopy());
                o.add("second_result", new JsonArray());
                JsonObject poems = new JsonObject();
                poems.addProperty("cid", 1);
                poems.addProperty("sid", 12);
                poems.addProperty("pic_url", base + "/media/cover.png");
                poems.addProperty("count", byCategory("1", "12").size());
                JsonArray expand = new JsonArray();
                expand.add(poems);
                o.add("expand_list", expand);
                o.addProperty("rank", 0);
                return Json.ok(o);
            }
            case "/v1/school/subject_second":
                return Json.ok(subCategories(parseInt(req.param("cid"), 0)));
            case "/v1/school/subject_second_info":
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject v : videos) {
                    if (Json.str(v, "sid").equals(req.param("sid"))) {
                        list.add(v);
                    }
                }
                return Json.ok(page(list, req, 0));
            case "/v1/school/poetry_list":
                return Json.ok(page(byCategory("1", "12"), req, 0));
            default:
                return null;
        }
    }

    private String saveVideo(JsonObject body, long me) {
        String file = Json.str(body, "filename");
        if (!files.containsKey(file)) {
            return Json.fail(ERR_PARAM, "file not uploaded");
        }
        JsonObject v = new JsonObject();
        String id = String.valueOf(++nextId);
        v.addProperty("id", id);
        v.addProperty("title", Json.str(body, "title"));
        v.addProperty("kugou_id", me);
        v.addProperty("filename", file);
        String cover = Json.str(body, "gif");
        if (files.containsKey(cover)) {
            v.addProperty("img", base + "/media/" + cover);
        }
        for (String key : new String[]{"audio_id", "topic_id", "duration", "width", "height", "cid", "sid"}) {
            if (body.has(key)) {
                v.add(key, body.get(key));
            }
        }
        videos.add(0, v);
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("id", id);
        o.addProperty("title", Json.str(v, "title"));
        o.addProperty("list_cover", v.has("img") ? Json.str(v, "img") : base + "/media/cover.png");
        o.addProperty("nick_name", Json.str(users.get(me), "nick_name"));
        return Json.ok(o);
    }

    // ---- config (ConfigApiClient / ConfigApi) ----

    /** The config profile: deflated JSON, Base64, then the quarter swaps ConfigApiClient.decode undoes. */
    private String appConfig(Request req) {
        if (!Signatures.checkApi(req.query, req.text())) {
            return Json.fail(ERR_SIGN, "signature mismatch");
        }
        Deflater deflater = new Deflater();
        deflater.setInput(Json.GSON.toJson(config).getBytes(StandardCharsets.UTF_8));
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        byte[] bytes = java.util.Base64.getEncoder().encodeToString(out.toByteArray()).getBytes(StandardCharsets.US_ASCII);
        int q = bytes.length / 4;
        for (int i = 0; i < q; i++) {
            swap(bytes, i, i + q);
            swap(bytes, 2 * q + i, 3 * q + i);
        }
        JsonObject o = new JsonObject();
        o.addProperty("profile", new String(bytes, StandardCharsets.US_ASCII));
        o.addProperty("cursor_id", 1);
        o.addProperty("need_next_time", false);
        return Json.ok(o);
    }

    private static void swap(byte[] b, int i, int j) {
        byte t = b[i];
        b[i] = b[j];
        b[j] = t;
    }

    // ---- account server: verify codes, login, account check and phone binding (SendMobileCodeRequest,
    // LoginRequest, AccountCheckProtocol, UserBindProtocol) ----

    private String account(Request req) {
        JsonObject body = Json.obj(req.text());
        if (!Signatures.checkAccount(body)) {
            return Json.fail(ERR_SIGN, "key mismatch");
        }
        JsonObject data = new JsonObject();
        switch (req.path) {
            case "/v3/send_mobile_code": {
                String mobile = Json.str(body, "mobile");
                JsonObject block = Signatures.openBlock(Json.str(body, "p"), Signatures.ACCOUNT_KEY);
                if (mobile.isEmpty() || block == null || !mobile.equals(Json.str(block, "mobile"))) {
                    return Json.fail(ERR_PARAM, "bad mobile number");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(mobile, code);
                System.out.println("verify code for " + mobile + ": " + code);
                data.addProperty("count", 1);
                data.addProperty("businessid", Json.num(body, "businessid"));
                return Json.ok(data);
            }
            case "/v1/check_mobile_code": {
                JsonObject block = Signatures.openBlock(Json.str(body, "p"), Signatures.ACCOUNT_KEY);
                String code = block == null ? null : Json.str(block, "code");
                if (code == null || !code.equals(codes.get(Json.str(body, "mobile")))) {
                    return Json.fail(ERR_CODE, "wrong verify code");
                }
                return Json.ok(data);
            }
            case "/check": {
                // AccountCheckProtocol: type 1 user name, 2 mobile, 3 e-mail
                String name = Json.str(body, "username");
                boolean registered = false;
                for (JsonObject u : users.values()) {
                    registered |= name.equals(Json.str(u, Json.num(body, "type") == 2 ? "mobile" : "nick_name"));
                }
                data.addProperty("isreg", registered ? 1 : 0);
                return Json.ok(data);
            }
            case "/get_bind": {
                long id = Json.num(body, "userid");
                Long owner = tokens.get(Json.str(body, "token"));
                if (owner == null || owner != id) {
                    return Json.fail(ERR_TOKEN, "login expired");
                }
                data.addProperty("bindmobile", Json.str(users.get(id), "mobile").isEmpty() ? 0 : 1);
                return Json.ok(data);
            }
            default:
                break;
        }
        JsonObject block = Signatures.openBlock(Json.str(body, "p2"), Signatures.LOGIN_KEY);
        if (block == null) {
            return Json.fail(ERR_PARAM, "bad login block");
        }
        JsonObject user = null;
        if (req.path.equals("/v4/login_by_verifycode")) {
            String mobile = Json.str(block, "mobile");
            String code = codes.get(mobile);
            if (code == null || !code.equals(Json.str(block, "code"))) {
                return Json.fail(ERR_CODE, "wrong verify code");
            }
            codes.remove(mobile);
            user = userByMobile(mobile);
        } else {
            String name = Json.str(body, "username");
            JsonObject u = userByMobile(name);
            for (JsonObject each : users.values()) {
                if (Json.str(each, "nick_name").equals(name)) {
                    u = each;
                }
            }
            // The app sends the password's MD5 (AccountNumberLoginFragment)
            if (u == null || !Signatures.md5(Json.str(u, "password")).equalsIgnoreCase(Json.str(block, "pwd"))) {
                return Json.fail(ERR_PASSWORD, "wrong account or password");
            }
            user = u;
        }
        long id = Json.num(user, "kugou_id");
        tokens.values().removeIf(owner -> owner == id);
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, id);
        data.addProperty("userid", id);
        data.addProperty("token", token);
        data.addProperty("username", Json.str(user, "mobile"));
        data.addProperty("nickname", Json.str(user, "nick_name"));
        data.addProperty("pic", Json.str(user, "img"));
        data.addProperty("sex", Json.num(user, "sex"));
        return Json.ok(data);
    }

    /** The user with this mobile number; a new number signs up a new user. */
    private JsonObject userByMobile(String mobile) {
        for (JsonObject u : users.values()) {
            if (Json.str(u, "mobile").equals(mobile)) {
                return u;
            }
        }
        if (!mobile.matches("1\\d{10}")) {
            return null;
        }
        JsonObject u = new JsonObject();
        long id = ++nextId;
        u.addProperty("kugou_id", id);
        u.addProperty("mobile", mobile);
        u.addProperty("nick_name", "user" + mobile.substring(7));
        u.addProperty("img", base + "/media/avatar.png");
        users.put(id, u);
        return u;
    }

    // ---- APM report (apmlib StatisticsSender / ApmApi) ----

    private String apm(Request req) {
        JsonObject o = new JsonObject();
        if (req.path.equals("/v2/gen")) {
            o.addProperty("status", 1);
            o.addProperty("data", Long.toHexString(random.nextLong()));
            return Json.GSON.toJson(o);
        }
        boolean signed = Signatures.checkApm(req.query, req.body);
        if (signed) {
            apmPosts.add(req.text());
        }
        o.addProperty("status", signed ? 1 : 0);
        o.addProperty("error_code", signed ? 0 : ERR_SIGN);
        return Json.GSON.toJson(o);
    }

    // ---- upload hosts (MultipartInitiateRequest, ChunkUploadRequest, MultipartCompleteRequest, BssUploadTask) ----

    private String upload(Request req) {
        String auth = req.authorization.isEmpty() ? req.param("authorization") : req.authorization;
        if (!uploadAuths.contains(auth)) {
            return Json.fail(ERR_TOKEN, "upload not authorized");
        }
        String filename = req.param("filename");
        JsonObject data = new JsonObject();
        switch (req.path) {
            case "/multipart/initiate": {
                String id = String.valueOf(++nextId);
                uploadParts.put(id, new TreeMap<>());
                data.addProperty("upload_id", id);
                data.addProperty("external_host", uploadHost);
                // A file the server already holds needs no parts: its name comes back at once.
                if (files.containsKey(filename)) {
                    data.addProperty("x-bss-filename", filename);
                }
                return Json.ok(data);
            }
            case "/multipart/upload": {
                TreeMap<Integer, byte[]> parts = uploadParts.get(req.param("upload_id"));
                if (parts == null) {
                    return Json.fail(ERR_PARAM, "no such upload");
                }
                parts.put(parseInt(req.param("partnumber"), 0), req.body);
                return Json.ok(data);
            }
            case "/multipart/query/partnumber": {
                TreeMap<Integer, byte[]> parts = uploadParts.get(req.param("upload_id"));
                data.addProperty("partnumber", parts == null || parts.isEmpty() ? 0 : parts.lastKey());
                data.addProperty("total_length", parts == null ? 0 : parts.values().stream().mapToInt(b -> b.length).sum());
                return Json.ok(data);
            }
            case "/multipart/complete": {
                TreeMap<Integer, byte[]> parts = uploadParts.remove(req.param("upload_id"));
                if (parts == null || parts.size() != parseInt(req.param("partnumber"), -1)) {
                    return Json.fail(ERR_PARAM, "parts missing");
                }
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                parts.values().forEach(all::writeBytes);
                String md5 = req.param("md5");
                if (!md5.isEmpty() && !md5.equalsIgnoreCase(Signatures.md5(all.toByteArray()))) {
                    return Json.fail(ERR_PARAM, "md5 mismatch");
                }
                files.put(filename, all.toByteArray());
                data.addProperty("partnumber", parts.size());
                data.addProperty("s-bss-bucket", req.param("bucket"));
                data.addProperty("x-bss-filename", filename);
                data.addProperty("Etag", Signatures.md5(all.toByteArray()));
                return Json.ok(data);
            }
            default: {
                files.put(filename, req.body);
                data.addProperty("x-bss-filename", filename);
                return Json.ok(data);
            }
        }
    }

    // ---- /mfx protocols (HttpProtocol + RequestSigner) ----

    private String mfx(Request req) {
        Map<String, String> params = new LinkedHashMap<>(req.query);
        params.putAll(req.form);
        if (req.path.endsWith("/cdn/start/config")) {
            return Json.ok(config);
        }
        if (!Signatures.checkMfx(params)) {
            return Json.fail(ERR_SIGN, "sign mismatch");
        }
        String p = req.path.substring(req.path.indexOf("/mfx"));
        // A GET carries the user id without a token: it reads as no user.
        long me = params.containsKey("token") ? caller(params.getOrDefault("kugouId", params.get("pid")), params.get("token")) : 0;
        if (me < 0) {
            return Json.fail(ERR_TOKEN, "login expired");
        }
        String videoId = params.getOrDefault("videoId", "");
        switch (p) {
            case "/mfx-shortvideo/user/shortvideo/comments":
            case "/mfx-shortvideo/video/comment/list": {
                JsonObject o = new JsonObject();
                JsonArray list = new JsonArray();
                comments.getOrDefault(videoId, new ArrayList<>()).forEach(list::add);
                o.add("list", list);
                o.addProperty("hasNext", false);
                return Json.ok(o);
            }
            case "/mfx-shortvideo/audio/play":
            case "/mfx-shortvideo/audio/record/play": {
                JsonObject song = songs.get(params.getOrDefault("audioId", params.getOrDefault("audio_id", "")));
                return song == null ? Json.fail(ERR_PARAM, "no such song") : Json.ok(song);
            }
            case "/mfx-shortvideo/lyric/download": {
                JsonObject song = songs.get(params.getOrDefault("audioId", params.getOrDefault("audio_id", "")));
                JsonObject o = new JsonObject();
                o.addProperty("content", song == null ? "" : Json.str(song, "lyric"));
                return song == null ? Json.fail(ERR_PARAM, "no such song") : Json.ok(o);
            }
            case "/mfx-shortvideo/audio/recommend":
            case "/mfx-shortvideo/audio/rank/list":
            case "/mfx-shortvideo/topic/audios": {
                JsonArray list = new JsonArray();
                songs.values().forEach(list::add);
                JsonObject o = new JsonObject();
                o.add("list", list);
                o.addProperty("hasNext", false);
                return Json.ok(o);
            }
            case "/mfx-shortvideo/record/meiti/entry":
                return Json.ok(entry);
            case "/mfx-shortvideo/topic/list": {
                JsonArray list = new JsonArray();
                topics.values().forEach(list::add);
                JsonObject o = new JsonObject();
                o.add("list", list);
                return Json.ok(o);
            }
            default:
                break;
        }
        if (me == 0) {
            return Json.fail(ERR_TOKEN, "please log in");
        }
        switch (p) {
            case "/mfx-shortvideo/video/comment/add": {
                if (video(videoId) == null || params.getOrDefault("content", "").isEmpty()) {
                    return Json.fail(ERR_PARAM, "no such video or empty comment");
                }
                JsonObject c = new JsonObject();
                c.addProperty("id", String.valueOf(++nextId));
                c.addProperty("kugouId", me);
                c.addProperty("nickName", Json.str(users.get(me), "nick_name"));
                c.addProperty("userLogo", Json.str(users.get(me), "img"));
                c.addProperty("content", params.get("content"));
                c.addProperty("addTime", now());
                c.addProperty("likes", 0);
                comments.computeIfAbsent(videoId, k -> new ArrayList<>()).add(0, c);
                return Json.ok(c);
            }
            case "/mfx-shortvideo/video/comment/delete": {
                List<JsonObject> list = comments.getOrDefault(videoId, new ArrayList<>());
                boolean removed = list.removeIf(c -> Json.str(c, "id").equals(params.get("commentId"))
                        && Json.num(c, "kugouId") == me);
                return removed ? Json.ok(null) : Json.fail(ERR_PARAM, "no such comment of yours");
            }
            case "/mfx-shortvideo/video/comment/like": {
                for (JsonObject c : comments.getOrDefault(videoId, new ArrayList<>())) {
                    if (Json.str(c, "id").equals(params.get("commentId"))) {
                        c.addProperty("likes", Json.num(c, "likes") + 1);
                        return Json.ok(null);
                    }
                }
                return Json.fail(ERR_PARAM, "no such comment");
            }
            case "/mfx-shortvideo/video/like": {
                if (video(videoId) == null) {
                    return Json.fail(ERR_PARAM, "no such video");
                }
                like(me, videoId, !"0".equals(params.get("like")));
                return Json.ok(null);
            }
            case "/mfx-shortvideo/msg/atme/list":
                return Json.ok(atMe(me, params));
            case "/mfx-shortvideo/video/comment/report": {
                JsonObject r = toObj(params);
                r.addProperty("from", me);
                reports.add(r);
                return Json.ok(null);
            }
            default:
                return null;
        }
    }
    /** The comments that name the user ("@nick"), newest first, in the SVMsgAtmeEntity shape. */
    private JsonObject atMe(long me, Map<String, String> params) {
        String nick = Json.str(users.get(me), "nick_name");
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> e : comments.entrySet()) {
            JsonObject v = video(e.getKey());
            for (JsonObject c : e.getValue()) {
                int index = Json.str(c, "content").indexOf("@" + nick);
                if (v == null || index < 0) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("msg_id", Json.num(c, "id"));
                item.addProperty("type", 1);
                item.addProperty("kugouId", Json.num(c, "kugouId"));
                item.addProperty("time", Json.num(c, "addTime"));
                item.addProperty("nick_name", Json.str(c, "nickName"));
                item.addProperty("img", Json.str(c, "userLogo"));
                item.addProperty("video_id", e.getKey());
                item.addProperty("video_cover", v.has("img") ? Json.str(v, "img") : base + "/media/cover.png");
                item.addProperty("title", Json.str(v, "title"));
                item.addProperty("content", Json.str(c, "content"));
                item.addProperty("comment_id", Json.str(c, "id"));
                JsonObject target = new JsonObject();
                target.addProperty("kugouId", me);
                target.addProperty("nick_name", nick);
                target.addProperty("index", index);
                JsonArray targets = new JsonArray();
                targets.add(target);
                item.add("at_target_user_list", targets);
                all.add(item);
            }
        }
        all.sort((a, b) -> Long.compare(Json.num(b, "time"), Json.num(a, "time")));
        int page = Math.max(1, parseInt(params.getOrDefault("page", ""), 1));
        int size = Math.max(1, parseInt(params.getOrDefault("size", ""), 20));
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        JsonArray list = new JsonArray();
        all.subList(from, to).forEach(list::add);
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("hasNext", to < all.size());
        return o;
    }
}
