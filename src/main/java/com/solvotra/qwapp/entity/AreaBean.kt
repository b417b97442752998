package com.solvotra.qwapp.entity

/**
 * 地区：region_id 为行政区划代码，region_type 1 省 2 市 3 区县，parent_id 为上级代码（全国 = 86）
 */
data class AreaBean(
    val region_id: Int,
    val parent_id: Int,
    val region_name: String,
    val region_type: Int
)
