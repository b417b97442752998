package shopserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** For the order tests: the stand-in's per-user state (State is package-private), seen and filled as other areas would. */
object OrdersTestState {
    private fun obj(json: String): JsonObject = JsonParser.parseString(json).asJsonObject

    /**
     * The per-user list from state.of, filled in place.
     */
    fun orders(server: ShopServer, userId: String): List<JsonObject> = server.state.of(server.state.orders, userId)
    fun cart(server: ShopServer, userId: String): MutableList<JsonObject> = server.state.of(server.state.carts, userId)
    /**
     * Throws for a goods id the seed does not hold.
     */
    fun comments(server: ShopServer, goodsId: String) = server.state.goods[goodsId]!!.getAsJsonArray("comments")

    /** What the accounts area would hold: the user's default address and a usable coupon (满50减5). */
    fun addressAndCoupon(server: ShopServer, userId: String) {
        val s = server.state
        // nextId keeps address and coupon ids apart from other ids.
        s.of(s.addresses, userId).add(obj("""{"address_id":"${s.nextId()}","consignee":"张三","mobile":"13800138000",
            "province":"440000","city":"440300","district":"440305","province_name":"广东省","city_name":"深圳市","district_name":"南山区",
            "region":"广东省 深圳市 南山区","address":"科技园1号","is_default":"1"}"""))
        // Empty dates and status "0" make the coupon usable; it needs an order of 50.00.
        s.of(s.coupons, userId).add(obj("""{"bonus_id":"${s.nextId()}","type_name":"满50减5","type_money":"5.00",
            "min_goods_amount":"50.00","use_start_date":"","use_end_date":"","status":"0"}"""))
    }

    /** A cart line as the shopping area keeps it. */
    fun addToCart(server: ShopServer, userId: String, goodsId: String, num: Int, checked: Boolean) {
        // num is a JSON number, and checked is the string "1" or "0".
        cart(server, userId).add(obj("""{"rec_id":"${server.state.nextId()}","goods_id":"$goodsId","product_id":"",
            "goods_attr":"","num":$num,"checked":"${if (checked) 1 else 0}"}"""))
    }
}

/** An order placed as the app's order confirmation does (ConfirmOrder, logged-in [userId]); returns its order id. */
fun placeOrder(server: ShopServer, userId: String, goodsId: String, payId: String): String {
    val params = linkedMapOf("is_single" to "1", "goods_id" to goodsId, "num" to "1", "pay_id" to payId,
        "consignee" to "张三", "mobile" to "13800138000", "address" to "科技园1号")
    // Setting userId makes the request act as that signed-in user.
    val r = ShopServer.Req("ConfirmOrder", params, null, server.baseUrl()).also { it.userId = userId }
    return (Orders.confirm(server, r) as JsonObject).get("order_id").asString
}

/** The user confirms receipt of a shipped order (OrderTake). */
fun receive(server: ShopServer, userId: String, orderId: String) {
    // The order id goes under "SELSAZA".
    Orders.take(server, ShopServer.Req("OrderTake", linkedMapOf("SELSAZA" to orderId), null, server.baseUrl()).also { it.userId = userId })
}
