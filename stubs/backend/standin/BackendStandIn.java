/*
 * Runs a single local HttpServer that handles every request under one lock, and imitates Qiniu's
 * upload host only in its routes and response fields: its tokens, hashes and block handling follow
 * their own rules, unlike the real service, as noted where each is made or checked.
 */
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.math.BigInteger;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.CRC32;
import javax.imageio.ImageIO;

/**
 * A stand-in for the app's backend (every endpoint of api/Api.kt under /api/) and for its Qiniu
 * upload host (form upload at "/", resumable mkblk/bput/mkfile), for the tests and the start. It is
 * not the real service: it keeps everything in memory and answers only from what it was told, by
 * the app over HTTP or by a test through the tell-methods below (sales, scans, faces, messages,
 * highlights, income, customer demands, app version). SMS codes are printed as a gateway would send them.
 * Stored uploads are served back byte for byte at GET http://127.0.0.1:port/KEY.
 */
public final class BackendStandIn {
    private static final Gson G = new Gson();
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final int WITHDRAWALS_PER_DAY = 3, MIN_PLATFORM_SHARE = 500;
    private final SecureRandom rnd = new SecureRandom();
    private HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    static final class Fail extends RuntimeException {
        final int status;
        Fail(int status, String message) { super(message); this.status = status; }
    }

    static final class Resp {
        final int status; final byte[] body; final String type;
        Resp(int status, byte[] body, String type) { this.status = status; this.body = body; this.type = type; }
    }

    static final class User {
        JsonObject j; long balance; String signature; int seenHighlights; String deviceToken;
        final List<JsonObject> journal = new ArrayList<>(), messages = new ArrayList<>();
    }

    static final class Ev {
        JsonObject j; String uuid, owner, parent, qr; long created, modified; int subCount;
        final List<String> photos = new ArrayList<>(); // sub-events: the photos put in them
        final List<Long> periods = new ArrayList<>();
    }

    static final class Ph {
        String uuid, event, user, key, capturedAt, lat, lng; long id, created; int free; boolean done;
    }

    static final class Order {
        String event, customer; long amount, time; String[] photos; Map<String, Long> shares;
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), smsType = new HashMap<>(), smsCode = new HashMap<>();
    private final Set<String> weixinCodes = new LinkedHashSet<>();
    private final Map<String, Ev> events = new LinkedHashMap<>();
    private final Map<String, Ph> photos = new LinkedHashMap<>();
    private final Map<String, JsonObject> images = new HashMap<>();
    private final Map<String, String> uploadTokens = new HashMap<>(), coverKeys = new HashMap<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> blocks = new HashMap<>();
    private final Map<String, List<String>> faces = new HashMap<>(); // photo uuid, image uid or contentId -> face ids
    private final Map<String, String> hashes = new HashMap<>(); // stored key -> contentId of its bytes
    private final Map<String, List<String>> searchResults = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<String[]> scans = new ArrayList<>();
    private final List<JsonObject> highlights = new ArrayList<>(), demands = new ArrayList<>();
    private String latestVersion, versionDescription = "", versionUrl = "";
    private boolean forceUpdate;
    private long seq;

    // ---------------------------------------------------------------- start, stop, tell, read

    public static BackendStandIn start(int port) throws IOException {
        BackendStandIn b = new BackendStandIn();
        b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        b.server.createContext("/", b::handle);
        b.server.setExecutor(b.pool);
        b.server.start();
        return b;
    }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public String baseUrl() { return fileUrl("api/"); }

    /** The string for FixedZone: Zone.upHost makes it "http://127.0.0.1:port". */
    public String uploadHost() { return "127.0.0.1:" + server.getAddress().getPort(); }

    public String fileUrl(String key) { return "http://" + uploadHost() + "/" + key; }

    /** The last code sent to this number (null if none is pending). */
    public synchronized String smsCode(String mobile) { return smsCode.get(mobile); }

    public synchronized byte[] storedObject(String key) { return objects.get(key); }

    public synchronized String userUuid(String mobile) {
        for (User u : users.values()) if (s(u.j, "mobile").equals(mobile)) return s(u.j, "uuid");
        return null;
    }

    public synchronized long balance(String mobile) { return user(mobile).balance; }

    public synchronized List<String> eventUuids() { return new ArrayList<>(events.keySet()); }

    /** A customer bought these photos of an event for amountFen: the income goes to the wallets. */
    public synchronized void recordSale(String eventUuid, String customer, long amountFen, long timeMillis, String... photoUuids) {
        Ev e = events.get(eventUuid);
        if (e == null) throw new IllegalArgumentException("no event " + eventUuid);
        for (String p : photoUuids) {
            Ph ph = photos.get(p);
            if (ph == null || !ph.done || !ph.event.equals(eventUuid)) throw new IllegalArgumentException("no photo " + p);
        }
        Order o = new Order();
        o.event = eventUuid; o.customer = customer; o.amount = amountFen; o.time = timeMillis; o.photos = photoUuids;
        o.shares = shares(e, amountFen, photoUuids);
        orders.add(o);
        for (Map.Entry<String, Long> share : o.shares.entrySet()) {
            User u = users.get(share.getKey());
            if (u == null || share.getValue() <= 0) continue;
            u.balance += share.getValue();
            u.journal.add(0, o("amount", share.getValue(), "created_at", fmt(timeMillis), "purpose_type", 1, "type", 1, "status", 1));
        }
    }

    /** A customer scanned the event's code. */
    public synchronized void recordScan(String eventUuid, String customer, long timeMillis) {
        scans.add(new String[]{eventUuid, customer, String.valueOf(timeMillis)});
    }

    /**
     * The faces (person ids) in a photo (its uuid), in an uploaded image (its uid) or in any upload
     * with these bytes (contentId), as a face recogniser would find them.
     */
    public synchronized void setFaces(String photoImageOrContentId, String... faceIds) {
        faces.put(photoImageOrContentId, Arrays.asList(faceIds));
    }

    public static String contentId(byte[] data) { return sha1(data); }

    public synchronized String addMessage(String mobile, int type, String title, String text) {
        String id = uuid();
        user(mobile).messages.add(0, o("created_at", fmt(System.currentTimeMillis()), "message", text, "read", 0,
                "type", type, "title", title, "uuid", id, "isExpand", false));
        return id;
    }

    public synchronized void addHighlight(String date, String photographerName, String coverImageUrl, long salesVolume, long priceFen) {
        highlights.add(o("date", date, "photographer_name", photographerName, "cover_image_url", coverImageUrl,
                "sales_volume", salesVolume, "price", priceFen));
    }

    /** Income paid into a wallet from outside the events (as the platform's accounting would). */
    public synchronized void addIncome(String mobile, long amountFen) {
        User u = user(mobile);
        u.balance += amountFen;
        u.journal.add(0, o("amount", amountFen, "created_at", fmt(System.currentTimeMillis()), "purpose_type", 1, "type", 1, "status", 1));
    }

    /** A customer's photography demand, as the customers' side would post it; status 1 = open. */
    public synchronized void addDemand(long id, String title, String location, int customers, String startDate, String wechat, String description, int status) {
        demands.add(o("id", id, "type", 0, "title", title, "location", location, "customer_count", customers,
                "start_date", startDate, "contact_wechat", wechat, "description", description, "status", status));
    }

