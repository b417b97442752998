// Stand-in for the shop's own server (the API behind network/Api.kt), which can't be had here:
// the Apis of the users: login, SMS codes, profile, feedback, addresses, sign-in.
// Users keep their profile in State.users (password = md5 hex; sex/user_job/marriage_status/sexual_orientation
// = index into the pick lists; pay_points; sign_days = dates signed in; weixin_openid / qq_openid).
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

public final class Accounts {
    static final String[] SEX = {"保密", "男", "女"};
    static final String[] JOB = {"学生", "上班族", "自由职业", "个体经营", "其他"};
    static final String[] GANQING = {"保密", "单身", "恋爱中", "已婚"};
    static final String[] QUXIANG = {"保密", "异性", "同性", "双性"};
    static final Set<String> FEEDBACK_TOPICS = Set.of("0", "2", "3", "4", "5", "7", "9");
    /** The profile fields of the novice task "完善个人资料". */
    static final String[] BASE_INFO = {"other_name", "birthday", "sex", "user_job"};
    static final int SIGN_POINTS = 10, WEEK_BONUS = 20, TASK_POINTS = 20;

    /** What the areas' State has no field for: feedback, WeChat access tokens (per State, so reset clears it). */
    private static final class Extra {
        final List<JsonObject> feedback = new ArrayList<>();
        final Map<String, String> wxTokens = new HashMap<>(); // access_token -> openid
    }
    private static final Map<State, Extra> EXTRA = new WeakHashMap<>();
    private static final Random RANDOM = new Random();
    private static volatile List<JsonObject> regions;

    private Accounts() {
    }

    static void register(ShopServer server, Map<String, ShopServer.Handler> handlers) {
        handlers.put("SendSMSCode", r -> sendSms(server.state, r));
        handlers.put("LoginForAccount", r -> loginForAccount(server, r));
        handlers.put("LoginForPhone", r -> loginForPhone(server, r));
        handlers.put("AccessToken", r -> accessToken(server.state, r));
        handlers.put("LoginForThree", r -> loginForThree(server, r));
        handlers.put("Logout", r -> { user(server.state, r); server.state.bind(r.token, null); return null; });
        handlers.put("DelAccount", r -> delAccount(server.state, r));
        handlers.put("UserInfo", r -> userInfo(server.state, r));
        handlers.put("UpdateUserInfo", r -> updateUserInfo(server.state, r));
        handlers.put("BindPhone", r -> bindPhone(server.state, r));
        handlers.put("FeedBack", r -> feedback(server.state, r));
        handlers.put("AddressList", r -> addressList(server.state, r));
        handlers.put("AddAddress", r -> saveAddress(server.state, r, false));
        handlers.put("UpdateAddress", r -> saveAddress(server.state, r, true));
        handlers.put("DelAddress", r -> delAddress(server.state, r));
        handlers.put("Sign", r -> sign(server.state, r));
        handlers.put("SignInfo", r -> signInfo(server.state, r));
        handlers.put("SignTask", r -> signTask(server.state, r));
    }

    // ---------------------------------------------------------------- for tests: what the stand-in holds

    /** The feedback received, as JSON [{user_id, type, content, contact_code}]. */
    public static String feedbackJson(ShopServer server) {
        synchronized (server.state) { return ShopServer.GSON.toJson(extra(server.state).feedback); }
    }

    /** A user's addresses as State keeps them (JSON list). */
    public static String addressesJson(ShopServer server, String userId) {
        synchronized (server.state) { return ShopServer.GSON.toJson(server.state.of(server.state.addresses, userId)); }
    }

    /** The user id a token is logged in as (null = guest). */
    public static String userOf(ShopServer server, String token) {
        return server.state.userOf(token);
    }

    /** A user's stored record (with password md5, pick-list indexes, pay_points, sign_days); null if deleted. */
    public static String userRecordJson(ShopServer server, String userId) {
        synchronized (server.state) { return ShopServer.GSON.toJson(server.state.users.get(userId)); }
    }

