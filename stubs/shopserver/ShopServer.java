// Stand-in for the shop's own server (the API behind network/Api.kt), which can't be had here:
// a small real HTTP server on 127.0.0.1 (JDK HttpServer + Gson) that keeps the shop in memory (see State, seed.json).
//   POST {base}api/{ApiName}  form body (SELSAZA = main id, page = 1-based), header "Authorization: <token>"
//        -> 200 {"ret":"200","error_code":"0","msg":"","data":...}; errors carry error_code/msg and data null
//           (1002 = unknown token, 404 = unknown Api, 500 = server fault)
//   GET  {base}web/...  minimal HTML page;  GET {base}img/...  PNG of one colour picked from the path
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class ShopServer {
    /** One Api: gets the request, returns the reply's "data" (a JsonElement or anything Gson can write). */
    interface Handler { Object handle(Req r) throws ApiError; }

    /** An Api-level failure: answered as HTTP 200 with this error_code and msg. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;
        ApiError(String code, String msg) { super(msg); this.code = code; }
    }

    /** One parsed Api call. */
    static final class Req {
        final String api, token, base;
        final Map<String, String> params;
        String userId; // user bound to the token (null = guest); set for Apis that need a token
        String msg = ""; // the reply's msg on success: a message for the user, where the Api has one
        Req(String api, Map<String, String> params, String token, String base) {
            this.api = api; this.params = params; this.token = token; this.base = base;
        }
        String param(String key, String def) { String v = params.get(key); return v == null ? def : v; }
        String id() { return param("SELSAZA", ""); }
        int page() { try { return Math.max(1, Integer.parseInt(param("page", "1"))); } catch (NumberFormatException e) { return 1; } }
    }

    static final Set<String> OPEN_APIS = Set.of("Token"); // usable without a known token
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    volatile State state;
    volatile Shopping shopping; // the cart's prices and activity rules, which the orders take too
    private final HttpServer server;
    private final ExecutorService pool;
    private final Map<String, Handler> handlers = new java.util.concurrent.ConcurrentHashMap<>();
    private volatile int[] templates; // set by setTemplates(); overrides the shop.*_template_id properties

    private ShopServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "shop-http"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("shop server cannot listen on port " + port, e);
        }
    }

    /** Back to the seed: a new shop state and the handlers of every area. */
    public synchronized void reset() {
        state = new State(State.loadSeed());
        templates = null;
        handlers.clear();
        handlers.put("Token", this::token);
        handlers.put("Home", this::home);
        Catalog.register(this, handlers);
        Shopping.register(this, handlers);
        Accounts.register(this, handlers);
        Orders.register(this, handlers);
    }

    /** The last SMS code sent to a mobile for a type (1 order, 4 login, 5 bind): what a phone would receive. */
    public String lastSmsCode(String mobile, String type) {
        synchronized (state) { return state.smsCodes.get(mobile + "/" + type); }
    }

    /** Logs the app's token in as a user, as a login would (for tests that start logged in). */
    public void login(String token, String userId) { state.bind(token, userId); }

    /** The user JSON (entity/User) of a user id. */
    public String userJson(String userId) { return GSON.toJson(userJson(userId, baseUrl())); }

    public int port() { return server.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Template ids returned by Token; overrides the system properties shop.sites/category/users_template_id. */
    public void setTemplates(int sites, int category, int users) { templates = new int[]{sites, category, users}; }

    public static void main(String[] args) throws InterruptedException {
        ShopServer s = start(Integer.getInteger("shop.port", 8765));
        System.out.println("[shop] listening on " + s.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.startsWith("/api/")) {
                api(ex, path.substring(5), body);
            } else if (path.startsWith("/web/")) {
                log(ex, path, "");
                String page = path.substring(5).replaceAll("/+$", "");
                String title = State.str(state.seed.getAsJsonObject("pages"), page);
                if (title.isEmpty()) title = page;
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head>"
                        + "<body><h1>" + esc(title) + "</h1><p>这是“" + esc(title) + "”页面（web/" + esc(page) + "）。</p></body></html>";
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                log(ex, path, "");
                send(ex, 200, "image/png", png(path));
            } else {
                log(ex, path, "-> 404");
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw e;
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name, String body) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        parseForm(body, params);
        String token = ex.getRequestHeaders().getFirst("Authorization");
        token = token == null || token.isBlank() ? null : token.trim();
        Req r = new Req(name, params, token, baseUrl());
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", "200");
        try {
            Handler h = handlers.get(name);
            if (h == null) throw new ApiError("404", "接口不存在：" + name);
            if (!OPEN_APIS.contains(name)) r.userId = state.session(token);
            JsonElement data = GSON.toJsonTree(h.handle(r));
            reply.addProperty("error_code", "0");
            reply.addProperty("msg", r.msg);
            reply.add("data", data);
        } catch (ApiError e) {
            reply.addProperty("error_code", e.code);
            reply.addProperty("msg", e.getMessage());
            reply.add("data", JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply.addProperty("error_code", "500");
            reply.addProperty("msg", "服务器内部错误：" + e);
            reply.add("data", JsonNull.INSTANCE);
        }
        log(ex, "/api/" + name, params + " auth=" + (token == null ? "-" : token.substring(0, Math.min(8, token.length())))
                + " -> " + reply.get("error_code").getAsString());
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** A plain image for img/{path}: one colour, its hue from the path's hash spread by the golden ratio so that
     *  neighbouring paths differ; a goods description image is 750x500 (the size Shopping states for it),
     *  any other a 240 px square. */
    static byte[] png(String path) throws IOException {
        boolean desc = path.startsWith("/img/goods/desc/");
        BufferedImage img = new BufferedImage(desc ? 750 : 240, desc ? 500 : 240, BufferedImage.TYPE_INT_RGB);
        int[] rgb = new int[img.getWidth() * img.getHeight()];
        Arrays.fill(rgb, Color.HSBtoRGB(((path.hashCode() * 0x9E3779B9) >>> 8) / (float) (1 << 24), 0.5f, 0.75f));
        img.setRGB(0, 0, img.getWidth(), img.getHeight(), rgb, 0, img.getWidth());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private static void log(HttpExchange ex, String path, String rest) {
        System.out.println("[shop] " + ex.getRequestMethod() + " " + path + (rest.isEmpty() ? "" : " " + rest));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- Apis

    /** TokenEntity: keeps a known token, else issues a new (guest) one. */
    private Object token(Req r) {
        String t = state.knows(r.token) ? r.token : state.newToken();
        int[] tpl = templates;
        if (tpl == null) tpl = new int[]{Integer.getInteger("shop.sites_template_id", 1),
                Integer.getInteger("shop.category_template_id", 1), Integer.getInteger("shop.users_template_id", 1)};
        JsonObject d = new JsonObject();
        d.addProperty("kefu_url", r.base + "web/kefu");
        d.addProperty("plan_url", r.base + "web/plan");
        d.addProperty("sites_template_id", tpl[0]);
        d.addProperty("category_template_id", tpl[1]);
        d.addProperty("users_template_id", tpl[2]);
        d.addProperty("token", t);
        d.addProperty("url", r.base);
        d.add("user_data", userJson(state.userOf(t), r.base));
        d.addProperty("vip_url", r.base + "web/vip");
        d.add("update", state.seed.getAsJsonObject("app").getAsJsonObject("update").deepCopy());
        d.add("start_ad", link(state.seed.getAsJsonObject("start_ad"), r.base, "start_ad"));
        return d;
    }

    /** HomeEntity, from seed.home plus floors computed from the categories and goods. */
    private Object home(Req r) {
        JsonObject h = state.seed.getAsJsonObject("home");
        JsonObject d = new JsonObject();
        d.add("banner", links(h.getAsJsonArray("banner"), r.base, "home.banner"));
        d.add("cat_ads", links(h.getAsJsonArray("cat_ads"), r.base, "home.cat_ads"));
        d.add("cat_recommend", links(h.getAsJsonArray("cat_recommend"), r.base, "home.cat_recommend"));
        JsonArray floors = new JsonArray();
        int n = 0;
        for (JsonElement e : h.getAsJsonArray("floors")) {
            JsonObject f = e.getAsJsonObject();
            String catId = State.str(f, "cat_id"), spm = "home.floor" + (++n);
            JsonArray catList = new JsonArray();
            for (JsonObject c : state.subCategories(catId)) {
                JsonObject l = new JsonObject();
                l.addProperty("type", 11);
                l.addProperty("link", State.str(c, "cat_id"));
                l.addProperty("cat_id", State.str(c, "cat_id"));
                l.addProperty("title", State.str(c, "cat_name"));
                l.addProperty("img_url", State.str(c, "icon"));
                catList.add(link(l, r.base, spm + ".cat"));
            }
            JsonArray goodsList = new JsonArray();
            for (JsonObject g : state.goodsOfCategory(catId)) goodsList.add(homeGoods(g, r.base, spm + ".goods"));
            JsonObject o = new JsonObject();
            o.add("bottom_long", new JsonArray());
            o.add("brand_list", new JsonArray());
            o.add("cat_list", catList);
            o.addProperty("goods_direct", f.has("goods_direct") ? f.get("goods_direct").getAsInt() : 0);
            o.add("goods_list", goodsList);
            o.add("heading", link(f.getAsJsonObject("heading"), r.base, spm + ".heading"));
            // the real server sends [] when a floor has no ad image; the app only reads a non-empty object
            o.add("longing", f.has("longing") ? link(f.getAsJsonObject("longing"), r.base, spm + ".ad") : new JsonArray());
            floors.add(o);
        }
        d.add("floor_cat", floors);
        d.addProperty("hot_key", State.str(h, "hot_key"));
        d.add("hot_keywords", h.getAsJsonArray("hot_keywords").deepCopy());
        d.add("ht_ad", link(h.getAsJsonObject("ht_ad"), r.base, "home.ht_ad"));
        d.addProperty("pop_layer", State.str(h, "pop_layer"));
        d.add("product_announcement", links(h.getAsJsonArray("product_announcement"), r.base, "home.announcement"));
        d.add("service", link(h.getAsJsonObject("service"), r.base, "home.service"));
        d.addProperty("pop_ad", State.str(h, "pop_ad"));
        return d;
    }

    // ---------------------------------------------------------------- entity views

    /** Absolute URL: relative seed paths (img/..., web/...) are put under the server's base url. */
    static String abs(String url, String base) {
        if (url == null || url.isEmpty() || url.startsWith("http://") || url.startsWith("https://")) return url == null ? "" : url;
        return base + (url.startsWith("/") ? url.substring(1) : url);
    }

    /** entity/Link: arg_str, cat_id, img_url, link, title, spm, type (type 5 = web page: link made absolute). */
    static JsonObject link(JsonObject src, String base, String spm) {
        if (src == null) return null;
        int type = src.has("type") ? src.get("type").getAsInt() : 0;
        JsonObject l = new JsonObject();
        l.addProperty("arg_str", State.str(src, "arg_str"));
        l.addProperty("cat_id", State.str(src, "cat_id"));
        l.addProperty("img_url", abs(State.str(src, "img_url"), base));
        l.addProperty("link", type == 5 ? abs(State.str(src, "link"), base) : State.str(src, "link"));
        l.addProperty("title", State.str(src, "title"));
        l.addProperty("spm", src.has("spm") ? State.str(src, "spm") : spm);
        l.addProperty("type", type);
        return l;
    }

    static JsonArray links(JsonArray src, String base, String spm) {
        JsonArray out = new JsonArray();
        if (src != null) for (int i = 0; i < src.size(); i++) out.add(link(src.get(i).getAsJsonObject(), base, spm + "." + (i + 1)));
        return out;
    }

    /** HomeEntity.Goods of one seed goods. */
    JsonObject homeGoods(JsonObject g, String base, String spm) {
        String img = abs(State.str(g, "goods_thumb"), base);
        JsonObject o = new JsonObject();
        o.addProperty("cat_id", State.str(g, "cat_id"));
        o.addProperty("cat_name", state.catName(State.str(g, "cat_id")));
        o.addProperty("goods_cimg", img);
        o.addProperty("goods_id", State.str(g, "goods_id"));
        o.addProperty("goods_img", img);
        o.addProperty("goods_name", State.str(g, "goods_name"));
        o.add("goods_tag", g.has("goods_tag") ? g.get("goods_tag").deepCopy() : new JsonArray());
        o.addProperty("is_hot", State.str(g, "is_hot"));
        o.addProperty("is_new", State.str(g, "is_new"));
        o.addProperty("is_video", State.str(g, "is_video"));
        o.addProperty("price", State.str(g, "price"));
        o.addProperty("sale", State.str(g, "sold"));
        o.addProperty("seller_note", State.str(g, "seller_note"));
        o.addProperty("spm", spm + "." + State.str(g, "goods_id"));
        return o;
    }

    /** entity/User of a user id (never the password); null for a guest. */
    JsonObject userJson(String userId, String base) {
        JsonObject u = userId == null ? null : state.users.get(userId);
        if (u == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("avatar", abs(State.str(u, "avatar"), base));
        for (String k : new String[]{"birthday", "is_vip", "mobile_phone", "other_name", "sex", "vip_end_date", "is_bought_vip"})
            o.addProperty(k, State.str(u, k));
        return o;
    }
}
