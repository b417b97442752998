package com.solvotra.qwapp.entity

/**
 * 优惠券，{"id":"1","tp":"1","money":"10.00","des":"满99可用","use_time":"2017-02-19 00:00"}
 */
data class CouponListEntity(val des: String, val id: String, val money: String, val tp: String, val use_time: String)
