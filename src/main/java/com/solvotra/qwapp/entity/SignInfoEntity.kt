/*
 * Holds sign-in screen data as immutable data classes: the outer class carries counts, flags and
 * two URLs, and nests lists of rewards, goods and dates.
 */
package com.solvotra.qwapp.entity

data class SignInfoEntity(
    val ad_info: Any,
    val bean_goods: List<BeanGood>,
    val date_list: List<Date>,
    val is_sign_in: Int,
    val product_recommendation: List<GoodsEntity>,
    val reward_list: List<Reward>,
    val sign_in_count_new: Int,
    val sign_points_log_url: String,
    val sign_rules_url: String,
    val today_key: Int
) {
    data class Reward(
        val cover_img: String,
        val days: Int,
        val flag: Int,
        val is_receive: Int,
        val receive_url: String,
        val reward_msg: String,
        val title: String
    )

    data class BeanGood(
        val cover_img: String,
        val id: Int,
        val name: String,
        val pay_points: Int,
        val type: Int
    )

    /**
     * Every field here is a String, including is_sign, unlike the Int flags on the outer class and
     * Reward.
     */
    data class Date(
        val date: String,
        val flag: String,
        val gift_img: String,
        val is_sign: String
    )
}
