package com.solvotra.qwapp.entity

/**
 * 微信 AccessToken 接口返回
 */
data class WeiXinEntity(
        val access_token: String,
        val openid: String
)
