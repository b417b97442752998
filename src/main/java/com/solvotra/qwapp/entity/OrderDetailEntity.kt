/*
 * Holds one order's details as immutable data classes. The top-level entity nests lists of Goods
 * and Msg plus one Order and one Status. Every scalar field is a String, so amounts, counts and
 * times must be parsed before any arithmetic or comparison.
 */
package com.solvotra.qwapp.entity

/**
 * add_time, address, mobile, order_sn and order_amount also appear inside Order as separate
 * properties, and nothing here keeps the two copies equal. top_ad and wuliu are typed Any, so
 * readers must check and cast them.
 */
data class OrderDetailEntity(
    val add_time: String,
    val address: String,
    val can_pinglun: String,
    val goods_list: List<Goods>,
    val is_comment: String,
    val min: String,
    val mobile: String,
    val msg_list: List<Msg>,
    val name: String,
    val need_pay: String,
    val need_shou: String,
    val order: Order,
    val order_amount: String,
    val order_sn: String,
    val status: Status,
    val top_ad: List<Any>,
    val wuliu: Any
) {
    data class Goods(
        val can_pinglun: String,
        val goods_attr: String,
        val goods_id: String,
        val goods_name: String,
        val goods_number: String,
        val goods_price: String,
        val goods_thumb: String,
        val is_gift: String,
        val order_id: String,
        val original_img: String,
        val white_mask: String,
        val spm: String
    )

    data class Msg(
        val add_time: String,
        val tt: String
    )

    /**
     * alipay_string is the only nullable field. wxpay_string is a non-null Any that needs a type
     * check before use.
     */
    data class Order(
        val add_time: String,
        val address: String,
        val city: String,
        val cod_discount_price: String,
        val consignee: String,
        val district: String,
        val goods_amount: String,
        val invoice_no: String,
        val mobile: String,
        val money_paid: String,
        val order_amount: String,
        val order_id: String,
        val order_sn: String,
        val order_status: String,
        val pay_id: String,
        val pay_name: String,
        val pay_status: String,
        val pay_time: String,
        val payment_discount_price: String,
        val province: String,
        val shipping_fee: String,
        val shipping_name: String,
        val shipping_status: String,
        val shipping_time: String,
        val total_jian: String,
        val alipay_string: String?,
        val wxpay_string: Any,
        val user_discount_price: String
    )

    data class Status(
        val bg_color: String,
        val bg_img: String,
        val ico: String,
        val name: String,
        val txt: String
    )
}
