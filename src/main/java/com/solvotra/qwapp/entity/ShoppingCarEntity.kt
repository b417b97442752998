/*
 * Models a shopping cart payload as plain data: the outer class holds cart-wide counts, price
 * strings, a mutable hot_goods list and a BG block. Nested classes describe goods groups, goods,
 * activities and coupons, though cart_goods and cart_goods_off are typed Any.
 */
package com.solvotra.qwapp.entity

/*
* 购物车列表 对应  服务器返回的数据
* */
data class ShoppingCarEntity(
    val car_number: Int,
    val cart_goods: Any,
    val cart_goods_off: Any,
    val ck_num: Int,
    val effect_num: Int,
    val goods_price: String,
    var hot_goods: List<GoodsEntity>,
    val total_jian: String,
    val total_yuan: String,
    val vip_jian: String,
    val bg: BG
) {
    /**
     * gift may be null, so callers must check it before iterating, unlike goods.
     */
    class GoodsCart(
        val active: Any,
        val goods: List<Good>,
        val gift: List<Good>?
    )

    /**
     * The var fields can change after construction; isCheck defaults to false when not supplied.
     */
    data class Good(
        val add_jian: String,
        var can_handsel: String,
        val cat_id: String,
        val extension_code: String,
        val extrs: String,
        val goods_attr: String,
        val goods_id: String,
        val goods_img: String,
        val goods_name: String,
        var goods_number: Int,
        val goods_price: String,
        val is_gift: String,
        val is_on: String,
        val is_special: String,
        val limit: String,
        val lock: Boolean,
        val parent_id: String,
        val product_id: String,
        val rec_id: String,
        val rec_type: String,
        val tag: String,
        var expiry_at:Long,
        var isCheck:Boolean = false,
        var spm:String
    )

    data class Active(
        val act_id: String,
        val is_on: Boolean,
        val jian: String,
        val name: String,
        val qc: String,
        val tag: String,
        val expiry_at: Long
    )

    /**
     * bonus_list is nullable, so a missing list differs from an empty one.
     */
    class BG(
        val pg_name: String,
        val bonus_list: List<GoodsDetailEntity.GoodsCoupon>?
    )
}
