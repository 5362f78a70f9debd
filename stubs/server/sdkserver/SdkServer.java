/*
 * Stand-in for the SDK's back end (sign-in, billing, events and the SMS gateway), which cannot be
 * had. It answers the URLs of HttpContract for the tests and the example, keeps everything in
 * memory and computes each reply from the request: nothing is canned.
 *
 * Start: java stubs/server/sdkserver/SdkServer.java 18080 [curfew=1] [realNameRule=3] ...
 * In-process: new SdkServer("YOUR_SDK_KEY").start(0) returns the port it bound on 127.0.0.1.
 *
 * - Every request must carry a sign as Http.createSign makes it: all parameters except sign and
 *   the routing keys the URL itself carries (method, ct, ac), sorted by key, k=v joined by '&',
 *   then the key, MD5 hex lower-case. A bad sign is refused with state 0.
 * - JSON replies are {"state":1,"message":...,"data":...}; refusals {"state":0,"message":...}
 *   (pay.order and partner/order add "code":991 when the real-name rule refuses the user).
 * - SMS codes are printed on System.out ("SMS code for PHONE: CODE"); smsCode(phone) reads them.
 * - It stands in for billing, so orders stay unpaid: markPaid(orderId) is the only way to paid.
 * - partner/auth (channel login) needs the channel's "uid" and "token".
 */
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class SdkServer {

    public static final String DEFAULT_KEY = "YOUR_SDK_KEY";

    // Settings: rules applied to each request; change them at any time (or with set(name, value)).
    /** sdk_check_id sent at login: 0 none, 1 skippable, 3 forced; when not 0, orders of a user whose id_check is 0 are refused with code 991. */
    public volatile int realNameRule = 0;
    /** When on, login data and user.tipsOnline carry curfew {curfew_type:1, curfew_tips}. */
    public volatile boolean curfew = false;
    public volatile String curfewTips = "Playing time is over for today (anti-addiction rules).";
    /** partner_out of user.init and getPartnerPayStatus. */
    public volatile int partnerOut = 0;
    /** is_dkm_pay of getPartnerPayStatus. */
    public volatile int isDkmPay = 1;
    /** payType of partner/order: 2 continues in the SDK's pay UI, anything else goes to the game. */
    public volatile int payType = 2;
    /** close_float of the login data (the SDK shows the float ball when it is 1). */
    public volatile int closeFloat = 1;
    /** show_privacy and service_phone of user.init. */
    public volatile int showPrivacy = 1;
    public volatile String servicePhone = "400-000-0000";
    /** What TouTiaoPlugin.initChannel reads from user.init. */
    public volatile String upToday = "0";
    public volatile int upTodayMoney = 0;
    public volatile String toutiaoRealAmount = "0";

    private static final Set<String> UNSIGNED = new HashSet<>(Arrays.asList("sign", "method", "ct", "ac"));
    private static final Set<String> PAGES = new HashSet<>(Arrays.asList("pay.pay", "goUrl", "53kf.html", "qidai.html"));
    private static final Set<String> ROUTES = new HashSet<>(Arrays.asList("user.init", "user.userReg",
            "user.login", "user.guestLogin", "user.loginV4", "user.tokenLogin", "user.sendSmsCode",
            "user.editIdCheck", "user.getFullInfoByUid", "user.bindPhone", "user.editPwdByOld",
            "user.editPwd", "user.getBindPhoneByUserName", "user.tipsOnline", "user.log",
            "getPartnerPayStatus", "pay.order", "partner/order", "pay.pay", "pay.check",
            "partner/auth", "partner/pay", "goUrl", "53kf.html", "qidai.html"));
    // pay value, name, icon colour
    private static final String[][] CHANNELS = {{"alipay", "支付宝", "1677FF"}, {"wechat", "微信支付", "07C160"}};

    private final String key;
    private final Random random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new LinkedHashMap<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private final Map<String, byte[]> icons = new HashMap<>();
    private HttpServer server;
    private int port;
    private int nextUserId = 10001;
    private int nextOrder = 1;

    private static class User {
        String id, username, password, phone = "", device, partnerKey, token, sdkToken;
        String truename = "", idno = "";
        int type, idCheck;
    }

    private static class Refuse extends RuntimeException {
        final int code;

        Refuse(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private record Reply(int status, String type, byte[] body) {
    }

    public SdkServer(String key) {
        this.key = key;
    }

    /** Binds 127.0.0.1 on the port (0 picks a free one) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public int port() {
        return port;
    }

    /** The host to give the SDK (AK_URLV2 / AK_URLEVENTV2), e.g. http://localhost:18080/ */
    public String baseUrl() {
        return "http://localhost:" + port + "/";
    }

    // ---- what tests read and do ----

    /** Parameters of every request received for a route (a method such as "user.login", or "partner/order", "getPartnerPayStatus", "goUrl", "53kf.html"), oldest first. */
    public synchronized List<Map<String, String>> requests(String route) {
        List<Map<String, String>> list = requests.get(route);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public synchronized Map<String, String> lastRequest(String route) {
        List<Map<String, String>> list = requests.get(route);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The events recorded by user.log (its parameters), oldest first. */
    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    /** The SMS code last sent to the phone and not yet used, or null. */
    public synchronized String smsCode(String phone) {
        String[] entry = smsCodes.get(phone);
        return entry == null ? null : entry[0];
    }

    /** A snapshot of a user found by user_id or username, or null. */
    public synchronized Map<String, String> user(String idOrName) {
        User u = users.get(idOrName);
        if (u == null) u = byName(idOrName);
        if (u == null) return null;
        String[] keys = {"user_id", "username", "password", "phone", "user_type", "token", "sdk_token",
                "id_check", "truename", "idno"};
        String[] values = {u.id, u.username, u.password, u.phone, "" + u.type, u.token, u.sdkToken,
                "" + u.idCheck, u.truename, u.idno};
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) m.put(keys[i], values[i]);
        return m;
    }

    /** A snapshot of an order (order_id, user_id, money, status "0"/"1", pay_channel, ...), or null. */
    public synchronized Map<String, String> order(String orderId) {
        Map<String, String> o = orders.get(orderId);
        return o == null ? null : new LinkedHashMap<>(o);
    }

    /** Stands in for the billing notice: the only way an order becomes paid. */
    public synchronized void markPaid(String orderId) {
        Map<String, String> o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.put("status", "1");
    }

    /** Sets a setting by its field name, e.g. set("curfew", "1"), set("payType", "1"). */
    public void set(String name, String value) {
        try {
            Field f = SdkServer.class.getField(name);
            if (f.getType() == int.class) f.setInt(this, Integer.parseInt(value));
            else if (f.getType() == boolean.class) f.setBoolean(this, value.equals("1") || value.equals("true"));
            else f.set(this, value);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("unknown setting " + name, e);
        }
    }

    /** The sign Http.createSign makes for these parameters. */
    public static String sign(Map<String, String> params, String key) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (UNSIGNED.contains(e.getKey()) || e.getValue() == null) continue;
            if (b.length() > 0) b.append('&');
            b.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(b + key);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/icon/")) {
                reply = icon(path.substring("/icon/".length()));
            } else {
                Map<String, String> params = new LinkedHashMap<>();
                decode(ex.getRequestURI().getRawQuery(), false, params);
                if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                    decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true, params);
                }
                String host = ex.getRequestHeaders().getFirst("Host");
                String base = "http://" + (host == null ? "localhost:" + port : host);
                String route = route(path, params);
                synchronized (this) {
                    requests.computeIfAbsent(route, k -> new ArrayList<>()).add(Collections.unmodifiableMap(params));
                    reply = dispatch(route, params, base);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "application/json; charset=utf-8", json(fail(0, "server error: " + e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    /**
     * Query strings come from Http.buildUrl percent-encoded ('+' is itself), bodies are form-encoded
     * ('+' is a space); pairs end with '&'. Body values override query values.
     */
    private static void decode(String text, boolean form, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(unescape(k, form), unescape(v, form));
        }
    }

    private static String unescape(String s, boolean form) {
        try {
            return URLDecoder.decode(form ? s : s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String route(String path, Map<String, String> p) {
        String method = p.get("method");
        if (method != null && !method.isEmpty()) return method;
        for (String r : new String[]{"partner/auth", "partner/order", "partner/pay", "53kf.html", "qidai.html"}) {
            if (path.endsWith("/" + r)) return r;
        }
        if (path.endsWith("/game/") || path.endsWith("/game")) {
            if ("Games".equals(p.get("ct")) && "getPartnerPayStatus".equals(p.get("ac"))) return "getPartnerPayStatus";
            if ("goUrl".equals(p.get("ct"))) return "goUrl";
        }
        return path;
    }

    private Reply dispatch(String route, Map<String, String> p, String base) {
        boolean page = PAGES.contains(route);
        if (!ROUTES.contains(route)) {
            if (route.startsWith("/")) return new Reply(404, "text/plain; charset=utf-8", bytes("not found: " + route));
            return reply(fail(0, "unknown method " + route));
        }
        String sign = p.get("sign");
        if (sign == null || !sign.equals(sign(p, key))) {
            return page ? page(403, "Refused", "bad or missing sign") : reply(fail(0, "签名错误"));
        }
        try {
            switch (route) {
                case "user.init": return init();
                case "user.userReg": return register(p, base);
                case "user.login": return login(p, base);
                case "user.guestLogin": return guestLogin(p, base);
                case "user.loginV4": return mobileLogin(p, base);
                case "user.tokenLogin": return ok("登录成功", loginData(auth(p), false, base));
                case "user.sendSmsCode": return sendSms(p);
                case "user.editIdCheck": return bindId(p);
                case "user.getFullInfoByUid": return fullInfo(p);
                case "user.bindPhone": return bindPhone(p);
                case "user.editPwdByOld": return changePwd(p);
                case "user.editPwd": return changePwdByPhone(p);
                case "user.getBindPhoneByUserName": return phoneByName(p);
                case "user.tipsOnline": return tipsOnline(p);
                case "user.log": events.add(Collections.unmodifiableMap(p)); return ok("ok", new LinkedHashMap<>());
                case "getPartnerPayStatus": return payStatus(p);
                case "pay.order": return order(p, base, false);
                case "partner/order": return order(p, base, true);
                case "pay.pay": return payPage(p);
                case "pay.check": return payCheck(p);
                case "partner/auth": return partnerLogin(p, base);
                case "partner/pay": return partnerPay(p);
                case "goUrl": return goPage(p);
                default: return servicePage(route, p);
            }
        } catch (Refuse r) {
            return page ? page(400, "Refused", r.getMessage()) : reply(fail(r.code, r.getMessage()));
        }
    }

    // ---- sign-in ----

    private Reply init() {
        return ok("初始化成功", map("show_privacy", showPrivacy, "service_phone", servicePhone,
                "partner_out", partnerOut, "toutiao_real_amount", toutiaoRealAmount,
                "up_today", upToday, "up_today_money", upTodayMoney));
    }

    private Reply register(Map<String, String> p, String base) {
        String name = need(p, "username");
        String password = need(p, "password");
        if (byName(name) != null) throw new Refuse(0, "用户名已存在");
        User u = newUser(1, name);
        u.password = password;
        return ok("注册成功", loginData(u, true, base));
    }

    private Reply login(Map<String, String> p, String base) {
        User u = byName(need(p, "username"));
        if (u == null || u.password == null || !u.password.equals(need(p, "password"))) {
            throw new Refuse(0, "用户名或密码错误");
        }
        return ok("登录成功", loginData(u, false, base));
    }

    private Reply guestLogin(Map<String, String> p, String base) {
        String device = need(p, "dkm_device");
        User u = find(x -> x.type == 3 && device.equals(x.device));
        if (u != null) return ok("登录成功", loginData(u, false, base));
        u = newUser(3, null);
        u.username = "guest" + u.id;
        u.device = device;
        return ok("登录成功", loginData(u, true, base));
    }

    private Reply mobileLogin(Map<String, String> p, String base) {
        String phone = need(p, "phone");
        checkCode(phone, need(p, "code"));
        smsCodes.remove(phone);
        User u = byPhone(phone);
        boolean isNew = u == null;
        if (isNew) {
            u = newUser(2, byName(phone) == null ? phone : null);
            if (u.username == null) u.username = "m" + u.id;
            u.phone = phone;
        }
        return ok("登录成功", loginData(u, isNew, base));
    }

    private Reply partnerLogin(Map<String, String> p, String base) {
        String uid = need(p, "uid");
        need(p, "token");
        String partnerKey = p.getOrDefault("partner_id", "") + ":" + uid;
        User u = find(x -> partnerKey.equals(x.partnerKey));
        if (u != null) return ok("登录成功", loginData(u, false, base));
        u = newUser(1, "pt" + p.getOrDefault("partner_id", "") + "_" + uid);
        u.partnerKey = partnerKey;
        return ok("登录成功", loginData(u, true, base));
    }

    private Map<String, Object> loginData(User u, boolean isNew, String base) {
        u.token = token();
        Map<String, Object> d = map("user_id", u.id, "username", u.username, "token", u.token,
                "sdk_token", u.sdkToken, "bind_phone", u.phone.isEmpty() ? 0 : 1, "phone", u.phone,
                "user_type", u.type, "id_check", u.idCheck, "sdk_check_id", realNameRule,
                "is_new", isNew ? 1 : 0, "kf_text", base + "/53kf.html?ct=goUrl", "close_float", closeFloat);
        if (curfew) d.put("curfew", map("curfew_type", 1, "curfew_tips", curfewTips));
        return d;
    }

    // ---- account ----

    private Reply sendSms(Map<String, String> p) {
        String phone = need(p, "phone");
        if (!phone.matches("\\d{8,12}")) throw new Refuse(0, "手机号码不正确");
        String type = p.getOrDefault("type", "");
        if (type.equals("editpwd") && byPhone(phone) == null) throw new Refuse(0, "该手机号未绑定账号");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new String[]{code, p.getOrDefault("uid", "")});
        System.out.println("SMS code for " + phone + ": " + code);
        return ok("验证码已发送", map("phone", phone, "type", type));
    }

    private Reply bindId(Map<String, String> p) {
        User u = auth(p);
        String name = need(p, "truename");
        String idno = need(p, "idno");
        if (!idno.matches("\\d{15}|\\d{17}[\\dXx]")) throw new Refuse(0, "身份证号码不正确");
        u.truename = name;
        u.idno = idno;
        u.idCheck = 1;
        return ok("实名认证成功", map("user_id", u.id, "id_check", 1));
    }

    private Reply fullInfo(Map<String, String> p) {
        User u = userById(p);
        // id_check is an object only once verified; the float ball reads it with optJSONObject.
        return ok("ok", map("user_id", u.id, "username", u.username, "phone", u.phone,
                "bind_phone", u.phone.isEmpty() ? 0 : 1,
                "id_check", u.idCheck == 1 ? map("truename", u.truename, "idno", u.idno) : 0));
    }

    private Reply bindPhone(Map<String, String> p) {
        User u = auth(p);
        String phone = need(p, "phone");
        checkCode(phone, need(p, "code"));
        User other = byPhone(phone);
        if (other != null && other != u) throw new Refuse(0, "该手机号已绑定其他账号");
        smsCodes.remove(phone);
        u.phone = phone;
        return ok("绑定成功", map("user_id", u.id, "phone", phone, "bind_phone", 1));
    }

    private Reply changePwd(Map<String, String> p) {
        User u = auth(p);
        String old = need(p, "old_password");
        String password = need(p, "password");
        if (u.password == null || !u.password.equals(old)) throw new Refuse(0, "原密码错误");
        u.password = password;
        return ok("修改密码成功", map("user_id", u.id));
    }

    private Reply changePwdByPhone(Map<String, String> p) {
        String phone = need(p, "phone");
        String[] entry = checkCode(phone, need(p, "code"));
        String password = need(p, "password");
        // The account that asked for the code (uid of user.sendSmsCode), else the one bound to the phone.
        User u = users.get(entry[1]);
        if (u == null || !phone.equals(u.phone)) u = byPhone(phone);
        if (u == null) throw new Refuse(0, "该手机号未绑定账号");
        smsCodes.remove(phone);
        u.password = password;
        return ok("修改密码成功", map("user_id", u.id, "username", u.username));
    }

    private Reply phoneByName(Map<String, String> p) {
        User u = byName(need(p, "username"));
        if (u == null) throw new Refuse(0, "账号不存在");
        if (u.phone.isEmpty()) throw new Refuse(0, "该账号未绑定手机，请联系客服");
        String mask = u.phone.length() > 7
                ? u.phone.substring(0, 3) + "****" + u.phone.substring(u.phone.length() - 4) : u.phone;
        return ok("ok", map("uid", u.id, "username", u.username, "phone", u.phone, "maskPhone", mask));
    }

    private Reply tipsOnline(Map<String, String> p) {
        Map<String, Object> d = map("user_id", userById(p).id);
        if (curfew) d.put("curfew", map("curfew_type", 1, "curfew_tips", curfewTips));
        return ok("ok", d);
    }

    // ---- billing ----

    private Reply payStatus(Map<String, String> p) {
        userById(p);
        return ok("ok", map("is_dkm_pay", isDkmPay, "partner_out", partnerOut));
    }

    private Reply order(Map<String, String> p, String base, boolean partner) {
        User u = userById(p);
        if (realNameRule != 0 && u.idCheck == 0) throw new Refuse(991, "根据国家规定，充值前请先完成实名认证");
        String money = need(p, "money");
        try {
            if (!(Double.parseDouble(money) > 0)) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            throw new Refuse(0, "金额不正确");
        }
        String id = (partner ? "PT" : "DK") + System.currentTimeMillis() + String.format("%04d", nextOrder++);
        Map<String, String> o = new LinkedHashMap<>();
        o.put("order_id", id);
        o.put("user_id", u.id);
        o.put("money", money);
        for (String k : new String[]{"product_id", "product_name", "cp_bill", "extension", "role_id", "server_id"}) {
            o.put(k, p.getOrDefault(k, ""));
        }
        o.put("source", partner ? "partner/order" : "pay.order");
        o.put("pay_channel", "");
        o.put("status", "0");
        orders.put(id, o);
        List<Object> channels = new ArrayList<>();
        for (String[] c : CHANNELS) {
            channels.add(map("name", c[1], "ico_url", base + "/icon/" + c[0] + ".png", "pay", c[0]));
        }
        Map<String, Object> d = map("orderId", id, "money", money, "product_id", o.get("product_id"),
                "cp_bill", o.get("cp_bill"), "extension", o.get("extension"));
        if (partner) d.put("payType", payType);
        d.put("payChannel", channels);
        return ok("下单成功", d);
    }

    private Reply payPage(Map<String, String> p) {
        Map<String, String> o = orderOf(p);
        String channel = need(p, "pay_channel");
        String name = null;
        for (String[] c : CHANNELS) {
            if (c[0].equals(channel)) name = c[1];
        }
        if (name == null) throw new Refuse(0, "unknown pay channel " + channel);
        o.put("pay_channel", channel);
        return page(200, "Pay order " + o.get("order_id"),
                "order: " + o.get("order_id"), "channel: " + channel + " (" + name + ")",
                "amount: " + o.get("money"), "product: " + o.get("product_name"),
                "status: " + ("1".equals(o.get("status")) ? "paid" : "unpaid"),
                "No money moves here: this page stands in for the pay channel.");
    }

    private Reply payCheck(Map<String, String> p) {
        Map<String, String> o = orderOf(p);
        return ok("ok", Collections.singletonList(map("order_id", o.get("order_id"),
                "status", Integer.parseInt(o.get("status")), "money", o.get("money"),
                "pay_channel", o.get("pay_channel"))));
    }

    private Reply partnerPay(Map<String, String> p) {
        Map<String, String> o = orderOf(p);
        return ok("已记录", map("order_id", o.get("order_id"), "status", Integer.parseInt(o.get("status"))));
    }

    // ---- pages ----

    private Reply goPage(Map<String, String> p) {
        String which = p.getOrDefault("page", "");
        return page(200, "agreement".equals(which) ? "User agreement" : "Page " + which,
                "page: " + which, "game: " + p.getOrDefault("game_id", ""),
                "This text stands in for the game's user agreement and privacy policy.");
    }

    private Reply servicePage(String route, Map<String, String> p) {
        return page(200, "Customer service", "page: " + route, "user: " + p.getOrDefault("user_id", ""),
                "game: " + p.getOrDefault("game_id", ""), "service phone: " + servicePhone);
    }

    /** The channel icons named by ico_url: small PNGs drawn once in memory. */
    private synchronized Reply icon(String name) throws IOException {
        for (String[] c : CHANNELS) {
            if (!name.equals(c[0] + ".png")) continue;
            if (!icons.containsKey(name)) {
                BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 32; x++) {
                    for (int y = 0; y < 32; y++) image.setRGB(x, y, Integer.parseInt(c[2], 16));
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, "png", out);
                icons.put(name, out.toByteArray());
            }
            return new Reply(200, "image/png", icons.get(name));
        }
        return new Reply(404, "text/plain; charset=utf-8", bytes("no icon " + name));
    }

    // ---- helpers ----

    private User newUser(int type, String username) {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.type = type;
        u.username = username;
        u.sdkToken = token();
        users.put(u.id, u);
        return u;
    }

    private User find(Predicate<User> test) {
        for (User u : users.values()) {
            if (test.test(u)) return u;
        }
        return null;
    }

    private User byName(String name) {
        return find(u -> name.equals(u.username));
    }

    private User byPhone(String phone) {
        return find(u -> phone.equals(u.phone));
    }

    private User userById(Map<String, String> p) {
        User u = users.get(need(p, "user_id"));
        if (u == null) throw new Refuse(0, "用户不存在");
        return u;
    }

    private User auth(Map<String, String> p) {
        User u = users.get(need(p, "user_id"));
        if (u == null || !u.sdkToken.equals(need(p, "sdk_token"))) throw new Refuse(0, "登录已失效，请重新登录");
        return u;
    }

    private Map<String, String> orderOf(Map<String, String> p) {
        Map<String, String> o = orders.get(need(p, "order_id"));
        if (o == null) throw new Refuse(0, "订单不存在");
        return o;
    }

    private String[] checkCode(String phone, String code) {
        String[] entry = smsCodes.get(phone);
        if (entry == null || !entry[0].equals(code)) throw new Refuse(0, "验证码错误");
        return entry;
    }

    private static String need(Map<String, String> p, String name) {
        String v = p.get(name);
        if (v == null || v.isEmpty()) throw new Refuse(0, "缺少参数 " + name);
        return v;
    }

    private String token() {
        return md5(random.nextLong() + ":" + System.nanoTime());
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply ok(String message, Object data) {
        Map<String, Object> m = map("state", 1, "message", message);
        m.put("data", data);
        return reply(m);
    }

    private static Map<String, Object> fail(int code, String message) {
        Map<String, Object> m = map("state", 0);
        if (code != 0) m.put("code", code);
        m.put("message", message);
        return m;
    }

    private static Reply reply(Map<String, Object> body) {
        return new Reply(200, "application/json; charset=utf-8", json(body));
    }

    /** An ordered JSON object from name, value pairs. */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Reply page(int status, String title, String... lines) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(html(title)).append("</title></head><body><h1>").append(html(title)).append("</h1>");
        for (String line : lines) b.append("<p>").append(html(line)).append("</p>");
        return new Reply(status, "text/html; charset=utf-8", bytes(b.append("</body></html>").toString()));
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] json(Object value) {
        StringBuilder b = new StringBuilder();
        writeJson(b, value);
        return bytes(b.toString());
    }

    private static void writeJson(StringBuilder b, Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else if (v instanceof Map || v instanceof List) {
            boolean isMap = v instanceof Map;
            b.append(isMap ? '{' : '[');
            int n = 0;
            for (Object o : isMap ? ((Map<?, ?>) v).entrySet() : (List<?>) v) {
                if (n++ > 0) b.append(',');
                if (isMap) {
                    writeJson(b, String.valueOf(((Map.Entry<?, ?>) o).getKey()));
                    b.append(':');
                    o = ((Map.Entry<?, ?>) o).getValue();
                }
                writeJson(b, o);
            }
            b.append(isMap ? '}' : ']');
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }

    /** java SdkServer.java [port] [key=...] [setting=value ...] */
    public static void main(String[] args) throws IOException {
        int port = 18080;
        String key = DEFAULT_KEY;
        List<String[]> settings = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            int eq = args[i].indexOf('=');
            if (i == 0 && eq < 0) port = Integer.parseInt(args[0]);
            else if (eq < 0) throw new IllegalArgumentException("expected name=value: " + args[i]);
            else if (args[i].startsWith("key=")) key = args[i].substring(4);
            else settings.add(new String[]{args[i].substring(0, eq), args[i].substring(eq + 1)});
        }
        SdkServer server = new SdkServer(key);
        for (String[] s : settings) server.set(s[0], s[1]);
        int bound = server.start(port);
        System.out.println("SDK server stand-in on http://localhost:" + bound + "/ (Ctrl-C stops it)");
    }
}
