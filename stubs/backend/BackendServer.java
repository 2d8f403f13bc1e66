package backend;

import android.os.Looper;

import com.alibaba.sdk.android.oss.OSSStandIn;
import com.alibaba.wukong.im.IMServer;
import com.selrovel.protocol.android.LWP;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenbelor.guaiguai.utils.Des;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's backend server (the host Constant.HOST names): one POST endpoint
 * (/index) taking the form field "p", a JSON object whose "c" is the command. It answers every
 * command DataManager sends from in-memory state seeded from stubs/backend/seed.json (read from
 * the working directory): one kindergarten, its grades and classes, a principal, teachers,
 * parents and their children, dynamics, comments, praises and notices. SMS codes are printed to
 * standard output, which stands for the user's phone. It also serves the objects the OSS
 * stand-in stored (GET /oss/<bucket>/<key>). Runs in-process (start) or alone (main).
 */
public class BackendServer {

    public static final String IM_APP_KEY = "guaiguai-im";
    public static final String IM_APP_SECRET = "guaiguai-im-secret";
    public static final String IM_DOMAIN = "guaiguai";

    static final String SEED_FILE = "stubs/backend/seed.json";
    static final long SMS_VALID_MS = 5 * 60 * 1000L;

    static final int OK = 100, KICK_OFF = 400, SMS_FAIL = 500, DENIED = 501, NO_PHONE = 502,
            BAD_TOKEN = 503, RELATION_EXISTS = 504, DELETED = 517, WRONG_ROLE = 520;

    private static BackendServer last;
    private static volatile long lastRequest;

    static class User {
        long id, openId, smsTime;
        int userType, settingFlag = 7;
        String name, phone, logoUrl, job, location, key, token, smsCode;
        boolean confirmed, active;
        List<Long> classIds = new ArrayList<Long>();
    }

    static class Child {
        long id, classId, birth;
        int sex;
        String name, logo;
        Map<Long, Integer> relatives = new LinkedHashMap<Long, Integer>();
    }

    /** A dynamic or a notice. */
    static class Post {
        long id, userId, time;
        String content;
        boolean deleted;
        List<Long> classIds = new ArrayList<Long>();
        List<String> images = new ArrayList<String>();
        List<Reply> comments = new ArrayList<Reply>();
        List<Reply> praises = new ArrayList<Reply>();
        Set<Long> readers = new HashSet<Long>();
    }

    /** A comment or a praise. */
    static class Reply {
        long id, userId, toUserId, time;
        String content = "";
        Post post;
        boolean deleted;
    }

    static class NameRequest {
        long id, userId, childId;
        String newName;
        int state;
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private long seq = 10000;
    private long schoolId;
    private String schoolName;
    private final Map<Long, String> grades = new LinkedHashMap<Long, String>();
    private final Map<Long, String> classNames = new LinkedHashMap<Long, String>();
    private final Map<Long, Long> classGrade = new LinkedHashMap<Long, Long>();
    private final Map<Long, User> users = new LinkedHashMap<Long, User>();
    private final Map<Long, Child> children = new LinkedHashMap<Long, Child>();
    private final List<Post> dynamics = new ArrayList<Post>();
    private final List<Post> notices = new ArrayList<Post>();
    private final List<String> words = new ArrayList<String>();
    private final Map<Long, NameRequest> nameRequests = new LinkedHashMap<Long, NameRequest>();

    public static BackendServer start(int port) {
        try {
            String seed = new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8);
            BackendServer server = new BackendServer(new JSONObject(seed), port);
            last = server;
            return server;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8888);
        System.out.println("backend: " + server.url());
    }

    /** For tests: forgets the user's current token, so its next request gets 503. */
    public static synchronized void expireToken(String phone) {
        User user = last.userByPhone(phone);
        if (user != null) {
            user.token = null;
        }
    }

    /** For tests: takes the teacher with that phone out of her classes (reset() gives them back). */
    public static synchronized void clearClasses(String phone) {
        last.userByPhone(phone).classIds.clear();
    }

    /** For tests: a school that has set no sensitive words yet. */
    public static synchronized void clearWords() {
        last.words.clear();
    }

