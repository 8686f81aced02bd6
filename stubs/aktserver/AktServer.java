/*
 * Stand-in for the app's own backend server (the "AktServer" behind Const.url and the profile
 * upload address in UpdateUserInfoActivity), which is not available. A plain JDK HTTP server on
 * 127.0.0.1 that keeps everything it is sent in memory and answers from it. It speaks the wire
 * format of db/vo/Command (JSON keys are the Java field names) with the codes of db/vo/CMD and
 * db/vo/Status, but uses only the JDK and Gson's tree API, not the app's classes.
 */
package aktserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * In-memory replacement server. Start it with {@link #main} (port argument, default 8080) or from a
 * test with {@link #start(int)}; every JSON command goes to {@link #getUrl()}.
 */
public class AktServer implements HttpHandler {

    public static final String API = "/AktServer/app/api";

    // Status codes, as in db/vo/Status.Code
    static final String SUCCESS = "0000_0000";
    static final String FAILED = "0000_0001";
    static final String ACCOUNT_PASSWORD_ERR = "0001_0001";
    static final String ACCOUNT_DUPLICATE_PHONE = "0001_0002";
    static final String FRIEND_NOT_EXIST = "0002_0001";
    static final String FRIEND_ALREADY_EXIST = "0002_0002";
    static final String FRIEND_INVITE_ERR_NO_SELF = "0002_0003";
    static final String FRIEND_ID_LOST = "0002_0004";
    static final String FRIEND_NO_PERMISSION = "0002_0005";

    // Friend.FriendStatus values
    static final int REJECT = 0, INVITE = 1, BE_INVITE = 2, DONE = 3;

    /** The fields an update of the user info may change. */
    private static final String[] PROFILE_FIELDS = {"Email", "NickName", "Gender", "Birthday",
            "Height", "Weight", "DeviceSN", "City", "Province", "Country"};
    private static final String[] ALARM_FIELDS = {"label", "Week", "Hour", "Minute", "status"};
    private static final String[] TARGETS = {"stepTarget", "distanceTarget", "calorieTarget"};

    /** Advice sentences by [diagnoseType 1 blood oxygen, 2 heart rate][exceptionType 1 lower, 2 higher]. */
    private static final String[][] ADVICE = {
        {"Breathe deeply in fresh air, sit still and measure again with the watch snug on the wrist. If it stays low or you are short of breath, see a doctor.",
         "Wear the watch snugly and measure again at rest; a reading this high is usually a measuring error."},
        {"Sit down, stay still for a few minutes and measure again. If it stays low or you feel dizzy or weak, see a doctor.",
         "Stop any exercise, rest for a few minutes, breathe slowly and measure again. If it stays high or you feel chest pain, see a doctor."}};

    private final HttpServer http;
    /** RegID to the stored user (profile fields, Pwd, photo, targets, alarms, deviceInfo). */
    private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
    /** MobileNo to RegID. */
    private final Map<String, String> phones = new HashMap<String, String>();
    /** RegID to (friend's RegID to friendStatus seen from this side). */
    private final Map<String, Map<String, Integer>> friends = new HashMap<String, Map<String, Integer>>();
    /** RegID to (date "yyyy-MM-dd" to measurement). */
    private final Map<String, Map<String, JsonObject>> measures = new HashMap<String, Map<String, JsonObject>>();
    /** RegID to the diagnoses answered. */
    private final Map<String, List<JsonObject>> diagnoses = new HashMap<String, List<JsonObject>>();
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    /** MobileNo to the last auth code "sent" to it. */
    private final Map<String, String> authCodes = new HashMap<String, String>();
    private final Random random = new Random();
    private int nextRegID = 10001;

    private AktServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext(API, this);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static AktServer start(int port) throws IOException {
        AktServer server = new AktServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        AktServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("AktServer listening on " + server.getUrl());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The address every JSON command is posted to. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + API;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last auth code texted to that phone, or null. */
    public synchronized String lastAuthCode(String phone) {
        return authCodes.get(phone);
    }

    /** A refused request: the status code and comment to answer with. */
    private static final class Fail extends Exception {
        final String code;

        Fail(String code, String comment) {
            super(comment);
            this.code = code;
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("POST".equals(method) && (path.equals(API) || path.equals(API + "/"))) {
                send(ex, 200, "application/json; charset=UTF-8", command(new String(readAll(ex), StandardCharsets.UTF_8)));
            } else if ("POST".equals(method) && path.equals(API + "/profileUpload")) {
                send(ex, 200, "application/json; charset=UTF-8", profileUpload(ex));
            } else if ("GET".equals(method) && path.startsWith(API + "/photo/")) {
                String id = path.substring((API + "/photo/").length()).replace(".jpg", "");
                byte[] photo = photos.get(id);
                if (photo == null) {
                    send(ex, 404, "text/plain; charset=UTF-8", "no photo".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/jpeg", photo);
                }
            } else {
                send(ex, 404, "application/json; charset=UTF-8",
                        envelope("999_999_999", FAILED, "unknown address " + method + " " + path, new JsonObject()));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=UTF-8", envelope("999_999_999", FAILED, "server error: " + e, new JsonObject()));
        } finally {
            ex.close();
        }
    }

    /** Answers one form body "data=<JSON Command>". */
    private byte[] command(String body) throws IOException {
        String cmd = "999_999_999";
        try {
            String data = formField(body, "data");
            if (data == null) {
                throw new Fail(FAILED, "no data field in the request");
            }
            JsonObject req = JsonParser.parseString(data).getAsJsonObject();
            cmd = str(req, "command") == null ? cmd : str(req, "command");
            JsonObject param = req.has("parameter") && req.get("parameter").isJsonObject() ? req.getAsJsonObject("parameter") : null;
            JsonObject u = param != null && param.has("user") && param.get("user").isJsonObject() ? param.getAsJsonObject("user") : new JsonObject();
            return envelope(cmd, SUCCESS, "success", dispatch(cmd, u));
        } catch (Fail f) {
            return envelope(cmd, f.code, f.getMessage(), new JsonObject());
        } catch (RuntimeException e) {
            return envelope(cmd, FAILED, "bad request: " + e, new JsonObject());
        }
    }

    private JsonObject dispatch(String cmd, JsonObject u) throws Fail {
        switch (cmd) {
            case "001_001_000": return login(u);
            case "001_002_000": return register(u);
            case "001_003_000": return updateUserInfo(u);
            case "001_004_000": return authCode(u);
            case "001_005_000": return resetPassword(u);
            case "001_006_000": return updateAlarms(u);
            case "001_008_000": return deviceBind(u);
            case "001_011_000": return updateTargets(u);
            case "002_000_000": return upload(u);
            case "002_001_000": return download(u);
            case "003_000_000": return invite(u);
            case "003_001_000": return inviteProcess(u);
            case "003_002_000": return deleteFriend(u);
            case "003_003_000": return friendList(regID(u));
            case "003_004_000": return ranking(u);
            case "004_000_000": return diagnose(u);
            default: throw new Fail(FAILED, "unknown command " + cmd);
        }
    }

    private JsonObject login(JsonObject u) throws Fail {
        String id = str(u, "MobileNo") == null ? null : phones.get(str(u, "MobileNo"));
        if (id == null || !users.get(id).get("Pwd").getAsString().equals(str(u, "Pwd"))) {
            throw new Fail(ACCOUNT_PASSWORD_ERR, "wrong phone number or password");
        }
        return userView(id);
    }

    private JsonObject register(JsonObject u) throws Fail {
        String phone = str(u, "MobileNo");
        String pwd = str(u, "Pwd");
        if (phone == null || phone.isEmpty() || pwd == null || pwd.isEmpty()) {
            throw new Fail(FAILED, "phone number and password are required");
        }
        if (phones.containsKey(phone)) {
            throw new Fail(ACCOUNT_DUPLICATE_PHONE, "phone number already registered");
        }
        String id = String.valueOf(nextRegID++);
        JsonObject user = new JsonObject();
        user.addProperty("RegID", id);
        user.addProperty("MobileNo", phone);
        user.addProperty("Pwd", pwd);
        user.addProperty("Gender", "1");
        JsonArray alarms = new JsonArray();
        for (int n = 1; n <= 4; n++) {
            // the defaults of Alarm(RegID, number): one time at 8:00, open
            JsonObject a = new JsonObject();
            a.addProperty("RegID", id);
            a.addProperty("number", String.valueOf(n));
            a.addProperty("label", "label");
            a.addProperty("Week", "0");
            a.addProperty("Hour", "8");
            a.addProperty("Minute", "0");
            a.addProperty("status", "true");
            alarms.add(a);
        }
        user.add("alarms", alarms);
        users.put(id, user);
        phones.put(phone, id);
        return userView(id);
    }

    private JsonObject updateUserInfo(JsonObject u) throws Fail {
        String id = regID(u);
        JsonObject user = users.get(id);
        for (String f : PROFILE_FIELDS) {
            String v = str(u, f);
            if (v != null) {
                user.addProperty(f, f.equals("Height") || f.equals("Weight") ? intString(v) : v);
            }
        }
        return userView(id);
    }

    private JsonObject authCode(JsonObject u) throws Fail {
        String phone = phoneOwner(u);
        String code = String.format("%06d", random.nextInt(1000000));
        authCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": your auth code is " + code);
        JsonObject out = new JsonObject();
        out.addProperty("MobileNo", phone);
        return out;
    }

    private JsonObject resetPassword(JsonObject u) throws Fail {
        String phone = phoneOwner(u);
        String pwd = str(u, "Pwd");
        String code = authCodes.get(phone);
        if (code == null || !code.equals(str(u, "authcode"))) {
            throw new Fail(FAILED, "wrong auth code");
        }
        if (pwd == null || pwd.isEmpty()) {
            throw new Fail(FAILED, "new password is required");
        }
        users.get(phones.get(phone)).addProperty("Pwd", pwd);
        authCodes.remove(phone);
        JsonObject out = new JsonObject();
        out.addProperty("MobileNo", phone);
        return out;
    }

    private JsonObject updateAlarms(JsonObject u) throws Fail {
        String id = regID(u);
        if (!u.has("alarms") || !u.get("alarms").isJsonArray()) {
            throw new Fail(FAILED, "no alarms sent");
        }
        JsonArray stored = users.get(id).getAsJsonArray("alarms");
        for (JsonElement e : u.getAsJsonArray("alarms")) {
            String number = str(e.getAsJsonObject(), "number");
            for (JsonElement s : stored) {
                if (s.getAsJsonObject().get("number").getAsString().equals(number)) {
                    for (String f : ALARM_FIELDS) {
                        String v = str(e.getAsJsonObject(), f);
                        if (v != null) {
                            s.getAsJsonObject().addProperty(f, v);
                        }
                    }
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("RegID", id);
        out.add("alarms", stored.deepCopy());
        return out;
    }

    private JsonObject deviceBind(JsonObject u) throws Fail {
        String phone = phoneOwner(u);
        if (!u.has("deviceInfo") || !u.get("deviceInfo").isJsonObject()) {
            throw new Fail(FAILED, "no deviceInfo sent");
        }
        users.get(phones.get(phone)).add("deviceInfo", u.get("deviceInfo").deepCopy());
        JsonObject out = new JsonObject();
        out.addProperty("MobileNo", phone);
        out.add("deviceInfo", u.get("deviceInfo").deepCopy());
        return out;
    }

    private JsonObject updateTargets(JsonObject u) throws Fail {
        String id = regID(u);
        JsonObject out = new JsonObject();
        out.addProperty("RegID", id);
        for (String t : TARGETS) {
            if (u.has(t) && !u.get(t).isJsonNull()) {
                users.get(id).addProperty(t, u.get(t).getAsInt());
            }
            if (users.get(id).has(t)) {
                out.add(t, users.get(id).get(t));
            }
        }
        return out;
    }

    private JsonObject upload(JsonObject u) throws Fail {
        String id = regID(u);
        JsonArray datas = u.has("measureDatas") && u.get("measureDatas").isJsonArray() ? u.getAsJsonArray("measureDatas") : new JsonArray();
        for (JsonElement e : datas) {
            if (str(e.getAsJsonObject(), "date") == null) {
                throw new Fail(FAILED, "a measurement without date");
            }
        }
        Map<String, JsonObject> mine = measures.get(id);
        if (mine == null) {
            mine = new HashMap<String, JsonObject>();
            measures.put(id, mine);
        }
        for (JsonElement e : datas) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.addProperty("userID", id);
            mine.put(str(d, "date"), d);
        }
        JsonObject out = new JsonObject();
        out.addProperty("RegID", id);
        return out;
    }

    private JsonObject download(JsonObject u) throws Fail {
        String id = regID(u);
        JsonArray found = new JsonArray();
        Map<String, JsonObject> mine = measures.get(id);
        if (mine != null && u.has("measureDatas") && u.get("measureDatas").isJsonArray()) {
            for (JsonElement e : u.getAsJsonArray("measureDatas")) {
                JsonObject d = mine.get(str(e.getAsJsonObject(), "date"));
                if (d != null) {
                    found.add(d.deepCopy());
                }
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("RegID", id);
        out.add("measureDatas", found);
        return out;
    }

    private JsonObject invite(JsonObject u) throws Fail {
        String me = regID(u);
        String phone = firstFriend(u) == null ? null : str(firstFriend(u), "MobileNo");
        if (phone != null && phone.equals(str(users.get(me), "MobileNo"))) {
            throw new Fail(FRIEND_INVITE_ERR_NO_SELF, "you cannot invite yourself");
        }
        String other = phone == null ? null : phones.get(phone);
        if (other == null) {
            throw new Fail(FRIEND_NOT_EXIST, "no user with this phone number");
        }
        Integer s = relations(me).get(other);
        if (s != null && s != INVITE) {
            throw new Fail(FRIEND_ALREADY_EXIST, s == DONE ? "already friends" : "this user has already invited you");
        }
        relations(me).put(other, INVITE);
        relations(other).put(me, BE_INVITE);
        return friendList(me);
    }

    private JsonObject inviteProcess(JsonObject u) throws Fail {
        String me = regID(u);
        String other = friendRegID(u);
        Integer s = relations(me).get(other);
        if (s == null) {
            throw new Fail(FRIEND_NOT_EXIST, "no invitation from or to this user");
        }
        JsonElement answer = firstFriend(u).get("friendStatus");
        int status = answer == null || answer.isJsonNull() ? REJECT : answer.getAsInt();
        if (status == DONE) {
            if (s == INVITE) {
                throw new Fail(FRIEND_NO_PERMISSION, "only the invited user can accept");
            }
            relations(me).put(other, DONE);
            relations(other).put(me, DONE);
        } else if (status == REJECT) {
            if (s == DONE) {
                throw new Fail(FAILED, "already friends, delete instead");
            }
            relations(me).remove(other);
            relations(other).remove(me);
        } else {
            throw new Fail(FAILED, "unknown friendStatus " + status);
        }
        return friendList(me);
    }

    private JsonObject deleteFriend(JsonObject u) throws Fail {
        String me = regID(u);
        String other = friendRegID(u);
        if (relations(me).remove(other) == null) {
            throw new Fail(FRIEND_NOT_EXIST, "not in the friend list");
        }
        relations(other).remove(me);
        return friendList(me);
    }

    /** user {RegID, friends:[{RegID, NickName, MobileNo, friendStatus}]}. */
    private JsonObject friendList(String me) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> e : relations(me).entrySet()) {
            JsonObject f = friendView(e.getKey());
            f.addProperty("friendStatus", e.getValue());
            list.add(f);
        }
        JsonObject out = new JsonObject();
        out.addProperty("RegID", me);
        out.add("friends", list);
        return out;
    }

    private JsonObject ranking(JsonObject u) throws Fail {
        String me = regID(u);
        String date = u.has("ranking") && u.get("ranking").isJsonObject() ? str(u.getAsJsonObject("ranking"), "date") : null;
        if (date == null) {
            throw new Fail(FAILED, "no ranking date");
        }
        List<String> ids = new ArrayList<String>();
        ids.add(me);
        for (Map.Entry<String, Integer> e : relations(me).entrySet()) {
            if (e.getValue() == DONE) {
                ids.add(e.getKey());
            }
        }
        JsonObject out = friendView(me);
        out.add("ranking", rankingOf(me, ids, date));
        JsonArray list = new JsonArray();
        for (String id : ids.subList(1, ids.size())) {
            JsonObject f = friendView(id);
            f.addProperty("friendStatus", DONE);
            f.add("ranking", rankingOf(id, ids, date));
            list.add(f);
        }
        out.add("friends", list);
        return out;
    }

    /** {userId, step, generalGrade, date}: the grade is 1 + how many of the group walked more. */
    private JsonObject rankingOf(String id, List<String> group, String date) {
        int step = steps(id, date);
        int grade = 1;
        for (String other : group) {
            if (steps(other, date) > step) {
                grade++;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("userId", Integer.parseInt(id));
        r.addProperty("step", step);
        r.addProperty("generalGrade", grade);
        r.addProperty("date", date);
        return r;
    }

    private int steps(String id, String date) {
        JsonObject d = measures.containsKey(id) ? measures.get(id).get(date) : null;
        try {
            return d == null || str(d, "steps") == null ? 0 : (int) Double.parseDouble(str(d, "steps"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private JsonObject diagnose(JsonObject u) throws Fail {
        String id = regID(u);
        if (!u.has("diagnose") || !u.get("diagnose").isJsonObject()) {
            throw new Fail(FAILED, "no diagnose sent");
        }
        JsonObject d = u.getAsJsonObject("diagnose");
        String type = str(d, "diagnoseType");
        String exception = str(d, "exceptionType");
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new Fail(FAILED, "unknown diagnoseType " + type);
        }
        if (!"1".equals(exception) && !"2".equals(exception)) {
            throw new Fail(FAILED, "unknown exceptionType " + exception);
        }
        String value = str(d, "value") == null ? "" : str(d, "value");
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(value);
        String number = m.find() ? m.group() : "?";
        boolean oxygen = "1".equals(type);
        boolean lower = "1".equals(exception);
        JsonObject advice = new JsonObject();
        advice.addProperty("userId", id);
        advice.addProperty("time", str(d, "time") != null ? str(d, "time")
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        advice.addProperty("title", oxygen ? "Blood oxygen" : "Heart rate");
        advice.addProperty("general", (oxygen ? "Blood oxygen " + number + "%" : "Heart rate " + number + " bpm")
                + " is " + (lower ? "below" : "above") + " normal");
        advice.addProperty("detail", ADVICE[oxygen ? 0 : 1][lower ? 0 : 1]);
        advice.addProperty("value", value);
        advice.addProperty("diagnoseType", type);
        advice.addProperty("exceptionType", exception);
        List<JsonObject> mine = diagnoses.get(id);
        if (mine == null) {
            mine = new ArrayList<JsonObject>();
            diagnoses.put(id, mine);
        }
        mine.add(advice);
        JsonObject out = new JsonObject();
        out.addProperty("RegID", id);
        out.add("diagnose", advice.deepCopy());
        return out;
    }

    /** POST profileUpload?userID=&Phone= with one multipart file part: the user's picture. */
    private byte[] profileUpload(HttpExchange ex) throws IOException {
        String cmd = "001_010_008";
        byte[] body = readAll(ex);
        String query = ex.getRequestURI().getRawQuery();
        String id = formField(query == null ? "" : query, "userID");
        String phone = formField(query == null ? "" : query, "Phone");
        JsonObject user = id == null ? null : users.get(id);
        if (user == null) {
            return envelope(cmd, FAILED, "unknown userID " + id, new JsonObject());
        }
        if (phone != null && !phone.equals(str(user, "MobileNo"))) {
            return envelope(cmd, FAILED, "Phone does not match userID", new JsonObject());
        }
        byte[] file = firstPart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        if (file == null || file.length == 0) {
            return envelope(cmd, FAILED, "no file in the multipart body", new JsonObject());
        }
        photos.put(id, file);
        user.addProperty("photo", getUrl() + "/photo/" + id + ".jpg");
        JsonObject out = new JsonObject();
        out.addProperty("RegID", id);
        out.addProperty("photo", str(user, "photo"));
        return envelope(cmd, SUCCESS, "success", out);
    }

    /** The content of the first part of a multipart body, or null. */
    private static byte[] firstPart(String contentType, byte[] body) {
        Matcher m = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(contentType == null ? "" : contentType);
        if (!m.find()) {
            return null;
        }
        // ISO-8859-1 maps every byte to one char, so indexes are byte offsets
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + m.group(2);
        int start = text.indexOf(delimiter);
        int headersEnd = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
        int end = headersEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headersEnd + 4);
        if (end < 0) {
            return null;
        }
        return text.substring(headersEnd + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The stored user as login/register return it: without Pwd and deviceInfo. */
    private JsonObject userView(String id) {
        JsonObject out = users.get(id).deepCopy();
        out.remove("Pwd");
        out.remove("deviceInfo");
        return out;
    }

    /** {RegID, NickName, MobileNo} of a user. */
    private JsonObject friendView(String id) {
        JsonObject user = users.get(id);
        JsonObject out = new JsonObject();
        out.addProperty("RegID", id);
        if (user.has("NickName")) {
            out.add("NickName", user.get("NickName"));
        }
        out.add("MobileNo", user.get("MobileNo"));
        return out;
    }

    private Map<String, Integer> relations(String id) {
        Map<String, Integer> r = friends.get(id);
        if (r == null) {
            r = new LinkedHashMap<String, Integer>();
            friends.put(id, r);
        }
        return r;
    }

    /** The request's RegID, which must name a registered user. */
    private String regID(JsonObject u) throws Fail {
        String id = str(u, "RegID");
        if (id == null || !users.containsKey(id)) {
            throw new Fail(FAILED, "unknown RegID " + id);
        }
        return id;
    }

    /** The request's MobileNo, which must belong to a registered user. */
    private String phoneOwner(JsonObject u) throws Fail {
        String phone = str(u, "MobileNo");
        if (phone == null || !phones.containsKey(phone)) {
            throw new Fail(FAILED, "no account for this phone number");
        }
        return phone;
    }

    private static JsonObject firstFriend(JsonObject u) {
        if (!u.has("friends") || !u.get("friends").isJsonArray() || u.getAsJsonArray("friends").size() == 0) {
            return null;
        }
        return u.getAsJsonArray("friends").get(0).getAsJsonObject();
    }

    private String friendRegID(JsonObject u) throws Fail {
        String id = firstFriend(u) == null ? null : str(firstFriend(u), "RegID");
        if (id == null) {
            throw new Fail(FRIEND_ID_LOST, "no friend RegID sent");
        }
        if (!users.containsKey(id)) {
            throw new Fail(FRIEND_NOT_EXIST, "unknown friend RegID " + id);
        }
        return id;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** "170.6" gives "171"; text that is not a number stays as it is. */
    private static String intString(String v) {
        try {
            return String.valueOf(Math.round(Double.parseDouble(v)));
        } catch (NumberFormatException e) {
            return v;
        }
    }

    private static byte[] envelope(String cmd, String code, String comment, JsonObject user) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("comment", comment);
        JsonObject parameter = new JsonObject();
        parameter.add("user", user);
        JsonObject out = new JsonObject();
        out.addProperty("command", cmd.endsWith("_000") ? cmd.substring(0, cmd.length() - 3) + "008" : cmd);
        out.add("status", status);
        out.add("parameter", parameter);
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** One field of a URL-encoded form or query string, or null. */
    private static String formField(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
