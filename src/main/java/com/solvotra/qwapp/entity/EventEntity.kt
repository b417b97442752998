package com.solvotra.qwapp.entity

/**
 * 微信登录回调事件 (key "AAAAAA" 标记微信授权结果, code 为授权码)
 */
data class EventEntity(
        val key: String,
        val code: String
)
