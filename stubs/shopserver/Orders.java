// Stand-in for the shop's own server (the API behind network/Api.kt), which can't be had here:
// the Apis of the orders and payment, the user centre, pay strings.
//   Orders live in State.orders {order_id, order_sn, status, pay_id, ..., goods: [lines]}; status "1" to pay, "2" to ship,
//   "3" to receive, "4" to comment, "5" done. Cash on delivery (pay_id 3) sends an SMS code (State.smsCodes "mobile/1",
//   read by ShopServer.lastSmsCode) that VerifyCode checks. Online payments are confirmed by the payment platform's
//   notify (payNotify), shipping is done by the shop's back office (ship): both are public hooks for tests.
//   An order's lines are priced by their spec, and its full-reduce activities and gifts taken, as the cart's (Shopping).
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Keeps each user's orders as Gson objects in the shared State, all guarded by synchronizing on
 * that State. Every order handler prices its goods through draft() and the Shopping helpers,
 * stores the order, then moves it through statuses "1" to "5": payNotify and ship are called from
 * outside, while OrderTake and OrderComment are client calls. Pay strings for Alipay and WeChat
 * are built by payStrings() for a new order, a re-pay, the order detail and web page purchases
 * alike.
 */
public final class Orders {
    static final BigDecimal SHIP_FEE = new BigDecimal("10.00");
    static final BigDecimal FREE_SHIPPING = new BigDecimal("99.00"); // goods amount from which shipping is free
    static final BigDecimal ADDON_RATE = new BigDecimal("0.80"); // add-on goods at 80% of their price
    static final String[][] PAYS = {{"3", "货到付款", "送货上门后再付款"}, {"4", "支付宝", "推荐支付宝用户使用"}, {"12", "微信支付", "推荐微信用户使用"}};
    static final String[] STATUS_TEXT = {"", "待付款", "待发货", "待收货", "待评价", "已完成"};
    static final String[] STATUS_TXT = {"", "请尽快完成支付", "商家正在备货，请耐心等待", "商品已发出，请注意查收", "快来评价一下吧", "感谢您的购买"};
    private static final Random RANDOM = new Random();

    private Orders() {
    }

    static void register(ShopServer server, Map<String, ShopServer.Handler> handlers) {
        handlers.put("PreConfirmOrder", r -> preConfirm(server, r));
        handlers.put("ConfirmOrder", r -> confirm(server, r));
        handlers.put("OrderBought", r -> bought(server, r));
        handlers.put("VerifyCode", r -> verify(server, r));
        handlers.put("OrderRePay", r -> rePay(server, r));
        handlers.put("OrderList", r -> list(server, r));
        handlers.put("OrderDetail", r -> detail(server, r));
        handlers.put("OrderTake", r -> take(server, r));
        handlers.put("OrderComment", r -> comment(server, r));
        handlers.put("Logistics", r -> logistics(server, r));
        handlers.put("UserHome", r -> userHome(server, r));
        handlers.put("Pay", r -> pay(server, r, "vip"));
        handlers.put("PayCourse", r -> pay(server, r, "course"));
    }

    // ---------------------------------------------------------------- hooks of the outside world

    /** The payment platform's notify: the order (by id) is paid and goes to "to ship". */
    public static void payNotify(ShopServer server, String orderId) {
        State s = server.state;
        synchronized (s) {
            JsonObject o = findAny(s, orderId);
            if (o == null || !"1".equals(State.str(o, "status"))) return;
            o.addProperty("is_paid", "1");
            o.addProperty("pay_time", now());
            o.addProperty("status", "2");
        }
    }

    /** The shop's back office ships the order (by id): it goes to "to receive" with a waybill number. */
    public static void ship(ShopServer server, String orderId) {
        State s = server.state;
        synchronized (s) {
            JsonObject o = findAny(s, orderId);
            if (o == null || !"2".equals(State.str(o, "status"))) return;
            o.addProperty("status", "3");
            o.addProperty("invoice_no", "SF" + State.str(o, "order_sn"));
            o.addProperty("shipping_time", now());
        }
    }

