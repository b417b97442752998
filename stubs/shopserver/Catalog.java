// Stand-in for the shop's own server (the API behind network/Api.kt), which can't be had here:
// the Apis of the catalog: Home0, AdsWithId, categories and search.
// Everything is computed from the seed's categories and goods (and seed.home / seed.ad_positions).
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Serves the shop's catalog calls from the server's in-memory state: register binds one Catalog to
 * the server and maps six call names to its handlers, and each handler reads server.state through
 * st() when called, so it sees the current seed, categories and goods. Home0 and AdsWithId build
 * link lists from seed.home and seed.ad_positions; AdsWithId walks round-robin through banners,
 * top and sub categories and best sellers. CategoryForGoods and Search share one pipeline:
 * filtered keeps goods by price range and chosen kind or tag, sorted orders them by the order and
 * desc params, and page cuts out one 1-based page of PAGE_SIZE goods. An unknown category id ends
 * CategoryHome, CategoryForId or CategoryForGoods with a 404 ApiError.
 */
final class Catalog {
    /** Goods per page of the paged lists (CategoryForGoods, Search). */
    static final int PAGE_SIZE = 4;

    private final ShopServer server;

    private Catalog(ShopServer server) {
        this.server = server;
    }

    static void register(ShopServer server, Map<String, ShopServer.Handler> handlers) {
        Catalog c = new Catalog(server);
        handlers.put("Home0", c::home0);
        handlers.put("AdsWithId", c::adsWithId);
        handlers.put("CategoryHome", c::categoryHome);
        handlers.put("CategoryForId", c::categoryForId);
        handlers.put("CategoryForGoods", c::categoryForGoods);
        handlers.put("Search", c::search);
    }

    private State st() { return server.state; }

    // ---------------------------------------------------------------- home

    /** HomeEntity0: seed.home with floors of heading, ad and goods links, and the hot goods as goods_recommend. */
    private Object home0(ShopServer.Req r) {
        JsonObject h = st().seed.getAsJsonObject("home");
        JsonObject d = new JsonObject();
        d.add("banner", ShopServer.links(h.getAsJsonArray("banner"), r.base, "home0.banner"));
        d.add("cat_ads", ShopServer.links(h.getAsJsonArray("cat_ads"), r.base, "home0.cat_ads"));
        d.add("product_announcement", ShopServer.links(h.getAsJsonArray("product_announcement"), r.base, "home0.announcement"));
        JsonArray floors = new JsonArray();
        int n = 0;
        for (JsonElement e : h.getAsJsonArray("floors")) {
            JsonObject f = e.getAsJsonObject();
            String spm = "home0.floor" + (++n);
            JsonObject o = new JsonObject();
            o.add("floor_heading", ShopServer.link(f.getAsJsonObject("heading"), r.base, spm + ".heading"));
            o.add("floor_ad", f.has("longing") ? ShopServer.link(f.getAsJsonObject("longing"), r.base, spm + ".ad") : null);
            JsonArray goods = new JsonArray();
            for (JsonObject g : st().goodsOfCategory(State.str(f, "cat_id"))) goods.add(goodsLink(g, r.base, spm + ".goods"));
            o.add("goods_list", goods);
            floors.add(o);
        }
        d.add("floor_cat", floors);
        JsonArray rec = new JsonArray();
        for (JsonObject g : st().goods.values()) if ("1".equals(State.str(g, "is_hot"))) rec.add(goodsEntity(g, r.base, "home0.recommend"));
        d.add("goods_recommend", rec);
        d.addProperty("hot_key", State.str(h, "hot_key"));
        d.add("hot_keywords", h.getAsJsonArray("hot_keywords").deepCopy());
        d.add("ht_ad", ShopServer.link(h.getAsJsonObject("ht_ad"), r.base, "home0.ht_ad"));
        d.addProperty("pop_layer", State.str(h, "pop_layer"));
        return d;
    }

