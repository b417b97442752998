package com.solvotra.qwapp.entity

/**
 * description: 签到数据实体
 */
data class SignEntity(
        val flag: Int,
        val img_url: String,
        val info: String,
        val pay_point: Int,
        val pay_points: Int,
        val reward: String,
        val sign_in_count_new: Int
)
