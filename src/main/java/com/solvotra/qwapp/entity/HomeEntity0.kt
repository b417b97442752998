/*
 * Home page data: lists of Link items for banners, category ads and announcements, floors of
 * linked goods, recommended goods and search keyword strings.
 */
package com.solvotra.qwapp.entity

data class HomeEntity0(
        var banner: MutableList<Link>,
        var cat_ads: MutableList<Link>,
        var product_announcement: MutableList<Link>,
        var floor_cat: MutableList<Home0FloorCat>,
        var goods_recommend: MutableList<GoodsEntity>,
        var hot_key: String,
        val hot_keywords: MutableList<String>,
        val ht_ad: Link,
        var pop_layer: String
) {
    /**
     * One floor: a heading link, an ad link and its goods links.
     */
    data class Home0FloorCat(val floor_heading: Link,
                             val floor_ad: Link,
                             val goods_list: MutableList<Link>)
}