    /**
     * List&lt;Link&gt; of an ad position: seed.ad_positions[id] lists its parts in order
     * ("banner:N", "all", "title:T", "top:N", "sub:N", "goods:N", "floor:i:G" = heading, ad and G goods of the i-th top category).
     * An unknown position has no ads.
     */
    private Object adsWithId(ShopServer.Req r) {
        JsonArray out = new JsonArray();
        JsonObject positions = st().seed.getAsJsonObject("ad_positions");
        if (positions == null || !positions.has(r.id())) return out;
        String spm = "ads" + r.id();
        JsonArray banners = st().seed.getAsJsonObject("home").getAsJsonArray("banner");
        List<JsonObject> tops = st().subCategories("0"), subs = new ArrayList<>(), best = bySales(new ArrayList<>(st().goods.values()));
        for (JsonObject t : tops) subs.addAll(st().subCategories(State.str(t, "cat_id")));
        int[] next = new int[4]; // next banner, top, sub, goods
        for (JsonElement e : positions.getAsJsonArray(r.id())) {
            String[] p = e.getAsString().split(":");
            int n = p.length > 1 && p[1].matches("\\d+") ? Integer.parseInt(p[1]) : 1;
            switch (p[0]) {
                case "banner":
                    for (int i = 0; i < n; i++) out.add(ShopServer.link(banners.get(next[0]++ % banners.size()).getAsJsonObject(), r.base, spm + ".banner"));
                    break;
                case "all":
                    out.add(ShopServer.link(linkSrc(12, "0", "", "全部分类", "img/icon/all.png", ""), r.base, spm + ".all"));
                    break;
                case "title":
                    out.add(ShopServer.link(linkSrc(12, "0", "", p[1], "img/icon/all.png", ""), r.base, spm + ".title"));
                    break;
                case "top":
                    for (int i = 0; i < n; i++) out.add(catLink(tops.get(next[1]++ % tops.size()), 12, r.base, spm + ".top"));
                    break;
                case "sub":
                    for (int i = 0; i < n; i++) out.add(catLink(subs.get(next[2]++ % subs.size()), 11, r.base, spm + ".sub"));
                    break;
                case "goods":
                    for (int i = 0; i < n; i++) out.add(goodsLink(best.get(next[3]++ % best.size()), r.base, spm + ".goods"));
                    break;
                case "floor": {
                    JsonObject top = tops.get(n % tops.size());
                    String catId = State.str(top, "cat_id");
                    int g = p.length > 2 ? Integer.parseInt(p[2]) : 3;
                    out.add(catLink(top, 12, r.base, spm + ".floor" + catId));
                    out.add(catLink(st().subCategories(catId).get(0), 11, r.base, spm + ".floor" + catId + ".ad"));
                    List<JsonObject> goods = bySales(st().goodsOfCategory(catId));
                    for (int i = 0; i < g; i++) out.add(goodsLink(goods.get(i % goods.size()), r.base, spm + ".floor" + catId + ".goods"));
                    break;
                }
                default:
                    throw new IllegalStateException("unknown ad part " + e);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- categories

    /** CategoryHomeEntity: the top categories as nav; the list of one (id 0 = the first) as its sub-categories. */
    private Object categoryHome(ShopServer.Req r) throws ShopServer.ApiError {
        List<JsonObject> tops = st().subCategories("0");
        String id = r.param("SELSAZA", "0");
        JsonObject top = "0".equals(id) ? tops.get(0) : st().categories.get(id);
        if (top == null) throw new ShopServer.ApiError("404", "分类不存在");
        JsonArray nav = new JsonArray();
        for (JsonObject t : tops) {
            JsonObject i = new JsonObject();
            i.addProperty("id", State.str(t, "cat_id"));
            i.addProperty("name", State.str(t, "cat_name"));
            nav.add(i);
        }
        JsonArray list = new JsonArray();
        for (JsonObject s : st().subCategories(State.str(top, "cat_id"))) {
            JsonObject i = new JsonObject();
            i.addProperty("id", State.str(s, "cat_id"));
            i.addProperty("c1", "");
            i.addProperty("c2", "");
            i.addProperty("img", ShopServer.abs(State.str(s, "icon"), r.base));
            i.addProperty("name", State.str(s, "cat_name"));
            list.add(i);
        }
        JsonObject cat = new JsonObject();
        cat.add("list", list);
        cat.addProperty("title", State.str(top, "cat_name"));
        cat.addProperty("type", "cat");
        JsonArray cats = new JsonArray();
        cats.add(cat);
        JsonObject d = new JsonObject();
        d.add("cat", cats);
        d.addProperty("cat_id", id);
        d.add("nav", nav);
        return d;
    }

    /** CategoryEntity of a category: banner of its sub-categories, sub grid, hot goods, a floor per sub-category, other goods. */
    private Object categoryForId(ShopServer.Req r) throws ShopServer.ApiError {
        JsonObject c = category(r.id());
        String id = r.id(), spm = "cat" + id;
        List<JsonObject> subs = st().subCategories(id), goods = bySales(st().goodsOfCategory(id));
        JsonArray focus = new JsonArray(), sub = new JsonArray(), cats = new JsonArray(), hot = new JsonArray(), other = new JsonArray();
        for (JsonObject s : subs) {
            focus.add(catLink(s, 11, r.base, spm + ".focus"));
            JsonObject o = new JsonObject();
            o.addProperty("ico", ShopServer.abs(State.str(s, "icon"), r.base));
            o.addProperty("id", State.str(s, "cat_id"));
            o.addProperty("name", State.str(s, "cat_name"));
            sub.add(o);
            JsonObject f = new JsonObject();
            f.add("ad", catLink(s, 11, r.base, spm + ".floor.ad"));
            JsonArray catX = new JsonArray();
            for (JsonObject s2 : subs) {
                JsonObject x = new JsonObject();
                x.addProperty("des", st().goodsOfCategory(State.str(s2, "cat_id")).size() + "件商品");
                x.addProperty("id", State.str(s2, "cat_id"));
                x.addProperty("name", State.str(s2, "cat_name"));
                catX.add(x);
            }
            f.add("cat", catX);
            f.addProperty("gg", "");
            JsonArray fg = new JsonArray();
            for (JsonObject g : bySales(st().goodsOfCategory(State.str(s, "cat_id")))) fg.add(goodsEntity(g, r.base, spm + ".floor"));
            f.add("goods", fg);
            f.addProperty("ico", ShopServer.abs(State.str(s, "icon"), r.base));
            f.addProperty("more_id", State.str(s, "cat_id"));
            f.addProperty("show", "1");
            f.addProperty("subtitle", "");
            f.addProperty("title", State.str(s, "cat_name"));
            cats.add(f);
        }
        for (JsonObject g : goods) if ("1".equals(State.str(g, "is_hot"))) hot.add(goodsEntity(g, r.base, spm + ".hot"));
        for (JsonObject g : bySales(new ArrayList<>(st().goods.values())))
            if (!goods.contains(g) && other.size() < 6) other.add(goodsEntity(g, r.base, spm + ".other"));
        JsonObject d = new JsonObject();
        d.add("cats", cats);
        d.add("focus", focus);
        d.add("hot_goods", hot);
        d.add("sub", sub);
        d.addProperty("title", State.str(c, "cat_name"));
        d.add("other_goods", other);
        return d;
    }

    /** GoodsCategoryEntity: a category's goods filtered (filter ids, price range), sorted (order/desc) and paged. */
    private Object categoryForGoods(ShopServer.Req r) throws ShopServer.ApiError {
        JsonObject c = category(r.id());
        String id = r.id(), parentId = State.str(c, "parent_id");
        List<JsonObject> all = st().goodsOfCategory(id);
        List<JsonObject> goods = sorted(filtered(all, r), r);
        JsonObject d = page(goods, r, "goods_list", "cat" + id);
        // one filter of the service tags and one of the goods' kinds, from the category's goods
        Set<String> tags = new LinkedHashSet<>();
        for (JsonObject g : all) if (g.has("goods_tag")) for (JsonElement t : g.getAsJsonArray("goods_tag")) tags.add(t.getAsString());
        JsonArray filters = new JsonArray(), tagChild = new JsonArray(), kindChild = new JsonArray();
        for (String t : tags) tagChild.add(child(t, t));
        for (String[] k : KINDS) kindChild.add(child(k[0], k[1]));
        filters.add(filter("tag", "服务", tagChild));
        filters.add(filter("kind", "类型", kindChild));
        // the category's own level (its siblings, or its sub-categories for a top category) and its sub-categories
        JsonArray parent = new JsonArray(), subCat = new JsonArray();
        for (JsonObject s : st().subCategories("0".equals(parentId) ? id : parentId)) parent.add(catRef(s));
        for (JsonObject s : st().subCategories(id)) subCat.add(catRef(s));
        // similar goods: the best sellers of the neighbouring categories
        JsonArray similar = new JsonArray();
        String family = "0".equals(parentId) ? id : parentId;
        for (JsonObject g : bySales(st().goodsOfCategory(family)))
            if (!all.contains(g) && similar.size() < 4) similar.add(goodsEntity(g, r.base, "cat" + id + ".similar"));
        if (similar.size() == 0) for (JsonObject g : bySales(new ArrayList<>(st().goods.values())))
            if (!all.contains(g) && similar.size() < 4) similar.add(goodsEntity(g, r.base, "cat" + id + ".similar"));
        d.addProperty("brand_list", 0);
        d.add("cat_ad", new JsonArray());
        d.addProperty("cat_name", State.str(c, "cat_name"));
        d.add("filter_list", filters);
        d.addProperty("is_bigshow", 0);
        d.add("parent", parent);
        d.add("sub_cat", subCat);
        d.addProperty("label", 0);
        d.add("similar_goods", similar);
        return d;
    }

    // ---------------------------------------------------------------- search

    /** GoodsListEntity: the goods whose names hold every word of the keyword, filtered, sorted and paged as asked. */
    private Object search(ShopServer.Req r) {
        String[] words = r.id().trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : st().goods.values()) {
            String name = State.str(g, "goods_name").toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : words) all &= name.contains(w);
            if (all) found.add(g);
        }
        return page(sorted(filtered(found, r), r), r, "goods", "search");
    }

    // ---------------------------------------------------------------- list rules

    private static final String[][] KINDS = {{"hot", "热销", "is_hot"}, {"new", "新品", "is_new"}, {"video", "视频", "is_video"}};

    /** Keeps the goods with every chosen filter group (any child of a group) and within min_p..max_p. */
    private static List<JsonObject> filtered(List<JsonObject> goods, ShopServer.Req r) {
        Set<String> chosen = new LinkedHashSet<>();
        for (String f : r.param("filter", "").split(",")) if (!f.isBlank()) chosen.add(f.trim());
        Set<String> kinds = new LinkedHashSet<>(), tags = new LinkedHashSet<>();
        for (String f : chosen) {
            boolean kind = false;
            for (String[] k : KINDS) if (k[0].equals(f)) { kinds.add(k[2]); kind = true; }
            if (!kind) tags.add(f);
        }
        Double min = number(r.param("min_p", "")), max = number(r.param("max_p", ""));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : goods) {
            double price = Double.parseDouble(State.str(g, "price"));
            if (min != null && price < min || max != null && price > max) continue;
            if (!kinds.isEmpty() && kinds.stream().noneMatch(k -> "1".equals(State.str(g, k)))) continue;
            if (!tags.isEmpty()) {
                Set<String> own = new LinkedHashSet<>();
                if (g.has("goods_tag")) for (JsonElement t : g.getAsJsonArray("goods_tag")) own.add(t.getAsString());
                own.retainAll(tags);
                if (own.isEmpty()) continue;
            }
            out.add(g);
        }
        return out;
    }

