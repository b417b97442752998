package com.solvotra.qwapp.entity

/**
 * 创建订单 {"order_id":"8","pay_id":"201703131632261242","wxpay_string":{"appid":"WX_APP_ID","partnerid":"WX_PARTNER_ID","prepayid":"WX_PREPAY_ID","package":"Sign=WXPay","noncestr":"NONCE_STR","timestamp":"1489393946","sign":"SIGN"},"alipay_string":"service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"&body=\"商品\"&out_trade_no=\"201703131632261242\"&partner=\"ALIPAY_PARTNER_ID\"&subject=\"店铺\"&total_fee=\"0.30\"&notify_url=\"http://shop.example/index.php?m=Payment&a=notify&paysign=1&ordersn=201703131632261242&srctype=app\"&payment_type=\"1\"&seller_id=\"ALIPAY_SELLER_ID\"&it_b_pay=\"2017-03-14 16:32\"&sign=\"SIGN\"&sign_type=\"RSA\"","order_info":{}}
 */
open class CreateOrderEntity(val alipay_string: String, val order_id: String, val pay_id: String, val wxpay_string: WxpayString)
