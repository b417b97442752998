/*
 * Immutable data classes describe one nested record: a top-level entity, its floor sections, and
 * each floor's goods.
 */
package com.solvotra.qwapp.entity

/**
 * All eleven properties are non-null and read-only; the generated equals and copy cover every one.
 */
data class HomeEntity(
        val banner: List<Link>,
        val cat_ads: List<Link>,
        val cat_recommend: List<Link>,
        val floor_cat: List<FloorCat>,
        val hot_key: String,
        val hot_keywords: List<String>,
        val ht_ad: Link,
        val pop_layer: String,
        val product_announcement: List<Link>,
        val service: Link,
        val pop_ad: String
){
        /**
         * Fields typed Any need a cast before callers can use them.
         */
        data class FloorCat(
                val bottom_long: List<Any>,
                val brand_list: List<Any>,
                val cat_list: List<Link>,
                val goods_direct: Int,
                val goods_list: List<Goods>,
                val heading: Link,
                val longing: Any
        )

        /**
         * Price, sale and the is_ flags are strings, so arithmetic or tests on them need an
         * explicit conversion.
         */
        data class Goods(
                val cat_id: String,
                val cat_name: String,
                val goods_cimg: String,
                val goods_id: String,
                val goods_img: String,
                val goods_name: String,
                val goods_tag: Any,
                val is_hot: String,
                val is_new: String,
                val is_video: String,
                val price: String,
                val sale: String,
                val seller_note: String,
                val spm: String
        )
}
