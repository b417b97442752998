/*
 * Holds an order's data before confirmation as plain data classes: the outer class carries
 * amounts, an optional address, payment options and item lists, and the nested classes describe
 * the list elements. Most amounts are strings, so callers must parse them before doing arithmetic.
 */
package com.solvotra.qwapp.entity

/**
 * address is the only nullable field here. The var fields, such as total, fee and pay_list, can be
 * reassigned in place. Since the generated equals and hashCode include them, reassigning one
 * changes equality.
 */
data class PreConfirmOrderEntity(
    val active: List<Active>,
    val active_jian: String,
    val address: AddressEntity?,
    val bonus_count: String,
    val bonus_id: String,
    var bonus_jian: String,
    val bonus_list: List<Any>,
    var fee: String,
    val fee_goods_amount: String,
    val gift_list: List<Gift>,
    val goods_amount: String,
    val goods_count: String,
    val goods_list: List<Goods>,
    val pay_id: String,
    var pay_jian: String,
    var pay_list: List<Pay>,
    var ship_fee: String,
    var total: String,
    var total_jian: String,
    val vip_jian: String,
    val unsettled_tips: Link,
    val jiagou: Jiagou
) {
    data class Bonus(
        val bonus_id: String,
        val disable: Boolean,
        val type_id: String,
        val type_money: String,
        val type_name: String
    )

    data class Pay(
        val fee_amount: String,
        val id: String,
        val jian: String,
        val name: String,
        val on: Boolean,
        val txt: String
    )

    data class Active(
        val name: String,
        val act_id: String,
        val tag: String
    )

    /**
     * isCheck is the only var here, so one item can be toggled without rebuilding the list. youfei
     * is typed Any and needs a type check before use.
     */
    data class Goods(
        val can_handsel: String,
        val cat_id: String,
        val extension_code: String,
        val goods_attr: String,
        val goods_id: String,
        val goods_img: String,
        val goods_name: String,
        val goods_number: String,
        val goods_price: String,
        val goods_sn: String,
        val goods_total: String,
        val is_gift: String,
        val is_special: String,
        val lock: Boolean,
        val market_price: String,
        val parent_id: String,
        val product_id: String,
        val rec_id: String,
        val refs: String,
        val tag: String,
        val youfei: Any,
        var isCheck: Boolean
    )

    /**
     * goods_price is an Int here, unlike the string prices in Goods.
     */
    data class Gift(
        val goods_attr: String,
        val goods_id: String,
        val goods_name: String,
        val goods_number: String,
        val goods_price: Int,
        val goods_sn: String,
        val market_price: String,
        val product_id: String
    )

    data class Jiagou(
        val jiagou_title: String,
        val jiagou_goods: List<Goods>
    )
}
