/*
 * Mutable record of one browsed product, written and read back by BrowserHistoryDb.
 */
package com.solvotra.qwapp.entity

// 商品浏览记录
class GoodsHistoryItem {
    var id: String? = null
    var name: String? = null
    var price: String? = null
    var img: String? = null
    var createTime: Long = 0
}