    /**
     * For tests: puts the state back to the seed, once the clients have been quiet for a while (an
     * earlier test's requests still in flight would otherwise land in the new state).
     */
    public static void reset() {
        for (int i = 0; i < 60 && System.currentTimeMillis() - lastRequest < 500; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        synchronized (BackendServer.class) {
            resetNow();
        }
    }

    private static void resetNow() {
        try {
            for (Map<?, ?> m : Arrays.asList(last.grades, last.classNames, last.classGrade, last.users, last.children, last.nameRequests)) {
                m.clear();
            }
            last.dynamics.clear();
            last.notices.clear();
            last.words.clear();
            last.load(new JSONObject(new String(Files.readAllBytes(Paths.get(SEED_FILE)), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** For tests: the SMS code last sent to the phone, as printed to the log. */
    public static synchronized String smsCode(String phone) {
        User user = last.userByPhone(phone);
        return user == null ? null : user.smsCode;
    }

    private BackendServer(JSONObject seed, int port) throws Exception {
        load(seed);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/index", this::serve);
        http.createContext("/oss/", this::serveObject);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/index";
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String p = null;
            for (String pair : body.split("&")) {
                if (pair.startsWith("p=")) {
                    p = URLDecoder.decode(pair.substring(2), "UTF-8");
                }
            }
            JSONObject reply;
            synchronized (BackendServer.class) {
                reply = handle(new JSONObject(p));
                lastRequest = System.currentTimeMillis();
            }
            out = reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject handle(JSONObject p) throws Exception {
        int c = p.optInt("c");
        switch (c) {
            case 1:
                return requestCode(p);
            case 2:
                return register(p);
            case 3:
                return login(p);
            default:
                break;
        }
        User u = null;
        String t = p.optString("t");
        for (User user : users.values()) {
            if (user.token != null && user.token.equals(t)) {
                u = user;
            }
        }
        if (u == null) {
            return reply(BAD_TOKEN, null);
        }
        switch (c) {
            case 4:
                return parentInfo(u);
            case 5:
                return teacherInfo(u);
            case 6:
                return reply(OK, new JSONObject().put("schoolId", schoolId).put("schoolName", schoolName)
                        .put("userName", u.name).put("logoUrl", u.logoUrl));
            case 7:
                return modifyUser(u, p);
            case 8:
                return confirm(u, p.optInt("relationship"));
            case 9:
                return publish(u, p, dynamics, p.optInt("classIdType"));
            case 19:
                return u.userType == 100 ? reply(DENIED, null) : publish(u, p, notices, p.optInt("idType"));
            case 10:
            case 45:
                return dynamicList(u, p, c == 45);
            case 11:
            case 14:
                return praise(u, dynamic(p.optString("activityId")), c == 11);
            case 12:
                return comment(u, p);
            case 13:
                return deleteDynamic(u, dynamic(p.optString("activityId")));
            case 15:
                return deleteComment(u, parseId(p.optString("commentId")));
            case 17:
                return classmates(u, p.optLong("classId"));
            case 18:
                return classList(false);
            case 34:
                return classList(true);
            case 20:
                return noticeList(u, p);
            case 21:
                return readNotice(u, notice(p.optString("msgId")));
            case 22:
                return unreadStudents(notice(p.optString("msgId")));
            case 23:
                return remind(notice(p.optString("msgId")), p.optInt("useSms"));
            case 24:
                return reply(OK, new JSONObject().put("imSignModel", imSign(u)));
            case 25:
                return userInfo(u, users.get(p.optLong("userId")));
            case 29:
                u.settingFlag = p.optInt("settingFlag");
                return reply(OK, null);
            case 33:
                return reply(OK, new JSONObject().put("settingFlag", u.settingFlag));
            case 30:
                return relationList(u, children.get(p.optLong("childId")));
            case 35:
                return dynamicMessages(u, p);
            case 36:
                return dynamicDetail(u, dynamic(p.optString("activityId")));
            case 37:
                return changeNameConfirm(u, nameRequests.get(parseId(p.optString("id"))), p.optInt("pass"));
            case 38:
            case 42:
            case 43:
                return friendList(u, c);
            case 39:
                return reply(OK, new JSONObject().put("words", new JSONArray(words)));
            case 40:
                return addWord(p.optString("words").trim());
            case 41:
                return rank();
            case 44:
                return modifyChild(u, p);
            case 46:
                return praiseList(u, dynamic(p.optString("activityId")));
            case 47:
                return invite(u, p.optLong("classId"));
            case 200:
                return ossToken();
            default:
                return reply(DENIED, null);
        }
    }

    // ---- login ----

    private JSONObject requestCode(JSONObject p) throws JSONException {
        String phone = p.optString("phone");
        if (!md5(phone + p.optLong("time") + "abc").equals(p.optString("code"))) {
            return reply(SMS_FAIL, null);
        }
        User user = userByPhone(phone);
        if (user == null) {
            return reply(NO_PHONE, null);
        }
        boolean parentClient = p.optInt("client_type") == 100;
        if (parentClient != (user.userType == 100)) {
            return reply(WRONG_ROLE, null);
        }
        int length = 4 + random.nextInt(3);
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(random.nextInt(10));
        }
        user.smsCode = code.toString();
        user.smsTime = System.currentTimeMillis();
        System.out.println("[backend] SMS to " + phone + ": 验证码 " + user.smsCode + "，5分钟内有效");
        return reply(OK, null);
    }

    private JSONObject register(JSONObject p) throws JSONException {
        User user = userByPhone(p.optString("phone"));
        if (user == null) {
            return reply(NO_PHONE, null);
        }
        if (user.smsCode == null || !user.smsCode.equals(p.optString("code"))
                || System.currentTimeMillis() - user.smsTime > SMS_VALID_MS) {
            return reply(SMS_FAIL, null);
        }
        user.smsCode = null;
        user.key = Long.toHexString(random.nextLong());
        JSONObject info = new JSONObject().put("userId", user.id).put("userName", displayName(user))
                .put("userType", user.userType);
        return reply(OK, new JSONObject().put("key", user.key).put("f", user.confirmed ? 0 : 1)
                .put("user", info).put("signModel", imSign(user)));
    }

    private JSONObject login(JSONObject p) throws JSONException {
        String phone = p.optString("phone");
        User user = userByPhone(phone);
        if (user == null) {
            return reply(NO_PHONE, null);
        }
        String t = p.optString("t");
        if (user.key == null || !md5(phone + p.optLong("time") + user.key).equals(t)) {
            return reply(KICK_OFF, null);
        }
        user.token = t;
        user.active = true;
        return reply(OK, null);
    }

    private JSONObject imSign(User u) throws JSONException {
        IMServer.setNickname(u.openId, displayName(u));
        String nonce = Long.toHexString(random.nextLong());
        long timestamp = System.currentTimeMillis();
        String signature = Des.encryptDES(md5(IM_APP_KEY + IM_DOMAIN + u.openId + nonce + timestamp + IM_APP_SECRET));
        return new JSONObject().put("domain", IM_DOMAIN).put("appKey", IM_APP_KEY).put("openId", u.openId)
                .put("nonce", nonce).put("timestamp", timestamp).put("signature", signature);
    }

    // ---- account ----

    private JSONObject parentInfo(User u) throws JSONException {
        JSONArray list = new JSONArray();
        for (Child child : childrenOf(u)) {
            list.put(new JSONObject().put("gradeId", classGrade.get(child.classId)).put("classId", child.classId)
                    .put("gradeName", grades.get(classGrade.get(child.classId)))
                    .put("className", classNames.get(child.classId)).put("childName", child.name)
                    .put("childLogo", child.logo).put("sex", child.sex).put("birth", child.birth)
                    .put("childId", child.id));
        }
        return reply(OK, new JSONObject().put("user", new JSONObject().put("schoolId", schoolId)
                .put("schoolName", schoolName).put("childrenList", list)));
    }

    private JSONObject teacherInfo(User u) throws JSONException {
        JSONArray list = new JSONArray();
        for (long classId : u.classIds) {
            list.put(classJson(classId));
        }
        return reply(OK, new JSONObject().put("schoolId", schoolId).put("schoolName", schoolName)
                .put("userName", u.name).put("logoUrl", u.logoUrl).put("classList", list));
    }

    private JSONObject modifyUser(User u, JSONObject p) throws JSONException {
        if (p.has("name")) {
            if (u.userType == 2000) {
                u.name = p.optString("name");
            } else {
                requestName(u, 0, p.optString("name"));
            }
        }
        u.logoUrl = p.optString("logoUrl", u.logoUrl);
        u.job = p.optString("job", u.job);
        u.location = p.optString("location", u.location);
        return reply(OK, null);
    }

    private JSONObject modifyChild(User u, JSONObject p) throws JSONException {
        Child child = children.get(p.optLong("studentId"));
        if (child == null || (u.userType == 100 && !child.relatives.containsKey(u.id))) {
            return reply(DENIED, null);
        }
        if (p.has("name")) {
            if (u.userType == 2000) {
                child.name = p.optString("name");
            } else {
                requestName(u, child.id, p.optString("name"));
            }
        }
        child.sex = p.optInt("gender", child.sex);
        child.birth = p.optLong("birth", child.birth);
        child.logo = p.optString("logo", p.optString("logoUrl", child.logo));
        return reply(OK, null);
    }

    private void requestName(User u, long childId, String newName) {
        NameRequest request = new NameRequest();
        request.id = ++seq;
        request.userId = u.id;
        request.childId = childId;
        request.newName = newName;
        nameRequests.put(request.id, request);
        String old = childId > 0 ? children.get(childId).name : u.name;
        System.out.println("[backend] name-change request " + request.id + ": " + old + " -> " + newName);
        // A parent's request goes to the teachers of the child's (or their children's) class, a
        // teacher's to the principal, as a secretary message.
        List<Long> classIds = u.classIds;
        if (u.userType == 100) {
            classIds = new ArrayList<Long>();
            for (Child child : childId > 0 ? Arrays.asList(children.get(childId)) : childrenOf(u)) {
                classIds.add(child.classId);
            }
        }
        for (User to : users.values()) {
            for (long classId : classIds) {
                if (u.userType == 100 ? to.userType == 1000 && to.classIds.contains(classId) : to.userType == 2000) {
                    Map<String, String> extension = new LinkedHashMap<String, String>();
                    extension.put("id", String.valueOf(request.id));
                    extension.put("type", String.valueOf(u.userType));
                    extension.put("state", "0");
                    extension.put("className", classNames.get(classId));
                    extension.put("userName", old);
                    extension.put("newName", newName);
                    if (Looper.getMainLooper() != null) {
                        IMServer.sendSecretaryMessage(to.openId, old + " 申请将姓名修改为 " + newName, extension);
                    }
                    break;
                }
            }
        }
    }

    private JSONObject changeNameConfirm(User u, NameRequest request, int pass) throws JSONException {
        if (u.userType == 100 || request == null || request.state != 0) {
            return reply(DENIED, null);
        }
        request.state = pass;
        if (pass == 1) {
            if (request.childId > 0) {
                children.get(request.childId).name = request.newName;
            } else {
                users.get(request.userId).name = request.newName;
            }
        }
        return reply(OK, null);
    }

    private JSONObject confirm(User u, int relationship) throws JSONException {
        if (u.userType == 100) {
            for (Child child : childrenOf(u)) {
                for (Map.Entry<Long, Integer> relative : child.relatives.entrySet()) {
                    if (relative.getKey() != u.id && relative.getValue() == relationship) {
                        return reply(RELATION_EXISTS, null);
                    }
                }
            }
            for (Child child : childrenOf(u)) {
                child.relatives.put(u.id, relationship);
            }
        }
        u.confirmed = true;
        return reply(OK, null);
    }

    // ---- dynamics ----

    private JSONObject publish(User u, JSONObject p, List<Post> into, int idType) throws JSONException {
        Set<Long> targets = new LinkedHashSet<Long>();
        JSONArray ids = p.optJSONArray("classIdList");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            long id = ids.optLong(i);
            for (long classId : classesOf(u)) {
                if (idType == 2 ? classGrade.get(classId) == id : classId == id) {
                    targets.add(classId);
                }
            }
        }
        if (ids == null || ids.length() == 0) {
            targets.addAll(classesOf(u));
        }
        if (targets.isEmpty()) {
            return reply(DENIED, null);
        }
        Post post = new Post();
        post.id = ++seq;
        post.userId = u.id;
        post.time = System.currentTimeMillis();
        post.content = p.optString("content");
        post.classIds.addAll(targets);
        JSONArray images = p.optJSONArray("imgList");
        for (int i = 0; images != null && i < images.length(); i++) {
            post.images.add(images.optString(i));
        }
        into.add(post);
        if (into == notices) {
            for (User parent : parentsOf(targets)) {
                push(parent, 102, noticeJson(post, parent));
            }
        }
        return reply(OK, null);
    }

    private JSONObject dynamicList(User u, JSONObject p, boolean withWords) throws JSONException {
        long classId = p.optLong("classId");
        long userId = p.optLong("userId");
        List<Post> list = new ArrayList<Post>();
        for (Post post : visible(u, dynamics)) {
            boolean hasWord = false;
            for (String word : words) {
                hasWord |= post.content.contains(word);
            }
            if ((classId == 0 || post.classIds.contains(classId)) && (userId == 0 || post.userId == userId)
                    && (!withWords || hasWord)) {
                list.add(post);
            }
        }
        JSONArray array = new JSONArray();
        for (Post post : page(list, p.optString("activityId"), p.optInt("pageSize", 10), p.optInt("updateFlag"))) {
            array.put(dynamicJson(post, u));
        }
        return reply(OK, new JSONObject().put("activityList", array));
    }

    private JSONObject dynamicDetail(User u, Post post) throws JSONException {
        if (post == null || !visible(u, dynamics).contains(post)) {
            return reply(DELETED, null);
        }
        return reply(OK, dynamicJson(post, u));
    }

    private JSONObject praise(User u, Post post, boolean on) throws JSONException {
        if (post == null) {
            return reply(DELETED, null);
        }
        Reply mine = null;
        for (Reply praise : live(post.praises)) {
            if (praise.userId == u.id) {
                mine = praise;
            }
        }
        if (on && mine == null) {
            Reply praise = reply(u, post, 0, "");
            post.praises.add(praise);
            if (post.userId != u.id) {
                push(users.get(post.userId), 101, messageJson(praise, 1));
            }
        } else if (!on && mine != null) {
            mine.deleted = true;
        }
        return reply(OK, null);
    }

    private JSONObject comment(User u, JSONObject p) throws JSONException {
        Post post = dynamic(p.optString("activityId"));
        if (post == null) {
            return reply(DELETED, null);
        }
        // a top-level comment ("" commentId) answers no one: the app shows "回复" for any toUserId
        Reply comment = reply(u, post, p.optString("commentId").isEmpty() ? 0 : p.optLong("otherId"), p.optString("content"));
        post.comments.add(comment);
        if (post.userId != u.id) {
            push(users.get(post.userId), 101, messageJson(comment, 2));
        }
        return reply(OK, null);
    }

    private Reply reply(User u, Post post, long toUserId, String content) {
        Reply reply = new Reply();
        reply.id = ++seq;
        reply.userId = u.id;
        reply.toUserId = users.containsKey(toUserId) ? toUserId : 0;
        reply.content = content;
        reply.time = System.currentTimeMillis();
        reply.post = post;
        return reply;
    }

    private JSONObject deleteDynamic(User u, Post post) throws JSONException {
        if (post == null) {
            return reply(DELETED, null);
        }
        if (post.userId != u.id && u.userType != 2000) {
            return reply(DENIED, null);
        }
        post.deleted = true;
        return reply(OK, null);
    }

    private JSONObject deleteComment(User u, long commentId) throws JSONException {
        for (Post post : dynamics) {
            for (Reply comment : post.comments) {
                if (comment.id == commentId && !comment.deleted) {
                    if (comment.userId != u.id && post.userId != u.id) {
                        return reply(DENIED, null);
                    }
                    comment.deleted = true;
                    return reply(OK, null);
                }
            }
        }
        return reply(DENIED, null);
    }

    private JSONObject praiseList(User u, Post post) throws JSONException {
        if (post == null) {
            return reply(DELETED, null);
        }
        JSONArray array = new JSONArray();
        for (Reply praise : live(post.praises)) {
            array.put(replyJson(praise));
        }
        return reply(OK, new JSONObject().put("praiseList", array));
    }

    private JSONObject dynamicMessages(User u, JSONObject p) throws JSONException {
        List<Reply> list = new ArrayList<Reply>();
        for (Post post : dynamics) {
            if (post.userId == u.id && !post.deleted) {
                for (Reply reply : live(post.comments)) {
                    if (reply.userId != u.id) {
                        list.add(reply);
                    }
                }
                for (Reply reply : live(post.praises)) {
                    if (reply.userId != u.id) {
                        list.add(reply);
                    }
                }
            }
        }
        list.sort(Comparator.comparingLong((Reply r) -> r.time).thenComparingLong(r -> r.id).reversed());
        int updateFlag = p.optInt("updateFlag");
        String cursor = p.optString("commentId");
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (String.valueOf(list.get(i).id).equals(cursor)) {
                index = i;
            }
        }
        JSONArray array = new JSONArray();
        if (updateFlag == 0 || cursor.isEmpty() || index >= 0) {
            int from = updateFlag == 1 ? index + 1 : 0;
            for (int i = from; i < list.size() && i < from + p.optInt("pageSize", 10); i++) {
                Reply reply = list.get(i);
                array.put(messageJson(reply, reply.post.praises.contains(reply) ? 1 : 2));
            }
        }
        return reply(OK, new JSONObject().put("commentList", array));
    }

    // ---- notices ----

    private JSONObject noticeList(User u, JSONObject p) throws JSONException {
        long classId = p.optLong("classId");
        List<Post> list = new ArrayList<Post>();
        for (Post post : visible(u, notices)) {
            if (classId == 0 || post.classIds.contains(classId)) {
                list.add(post);
            }
        }
        JSONArray array = new JSONArray();
        for (Post post : page(list, p.optString("msgId"), p.optInt("pageSize", 10), p.optInt("updateFlag"))) {
            array.put(noticeJson(post, u));
        }
        return reply(OK, new JSONObject().put("msgList", array));
    }

    private JSONObject readNotice(User u, Post notice) throws JSONException {
        if (notice == null) {
            return reply(DELETED, null);
        }
        notice.readers.add(u.id);
        return reply(OK, null);
    }

    private List<Child> unread(Post notice) {
        List<Child> list = new ArrayList<Child>();
        for (Child child : children.values()) {
            boolean read = false;
            for (long relative : child.relatives.keySet()) {
                read |= notice.readers.contains(relative);
            }
            if (notice.classIds.contains(child.classId) && !read) {
                list.add(child);
            }
        }
        return list;
    }

    private JSONObject unreadStudents(Post notice) throws JSONException {
        if (notice == null) {
            return reply(DELETED, null);
        }
        JSONArray array = new JSONArray();
        for (Child child : unread(notice)) {
            array.put(new JSONObject().put("studentId", child.id).put("studentName", child.name));
        }
        return reply(OK, new JSONObject().put("studentList", array));
    }

    private JSONObject remind(Post notice, int useSms) throws JSONException {
        if (notice == null) {
            return reply(DELETED, null);
        }
        for (Child child : unread(notice)) {
            for (long id : child.relatives.keySet()) {
                User parent = users.get(id);
                push(parent, 102, noticeJson(notice, parent));
                if (useSms == 1) {
                    System.out.println("[backend] SMS to " + parent.phone + ": 请查看" + schoolName + "的通知：" + notice.content);
                }
            }
        }
        return reply(OK, null);
    }

    // ---- school, classes, people ----

    private JSONObject classList(boolean gradesOnly) throws JSONException {
        JSONArray array = new JSONArray();
        if (gradesOnly) {
            for (Map.Entry<Long, String> grade : grades.entrySet()) {
                array.put(new JSONObject().put("schoolId", schoolId).put("schoolName", schoolName)
                        .put("gradeId", grade.getKey()).put("gradeName", grade.getValue()));
            }
            return reply(OK, new JSONObject().put("gradeList", array));
        }
        for (long classId : classNames.keySet()) {
            array.put(classJson(classId));
        }
        return reply(OK, new JSONObject().put("classList", array));
    }

    private JSONObject classmates(User u, long classId) throws JSONException {
        JSONArray array = new JSONArray();
        for (Child child : children.values()) {
            if (child.classId == classId) {
                JSONArray parents = new JSONArray();
                for (long id : child.relatives.keySet()) {
                    parents.put(parentJson(users.get(id), child, u));
                }
                array.put(new JSONObject().put("studentId", child.id).put("studentName", child.name)
                        .put("familyCount", child.relatives.size()).put("headPic", child.logo)
                        .put("sex", child.sex).put("birth", child.birth).put("parents", parents));
            }
        }
        return reply(OK, new JSONObject().put("studentList", array));
    }

    private JSONObject relationList(User u, Child child) throws JSONException {
        if (child == null) {
            return reply(DENIED, null);
        }
        JSONArray array = new JSONArray();
        for (long id : child.relatives.keySet()) {
            array.put(parentJson(users.get(id), child, u));
        }
        if (u.userType == 100 && child.relatives.size() < 6) {
            array.put(new JSONObject().put("id", 0).put("type", 100));
        }
        return reply(OK, new JSONObject().put("relativeList", array));
    }

    /** settingFlag bits (1 phone, 2 job, 4 place) say what other parents may see; staff see all. */
    private JSONObject userInfo(User u, User user) throws JSONException {
        if (user == null) {
            return reply(DENIED, null);
        }
        int shown = user == u || u.userType != 100 ? 7 : user.settingFlag;
        return reply(OK, new JSONObject().put("userId", user.id).put("userName", displayName(user))
                .put("userType", user.userType).put("relationship", relationOf(user)).put("logoUrl", user.logoUrl)
                .put("job", (shown & 2) != 0 ? user.job : "").put("location", (shown & 4) != 0 ? user.location : "")
                .put("phone", (shown & 1) != 0 ? user.phone : "").put("openId", user.active ? user.openId : 0));
    }

    private JSONObject friendList(User u, int c) throws JSONException {
        JSONObject data = new JSONObject();
        if (c == 38) {
            Set<User> friends = new LinkedHashSet<User>();
            Set<Long> classes = classesOf(u);
            for (User user : users.values()) {
                if (user.userType == 1000 && !java.util.Collections.disjoint(user.classIds, classes)) {
                    friends.add(user);
                }
            }
            friends.addAll(parentsOf(classes));
            friends.remove(u);
            return reply(OK, data.put("userList", friendsJson(friends)));
        }
        List<User> staff = new ArrayList<User>();
        for (User user : users.values()) {
            if (user != u && (user.userType == 1000 || (c == 42 && user.userType == 2000))) {
                staff.add(user);
            }
        }
        data.put("teacherList", friendsJson(staff));
        if (c == 42) {
            JSONArray classes = new JSONArray();
            for (long classId : u.classIds) {
                List<User> active = new ArrayList<User>();
                List<User> inactive = new ArrayList<User>();
                for (User parent : parentsOf(java.util.Collections.singleton(classId))) {
                    (parent.active ? active : inactive).add(parent);
                }
                classes.put(new JSONObject().put("className", classNames.get(classId)).put("classId", classId)
                        .put("userList", friendsJson(active)).put("unloginUserList", friendsJson(inactive)));
            }
            data.put("classList", classes);
        }
        return reply(OK, data);
    }

    private JSONObject invite(User u, long classId) throws JSONException {
        if (!classesOf(u).contains(classId)) {
            return reply(DENIED, null);
        }
        for (User parent : parentsOf(java.util.Collections.singleton(classId))) {
            if (!parent.active) {
                System.out.println("[backend] SMS to " + parent.phone + ": " + displayName(u)
                        + "邀请您加入" + schoolName + classNames.get(classId) + "，请下载客户端登录。");
            }
        }
        return reply(OK, null);
    }

    private JSONObject addWord(String word) throws JSONException {
        if (word.isEmpty()) {
            return reply(DENIED, null);
        }
        if (!words.contains(word)) {
            words.add(word);
        }
        return reply(OK, null);
    }

    private JSONObject rank() throws JSONException {
        JSONArray stat = new JSONArray();
        long now = System.currentTimeMillis();
        long[] spans = {7L * 24 * 3600 * 1000, 30L * 24 * 3600 * 1000, Long.MAX_VALUE};
        for (int type = 1; type <= spans.length; type++) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (User teacher : users.values()) {
                if (teacher.userType == 1000) {
                    int dynamicNum = 0;
                    int imageNum = 0;
                    for (Post post : dynamics) {
                        if (post.userId == teacher.id && !post.deleted && now - post.time <= spans[type - 1]) {
                            dynamicNum++;
                            imageNum += post.images.size();
                        }
                    }
                    list.add(new JSONObject().put("logoUrl", teacher.logoUrl).put("userName", teacher.name)
                            .put("dynamicNum", dynamicNum).put("imageNum", imageNum));
                }
            }
            list.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("dynamicNum")).reversed());
            stat.put(new JSONObject().put("statType", type).put("list", new JSONArray(list)));
        }
        return reply(OK, new JSONObject().put("stat", stat));
    }

    /** STS token from the OSS stand-in; Expiration in epoch seconds, as the SDK takes it. */
    private JSONObject ossToken() throws JSONException {
        long expiration = System.currentTimeMillis() / 1000 + 3600;
        String[] token = OSSStandIn.issueToken(expiration);
        return reply(OK, new JSONObject().put("AccessKeyId", Des.encryptDES(token[0]))
                .put("AccessKeySecret", Des.encryptDES(token[1])).put("SecurityToken", Des.encryptDES(token[2]))
                .put("Expiration", expiration));
    }

    /** GET /oss/<bucket>/<key>[@!style]: an object the OSS stand-in stored. */
    private void serveObject(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/oss/".length());
        int style = path.indexOf("@!");
        path = style >= 0 ? path.substring(0, style) : path;
        int slash = path.indexOf('/');
        File file = slash > 0 ? OSSStandIn.objectFile(path.substring(0, slash), path.substring(slash + 1)) : null;
        if (file == null || !file.isFile()
                || !file.getCanonicalPath().startsWith(OSSStandIn.storageRoot().getCanonicalPath() + File.separator)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] out = Files.readAllBytes(file.toPath());
        String type = URLConnection.guessContentTypeFromName(file.getName());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "image/jpeg" : type);
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    // ---- JSON shapes ----

    private JSONObject classJson(long classId) throws JSONException {
        long gradeId = classGrade.get(classId);
        return new JSONObject().put("gradeId", gradeId).put("classId", classId).put("gradeName", grades.get(gradeId))
                .put("className", classNames.get(classId));
    }

    private JSONObject dynamicJson(Post post, User viewer) throws JSONException {
        User user = users.get(post.userId);
        JSONArray comments = new JSONArray();
        for (Reply comment : live(post.comments)) {
            comments.put(replyJson(comment));
        }
        JSONArray praises = new JSONArray();
        int praiseState = 0;
        for (Reply praise : live(post.praises)) {
            praises.put(replyJson(praise));
            praiseState |= praise.userId == viewer.id ? 1 : 0;
        }
        return new JSONObject().put("activityId", String.valueOf(post.id)).put("userId", user.id)
                .put("userName", displayName(user)).put("userPic", user.logoUrl).put("userType", user.userType)
                .put("relationship", relationOf(user)).put("content", post.content).put("time", post.time)
                .put("praiseCount", praises.length()).put("praiseState", praiseState)
                .put("imgList", new JSONArray(post.images)).put("commentList", comments).put("praiseList", praises);
    }

    private JSONObject replyJson(Reply reply) throws JSONException {
        User user = users.get(reply.userId);
        JSONObject json = new JSONObject().put("commentId", String.valueOf(reply.id)).put("userId", user.id)
                .put("userName", displayName(user)).put("userType", user.userType)
                .put("userRelation", relationOf(user)).put("content", reply.content).put("logoUrl", user.logoUrl)
                .put("time", reply.time).put("toUserId", reply.toUserId);
        User to = users.get(reply.toUserId);
        if (to != null) {
            json.put("toUserName", displayName(to)).put("toUserType", to.userType).put("toUserRelation", relationOf(to));
        }
        return json;
    }

    private JSONObject messageJson(Reply reply, int type) throws JSONException {
        User user = users.get(reply.userId);
        return new JSONObject().put("dynamicId", String.valueOf(reply.post.id)).put("commentId", String.valueOf(reply.id))
                .put("type", type).put("userName", displayName(user)).put("userType", user.userType)
                .put("userRelation", relationOf(user)).put("userLogo", user.logoUrl).put("content", reply.content)
                .put("dynamicContent", reply.post.content)
                .put("picPath", reply.post.images.isEmpty() ? "" : reply.post.images.get(0))
                .put("commentTime", reply.time);
    }

    private JSONObject noticeJson(Post notice, User viewer) throws JSONException {
        User user = users.get(notice.userId);
        int readState = viewer.userType != 100 || notice.readers.contains(viewer.id) ? 1 : 0;
        return new JSONObject().put("msgId", String.valueOf(notice.id)).put("content", notice.content)
                .put("publishTime", notice.time).put("publisherId", user.id).put("publisherName", displayName(user))
                .put("userType", user.userType).put("readState", readState).put("unreadNum", unread(notice).size())
                .put("imgList", new JSONArray(notice.images));
    }

    private JSONObject parentJson(User parent, Child child, User viewer) throws JSONException {
        int shown = parent == viewer || viewer.userType != 100 ? 7 : parent.settingFlag;
        return new JSONObject().put("id", parent.id).put("type", child.relatives.get(parent.id))
                .put("logoUrl", parent.logoUrl).put("job", (shown & 2) != 0 ? parent.job : "")
                .put("location", (shown & 4) != 0 ? parent.location : "")
                .put("phone", (shown & 1) != 0 ? parent.phone : "");
    }

    private JSONArray friendsJson(Collection<User> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (User user : list) {
            array.put(new JSONObject().put("userId", user.id).put("openId", user.active ? user.openId : 0)
                    .put("name", displayName(user)).put("userType", user.userType)
                    .put("relationship", relationOf(user)).put("logoUrl", user.logoUrl).put("type", 0));
        }
        return array;
    }

    // ---- helpers ----

    private void push(User to, int type, JSONObject data) throws JSONException {
        if (to == null || !to.active) {
            return;
        }
        JSONObject message = new JSONObject().put("type", type).put("time", System.currentTimeMillis()).put("data", data);
        System.out.println("[backend] push to " + to.openId + ": " + message);
        // Run alone there is no app in this JVM (and no main looper) to push to.
        if (Looper.getMainLooper() != null) {
            LWP.push(to.openId, "/push/app", message.toString());
        }
    }

    private static JSONObject reply(int state, JSONObject data) throws JSONException {
        return new JSONObject().put("state", state).put("data", data == null ? new JSONObject() : data);
    }

    private User userByPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private List<Child> childrenOf(User u) {
        List<Child> list = new ArrayList<Child>();
        for (Child child : children.values()) {
            if (child.relatives.containsKey(u.id)) {
                list.add(child);
            }
        }
        return list;
    }

    /** A parent is shown under the first child's name, followed by the relationship text. */
    private String displayName(User u) {
        if (u.userType == 100) {
            List<Child> list = childrenOf(u);
            return list.isEmpty() ? "" : list.get(0).name;
        }
        return u.name;
    }

    private int relationOf(User u) {
        List<Child> list = childrenOf(u);
        return u.userType != 100 || list.isEmpty() ? 0 : list.get(0).relatives.get(u.id);
    }

    private Set<Long> classesOf(User u) {
        Set<Long> set = new LinkedHashSet<Long>();
        if (u.userType == 2000) {
            set.addAll(classNames.keySet());
        } else if (u.userType == 1000) {
            set.addAll(u.classIds);
        } else {
            for (Child child : childrenOf(u)) {
                set.add(child.classId);
            }
        }
        return set;
    }

    private Set<User> parentsOf(Collection<Long> classIds) {
        Set<User> set = new LinkedHashSet<User>();
        for (Child child : children.values()) {
            if (classIds.contains(child.classId)) {
                for (long id : child.relatives.keySet()) {
                    set.add(users.get(id));
                }
            }
        }
        return set;
    }

    /** Live posts the user's classes can see, newest first. */
    private List<Post> visible(User u, List<Post> posts) {
        Set<Long> classes = classesOf(u);
        List<Post> list = new ArrayList<Post>();
        for (Post post : posts) {
            if (!post.deleted && !java.util.Collections.disjoint(post.classIds, classes)) {
                list.add(post);
            }
        }
        list.sort(Comparator.comparingLong((Post post) -> post.time).thenComparingLong(post -> post.id).reversed());
        return list;
    }

    /** updateFlag 0 gives the newest page; 1 gives the page after the cursor item. */
    private static List<Post> page(List<Post> list, String cursor, int size, int updateFlag) {
        int from = 0;
        if (updateFlag == 1 && !cursor.isEmpty()) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (String.valueOf(list.get(i).id).equals(cursor)) {
                    from = i + 1;
                }
            }
        }
        return list.subList(from, Math.min(list.size(), from + size));
    }

    private static List<Reply> live(List<Reply> replies) {
        List<Reply> list = new ArrayList<Reply>();
        for (Reply reply : replies) {
            if (!reply.deleted) {
                list.add(reply);
            }
        }
        return list;
    }

    private Post dynamic(String id) {
        return find(dynamics, id);
    }

    private Post notice(String id) {
        return find(notices, id);
    }

    private static Post find(List<Post> posts, String id) {
        for (Post post : posts) {
            if (!post.deleted && String.valueOf(post.id).equals(id)) {
                return post;
            }
        }
        return null;
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- seed ----

    private void load(JSONObject seed) throws JSONException {
        long now = System.currentTimeMillis();
        schoolId = seed.getJSONObject("school").getLong("id");
        schoolName = seed.getJSONObject("school").getString("name");
        JSONArray array = seed.getJSONArray("grades");
        for (int i = 0; i < array.length(); i++) {
            grades.put(array.getJSONObject(i).getLong("id"), array.getJSONObject(i).getString("name"));
        }
        array = seed.getJSONArray("classes");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            classNames.put(o.getLong("id"), o.getString("name"));
            classGrade.put(o.getLong("id"), o.getLong("gradeId"));
        }
        array = seed.getJSONArray("users");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            User user = new User();
            user.id = o.getLong("id");
            user.userType = o.getInt("userType");
            user.name = o.optString("name");
            user.phone = o.getString("phone");
            user.openId = o.getLong("openId");
            user.logoUrl = o.optString("logoUrl");
            user.job = o.optString("job");
            user.location = o.optString("location");
            user.confirmed = o.optBoolean("confirmed");
            user.active = o.optBoolean("active");
            user.settingFlag = o.optInt("settingFlag", 7);
            user.classIds.addAll(longs(o.optJSONArray("classIds")));
            users.put(user.id, user);
        }
        array = seed.getJSONArray("children");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Child child = new Child();
            child.id = o.getLong("id");
            child.name = o.getString("name");
            child.sex = o.getInt("sex");
            child.birth = o.getLong("birth");
            child.classId = o.getLong("classId");
            child.logo = o.optString("logo");
            JSONArray relatives = o.getJSONArray("relatives");
            for (int j = 0; j < relatives.length(); j++) {
                child.relatives.put(relatives.getJSONObject(j).getLong("userId"),
                        relatives.getJSONObject(j).getInt("relationship"));
            }
            children.put(child.id, child);
        }
        for (String key : new String[]{"dynamics", "notices"}) {
            array = seed.getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Post post = new Post();
                post.id = ++seq;
                post.userId = o.getLong("userId");
                post.content = o.getString("content");
                post.time = now - o.getLong("minutesAgo") * 60000L;
                post.classIds.addAll(longs(o.getJSONArray("classIds")));
                post.readers.addAll(longs(o.optJSONArray("readers")));
                for (long userId : longs(o.optJSONArray("praises"))) {
                    Reply praise = reply(users.get(userId), post, 0, "");
                    praise.time = post.time;
                    post.praises.add(praise);
                }
                JSONArray comments = o.optJSONArray("comments");
                for (int j = 0; comments != null && j < comments.length(); j++) {
                    JSONObject c = comments.getJSONObject(j);
                    Reply comment = reply(users.get(c.getLong("userId")), post, c.optLong("toUserId"), c.getString("content"));
                    comment.time = now - c.getLong("minutesAgo") * 60000L;
                    post.comments.add(comment);
                }
                (key.equals("dynamics") ? dynamics : notices).add(post);
            }
        }
        array = seed.getJSONArray("words");
        for (int i = 0; i < array.length(); i++) {
            words.add(array.getString(i));
        }
    }

    private static List<Long> longs(JSONArray array) throws JSONException {
        List<Long> list = new ArrayList<Long>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getLong(i));
        }
        return list;
    }
}
