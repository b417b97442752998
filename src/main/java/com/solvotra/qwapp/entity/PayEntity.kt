/*
 * Payment data holding alipay_string, a WxpayString object, order_amount and is_paid.
 */
package com.solvotra.qwapp.entity

data class PayEntity(
        val alipay_string: String,
        val is_paid: String,
        val msg_validate: String,
        val order_amount: String,
        val pay_id: String,
        val pay_points: String,
        val wxpay_string: WxpayString
)
