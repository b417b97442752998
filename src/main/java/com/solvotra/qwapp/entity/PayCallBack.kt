package com.solvotra.qwapp.entity

/**
 * description: 支付结果回调
 */
class PayCallBack(val isSuccess: Boolean)
