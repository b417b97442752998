// Stand-in for the shop's own server (the API behind network/Api.kt), which can't be had here:
// the in-memory shop state (seed data indexed by id, plus tokens -> bound user). Thread-safe via synchronized.
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class State {
    final JsonObject seed;
    final Map<String, JsonObject> categories = new LinkedHashMap<>(); // cat_id -> category
    final Map<String, JsonObject> goods = new LinkedHashMap<>();      // goods_id -> goods
    final Map<String, JsonObject> users = new LinkedHashMap<>();      // user_id -> user (password = md5 hex)
    private final Map<String, String> tokens = new HashMap<>();       // token -> user_id, null = not logged in
    private final SecureRandom random = new SecureRandom();

    State(JsonObject seed) {
        this.seed = seed;
        index(seed.getAsJsonArray("categories"), "cat_id", categories);
        index(seed.getAsJsonArray("goods"), "goods_id", goods);
        index(seed.getAsJsonArray("users"), "user_id", users);
    }

    /** Seed from the classpath resource /shopserver/seed.json, else the file stubs/shopserver/seed.json. */
    static JsonObject loadSeed() {
        try (InputStream in = State.class.getResourceAsStream("/shopserver/seed.json")) {
            if (in != null) return parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed resource", e);
        }
        Path file = Paths.get("stubs", "shopserver", "seed.json");
        try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return parse(r);
        } catch (IOException e) {
            throw new IllegalStateException("seed not found: /shopserver/seed.json nor " + file.toAbsolutePath(), e);
        }
    }

    private static JsonObject parse(Reader r) {
        return JsonParser.parseReader(r).getAsJsonObject();
    }

    private static void index(JsonArray list, String idKey, Map<String, JsonObject> into) {
        if (list == null) return;
        for (JsonElement e : list) into.put(e.getAsJsonObject().get(idKey).getAsString(), e.getAsJsonObject());
    }

    // ---- tokens / sessions ----

    synchronized String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), null);
        return sb.toString();
    }

    synchronized boolean knows(String token) {
        return token != null && tokens.containsKey(token);
    }

    /** The user id bound to a known token (null = guest); unknown/missing token -> error 1002. */
    synchronized String session(String token) throws ShopServer.ApiError {
        if (!knows(token)) throw new ShopServer.ApiError("1002", "登录已失效，请重新获取令牌");
        return tokens.get(token);
    }

    /** Bind (login) or unbind (logout, userId = null) a known token. */
    synchronized void bind(String token, String userId) {
        tokens.put(token, userId);
    }

    synchronized String userOf(String token) {
        return token == null ? null : tokens.get(token);
    }

    // ---- per-user state shared by the areas (Catalog, Shopping, Accounts, Orders); lists are mutable ----

    /** user_id -> cart lines {rec_id, goods_id, product_id, goods_attr, num (int), checked ("1"/"0")} */
    final Map<String, List<JsonObject>> carts = new HashMap<>();
    /** user_id -> coupons {bonus_id, type_name, type_money, min_goods_amount, use_start_date, use_end_date, status: "0" usable, "1" used, "2" expired} */
    final Map<String, List<JsonObject>> coupons = new HashMap<>();
    /** user_id -> goods ids collected, newest first */
    final Map<String, List<String>> favourites = new HashMap<>();
    /** user_id -> addresses {address_id, consignee, mobile, province, city, district, address, is_default ("1"/"0")} */
    final Map<String, List<JsonObject>> addresses = new HashMap<>();
    /** user_id -> orders {order_id, order_sn, status: "1" to pay, "2" to ship, "3" to receive, "4" to comment, "5" done, ...}, newest first */
    final Map<String, List<JsonObject>> orders = new HashMap<>();
    /** mobile + "/" + type -> the last SMS code sent (type 1 order, 4 login, 5 bind) */
    final Map<String, String> smsCodes = new HashMap<>();
    private int lastId = 100000;

    /** The user's list in one of the maps above (created empty). */
    synchronized <T> List<T> of(Map<String, List<T>> map, String userId) {
        return map.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** A new id, unique within this state. */
    synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    // ---- queries ----

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    String catName(String catId) {
        return str(categories.get(catId), "cat_name");
    }

    List<JsonObject> subCategories(String parentId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : categories.values()) if (parentId.equals(str(c, "parent_id"))) out.add(c);
        return out;
    }

    /** Goods of a category or of its direct sub-categories. */
    List<JsonObject> goodsOfCategory(String catId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : goods.values()) {
            String c = str(g, "cat_id");
            if (c.equals(catId) || catId.equals(str(categories.get(c), "parent_id"))) out.add(g);
        }
        return out;
    }
}
