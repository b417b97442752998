// Stand-in for the shop's own server (the API behind network/Api.kt), which can't be had here:
// the Apis of the goods detail, comments, activities, cart, favourites and coupons.
// What the seed lacks is derived here from the seed goods and categories on each reset:
//   specs      goods with an odd id have two specs (product_id = goods_id + "01"/"02": the single and the double pack)
//   promotions goods 1003 and 1008 are on a timed sale (is_pro, ends two days after the reset)
//   activities "1" full-reduce on 生鲜水果 (100-10, 200-30 + a gift), "2" on 休闲零食 (59-5, 99-12)
//   coupons    claimable types "0" (全场 5 off 50) and one per top category (10 off 99); user 1 also has
//              one used and one expired coupon
//   comments   per goods, levels 1-5, some with photos
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Shopping {
    static final int PAGE_SIZE = 10;
    private static final String[] GOOD = {"很新鲜，包装也很用心，会回购", "物流很快，品质不错，家人都说好", "性价比很高，和描述一致", "第二次买了，一如既往的好"};
    private static final String[] MIDDLE = {"还行吧，中规中矩", "一般般，有点小瑕疵"};
    private static final String[] BAD = {"收到有破损，不太满意", "和图片差距较大，失望"};
    private static final int[] RANKS = {5, 5, 4, 5, 3, 5, 1, 4, 5, 2};

    private final ShopServer server;
    private final State st;
    private final long proEnd, actEnd; // seconds
    private final Map<String, JsonObject> activities = new LinkedHashMap<>();   // act_id -> {act_id, act_name, cat_id, grades [{min, jian, gift_id}]}
    private final Map<String, JsonObject> couponTypes = new LinkedHashMap<>();  // type id -> {type_name, type_money, min_goods_amount, cat_id}
    private final Map<String, List<JsonObject>> comments = new LinkedHashMap<>(); // goods_id -> comments, newest first

    private Shopping(ShopServer server) {
        this.server = server;
        this.st = server.state;
        long now = System.currentTimeMillis() / 1000;
        proEnd = now + 2 * 86400;
        actEnd = now + 3 * 86400;
        activity("1", "生鲜满减", "1", new int[][]{{100, 10, 0}, {200, 30, 1011}});
        activity("2", "零食满减", "2", new int[][]{{59, 5, 0}, {99, 12, 0}});
        couponType("0", "全场通用券", "5", "50", "");
        for (JsonObject c : st.subCategories("0"))
            couponType(State.str(c, "cat_id"), State.str(c, "cat_name") + "专享券", "10", "99", State.str(c, "cat_id"));
        int n = 0;
        for (String gid : st.goods.keySet()) comments.put(gid, makeComments(gid, 26 - (n++ % 4) * 6));
        List<JsonObject> mine = st.of(st.coupons, "1");
        JsonObject used = claim("0"), expired = claim("1");
        used.addProperty("status", "1");
        expired.addProperty("use_start_date", day(-60));
        expired.addProperty("use_end_date", day(-30));
        mine.add(used);
        mine.add(expired);
    }

    static void register(ShopServer server, Map<String, ShopServer.Handler> handlers) {
        Shopping s = new Shopping(server);
        server.shopping = s;
        handlers.put("GoodsDetail", s::goodsDetail);
        handlers.put("AddCart", s::addCart);
        handlers.put("CartList", s::cartList);
        handlers.put("CheckCart", s::checkCart);
        handlers.put("ModifyCartNum", s::modifyCartNum);
        handlers.put("DelCart", s::delCart);
        handlers.put("GetCoupon", s::getCoupon);
        handlers.put("GoodsCollect", s::goodsCollect);
        handlers.put("GoodsCollectBatch", s::goodsCollectBatch);
        handlers.put("CollectList", s::collectList);
        handlers.put("CommentList", s::commentList);
        handlers.put("CouponForType", s::couponForType);
        handlers.put("CouponDetail", s::couponDetail);
        handlers.put("ActiveDetail", s::activeDetail);
    }

    // ---------------------------------------------------------------- derived data

    private void activity(String id, String name, String catId, int[][] grades) {
        JsonObject a = new JsonObject();
        a.addProperty("act_id", id);
        a.addProperty("act_name", name);
        a.addProperty("cat_id", catId);
        JsonArray gs = new JsonArray();
        for (int[] g : grades) {
            JsonObject o = new JsonObject();
            o.addProperty("min", g[0]);
            o.addProperty("jian", g[1]);
            o.addProperty("gift_id", g[2] == 0 ? "" : String.valueOf(g[2]));
            gs.add(o);
        }
        a.add("grades", gs);
        activities.put(id, a);
    }

    private void couponType(String id, String name, String money, String min, String catId) {
        JsonObject t = new JsonObject();
        t.addProperty("type_id", id);
        t.addProperty("type_name", name);
        t.addProperty("type_money", money);
        t.addProperty("min_goods_amount", min);
        t.addProperty("cat_id", catId);
        couponTypes.put(id, t);
    }

    private List<JsonObject> makeComments(String gid, int count) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = count; i >= 1; i--) { // newest first
            int rank = RANKS[i % RANKS.length];
            String[] texts = rank >= 4 ? GOOD : rank == 3 ? MIDDLE : BAD;
            JsonObject c = new JsonObject();
            c.addProperty("id", gid + "-" + i);
            c.addProperty("rank", rank);
            c.addProperty("user_name", "用户" + (char) ('A' + i % 26) + "***" + i % 10);
            c.addProperty("content", "#" + i + " " + texts[i % texts.length]);
            c.addProperty("photos", i % 3 == 0 ? 2 : 0);
            c.addProperty("vip", i % 4 == 0 ? "VIP" : "");
            out.add(c);
        }
        return out;
    }

    private boolean inCategory(JsonObject g, String catId) {
        if (catId.isEmpty()) return true;
        String c = State.str(g, "cat_id");
        return c.equals(catId) || catId.equals(State.str(st.categories.get(c), "parent_id"));
    }

    private JsonObject activityOf(JsonObject g) {
        for (JsonObject a : activities.values()) if (inCategory(g, State.str(a, "cat_id"))) return a;
        return null;
    }

    private boolean hasSpecs(JsonObject g) {
        return Integer.parseInt(State.str(g, "goods_id")) % 2 == 1;
    }

    private boolean isPro(JsonObject g) {
        String id = State.str(g, "goods_id");
        return id.equals("1003") || id.equals("1008");
    }

    /** The price of a goods, or of one of its specs ("<goods_id>02" = the double pack). */
    BigDecimal price(JsonObject g, String productId) {
        BigDecimal p = new BigDecimal(State.str(g, "price"));
        if (productId != null && productId.endsWith("02")) p = p.multiply(new BigDecimal("1.9")).setScale(2, RoundingMode.HALF_UP);
        return p;
    }

    private static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private JsonObject goods(String id) throws ShopServer.ApiError {
        JsonObject g = st.goods.get(id);
        if (g == null) throw new ShopServer.ApiError("4001", "商品不存在或已下架");
        return g;
    }

    private static String user(ShopServer.Req r) throws ShopServer.ApiError {
        if (r.userId == null) throw new ShopServer.ApiError("1001", "请先登录");
        return r.userId;
    }

    /** entity/GoodsEntity of a seed goods. */
    JsonObject goodsEntity(JsonObject g, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("goods_id", State.str(g, "goods_id"));
        o.addProperty("goods_name", State.str(g, "goods_name"));
        o.add("goods_tag", g.has("goods_tag") ? g.get("goods_tag").deepCopy() : new JsonArray());
        o.addProperty("goods_thumb", ShopServer.abs(State.str(g, "goods_thumb"), base));
        o.addProperty("is_act", activityOf(g) == null ? "0" : "1");
        o.addProperty("is_by", "0");
        o.addProperty("is_hot", State.str(g, "is_hot"));
        o.addProperty("is_new", State.str(g, "is_new"));
        o.addProperty("is_pro", isPro(g) ? "1" : "0");
        o.addProperty("is_q", "0");
        o.addProperty("is_video", State.str(g, "is_video"));
        o.addProperty("price", State.str(g, "price"));
        o.addProperty("sold_num", State.str(g, "sold"));
        JsonObject a = activityOf(g);
        o.addProperty("act_name", a == null ? "" : State.str(a, "act_name"));
        o.addProperty("q_name", "");
        o.addProperty("seller_note", State.str(g, "seller_note"));
        o.addProperty("type", 10);
        o.addProperty("spm", "");
        o.addProperty("link", State.str(g, "goods_id"));
        o.addProperty("titles", "");
        o.addProperty("vpic", "");
        o.addProperty("wpic", "");
        o.addProperty("clicks", "0");
        return o;
    }

    // ---------------------------------------------------------------- goods detail

    private Object goodsDetail(ShopServer.Req r) throws ShopServer.ApiError {
        JsonObject g = goods(r.id());
        String gid = State.str(g, "goods_id"), base = r.base, catId = State.str(g, "cat_id");
        String thumb = ShopServer.abs(State.str(g, "goods_thumb"), base);
        JsonObject d = new JsonObject();
        JsonArray attribute = new JsonArray();
        attribute.add(pair("name", "商品编号", "value", State.str(g, "goods_sn")));
        attribute.add(pair("name", "商品分类", "value", st.catName(catId)));
        attribute.add(pair("name", "库存", "value", State.str(g, "stock")));
        d.add("attribute", attribute);
        d.addProperty("car_num", r.userId == null ? "0" : String.valueOf(st.of(st.carts, r.userId).size()));
        d.addProperty("cat_id", catId);
        d.addProperty("cat_name", st.catName(catId));
        d.addProperty("check_id", "");
        List<JsonObject> cs = allComments(gid);
        JsonArray comment = new JsonArray();
        if (!cs.isEmpty()) {
            JsonObject c = commentJson(cs.get(0), base);
            JsonObject o = new JsonObject();
            for (String k : new String[]{"avatar", "content", "id", "user_name", "vip"}) o.add(k, c.get(k));
            o.addProperty("address", "浙江杭州");
            o.add("comment_img_list", c.get("comment_img_list"));
            o.add("comment_original_img", c.get("comment_original_img"));
            comment.add(o);
        }
        d.add("comment", comment);
        d.addProperty("comment_count", String.valueOf(cs.size()));
        JsonArray des = new JsonArray();
        JsonArray desc = new JsonArray();
        for (int i = 1; i <= 2; i++) {
            des.add(base + "img/goods/desc/" + gid + "-" + i + ".png");
            desc.add(pair("url", base + "img/goods/desc/" + gid + "-" + i + ".png", "width", "750", "height", "500"));
        }
        d.add("des", des);
        d.add("desc", desc);
        d.addProperty("end_num", "");
        d.addProperty("end_time", isPro(g) ? String.valueOf(proEnd) : "0");
        d.addProperty("fimg", thumb);
        d.addProperty("web_url", base + "web/goods/" + gid);
        d.addProperty("g_footer", "");
        JsonArray gallery = new JsonArray();
        for (int i = 1; i <= 3; i++) gallery.add(base + "img/goods/" + gid + "-" + i + ".png");
        d.add("gallery", gallery);
        // coupons the goods can use, marked when the user has claimed them
        JsonArray bonus = new JsonArray();
        for (JsonObject t : couponTypes.values())
            if (inCategory(g, State.str(t, "cat_id"))) bonus.add(goodsCoupon(t, r.userId));
        d.add("goods_active_bonus", bonus.size() == 0 ? new JsonArray() : pair("name", State.str(bonus.get(bonus.size() - 1).getAsJsonObject(), "des"),
                "p", "领券", "type", "1"));
        JsonArray reduces = new JsonArray();
        JsonObject a = activityOf(g);
        if (a != null) reduces.add(reduce(a));
        d.add("goods_full_reduce", reduces.size() == 0 ? new JsonArray() : reduces.get(0).deepCopy());
        d.add("goods_bonus", bonus);
        d.add("goods_full_reduce_list", reduces);
        d.addProperty("goods_id", gid);
        d.addProperty("goods_name", State.str(g, "goods_name"));
        d.add("goods_share", pair("des", State.str(g, "seller_note"), "img", thumb, "title", State.str(g, "goods_name"), "url", base + "web/goods/" + gid));
        d.addProperty("goods_sn", State.str(g, "goods_sn"));
        d.add("goods_spec", spec(g, base));
        d.add("goods_tag", g.has("goods_tag") ? g.get("goods_tag").deepCopy() : new JsonArray());
        d.addProperty("goods_thumb", thumb);
        JsonArray light = new JsonArray();
        if (!State.str(g, "seller_note").isEmpty()) light.add(State.str(g, "seller_note"));
        d.add("hightlight", light);
        d.addProperty("is_by", "0");
        d.addProperty("is_fav", r.userId != null && st.of(st.favourites, r.userId).contains(gid) ? "1" : "0");
        d.addProperty("is_hot", State.str(g, "is_hot"));
        d.addProperty("is_new", State.str(g, "is_new"));
        d.addProperty("is_on_sale", "1");
        d.addProperty("is_pre", "0");
        d.addProperty("is_pro", isPro(g) ? "1" : "0");
        d.addProperty("is_seckill", "0");
        d.addProperty("limit", "0");
        d.addProperty("original_price", State.str(g, "market_price"));
        BigDecimal price = price(g, null);
        d.addProperty("price", State.str(g, "price"));
        // the price after the best coupon the price alone reaches
        BigDecimal after = null;
        for (JsonElement e : bonus) {
            JsonObject c = e.getAsJsonObject();
            if (price.compareTo(new BigDecimal(State.str(c, "min"))) >= 0) {
                BigDecimal p = price.subtract(new BigDecimal(State.str(c, "money")));
                if (after == null || p.compareTo(after) < 0) after = p;
            }
        }
        d.addProperty("coupon_after_price", after == null ? "" : money(after));
        d.addProperty("price_region", hasSpecs(g) ? money(price) + "-" + money(price(g, gid + "02")) : money(price));
        JsonArray rec = new JsonArray();
        for (JsonObject o : st.goodsOfCategory(State.str(st.categories.get(catId), "parent_id")))
            if (!State.str(o, "goods_id").equals(gid)) rec.add(goodsEntity(o, base));
        d.add("rec_goods", rec);
        d.addProperty("sale_note", State.str(g, "seller_note"));
        d.addProperty("service", "正品保障 · 七天无理由退货 · 极速退款");
        JsonArray sd = new JsonArray();
        sd.add(pair("content", "商城所售商品均为正品", "title", "正品保障"));
        sd.add(pair("content", "签收后七天内可无理由退货", "title", "七天无理由退货"));
        sd.add(pair("content", "退货审核通过后极速退款", "title", "极速退款"));
        d.add("service_detail", sd);
        d.addProperty("sold", State.str(g, "sold"));
        d.addProperty("spec_count", hasSpecs(g) ? "2" : "0");
        d.addProperty("timg", thumb);
        d.addProperty("video", "1".equals(State.str(g, "is_video")) ? base + "img/video/" + gid + ".mp4" : "");
        d.addProperty("video2", "");
        d.addProperty("video_time", "");
        d.addProperty("spm", "");
        d.add("article", pair("tp", "攻略", "title", "如何挑选" + st.catName(catId), "link", base + "web/help-center", "img", thumb));
        JsonArray rel = new JsonArray();
        for (JsonObject c : st.subCategories(State.str(st.categories.get(catId), "parent_id")))
            rel.add(pair("cat_id", State.str(c, "cat_id"), "cat_name", State.str(c, "cat_name")));
        d.add("cats_rel", rel);
        return d;
    }

    private static JsonObject pair(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private JsonElement spec(JsonObject g, String base) {
        if (!hasSpecs(g)) return new JsonArray();
        String gid = State.str(g, "goods_id");
        JsonObject s = new JsonObject();
        s.addProperty("count", 2);
        s.add("first", new JsonArray()); // nothing chosen beforehand
        JsonArray img = new JsonArray();
        img.add(ShopServer.abs(State.str(g, "goods_thumb"), base));
        s.add("img", img);
        s.addProperty("is_one", 1);
        s.addProperty("name", "规格");
        s.addProperty("price_region", money(price(g, null)) + "-" + money(price(g, gid + "02")));
        JsonArray values = new JsonArray();
        String[][] vs = {{"01", "标准装", ""}, {"02", "两件装", "更划算"}};
        for (String[] v : vs) {
            JsonObject o = new JsonObject();
            String pic = base + "img/goods/" + gid + "-" + v[0] + ".png";
            o.addProperty("attr_pic", pic);
            o.addProperty("attr_value", v[1]);
            o.addProperty("checked", false);
            o.addProperty("goods_price", money(price(g, gid + v[0])));
            o.addProperty("id", gid + v[0]);
            o.addProperty("label", v[1]);
            o.addProperty("pic_thumb", pic);
            o.addProperty("product_sn", State.str(g, "goods_sn") + "-" + v[0]);
            o.addProperty("tip_txt", v[2]);
            o.addProperty("index", 0);
            values.add(o);
        }
        s.add("values", values);
        s.addProperty("show_price", 1);
        return s;
    }

    String specName(JsonObject g, String productId) {
        if (productId == null || productId.isEmpty()) return "";
        return productId.endsWith("02") ? "规格:两件装" : "规格:标准装";
    }

    /** GoodsDetailEntity.Reduce of an activity. */
    private JsonObject reduce(JsonObject a) {
        return pair("bname", rules(a), "gift", giftOf(a).isEmpty() ? "" : "满" + lastGrade(a).get("min").getAsInt() + "元赠" + giftOf(a),
                "id", State.str(a, "act_id"), "name", State.str(a, "act_name"), "title", "满减", "type", "1");
    }

    private String rules(JsonObject a) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : a.getAsJsonArray("grades")) {
            JsonObject gr = e.getAsJsonObject();
            if (sb.length() > 0) sb.append("，");
            sb.append("满").append(gr.get("min").getAsInt()).append("减").append(gr.get("jian").getAsInt());
        }
        return sb.toString();
    }

    private JsonObject lastGrade(JsonObject a) {
        JsonArray gs = a.getAsJsonArray("grades");
        return gs.get(gs.size() - 1).getAsJsonObject();
    }

    private String giftOf(JsonObject a) {
        JsonObject gift = st.goods.get(State.str(lastGrade(a), "gift_id"));
        return gift == null ? "" : State.str(gift, "goods_name");
    }

    /** GoodsDetailEntity.GoodsCoupon of a coupon type. */
    private JsonObject goodsCoupon(JsonObject t, String userId) {
        String id = State.str(t, "type_id");
        boolean claimed = false;
        if (userId != null) for (JsonObject c : st.of(st.coupons, userId)) claimed |= id.equals(State.str(c, "type_id")) && "0".equals(State.str(c, "status"));
        JsonObject o = new JsonObject();
        o.addProperty("des", "满" + State.str(t, "min_goods_amount") + "减" + State.str(t, "type_money"));
        o.addProperty("disable", claimed);
        o.addProperty("id", id);
        o.addProperty("limit", "1");
        o.addProperty("min", State.str(t, "min_goods_amount"));
        o.addProperty("money", State.str(t, "type_money"));
        o.addProperty("type", State.str(t, "type_name"));
        o.addProperty("use_time", day(0) + "至" + day(30));
        return o;
    }

    // ---------------------------------------------------------------- coupons

    /** A new coupon of a type as State.coupons keeps it (usable for 30 days). */
    private JsonObject claim(String typeId) {
        JsonObject t = couponTypes.get(typeId);
        JsonObject c = new JsonObject();
        c.addProperty("bonus_id", st.nextId());
        c.addProperty("type_id", typeId);
        c.addProperty("cat_id", State.str(t, "cat_id"));
        c.addProperty("type_name", State.str(t, "type_name"));
        c.addProperty("type_money", State.str(t, "type_money"));
        c.addProperty("min_goods_amount", State.str(t, "min_goods_amount"));
        c.addProperty("use_start_date", day(0));
        c.addProperty("use_end_date", day(30));
        c.addProperty("status", "0");
        return c;
    }

    private Object getCoupon(ShopServer.Req r) throws ShopServer.ApiError {
        String uid = user(r);
        String typeId = r.param("bid", "");
        if (!couponTypes.containsKey(typeId)) throw new ShopServer.ApiError("4002", "优惠券不存在");
        synchronized (st) {
            List<JsonObject> mine = st.of(st.coupons, uid);
            for (JsonObject c : mine)
                if (typeId.equals(State.str(c, "type_id")) && "0".equals(status(c))) throw new ShopServer.ApiError("4003", "您已领取过该优惠券");
            mine.add(claim(typeId));
        }
        return null;
    }

    /** A coupon's status, "0" turning into "2" once its end date has passed. */
    private static String status(JsonObject c) {
        String s = State.str(c, "status");
        if ("0".equals(s) && State.str(c, "use_end_date").compareTo(day(0)) < 0) {
            c.addProperty("status", "2");
            return "2";
        }
        return s;
    }

    private Object couponForType(ShopServer.Req r) throws ShopServer.ApiError {
        String uid = user(r);
        String type = r.id();
        JsonArray out = new JsonArray();
        synchronized (st) {
            for (JsonObject c : st.of(st.coupons, uid)) {
                if (!type.equals(status(c))) continue;
                out.add(pair("des", State.str(c, "type_name") + " 满" + State.str(c, "min_goods_amount") + "可用",
                        "id", State.str(c, "bonus_id"), "money", State.str(c, "type_money"), "tp", "1",
                        "use_time", State.str(c, "use_end_date")));
            }
        }
        return out;
    }

    private Object couponDetail(ShopServer.Req r) throws ShopServer.ApiError {
        String uid = user(r);
        JsonObject c = null;
        synchronized (st) {
            for (JsonObject o : st.of(st.coupons, uid)) if (r.id().equals(State.str(o, "bonus_id"))) c = o;
        }
        if (c == null) throw new ShopServer.ApiError("4002", "优惠券不存在");
        String catId = State.str(c, "cat_id");
        JsonObject d = new JsonObject();
        JsonArray goods = new JsonArray();
        for (JsonObject g : st.goods.values()) if (inCategory(g, catId)) goods.add(goodsEntity(g, r.base));
        d.add("goods_list", goods);
        JsonArray cats = new JsonArray();
        for (JsonObject cat : catId.isEmpty() ? st.subCategories("0") : st.subCategories(catId))
            cats.add(pair("cat_id", State.str(cat, "cat_id"), "cat_name", State.str(cat, "cat_name")));
        d.add("cat_list", cats);
        d.add("bonus", pair("des", State.str(c, "type_name") + " 满" + State.str(c, "min_goods_amount") + "可用",
                "use_time", State.str(c, "use_start_date") + " 至 " + State.str(c, "use_end_date"),
                "money", State.str(c, "type_money"), "min_price", State.str(c, "min_goods_amount")));
        d.addProperty("page_total", 1);
        return d;
    }

    // ---------------------------------------------------------------- favourites

    private Object goodsCollect(ShopServer.Req r) throws ShopServer.ApiError {
        String uid = user(r);
        String gid = State.str(goods(r.param("goods_id", "")), "goods_id");
        int status;
        synchronized (st) {
            List<String> fav = st.of(st.favourites, uid);
            if (fav.remove(gid)) status = 0;
            else {
                fav.add(0, gid);
                status = 1;
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("status", status);
        return d;
    }

    private Object goodsCollectBatch(ShopServer.Req r) throws ShopServer.ApiError {
        String uid = user(r);
        List<String> ids = new ArrayList<>();
        for (String id : r.param("goods_ids", "").split(",")) if (!id.isEmpty()) ids.add(State.str(goods(id), "goods_id"));
        if (ids.isEmpty()) throw new ShopServer.ApiError("4004", "请选择商品");
        synchronized (st) {
            List<String> fav = st.of(st.favourites, uid);
            for (String id : ids) if (!fav.contains(id)) fav.add(0, id);
        }
        return null;
    }

    private Object collectList(ShopServer.Req r) throws ShopServer.ApiError {
        String uid = user(r);
        List<String> fav;
        synchronized (st) { fav = new ArrayList<>(st.of(st.favourites, uid)); }
        int page = r.page();
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(fav.size(), page * PAGE_SIZE); i++)
            list.add(goodsEntity(st.goods.get(fav.get(i)), r.base));
        JsonObject d = new JsonObject();
        d.add("goods_list", list);
        d.addProperty("page", page);
        d.addProperty("page_total", (fav.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return d;
    }

    // ---------------------------------------------------------------- comments, activities

    /** The comments written through OrderComment (kept on the goods by the orders area) before the shop's own. */
    private List<JsonObject> allComments(String gid) {
        List<JsonObject> all = new ArrayList<>();
        JsonObject g = st.goods.get(gid);
        if (g != null && g.has("comments")) for (JsonElement e : g.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject(), c = new JsonObject();
            c.addProperty("id", State.str(o, "comment_id"));
            c.addProperty("rank", o.get("comment_rank").getAsInt());
            c.addProperty("user_name", State.str(o, "user_name"));
            c.addProperty("content", State.str(o, "content"));
            c.addProperty("photos", o.getAsJsonArray("img").size());
            c.addProperty("vip", "");
            all.add(c);
        }
        all.addAll(comments.get(gid));
        return all;
    }

    private JsonObject commentJson(JsonObject c, String base) {
        JsonObject o = new JsonObject();
        String id = State.str(c, "id");
        o.addProperty("avatar", base + "img/avatar/c" + id + ".png");
        JsonArray imgs = new JsonArray(), originals = new JsonArray();
        for (int i = 1; i <= c.get("photos").getAsInt(); i++) {
            imgs.add(base + "img/comment/" + id + "-" + i + "-s.png");
            originals.add(base + "img/comment/" + id + "-" + i + ".png");
        }
        o.add("comment_img_list", imgs);
        o.add("comment_original_img", originals);
        o.addProperty("content", State.str(c, "content"));
        o.addProperty("goods_attr", "");
        o.addProperty("id", id);
        o.addProperty("replay", "");
        o.addProperty("user_name", State.str(c, "user_name"));
        o.addProperty("video", "");
        o.addProperty("video_msk", "");
        o.addProperty("vip", State.str(c, "vip"));
        return o;
    }

    /** c_type 1 good (4-5), 2 middle (3), 3 bad (1-2), 4 with photos, 10 all newest first. */
    private Object commentList(ShopServer.Req r) throws ShopServer.ApiError {
        String gid = State.str(goods(r.param("goods_id", "")), "goods_id");
        String type = r.param("c_type", "10");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject c : allComments(gid)) {
            int rank = c.get("rank").getAsInt();
            boolean in;
            switch (type) {
                case "1": in = rank >= 4; break;
                case "2": in = rank == 3; break;
                case "3": in = rank <= 2; break;
                case "4": in = c.get("photos").getAsInt() > 0; break;
                case "10": in = true; break;
                default: throw new ShopServer.ApiError("4005", "评论类型错误");
            }
            if (in) hits.add(c);
        }
        int page = r.page();
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(hits.size(), page * PAGE_SIZE); i++) list.add(commentJson(hits.get(i), r.base));
        JsonObject d = new JsonObject();
        d.add("comment_list", list);
        d.addProperty("comment_total_count", String.valueOf(hits.size()));
        d.addProperty("page_total", (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        return d;
    }

    private Object activeDetail(ShopServer.Req r) throws ShopServer.ApiError {
        JsonObject a = activities.get(r.id());
        if (a == null) throw new ShopServer.ApiError("4006", "活动不存在或已结束");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JsonObject d = new JsonObject();
        d.add("active", pair("act_name", State.str(a, "act_name"), "start_time", f.format(new Date((actEnd - 10 * 86400) * 1000)),
                "end_time", f.format(new Date(actEnd * 1000))));
        JsonArray grade = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("grades")) {
            JsonObject gr = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("title", "满" + gr.get("min").getAsInt() + "减" + gr.get("jian").getAsInt());
            JsonArray gifts = new JsonArray();
            JsonObject gift = st.goods.get(State.str(gr, "gift_id"));
            if (gift != null) gifts.add(pair("goods_name", State.str(gift, "goods_name"), "goods_attr", "", "market_price", "¥" + State.str(gift, "market_price")));
            o.add("gift", gifts);
            grade.add(o);
        }
        d.add("grade", grade);
        JsonArray goods = new JsonArray();
        for (JsonObject g : st.goods.values()) if (inCategory(g, State.str(a, "cat_id"))) goods.add(goodsEntity(g, r.base));
        d.add("goods_list", goods);
        return d;
    }

    // ---------------------------------------------------------------- cart

    private Object addCart(ShopServer.Req r) throws ShopServer.ApiError {
        String uid = user(r);
        JsonObject g = goods(r.param("goods_id", ""));
        String gid = State.str(g, "goods_id");
        String pid = r.param("product_id", "");
        if (hasSpecs(g) && !(pid.equals(gid + "01") || pid.equals(gid + "02"))) throw new ShopServer.ApiError("4007", "请选择规格");
        if (!hasSpecs(g)) pid = "";
        int num;
        try { num = Integer.parseInt(r.param("goods_number", "1")); } catch (NumberFormatException e) { num = 0; }
        if (num < 1) throw new ShopServer.ApiError("4008", "购买数量有误");
        int stock = g.get("stock").getAsInt();
        synchronized (st) {
            List<JsonObject> cart = st.of(st.carts, uid);
            JsonObject line = null;
            for (JsonObject l : cart) if (gid.equals(State.str(l, "goods_id")) && pid.equals(State.str(l, "product_id"))) line = l;
            int total = num + (line == null ? 0 : line.get("num").getAsInt());
            if (total > stock) throw new ShopServer.ApiError("4009", "库存不足，最多可买" + stock + "件");
            if (line == null) {
                line = new JsonObject();
                line.addProperty("rec_id", st.nextId());
                line.addProperty("goods_id", gid);
                line.addProperty("product_id", pid);
                line.addProperty("goods_attr", specName(g, pid));
                line.addProperty("spm", r.param("spm", ""));
                cart.add(0, line);
            }
            line.addProperty("num", total);
            line.addProperty("checked", "1");
            JsonObject d = new JsonObject();
            d.addProperty("car_num", String.valueOf(cart.size()));
            return d;
        }
    }

    private JsonObject line(List<JsonObject> cart, String recId) throws ShopServer.ApiError {
        for (JsonObject l : cart) if (recId.equals(State.str(l, "rec_id"))) return l;
        throw new ShopServer.ApiError("4010", "购物车中没有该商品");
    }

    private Object checkCart(ShopServer.Req r) throws ShopServer.ApiError {
        String uid = user(r);
        synchronized (st) {
            List<JsonObject> cart = st.of(st.carts, uid);
            for (String k : new String[]{"check_ids", "no_check_ids"}) {
                for (String id : r.param(k, "").split(",")) {
                    if (id.isEmpty()) continue;
                    line(cart, id).addProperty("checked", k.equals("check_ids") ? "1" : "0");
                }
            }
            return totals(cart, r.base);
        }
    }

    private Object modifyCartNum(ShopServer.Req r) throws ShopServer.ApiError {
        String uid = user(r);
        int num;
        try { num = Integer.parseInt(r.param("num", "")); } catch (NumberFormatException e) { num = 0; }
        if (num < 1) throw new ShopServer.ApiError("4008", "购买数量有误");
        synchronized (st) {
            List<JsonObject> cart = st.of(st.carts, uid);
            JsonObject l = line(cart, r.param("rec_id", ""));
            int stock = st.goods.get(State.str(l, "goods_id")).get("stock").getAsInt();
            if (num > stock) throw new ShopServer.ApiError("4009", "库存不足，最多可买" + stock + "件");
            l.addProperty("num", num);
            return totals(cart, r.base);
        }
    }

    private Object delCart(ShopServer.Req r) throws ShopServer.ApiError {
        String uid = user(r);
        synchronized (st) {
            List<JsonObject> cart = st.of(st.carts, uid);
            List<JsonObject> gone = new ArrayList<>();
            for (String id : r.param("rec_ids", "").split(",")) if (!id.isEmpty()) gone.add(line(cart, id));
            if (gone.isEmpty()) throw new ShopServer.ApiError("4004", "请选择商品");
            cart.removeAll(gone);
            return totals(cart, r.base);
        }
    }

    /** One activity's state in a cart: the checked amount of its goods, the grade reached (or null). */
    final class ActState {
        final JsonObject act;
        final List<JsonObject> lines = new ArrayList<>();
        BigDecimal amount = BigDecimal.ZERO;
        JsonObject grade;

        ActState(JsonObject act) { this.act = act; }

        BigDecimal jian() { return grade == null ? BigDecimal.ZERO : new BigDecimal(grade.get("jian").getAsInt()); }

        JsonObject gift() { return grade == null ? null : st.goods.get(State.str(grade, "gift_id")); }

        String name() {
            if (grade != null && grade == lastGrade(act)) return rules(act) + "，已减" + grade.get("jian").getAsInt() + "元";
            for (JsonElement e : act.getAsJsonArray("grades")) {
                JsonObject gr = e.getAsJsonObject();
                BigDecimal min = new BigDecimal(gr.get("min").getAsInt());
                if (amount.compareTo(min) < 0)
                    return (grade == null ? "" : "已减" + grade.get("jian").getAsInt() + "元，") + "再买" + money(min.subtract(amount)) + "元可减" + gr.get("jian").getAsInt() + "元";
            }
            return rules(act);
        }
    }

    Map<String, ActState> activityStates(List<JsonObject> cart) {
        Map<String, ActState> out = new LinkedHashMap<>();
        for (JsonObject l : cart) {
            JsonObject g = st.goods.get(State.str(l, "goods_id"));
            JsonObject a = activityOf(g);
            if (a == null) continue;
            ActState s = out.computeIfAbsent(State.str(a, "act_id"), k -> new ActState(a));
            s.lines.add(l);
            if ("1".equals(State.str(l, "checked")))
                s.amount = s.amount.add(price(g, State.str(l, "product_id")).multiply(new BigDecimal(l.get("num").getAsInt())));
        }
        for (ActState s : out.values())
            for (JsonElement e : s.act.getAsJsonArray("grades"))
                if (s.amount.compareTo(new BigDecimal(e.getAsJsonObject().get("min").getAsInt())) >= 0) s.grade = e.getAsJsonObject();
        return out;
    }

    /** CarTotalEntity: checked lines, their amount, the reductions and the amount to pay. */
    private JsonObject totals(List<JsonObject> cart, String base) {
        BigDecimal total = BigDecimal.ZERO, jian = BigDecimal.ZERO;
        int num = 0;
        for (JsonObject l : cart) {
            if (!"1".equals(State.str(l, "checked"))) continue;
            num++;
            total = total.add(price(st.goods.get(State.str(l, "goods_id")), State.str(l, "product_id")).multiply(new BigDecimal(l.get("num").getAsInt())));
        }
        JsonArray active = new JsonArray();
        for (ActState s : activityStates(cart).values()) {
            jian = jian.add(s.jian());
            JsonObject o = new JsonObject();
            o.addProperty("act_id", State.str(s.act, "act_id"));
            JsonArray gift = new JsonArray();
            if (s.gift() != null) gift.add(goodsEntity(s.gift(), base));
            o.add("gift", gift);
            o.addProperty("is_on", s.grade != null);
            o.addProperty("jian", money(s.jian()));
            o.addProperty("name", s.name());
            o.addProperty("tag", "满减");
            active.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("active", active);
        d.addProperty("goods_price", money(total.subtract(jian)));
        d.addProperty("jian", money(jian));
        d.addProperty("num", num);
        d.addProperty("total", money(total));
        return d;
    }

    /** ShoppingCarEntity.Good of a cart line (or of a gift, line = null). */
    private JsonObject good(JsonObject l, JsonObject g, String base) {
        String pid = l == null ? "" : State.str(l, "product_id");
        JsonObject o = new JsonObject();
        o.addProperty("add_jian", "");
        o.addProperty("can_handsel", l == null || "1".equals(State.str(l, "checked")) ? "0" : "1");
        o.addProperty("cat_id", State.str(g, "cat_id"));
        o.addProperty("extension_code", "");
        o.addProperty("extrs", "");
        o.addProperty("goods_attr", l == null ? "" : State.str(l, "goods_attr"));
        o.addProperty("goods_id", State.str(g, "goods_id"));
        o.addProperty("goods_img", ShopServer.abs(State.str(g, "goods_thumb"), base));
        o.addProperty("goods_name", State.str(g, "goods_name"));
        o.addProperty("goods_number", l == null ? 1 : l.get("num").getAsInt());
        o.addProperty("goods_price", l == null ? "0.00" : money(price(g, pid)));
        o.addProperty("is_gift", l == null ? "1" : "0");
        o.addProperty("is_on", "1");
        o.addProperty("is_special", "0");
        o.addProperty("limit", "0");
        o.addProperty("lock", false);
        o.addProperty("parent_id", "0");
        o.addProperty("product_id", pid);
        o.addProperty("rec_id", l == null ? "" : State.str(l, "rec_id"));
        o.addProperty("rec_type", "0");
        o.addProperty("tag", "");
        o.addProperty("expiry_at", isPro(g) ? proEnd : 0L);
        o.addProperty("isCheck", false);
        o.addProperty("spm", l == null ? "" : State.str(l, "spm"));
        return o;
    }

    private Object cartList(ShopServer.Req r) {
        List<JsonObject> cart = r.userId == null ? new ArrayList<>() : st.of(st.carts, r.userId);
        synchronized (st) {
            JsonObject t = totals(cart, r.base);
            JsonArray groups = new JsonArray();
            List<JsonObject> rest = new ArrayList<>(cart);
            for (ActState s : activityStates(cart).values()) {
                JsonObject grp = new JsonObject();
                JsonObject a = new JsonObject();
                a.addProperty("act_id", State.str(s.act, "act_id"));
                a.addProperty("is_on", s.grade != null);
                a.addProperty("jian", money(s.jian()));
                a.addProperty("name", s.name());
                a.addProperty("qc", s.grade == lastGrade(s.act) ? "" : "去凑单");
                a.addProperty("tag", "满减");
                a.addProperty("expiry_at", actEnd);
                grp.add("active", a);
                JsonArray goods = new JsonArray();
                for (JsonObject l : s.lines) goods.add(good(l, st.goods.get(State.str(l, "goods_id")), r.base));
                grp.add("goods", goods);
                JsonArray gift = new JsonArray();
                if (s.gift() != null) gift.add(good(null, s.gift(), r.base));
                grp.add("gift", gift);
                groups.add(grp);
                rest.removeAll(s.lines);
            }
            if (!rest.isEmpty()) {
                JsonObject grp = new JsonObject();
                grp.add("active", new JsonArray());
                JsonArray goods = new JsonArray();
                for (JsonObject l : rest) goods.add(good(l, st.goods.get(State.str(l, "goods_id")), r.base));
                grp.add("goods", goods);
                grp.add("gift", new JsonArray());
                groups.add(grp);
            }
            JsonObject d = new JsonObject();
            d.addProperty("car_number", cart.size());
            d.add("cart_goods", groups);
            d.add("cart_goods_off", new JsonArray());
            d.addProperty("ck_num", t.get("num").getAsInt());
            d.addProperty("effect_num", cart.size());
            d.addProperty("goods_price", State.str(t, "total"));
            JsonArray hot = new JsonArray();
            for (JsonObject g : st.goods.values()) if ("1".equals(State.str(g, "is_hot"))) hot.add(goodsEntity(g, r.base));
            d.add("hot_goods", hot);
            d.addProperty("total_jian", State.str(t, "jian"));
            d.addProperty("total_yuan", State.str(t, "goods_price"));
            d.addProperty("vip_jian", "0.00");
            // coupons for the goods in the cart
            JsonArray bonus = new JsonArray();
            for (JsonObject ct : couponTypes.values()) {
                boolean fits = false;
                for (JsonObject l : cart) fits |= inCategory(st.goods.get(State.str(l, "goods_id")), State.str(ct, "cat_id"));
                if (fits) bonus.add(goodsCoupon(ct, r.userId));
            }
            if (bonus.size() == 0) d.add("bg", null);
            else {
                JsonObject bg = new JsonObject();
                bg.addProperty("pg_name", "领券");
                bg.add("bonus_list", bonus);
                d.add("bg", bg);
            }
            return d;
        }
    }
}
