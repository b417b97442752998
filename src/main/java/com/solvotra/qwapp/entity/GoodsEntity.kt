package com.solvotra.qwapp.entity

// 商品数据
class GoodsEntity(
    val goods_id: String,
    val goods_name: String,
    val goods_tag: Any,
    val goods_thumb: String,
    val is_act: String,
    val is_by: String,
    val is_hot: String,
    val is_new: String,
    val is_pro: String,
    val is_q: String,
    val is_video: String,
    val price: String,
    val sold_num: String,
    val act_name: String,
    val q_name: String,
    val seller_note: String,
    val type: Int,
    val spm: String,
    val link: String,
    val titles: String,
    val vpic: String,
    val wpic: String,
    val clicks: String
)