    // ---------------------------------------------------------------- helpers

    private static Extra extra(State s) {
        synchronized (EXTRA) { return EXTRA.computeIfAbsent(s, k -> new Extra()); }
    }

    private static ShopServer.ApiError err(String msg) { return new ShopServer.ApiError("1", msg); }

    /** The logged-in user's record, else error 1001 "请先登录". */
    private static JsonObject user(State s, ShopServer.Req r) throws ShopServer.ApiError {
        JsonObject u = r.userId == null ? null : s.users.get(r.userId);
        if (u == null) throw new ShopServer.ApiError("1001", "请先登录");
        return u;
    }

    private static String mobile(ShopServer.Req r) throws ShopServer.ApiError {
        String m = r.param("mobile", "").trim();
        if (!m.matches("1\\d{10}")) throw err("请输入正确的手机号");
        return m;
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject findUser(State s, String key, String value) {
        for (JsonObject u : s.users.values()) if (!value.isEmpty() && value.equals(State.str(u, key))) return u;
        return null;
    }

    private static JsonObject newUser(State s, String name) {
        String id = s.nextId();
        JsonObject u = new JsonObject();
        u.addProperty("user_id", id);
        u.addProperty("user_name", "u" + id);
        u.addProperty("password", "");
        u.addProperty("other_name", name);
        for (String k : new String[]{"mobile_phone", "avatar", "birthday", "vip_end_date"}) u.addProperty(k, "");
        u.addProperty("sex", "0");
        u.addProperty("is_vip", "0");
        u.addProperty("is_bought_vip", "0");
        s.users.put(id, u);
        return u;
    }

    /** Binds the token to the user and answers LoginEntity. */
    private static Object loggedIn(ShopServer server, ShopServer.Req r, JsonObject u) {
        String id = State.str(u, "user_id");
        server.state.bind(r.token, id);
        JsonObject d = new JsonObject();
        d.add("user_data", server.userJson(id, r.base));
        return d;
    }

    /** Checks (and uses up) the last code sent to mobile for a type. */
    private static void checkCode(State s, String mobile, String type, String captcha) throws ShopServer.ApiError {
        String key = mobile + "/" + type, code = s.smsCodes.get(key);
        if (captcha.isEmpty()) throw err("请输入验证码");
        if (code == null || !code.equals(captcha.trim())) throw err("验证码错误");
        s.smsCodes.remove(key);
    }

    // ---------------------------------------------------------------- login

    private static Object sendSms(State s, ShopServer.Req r) throws ShopServer.ApiError {
        String mobile = mobile(r), type = r.param("type", "");
        synchronized (s) {
            switch (type) {
                case "4": break;
                case "5": {
                    user(s, r);
                    JsonObject other = findUser(s, "mobile_phone", mobile);
                    if (other != null && !State.str(other, "user_id").equals(r.userId)) throw err("该手机号已绑定其他账号");
                    break;
                }
                case "1": {
                    user(s, r);
                    String orderId = r.param("order_id", "");
                    if (!orderId.isEmpty() && s.of(s.orders, r.userId).stream().noneMatch(o -> orderId.equals(State.str(o, "order_id"))))
                        throw err("订单不存在");
                    break;
                }
                default: throw err("短信类型错误");
            }
            String code = type.equals("1") ? String.format("%04d", RANDOM.nextInt(10000)) : String.format("%06d", RANDOM.nextInt(1000000));
            s.smsCodes.put(mobile + "/" + type, code);
            System.out.println("[shop] sms " + code + " to " + mobile);
        }
        throw ok("验证码已发送");
    }

    /** A success without data that carries a message for the app to show: {error_code "0", msg, data null}. */
    private static ShopServer.ApiError ok(String msg) { return new ShopServer.ApiError("0", msg); }

    private static Object loginForAccount(ShopServer server, ShopServer.Req r) throws ShopServer.ApiError {
        State s = server.state;
        String name = r.param("user_name", "").trim(), pwd = r.param("password", "");
        synchronized (s) {
            JsonObject u = findUser(s, "user_name", name);
            if (u == null) u = findUser(s, "mobile_phone", name);
            if (u == null || pwd.isEmpty() || !pwd.equalsIgnoreCase(State.str(u, "password"))) throw err("账号或密码错误");
            return loggedIn(server, r, u);
        }
    }

    private static Object loginForPhone(ShopServer server, ShopServer.Req r) throws ShopServer.ApiError {
        State s = server.state;
        String mobile = mobile(r);
        synchronized (s) {
            checkCode(s, mobile, "4", r.param("captcha", ""));
            JsonObject u = findUser(s, "mobile_phone", mobile);
            if (u == null) { // a new phone registers
                u = newUser(s, "用户" + mobile.substring(7));
                u.addProperty("mobile_phone", mobile);
            }
            return loggedIn(server, r, u);
        }
    }

    /** WeChat OAuth: an auth code (non-empty, usable once) gives an access token for the openid of that WeChat user. */
    private static Object accessToken(State s, ShopServer.Req r) throws ShopServer.ApiError {
        String code = r.param("code", "").trim();
        if (code.isEmpty()) throw err("微信授权失败");
        Extra x = extra(s);
        synchronized (s) {
            String openid = "o" + md5("weixin/" + code).substring(0, 27);
            String token = md5("token/" + code + "/" + RANDOM.nextLong());
            x.wxTokens.put(token, openid);
            JsonObject d = new JsonObject();
            d.addProperty("access_token", token);
            d.addProperty("openid", openid);
            return d;
        }
    }

    private static Object loginForThree(ShopServer server, ShopServer.Req r) throws ShopServer.ApiError {
        State s = server.state;
        String platform = r.param("platform", ""), token = r.param("access_token", ""), openid;
        synchronized (s) {
            if (platform.equals("weixin")) {
                openid = r.param("openid", "");
                if (openid.isEmpty() || !openid.equals(extra(s).wxTokens.get(token))) throw err("微信授权已失效，请重新登录");
            } else if (platform.equals("qq")) {
                openid = r.param("access_uid", "");
                if (openid.isEmpty() || token.isEmpty()) throw err("QQ授权失败");
            } else {
                throw err("不支持的登录方式");
            }
            String key = platform + "_openid";
            JsonObject u = findUser(s, key, openid);
            if (u == null) {
                u = newUser(s, platform.equals("weixin") ? "微信用户" : "QQ用户");
                u.addProperty(key, openid);
            }
            return loggedIn(server, r, u);
        }
    }

    private static Object delAccount(State s, ShopServer.Req r) throws ShopServer.ApiError {
        synchronized (s) {
            user(s, r);
            s.users.remove(r.userId);
            for (Map<String, ? extends List<?>> m : List.of(s.carts, s.coupons, s.favourites, s.addresses, s.orders)) m.remove(r.userId);
            s.bind(r.token, null);
            return null;
        }
    }

    // ---------------------------------------------------------------- profile

    private static JsonArray array(String[] items) {
        JsonArray a = new JsonArray();
        for (String i : items) a.add(i);
        return a;
    }

    private static String label(String[] list, String index) {
        try { return list[Integer.parseInt(index)]; } catch (RuntimeException e) { return ""; }
    }

    private static Object userInfo(State s, ShopServer.Req r) throws ShopServer.ApiError {
        synchronized (s) {
            JsonObject u = user(s, r), d = new JsonObject(), ud = new JsonObject();
            d.add("ganqing_list", array(GANQING));
            d.add("job_list", array(JOB));
            d.add("quxiang_list", array(QUXIANG));
            d.add("sex_list", array(SEX));
            JsonObject def = defaultAddress(s, r.userId);
            ud.addProperty("address", def == null ? "" : State.str(def, "region") + " " + State.str(def, "address"));
            ud.addProperty("avatar", ShopServer.abs(State.str(u, "avatar"), r.base));
            ud.addProperty("birthday", State.str(u, "birthday"));
            ud.addProperty("marriage_status", label(GANQING, State.str(u, "marriage_status")));
            ud.addProperty("mobile_phone", State.str(u, "mobile_phone"));
            ud.addProperty("other_name", State.str(u, "other_name"));
            ud.addProperty("sex", label(SEX, State.str(u, "sex")));
            ud.addProperty("sexual_orientation", label(QUXIANG, State.str(u, "sexual_orientation")));
            ud.addProperty("user_fav", String.valueOf(s.of(s.favourites, r.userId).size()));
            ud.addProperty("user_job", label(JOB, State.str(u, "user_job")));
            ud.addProperty("user_name", State.str(u, "user_name"));
            d.add("user_data", ud);
            return d;
        }
    }

    private static void pickIndex(ShopServer.Req r, JsonObject u, String key, String[] list) throws ShopServer.ApiError {
        String v = r.params.get(key);
        if (v == null) return;
        try {
            int i = Integer.parseInt(v.trim());
            if (i < 0 || i >= list.length) throw err("选项不存在");
            u.addProperty(key, String.valueOf(i));
        } catch (NumberFormatException e) {
            throw err("选项不存在");
        }
    }

    private static Object updateUserInfo(State s, ShopServer.Req r) throws ShopServer.ApiError {
        synchronized (s) {
            JsonObject u = user(s, r);
            String name = r.params.get("other_name"), birthday = r.params.get("birthday"), pwd = r.params.get("password");
            if (name != null) {
                if (name.isBlank() || name.length() > 20) throw err("昵称须为1到20个字");
                u.addProperty("other_name", name.trim());
            }
            if (birthday != null) {
                try {
                    String[] p = birthday.trim().split("-");
                    LocalDate b = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                    if (b.isAfter(LocalDate.now())) throw err("生日不能晚于今天");
                    u.addProperty("birthday", b.toString());
                } catch (RuntimeException e) {
                    throw err("生日格式错误");
                }
            }
            if (pwd != null) {
                if (!pwd.matches("[0-9a-fA-F]{32}")) throw err("密码格式错误");
                u.addProperty("password", pwd.toLowerCase());
            }
            pickIndex(r, u, "sex", SEX);
            pickIndex(r, u, "user_job", JOB);
            pickIndex(r, u, "marriage_status", GANQING);
            pickIndex(r, u, "sexual_orientation", QUXIANG);
            awardTask(u, "task_base_done", basePercent(u) == 100);
            throw ok("修改成功");
        }
    }

    private static Object bindPhone(State s, ShopServer.Req r) throws ShopServer.ApiError {
        String mobile = mobile(r);
        synchronized (s) {
            JsonObject u = user(s, r), other = findUser(s, "mobile_phone", mobile);
            if (other != null && other != u) throw err("该手机号已绑定其他账号");
            checkCode(s, mobile, "5", r.param("captcha", ""));
            u.addProperty("mobile_phone", mobile);
            awardTask(u, "task_mobile_done", true);
            return null;
        }
    }

    private static Object feedback(State s, ShopServer.Req r) throws ShopServer.ApiError {
        String type = r.id(), content = r.param("content", "").trim();
        if (!FEEDBACK_TOPICS.contains(type)) throw err("请选择反馈类型");
        if (content.isEmpty()) throw err("请输入反馈内容");
        if (content.length() > 500) throw err("反馈内容不能超过500字");
        synchronized (s) {
            JsonObject f = new JsonObject();
            f.addProperty("user_id", r.userId);
            f.addProperty("type", type);
            f.addProperty("content", content);
            f.addProperty("contact_code", r.param("contact_code", "").trim());
            extra(s).feedback.add(f);
            throw ok("感谢您的反馈");
        }
    }

    // ---------------------------------------------------------------- addresses

    /** Region rows {region_id, parent_id, region_name} of the app's own region file (parent code -> {code: name}). */
    private static List<JsonObject> regions() {
        List<JsonObject> list = regions;
        if (list != null) return list;
        list = new ArrayList<>();
        Path file = Paths.get("src", "main", "assets", "regions.json");
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> p : JsonParser.parseReader(in).getAsJsonObject().entrySet())
                for (Map.Entry<String, JsonElement> e : p.getValue().getAsJsonObject().entrySet()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("region_id", e.getKey());
                    o.addProperty("parent_id", p.getKey());
                    o.addProperty("region_name", e.getValue().getAsString());
                    list.add(o);
                }
        } catch (Exception e) {
            System.out.println("[shop] no region file " + file.toAbsolutePath() + ": region ids are not checked");
        }
        return regions = list;
    }

    private static JsonObject region(String id) {
        for (JsonObject o : regions()) if (State.str(o, "region_id").equals(id)) return o;
        return null;
    }

    private static JsonObject defaultAddress(State s, String userId) {
        for (JsonObject a : s.of(s.addresses, userId)) if ("1".equals(State.str(a, "is_default"))) return a;
        return null;
    }

    private static Object addressList(State s, ShopServer.Req r) throws ShopServer.ApiError {
        synchronized (s) {
            user(s, r);
            List<JsonObject> list = new ArrayList<>(s.of(s.addresses, r.userId));
            list.sort((a, b) -> State.str(b, "is_default").compareTo(State.str(a, "is_default"))); // the default first
            JsonArray out = new JsonArray();
            for (JsonObject a : list) out.add(a.deepCopy());
            return out;
        }
    }

    private static Object saveAddress(State s, ShopServer.Req r, boolean update) throws ShopServer.ApiError {
        String consignee = r.param("consignee", "").trim(), mobile = r.param("mobile", "").trim(), address = r.param("address", "").trim();
        String province = r.param("province", ""), city = r.param("city", ""), district = r.param("district", "");
        if (consignee.isEmpty()) throw err("请输入收货人");
        if (!mobile.matches("1\\d{10}")) throw err("请输入正确的手机号");
        if (address.isEmpty()) throw err("请输入详细地址");
        JsonObject p = region(province), c = region(city), d = district.equals("0") ? null : region(district);
        boolean known = !regions().isEmpty();
        if (known && (p == null || c == null || !State.str(c, "parent_id").equals(province)
                || (d == null ? !district.equals("0") : !State.str(d, "parent_id").equals(city))))
            throw err("请选择省市区");
        synchronized (s) {
            user(s, r);
            List<JsonObject> list = s.of(s.addresses, r.userId);
            JsonObject a = null;
            if (update) {
                String id = r.param("address_id", "");
                for (JsonObject o : list) if (State.str(o, "address_id").equals(id)) a = o;
                if (a == null) throw err("地址不存在");
            } else {
                a = new JsonObject();
                a.addProperty("address_id", s.nextId());
                a.addProperty("is_default", "0");
                list.add(a);
            }
            a.addProperty("consignee", consignee);
            a.addProperty("mobile", mobile);
            a.addProperty("province", province);
            a.addProperty("city", city);
            a.addProperty("district", district);
            a.addProperty("address", address);
            String pn = State.str(p, "region_name"), cn = State.str(c, "region_name"), dn = d == null ? "" : State.str(d, "region_name");
            a.addProperty("province_name", pn);
            a.addProperty("city_name", cn);
            a.addProperty("district_name", dn);
            a.addProperty("region", (pn + " " + cn + " " + dn).trim());
            if ("1".equals(r.param("is_default", "0")) || list.size() == 1) {
                for (JsonObject o : list) o.addProperty("is_default", "0");
                a.addProperty("is_default", "1");
            } else if ("1".equals(State.str(a, "is_default"))) { // turned off: the first other one becomes the default
                a.addProperty("is_default", "0");
                for (JsonObject o : list) if (o != a) { o.addProperty("is_default", "1"); break; }
            }
            return a.deepCopy();
        }
    }

    private static Object delAddress(State s, ShopServer.Req r) throws ShopServer.ApiError {
        synchronized (s) {
            user(s, r);
            List<JsonObject> list = s.of(s.addresses, r.userId);
            JsonObject a = null;
            for (JsonObject o : list) if (State.str(o, "address_id").equals(r.id())) a = o;
            if (a == null) throw err("地址不存在");
            list.remove(a);
            if ("1".equals(State.str(a, "is_default")) && !list.isEmpty()) list.get(0).addProperty("is_default", "1");
            throw ok("删除成功");
        }
    }

    // ---------------------------------------------------------------- sign-in and tasks

    private static List<String> signDays(JsonObject u) {
        List<String> days = new ArrayList<>();
        if (u.has("sign_days")) for (JsonElement e : u.getAsJsonArray("sign_days")) days.add(e.getAsString());
        return days;
    }

    /** Consecutive days signed, ending today (or yesterday when today is not signed yet). */
    private static int streak(List<String> days, LocalDate today) {
        LocalDate d = days.contains(today.toString()) ? today : today.minusDays(1);
        int n = 0;
        while (days.contains(d.toString())) { n++; d = d.minusDays(1); }
        return n;
    }

    private static int points(JsonObject u) {
        return u.has("pay_points") ? u.get("pay_points").getAsInt() : 0;
    }

    private static Object sign(State s, ShopServer.Req r) throws ShopServer.ApiError {
        synchronized (s) {
            JsonObject u = user(s, r);
            LocalDate today = LocalDate.now();
            List<String> days = signDays(u);
            if (days.contains(today.toString())) throw err("今天已经签到过了，明天再来吧");
            JsonArray a = u.has("sign_days") ? u.getAsJsonArray("sign_days") : new JsonArray();
            a.add(today.toString());
            u.add("sign_days", a);
            days.add(today.toString());
            int n = streak(days, today), earned = SIGN_POINTS + (n % 7 == 0 ? WEEK_BONUS : 0);
            u.addProperty("pay_points", points(u) + earned);
            JsonObject d = new JsonObject();
            d.addProperty("flag", n % 7 == 0 ? 2 : 1);
            d.addProperty("img_url", "");
            d.addProperty("info", r.msg = "签到成功，获得" + earned + "趣豆");
            d.addProperty("pay_point", earned);
            d.addProperty("pay_points", points(u));
            d.addProperty("reward", n % 7 == 0 ? "连续签到7天奖励" + WEEK_BONUS + "趣豆" : "");
            d.addProperty("sign_in_count_new", n);
            return d;
        }
    }

    private static Object signInfo(State s, ShopServer.Req r) throws ShopServer.ApiError {
        synchronized (s) {
            JsonObject u = user(s, r);
            LocalDate today = LocalDate.now();
            List<String> days = signDays(u);
            int n = streak(days, today);
            boolean signed = days.contains(today.toString());
            // the week of the streak: day 1 is the streak's first day in this 7-day round, day 7 holds the gift
            int done = signed ? (n - 1) % 7 + 1 : n % 7;
            LocalDate first = today.minusDays(signed ? done - 1 : done);
            JsonArray dates = new JsonArray();
            for (int i = 0; i < 7; i++) {
                LocalDate day = first.plusDays(i);
                JsonObject o = new JsonObject();
                o.addProperty("date", day.getMonthValue() + "." + day.getDayOfMonth());
                o.addProperty("flag", i == 6 ? "2" : "1");
                o.addProperty("gift_img", "");
                o.addProperty("is_sign", days.contains(day.toString()) ? "1" : "0");
                dates.add(o);
            }
            JsonArray beans = new JsonArray(), rec = new JsonArray();
            int i = 0;
            for (JsonObject g : s.goods.values()) {
                if (i++ >= 4) break;
                JsonObject b = new JsonObject();
                b.addProperty("cover_img", ShopServer.abs(State.str(g, "goods_thumb"), r.base));
                b.addProperty("id", Integer.parseInt(State.str(g, "goods_id")));
                b.addProperty("name", State.str(g, "goods_name"));
                b.addProperty("pay_points", (int) Math.round(Double.parseDouble(State.str(g, "price")) * 10));
                b.addProperty("type", 1);
                beans.add(b);
                rec.add(goods(g, r.base));
            }
            JsonArray rewards = new JsonArray();
            for (int days3 : new int[]{3, 7}) {
                JsonObject o = new JsonObject();
                o.addProperty("cover_img", r.base + "img/reward/" + days3 + ".png");
                o.addProperty("days", days3);
                o.addProperty("flag", 4);
                o.addProperty("is_receive", 0);
                o.addProperty("receive_url", r.base + "web/integration");
                o.addProperty("reward_msg", "连续签到" + days3 + "天可领取");
                o.addProperty("title", "连续签到" + days3 + "天礼包");
                rewards.add(o);
            }
            JsonObject d = new JsonObject();
            d.add("ad_info", new JsonObject());
            d.add("bean_goods", beans);
            d.add("date_list", dates);
            d.addProperty("is_sign_in", signed ? 1 : 0);
            d.add("product_recommendation", rec);
            d.add("reward_list", rewards);
            d.addProperty("sign_in_count_new", n);
            d.addProperty("sign_points_log_url", "web/integration/log");
            d.addProperty("sign_rules_url", "web/integration/rules");
            d.addProperty("today_key", signed ? done - 1 : done);
            d.addProperty("pay_points", points(u));
            return d;
        }
    }

    /** entity/GoodsEntity of a seed goods. */
    private static JsonObject goods(JsonObject g, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("goods_id", State.str(g, "goods_id"));
        o.addProperty("goods_name", State.str(g, "goods_name"));
        o.add("goods_tag", g.has("goods_tag") ? g.get("goods_tag").deepCopy() : new JsonArray());
        o.addProperty("goods_thumb", ShopServer.abs(State.str(g, "goods_thumb"), base));
        for (String k : new String[]{"is_act", "is_by", "is_hot", "is_new", "is_pro", "is_q", "is_video", "price", "seller_note"})
            o.addProperty(k, State.str(g, k));
        o.addProperty("sold_num", State.str(g, "sold"));
        o.addProperty("type", 0);
        o.addProperty("spm", "sign.goods." + State.str(g, "goods_id"));
        for (String k : new String[]{"act_name", "q_name", "link", "titles", "vpic", "wpic", "clicks"}) o.addProperty(k, "");
        return o;
    }

    private static int basePercent(JsonObject u) {
        int n = 0;
        for (String k : BASE_INFO) if (!State.str(u, k).isEmpty()) n++;
        return n * 100 / BASE_INFO.length;
    }

    /** A novice task done for the first time adds its points: the profile on UpdateUserInfo, the phone on BindPhone. */
    private static void awardTask(JsonObject u, String task, boolean done) {
        if (done && !u.has(task)) {
            u.addProperty(task, "1");
            u.addProperty("pay_points", points(u) + TASK_POINTS);
        }
    }

    private static JsonObject task(String name, int percent) {
        JsonObject o = new JsonObject();
        o.addProperty("add_points", String.valueOf(TASK_POINTS));
        o.addProperty("finish_percentage", percent);
        o.addProperty("task_name", name);
        return o;
    }

    private static Object signTask(State s, ShopServer.Req r) throws ShopServer.ApiError {
        synchronized (s) {
            JsonObject u = user(s, r), list = new JsonObject(), d = new JsonObject();
            list.add("bind_mobile", task("绑定手机号", State.str(u, "mobile_phone").isEmpty() ? 0 : 100));
            list.add("user_base_info", task("完善个人资料", basePercent(u)));
            d.addProperty("channel_show", 1);
            d.add("novice_task_list", list);
            d.add("today_task_list", new JsonArray());
            return d;
        }
    }
}