    // ---------------------------------------------------------------- pricing

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String money(BigDecimal d) {
        return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static BigDecimal dec(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    static ShopServer.ApiError err(String msg) {
        return new ShopServer.ApiError("1", msg);
    }

    /** One priced order draft: lines, usable coupons, the chosen coupon, activity, add-ons, pay method, totals. */
    static final class Draft {
        final List<JsonObject> lines = new ArrayList<>(); // {goods (seed), num, goods_attr, product_id, rec_id}
        final List<JsonObject> cartLines = new ArrayList<>(); // the cart lines ordered (empty for buy-now)
        final List<JsonObject> bonuses = new ArrayList<>();
        final List<JsonObject> addons = new ArrayList<>(); // seed goods offered as add-ons
        final List<JsonObject> addonsTaken = new ArrayList<>();
        final List<Shopping.ActState> acts = new ArrayList<>(); // the activities reached, as the cart shows them
        final List<JsonObject> gifts = new ArrayList<>();
        JsonObject bonus; // chosen coupon, null = none
        BigDecimal goodsAmount = BigDecimal.ZERO, addonAmount = BigDecimal.ZERO, bonusJian = BigDecimal.ZERO,
                activeJian = BigDecimal.ZERO, payJian = BigDecimal.ZERO, fee = BigDecimal.ZERO;
        String payId;

        BigDecimal totalJian() { return bonusJian.add(activeJian).add(payJian); }

        BigDecimal total() { return goodsAmount.add(addonAmount).add(fee).subtract(totalJian()).max(BigDecimal.ZERO); }
    }

    /** Prices an order from the request (is_single/goods_id/product_id/num, or the user's checked cart lines). */
    static Draft draft(ShopServer server, ShopServer.Req r, boolean pickBonus) throws ShopServer.ApiError {
        State s = server.state;
        Shopping shop = server.shopping;
        Draft d = new Draft();
        List<JsonObject> priced; // the lines as the cart keeps them, for the activity rules
        if ("1".equals(r.param("is_single", ""))) {
            JsonObject g = s.goods.get(r.param("goods_id", ""));
            if (g == null) throw err("商品不存在");
            int num = Math.max(1, (int) dec(r.param("num", "1")).longValue());
            String pid = r.param("product_id", "");
            d.lines.add(line(g, num, shop.specName(g, pid), pid, ""));
            JsonObject c = new JsonObject();
            c.addProperty("goods_id", State.str(g, "goods_id"));
            c.addProperty("product_id", pid);
            c.addProperty("num", num);
            c.addProperty("checked", "1");
            priced = List.of(c);
        } else {
            for (JsonObject c : s.of(s.carts, r.userId)) {
                if (!"1".equals(State.str(c, "checked"))) continue;
                JsonObject g = s.goods.get(State.str(c, "goods_id"));
                if (g == null) continue;
                d.lines.add(line(g, c.get("num").getAsInt(), State.str(c, "goods_attr"), State.str(c, "product_id"), State.str(c, "rec_id")));
                d.cartLines.add(c);
            }
            if (d.lines.isEmpty()) throw err("购物车中没有选中的商品");
            priced = d.cartLines;
        }
        for (JsonObject l : d.lines) {
            JsonObject g = l.getAsJsonObject("goods");
            int num = l.get("num").getAsInt();
            if (g.has("stock") && num > g.get("stock").getAsInt()) throw err("“" + State.str(g, "goods_name") + "”库存不足");
            l.addProperty("price", money(shop.price(g, State.str(l, "product_id"))));
            d.goodsAmount = d.goodsAmount.add(dec(State.str(l, "price")).multiply(BigDecimal.valueOf(num)));
        }
        for (Shopping.ActState a : shop.activityStates(priced).values()) {
            if (a.grade == null) continue;
            d.acts.add(a);
            d.activeJian = d.activeJian.add(a.jian());
            if (a.gift() != null) d.gifts.add(a.gift());
        }
        if (r.userId != null) {
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            for (JsonObject b : s.of(s.coupons, r.userId)) {
                String end = State.str(b, "use_end_date"), start = State.str(b, "use_start_date");
                if (!"0".equals(State.str(b, "status")) || (!end.isEmpty() && end.compareTo(today) < 0)
                        || (!start.isEmpty() && start.compareTo(today) > 0)
                        || dec(State.str(b, "min_goods_amount")).compareTo(d.goodsAmount) > 0) continue;
                d.bonuses.add(b);
                if (pickBonus && (d.bonus == null || dec(State.str(b, "type_money")).compareTo(dec(State.str(d.bonus, "type_money"))) > 0))
                    d.bonus = b;
            }
        }
        if (d.bonus != null) d.bonusJian = dec(State.str(d.bonus, "type_money"));
        List<String> inOrder = new ArrayList<>();
        for (JsonObject l : d.lines) inOrder.add(State.str(l.getAsJsonObject("goods"), "goods_id"));
        for (JsonObject g : s.goods.values()) {
            if (d.addons.size() < 2 && !inOrder.contains(State.str(g, "goods_id")) && dec(State.str(g, "price")).compareTo(new BigDecimal("30")) < 0)
                d.addons.add(g);
        }
        d.payId = PAYS[0][0];
        fee(d);
        return d;
    }

    static void fee(Draft d) {
        d.fee = d.goodsAmount.add(d.addonAmount).compareTo(FREE_SHIPPING) >= 0 ? BigDecimal.ZERO : SHIP_FEE;
    }

    static BigDecimal addonPrice(JsonObject g) {
        return dec(State.str(g, "price")).multiply(ADDON_RATE).setScale(2, RoundingMode.HALF_UP);
    }

    static JsonObject line(JsonObject g, int num, String attr, String productId, String recId) {
        JsonObject l = new JsonObject();
        l.add("goods", g);
        l.addProperty("num", num);
        l.addProperty("goods_attr", attr);
        l.addProperty("product_id", productId);
        l.addProperty("rec_id", recId);
        return l;
    }

    /** PreConfirmOrderEntity.Goods of a seed goods. */
    static JsonObject goodsView(JsonObject g, int num, String price, String attr, String productId, String recId, String base) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"can_handsel", "extension_code", "is_gift", "is_special", "parent_id", "refs", "tag"}) o.addProperty(k, "");
        o.addProperty("cat_id", State.str(g, "cat_id"));
        o.addProperty("goods_attr", attr);
        o.addProperty("goods_id", State.str(g, "goods_id"));
        o.addProperty("goods_img", ShopServer.abs(State.str(g, "goods_thumb"), base));
        o.addProperty("goods_name", State.str(g, "goods_name"));
        o.addProperty("goods_number", String.valueOf(num));
        o.addProperty("goods_price", price);
        o.addProperty("goods_sn", State.str(g, "goods_sn"));
        o.addProperty("goods_total", money(dec(price).multiply(BigDecimal.valueOf(num))));
        o.addProperty("lock", false);
        o.addProperty("market_price", State.str(g, "market_price"));
        o.addProperty("product_id", productId);
        o.addProperty("rec_id", recId);
        o.add("youfei", new JsonArray());
        o.addProperty("isCheck", false);
        return o;
    }

    static JsonObject addressView(JsonObject a) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"address", "address_id", "city", "consignee", "district", "mobile", "province", "is_default", "region"})
            o.addProperty(k, State.str(a, k));
        for (String k : new String[]{"province", "city", "district"}) {
            String name = State.str(a, k + "_name");
            o.addProperty(k + "_name", name.isEmpty() ? State.str(a, k) : name);
        }
        return o;
    }

    static Object preConfirm(ShopServer server, ShopServer.Req r) throws ShopServer.ApiError {
        State s = server.state;
        synchronized (s) {
            Draft d = draft(server, r, true);
            JsonObject o = new JsonObject();
            JsonArray active = new JsonArray();
            for (Shopping.ActState act : d.acts) {
                JsonObject a = new JsonObject();
                a.addProperty("name", act.name());
                a.addProperty("act_id", State.str(act.act, "act_id"));
                a.addProperty("tag", "满减");
                active.add(a);
            }
            o.add("active", active);
            o.addProperty("active_jian", money(d.activeJian));
            JsonObject addr = null;
            for (JsonObject a : s.of(s.addresses, r.userId)) if (addr == null || "1".equals(State.str(a, "is_default"))) addr = a;
            for (JsonObject a : s.of(s.addresses, r.userId)) if (State.str(a, "address_id").equals(r.param("address_id", ""))) addr = a; // the one picked
            o.add("address", addressView(addr));
            o.addProperty("bonus_count", String.valueOf(d.bonuses.size()));
            o.addProperty("bonus_id", d.bonus == null ? "0" : State.str(d.bonus, "bonus_id"));
            o.addProperty("bonus_jian", money(d.bonusJian));
            JsonArray bl = new JsonArray();
            for (JsonObject b : d.bonuses) {
                JsonObject x = new JsonObject();
                x.addProperty("bonus_id", State.str(b, "bonus_id"));
                x.addProperty("disable", false);
                x.addProperty("type_id", State.str(b, "type_id"));
                x.addProperty("type_money", State.str(b, "type_money"));
                x.addProperty("type_name", State.str(b, "type_name"));
                bl.add(x);
            }
            o.add("bonus_list", bl);
            o.addProperty("fee", money(d.fee));
            o.addProperty("fee_goods_amount", money(d.goodsAmount));
            JsonArray gifts = new JsonArray();
            for (JsonObject gift : d.gifts) {
                JsonObject x = new JsonObject();
                x.addProperty("goods_attr", "");
                x.addProperty("goods_id", State.str(gift, "goods_id"));
                x.addProperty("goods_name", State.str(gift, "goods_name"));
                x.addProperty("goods_number", "1");
                x.addProperty("goods_price", 0);
                x.addProperty("goods_sn", State.str(gift, "goods_sn"));
                x.addProperty("market_price", State.str(gift, "market_price"));
                x.addProperty("product_id", "");
                gifts.add(x);
            }
            o.add("gift_list", gifts);
            o.addProperty("goods_amount", money(d.goodsAmount));
            int count = 0;
            JsonArray gl = new JsonArray();
            for (JsonObject l : d.lines) {
                int num = l.get("num").getAsInt();
                count += num;
                gl.add(goodsView(l.getAsJsonObject("goods"), num, State.str(l, "price"),
                        State.str(l, "goods_attr"), State.str(l, "product_id"), State.str(l, "rec_id"), r.base));
            }
            o.addProperty("goods_count", String.valueOf(count));
            o.add("goods_list", gl);
            o.addProperty("pay_id", d.payId);
            o.addProperty("pay_jian", money(d.payJian));
            JsonArray pays = new JsonArray();
            for (String[] p : PAYS) {
                JsonObject x = new JsonObject();
                x.addProperty("fee_amount", money(FREE_SHIPPING));
                x.addProperty("id", p[0]);
                x.addProperty("jian", "0.00");
                x.addProperty("name", p[1]);
                x.addProperty("on", p[0].equals(d.payId));
                x.addProperty("txt", p[2]);
                pays.add(x);
            }
            o.add("pay_list", pays);
            o.addProperty("ship_fee", money(SHIP_FEE));
            o.addProperty("total", money(d.total()));
            o.addProperty("total_jian", money(d.totalJian()));
            o.addProperty("vip_jian", "0.00");
            // cart lines left out of this order: a reminder shown when leaving the page
            int unsettled = 0;
            JsonObject first = null;
            for (JsonObject c : s.of(s.carts, r.userId)) {
                if (d.cartLines.contains(c)) continue;
                unsettled += c.get("num").getAsInt();
                if (first == null) first = s.goods.get(State.str(c, "goods_id"));
            }
            if (first != null) {
                JsonObject t = new JsonObject();
                t.addProperty("type", 12);
                t.addProperty("link", "0");
                t.addProperty("title", "购物车里还有" + unsettled + "件商品未结算");
                t.addProperty("img_url", State.str(first, "goods_thumb"));
                o.add("unsettled_tips", ShopServer.link(t, r.base, "order.unsettled"));
            } else {
                o.add("unsettled_tips", JsonNull.INSTANCE);
            }
            JsonObject jg = new JsonObject();
            jg.addProperty("jiagou_title", "加价购 · 换购价" + ADDON_RATE.multiply(BigDecimal.TEN).stripTrailingZeros().toPlainString() + "折");
            JsonArray jgl = new JsonArray();
            for (JsonObject g : d.addons) jgl.add(goodsView(g, 1, money(addonPrice(g)), "", "", "", r.base));
            jg.add("jiagou_goods", jgl);
            o.add("jiagou", jg);
            return o;
        }
    }

    // ---------------------------------------------------------------- orders

    static Object confirm(ShopServer server, ShopServer.Req r) throws ShopServer.ApiError {
        State s = server.state;
        synchronized (s) {
            Draft d = draft(server, r, false);
            String bonusId = r.param("bonus_id", "");
            if (!bonusId.isEmpty() && !"0".equals(bonusId)) {
                for (JsonObject b : d.bonuses) if (bonusId.equals(State.str(b, "bonus_id"))) d.bonus = b;
                if (d.bonus == null) throw err("优惠券不可用");
                d.bonusJian = dec(State.str(d.bonus, "type_money"));
            }
            List<String> jg = Arrays.asList(r.param("jg_goods", "").split(","));
            for (JsonObject g : d.addons) {
                if (!jg.contains(State.str(g, "goods_sn"))) continue;
                d.addonsTaken.add(g);
                d.addonAmount = d.addonAmount.add(addonPrice(g));
            }
            fee(d);
            String payId = r.param("pay_id", ""), payName = null;
            for (String[] p : PAYS) if (p[0].equals(payId)) payName = p[1];
            if (payName == null) throw err("请选择支付方式");
            String mobile = r.param("mobile", "");
            if (r.param("consignee", "").isEmpty() || mobile.isEmpty() || r.param("address", "").isEmpty()) throw err("请填写收货地址");

            JsonObject o = new JsonObject();
            String id = s.nextId();
            o.addProperty("order_id", id);
            o.addProperty("order_sn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
            o.addProperty("user_id", r.userId == null ? "" : r.userId);
            o.addProperty("status", "3".equals(payId) ? "2" : "1");
            o.addProperty("pay_id", payId);
            o.addProperty("pay_name", payName);
            o.addProperty("is_paid", "0");
            o.addProperty("msg_validate", "0");
            for (String k : new String[]{"consignee", "mobile", "province", "city", "district", "address", "postscript"})
                o.addProperty(k, r.param(k, ""));
            JsonArray goods = new JsonArray();
            for (JsonObject l : d.lines) {
                JsonObject g = l.getAsJsonObject("goods");
                goods.add(orderLine(g, l.get("num").getAsInt(), State.str(l, "price"), State.str(l, "goods_attr"), "0"));
                if (g.has("stock")) g.addProperty("stock", g.get("stock").getAsInt() - l.get("num").getAsInt());
            }
            for (JsonObject g : d.addonsTaken) goods.add(orderLine(g, 1, money(addonPrice(g)), "", "0"));
            for (JsonObject gift : d.gifts) goods.add(orderLine(gift, 1, "0.00", "", "1"));
            o.add("goods", goods);
            o.addProperty("goods_amount", money(d.goodsAmount.add(d.addonAmount)));
            o.addProperty("shipping_fee", money(d.fee));
            o.addProperty("bonus_id", d.bonus == null ? "" : State.str(d.bonus, "bonus_id"));
            o.addProperty("bonus_jian", money(d.bonusJian));
            o.addProperty("active_jian", money(d.activeJian));
            o.addProperty("pay_jian", money(d.payJian));
            o.addProperty("total_jian", money(d.totalJian()));
            o.addProperty("order_amount", money(d.total()));
            o.addProperty("add_time", now());
            for (String k : new String[]{"pay_time", "shipping_time", "invoice_no"}) o.addProperty(k, "");
            s.of(s.orders, r.userId).add(0, o);
            if (d.bonus != null) d.bonus.addProperty("status", "1");
            s.of(s.carts, r.userId).removeAll(d.cartLines);
            // No SMS is sent here: the random four-digit code, zero-padded (for example 7 becomes
            // "0007"), is only put into State.smsCodes under the key mobile + "/1", which is where
            // VerifyCode looks for it.
            if ("3".equals(payId)) s.smsCodes.put(mobile + "/1", String.format("%04d", RANDOM.nextInt(10000)));
            return created(o, r.base);
        }
    }

    static JsonObject orderLine(JsonObject g, int num, String price, String attr, String gift) {
        JsonObject x = new JsonObject();
        x.addProperty("goods_id", State.str(g, "goods_id"));
        x.addProperty("goods_name", State.str(g, "goods_name"));
        x.addProperty("goods_thumb", State.str(g, "goods_thumb"));
        x.addProperty("goods_number", String.valueOf(num));
        x.addProperty("goods_price", price);
        x.addProperty("goods_attr", attr);
        x.addProperty("is_gift", gift);
        x.addProperty("commented", "0");
        return x;
    }

    /** The pay strings of an order for its pay method (Alipay order string or WeChat PayReq fields). */
    static JsonObject payStrings(JsonObject o, String base, String subject) {
        String sn = State.str(o, "order_sn"), payId = State.str(o, "pay_id");
        JsonObject p = new JsonObject();
        // Only the shape of Alipay's mobile.securitypay.pay order string is built here. The
        // partner and seller ids are fixed placeholder text, and the sign is the literal "SIGN"
        // although sign_type says RSA. Alipay checks an RSA signature over these parameters, so it
        // would reject this string where a real server's signed string would open the payment.
        p.addProperty("alipay_string", "4".equals(payId) ? "service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"&body=\"" + subject
                + "\"&out_trade_no=\"" + sn + "\"&partner=\"ALIPAY_PARTNER_ID\"&subject=\"" + subject + "\"&total_fee=\""
                + State.str(o, "order_amount") + "\"&notify_url=\"" + base + "api/PayNotify?ordersn=" + sn
                + "\"&payment_type=\"1\"&seller_id=\"ALIPAY_SELLER_ID\"&sign=\"SIGN\"&sign_type=\"RSA\"" : "");
        // These WeChat PayReq fields are made up. The prepayid is "wx" plus the order number, not
        // an id from WeChat Pay's unified order, the sign is the literal "SIGN", and appid and
        // partnerid are fixed values. The WeChat SDK would therefore not start a payment with
        // them, as it would with a real server's prepay id and signature.
        if ("12".equals(payId)) {
            JsonObject w = new JsonObject();
            w.addProperty("appid", "wx_stand_in_appid");
            w.addProperty("noncestr", Long.toHexString(RANDOM.nextLong()));
            w.addProperty("partnerid", "1900000109");
            w.addProperty("prepayid", "wx" + sn);
            w.addProperty("sign", "SIGN");
            w.addProperty("timestamp", (int) (System.currentTimeMillis() / 1000));
            w.addProperty("package", "Sign=WXPay");
            p.add("wxpay_string", w);
        } else {
            p.add("wxpay_string", JsonNull.INSTANCE);
        }
        return p;
    }

    /** CreateOrderEntity of an order. */
    static JsonObject created(JsonObject o, String base) {
        JsonObject c = payStrings(o, base, "订单" + State.str(o, "order_sn"));
        c.addProperty("order_id", State.str(o, "order_id"));
        c.addProperty("pay_id", State.str(o, "pay_id"));
        return c;
    }

    static JsonObject findAny(State s, String orderId) {
        for (List<JsonObject> l : s.orders.values()) for (JsonObject o : l) if (orderId.equals(State.str(o, "order_id"))) return o;
        return null;
    }

    static JsonObject find(State s, ShopServer.Req r, String orderId) throws ShopServer.ApiError {
        for (JsonObject o : s.of(s.orders, r.userId)) if (orderId.equals(State.str(o, "order_id"))) return o;
        throw err("订单不存在");
    }

    private static Object bought(ShopServer server, ShopServer.Req r) throws ShopServer.ApiError {
        State s = server.state;
        synchronized (s) {
            JsonObject o = find(s, r, r.id());
            JsonObject p = payStrings(o, r.base, "订单" + State.str(o, "order_sn"));
            p.addProperty("is_paid", State.str(o, "is_paid"));
            p.addProperty("msg_validate", State.str(o, "msg_validate"));
            p.addProperty("order_amount", State.str(o, "order_amount"));
            p.addProperty("pay_id", State.str(o, "pay_id"));
            p.addProperty("pay_points", String.valueOf(dec(State.str(o, "order_amount")).intValue()));
            return p;
        }
    }

    private static Object verify(ShopServer server, ShopServer.Req r) throws ShopServer.ApiError {
        State s = server.state;
        synchronized (s) {
            JsonObject o = find(s, r, r.param("order_id", ""));
            String key = r.param("mobile", "") + "/" + r.param("type", "1");
            String code = s.smsCodes.get(key);
            if (!State.str(o, "mobile").equals(r.param("mobile", "")) || code == null || !code.equals(r.param("captcha", "")))
                throw err("验证码错误");
            s.smsCodes.remove(key);
            o.addProperty("msg_validate", "1");
            return null;
        }
    }

    private static Object rePay(ShopServer server, ShopServer.Req r) throws ShopServer.ApiError {
        State s = server.state;
        synchronized (s) {
            JsonObject o = find(s, r, r.param("order_id", ""));
            if (!"1".equals(State.str(o, "status"))) throw err("订单无需支付");
            String payId = r.param("pay_id", "");
            if (!"4".equals(payId) && !"12".equals(payId)) throw err("请选择支付方式");
            o.addProperty("pay_id", payId);
            o.addProperty("pay_name", "4".equals(payId) ? "支付宝" : "微信支付");
            return created(o, r.base);
        }
    }

    static int status(JsonObject o) {
        return Integer.parseInt(State.str(o, "status"));
    }

    static JsonArray goodsList(JsonObject o, String base) {
        JsonArray a = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("goods")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            g.addProperty("goods_thumb", ShopServer.abs(State.str(g, "goods_thumb"), base));
            a.add(g);
        }
        return a;
    }

    private static Object list(ShopServer server, ShopServer.Req r) {
        State s = server.state;
        synchronized (s) {
            int type = (int) dec(r.param("type", "0")).longValue();
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject o : s.of(s.orders, r.userId)) if (type == 0 || status(o) == type) all.add(o);
            int size = 10, pages = (all.size() + size - 1) / size;
            JsonArray items = new JsonArray();
            for (int i = (r.page() - 1) * size; i < Math.min(all.size(), r.page() * size); i++) {
                JsonObject o = all.get(i), x = new JsonObject();
                int st = status(o), total = 0;
                for (JsonElement e : o.getAsJsonArray("goods")) total += Integer.parseInt(State.str(e.getAsJsonObject(), "goods_number"));
                x.addProperty("order_sn", State.str(o, "order_sn"));
                x.addProperty("status_text", STATUS_TEXT[st]);
                x.addProperty("is_comment", st == 4 ? "1" : "0");
                x.addProperty("need_pay", st == 1 ? "1" : "0");
                x.addProperty("need_shou", st == 3 ? "1" : "0");
                x.addProperty("order_amount", "¥" + State.str(o, "order_amount"));
                x.addProperty("total", String.valueOf(total));
                x.add("goods_list", goodsList(o, r.base));
                x.addProperty("order_id", State.str(o, "order_id"));
                items.add(x);
            }
            JsonObject d = new JsonObject();
            d.addProperty("order_count", String.valueOf(all.size()));
            d.addProperty("page_total", pages);
            d.add("order_list", items);
            return d;
        }
    }

    private static Object detail(ShopServer server, ShopServer.Req r) throws ShopServer.ApiError {
        State s = server.state;
        synchronized (s) {
            JsonObject o = find(s, r, r.id());
            int st = status(o);
            JsonObject d = new JsonObject();
            d.addProperty("add_time", State.str(o, "add_time"));
            d.addProperty("address", State.str(o, "address"));
            d.addProperty("can_pinglun", st == 4 ? "1" : "0");
            JsonArray gl = new JsonArray();
            for (JsonElement e : goodsList(o, r.base)) {
                JsonObject g = e.getAsJsonObject();
                g.addProperty("can_pinglun", st == 4 && !"1".equals(State.str(g, "commented")) && !"1".equals(State.str(g, "is_gift")) ? "1" : "0");
                g.addProperty("order_id", State.str(o, "order_id"));
                g.addProperty("original_img", State.str(g, "goods_thumb"));
                g.addProperty("white_mask", "");
                g.addProperty("spm", "order.detail." + State.str(g, "goods_id"));
                gl.add(g);
            }
            d.add("goods_list", gl);
            d.addProperty("is_comment", st == 4 ? "1" : "0");
            d.addProperty("min", "");
            d.addProperty("mobile", State.str(o, "mobile"));
            d.add("msg_list", new JsonArray());
            d.addProperty("name", State.str(o, "consignee"));
            d.addProperty("need_pay", st == 1 ? "1" : "0");
            d.addProperty("need_shou", st == 3 ? "1" : "0");
            JsonObject ord = new JsonObject();
            for (String k : new String[]{"add_time", "address", "city", "consignee", "district", "goods_amount", "invoice_no", "mobile",
                    "order_amount", "order_id", "order_sn", "pay_id", "pay_name", "pay_time", "province", "shipping_fee", "shipping_time", "total_jian"})
                ord.addProperty(k, State.str(o, k));
            ord.addProperty("cod_discount_price", State.str(o, "active_jian"));
            ord.addProperty("payment_discount_price", State.str(o, "pay_jian"));
            ord.addProperty("user_discount_price", State.str(o, "bonus_jian"));
            ord.addProperty("money_paid", "1".equals(State.str(o, "is_paid")) ? State.str(o, "order_amount") : "0.00");
            ord.addProperty("order_status", st == 1 ? "0" : "1");
            ord.addProperty("pay_status", "1".equals(State.str(o, "is_paid")) ? "2" : "0");
            ord.addProperty("shipping_status", st >= 4 ? "2" : st == 3 ? "1" : "0");
            ord.addProperty("shipping_name", st >= 3 ? "顺丰速运" : "");
            JsonObject p = payStrings(o, r.base, "订单" + State.str(o, "order_sn"));
            ord.addProperty("alipay_string", p.get("alipay_string").getAsString());
            ord.add("wxpay_string", p.get("wxpay_string").isJsonNull() ? new JsonArray() : p.get("wxpay_string"));
            d.add("order", ord);
            d.addProperty("order_amount", State.str(o, "order_amount"));
            d.addProperty("order_sn", State.str(o, "order_sn"));
            JsonObject status = new JsonObject();
            status.addProperty("bg_color", "#EA474A");
            status.addProperty("bg_img", r.base + "img/order/bg.png");
            status.addProperty("ico", r.base + "img/order/status" + st + ".png");
            status.addProperty("name", STATUS_TEXT[st]);
            status.addProperty("txt", STATUS_TXT[st]);
            d.add("status", status);
            d.add("top_ad", new JsonArray());
            List<JsonObject> steps = steps(o);
            d.add("wuliu", st >= 3 ? steps.get(0) : new JsonArray());
            return d;
        }
    }

    /** The order's logistics steps, newest first, from its state. */
    static List<JsonObject> steps(JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        int st = status(o);
        out.add(step("您的订单已提交，等待" + ("3".equals(State.str(o, "pay_id")) ? "商家确认" : "支付"), State.str(o, "add_time")));
        if (!State.str(o, "pay_time").isEmpty()) out.add(0, step("订单已支付，商家正在备货", State.str(o, "pay_time")));
        if (st >= 3) {
            out.add(0, step("【仓库】商品已出库，由顺丰速运揽收，运单号 " + State.str(o, "invoice_no"), State.str(o, "shipping_time")));
            out.add(0, step("【派送中】快递员正在为您派送，请保持电话畅通", State.str(o, "shipping_time")));
        }
        if (st >= 4) out.add(0, step("【已签收】您的快件已签收，感谢使用顺丰速运", State.str(o, "receive_time")));
        return out;
    }

    static JsonObject step(String content, String time) {
        JsonObject x = new JsonObject();
        x.addProperty("content", content);
        x.addProperty("time", time);
        return x;
    }

    private static Object logistics(ShopServer server, ShopServer.Req r) throws ShopServer.ApiError {
        State s = server.state;
        synchronized (s) {
            return steps(find(s, r, r.id()));
        }
    }

    static Object take(ShopServer server, ShopServer.Req r) throws ShopServer.ApiError {
        State s = server.state;
        synchronized (s) {
            JsonObject o = find(s, r, r.id());
            if (status(o) != 3) throw err("该订单不能确认收货");
            o.addProperty("status", "4");
            o.addProperty("receive_time", now());
            return null;
        }
    }

    /** A comment lands in the goods' "comments" list (seed goods object), newest first. */
    private static Object comment(ShopServer server, ShopServer.Req r) throws ShopServer.ApiError {
        State s = server.state;
        synchronized (s) {
            JsonObject o = find(s, r, r.id());
            if (status(o) != 4) throw err("该订单暂不能评价");
            String goodsId = r.param("goods_id", ""), content = r.param("content", "").trim();
            JsonObject line = null;
            for (JsonElement e : o.getAsJsonArray("goods"))
                if (goodsId.equals(State.str(e.getAsJsonObject(), "goods_id")) && !"1".equals(State.str(e.getAsJsonObject(), "is_gift"))) line = e.getAsJsonObject();
            if (line == null) throw err("订单中没有该商品");
            if ("1".equals(State.str(line, "commented"))) throw err("该商品已评价");
            if (content.length() < 6) throw err("评论内容至少6个字");
            int rank = Math.max(0, Math.min(5, (int) dec(r.param("comment_rank", "5")).longValue()));
            JsonObject user = s.users.get(r.userId);
            JsonObject c = new JsonObject();
            c.addProperty("comment_id", s.nextId());
            c.addProperty("user_id", r.userId);
            c.addProperty("user_name", user == null ? "匿名用户" : State.str(user, "other_name"));
            c.addProperty("avatar", user == null ? "" : State.str(user, "avatar"));
            c.addProperty("content", content);
            c.addProperty("comment_rank", rank);
            c.addProperty("goods_attr", State.str(line, "goods_attr"));
            c.addProperty("add_time", now());
            c.add("img", new JsonArray());
            JsonObject g = s.goods.get(goodsId);
            if (!g.has("comments")) g.add("comments", new JsonArray());
            JsonArray cs = g.getAsJsonArray("comments");
            JsonArray re = new JsonArray();
            re.add(c);
            re.addAll(cs);
            g.add("comments", re);
            line.addProperty("commented", "1");
            boolean all = true;
            for (JsonElement e : o.getAsJsonArray("goods"))
                if (!"1".equals(State.str(e.getAsJsonObject(), "commented")) && !"1".equals(State.str(e.getAsJsonObject(), "is_gift"))) all = false;
            if (all) o.addProperty("status", "5");
            return null;
        }
    }

    // ---------------------------------------------------------------- user centre

    private static Object userHome(ShopServer server, ShopServer.Req r) {
        State s = server.state;
        synchronized (s) {
            JsonObject d = new JsonObject();
            JsonObject ad = new JsonObject();
            ad.addProperty("type", 8);
            ad.addProperty("title", "领券中心 好券天天领");
            ad.addProperty("img_url", "img/ad/user.png");
            d.add("ht_ads", ShopServer.link(ad, r.base, "user.ad"));
            JsonObject u = r.userId == null ? null : s.users.get(r.userId);
            if (u == null) {
                d.add("order", new JsonArray());
                d.add("order_count", JsonNull.INSTANCE);
                d.add("user_data", new JsonArray());
            } else {
                int[] n = new int[6];
                for (JsonObject o : s.of(s.orders, r.userId)) n[status(o)]++;
                JsonObject oc = new JsonObject();
                oc.addProperty("comment_count", n[4]);
                oc.addProperty("pend_count", n[1]);
                oc.addProperty("send_count", n[2]);
                oc.addProperty("sou_count", n[3]);
                d.add("order_count", oc);
                int coupons = 0;
                for (JsonObject b : s.of(s.coupons, r.userId)) if ("0".equals(State.str(b, "status"))) coupons++;
                JsonObject ord = oc.deepCopy();
                ord.addProperty("bonus_count", coupons);
                ord.addProperty("collect_count", s.of(s.favourites, r.userId).size());
                d.add("order", ord);
                int points = 0;
                for (JsonObject o : s.of(s.orders, r.userId)) if (status(o) >= 4) points += dec(State.str(o, "order_amount")).intValue();
                JsonObject ud = new JsonObject();
                ud.addProperty("avatar", ShopServer.abs(State.str(u, "avatar"), r.base));
                ud.addProperty("other_name", State.str(u, "other_name"));
                ud.addProperty("pay_points", String.valueOf(dec(State.str(u, "pay_points")).intValue() + points));
                ud.addProperty("user_rank", points >= 1000 ? "黄金会员" : "注册用户");
                d.add("user_data", ud);
            }
            JsonArray rec = new JsonArray();
            for (JsonObject g : s.goods.values()) {
                if (!"1".equals(State.str(g, "is_hot")) || rec.size() >= 6) continue;
                JsonObject x = new JsonObject();
                for (String k : new String[]{"goods_id", "goods_name", "is_hot", "is_new", "is_video", "price", "seller_note"}) x.addProperty(k, State.str(g, k));
                x.add("goods_tag", g.has("goods_tag") ? g.get("goods_tag").deepCopy() : new JsonArray());
                x.addProperty("goods_thumb", ShopServer.abs(State.str(g, "goods_thumb"), r.base));
                for (String k : new String[]{"is_act", "is_by", "is_pro", "is_q", "act_name", "q_name", "link", "titles", "vpic", "wpic"}) x.addProperty(k, "");
                x.addProperty("sold_num", State.str(g, "sold"));
                x.addProperty("clicks", "0");
                x.addProperty("type", 10);
                x.addProperty("spm", "user.rec." + State.str(g, "goods_id"));
                rec.add(x);
            }
            d.add("rec_goods", rec);
            return d;
        }
    }

    // ---------------------------------------------------------------- web page payments

    static final Map<String, String> PRICES = Map.of("vip", "99.00", "course", "19.90");

    /** PayEntity for a web page's purchase (Pay: a VIP plan, arg0 = id; PayCourse: a course, arg0 = id, arg1 = chapter). */
    private static Object pay(ShopServer server, ShopServer.Req r, String what) throws ShopServer.ApiError {
        if (r.userId == null) throw err("请先登录");
        String payId = r.param("pay_id", "");
        if (!"4".equals(payId) && !"12".equals(payId)) throw err("请选择支付方式");
        State s = server.state;
        JsonObject o = new JsonObject();
        String id = s.nextId();
        o.addProperty("order_id", id);
        o.addProperty("order_sn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
        o.addProperty("pay_id", payId);
        o.addProperty("order_amount", PRICES.get(what));
        JsonObject p = payStrings(o, r.base, ("vip".equals(what) ? "会员" : "课程") + r.param("arg0", ""));
        p.addProperty("is_paid", "0");
        p.addProperty("msg_validate", "0");
        p.addProperty("order_amount", PRICES.get(what));
        p.addProperty("pay_id", payId);
        p.addProperty("pay_points", "0");
        return p;
    }
}
