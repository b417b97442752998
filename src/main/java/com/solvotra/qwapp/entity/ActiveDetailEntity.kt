/*
 * Holds an activity's detail: its name and time range, its grade tiers each with gift goods, and a
 * goods list. Each top-level field may be null.
 */
package com.solvotra.qwapp.entity

// 活动详情
data class ActiveDetailEntity(
    val active: Active?,
    val grade: List<Grade>?,
    val goods_list: List<GoodsEntity>?
) {

    data class Active(
        val act_name: String,
        val start_time: String,
        val end_time: String
    )

    data class Grade(
        val title: String,
        val gift: List<Gift>?
    )

    data class Gift(
        val goods_name: String,
        val goods_attr: String,
        val market_price: String
    )
}