    /** Publishes a release: its package is served at download_url. */
    public synchronized void setLatestVersion(String version, String description, byte[] apk, boolean force) {
        String key = "releases/app-" + version + ".apk";
        objects.put(key, apk);
        latestVersion = version; versionDescription = description; versionUrl = fileUrl(key); forceUpdate = force;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange x) throws IOException {
        byte[] body = readAll(x.getRequestBody());
        Resp r;
        try {
            Object out;
            synchronized (this) { out = route(x, body); }
            r = out instanceof Resp ? (Resp) out : json(200, (JsonObject) out);
        } catch (Fail f) {
            r = json(f.status, o("message", f.getMessage(), "error", f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = json(500, o("message", "服务器错误", "error", String.valueOf(e)));
        }
        x.getResponseHeaders().set("Content-Type", r.type);
        x.getResponseHeaders().set("X-Reqid", uuid());
        x.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = x.getResponseBody()) { os.write(r.body); }
    }

    private static Resp json(int status, JsonObject j) {
        return new Resp(status, G.toJson(j).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private Object route(HttpExchange x, byte[] body) {
        String m = x.getRequestMethod(), path = x.getRequestURI().getPath();
        Map<String, String> q = query(x.getRequestURI().getRawQuery());
        String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        if (!path.startsWith("/api/")) return storage(m, path, body, ct, x.getRequestHeaders().getFirst("Authorization"));
        String p = path.substring(5).replaceAll("/+$", "");
        JsonObject b = ct.startsWith("multipart/") || body.length == 0 ? new JsonObject()
                : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (m.equals("POST") && p.equals("user")) return login(b);
        if (m.equals("POST") && p.equals("user/sms")) return sms(b);
        User me = auth(x.getRequestHeaders().getFirst("Authorization"));
        String v = x.getRequestHeaders().getFirst("App-Version");
        switch (m + " " + p) {
            case "GET user/jwt": return o("message", "", "jwt", issueToken(me), "expired_in", 7200);
            case "DELETE user": return deleteUser(me, q.get("auth_code"));
            case "GET user": return q.containsKey("mobile") ? o("message", "", "user", user(q.get("mobile")).j) : me.j;
            case "PUT user": return updateUser(me, b);
            case "PUT user/real_name": return realName(me, b);
            case "PUT user/avatar": return keepImage(me.j, "avatar_url", multipart(body, ct), "image");
            case "PUT user/device_token": me.deviceToken = b.has("token") ? s(b, "token") : s(b, "device_token"); return ok("");
            case "PUT user/weixin": return bindWeixin(me, s(b, "code"));
            case "DELETE user/weixin": return unbindWeixin(me);
            case "GET user/partner": return partners(me, num(q, "page_size", 200));
            case "GET version": return version(v == null ? "" : v);
            case "GET user/wallet": return wallet(me);
            case "POST user/wallet": return withdraw(me, b);
            case "GET signature": me.signature = hex(16); return o("message", "", "signature", me.signature);
            case "GET user/wallet/journal": return page(q, me.journal, "journals");
            case "GET user/message": return page(q, me.messages, "user_messages");
            case "PUT user/message": return readMessage(me, b);
            case "GET user/message/count": return messageCount(me, num(q, "read", 0));
            case "POST user/message/mark_as_read": for (JsonObject msg : me.messages) msg.addProperty("read", 1); return ok("");
            case "GET business/user/photographer/highlight/count":
                return o("message", "", "count", highlights.size() - me.seenHighlights, "total", highlights.size());
            case "GET business/photographer/highlight": return goodPhotographers(me, q);
            case "GET task": return cursorPage(q, demands, "tasks");
            case "GET event": return q.containsKey("uuid") ? o("message", "", "event", eventJson(ev(q.get("uuid"), me, 0), me)) : mainEvents(me, q);
            case "POST event": return saveEvent(me, b, null);
            case "PUT event": return saveEvent(me, b, ev(s(b, "uuid"), me, 2));
            case "DELETE event": return deleteEvent(me, q.get("uuid"));
            case "GET event/fee": return fee();
            case "POST event/cover": return coverCertificate(me, b);
            case "PUT event/cover": {
                Map<String, byte[]> parts = multipart(body, ct);
                return keepImage(ev(text(parts, "event_uuid"), me, 2).j, "cover_image_url", parts, "cover_image");
            }
            case "PUT event/qrcode": ev(s(b, "event_uuid"), me, 2).j.addProperty("qr_code_description", s(b, "qr_code_description")); return ok("");
            case "GET event/photographer": return eventPhotographers(ev(q.get("event_uid"), me, 0));
            case "GET event/face_beauty": return faceBeauty(me);
            case "POST event/sub_event": return createSubEvent(me, b);
            case "GET event/sub_event": return subEvents(me, q);
            case "PUT event/sub_event": return renameSubEvent(me, b);
            case "GET event/statistics": return statistics(ev(q.get("event_uuid"), me, 0), q);
            case "GET event/cash/journal": return cashJournal(ev(q.get("event_uuid"), me, 0), q);
            case "GET event/cash/last_record": return lastRecord(ev(q.get("event_uid"), me, 0));
            case "GET event/revenue": return revenue(ev(q.get("event_uid"), me, 0));
            case "GET event/photo/management/url": return o("message", "", "url", fileUrl("manage/" + ev(q.get("event_uuid"), me, 1).uuid));
            case "GET event/photo": return eventPhotos(me, q);
            case "GET event/photo/count": return photoCount(me, ev(q.get("event_uid"), me, 0));
            case "GET event/photo/period": return periods(ev(q.get("event_uid"), me, 0));
            case "POST event/photo/period": ev(s(b, "event_uuid"), me, 1).periods.add(System.currentTimeMillis()); return ok("已开启新的时段");
            case "PUT event/photo/free": return setFree(me, b);
            case "POST photo": return photoCertificate(me, b);
            case "PUT photo": return updatePhotos(me, b);
            case "POST image": return imageCertificate(me, b);
            case "GET photo/face": return photoFaces(me, q);
            case "POST photo/face/search": return faceSearch(me, b);
            case "GET photo/face/search/result": return faceSearchResult(q);
            default: throw new Fail(404, "没有这个接口: " + m + " " + p);
        }
    }

    // ---------------------------------------------------------------- users

    private JsonObject sms(JsonObject b) {
        String mobile = s(b, "mobile");
        if (!mobile.matches("\\d{11}")) throw new Fail(400, "手机号格式不正确");
        String code = String.format("%06d", rnd.nextInt(1000000));
        smsCode.put(mobile, code);
        smsType.put(mobile, String.valueOf(num(b, "type", 0)));
        System.out.println("[sms] " + mobile + " -> " + code);
        return ok("验证码已发送");
    }

    private void checkCode(String mobile, int type, String code) {
        if (code == null || !code.equals(smsCode.get(mobile)) || !String.valueOf(type).equals(smsType.get(mobile)))
            throw new Fail(400, "验证码错误");
        smsCode.remove(mobile);
    }

    private JsonObject login(JsonObject b) {
        String mobile = s(b, "mobile");
        checkCode(mobile, 0, s(b, "auth_code"));
        String id = userUuid(mobile);
        if (id == null) {
            User u = new User();
            id = uuid();
            u.j = o("uuid", id, "mobile", mobile, "nickname", "用户" + mobile.substring(7), "avatar_url", "", "gender", 0,
                    "location", "", "contact_information", "", "identity", 0, "real_name_status", 0, "auth_status", 0,
                    "after_sales_service_mobile", "", "after_sales_service_wechat", "", "weixin_binding_status", 0,
                    "accounts", new JsonArray(), "min_percentage_for_platform", MIN_PLATFORM_SHARE, "message", "");
            users.put(id, u);
        }
        return o("message", "登录成功", "jwt", issueToken(users.get(id)));
    }

    private String issueToken(User u) {
        String t = hex(8) + "." + hex(24);
        tokens.put(t, s(u.j, "uuid"));
        return t;
    }

    private User auth(String token) {
        User u = token == null ? null : users.get(tokens.get(token));
        if (u == null) throw new Fail(401, "登录已失效，请重新登录");
        return u;
    }

    private User user(String mobile) {
        String id = userUuid(mobile);
        if (id == null) throw new Fail(404, "用户不存在");
        return users.get(id);
    }

    private JsonObject deleteUser(User me, String code) {
        checkCode(s(me.j, "mobile"), 2, code);
        users.remove(s(me.j, "uuid"));
        tokens.values().removeIf(id -> id.equals(s(me.j, "uuid")));
        return ok("账号已注销");
    }

    private JsonObject updateUser(User me, JsonObject b) {
        for (String k : new String[]{"nickname", "gender", "location", "contact_information", "after_sales_service_mobile", "after_sales_service_wechat"})
            if (b.has(k) && !b.get(k).isJsonNull() && !(k.equals("gender") && b.get(k).getAsInt() < 0)) me.j.add(k, b.get(k));
        return ok("修改成功");
    }

    private JsonObject realName(User me, JsonObject b) {
        for (String k : new String[]{"name", "idcard", "bank_card", "mobile"})
            if (s(b, k).isEmpty()) throw new Fail(400, "请填写完整的认证信息");
        for (String k : new String[]{"front_idcard_image_uid", "back_idcard_image_uid"}) {
            JsonObject img = images.get(s(b, k));
            if (img == null || !objects.containsKey(s(img, "key"))) throw new Fail(400, "请上传身份证照片");
        }
        me.j.addProperty("real_name_status", 1);
        return ok("认证成功");
    }

    /** Stores a multipart image part (direct uploads to the backend) and answers with its URL. */
    private JsonObject keepImage(JsonObject target, String field, Map<String, byte[]> parts, String part) {
        byte[] img = parts.get(part);
        if (img == null || img.length == 0) throw new Fail(400, "请选择图片");
        String key = "uploads/" + uuid() + ".jpg";
        objects.put(key, img);
        hashes.put(key, sha1(img));
        target.addProperty(field, fileUrl(key));
        return o("message", "修改成功", "avatar_url", fileUrl(key));
    }

    private JsonObject bindWeixin(User me, String code) {
        if (code.isEmpty() || !weixinCodes.add(code)) throw new Fail(400, "微信授权码无效");
        me.j.addProperty("weixin_binding_status", 1);
        JsonArray accounts = new JsonArray();
        accounts.add(o("message", "已绑定微信"));
        me.j.add("accounts", accounts);
        return ok("绑定成功");
    }

    private JsonObject unbindWeixin(User me) {
        if (num(me.j, "weixin_binding_status", 0) == 0) throw new Fail(400, "未绑定微信");
        me.j.addProperty("weixin_binding_status", 0);
        me.j.add("accounts", new JsonArray());
        return ok("解绑成功");
    }

    private JsonObject partners(User me, int size) {
        List<JsonObject> list = new ArrayList<>(); // users who share an event with me
        for (User u : users.values())
            for (Ev e : events.values())
                if (u != me && e.parent == null && role(e, me) >= 0 && role(e, u) >= 0 && list.size() < size && !list.contains(u.j)) list.add(u.j);
        return o("message", "", "partners", list, "cursor", "", "has_more", false);
    }

    private JsonObject version(String current) {
        boolean newer = latestVersion != null && !latestVersion.equals(current);
        return o("has_update", newer, "force", newer && forceUpdate, "has_review", false,
                "version", latestVersion == null ? current : latestVersion, "description", newer ? versionDescription : "",
                "url", newer ? versionUrl : "", "download_url", newer ? versionUrl : "", "in_review_version", "", "message", "");
    }

    // ---------------------------------------------------------------- wallet, messages

    private JsonObject wallet(User me) {
        long all = 0, month = 0, today = 0, yesterday = 0, before = 0;
        for (JsonObject j : me.journal) {
            if (num(j, "purpose_type", 0) == 4) continue;
            String t = s(j, "created_at");
            long a = j.get("amount").getAsLong();
            all += a;
            if (t.startsWith(day(0).substring(0, 7))) month += a;
            if (t.startsWith(day(0))) today += a;
            if (t.startsWith(day(1))) yesterday += a;
            if (t.startsWith(day(2))) before += a;
        }
        return o("balance", me.balance, "income_of_all_period", all, "income_of_the_day_before_yesterday", before,
                "income_of_this_month", month, "income_of_today", today, "income_of_yesterday", yesterday, "message", "",
                "remaining_withdraw_count", WITHDRAWALS_PER_DAY - withdrawalsToday(me));
    }

    private int withdrawalsToday(User me) {
        int n = 0;
        for (JsonObject j : me.journal) if (num(j, "purpose_type", 0) == 4 && s(j, "created_at").startsWith(day(0))) n++;
        return n;
    }

    private JsonObject withdraw(User me, JsonObject b) {
        long amount = b.get("amount").getAsLong();
        String signature = me.signature;
        me.signature = null;
        String expected = signature == null ? null
                : sha1(("amount=" + amount + "&session=" + s(b, "session") + "&timestamp=" + s(b, "timestamp") + ":" + signature).getBytes(StandardCharsets.UTF_8));
        if (expected == null || !expected.equals(s(b, "sign"))) throw new Fail(400, "签名校验失败");
        if (num(me.j, "real_name_status", 0) != 1) throw new Fail(403, "请先完成实名认证");
        if (amount < 100) throw new Fail(400, "提现金额不得小于1元");
        if (amount > me.balance) throw new Fail(400, "余额不足");
        if (withdrawalsToday(me) >= WITHDRAWALS_PER_DAY) throw new Fail(400, "今日提现次数已用完");
        me.balance -= amount;
        me.journal.add(0, o("amount", amount, "created_at", fmt(System.currentTimeMillis()), "purpose_type", 4, "type", 0, "status", 1));
        return ok("提现成功");
    }

    private JsonObject readMessage(User me, JsonObject b) {
        for (JsonObject msg : me.messages)
            if (s(msg, "uuid").equals(s(b, "uuid"))) { msg.addProperty("read", num(b, "read", 1)); return ok(""); }
        throw new Fail(404, "消息不存在");
    }

    private JsonObject messageCount(User me, int read) {
        int n = 0;
        for (JsonObject msg : me.messages) if (num(msg, "read", 0) == read) n++;
        return o("message", "", "count", n, "total", n);
    }

    private JsonObject goodPhotographers(User me, Map<String, String> q) {
        me.seenHighlights = highlights.size();
        JsonObject r = cursorPage(q, highlights, "photographers");
        r.addProperty("record_count", highlights.size());
        return r;
    }

    // ---------------------------------------------------------------- events

    /** need: 0 any member, 1 owner or photographer, 2 owner. Sub-events answer for their parent. */
    private Ev ev(String uuid, User me, int need) {
        Ev e = events.get(uuid == null ? "" : uuid);
        if (e == null) throw new Fail(404, "任务不存在");
        int role = role(e.parent == null ? e : events.get(e.parent), me);
        if (role < 0 || (need == 1 && role > 1) || (need == 2 && role != 0)) throw new Fail(403, "没有权限");
        return e;
    }

    /** 0 owner, 1 photographer, 2 beneficiary, -1 none. */
    private int role(Ev e, User u) {
        String id = s(u.j, "uuid");
        if (e.owner.equals(id)) return 0;
        for (JsonElement p : arr(e.j, "photographers")) if (p.getAsString().equals(id)) return 1;
        for (JsonElement b : arr(e.j, "beneficiaries")) if (s(b.getAsJsonObject(), "user_uuid").equals(id)) return 2;
        return -1;
    }

    private JsonObject saveEvent(User me, JsonObject b, Ev e) {
        if (e == null) {
            if (s(b, "title").isEmpty()) throw new Fail(400, "请输入任务名称");
            e = newEvent(s(me.j, "uuid"), null);
            e.j = o("cover_image_url", "", "location", "", "qr_code_description", "", "announcement", "", "photo_lifetime", 0,
                    "photo_price", 0, "photo_limit", 0, "face_beauty", 0, "face_beauty_white", 0, "face_beauty_smooth", 0,
                    "mp_notification", 0, "watermark_type_in_customer_side", 0, "photo_display_mode_in_customer_side", 0,
                    "promotions", new JsonArray(), "watermarks", new JsonArray(), "after_sales_service", o("mobile", "", "wechat", ""),
                    "watermark_text_in_customer_side", "");
        }
        for (Map.Entry<String, JsonElement> f : b.entrySet())
            if (!f.getKey().equals("uuid") && !f.getKey().equals("cover_image_file")) e.j.add(f.getKey(), f.getValue());
        for (JsonElement p : arr(e.j, "photographers"))
            if (!users.containsKey(p.getAsString())) throw new Fail(400, "摄影师不存在");
        for (JsonElement bf : arr(e.j, "beneficiaries")) {
            String id = s(bf.getAsJsonObject(), "user_uuid");
            if (!id.isEmpty() && !users.containsKey(id)) throw new Fail(400, "受益人不存在");
        }
        JsonObject cover = images.get(s(b, "cover_image_uid"));
        if (cover != null) e.j.addProperty("cover_image_url", fileUrl(s(cover, "key")));
        for (JsonElement w : arr(e.j, "watermarks")) {
            JsonObject img = w.getAsJsonObject().has("image") && w.getAsJsonObject().get("image").isJsonObject()
                    ? w.getAsJsonObject().getAsJsonObject("image") : null;
            if (img != null && images.containsKey(s(img, "uid"))) img.addProperty("url", fileUrl(s(images.get(s(img, "uid")), "key")));
        }
        events.put(e.uuid, e);
        e.modified = System.currentTimeMillis();
        return o("message", "保存成功", "uuid", e.uuid, "event_uuid", e.uuid);
    }

    private Ev newEvent(String owner, String parent) {
        Ev e = new Ev();
        e.uuid = uuid(); e.owner = owner; e.parent = parent; e.qr = "q" + (++seq);
        e.created = e.modified = System.currentTimeMillis();
        e.periods.add(e.created);
        return e;
    }

    /** Shares of an amount per user uuid (platform left out); beneficiaries' percentages are in 1/10000. */
    private Map<String, Long> shares(Ev e, long amount, String[] soldPhotos) {
        Map<String, Long> r = new LinkedHashMap<>();
        long rest = amount;
        for (JsonElement el : arr(e.j, "beneficiaries")) {
            JsonObject bf = el.getAsJsonObject();
            long part = amount * num(bf, "percentage", 0) / 10000;
            rest -= part;
            if (num(bf, "type", 0) == 2) r.merge(s(bf, "user_uuid"), part, Long::sum);
            else if (num(bf, "type", 0) == 0) {
                long each = soldPhotos.length == 0 ? 0 : part / soldPhotos.length;
                for (String p : soldPhotos) r.merge(photos.get(p).user, each, Long::sum);
                r.merge(e.owner, part - each * soldPhotos.length, Long::sum);
            }
        }
        r.merge(e.owner, rest, Long::sum);
        return r;
    }

    private int typeShare(Ev e, int type) {
        int n = 0;
        for (JsonElement el : arr(e.j, "beneficiaries"))
            if (num(el.getAsJsonObject(), "type", 0) == type) n += num(el.getAsJsonObject(), "percentage", 0);
        return n;
    }

    /** The event's sales: the user's income from them, or (user null) their whole amount. */
    private long sales(Ev e, User u) {
        long n = 0;
        for (Order o : orders) if (o.event.equals(e.uuid)) n += u == null ? o.amount : o.shares.getOrDefault(s(u.j, "uuid"), 0L);
        return n;
    }

    private List<Ph> eventPhotoList(Ev e) {
        List<Ph> r = new ArrayList<>();
        for (Ph p : photos.values()) if (p.done && (e.parent == null ? p.event.equals(e.uuid) : e.photos.contains(p.uuid))) r.add(p);
        return r;
    }

    private String promotionsDescription(JsonObject j) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement el : arr(j, "promotions")) {
            JsonObject p = el.getAsJsonObject();
            int type = num(p, "benefit_type", -1), benefit = num(p, "benefit", 0);
            if (type == 0 || type == 1) sb.append(" 满").append(num(p, "qualification", 0)).append(type == 0 ? "张全单打" + benefit / 10.0 + "折" : "张减" + benefit / 100.0 + "元");
        }
        return sb.toString().trim();
    }

    private JsonObject eventJson(Ev e, User me) {
        JsonObject j = e.j.deepCopy();
        User owner = users.get(e.owner);
        String ownerName = owner == null ? "" : s(owner.j, "nickname");
        JsonArray bens = new JsonArray(), given = arr(e.j, "beneficiaries").deepCopy(); // plus the owner's remainder, type 1
        given.add(o("percentage", 10000 - typeShare(e, 0) - typeShare(e, 2) - typeShare(e, 3), "type", 1, "user_uuid", e.owner));
        for (JsonElement el : given) {
            JsonObject bf = el.getAsJsonObject();
            User u = users.get(s(bf, "user_uuid"));
            bens.add(o("avatar_url", u == null ? "" : s(u.j, "avatar_url"), "created_at", (int) (e.created / 1000), "nickname",
                    u == null ? "" : s(u.j, "nickname"), "order", bens.size(), "percentage", num(bf, "percentage", 0),
                    "type", num(bf, "type", 0), "user_uuid", s(bf, "user_uuid"), "uuid", e.uuid + "-" + bens.size()));
        }
        JsonArray phs = new JsonArray(); // a user's JSON has every field of Photographer
        for (JsonElement p : arr(e.j, "photographers")) if (users.containsKey(p.getAsString())) phs.add(users.get(p.getAsString()).j);
        j.add("beneficiaries", bens);
        j.add("photographers", phs);
        int subs = 0;
        for (Ev s : events.values()) if (e.uuid.equals(s.parent)) subs++;
        add(j, "uuid", e.uuid, "uid", e.uuid, "owner_nickname", ownerName, "promotions_description", promotionsDescription(j),
                "qr_code_name", e.qr, "qr_code_image_url", fileUrl("qr/" + e.qr + ".png"),
                "owner", o("uid", e.owner, "uuid", e.owner, "nickname", ownerName), "sub_event_count", subs,
                "allow_to_update_photo_limit", 1, "allow_to_update_face_beauty", 1, "allow_to_update_mp_notification", 1,
                "photo_count", eventPhotoList(e).size(), "revenue", (double) sales(e, me), "order_amount", (double) sales(e, null));
        return j;
    }

    private JsonObject mainEvents(User me, Map<String, String> q) {
        List<Ev> mine = new ArrayList<>();
        for (Ev e : events.values()) if (e.parent == null && role(e, me) >= 0) mine.add(e);
        mine.sort((a, c) -> Long.compare(c.modified, a.modified));
        List<JsonObject> list = new ArrayList<>();
        for (Ev e : mine) {
            JsonArray recent = new JsonArray();
            for (Ph p : eventPhotoList(e)) if (recent.size() < 3) recent.add(o("uuid", p.uuid, "url", fileUrl(p.key)));
            JsonObject j = eventJson(e, me);
            int share = 0;
            for (JsonElement bf : arr(j, "beneficiaries")) if (s(bf.getAsJsonObject(), "user_uuid").equals(s(me.j, "uuid"))) share += num(bf.getAsJsonObject(), "percentage", 0);
            list.add(add(j, "photos", recent, "percentage", share / 100 + "%",
                    "last_modified", fmt(e.modified), "photographer_percentage", typeShare(e, 0) / 100 + "%"));
        }
        return page(q, list, "events");
    }

    private JsonObject deleteEvent(User me, String uuid) {
        Ev e = ev(uuid, me, events.containsKey(uuid) && events.get(uuid).parent != null ? 1 : 2);
        events.values().removeIf(x -> x == e || e.uuid.equals(x.parent));
        if (e.parent == null) photos.values().removeIf(p -> p.event.equals(e.uuid));
        return ok("删除成功");
    }

    private JsonObject fee() {
        JsonArray lifetimes = new JsonArray();
        for (int days : new int[]{10, 30, 60, 120}) lifetimes.add(o("days", days, "seconds", days * 86400, "fee_percentage", 0));
        return o("mp_notification", 200, "face_beauty", 500, "photo_limit", o("count", 2500, "fee_percentage", 400), "watermarks", 0,
                "cover_image", 0, "announcement", 0, "after_sales_service", 0, "message", "", "photo_lifetime", lifetimes);
    }

    private JsonObject coverCertificate(User me, JsonObject b) {
        Ev e = ev(s(b, "event_uuid"), me, 2);
        String id = uuid(), key = "covers/" + id + "." + (s(b, "photo_suffix").isEmpty() ? "jpg" : s(b, "photo_suffix"));
        images.put(id, o("type", 1, "key", key, "event_uid", e.uuid));
        coverKeys.put(key, e.uuid);
        return o("message", "", "key", key, "token", uploadToken(key), "uuid", id);
    }

    private JsonObject eventPhotographers(Ev e) {
        List<JsonObject> list = new ArrayList<>();
        for (User u : users.values()) if (role(e, u) == 0 || role(e, u) == 1) list.add(photographer(u));
        return o("event_uid", e.uuid, "photographers", list, "message", "");
    }

    private JsonObject photographer(User u) {
        return u == null ? null : o("uid", s(u.j, "uuid"), "mobile", s(u.j, "mobile"), "nickname", s(u.j, "nickname"));
    }

    private JsonObject faceBeauty(User me) {
        boolean on = false;
        for (Ev e : events.values()) if (e.parent == null && role(e, me) >= 0 && num(e.j, "face_beauty", 0) == 1) on = true;
        return o("message", "", "face_beauty_enable", on);
    }

    private JsonObject createSubEvent(User me, JsonObject b) {
        Ev parent = ev(s(b, "event_uuid"), me, 1);
        if (parent.parent != null) throw new Fail(400, "子任务不能再创建子任务");
        Ev e = newEvent(parent.owner, parent.uuid);
        for (JsonElement p : arr(b, "photos")) {
            Ph ph = photos.get(p.getAsString());
            if (ph == null || !ph.done || !ph.event.equals(parent.uuid)) throw new Fail(400, "照片不存在");
            e.photos.add(ph.uuid);
        }
        if (e.photos.isEmpty()) throw new Fail(400, "请选择照片");
        e.j = o("title", "子二维码" + (++parent.subCount));
        events.put(e.uuid, e);
        return o("message", "创建成功", "uuid", e.uuid, "qr_code_image_url", fileUrl("qr/" + e.qr + ".png"));
    }

    private JsonObject subEvents(User me, Map<String, String> q) {
        Ev parent = ev(q.get("event_uuid"), me, 0);
        List<JsonObject> list = new ArrayList<>();
        for (Ev e : events.values())
            if (parent.uuid.equals(e.parent)) {
                JsonArray ps = new JsonArray();
                for (Ph p : eventPhotoList(e)) ps.add(o("url", fileUrl(p.key), "uuid", p.uuid));
                list.add(0, o("photo_count", ps.size(), "photos", ps, "qr_code_image_url", fileUrl("qr/" + e.qr + ".png"),
                        "uuid", e.uuid, "title", s(e.j, "title")));
            }
        return page(q, list, "sub_events");
    }

    private JsonObject renameSubEvent(User me, JsonObject b) {
        Ev e = ev(b.has("uuid") ? s(b, "uuid") : s(b, "event_uuid"), me, 1);
        if (e.parent == null) throw new Fail(400, "不是子任务");
        e.j.addProperty("title", s(b, "title"));
        return ok("修改成功");
    }

    // ---------------------------------------------------------------- statistics

    /** Whether the time falls in the year / month / day the query names (a missing part widens the range). */
    private static boolean inDate(long t, Map<String, String> q) {
        String d = fmt(t);
        return (!q.containsKey("year") || parseInt(d.substring(0, 4)) == parseInt(q.get("year")))
                && (!q.containsKey("month") || parseInt(d.substring(5, 7)) == parseInt(q.get("month")))
                && (!q.containsKey("day") || parseInt(d.substring(8, 10)) == parseInt(q.get("day")));
    }

    private List<Order> ordersOf(Ev e, Map<String, String> q) {
        List<Order> r = new ArrayList<>();
        for (Order o : orders) if (o.event.equals(e.uuid) && inDate(o.time, q)) r.add(o);
        r.sort((a, b) -> Long.compare(b.time, a.time));
        return r;
    }

    private JsonObject statistics(Ev e, Map<String, String> q) {
        List<Order> os = ordersOf(e, q);
        long receipt = 0, photoCount = 0, scanCount = 0;
        Set<String> sold = new LinkedHashSet<>(), customers = new LinkedHashSet<>(), paid = new LinkedHashSet<>();
        for (Order o : os) { receipt += o.amount; Collections.addAll(sold, o.photos); customers.add(o.customer); paid.add(o.customer); }
        for (String[] sc : scans) if (sc[0].equals(e.uuid) && inDate(Long.parseLong(sc[2]), q)) { scanCount++; customers.add(sc[1]); }
        for (Ph p : eventPhotoList(e)) if (inDate(p.created, q)) photoCount++;
        return o("message", "", "receipt", (double) receipt, "photo_count", photoCount, "sold_photo_count", sold.size(),
                "customer_count", customers.size(), "scan_count", scanCount, "payment_count", os.size(),
                "paid_customer_count", paid.size(), "customer_purchase_rate", ratio(paid.size(), customers.size()),
                "photo_purchase_rate", ratio(sold.size(), photoCount), "receipt_per_thousand_photos", ratio(receipt * 1000, photoCount),
                "receipt_per_order", os.isEmpty() ? -1 : receipt / os.size(), "receipt_per_customer", paid.isEmpty() ? -1 : receipt / paid.size());
    }

    private static double ratio(long a, long b) { return b == 0 ? -1 : (double) a / b; }

    private JsonObject cashJournal(Ev e, Map<String, String> q) {
        if (q.containsKey("day")) {
            List<JsonObject> list = new ArrayList<>();
            for (Order o : ordersOf(e, q))
                list.add(o("created_at", fmt(o.time), "amount", (double) o.amount, "type", 1, "purpose_type", 1,
                        "type_description", "收入", "purpose_type_description", "照片销售"));
            return cursorPage(q, list, "journals");
        }
        boolean month = q.containsKey("month");
        Map<String, JsonObject> rows = new LinkedHashMap<>();
        String pattern = "yyyy-MM-dd";
        for (Order o : ordersOf(e, q)) {
            JsonObject r = rows.computeIfAbsent(new SimpleDateFormat(pattern).format(new Date(o.time)), d -> o("date", d, "receipt", 0.0));
            r.addProperty("receipt", r.get("receipt").getAsDouble() + o.amount);
        }
        if (month) {
            for (Map.Entry<String, JsonObject> row : rows.entrySet()) {
                Map<String, String> day = new HashMap<>(q);
                day.put("day", String.valueOf(parseInt(row.getKey().substring(8))));
                JsonObject st = statistics(e, day);
                add(row.getValue(), "photo_count", st.get("photo_count"), "rate_of_purchase", st.get("photo_purchase_rate"),
                        "sold_photo_count", st.get("sold_photo_count"), "customer_count", st.get("customer_count"));
            }
        }
        return o("message", "", "journals", new ArrayList<>(rows.values()));
    }

    private JsonObject lastRecord(Ev e) {
        List<Order> os = ordersOf(e, Collections.<String, String>emptyMap());
        if (os.isEmpty()) return o("message", "", "cash_flow_statement", null);
        Order last = os.get(0);
        String t = fmt(last.time);
        return o("message", "", "cash_flow_statement", o("created_at", t, "token", String.valueOf(last.amount), "created_at_desc",
                o("timestamp", last.time / 1000, "year", parseInt(t.substring(0, 4)), "month", parseInt(t.substring(5, 7)), "day", parseInt(t.substring(8, 10)))));
    }

    private JsonObject revenue(Ev e) {
        JsonArray members = new JsonArray();
        long total = sales(e, null);
        for (User u : users.values()) {
            if (role(e, u) < 0) continue;
            String id = s(u.j, "uuid");
            int type = new int[]{1, 0, 2}[role(e, u)], count = 0; // member types: 0 photographer, 1 owner, 2 beneficiary, 3 platform
            for (Ph p : eventPhotoList(e)) if (p.user.equals(id)) count++;
            long income = sales(e, u);
            members.add(o("photo_count", count, "revenue", (double) income, "percentage", total == 0 ? 0.0 : (double) income / total,
                    "member", o("uid", id, "uuid", id, "type", type, "nickname", s(u.j, "nickname"), "mobile", s(u.j, "mobile"))));
        }
        long platform = total * typeShare(e, 3) / 10000;
        members.add(o("photo_count", 0, "revenue", (double) platform, "percentage", typeShare(e, 3) / 10000.0,
                "member", o("uid", "", "uuid", "", "type", 3, "nickname", "平台", "mobile", "")));
        return o("message", "", "revenue", o("amount", total, "members", members));
    }

    // ---------------------------------------------------------------- photos

    private JsonObject photoJson(Ph p) {
        Ev e = events.get(p.event);
        List<String> f = facesOf(p.uuid, p.key);
        long lifetime = e == null ? 0 : num(e.j, "photo_lifetime", 0);
        return o("id", p.id, "captured_at", p.capturedAt, "created_at", fmt(p.created), "event_uuid", p.event,
                "expired_in", fmt(p.created + lifetime * 1000), "face_failed_message", "", "face_status", 1,
                "key", p.key, "latitude", p.lat, "longitude", p.lng, "status", 1, "type", f.size() >= 2 ? 2 : 0,
                "updated_at", fmt(p.created), "url", fileUrl(p.key), "origin_url", fileUrl(p.key), "user_uuid", p.user, "uuid", p.uuid,
                "captured_time", parseTime(p.capturedAt), "created_time", p.created, "size", objects.get(p.key).length, "free", p.free,
                "photographer", photographer(users.get(p.user)));
    }

    private JsonObject eventPhotos(User me, Map<String, String> q) {
        Ev e = ev(q.get("event_uuid"), me, 0);
        if (q.containsKey("code")) {
            for (Ph p : eventPhotoList(e)) if (String.valueOf(p.id).equals(q.get("code"))) return o("message", "", "photo", photoJson(p));
            throw new Fail(404, "没有找到该编号的照片");
        }
        if ("1".equals(q.get("type")) && !q.containsKey("ignore_sub_event_photo")) {
            List<JsonObject> sold = new ArrayList<>();
            for (Order o : ordersOf(e, q))
                for (String id : o.photos) {
                    Ph p = photos.get(id);
                    if (p != null) sold.add(o("created_at", fmt(o.time), "photo_uuid", id, "url", fileUrl(p.key), "origin_url", fileUrl(p.key),
                            "origin_url_with_watermark", fileUrl(p.key), "photographer", photographer(users.get(p.user))));
                }
            return cursorPage(q, sold, "photos");
        }
        Set<String> inSub = new LinkedHashSet<>();
        for (Ev s : events.values()) if (e.uuid.equals(s.parent)) inSub.addAll(s.photos);
        String user = q.getOrDefault("user_uid", ""), start = q.getOrDefault("start_time", ""), end = q.getOrDefault("end_time", "");
        List<Ph> list = new ArrayList<>();
        for (Ph p : eventPhotoList(e)) {
            if ("1".equals(q.get("ignore_sub_event_photo")) && inSub.contains(p.uuid)) continue;
            if (!user.isEmpty() && !p.user.equals(user)) continue;
            if (!start.isEmpty() && p.created < parseTime(start) || !end.isEmpty() && p.created >= parseTime(end)) continue;
            if ("2".equals(q.get("type")) && facesOf(p.uuid, p.key).size() < 2) continue;
            if ("1".equals(q.get("free")) && p.free != 1) continue;
            list.add(p);
        }
        boolean byCapture = "1".equals(q.getOrDefault("order_by", "1"));
        list.sort((a, b) -> byCapture ? Long.compare(parseTime(b.capturedAt), parseTime(a.capturedAt)) : Long.compare(b.created, a.created));
        List<JsonObject> out = new ArrayList<>();
        for (Ph p : list) out.add(photoJson(p));
        JsonObject r = cursorPage(q, out, "photos");
        int size = Math.max(1, num(q, "page_size", 50));
        add(r, "total", out.size(), "page", parseInt(q.get("cursor")) / size + 1, "page_size", size, "max_page", (out.size() + size - 1) / size);
        return r;
    }

    private JsonObject photoCount(User me, Ev e) {
        int mine = 0;
        List<Ph> all = eventPhotoList(e);
        for (Ph p : all) if (p.user.equals(s(me.j, "uuid"))) mine++;
        return o("count", all.size(), "user", mine, "message", "");
    }

    private JsonObject periods(Ev e) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < e.periods.size(); i++) {
            long start = e.periods.get(i), end = i + 1 < e.periods.size() ? e.periods.get(i + 1) : Long.MAX_VALUE;
            int count = 0;
            for (Ph p : eventPhotoList(e)) if (p.created >= start && p.created < end) count++;
            String endText = end == Long.MAX_VALUE ? "" : fmt(end);
            list.add(o("period", fmt(start) + " ~ " + (endText.isEmpty() ? "至今" : endText), "start_time", fmt(start),
                    "end_time", endText, "count", count));
        }
        return o("periods", list, "message", "");
    }

    private JsonObject setFree(User me, JsonObject b) {
        Ev e = ev(s(b, "event_uid"), me, 1);
        List<Ph> list = new ArrayList<>();
        for (JsonElement id : arr(b, "event_photo_uids")) {
            Ph p = photos.get(id.getAsString());
            if (p == null || !p.event.equals(e.uuid)) throw new Fail(400, "照片不存在");
            list.add(p);
        }
        for (Ph p : list) p.free = num(b, "free", 0);
        return ok("设置成功");
    }

    private JsonObject photoCertificate(User me, JsonObject b) {
        Ev e = ev(s(b, "event_uuid"), me, 1);
        if (e.parent != null) throw new Fail(400, "不能上传到子任务");
        int count = eventPhotoList(e).size();
        long limit = num(e.j, "photo_limit", 0);
        if (limit > 0 && count >= limit) throw new Fail(488, "本任务照片数量已经到达上限");
        Ph p = new Ph();
        p.uuid = uuid(); p.event = e.uuid; p.user = s(me.j, "uuid"); p.id = ++seq; p.created = System.currentTimeMillis();
        p.key = "photos/" + p.uuid + "." + (s(b, "photo_suffix").isEmpty() ? "jpg" : s(b, "photo_suffix"));
        p.capturedAt = s(b, "captured_at").isEmpty() ? fmt(p.created) : s(b, "captured_at");
        p.lat = s(b, "latitude"); p.lng = s(b, "longitude");
        photos.put(p.uuid, p);
        boolean nearLimit = limit > 0 && (count + 1) * 10 >= limit * 9;
        return o("message", "", "photo_key", p.key, "token", uploadToken(p.key), "uuid", p.uuid,
                "event", o("photo_limit", limit, "photo_count", count + 1),
                "warning", o("type", nearLimit ? 1 : 0, "message", nearLimit ? "本任务照片数量即将到达上限（" + (count + 1) + "/" + limit + "）" : ""));
    }

    private Object updatePhotos(User me, JsonObject b) {
        JsonArray items = b.has("photos") ? arr(b, "photos") : new JsonArray();
        if (!b.has("photos")) items.add(b);
        List<String> changed = new ArrayList<>();
        boolean refused = false;
        for (JsonElement el : items) {
            JsonObject it = el.getAsJsonObject();
            Ph p = photos.get(s(it, "uuid"));
            if (p == null) throw new Fail(404, "照片不存在");
            if ("1".equals(s(it, "status"))) {
                if (!p.user.equals(s(me.j, "uuid"))) throw new Fail(403, "不是你的照片");
                if (!objects.containsKey(p.key)) throw new Fail(400, "照片还没有上传完成");
                p.done = true;
                changed.add(p.uuid);
            } else if ("2".equals(s(it, "status"))) {
                Ev e = events.get(p.event);
                if (!p.user.equals(s(me.j, "uuid")) && (e == null || !e.owner.equals(s(me.j, "uuid")))) { refused = true; continue; }
                photos.remove(p.uuid);
                for (Ev s : events.values()) s.photos.remove(p.uuid);
                changed.add(p.uuid);
            } else throw new Fail(400, "状态不正确");
        }
        if (refused && changed.isEmpty()) throw new Fail(403, "只能删除自己上传的照片");
        List<JsonObject> list = new ArrayList<>();
        for (String id : changed) list.add(o("uuid", id));
        JsonObject r = o("message", refused ? "部分照片不是你上传的，未删除" : "操作成功", "photos", list, "uuid", changed);
        return refused ? json(207, r) : r;
    }

    private JsonObject imageCertificate(User me, JsonObject b) {
        String id = uuid(), key = "images/" + id + "." + (s(b, "suffix").isEmpty() ? "jpg" : s(b, "suffix"));
        images.put(id, o("type", num(b, "type", 0), "key", key, "event_uid", s(b, "event_uid"), "user", s(me.j, "uuid")));
        return o("message", "", "key", key, "token", uploadToken(key), "image", o("uid", id));
    }

    private JsonObject photoFaces(User me, Map<String, String> q) {
        Ph p = photos.get(q.getOrDefault("photo_uuid", ""));
        if (p == null) throw new Fail(404, "照片不存在");
        ev(p.event, me, 0);
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < facesOf(p.uuid, p.key).size(); i++)
            list.add(o("id", p.id * 100 + i, "uuid", p.uuid + "-" + i, "url", fileUrl(p.key), "isSelect", false));
        return cursorPage(q, list, "faces");
    }

    private JsonObject faceSearch(User me, JsonObject b) {
        Ev e;
        List<String> wanted;
        if (!s(b, "face_uuid").isEmpty()) {
            String[] r = s(b, "face_uuid").split("-");
            Ph p = photos.get(r[0]);
            int i = parseInt(r[r.length - 1]);
            if (p == null || r.length != 2 || i >= facesOf(p.uuid, p.key).size()) throw new Fail(404, "人脸不存在");
            e = ev(p.event, me, 0);
            wanted = facesOf(p.uuid, p.key).subList(i, i + 1);
        } else {
            e = ev(s(b, "event_uid"), me, 0);
            JsonObject img = images.get(s(b, "image_uid"));
            if (img == null || !objects.containsKey(s(img, "key"))) throw new Fail(400, "图片不存在");
            wanted = facesOf(s(b, "image_uid"), s(img, "key"));
            if (wanted.isEmpty()) throw new Fail(400, "未检测到人脸");
        }
        List<String> found = new ArrayList<>();
        for (Ph p : eventPhotoList(e))
            if (!Collections.disjoint(facesOf(p.uuid, p.key), wanted)) found.add(p.uuid);
        String id = uuid();
        searchResults.put(id, found);
        return o("message", "", "result_id", id, "expires", System.currentTimeMillis() / 1000 + 3600);
    }

    private List<String> facesOf(String id, String key) {
        return faces.getOrDefault(id, faces.getOrDefault(String.valueOf(hashes.get(key)), Collections.<String>emptyList()));
    }

    private JsonObject faceSearchResult(Map<String, String> q) {
        List<String> ids = searchResults.get(q.getOrDefault("result_id", ""));
        if (ids == null) throw new Fail(404, "搜索结果已过期");
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) if (photos.containsKey(id)) list.add(photoJson(photos.get(id)));
        return cursorPage(q, list, "photos");
    }

    // ---------------------------------------------------------------- upload host and files

    /** Qiniu-style token ak:sign:base64url(putPolicy); the SDK reads scope and deadline. */
    private String uploadToken(String key) {
        String policy = G.toJson(o("scope", "standin:" + key, "deadline", System.currentTimeMillis() / 1000 + 3600));
        // The sign part is random hex, and the deadline written into the policy is never read
        // back. A token here therefore never expires and is accepted only because this instance
        // issued it. Qiniu instead checks an HMAC-SHA1 signature over the encoded policy, made
        // with the account's secret key, and rejects a token once its deadline has passed.
        String token = "standin:" + hex(10) + ":" + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        uploadTokens.put(token, key);
        return token;
    }

    private String tokenKey(String token, String key) {
        String k = uploadTokens.get(token);
        if (k == null || key != null && !key.equals(k)) throw new Fail(401, "bad token");
        return k;
    }

    private Object storage(String m, String path, byte[] body, String ct, String authorization) {
        String[] seg = path.substring(1).split("/");
        String token = authorization != null && authorization.startsWith("UpToken ") ? authorization.substring(8) : null;
        if (m.equals("POST") && path.equals("/")) {
            Map<String, byte[]> parts = multipart(body, ct);
            String key = tokenKey(text(parts, "token"), parts.containsKey("key") ? text(parts, "key") : null);
            byte[] file = parts.get("file");
            if (file == null) throw new Fail(400, "file is empty");
            if (parts.containsKey("crc32") && Long.parseLong(text(parts, "crc32")) != crc(file)) throw new Fail(406, "crc32 not match");
            return stored(key, file);
        }
        // The block size in the mkblk path and the offset in the bput path are ignored, and
        // whatever bytes arrive are appended to the block. Qiniu instead caps a block at 4 MB and
        // rejects a bput whose offset does not match the data the block already holds.
        if (m.equals("POST") && (seg[0].equals("mkblk") || seg[0].equals("bput"))) { // chunks of a block; ctx = blockId.size
            tokenKey(token, null);
            String id = seg[0].equals("mkblk") ? hex(8) : seg[1].split("\\.")[0];
            if (seg[0].equals("mkblk")) blocks.put(id, new ByteArrayOutputStream());
            ByteArrayOutputStream blk = blocks.get(id);
            if (blk == null) throw new Fail(400, "bad ctx");
            blk.write(body, 0, body.length);
            return o("ctx", id + "." + blk.size(), "crc32", crc(body), "offset", blk.size(), "host", "http://" + uploadHost());
        }
        if (m.equals("POST") && seg[0].equals("mkfile")) {
            String key = null;
            for (int i = 2; i + 1 < seg.length; i += 2)
                if (seg[i].equals("key")) key = new String(Base64.getUrlDecoder().decode(seg[i + 1]), StandardCharsets.UTF_8);
            key = tokenKey(token, key);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (String ctx : new String(body, StandardCharsets.UTF_8).split(",")) {
                ByteArrayOutputStream blk = blocks.remove(ctx.split("\\.")[0]);
                if (blk == null) throw new Fail(400, "bad ctx");
                all.write(blk.toByteArray(), 0, blk.size());
            }
            if (all.size() != Long.parseLong(seg[1])) throw new Fail(400, "size mismatch");
            return stored(key, all.toByteArray());
        }
        if (m.equals("GET") && seg[0].equals("qr") && path.endsWith(".png")) return qrPicture(path);
        byte[] data = objects.get(path.substring(1));
        if (!m.equals("GET") || data == null) throw new Fail(404, "no such file");
        return new Resp(200, data, path.endsWith(".png") ? "image/png" : path.matches("(?i).*\\.jpe?g$") ? "image/jpeg" : "application/octet-stream");
    }

    private JsonObject stored(String key, byte[] data) {
        objects.put(key, data);
        hashes.put(key, sha1(data));
        // This drops one token issued for this key, so that token cannot upload again. Qiniu
        // instead lets an upload token be reused until its deadline.
        uploadTokens.values().remove(key);
        String event = coverKeys.remove(key);
        if (event != null && events.containsKey(event)) events.get(event).j.addProperty("cover_image_url", fileUrl(key));
        // The hash here is the plain 40-digit hex SHA-1 of the bytes. Qiniu's hash field is
        // instead its own etag: URL-safe Base64 of a SHA-1 behind a leading marker byte, computed
        // over 4 MB blocks for larger files, so a client comparing it against a locally computed
        // etag will not match here.
        return o("hash", hashes.get(key), "key", key);
    }

    /** A picture standing for the event's code: a pattern drawn from its name (it does not scan). */
    private Resp qrPicture(String path) {
        Random bits = new Random(path.hashCode());
        BufferedImage img = new BufferedImage(210, 210, BufferedImage.TYPE_INT_RGB);
        for (int cy = 0; cy < 21; cy++)
            for (int cx = 0; cx < 21; cx++) {
                boolean dark = bits.nextBoolean() || (cx < 7 && cy < 7 && (cx % 6 == 0 || cy % 6 == 0));
                for (int i = 0; i < 100; i++) img.setRGB(cx * 10 + i % 10, cy * 10 + i / 10, dark ? 0 : 0xFFFFFF);
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException ex) { throw new IllegalStateException(ex); }
        return new Resp(200, out.toByteArray(), "image/png");
    }

    // ---------------------------------------------------------------- small helpers

    private static JsonObject o(Object... kv) {
        return add(new JsonObject(), kv);
    }

    private static JsonObject add(JsonObject j, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], G.toJsonTree(kv[i + 1]));
        return j;
    }

    private static JsonObject ok(String message) { return o("message", message); }

    private static String s(JsonObject j, String k) {
        JsonElement e = j.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject j, String k, int def) {
        JsonElement e = j.get(k);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    private static int num(Map<String, String> q, String k, int def) { return q.containsKey(k) ? parseInt(q.get(k)) : def; }

    private static JsonArray arr(JsonObject j, String k) {
        JsonElement e = j.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static int parseInt(String v) {
        try { return Integer.parseInt(v.trim()); } catch (RuntimeException e) { return 0; }
    }

    /** Page style: page (from 1) and page_size; the requested page is echoed. */
    private static JsonObject page(Map<String, String> q, List<JsonObject> all, String field) {
        int page = Math.max(1, num(q, "page", 1)), size = Math.max(1, num(q, "page_size", 20));
        List<JsonObject> part = all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
        return o("message", "", field, part, "page", page, "page_size", size, "max_page", Math.max(1, (all.size() + size - 1) / size),
                "total", all.size());
    }

    /** Cursor style: the cursor is the offset of the next item; "" (or anything not a number) starts at 0. */
    private static JsonObject cursorPage(Map<String, String> q, List<JsonObject> all, String field) {
        int from = Math.min(all.size(), Math.max(0, parseInt(q.getOrDefault("cursor", "0")))), size = Math.max(1, num(q, "page_size", 20));
        int to = Math.min(all.size(), from + size);
        return o("message", "", field, all.subList(from, to), "cursor", to < all.size() ? String.valueOf(to) : "", "has_more", to < all.size());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        try {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        } catch (IOException e) { throw new IllegalStateException(e); }
        return q;
    }

    private static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        int bi = contentType.indexOf("boundary=");
        if (bi < 0) throw new Fail(400, "not multipart");
        byte[] delim = ("\r\n--" + contentType.substring(bi + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r'; data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delim, 0);
        while (at >= 0) {
            int start = at + delim.length + 2, next = indexOf(data, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
            int ni = head.indexOf("name=\"");
            if (ni >= 0) parts.put(head.substring(ni + 6, head.indexOf('"', ni + 6)), Arrays.copyOfRange(data, headEnd + 4, next));
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer: for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int k = 0; k < pat.length; k++) if (data[i + k] != pat[k]) continue outer;
            return i;
        }
        return -1;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] v = parts.get(name);
        return v == null ? null : new String(v, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static long crc(byte[] data) {
        CRC32 c = new CRC32();
        c.update(data);
        return c.getValue();
    }

    private static String sha1(byte[] data) {
        try {
            return String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data)));
        } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    private String hex(int bytes) { return String.format("%0" + bytes * 2 + "x", new BigInteger(bytes * 8, rnd)); }

    private static String uuid() { return UUID.randomUUID().toString().replace("-", ""); }

    private static String fmt(long millis) { return new SimpleDateFormat(TIME).format(new Date(millis)); }

    private static long parseTime(String text) {
        try { return new SimpleDateFormat(TIME).parse(text).getTime(); } catch (Exception e) { return 0; }
    }

    /** "yyyy-MM-dd" of the day daysBack days ago. */
    private static String day(int daysBack) { return fmt(System.currentTimeMillis() - daysBack * 86400000L).substring(0, 10); }
}
