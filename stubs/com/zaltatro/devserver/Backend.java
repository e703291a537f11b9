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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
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
import java.util.zip.InflaterInputStream;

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
    /** The school assistant's notices (assistant.json): to every user, or to the one named by kugou_id. */
    private final JsonArray assistant;
    private final JsonObject config;
    private final JsonObject entry;
    /** Record settings, filters and resource packs (record.json); catalogues and singers (music.json). */
    private final JsonObject record;
    private final JsonObject music;
    /** Signs the lyric access keys the search hands out, so a download needs one of them. */
    private final String lyricSecret = Long.toHexString(new SecureRandom().nextLong());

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
    private final Map<Long, LinkedHashMap<String, Long>> watched = new HashMap<>();
    private final Map<Long, List<JsonObject>> taskSubmits = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private String lastCaptcha;
    private final Map<Long, List<JsonObject>> photos = new HashMap<>();
    /** Each photo's comments by its photoId, newest first. */
    private final Map<String, List<JsonObject>> photoComments = new HashMap<>();
    private final List<JsonObject> umsEvents = new ArrayList<>();
    private final List<JsonObject> biEvents = new ArrayList<>();
    private final List<JsonObject> crashReports = new ArrayList<>();
    /** The age bucket each feed request asked for, oldest first; "" for none. */
    private final List<String> feedAges = new ArrayList<>();
    private final JsonObject tasks;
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
        assistant = Json.arr(read("assistant.json"));
        config = Json.obj(read("config.json"));
        // The version key (UpdateChecker): the newest release, in the upgrade route's shape.
        config.addProperty("coolchild.config.version", newestRelease(0).toString());
        entry = Json.obj(read("entry.json"));
        record = Json.obj(read("record.json"));
        music = Json.obj(read("music.json"));
        tasks = Json.obj(read("tasks.json"));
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

    /** A media file; a video of the data set without a file of its own plays media/video.mp4. */
    synchronized File mediaFile(String name) {
        File file = new File(new File(dir, "media"), name);
        if (name.startsWith("video/") && name.endsWith(".mp4") && video(name.substring(6, name.length() - 4)) != null) {
            file = new File(new File(dir, "media"), "video.mp4");
        }
        return !name.contains("..") && file.isFile() ? file : null;
    }

    synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    synchronized List<JsonObject> biEvents() {
        return new ArrayList<>(biEvents);
    }

    synchronized List<String> feedAges() {
        return new ArrayList<>(feedAges);
    }

    synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    /** The user's album page: its link sends the app's page message (command 600) to open page 1102, the user's photos. */
    String albumPage(Map<String, String> query) {
        String message = "{\"cmd\":600,\"jsonStr\":{\"pageType\":1102,\"params\":{\"fxUserId\":"
                + parseInt(query.getOrDefault("kugouId", ""), 0) + "}}}";
        return "<html><body><h1>My photo album</h1><a id=\"album\" href=\"fanxing2://send.message/?"
                + java.net.URLEncoder.encode(message, StandardCharsets.UTF_8) + "\">Add my photos</a></body></html>";
    }

    synchronized List<JsonObject> crashReports() {
        return new ArrayList<>(crashReports);
    }

    synchronized List<String> apmPosts() {
        return new ArrayList<>(apmPosts);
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
            case "/get_user_info":
            case "/check_update":
            case "/v1/modify_pwd":
                return account(req);
            case "/v1/get_img_code_ex":
                return captcha();
            case "/v2/stream_upload":
                return pictureUpload(req);
            case "/ums/postEvent": {
                JsonObject event = Json.obj(req.text());
                umsEvents.add(event);
                System.out.println("ums event: " + event);
                return Json.ok(null);
            }
            case "/v2/post":
                // The BI events and crash reports (datacollect) share the APM's path; they name their channel.
                return req.query.containsKey("channel") ? collect(req) : apm(req);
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
            case "/i/v2/":
                return tracker(req);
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
            return school(p, req, me);
        }
        switch (p) {
            case "/v1/video/category": {
                // The Topics tab's banner: a signed-in user's album page (albumPage).
                JsonObject o = categoryList();
                if (me != 0) {
                    JsonObject banner = new JsonObject();
                    banner.addProperty("cid", "0");
                    banner.addProperty("name", "My photo album");
                    banner.addProperty("showTitle", true);
                    banner.addProperty("icon", base + "/media/cover.png");
                    banner.addProperty("addr", base + "/h5/album?kugouId=" + me);
                    banner.addProperty("action_type", 1);
                    o.getAsJsonArray("banner").add(banner);
                }
                return Json.ok(o);
            }
            case "/v1/video/second":
                return Json.ok(subCategories(Json.num(toObj(req.query), "cid")));
            case "/v1/video/recommend_list":
                feedAges.add(req.param("age"));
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
                // PlayerLikeModule sends {"report_data": [{"video_id", "view_type"}]}
                JsonArray reported = body.has("report_data") ? body.getAsJsonArray("report_data") : new JsonArray();
                for (JsonElement e : reported) {
                    JsonObject v = video(Json.str(e.getAsJsonObject(), "video_id"));
                    if (v != null) {
                        v.addProperty("views", Json.num(v, "views") + 1);
                        if (me > 0) {
                            watched.computeIfAbsent(me, k -> new LinkedHashMap<>()).remove(Json.str(v, "id"));
                            watched.get(me).put(Json.str(v, "id"), now());
                        }
                    }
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

    /** The newest release of releases.json above version; {} when there is none. */
    private JsonObject newestRelease(long version) {
        JsonObject newest = new JsonObject();
        for (JsonElement e : Json.arr(read("releases.json"))) {
            JsonObject r = e.getAsJsonObject();
            if (Json.num(r, "newVersion") > Math.max(version, Json.num(newest, "newVersion"))) {
                newest = r;
            }
        }
        return newest;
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
        o.addProperty("img", user == null ? "" : Json.str(user, "img"));
        o.addProperty("gif", v.has("img") ? Json.str(v, "img") : base + "/media/cover.png");
        o.addProperty("gif_cover", Json.str(o, "gif"));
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
        o.addProperty("comments", receivedComments(id, new HashMap<>()).getAsJsonObject("data").getAsJsonObject("all").get("count").getAsInt());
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

    /** Of the videos' questions: how many, how many the user answered right, and the gold those won. */
    private int[] questionCounts(List<JsonObject> vs, long me) {
        int[] c = new int[3];
        for (JsonObject v : vs) {
            if (v.has("question_ids")) {
                for (JsonElement q : v.getAsJsonArray("question_ids")) {
                    c[0]++;
                    if (answered.getOrDefault(me, new LinkedHashSet<>()).contains(q.getAsInt())) {
                        c[1]++;
                        c[2] += (int) Json.num(questions.get(q.getAsInt()), "gold_num");
                    }
                }
            }
        }
        return c;
    }

    /** A lesson (second-level category) as VideoCategoryBean, with its videos counted; null if none. */
    private JsonObject subCategory(long cid, long sid) {
        for (JsonElement e : subCategories(cid).getAsJsonArray("list")) {
            if (Json.num(e.getAsJsonObject(), "sid") == sid) {
                return e.getAsJsonObject();
            }
        }
        return null;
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

    /** From and to of the page that "page" (from 1) and sizeKey ask for, among count items. */
    private static int[] range(int count, Map<String, String> params, String sizeKey, int defaultSize) {
        int size = Math.max(1, parseInt(params.getOrDefault(sizeKey, ""), defaultSize));
        int from = Math.min(count, (Math.max(1, parseInt(params.getOrDefault("page", ""), 1)) - 1) * size);
        return new int[]{from, Math.min(count, from + size)};
    }

    /** One page of the items ({list, hasNext}): page counts from 1, its size under sizeKey. */
    private static JsonObject listPage(List<JsonObject> all, Map<String, String> params, String sizeKey, int defaultSize) {
        int[] r = range(all.size(), params, sizeKey, defaultSize);
        JsonArray list = new JsonArray();
        all.subList(r[0], r[1]).forEach(list::add);
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("hasNext", r[1] < all.size());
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

    /** The task list (TaskList/TaskInfo): today's likes and the days with likes this week, answers, invites, videos. */
    private JsonObject schedule(long me) {
        long today = dayStart(0);
        long weekStart = today - 86400L * (java.time.LocalDate.now().getDayOfWeek().getValue() - 1);
        int likedToday = 0;
        Set<Long> likeDays = new LinkedHashSet<>();
        for (long time : likes.getOrDefault(me, new LinkedHashMap<>()).values()) {
            likedToday += time >= today ? 1 : 0;
            if (time >= weekStart) {
                likeDays.add((time - weekStart) / 86400L);
            }
        }
        JsonObject o = new JsonObject();
        JsonObject like = task("like", likedToday);
        like.addProperty("done_day", likeDays.size());
        like.addProperty("start_time", weekStart);
        like.addProperty("end_time", weekStart + 7 * 86400L - 1);
        o.add("like", like);
        o.add("great", task("great", answered.getOrDefault(me, new LinkedHashSet<>()).size()));
        o.add("invite", task("invite", 0));
        o.add("send_video", task("send_video", byUser(me).size()));
        return o;
    }

    private JsonObject task(String name, int done) {
        JsonObject t = tasks.getAsJsonObject(name).deepCopy();
        int goal = (int) Json.num(t, "total");
        t.addProperty("done", done);
        t.addProperty("finish", done >= goal ? 1 : 0);
        return t;
    }

    /** The local midnight daysAgo days before today, in seconds. */
    private static long dayStart(int daysAgo) {
        return java.time.LocalDate.now().minusDays(daysAgo).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
    }

    /** The task submissions of the user today of one of the types. */
    private boolean submittedToday(long me, int... types) {
        for (JsonObject t : taskSubmits.getOrDefault(me, new ArrayList<>())) {
            for (int type : types) {
                if (Json.num(t, "type") == type && Json.num(t, "time") >= dayStart(0)) {
                    return true;
                }
            }
        }
        return false;
    }

    private String question(String p, Request req, JsonObject body, long me) {
        switch (p) {
            case "/v1/question/rank_top": {
                JsonObject o = new JsonObject();
                String[] keys = {"rank_day", "rank_week", "rank_month", "rank_quarter", "rank_year"};
                for (int type = 0; type < keys.length; type++) {
                    o.add(keys[type], rank(me, type));
                }
                o.addProperty("config_pic", base + "/media/cover.png");
                return Json.ok(o);
            }
            case "/v1/question/rank":
                // The app's boards are types 1 (day) to 5 (year).
                return Json.ok(rank(me, parseInt(req.param("type"), 1) - 1));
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
                o.addProperty("is_sign", submittedToday(me, 1) ? 1 : 0);
                o.addProperty("is_watch", submittedToday(me, 2, 4) ? 1 : 0);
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
                // type 1 the day's sign-in, 2 and 4 the online-time reward; once a day each (result 2: counted already)
                int type = (int) Json.num(body, "type");
                JsonObject gift = tasks.getAsJsonObject("gold").getAsJsonObject(String.valueOf(type));
                if (gift == null) {
                    return Json.fail(ERR_PARAM, "no such task");
                }
                JsonObject o = new JsonObject();
                if (type == 1 ? submittedToday(me, 1) : submittedToday(me, 2, 4)) {
                    o.addProperty("result", 2);
                    return Json.ok(o);
                }
                JsonObject record = new JsonObject();
                record.addProperty("type", type);
                record.addProperty("time", now());
                taskSubmits.computeIfAbsent(me, k -> new ArrayList<>()).add(record);
                gold.merge(me, (int) Json.num(gift, "gold_num"), Integer::sum);
                o.addProperty("result", 1);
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

    /** The board of a period (0 day, 1 week, 2 month, 3 quarter, 4 year), with the seconds left in it. */
    private JsonObject rank(long me, int type) {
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
        int userRank = me > 0 ? placeOf(me) : 0;
        o.addProperty("user_rank", userRank);
        o.addProperty("user_gold_num", gold.getOrDefault(me, 0));
        // The first award_num places win the prize; a user below them needs one gold more than the last of them.
        int awardNum = (int) Json.num(tasks.getAsJsonObject("rank"), "award_num");
        o.addProperty("award_num", awardNum);
        o.addProperty("distance_gold_num", userRank > awardNum ? Json.num(list.get(awardNum - 1).getAsJsonObject(), "gold_num")
                - gold.getOrDefault(me, 0) + 1 : 0);
        java.time.LocalDate today = java.time.LocalDate.now();
        java.time.LocalDate end = type == 1 ? today.plusDays(8 - today.getDayOfWeek().getValue())
                : type == 2 ? today.withDayOfMonth(1).plusMonths(1)
                : type == 3 ? today.withDayOfMonth(1).withMonth((today.getMonthValue() - 1) / 3 * 3 + 1).plusMonths(3)
                : type == 4 ? today.withDayOfYear(1).plusYears(1) : today.plusDays(1);
        o.addProperty("remain_time", end.atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond() - now());
        o.addProperty("prize_name", "Certificate");
        o.addProperty("prize_img", base + "/media/cover.png");
        return o;
    }

    private String school(String p, Request req, long me) {
        switch (p) {
            case "/v1/school/user_school_info": {
                // The study centre: the subjects (a plain row and a coloured grid), the lessons
                // the user watched lately (newest first), the poems cover and no place on the board.
                JsonObject o = categoryList();
                o.add("study_result", o.get("list").deepCopy());
                List<String> recent = new ArrayList<>(watched.getOrDefault(me, new LinkedHashMap<>()).keySet());
                java.util.Collections.reverse(recent);
                Set<String> seen = new LinkedHashSet<>();
                JsonArray second = new JsonArray();
                for (String id : recent) {
                    JsonObject v = video(id);
                    JsonObject sub = v == null ? null : subCategory(Json.num(v, "cid"), Json.num(v, "sid"));
                    if (sub != null && seen.add(Json.str(sub, "sid"))) {
                        second.add(sub);
                    }
                }
                o.add("second_result", second);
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
            case "/v1/school/subject_second": {
                // The lessons, each with its questions (q_count) and those the user answered right
                // (a_count), and the category's sums of both.
                JsonObject o = subCategories(parseInt(req.param("cid"), 0));
                int questionCount = 0;
                int answerCount = 0;
                for (JsonElement e : o.getAsJsonArray("list")) {
                    JsonObject sub = e.getAsJsonObject();
                    int[] c = questionCounts(byCategory(Json.str(sub, "cid"), Json.str(sub, "sid")), me);
                    sub.addProperty("q_count", c[0]);
                    sub.addProperty("a_count", c[1]);
                    questionCount += c[0];
                    answerCount += c[1];
                }
                o.addProperty("question_count", questionCount);
                o.addProperty("answer_count", answerCount);
                return Json.ok(o);
            }
            case "/v1/school/subject_second_info": {
                // A page of the lesson's videos: type 1 those the user has not learned, 2 those
                // learned (a question of theirs answered right, as the poems count), else all; with
                // the lesson's counts, whichever the type. Each video carries its cover (gif),
                // finish_stauts, 1 learned, 2 not, and the gold its questions earned the user.
                int type = parseInt(req.param("type"), 3);
                List<JsonObject> lesson = new ArrayList<>();
                List<JsonObject> list = new ArrayList<>();
                Set<String> learnedIds = new LinkedHashSet<>();
                for (JsonObject v : videos) {
                    if (Json.str(v, "sid").equals(req.param("sid"))) {
                        boolean done = questionCounts(List.of(v), me)[1] > 0;
                        if (done) {
                            learnedIds.add(Json.str(v, "id"));
                        }
                        lesson.add(v);
                        if (type != 1 && type != 2 || done == (type == 2)) {
                            list.add(v);
                        }
                    }
                }
                JsonObject o = page(list, req, me);
                for (JsonElement e : o.getAsJsonArray("list")) {
                    JsonObject item = e.getAsJsonObject();
                    item.addProperty("finish_stauts", learnedIds.contains(Json.str(item, "id")) ? 1 : 2);
                    item.addProperty("gold_count", questionCounts(List.of(video(Json.str(item, "id"))), me)[2]);
                }
                int[] c = questionCounts(lesson, me);
                o.addProperty("count", lesson.size());
                o.addProperty("finish_count", learnedIds.size());
                o.addProperty("unfinish_count", lesson.size() - learnedIds.size());
                o.addProperty("q_count", c[0]);
                o.addProperty("a_count", c[1]);
                o.addProperty("gold_count", c[2]);
                return Json.ok(o);
            }
            case "/v1/school/poetry_list": {
                // The poems lesson: its name and picture, a page of its poems (ClassPoetListBean.Poet)
                // with the questions of each the user has answered right (up to 3): type 1 those not
                // learned, 2 those learned, else all; with the counts of all poems, whichever the type.
                int type = parseInt(req.param("type"), 3);
                JsonObject lesson = subCategory(1, 12);
                List<JsonObject> all = byCategory("1", "12");
                JsonArray poems = new JsonArray();
                int finished = 0;
                for (JsonObject v : all) {
                    JsonObject poem = new JsonObject();
                    poem.addProperty("id", Json.num(v, "id"));
                    poem.addProperty("title", Json.str(v, "title"));
                    poem.addProperty("author", Json.str(users.get(Json.num(v, "kugou_id")), "nick_name"));
                    poem.addProperty("face_url", v.has("img") ? Json.str(v, "img") : base + "/media/cover.png");
                    int done = 0;
                    if (v.has("question_ids")) {
                        for (JsonElement q : v.getAsJsonArray("question_ids")) {
                            done += answered.getOrDefault(me, new LinkedHashSet<>()).contains(q.getAsInt()) ? 1 : 0;
                        }
                    }
                    poem.addProperty("finish_count", Math.min(done, 3));
                    finished += done > 0 ? 1 : 0;
                    if (type != 1 && type != 2 || done > 0 == (type == 2)) {
                        poems.add(poem);
                    }
                }
                JsonObject o = page(poems, req);
                o.addProperty("count", all.size());
                o.addProperty("name", Json.str(lesson, "name"));
                o.addProperty("pic_url", Json.str(lesson, "icon"));
                o.addProperty("finish_count", finished);
                o.addProperty("unfinish_count", all.size() - finished);
                return Json.ok(o);
            }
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
                // The code is only printed to this server's console, where the account server's
                // send_mobile_code sends it to the phone.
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
            case "/check_update":
            case "/get_user_info": {
                long id = Json.num(body, "userid");
                JsonObject block = Signatures.openBlock(Json.str(body, "p"), Signatures.ACCOUNT_KEY);
                Long owner = block == null ? null : tokens.get(Json.str(block, "token"));
                if (owner == null || owner != id) {
                    return Json.fail(ERR_TOKEN, "login expired");
                }
                JsonObject u = users.get(id);
                if (req.path.equals("/check_update")) {
                    // UpdateCheckProtocol: 1 when the account has a password set, else 0
                    return Json.ok(new com.google.gson.JsonPrimitive(u.has("password") || u.has("password_md5") ? 1 : 0));
                }
                data.addProperty("userid", id);
                data.addProperty("nickname", Json.str(u, "nick_name"));
                data.addProperty("pic", Json.str(u, "img"));
                data.addProperty("login_mobile", Json.str(u, "mobile"));
                return Json.ok(data);
            }
            case "/v1/modify_pwd": {
                // The old password's MD5 in the block "p", the new one's in "new_p"; no token.
                JsonObject u = users.get(Json.num(body, "userid"));
                JsonObject old = Signatures.openBlock(Json.str(body, "p"), Signatures.ACCOUNT_KEY);
                JsonObject neu = Signatures.openBlock(Json.str(body, "new_p"), Signatures.ACCOUNT_KEY);
                if (u == null || old == null || !passwordMd5(u).equalsIgnoreCase(Json.str(old, "pwd"))) {
                    return Json.fail(ERR_PASSWORD, "wrong password");
                }
                if (neu == null || !Json.str(neu, "new_pwd").matches("[0-9a-fA-F]{32}")) {
                    return Json.fail(ERR_PARAM, "bad new password");
                }
                u.addProperty("password_md5", Json.str(neu, "new_pwd").toLowerCase());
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
            if (u == null || !passwordMd5(u).equalsIgnoreCase(Json.str(block, "pwd"))) {
                return Json.fail(ERR_PASSWORD, "wrong account or password");
            }
            // From a device the account has not used: first the image captcha (30701; a wrong
            // answer 20020), then a verify code to the account's mobile (30768 with the number).
            JsonArray used = u.has("devices") ? u.getAsJsonArray("devices") : new JsonArray();
            if (used.size() > 0 && !used.contains(body.get("mid"))) {
                String answer = captchas.remove(Json.str(body, "verifykey"));
                if (!body.has("verifycode")) {
                    return Json.fail(30701, "please enter the picture code");
                }
                if (answer == null || !answer.equals(Json.str(body, "verifycode"))) {
                    return Json.fail(20020, "wrong picture code");
                }
                JsonObject o = Json.obj(Json.fail(30768, "please verify this new device"));
                o.addProperty("data", Json.str(u, "mobile"));
                return Json.GSON.toJson(o);
            }
            user = u;
        }
        long id = Json.num(user, "kugou_id");
        // The device the account signs in from is one it has used from now on.
        if (!user.has("devices")) {
            user.add("devices", new JsonArray());
        }
        if (body.has("mid") && !user.getAsJsonArray("devices").contains(body.get("mid"))) {
            user.getAsJsonArray("devices").add(body.get("mid"));
        }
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

    /** The MD5 of the user's password: set by modify_pwd, else of the password the data gives. */
    private static String passwordMd5(JsonObject u) {
        return u.has("password_md5") ? Json.str(u, "password_md5") : Signatures.md5(Json.str(u, "password"));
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

    // ---- picture cloud (ImageUploadProtocol): the file is kept as media/v2/<bucket>/<filename> ----

    private String pictureUpload(Request req) {
        String bucket = req.param("bucket");
        String type = req.param("extendname");
        if (!bucket.matches("[a-z]+") || !type.matches("[a-z]+") || req.body.length == 0) {
            return Json.fail(ERR_PARAM, "bad bucket, type or empty picture");
        }
        String name = Signatures.md5(req.body) + "." + type;
        files.put("v2/" + bucket + "/" + name, req.body);
        JsonObject data = new JsonObject();
        data.addProperty("filename", name);
        return Json.ok(data);
    }

    // ---- image captcha (VerifyCodeProtocol): four digits drawn as a PNG, kept under a key ----

    private static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    private String captcha() {
        String code = String.format("%04d", random.nextInt(10000));
        String key = Long.toHexString(random.nextLong());
        captchas.put(key, code);
        lastCaptcha = code;
        int scale = 8;
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(4 * 4 * scale + scale, 7 * scale, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                img.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int i = 0; i < 4; i++) {
            String glyph = DIGITS[code.charAt(i) - '0'];
            for (int cell = 0; cell < 15; cell++) {
                for (int d = 0; glyph.charAt(cell) == '1' && d < scale * scale; d++) {
                    img.setRGB(scale + i * 4 * scale + cell % 3 * scale + d % scale, scale + cell / 3 * scale + d / scale, 0x303F9F);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonObject data = new JsonObject();
        data.addProperty("verifykey", key);
        data.addProperty("verifycode", java.util.Base64.getEncoder().encodeToString(png.toByteArray()));
        return Json.ok(data);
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

    // ---- BI events and crash reports (datacollect ReportManager, ReportUploader) ----

    /**
     * An event batch (Base62Codec.packEntities) is binary: a 45-byte header (with no key, as the
     * code writes it), then each event's length, kind and JSON. A crash batch (ReportBatchEncoder)
     * is zlib-compressed text: a header line, then each report's eight tab-ended fields, the first
     * its length in bytes, and its JSON. Each is kept with the channel it was posted under; a batch
     * that doesn't read so is refused (status 0) and stays in the app's cache.
     */
    private String collect(Request req) {
        byte[] body = req.body;
        boolean zlib = body.length > 1 && (body[0] & 0x0f) == 8 && ((body[0] & 0xff) << 8 | (body[1] & 0xff)) % 31 == 0;
        List<JsonObject> got = new ArrayList<>();
        try {
            if (zlib) {
                byte[] batch = new InflaterInputStream(new ByteArrayInputStream(body)).readAllBytes();
                int at = new String(batch, StandardCharsets.ISO_8859_1).indexOf("\r\n") + 2;
                while (at < batch.length) {
                    int length = -1;
                    for (int field = 0; field < 8; field++) {
                        int tab = at;
                        while (batch[tab] != '\t') {
                            tab++;
                        }
                        length = field == 0 ? Integer.parseInt(new String(batch, at, tab - at, StandardCharsets.UTF_8)) : length;
                        at = tab + 1;
                    }
                    got.add(Json.obj(new String(batch, at, length, StandardCharsets.UTF_8)));
                    at += length;
                }
            } else {
                ByteBuffer in = ByteBuffer.wrap(body);
                in.position(45);
                while (in.hasRemaining()) {
                    byte[] data = new byte[in.getInt()];
                    int kind = in.getInt();
                    in.get(data);
                    JsonObject event = Json.obj(new String(data, StandardCharsets.UTF_8));
                    event.addProperty("kind", kind);
                    got.add(event);
                }
            }
        } catch (IOException | RuntimeException e) {
            got = null;
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", got == null ? 0 : 1);
        for (JsonObject item : got == null ? new ArrayList<JsonObject>() : got) {
            item.addProperty("channel", req.query.get("channel"));
            (zlib ? crashReports : biEvents).add(item);
            System.out.println((zlib ? "crash report: " : "bi event: ") + item);
        }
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
            case "/mfx-shortvideo/msg/comment/list":
                return Json.ok(receivedComments(Json.num(toObj(params), "kugouId"), params));
            case "/mfx-shortvideo/msg/zhushou/list":
                return Json.ok(assistantNotices(Json.num(toObj(params), "pid"), params));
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
                // RecordAudioEntity: the song, and play.url[] the file the app downloads
                JsonObject song = song(params.getOrDefault("audio_id", ""), params.getOrDefault("hash", ""));
                if (song == null) {
                    return Json.fail(ERR_PARAM, "no such song");
                }
                JsonObject play = new JsonObject();
                JsonArray url = new JsonArray();
                url.add(Json.str(song, "url"));
                play.add("url", url);
                play.addProperty("timeLength", Json.num(song, "duration"));
                JsonObject o = new JsonObject();
                o.add("info", audioEntity(song));
                o.add("play", play);
                o.addProperty("is_part", false);
                o.addProperty("is_replace", false);
                return Json.ok(o);
            }
            case "/mfx-shortvideo/audio/stat/report": {
                // How a song's preview ended and how long it played (AudioStatReportProtocol); kept
                // with the reports, for a song of the data only
                if (song(params.getOrDefault("audio_id", ""), params.getOrDefault("hash", "")) == null) {
                    return Json.fail(ERR_PARAM, "no such song");
                }
                JsonObject r = toObj(params);
                r.addProperty("kind", "audio_stat");
                reports.add(r);
                return Json.ok(null);
            }
            case "/mfx-shortvideo/audio/accompany": {
                JsonObject song = song(params.getOrDefault("album_audio_id", ""), "");
                JsonArray list = new JsonArray();
                if (song != null) {
                    JsonObject a = new JsonObject();
                    a.addProperty("audio_id", Json.str(song, "audio_id"));
                    a.addProperty("audio_name", Json.str(song, "audio_name"));
                    a.addProperty("author_name", Json.str(song, "author_name"));
                    a.addProperty("hash", Json.str(song, "accompany_hash"));
                    a.addProperty("hash_128", Json.str(song, "accompany_hash"));
                    a.addProperty("imelength_128", Json.num(song, "duration") * 1000);
                    list.add(a);
                }
                JsonObject o = new JsonObject();
                o.add("data", list);
                o.addProperty("status", 1);
                return Json.ok(o);
            }
            case "/mfx-shortvideo/lyric/search": {
                // The candidates for the song (or its accompaniment) of the hash, else of the keyword
                JsonObject song = song("", params.getOrDefault("hash", ""));
                for (JsonObject s : songs.values()) {
                    if (song == null && Json.str(s, "audio_name").equalsIgnoreCase(params.getOrDefault("keyword", ""))) {
                        song = s;
                    }
                }
                JsonArray candidates = new JsonArray();
                if (song != null) {
                    JsonObject c = new JsonObject();
                    c.addProperty("id", Json.str(song, "audio_id"));
                    c.addProperty("accesskey", Signatures.md5(Json.str(song, "audio_id") + lyricSecret));
                    c.addProperty("song", Json.str(song, "audio_name"));
                    c.addProperty("singer", Json.str(song, "author_name"));
                    c.addProperty("duration", Json.num(song, "duration") * 1000);
                    c.addProperty("adjust", 0);
                    candidates.add(c);
                }
                JsonObject o = new JsonObject();
                o.addProperty("keyword", params.getOrDefault("keyword", ""));
                o.add("candidates", candidates);
                return Json.ok(o);
            }
            case "/mfx-shortvideo/lyric/download": {
                // The lyric file Base64-encoded, for the id and the access key the search gave
                JsonObject song = songs.get(params.getOrDefault("id", ""));
                if (song == null || !Signatures.md5(Json.str(song, "audio_id") + lyricSecret).equals(params.get("accesskey"))) {
                    return Json.fail(ERR_PARAM, "no such lyric");
                }
                JsonObject o = new JsonObject();
                o.addProperty("content", java.util.Base64.getEncoder().encodeToString(
                        Json.str(song, "lyric").getBytes(StandardCharsets.UTF_8)));
                return Json.ok(o);
            }
            case "/mfx-shortvideo/audio/rank/list":
                return Json.ok(music.get("catalogs"));
            case "/mfx-shortvideo/audio/catalog/songs":
                return Json.ok(songPage(params, "catalog_id", params.getOrDefault("catalogId", "")));
            case "/mfx-shortvideo/audio/singer/songs":
                return Json.ok(songPage(params, "singer_id", params.getOrDefault("singerId", "")));
            case "/mfx-shortvideo/audio/search":
                return Json.ok(songPage(params, "", params.getOrDefault("keyword", "")));
            case "/mfx-shortvideo/audio/singer/categories":
                return Json.ok(music.get("singer_categories"));
            case "/mfx-shortvideo/audio/singer/list":
                return Json.ok(singerGroups(params.getOrDefault("areaType", ""), params.getOrDefault("sexType", "")));
            case "/mfx-shortvideo/video/audio-collection": {
                // AudioDetailListEntity: the song and a page of the videos made with it
                JsonObject song = song(params.getOrDefault("audio_id", ""), "");
                List<JsonObject> made = new ArrayList<>();
                for (JsonObject v : videos) {
                    if (song != null && Json.str(v, "audio_id").equals(Json.str(song, "audio_id"))) {
                        made.add(v);
                    }
                }
                // sort 1: newest first, as the videos are kept (an upload goes first); else the most liked first
                if (!"1".equals(params.get("sort"))) {
                    made.sort((a, b) -> Long.compare(Json.num(b, "likes"), Json.num(a, "likes")));
                }
                JsonObject o = new JsonObject();
                o.add("audio", song == null ? null : audioEntity(song));
                o.add("videos", page(made, new Request("GET", p, params, new HashMap<>(), new byte[0]), me));
                return Json.ok(o);
            }
            case "/mfx-shortvideo/conf/dynamic-resource": {
                // Each resource pack by name: its URL, version and the digest the app checks
                // (md5 of the file's md5 and the app's salt)
                JsonObject o = new JsonObject();
                for (Map.Entry<String, JsonElement> e : record.getAsJsonObject("resources").entrySet()) {
                    JsonObject pack = e.getValue().getAsJsonObject();
                    File file = mediaFile(Json.str(pack, "file"));
                    JsonObject item = new JsonObject();
                    item.addProperty("url", base + "/media/" + Json.str(pack, "file"));
                    item.addProperty("version", Json.num(pack, "version"));
                    item.addProperty("digest", file == null ? "" : Signatures.md5(Signatures.md5(readFile(file)) + "DIGEST_SALT_PLACEHOLDER"));
                    o.add(e.getKey(), item);
                }
                return Json.ok(o);
            }
            case "/mfx-shortvideo/conf/video/decode":
            case "/mfx-shortvideo/conf/video/hevc":
            case "/mfx-shortvideo/conf/video/encode":
                return Json.ok(record.get(p.substring(p.lastIndexOf('/') + 1)));
            case "/mfx-shortvideo/conf/video/filters":
            case "/mfx-shortvideo/conf/filters/v3":
                return Json.ok(record.get("filters"));
            case "/mfx-shortvideo/audio/recommend":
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
            case "/mfx-shortvideo/topic/detail": {
                JsonObject topic = topics.get(params.getOrDefault("topicId", ""));
                return topic == null ? Json.fail(ERR_PARAM, "no such topic") : Json.ok(topicDetail(topic));
            }
            case "/mfx-shortvideo/search/hint":
                return Json.ok(hints(params.getOrDefault("keyword", "").toLowerCase(), parseInt(params.getOrDefault("size", ""), 10)));
            case "/mfx-shortvideo/video/get/costar": {
                JsonObject v = video(videoId);
                return v == null ? Json.fail(ERR_PARAM, "no such video") : Json.ok(costar(v.has("costar_of") ? Json.str(v, "costar_of") : videoId));
            }
            case "/mfx-shortvideo/user/follows/group":
                return Json.ok(followGroups(parseInt(params.getOrDefault("kugouId", ""), 0)));
            case "/mfx-shortvideo/topic/select/list": {
                // The topic picker (TopicProvider): the topics, or those of the videos with the song.
                String audio = params.getOrDefault("audio_id", "");
                JsonArray list = new JsonArray();
                for (JsonObject t : topics.values()) {
                    JsonArray audios = new JsonArray();
                    for (JsonObject v : videos) {
                        if (Json.str(v, "topic_id").equals(Json.str(t, "id")) && songs.containsKey(Json.str(v, "audio_id"))
                                && !audios.toString().contains("\"" + Json.str(v, "audio_id") + "\"")) {
                            JsonObject a = new JsonObject();
                            a.addProperty("audio_id", Json.str(v, "audio_id"));
                            a.addProperty("hash", Json.str(songs.get(Json.str(v, "audio_id")), "hash"));
                            audios.add(a);
                        }
                    }
                    if (audio.isEmpty() || audios.toString().contains("\"" + audio + "\"")) {
                        JsonObject o = t.deepCopy();
                        o.add("audios", audios);
                        list.add(o);
                    }
                }
                return Json.ok(list);
            }
            case "/mfx-shortvideo/topic/create/permission":
            case "/mfx-shortvideo/topic/save": {
                // These GETs name the user by kugouId with no token: a user who has published a
                // video may create topics, and edit the ones they created.
                long user = Json.num(toObj(params), "kugouId");
                JsonObject o = new JsonObject();
                o.addProperty("allow_create", users.containsKey(user) && !byUser(user).isEmpty());
                if (p.endsWith("/permission")) {
                    return Json.ok(o);
                }
                JsonObject topic = topics.get(params.getOrDefault("id", ""));
                String title = params.getOrDefault("title", "").trim();
                if (!o.get("allow_create").getAsBoolean() || title.isEmpty()
                        || (topic != null && Json.num(topic, "kugouId") != user)) {
                    return Json.fail(ERR_PARAM, "no permission or empty title");
                }
                if (topic == null) {
                    topic = new JsonObject();
                    topic.addProperty("id", String.valueOf(++nextId));
                    topic.addProperty("kugouId", user);
                    topic.addProperty("cover", base + "/media/cover.png");
                    topics.put(Json.str(topic, "id"), topic);
                }
                topic.addProperty("title", title);
                topic.addProperty("mark", params.getOrDefault("mark", ""));
                o.addProperty("id", Json.str(topic, "id"));
                return Json.ok(o);
            }
            case "/mfx-shortvideo/conf/version/upgrade":
                // The newest release above the version the app sends; {} when it is the newest.
                return Json.ok(newestRelease(parseInt(params.getOrDefault("version", ""), 0)));
            case "/mfx/photo/list": {
                long user = Json.num(toObj(params), "userId");
                List<JsonObject> mine = photos.getOrDefault(user == 0 ? me : user, new ArrayList<>());
                int[] r = range(mine.size(), params, "pageSize", 20);
                JsonArray list = new JsonArray();
                mine.subList(r[0], r[1]).forEach(list::add);
                JsonObject o = new JsonObject();
                o.addProperty("count", mine.size());
                o.add("list", list);
                return Json.ok(o);
            }
            case "/mfx/photo/comment/list": {
                List<JsonObject> said = photoComments.getOrDefault(params.get("photoId"), new ArrayList<>());
                JsonObject o = listPage(said, params, "pageSize", 50);
                o.addProperty("count", said.size());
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
                putContent(c, params.get("content"));
                c.addProperty("addTime", now());
                c.addProperty("likes", 0);
                comments.computeIfAbsent(videoId, k -> new ArrayList<>()).add(0, c);
                return Json.ok(c);
            }
            case "/mfx-shortvideo/video/comment/reply": {
                // A reply in the thread of commentId, quoting that comment (SVComment's p* fields).
                JsonObject parent = null;
                for (JsonObject c : comments.getOrDefault(videoId, new ArrayList<>())) {
                    parent = Json.str(c, "id").equals(params.get("commentId")) ? c : parent;
                }
                if (parent == null || params.getOrDefault("content", "").isEmpty()) {
                    return Json.fail(ERR_PARAM, "no such comment or empty reply");
                }
                JsonObject c = new JsonObject();
                c.addProperty("id", String.valueOf(++nextId));
                c.addProperty("pid", Json.str(parent, "id"));
                c.addProperty("kugouId", me);
                c.addProperty("nickName", Json.str(users.get(me), "nick_name"));
                c.addProperty("userLogo", Json.str(users.get(me), "img"));
                putContent(c, params.get("content"));
                c.addProperty("addTime", now());
                c.addProperty("likes", 0);
                c.addProperty("replyKugouId", Json.num(parent, "kugouId"));
                comments.get(videoId).add(0, c);
                return Json.ok(c);
            }
            case "/mfx/photo/add": {
                // hash is the picture's path on the picture cloud, "/v2/bucket/name"
                String path = params.getOrDefault("hash", "").replaceFirst("^/", "");
                if (!files.containsKey(path)) {
                    return Json.fail(ERR_PARAM, "photo not uploaded");
                }
                JsonObject photo = new JsonObject();
                photo.addProperty("photoId", ++nextId);
                photo.addProperty("photoName", params.get("name"));
                photo.addProperty("url", base + "/media/" + path);
                photo.addProperty("urlThumb", base + "/media/" + path);
                photo.addProperty("discussCount", 0);
                photos.computeIfAbsent(me, k -> new ArrayList<>()).add(0, photo);
                return Json.ok(photo);
            }
            case "/mfx/photo/comment/add": {
                // A comment on a photo of any album (PhotoCommentInfo); the photo's discussCount follows.
                JsonObject photo = null;
                for (List<JsonObject> album : photos.values()) {
                    for (JsonObject ph : album) {
                        photo = Json.str(ph, "photoId").equals(params.get("photoId")) ? ph : photo;
                    }
                }
                if (photo == null || params.getOrDefault("content", "").isEmpty()) {
                    return Json.fail(ERR_PARAM, "no such photo or empty comment");
                }
                JsonObject c = new JsonObject();
                c.addProperty("photoDiscussId", ++nextId);
                c.addProperty("photoId", Json.num(photo, "photoId"));
                c.addProperty("userId", me);
                c.addProperty("nickName", Json.str(users.get(me), "nick_name"));
                c.addProperty("userLogo", Json.str(users.get(me), "img"));
                c.addProperty("content", params.get("content"));
                c.addProperty("addTime", now());
                List<JsonObject> said = photoComments.computeIfAbsent(params.get("photoId"), k -> new ArrayList<>());
                said.add(0, c);
                photo.addProperty("discussCount", said.size());
                return Json.ok(c);
            }
            case "/mfx/photo/delete": {
                List<JsonObject> mine = photos.getOrDefault(me, new ArrayList<>());
                boolean removed = mine.removeIf(ph -> Json.str(ph, "photoId").equals(params.get("photoId")));
                return removed ? Json.ok(null) : Json.fail(ERR_PARAM, "no such photo of yours");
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
    /** Up to size video titles, nick names, topics and songs holding the keyword, as the search hint parsers read them. */
    private JsonObject hints(String k, int size) {
        Set<String> found = new LinkedHashSet<>();
        for (JsonObject v : videos) {
            found.add(Json.str(v, "title"));
        }
        users.values().forEach(u -> found.add(Json.str(u, "nick_name")));
        topics.values().forEach(t -> found.add(Json.str(t, "title")));
        songs.values().forEach(a -> found.add(Json.str(a, "audio_name")));
        JsonArray records = new JsonArray();
        for (String hint : found) {
            if (!k.isEmpty() && hint.toLowerCase().contains(k) && records.size() < size) {
                JsonObject r = new JsonObject();
                r.addProperty("HintInfo", hint);
                records.add(r);
            }
        }
        JsonObject group = new JsonObject();
        group.add("RecordDatas", records);
        JsonArray data = new JsonArray();
        data.add(group);
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    /**
     * A comment's text without the mention data that the app sends after it ("[$at]" and the users
     * named, AtUserEditText.serializeAtUsers), and those users as its mention list (SVComment.mAtUserList).
     */
    private static void putContent(JsonObject c, String content) {
        int at = content.lastIndexOf("[$at]");
        c.addProperty("content", at < 0 ? content : content.substring(0, at));
        if (at >= 0) {
            c.add("mAtUserList", Json.arr(content.substring(at + "[$at]".length())));
        }
    }

    /**
     * The comments on the user's videos, newest first, as SVComment in the envelope CommentsRequest
     * and CommentListRequest read from the data: {status, data: {all: {count, list}}}.
     */
    private JsonObject receivedComments(long owner, Map<String, String> params) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject v : byUser(owner)) {
            for (JsonObject c : comments.getOrDefault(Json.str(v, "id"), new ArrayList<>())) {
                JsonObject item = new JsonObject();
                item.addProperty("id", Json.str(c, "id"));
                item.addProperty("pid", c.has("pid") ? Json.num(c, "pid") : Json.num(c, "id"));
                item.addProperty("special_child_id", Json.str(v, "id"));
                item.addProperty("content", Json.str(c, "content"));
                if (c.has("mAtUserList")) {
                    item.add("mAtUserList", c.get("mAtUserList"));
                }
                item.addProperty("status", 1);
                item.addProperty("user_id", Json.num(c, "kugouId"));
                item.addProperty("user_name", Json.str(c, "nickName"));
                item.addProperty("user_pic", Json.str(c, "userLogo"));
                item.addProperty("addtime", Json.str(c, "addTime"));
                item.addProperty("video_cover", v.has("img") ? Json.str(v, "img") : base + "/media/cover.png");
                JsonObject like = new JsonObject();
                like.addProperty("haslike", false);
                like.addProperty("count", Json.num(c, "likes"));
                item.add("like", like);
                for (JsonObject parent : comments.get(Json.str(v, "id"))) {
                    if (c.has("pid") && Json.str(parent, "id").equals(Json.str(c, "pid"))) {
                        item.addProperty("puser", Json.str(parent, "nickName"));
                        item.addProperty("puser_id", Json.str(parent, "kugouId"));
                        item.addProperty("pcontent", Json.str(parent, "content"));
                    }
                }
                all.add(item);
            }
        }
        all.sort((a, b) -> Long.compare(Json.num(b, "addtime"), Json.num(a, "addtime")));
        int[] r = range(all.size(), params, "size", 30);
        JsonArray list = new JsonArray();
        all.subList(r[0], r[1]).forEach(list::add);
        JsonObject page = new JsonObject();
        page.addProperty("count", all.size());
        page.add("list", list);
        JsonObject data = new JsonObject();
        data.add("all", page);
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.add("data", data);
        return o;
    }

    /**
     * A topic in the VideoTopicExtraInfoEntity shape: its authors as participants and the songs of
     * its videos (the data keys a song by its audio_id alone, which stands as its hash).
     */
    private JsonObject topicDetail(JsonObject topic) {
        String id = Json.str(topic, "id");
        Set<Long> authors = new LinkedHashSet<>();
        Set<String> audioIds = new LinkedHashSet<>();
        for (JsonObject v : videos) {
            if (id.equals(Json.str(v, "topic_id"))) {
                authors.add(Json.num(v, "kugou_id"));
                if (songs.containsKey(Json.str(v, "audio_id"))) {
                    audioIds.add(Json.str(v, "audio_id"));
                }
            }
        }
        JsonArray audios = new JsonArray();
        for (String audioId : audioIds) {
            JsonObject a = new JsonObject();
            a.addProperty("audio_id", parseInt(audioId, 0));
            a.addProperty("hash", Json.str(songs.get(audioId), "hash"));
            audios.add(a);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", Json.str(topic, "title"));
        o.addProperty("mark", Json.str(topic, "mark"));
        o.addProperty("participants", authors.size());
        o.add("audioInfoList", audios);
        return o;
    }

    /** The duet of a parent video in the EntranceCostarDataEntity shape: the parent (creator) and the videos that joined it. */
    private JsonObject costar(String parentId) {
        JsonArray list = new JsonArray();
        for (JsonObject v : videos) {
            String id = Json.str(v, "id");
            if (id.equals(parentId) || parentId.equals(Json.str(v, "costar_of"))) {
                JsonObject o = opus(v, 0);
                JsonObject e = new JsonObject();
                for (String key : new String[]{"video_id", "kugou_id", "nick_name", "filename"}) {
                    e.add(key, o.get(key));
                }
                e.addProperty("cover", Json.str(o, "gif"));
                e.addProperty("link", Json.str(o, "video_url"));
                e.addProperty("video_type", id.equals(parentId) ? 1 : 2);
                e.addProperty("video_index", list.size() + 1);
                e.addProperty("durationMs", parseInt(Json.str(v, "duration"), 0) * 1000L);
                list.add(e);
            }
        }
        JsonObject d = new JsonObject();
        d.add("videos", list);
        d.add("audio", songs.get(Json.str(video(parentId), "audio_id")));
        d.addProperty("parent_video_id", parentId);
        JsonObject o = new JsonObject();
        o.add("data", d);
        return o;
    }

    /** The users someone follows, grouped under the upper-case first letter of their nick names. */
    private JsonObject followGroups(long userId) {
        TreeMap<String, JsonArray> groups = new TreeMap<>();
        for (Map.Entry<Long, Long> e : follows.getOrDefault(userId, new LinkedHashMap<>()).entrySet()) {
            JsonObject item = fanItem(e.getKey(), e.getValue(), userId);
            groups.computeIfAbsent(Json.str(item, "letter").toUpperCase(), k -> new JsonArray()).add(item);
        }
        JsonArray list = new JsonArray();
        groups.forEach((title, users) -> {
            JsonObject g = new JsonObject();
            g.addProperty("title", title);
            g.add("focusUsers", users);
            list.add(g);
        });
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("count", list.size());
        return o;
    }

    /** The song of the id, else of the hash (its own or its accompaniment's); null if none. */
    private JsonObject song(String id, String hash) {
        for (JsonObject s : songs.values()) {
            if (Json.str(s, "audio_id").equals(id) || !hash.isEmpty()
                    && (hash.equalsIgnoreCase(Json.str(s, "hash")) || hash.equalsIgnoreCase(Json.str(s, "accompany_hash")))) {
                return s;
            }
        }
        return null;
    }

    /** A song in the AudioEntity shape: the whole song is the recording range. */
    private static JsonObject audioEntity(JsonObject song) {
        JsonObject a = new JsonObject();
        for (String key : new String[]{"audio_id", "audio_name", "author_name", "hash", "cover", "duration"}) {
            a.addProperty(key, Json.str(song, key));
        }
        a.addProperty("album_audio_id", Json.str(song, "audio_id"));
        a.addProperty("albumAudioId", Json.str(song, "audio_id"));
        a.addProperty("audio_type", 1);
        a.addProperty("start", 0);
        a.addProperty("end", Json.num(song, "duration") * 1000);
        return a;
    }

    /** An AudioListEntity page (page, pageSize) of the songs whose field is the value, or, with no field, whose name or singer holds it. */
    private JsonObject songPage(Map<String, String> params, String field, String value) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject s : songs.values()) {
            String text = (Json.str(s, "audio_name") + " " + Json.str(s, "author_name")).toLowerCase();
            if (field.isEmpty() ? !value.isEmpty() && text.contains(value.toLowerCase()) : Json.str(s, field).equals(value)) {
                all.add(audioEntity(s));
            }
        }
        return listPage(all, params, "pageSize", 20);
    }

    /** The singers of the area and sex, grouped by the first letter of their names (SingerCatalogGroupEntity). */
    private JsonArray singerGroups(String area, String sex) {
        TreeMap<String, JsonArray> groups = new TreeMap<>();
        for (JsonElement e : music.getAsJsonArray("singers")) {
            JsonObject s = e.getAsJsonObject();
            if (Json.str(s, "area_type").equals(area) && Json.str(s, "sex_type").equals(sex)) {
                groups.computeIfAbsent(Json.str(s, "name").substring(0, 1).toUpperCase(), k -> new JsonArray()).add(s);
            }
        }
        JsonArray list = new JsonArray();
        groups.forEach((letter, singers) -> {
            JsonObject g = new JsonObject();
            g.addProperty("title", letter);
            g.add("singers", singers);
            list.add(g);
        });
        return list;
    }

    private static byte[] readFile(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The song file tracker (DownloadManager3 for DownloadService's song tasks): where the file of
     * the hash is, as ShortVideoDownloadInfo with url[]; the key is the hash's md5 with the app's salt.
     */
    private String tracker(Request req) {
        String hash = req.param("hash");
        JsonObject song = song("", hash);
        JsonObject o = new JsonObject();
        if (song == null || !Signatures.md5(hash + "SALT_V2_PLACEHOLDER").equals(req.param("key"))) {
            o.addProperty("status", 0);
            return Json.GSON.toJson(o);
        }
        File file = mediaFile(Json.str(song, "url").substring((base + "/media/").length()));
        JsonArray url = new JsonArray();
        url.add(Json.str(song, "url"));
        o.addProperty("status", 1);
        o.add("url", url);
        o.addProperty("fileName", Json.str(song, "audio_name"));
        o.addProperty("fileSize", file == null ? 0 : file.length());
        o.addProperty("extName", "mp3");
        o.addProperty("timeLength", Json.num(song, "duration"));
        return Json.GSON.toJson(o);
    }

    /** The assistant's notices to the user, newest first, in the SVMsgPixTxtEntity shape. */
    private JsonObject assistantNotices(long user, Map<String, String> params) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : assistant) {
            JsonObject n = e.getAsJsonObject();
            if (!n.has("kugou_id") || Json.num(n, "kugou_id") == user) {
                all.add(n);
            }
        }
        all.sort((a, b) -> Long.compare(Json.num(b, "create_time"), Json.num(a, "create_time")));
        return listPage(all, params, "size", 30);
    }

    /** The comments that name the user ("@nick"), newest first, in the SVMsgAtmeEntity shape. */
    private JsonObject atMe(long me, Map<String, String> params) {
        String nick = Json.str(users.get(me), "nick_name");
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, List<JsonObject>> e : comments.entrySet()) {
            JsonObject v = video(e.getKey());
            for (JsonObject c : e.getValue()) {
                String content = Json.str(c, "content");
                int at = content.indexOf("@" + nick);
                if (v == null || at < 0) {
                    continue;
                }
                // A comment's mention (type 2) is the how-manieth "@" of its text, from 1.
                int index = content.substring(0, at + 1).split("@", -1).length - 1;
                JsonObject item = new JsonObject();
                item.addProperty("msg_id", Json.num(c, "id"));
                item.addProperty("type", 2);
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
        return listPage(all, params, "size", 20);
    }
}