    /** order: 1 综合 (as listed), 2 视频, 3 抢购, 4 热销, 5 新品 (those first), 6 销量, 7 价格; desc "1" = high to low. */
    private static List<JsonObject> sorted(List<JsonObject> goods, ShopServer.Req r) {
        List<JsonObject> out = new ArrayList<>(goods);
        boolean desc = "1".equals(r.param("desc", "0"));
        Comparator<JsonObject> by;
        switch (r.param("order", "1")) {
            case "2": by = flagFirst("is_video"); break;
            case "3": by = flagFirst("is_pro"); break;
            case "4": by = flagFirst("is_hot"); break;
            case "5": by = flagFirst("is_new"); break;
            case "6": by = Comparator.comparingLong(g -> Long.parseLong(State.str(g, "sold"))); if (desc) by = by.reversed(); break;
            case "7": by = Comparator.comparingDouble(g -> Double.parseDouble(State.str(g, "price"))); if (desc) by = by.reversed(); break;
            default: return out;
        }
        out.sort(by);
        return out;
    }

    private static Comparator<JsonObject> flagFirst(String flag) {
        return Comparator.comparingInt(g -> "1".equals(State.str(g, flag)) ? 0 : 1);
    }

    /** One page of goods (page = 1-based, PAGE_SIZE each) under listKey, with page_total. */
    private JsonObject page(List<JsonObject> goods, ShopServer.Req r, String listKey, String spm) {
        int total = (goods.size() + PAGE_SIZE - 1) / PAGE_SIZE, from = (r.page() - 1) * PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(goods.size(), from + PAGE_SIZE); i++) list.add(goodsEntity(goods.get(i), r.base, spm));
        JsonObject d = new JsonObject();
        d.add(listKey, list);
        d.addProperty("page_total", total);
        return d;
    }

    private static List<JsonObject> bySales(List<JsonObject> goods) {
        List<JsonObject> out = new ArrayList<>(goods);
        out.sort(Comparator.comparingLong((JsonObject g) -> Long.parseLong(State.str(g, "sold"))).reversed());
        return out;
    }

    private static Double number(String s) {
        try {
            return s.isBlank() ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- entity views

    private JsonObject category(String id) throws ShopServer.ApiError {
        JsonObject c = st().categories.get(id);
        if (c == null) throw new ShopServer.ApiError("404", "分类不存在");
        return c;
    }

    /** entity/GoodsEntity of one seed goods. */
    static JsonObject goodsEntity(JsonObject g, String base, String spm) {
        JsonObject o = new JsonObject();
        o.addProperty("goods_id", State.str(g, "goods_id"));
        o.addProperty("goods_name", State.str(g, "goods_name"));
        o.add("goods_tag", g.has("goods_tag") ? g.get("goods_tag").deepCopy() : new JsonArray());
        o.addProperty("goods_thumb", ShopServer.abs(State.str(g, "goods_thumb"), base));
        for (String k : new String[]{"is_act", "is_by", "is_pro", "is_q"}) o.addProperty(k, g.has(k) ? State.str(g, k) : "0");
        for (String k : new String[]{"is_hot", "is_new", "is_video", "price", "seller_note"}) o.addProperty(k, State.str(g, k));
        o.addProperty("sold_num", State.str(g, "sold"));
        o.addProperty("act_name", "");
        o.addProperty("q_name", "");
        o.addProperty("type", 0);
        o.addProperty("spm", spm + "." + State.str(g, "goods_id"));
        o.addProperty("link", "");
        o.addProperty("titles", "");
        o.addProperty("vpic", "");
        o.addProperty("wpic", "");
        o.addProperty("clicks", State.str(g, "sold"));
        return o;
    }

    private static JsonObject linkSrc(int type, String link, String catId, String title, String img, String arg) {
        JsonObject l = new JsonObject();
        l.addProperty("type", type);
        l.addProperty("link", link);
        l.addProperty("cat_id", catId);
        l.addProperty("title", title);
        l.addProperty("img_url", img);
        l.addProperty("arg_str", arg);
        return l;
    }

    /** A Link to a category: type 12 (its landing) or 11 (its goods). */
    private static JsonObject catLink(JsonObject c, int type, String base, String spm) {
        String id = State.str(c, "cat_id");
        return ShopServer.link(linkSrc(type, id, id, State.str(c, "cat_name"), State.str(c, "icon"), ""), base, spm);
    }

    /** A Link (type 10) to a goods; arg_str holds its selling note. */
    private static JsonObject goodsLink(JsonObject g, String base, String spm) {
        return ShopServer.link(linkSrc(10, State.str(g, "goods_id"), State.str(g, "cat_id"), State.str(g, "goods_name"),
                State.str(g, "goods_thumb"), State.str(g, "seller_note")), base, spm + "." + State.str(g, "goods_id"));
    }

    private static JsonObject catRef(JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("cat_id", State.str(c, "cat_id"));
        o.addProperty("cat_name", State.str(c, "cat_name"));
        return o;
    }

    private static JsonObject child(String id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    private static JsonObject filter(String id, String name, JsonArray child) {
        JsonObject o = new JsonObject();
        o.add("child", child);
        o.addProperty("id", id);
        o.addProperty("name", name);
        o.addProperty("type", "attr");
        return o;
    }
}
